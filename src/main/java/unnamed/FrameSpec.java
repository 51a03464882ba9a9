package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A framed box: the inside is filled with the face colour, the top and left edges are drawn in
 * the edge colour and the bottom and right edges in the shadow colour, each width pixels thick.
 */
public class FrameSpec extends Renderable {
	private final int edgeColor;
	private final int faceColor;
	private final int shadowColor;
	private final int width;

	public FrameSpec(int edgeColor, int faceColor, int shadowColor, int width) {
		this.edgeColor = edgeColor;
		this.faceColor = faceColor;
		this.shadowColor = shadowColor;
		this.width = width;
	}

	public void paint(int x, int y, int w, int h, Graphics g) {
		g.setColor(faceColor);
		g.fillRect(x, y, w, h);
		// Ring i lies i pixels in. Shadow lines are drawn after edge lines, so the top-right and
		// bottom-left corners end up in the shadow colour.
		for (int i = 0; i < width; i++) {
			int right = x + w - 1 - i;
			int bottom = y + h - 1 - i;
			g.setColor(edgeColor);
			g.drawLine(x + i, y + i, right, y + i);
			g.drawLine(x + i, y + i, x + i, bottom);
			g.setColor(shadowColor);
			g.drawLine(x + i, bottom, right, bottom);
			g.drawLine(right, y + i, right, bottom);
		}
	}
}
