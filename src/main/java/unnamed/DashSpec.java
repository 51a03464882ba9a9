package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A dotted rectangular border; the stroke style is set back to solid afterwards.
 */
public class DashSpec extends BorderPaint {

	public DashSpec(int color, int width) {
		super(color, width);
	}

	public void paint(int x, int y, int w, int h, Graphics g) {
		// Only this border is dotted; solid is set back so later drawing is not dotted.
		g.setStrokeStyle(Graphics.DOTTED);
		super.paint(x, y, w, h, g);
		g.setStrokeStyle(Graphics.SOLID);
	}
}
