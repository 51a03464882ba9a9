package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A border with rounded corners; each ring is drawn with the same arc size.
 */
public class RoundBorderPaint extends BorderPaint {
	private final int arcWidth;
	private final int arcHeight;

	public RoundBorderPaint(int color, int width, int arcWidth, int arcHeight) {
		super(color, width);
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}

	protected void drawRing(int x, int y, int w, int h, Graphics g) {
		// drawRoundRect's outline covers w + 1 by h + 1 pixels, as drawRect does.
		g.drawRoundRect(x, y, w, h, arcWidth, arcHeight);
	}
}
