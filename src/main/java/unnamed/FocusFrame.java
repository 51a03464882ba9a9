package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The selection frame of a grid cell: an optional fill, then a frame width pixels thick drawn
 * inward from the cell's edge. A fill of -1 leaves the inside unpainted.
 */
public class FocusFrame extends Renderable {
	private final int fillColor;
	private final int borderColor;
	private final int width;

	public FocusFrame(int fillColor, int borderColor, int width) {
		this.fillColor = fillColor;
		this.borderColor = borderColor;
		this.width = width;
	}

	public void paint(int x, int y, int w, int h, Graphics g) {
		if (fillColor != -1) {
			g.setColor(fillColor);
			fillShape(x, y, w, h, g);
		}
		g.setColor(borderColor);
		// Each ring lies one pixel further in. drawRect covers w+1 pixels, hence the -1: with
		// width 2 and w 20, the rects are 19 wide at 0 and 17 wide at 1.
		for (int i = 0; i < width; i++) {
			drawShape(x + i, y + i, w - 1 - (i << 1), h - 1 - (i << 1), g);
		}
	}

	/**
	 * Subclasses can override these two to draw another shape.
	 */
	protected void fillShape(int x, int y, int w, int h, Graphics g) {
		g.fillRect(x, y, w, h);
	}

	protected void drawShape(int x, int y, int w, int h, Graphics g) {
		g.drawRect(x, y, w, h);
	}
}
