package unnamed;

/**
 * One page of a TabGroup: the items of a &lt;page&gt;, stacked.
 */
public final class TabPage extends Container {

    public TabPage() {
        super(true);
    }

    /**
     * The page's item the user is on: the focused one, else the first; null on an empty page.
     */
    public final Item getContent() {
        // Before any focus, the first item stands in for the focused one.
        if (this.focusedItem != null) {
            return this.focusedItem;
        }
        return this.size() > 0 ? this.get(0) : null;
    }
}
