package unnamed;

/**
 * Gets the keys that no widget of the screen used.
 */
public interface KeyHandler {
	/**
	 * keyCode is the code the screen got and did not use itself.
	 */
	boolean onKey(int keyCode);
}
