/*
 * Lays out child items as a vertical list with a marker column on the left, then paints, focuses
 * and pages through them. layout rebuilds one marker string per child from bulletType and offset,
 * stores the widest marker in labelWidth and the font height in rowHeight, and stacks the children
 * to the right of that column. paintContent reuses those fields and the childCache array, so it
 * depends on layout having run since the last child or setting change. swapStyle picks a starting
 * child on focus entry, handleUnmatched turns key actions into focus or page moves, and
 * moveSelection scrolls the screen when a page step lands on a child that cannot take focus.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BulletList extends WidgetContainer {
    /**
     * Marker kind: 0 to 2 repeat one symbol, 3 is decimal numbers, 4 and 5 are Roman numerals in
     * lower and given case, 6 and 7 are letters in lower and given case, and 8 is no marker.
     * layout turns any other value into 8.
     */
    private int bulletType;
    private int textColor;
    /**
     * Holds one marker per entry of childCache, in the same order, and is null when bulletType is
     * 8.
     */
    private String[] labels;
    /**
     * Width of the widest marker in the bold small system font; children start this far plus
     * Item.labelGap from the left edge.
     */
    private int labelWidth;
    /**
     * Font height of the markers, used as the minimum row height so a short child still leaves
     * room for its marker.
     */
    private int rowHeight;
    /**
     * Added to each child's position before numbering, so numbered and Roman lists can continue
     * from an earlier list.
     */
    private int offset;
    /**
     * LIST_STYLE maps key 1 to FOCUSED_STYLE; lookups by key go through ItemStyle's linear key
     * search.
     */
    private static final ItemStyle FOCUSED_STYLE = new ItemStyle(0, 0, 0, 0, 2, 2, 0, 0, 4, 4, 0, 0, null, null, null, null, null);
    private static final ItemStyle LIST_STYLE = new ItemStyle(0, 0, 0, 0, 2, 2, 0, 0, 4, 4, 0, 0, null, null, null, new short[]{1}, new Object[]{FOCUSED_STYLE});
    
    public BulletList() {
        super(null, 0, 3, BulletList.LIST_STYLE);
        // Numbered markers are the default.
        this.bulletType = 3;
        this.textColor = Theme.fontColor;
        this.offset = 0;
        this.itemType = 15;
    }
    
    /**
     * An empty array leaves labelWidth at 0, while rowHeight is still set to the font height.
     */
    private void measureLabels(final String[] array) {
        // The MIDP Font constants here select the system face, bold style and small size.
        final Font font = Font.getFont(0, 1, 8);
        int n = 0;
        for (int i = 0; i < array.length; ++i) {
            if (n < TextUtils.stringWidth(font, array[i])) {
                n = TextUtils.stringWidth(font, array[i]);
            }
        }
        this.rowHeight = TextUtils.fontHeight(font);
        this.labelWidth = n;
    }
    
    @Override
    protected final void layout(final int n, final int n2) {
        // Holding the children lock keeps the childCache snapshot in step with the list while
        // markers and positions are built from it.
        synchronized (this.children) {
            int maxWidth = 0;
            int totalHeight = 0;
            // paintContent and the marker loops index this snapshot, so marker i always belongs to
            // child i.
            this.childCache = (Item[])this.children.toArray(new Item[this.children.size()]);
            this.labels = null;
            // Builds the marker shown before each child for the current bullet type
            switch (this.bulletType) {
                // Unknown types are stored as 8, so later paints skip markers too.
                default: {
                    this.bulletType = 8;
                    this.rowHeight = 0;
                    this.labelWidth = 0;
                    break;
                }
                case 8: {
                    this.rowHeight = 0;
                    this.labelWidth = 0;
                    break;
                }
                case 0: {
                    final String[] array = new String[this.childCache.length];
                    for (int n5 = 0; n5 < this.childCache.length; ++n5) {
                        array[n5] = "●";
                    }
                    this.measureLabels(array);
                    this.labels = array;
                    break;
                }
                case 1: {
                    final String[] array2 = new String[this.childCache.length];
                    for (int n6 = 0; n6 < this.childCache.length; ++n6) {
                        array2[n6] = "○";
                    }
                    this.measureLabels(array2);
                    this.labels = array2;
                    break;
                }
                case 2: {
                    final String[] array3 = new String[this.childCache.length];
                    for (int n7 = 0; n7 < this.childCache.length; ++n7) {
                        array3[n7] = "■";
                    }
                    this.measureLabels(array3);
                    this.labels = array3;
                    break;
                }
                // Numbers start at offset + 1; with offset 2 and three children the markers are
                // "3.", "4." and "5.".
                case 3: {
                    final String[] array4 = new String[this.childCache.length];
                    for (int n8 = this.offset; n8 < this.childCache.length + this.offset; ++n8) {
                        array4[n8 - this.offset] = new StringBuffer().append(n8 + 1).append(".").toString();
                    }
                    this.measureLabels(array4);
                    this.labels = array4;
                    break;
                }
                case 4: {
                    final String[] array5 = new String[this.childCache.length];
                    for (int n9 = this.offset; n9 < this.childCache.length + this.offset; ++n9) {
                        // formatRomanNumeral's result is lower-cased here, while case 5 keeps its
                        // case.
                        array5[n9 - this.offset] = TextUtils.formatRomanNumeral(n9 + 1, true).toLowerCase();
                    }
                    this.measureLabels(array5);
                    this.labels = array5;
                    break;
                }
                case 5: {
                    final String[] array6 = new String[this.childCache.length];
                    for (int n10 = this.offset; n10 < this.childCache.length + this.offset; ++n10) {
                        array6[n10 - this.offset] = TextUtils.formatRomanNumeral(n10 + 1, true);
                    }
                    this.measureLabels(array6);
                    this.labels = array6;
                    break;
                }
                // offset is not applied to letters. The letter is chosen by index modulo 26 and
                // repeated once more for each full 26 passed, so index 27 gives the second letter
                // twice and then a dot. Case 7 keeps the case of TextUtils.upperCaseLetters.
                case 6: {
                    final String[] array7 = new String[this.childCache.length];
                    for (int i = 0; i < this.childCache.length; ++i) {
                        final StringBuffer sb = new StringBuffer();
                        for (int n11 = i / 26, j = 0; j < n11 + 1; ++j) {
                            sb.append(TextUtils.upperCaseLetters[i % 26]);
                        }
                        sb.append('.');
                        array7[i] = sb.toString().toLowerCase();
                    }
                    this.measureLabels(array7);
                    this.labels = array7;
                    break;
                }
                case 7: {
                    final String[] array8 = new String[this.childCache.length];
                    for (int k = 0; k < this.childCache.length; ++k) {
                        final StringBuffer sb2 = new StringBuffer();
                        for (int n12 = k / 26, l = 0; l < n12 + 1; ++l) {
                            sb2.append(TextUtils.upperCaseLetters[k % 26]);
                        }
                        sb2.append('.');
                        array8[k] = sb2.toString();
                    }
                    this.measureLabels(array8);
                    this.labels = array8;
                    break;
                }
            }
            // Set to 1 when at least one child can take focus.
            int n4 = 0;
            // Children are measured against the width that is left after the marker column.
            final int childWidth = n2 - (this.labelWidth + Item.labelGap);
            for (int n13 = 0; n13 < this.childCache.length; ++n13) {
                final Item item;
                final int measureWidth = (item = this.childCache[n13]).measureWidth(childWidth, childWidth);
                int height = item.itemHeight;
                if (item.focusMode != 0) {
                    n4 = 1;
                }
                if (measureWidth > maxWidth) {
                    maxWidth = measureWidth;
                }
                // Worked example with rowHeight 14 and spacing 2: children 10 and 20 high take
                // rows of 14 and 20. The first gets posY 0 and totalHeight becomes 16; the second
                // gets posY 16 and totalHeight becomes 38.
                if (height < this.rowHeight) {
                    height = this.rowHeight;
                }
                totalHeight += height + Item.spacing;
                item.posY = totalHeight - height - Item.spacing;
                item.posX = this.labelWidth + Item.labelGap;
            }
            // A list with no focusable child cannot take focus itself. Otherwise the focus
            // rectangle follows the focused child, offset by that child's position: it uses the
            // child's inner focus area when focusX is not -9999, and the whole child otherwise.
            if (n4 == 0) {
                this.focusMode = 0;
            }
            else {
                this.focusMode = 3;
                if (this.focused != null) {
                    final Item focused;
                    if ((focused = this.focused).focusX != -9999) {
                        this.focusX = focused.posX + focused.insetX + focused.focusX;
                        this.focusY = focused.posY + focused.insetY + focused.focusY;
                        this.focusWidth = focused.focusWidth;
                        this.focusHeight = focused.focusHeight;
                    }
                    else {
                        this.focusX = focused.posX;
                        this.focusY = focused.posY;
                        this.focusWidth = focused.itemWidth;
                        this.focusHeight = focused.itemHeight;
                    }
                }
            }
            // totalHeight includes the spacing after the last row.
            this.height = totalHeight;
            this.width = maxWidth + this.labelWidth + Item.spacing;
        }
    }
    
    @Override
    protected final void paintContent(final int n, int n2, final int n3, final int n4, final Graphics graphics) {
        final Item[] childCache = this.childCache;
        int n6 = n2;
        final Item focused = this.focused;
        final int focusIndex = this.focusIndex;
        // Each row draws its marker and then paints its child. The focused index is only resized
        // inside the loop and is painted after it, so it draws over its neighbours.
        for (int i = 0; i < childCache.length; ++i) {
            final Item item = childCache[i];
            final Font font = Font.getFont(0, 0, 8);
            if (this.bulletType == 8) {
                this.labelWidth = 0;
                this.rowHeight = 0;
            }
            else {
                // Saving and restoring the Graphics colour and font keeps the marker settings from
                // reaching the child painting.
                final int color = graphics.getColor();
                final Font font2 = graphics.getFont();
                graphics.setColor(this.textColor);
                graphics.setFont(font);
                // Anchor 20 is TOP|LEFT, and the marker sits one pixel below the row top.
                graphics.drawString(this.labels[i], n, n2 + 1, 20);
                graphics.setColor(color);
                graphics.setFont(font2);
            }
            if (i == focusIndex) {
                // The focused child's row top is kept in n6 for the final paint.
                n6 = n2;
                item.sizeChanged(n4 - n, n4 - n3);
            }
            else {
                item.paint(n + this.labelWidth + Item.labelGap, n2, n + this.labelWidth + Item.labelGap, n + this.labelWidth + Item.labelGap + item.itemWidth, graphics);
            }
            // Each row steps as in layout: at least a marker's height, plus spacing.
            n2 += Math.max(item.itemHeight, this.rowHeight) + Item.spacing;
        }
        // Paints the focused child last, at the row top recorded in the loop.
        if (focused != null) {
            focused.paint(n + this.labelWidth + Item.labelGap, n6, n + this.labelWidth + Item.labelGap, n + this.labelWidth + Item.labelGap + focused.itemWidth, graphics);
        }
    }
    
    @Override
    public final void releaseFocus(final ItemStyle style) {
        // With no children, or with no focused child, the container's own release applies.
        if (this.children.size() == 0 || this.focusIndex == -1) {
            super.releaseFocus(style);
            return;
        }
        this.active = false;
        Item item;
        (item = this.focused).releaseFocus(this.focusCursor);
        if (item.commands == null && this.commands != null) {
            final ScrollableScreen screen;
            if ((screen = this.getScreen()) != null) {
                screen.unbindCommands(this);
            }
        }
    }
    
    @Override
    protected final ItemStyle swapStyle(final ItemStyle itemStyle, final int n) {
        // An empty list takes focus like a plain item.
        if (this.children.size() == 0) {
            return super.swapStyle(this.focusedStyle, n);
        }
        final ItemStyle itemStyle3 = this.getStyle();
        ItemStyle itemStyle2 = this.style;
        // The style is swapped only when getStyle gives something other than null or
        // Theme.bgStyle; otherwise the current style is returned unchanged.
        if (itemStyle3 != Theme.bgStyle && itemStyle3 != null) {
            itemStyle2 = super.swapStyle(itemStyle3, n);
        }
        this.active = true;
        int focusIndex;
        // When nothing is focused yet, focus starts at the first focusable child. If the entry
        // action n is 1 or 2 (UP or LEFT as MIDP game actions), it starts at the last focusable
        // child instead, so coming in from below lands at the bottom.
        if ((focusIndex = this.focusIndex) == -1) {
            final Item[] children = this.getChildren();
            if (n != 1 && n != 2) {
                for (int n3 = 0; n3 < children.length; ++n3) {
                    if (children[n3].focusMode != 0) {
                        focusIndex = n3;
                        break;
                    }
                }
            }
            else {
                for (int n2 = children.length - 1; n2 >= 0; --n2) {
                    if (children[n2].focusMode != 0) {
                        focusIndex = n2;
                        break;
                    }
                }
            }
        }
        this.focusIndex = focusIndex;
        // If no child is focusable, focus falls back to the container as a whole.
        if (this.focusIndex == -1) {
            return super.swapStyle(this.focusedStyle, n);
        }
        this.focusChild(this.focusIndex, (Item)this.children.get(this.focusIndex), n);
        if (this.commands != null) {
            this.refreshCommands();
        }
        return itemStyle2;
    }
    
    @Override
    protected final boolean handleUnmatched(final int n, final int n2) {
        // DOWN (6) and UP (1) move focus by one child unless the key was digit 8 or 2 (key codes
        // 56 and 50). RIGHT (5) and LEFT (2) page by the screen's free height unless the key was
        // digit 6 or 4, and page moves return false.
        if (n2 == 6 && n != 56) {
            return this.shiftFocus(true, 0);
        }
        if (n2 == 1 && n != 50) {
            return this.shiftFocus(false, 0);
        }
        if (n2 == 5 && n != 54) {
            this.moveSelection(true, this.getScreen().getFreeHeight());
        }
        else if (n2 == 2 && n != 52) {
            this.moveSelection(false, this.getScreen().getFreeHeight());
        }
        return false;
    }
    
    // Moves about one page of children; scrolls instead when the reached child cannot take focus
    private boolean moveSelection(final boolean b, final int n) {
        Item[] children;
        if ((children = this.getChildren()) == null || children.length == 0) {
            return false;
        }
        final Item focused = this.focused;
        int n2;
        // A negative start, such as -1 when nothing is focused, begins the walk from index 1.
        if ((n2 = this.focusIndex) > children.length) {
            n2 = children.length - 2;
        }
        if (n2 < 0) {
            n2 = 1;
        }
        int i = 0;
        Item item = null;
        // Steps one child at a time in direction b, adding each row height plus spacing, until the
        // sum reaches the page height n or the list ends. For example, with a page of 100,
        // children 40 high and spacing 2, the sums are 42, 84 and 126, so the walk stops on the
        // third child past the start.
        while (true) {
            if (b) {
                if (++n2 >= children.length) {
                    n2 = children.length - 1;
                    break;
                }
            }
            else if (--n2 < 0) {
                n2 = 0;
                break;
            }
            item = children[n2];
            if ((i += item.itemHeight + Item.spacing) < n) {
                continue;
            }
            // If the reached child cannot take focus, the screen scrolls by the page less 10
            // pixels instead. Going forward, the scroll is held no lower than minus the content
            // height; going backward, it is held no higher than 0.
            if (item.focusMode == 0) {
                if (b) {
                    int n5 = this.getScreen().getContentScroll() - n + 10;
                    final int contentHeight = this.getScreen().getContentHeight();
                    if (n5 + contentHeight < 0) {
                        n5 = 0 - contentHeight;
                    }
                    this.getScreen().setContentScroll(n5, true);
                    return true;
                }
                int n4;
                if ((n4 = this.getScreen().getContentScroll() + n - 10) > 0) {
                    n4 = 0;
                }
                this.getScreen().setContentScroll(n4, true);
                return true;
            }
            break;
        }
        // Focus moves only to a focusable child other than the current one, and action 6 or 1
        // tells focusChild which way the move went.
        if (item != null && item.focusMode != 0 && item != focused) {
            int action = 1;
            if (b) {
                action = 6;
            }
            this.focusChild(n2, item, action);
            return true;
        }
        return false;
    }
    
    public final void setBulletType(final int bulletType) {
        // Clearing layoutValid makes the next layout rebuild markers and positions.
        this.bulletType = bulletType;
        this.layoutValid = false;
    }
    
    public final void setOffset(final int offset) {
        // Only types 3 to 5 read offset, and the change shows at the next layout.
        this.offset = offset;
        this.layoutValid = false;
    }
}
