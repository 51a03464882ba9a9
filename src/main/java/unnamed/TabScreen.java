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
    public String[] tabTitles;
    private String[] tabLabels;
    private TabGroup group;

    public TabScreen(final String title, final ItemStyle style) {
        super(title, style);
        super.mode = 2;
    }

    public final void setTabs(final String[] captions, final Image[] icons) {
        this.group = new TabGroup(null, captions, icons, Theme.getInstance().getTabStyle());
        this.group.changeListener = this;
        this.addWidget(this.group);
    }

    /**
     * The marquee text of each tab.
     */
    public final void setTabLabels(final String[] labels) {
        this.tabLabels = labels;
        this.showLabel();
    }

    public final void setSelectedTab(final int index) {
        if (this.group != null) {
            this.group.setSelectedPage(index);
            this.showLabel();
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
            Repainter.requestRepaint(this);
        }
    }

    public final int getTabCount() {
        return this.group == null ? 0 : this.group.tabs.length;
    }

    private void showLabel() {
        final int index = this.group == null ? 0 : this.group.selectedIndex;
        if (this.tabLabels != null && index < this.tabLabels.length) {
            this.setScrollText(this.tabLabels[index]);
        }
    }

    /**
     * The tab group has changed the tab.
     */
    public final void onValueChanged(final Item item) {
        this.showLabel();
        if (this.listener != null) {
            final int index = this.group.selectedIndex;
            final ItemEvent event = new ItemEvent(this.group);
            event.type = "TabbedForm";
            if (this.tabTitles != null && index < this.tabTitles.length) {
                event.link = this.tabTitles[index];
            }
            this.listener.onEvent(event);
        }
    }
}
