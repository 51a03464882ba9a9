package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A rectangular border, width pixels thick, drawn inward from the outer box it is given, so the
 * inner box is the outer one shrunk by width on every side.
 */
public class BorderPaint extends Painter {

	public BorderPaint(int color, int width) {
		this.color = color;
		this.width = width;
	}

	public void paint(int x, int y, int w, int h, Graphics g) {
		g.setColor(color);
		for (int i = 0; i < width; i++) {
			// drawRect covers w + 1 by h + 1 pixels, hence the - 1; each ring moves in one pixel
			// per side. With w 10 and width 2 the rings span 10 and 8 pixels.
			drawRing(x + i, y + i, w - 1 - (i << 1), h - 1 - (i << 1), g);
		}
	}

	protected void drawRing(int x, int y, int w, int h, Graphics g) {
		g.drawRect(x, y, w, h);
	}
}
