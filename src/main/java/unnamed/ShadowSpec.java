package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A shadow width pixels wide along the bottom and right edges of the box; the top and left edges
 * are left open.
 */
public class ShadowSpec extends Painter {

	public ShadowSpec(int color, int width) {
		this.color = color;
		this.width = width;
	}

	public void paint(int x, int y, int w, int h, Graphics g) {
		g.setColor(color);
		for (int i = 0; i < width; i++) {
			// Pass i draws the i-th row up and the i-th column left, each starting width pixels in
			// from the open edge.
			g.drawLine(x + width, y + h - 1 - i, x + w - 1, y + h - 1 - i);
			g.drawLine(x + w - 1 - i, y + width, x + w - 1 - i, y + h - 1);
		}
	}
}
