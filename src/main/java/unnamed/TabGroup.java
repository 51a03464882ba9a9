package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tabs: a row of captions over the selected page, whose items it shows. Left and right (not keys
 * 4 and 6) that the page leaves unused, or a tap on a caption, change the page and tell the
 * value-change listener. The focused style of the style (key 1) marks the selected caption.
 */
public class TabGroup extends Container {
    public TabPage[] tabs;
    public int selectedIndex;
    /** Whether left and right change the page. */
    public boolean turnPage = true;
    private final String[] captions;
    private final Image[] icons;
    private ItemStyle selectedStyle;
    private int headerHeight;

    public TabGroup(final String label, final String[] captions, final Image[] icons, final ItemStyle style) {
        super(label, true, style, -1);
        this.captions = captions;
        this.icons = icons;
        this.tabs = new TabPage[captions.length];
        for (int i = 0; i < captions.length; ++i) {
            this.tabs[i] = new TabPage();
        }
        if (captions.length > 0) {
            // Only the selected page is a child of the group; with no captions the group stays
            // empty.
            this.addItem(this.tabs[0]);
        }
    }

    public final void addPageItem(final int page, final Item item) {
        if (page >= 0 && page < this.tabs.length) {
            this.tabs[page].addItem(item);
        }
    }

    /**
     * Shows the page at index, without telling the listener.
     */
    public final void setSelectedPage(final int index) {
        // Index 0 on a fresh group is already shown, since selectedIndex starts at 0.
        if (index < 0 || index >= this.tabs.length || index == this.selectedIndex) {
            return;
        }
        this.selectedIndex = index;
        // The shown page is swapped out: the old one is removed from slot 0 before the new one
        // goes in.
        if (this.size() > 0) {
            this.remove(0);
        }
        this.addItem(this.tabs[index]);
        if (this.active) {
            this.focus(0, false);
        }
    }

    /**
     * Moves step pages on, round the ends, and tells the listener; false with fewer than two pages.
     */
    public final boolean turn(final int step) {
        final int count = this.tabs.length;
        if (count < 2) {
            return false;
        }
        // Adding count keeps the sum non-negative for step -1: from page 0 of 3 it gives (0 - 1 +
        // 3) % 3 = 2.
        this.setSelectedPage((this.selectedIndex + step + count) % count);
        this.notifyStateChanged();
        return true;
    }

    /**
     * The focused style is kept for the selected caption, so taking the focus leaves the group as
     * it is.
     */
    public void applyStyle(final ItemStyle style) {
        super.applyStyle(style);
        if (this.focusedStyle != null) {
            this.selectedStyle = this.focusedStyle;
            this.focusedStyle = null;
        }
    }

    private Font getFont() {
        if (this.style != null && this.style.font != null) {
            return this.style.font;
        }
        return Font.getDefaultFont();
    }

    /**
     * The page goes under the caption row, which takes the whole width.
     */
    protected void layout(final int firstLineWidth, final int availWidth) {
        super.layout(firstLineWidth, availWidth);
        // The caption row is as tall as the font or the tallest icon, plus 4 pixels.
        int rowHeight = TextUtils.fontHeight(this.getFont());
        for (int i = 0; this.icons != null && i < this.icons.length; ++i) {
            if (this.icons[i] != null && this.icons[i].getHeight() > rowHeight) {
                rowHeight = this.icons[i].getHeight();
            }
        }
        this.headerHeight = rowHeight + 4;
        final Item[] array = this.getItems();
        for (int i = 0; i < array.length; ++i) {
            // Children laid out by the container are pushed down below the caption row.
            array[i].posY += this.headerHeight;
        }
        this.width = availWidth;
        this.height += this.headerHeight;
    }

    /**
     * Paints the captions in equal cells, then the page.
     */
    protected void paintContent(final int x, final int y, final int leftBorder, final int rightBorder, final Graphics g) {
        final int count = this.captions.length;
        final int color = this.style != null ? this.style.getFontColor() : 0;
        if (count > 0) {
            // Cells share the width evenly, so any remainder is left blank at the right: 100
            // across 3 gives 33 each.
            final int cell = this.width / count;
            g.setFont(this.getFont());
            for (int i = 0; i < count; ++i) {
                final int cellX = x + cell * i;
                int textColor = color;
                if (i == this.selectedIndex) {
                    if (this.selectedStyle != null && this.selectedStyle.background != null) {
                        this.selectedStyle.background.paint(cellX, y, cell, this.headerHeight - 1, g);
                        textColor = this.selectedStyle.getFontColor();
                    }
                    else {
                        g.setColor(color);
                        // Without a selected background, the selected caption gets an outline in
                        // the text colour.
                        g.drawRect(cellX, y, cell - 1, this.headerHeight - 2);
                    }
                }
                int textX = cellX + cell / 2;
                if (this.icons != null && i < this.icons.length && this.icons[i] != null) {
                    g.drawImage(this.icons[i], cellX + 2, y + this.headerHeight / 2, Graphics.LEFT | Graphics.VCENTER);
                    textX += this.icons[i].getWidth() / 2;
                }
                if (this.captions[i] != null) {
                    g.setColor(textColor);
                    g.drawString(this.captions[i], textX, y + 2, Graphics.TOP | Graphics.HCENTER);
                }
            }
            g.setColor(color);
            g.drawLine(x, y + this.headerHeight - 1, x + this.width, y + this.headerHeight - 1);
        }
        super.paintContent(x, y, leftBorder, rightBorder, g);
    }

    protected boolean handleKey(final int keyCode, final int gameAction) {
        if (super.handleKey(keyCode, gameAction)) {
            return true;
        }
        // super.handleKey runs first, so the page can use left and right before the group turns.
        if (this.turnPage && gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
            return this.turn(-1);
        }
        if (this.turnPage && gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
            return this.turn(1);
        }
        return false;
    }

    /**
     * A tap on a caption shows its page.
     */
    protected boolean handlePress(final int x, final int y) {
        final int count = this.captions.length;
        if (y - this.insetY >= 0 && y - this.insetY < this.headerHeight && count > 0 && this.width > 0) {
            // The tap's column among equal cells: x 150 in a width of 300 with 3 captions gives
            // index 1.
            final int index = (x - this.insetX) * count / this.width;
            if (index >= 0 && index < count && index != this.selectedIndex) {
                this.setSelectedPage(index);
                this.notifyStateChanged();
            }
            // Any tap on the caption row is consumed, even one on the selected caption.
            return true;
        }
        return super.handlePress(x, y);
    }
}
