package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A page of tabs (&lt;tabbody&gt;): its content is one TabGroup. When the user changes the tab,
 * the listener gets a "TabbedForm" event whose link is the tab's action, and the tab's marquee
 * text becomes the scrolling text. Tabs are counted by their place among the tab body's children.
 */
public class TabScreen extends ContainerScreen implements ValueChangeListener {
    public ItemEventListener listener;
    /** The action of each tab. */
    public String[] tabActions;
    private String[] tabMarquees;
    private TabGroup group;

    public TabScreen(final String title, final ItemStyle style) {
        super(title, style);
        super.mode = 2;
    }

    public final void setTabs(final String[] captions, final Image[] icons) {
        this.group = new TabGroup(null, captions, icons, Theme.getInstance().getTabStyle());
        // The screen is the group's change listener, so turns by key or tap reach onValueChanged.
        this.group.changeListener = this;
        this.addWidget(this.group);
    }

    /**
     * The marquee text of each tab.
     */
    public final void setTabMarquees(final String[] marquees) {
        this.tabMarquees = marquees;
        this.showMarquee();
    }

    public final void setSelectedTab(final int index) {
        if (this.group != null) {
            this.group.setSelectedPage(index);
            // Unlike a user turn, a tab set here shows its marquee but sends no event.
            this.showMarquee();
        }
    }

    public final void addTabItem(final int tab, final Item item) {
        if (this.group != null) {
            this.group.addPageItem(tab, item);
        }
    }

    /**
     * Whether left and right change the tab.
     */
    public final void setTurnPage(final boolean turnPage) {
        if (this.group != null) {
            this.group.turnPage = turnPage;
        }
    }

    public final void nextTab() {
        if (this.group != null && this.group.turn(1)) {
            // Repaint only when the turn happened; with fewer than two tabs nothing changes.
            Repainter.requestRepaint(this);
        }
    }

    public final int getTabCount() {
        return this.group == null ? 0 : this.group.tabs.length;
    }

    private void showMarquee() {
        // Without a group, the first marquee, if any, is shown.
        final int index = this.group == null ? 0 : this.group.selectedIndex;
        if (this.tabMarquees != null && index < this.tabMarquees.length) {
            this.setScrollText(this.tabMarquees[index]);
        }
    }

    /**
     * The tab group has changed the tab.
     */
    public final void onValueChanged(final Item item) {
        this.showMarquee();
        if (this.listener != null) {
            final int index = this.group.selectedIndex;
            final ItemEvent event = new ItemEvent(this.group);
            event.type = "TabbedForm";
            // A tab without an action still sends the event, with the link left unset.
            if (this.tabActions != null && index < this.tabActions.length) {
                event.link = this.tabActions[index];
            }
            this.listener.onEvent(event);
        }
    }
}
