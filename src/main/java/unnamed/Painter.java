/*
 * Base for drawable decorations: subclasses paint into a given rectangle, with a stroke width
 * defaulting to 1 and a colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Painter {
	public int width = 1, color;

	public abstract void paint(int x, int y, int w, int h, Graphics g);
}
