package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The dark accent background of menu rows and buttons: a vertical blend from a lighter grey at
 * the top to the dark button colour at the bottom, so light text stays readable on it.
 */
public final class AccentFill extends Renderable {
	private static final int TOP = 0x5a5c5e;
	private static final int BOTTOM = 0x212325;

	private AccentFill() {
	}

	public static Renderable create() {
		return new AccentFill();
	}

	/**
	 * One horizontal line per pixel row, top to bottom; a height of 0 or less draws nothing.
	 */
	public void paint(int x, int y, int w, int h, Graphics g) {
		for (int i = 0; i < h; i++) {
			g.setColor(GradientSpec.blend(TOP, BOTTOM, i, h - 1));
			// drawLine includes both end points, so x + w - 1 ends on the last column of the box.
			g.drawLine(x, y + i, x + w - 1, y + i);
		}
	}
}
