package unnamed;

/**
 * Called with the other views' skin resets once the skin colours are set. No text view keeps a
 * skin colour of its own: they read Theme's colours when their styles are built, so there is
 * nothing to reset here.
 */
public final class TextTheme {

	private TextTheme() {
	}

	/**
	 * Has no effect, so it can be called any number of times.
	 */
	public static void refreshColors() {
	}
}
