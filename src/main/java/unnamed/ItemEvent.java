package unnamed;

/**
 * An event of an item or a screen, told to an ItemEventListener. type names it; the other fields are
 * the scripts and the link it carries.
 */
public final class ItemEvent {
	public String type;
	public Item source;
	public String action;
	public String link;
	public String listAction;
	public String onloadAction;
	public String onunloadAction;

	/**
	 * origin is what fired the event; an item becomes the source.
	 */
	public ItemEvent(final Object origin) {
		// Any other origin, such as a screen, leaves source null.
		if (origin instanceof Item) {
			this.source = (Item)origin;
		}
	}
}
