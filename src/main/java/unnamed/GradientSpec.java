package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A border, width pixels thick, whose colour runs from the first colour to the second: from the
 * top edge to the bottom one when vertical is 1, else from the left edge to the right one. The
 * colours are ARGB, so the border is blended over what lies beneath it.
 */
public class GradientSpec extends Painter {
	private final int endColor;
	private final int vertical;

	public GradientSpec(int startColor, int endColor, int width, int vertical) {
		this.color = startColor;
		this.endColor = endColor;
		this.width = width;
		this.vertical = vertical;
	}

	/**
	 * Each channel, alpha included, is taken step/steps of the way from one colour to the other.
	 */
	static int blend(int from, int to, int step, int steps) {
		// One line or fewer: the start colour is used as it is.
		if (steps <= 0) {
			return from;
		}
		int result = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			int a = (from >>> shift) & 0xff;
			int b = (to >>> shift) & 0xff;
			// Each channel stays within 0..255, so it never spills into the next. Going from 0x00
			// to 0xFF at step 1 of 2 gives 0x7F.
			result |= (a + (b - a) * step / steps) << shift;
		}
		return result;
	}

	public void paint(int x, int y, int w, int h, Graphics g) {
		if (w <= 0 || h <= 0) {
			return;
		}
		// One buffer holds a single line, reused for every line.
		int[] line = new int[vertical == 1 ? w : h];
		// steps is one less than the line count, so the last line gets exactly the end colour.
		int steps = (vertical == 1 ? h : w) - 1;
		for (int i = 0; i <= steps; i++) {
			int c = blend(color, endColor, i, steps);
			boolean edge = i < width || i > steps - width;
			int n = edge ? line.length : Math.min(width, line.length);
			for (int j = 0; j < n; j++) {
				line[j] = c;
			}
			if (vertical == 1) {
				if (edge) {
					g.drawRGB(line, 0, w, x, y + i, w, 1, true);
				} else {
					g.drawRGB(line, 0, w, x, y + i, n, 1, true);
					g.drawRGB(line, 0, w, x + w - n, y + i, n, 1, true);
				}
			} else if (edge) {
				g.drawRGB(line, 0, 1, x + i, y, 1, h, true);
			} else {
				g.drawRGB(line, 0, 1, x + i, y, 1, n, true);
				g.drawRGB(line, 0, 1, x + i, y + h - n, 1, n, true);
			}
		}
	}
}
