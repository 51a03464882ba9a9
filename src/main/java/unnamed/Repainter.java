package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Shows screens and asks them to repaint. Whether a screen is shown is read from the display, not
 * from Displayable.isShown, which ScrollableScreen answers through this class.
 */
public final class Repainter {
	/** The last screen shown through this class. */
	public static Displayable activeScreen;

	private Repainter() {
	}

	public static void show(final Display display, final Displayable screen) {
		// Recorded before setCurrent, which may take effect later. isCurrent still asks the
		// display.
		activeScreen = screen;
		display.setCurrent(screen);
	}

	public static Displayable current(final Display display) {
		// Without a display, nothing counts as current and both sizes are 0.
		return display == null ? null : display.getCurrent();
	}

	public static boolean isCurrent(final Displayable screen) {
		// Identity check against what the display shows now.
		return screen != null && current(AppState.display) == screen;
	}

	public static void requestRepaint(final Canvas canvas) {
		// Only asks for a repaint. Painting happens later on the UI thread.
		canvas.repaint();
	}

	public static void repaint(final Canvas canvas, final int x, final int y, final int w, final int h) {
		canvas.repaint(x, y, w, h);
	}

	/**
	 * The size of the screen on show, 0 when none is.
	 */
	public static int getScreenWidth() {
		final Displayable screen = current(AppState.display);
		return screen == null ? 0 : screen.getWidth();
	}

	public static int getScreenHeight() {
		final Displayable screen = current(AppState.display);
		return screen == null ? 0 : screen.getHeight();
	}
}
