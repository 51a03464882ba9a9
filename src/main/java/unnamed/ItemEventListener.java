package unnamed;

/**
 * Receives the HSML events of items and screens.
 */
public interface ItemEventListener {
	/**
	 * Gets each event; its type field says which one it is.
	 */
	void onEvent(ItemEvent event);
}
