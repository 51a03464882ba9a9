/*
 * Supplies FocusFrame's fill and outline shapes as rounded rectangles, both with a fixed arc of 8
 * pixels in width and height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The selection frame with rounded corners.
 */
public class RoundFocusFrame extends FocusFrame {
	private static final int ARC = 8;

	public RoundFocusFrame(int fillColor, int borderColor, int width) {
		super(fillColor, borderColor, width);
	}

	protected void fillShape(int x, int y, int w, int h, Graphics g) {
		g.fillRoundRect(x, y, w, h, ARC, ARC);
	}

	protected void drawShape(int x, int y, int w, int h, Graphics g) {
		g.drawRoundRect(x, y, w, h, ARC, ARC);
	}
}
