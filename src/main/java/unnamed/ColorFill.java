package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fills the whole box with one colour.
 */
public class ColorFill extends Renderable {
	private final int color;

	public ColorFill(int color) {
		this.color = color;
	}

	/**
	 * The colour is read from the spec once, here.
	 */
	public ColorFill(ColorSpec spec) {
		this(spec.rgb());
	}

	public void paint(int x, int y, int w, int h, Graphics g) {
		g.setColor(color);
		// Unlike drawRect, fillRect covers exactly w by h pixels.
		g.fillRect(x, y, w, h);
	}
}
