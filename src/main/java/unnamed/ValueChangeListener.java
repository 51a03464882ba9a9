package unnamed;

/**
 * Told when the value of an item has changed.
 */
public interface ValueChangeListener {
	/**
	 * Receives the item whose value changed, so one listener can serve several items.
	 */
	void onValueChanged(Item item);
}
