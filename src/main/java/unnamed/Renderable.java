/*
 * Base for layered drawables: subclasses paint into a rectangle and may override reset, which does
 * nothing by default.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Renderable {
	public int mode = 0, depth;

	public abstract void paint(int x, int y, int w, int h, Graphics g);

	public void reset() {
	}
}
