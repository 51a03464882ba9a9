package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of items that moves the focus between them and scrolls the focused one into
 * view. Page contents, menus and submenus are Containers. Keys, pointer events and commands go to
 * the focused item first.
 */
public class Container extends Item {
    /**
     * Guarded by its own monitor when items are inserted; the other methods here read and change
     * it without that lock.
     */
    public ObjectList items = new ObjectList();
    /**
     * -1 when nothing is focused; insertAt and remove shift it so it keeps pointing at
     * focusedItem.
     */
    public int focusedIndex = -1;
    public Item focusedItem;
    /** The focused item's style before it took the focus, given back when it loses it. */
    protected ItemStyle focusCursor;
    /** Whether the first focusable item takes the focus by itself. */
    public boolean autoFocus;
    /**
     * When set, the next sizeChanged focuses pendingFocusIndex and clears this flag.
     */
    public boolean focusPending;
    public int pendingFocusIndex;
    /** Whether moving past the last item goes on at the first, and back. */
    public boolean wrapAround;
    public boolean hasOverflow;
    public int startIndex;
    /** Height of the visible part, -1 for all of it. */
    public int scrollHeight;
    /** How far the items are scrolled up, 0 or less. */
    public int scrollOffset;
    /**
     * Where scrollOffset is heading; tick moves scrollOffset toward it a step at a time.
     */
    public int targetScrollOffset;

    public Container(final boolean autoFocus) {
        this(null, autoFocus, null, -1);
    }

    public Container(final boolean autoFocus, final ItemStyle style) {
        this(null, autoFocus, style, -1);
    }

    public Container(final String label, final boolean autoFocus, final ItemStyle style, final int height) {
        super(label, 0, 3, style);
        this.autoFocus = autoFocus;
        // -1 or 0 leaves the height unlimited, so the container never scrolls.
        this.scrollHeight = height;
    }

    // ---- the list ----

    public void addItem(final Item item) {
        this.insertAt(this.items.size(), item);
    }

    public final void add(final Item item) {
        this.addItem(item);
    }

    public final void append(final Item item) {
        this.addItem(item);
    }

    /**
     * Items at or after index move down one, so a focus at 2 becomes 3 after an insert at 0.
     */
    public final void insertAt(final int index, final Item item) {
        synchronized (this.items) {
            item.parent = this;
            // -9999 marks "no focus area yet", so showFocus uses the whole item until the item
            // sets one.
            item.focusX = -9999;
            this.items.insertAt(index, item);
            if (index <= this.focusedIndex) {
                ++this.focusedIndex;
            }
        }
        // Only a shown container tells the new item it is shown; onShow reaches it later
        // otherwise.
        if (this.attached) {
            item.onShow();
        }
        this.invalidate();
    }

    /**
     * Scrolls the focused item's focus area (an editor's caret line) into view; an editor calls it,
     * with direction 0, after each layout.
     */
    public final void scrollToFocus(final int direction, final Item item) {
        // Items that do not have the focus cannot move the scroll position.
        if (item == this.focusedItem) {
            this.showFocus();
        }
    }

    public final Item remove(final int index) {
        final Item item = (Item)this.items.removeAt(index);
        // The removed item gets its pre-focus style back, and nothing is focused afterwards.
        if (item == this.focusedItem) {
            item.releaseFocus(this.focusCursor);
            this.focusedItem = null;
            this.focusedIndex = -1;
        } else if (index < this.focusedIndex) {
            --this.focusedIndex;
        }
        this.detach(item);
        this.invalidate();
        return item;
    }

    public final boolean removeItem(final Item item) {
        final int index = this.items.indexOf(item);
        if (index == -1) {
            return false;
        }
        this.remove(index);
        return true;
    }

    /**
     * Drops all items; those marked autoRemove are reset.
     */
    public final void clear() {
        // The copy is needed because detach runs after the list has been emptied.
        final Object[] array = this.items.toArray(new Object[this.items.size()]);
        this.items.clear();
        this.focusedItem = null;
        this.focusedIndex = -1;
        for (int i = 0; i < array.length; ++i) {
            this.detach((Item)array[i]);
        }
        this.scrollOffset = 0;
        this.targetScrollOffset = 0;
        this.invalidate();
    }

    /**
     * The parent is cleared only if it still points here, so an item already added to another
     * container keeps that one.
     */
    private void detach(final Item item) {
        if (this.attached) {
            item.onHide();
        }
        if (item.autoRemove) {
            item.reset();
        } else if (item.parent == this) {
            item.parent = null;
        }
    }

    public final int indexOf(final Item item) {
        return this.items.indexOf(item);
    }

    public final int size() {
        return this.items.size();
    }

    public final int getCount() {
        return this.items.size();
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final Item get(final int index) {
        return (Item)this.items.get(index);
    }

    public final Item getItem(final int index) {
        return (Item)this.items.get(index);
    }

    public final Item[] getItems() {
        return (Item[])this.items.toArray(new Item[this.items.size()]);
    }

    /**
     * Puts the index of the item that holds child in place of %INDEX% in the text.
     */
    public final String substituteIndex(final String text, final Item child) {
        // Only the first "%INDEX%" is replaced; 7 is its length. A child not in the list gives -1.
        final int at = text.indexOf("%INDEX%");
        if (at == -1) {
            return text;
        }
        return text.substring(0, at) + this.items.indexOf(child) + text.substring(at + 7);
    }

    // ---- focus ----

    public final int getFocusedIndex() {
        return this.focusedIndex;
    }

    public final Item getFocusedItem() {
        return this.focusedItem;
    }

    public final void setCyclic(final boolean cyclic) {
        this.wrapAround = cyclic;
    }

    /**
     * Moves the focus to the item at index, which is item: the item that had it gets its style
     * back, and the new one is scrolled into view.
     */
    public void focusItem(final int index, final Item item, final int direction) {
        // Focusing the current item again keeps its style and scroll as they are.
        if (item == this.focusedItem && index == this.focusedIndex) {
            return;
        }
        if (this.focusedItem != null) {
            this.focusedItem.releaseFocus(this.focusCursor);
        }
        this.focusedIndex = index;
        this.focusedItem = item;
        if (item == null) {
            this.focusCursor = null;
            this.focusX = -9999;
            return;
        }
        // swapStyle returns the item's old style, which releaseFocus needs later.
        this.focusCursor = item.swapStyle(item.focusedStyle, direction);
        // If the new item still needs layout, this container is marked stale too, so sizeChanged
        // scrolls to the focus once positions are known.
        if (this.layoutValid) {
            if (!item.layoutValid) {
                this.layoutValid = false;
            } else {
                this.showFocus();
            }
        }
        this.requestRepaint();
    }

    /**
     * Focuses the item at index, one that takes no focus only when force is set; -1 takes the
     * focus away.
     */
    public void focus(final int index, final boolean force) {
        // Any index outside the list, -1 included, leaves nothing focused.
        if (index < 0 || index >= this.items.size()) {
            this.focusItem(-1, null, 0);
            return;
        }
        final Item item = (Item)this.items.get(index);
        if (force || item.focusMode != 0) {
            this.focusItem(index, item, 0);
        }
    }

    /**
     * Moves the focus to the next item that takes it, downwards or upwards; false at the end of
     * the list unless it wraps around.
     */
    protected boolean moveFocus(final boolean down) {
        // At most count steps, so a list with nothing focusable ends the loop instead of wrapping
        // forever.
        final int count = this.items.size();
        int index = this.focusedIndex;
        for (int i = 0; i < count; ++i) {
            index += down ? 1 : -1;
            if (index >= count || index < 0) {
                if (!this.wrapAround) {
                    return false;
                }
                index = down ? 0 : count - 1;
            }
            final Item item = (Item)this.items.get(index);
            // Hidden items and those with focusMode 0 are passed over.
            if (item.focusMode != 0 && !item.hidden) {
                // Wrapping round to the item that already has the focus counts as not moving.
                if (item == this.focusedItem) {
                    return false;
                }
                // Passes 6 when moving down and 1 when moving up; a nested Container reads 1 as
                // entered from below.
                this.focusItem(index, item, down ? 6 : 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the focus itself, and hands it to an item of the list.
     */
    protected ItemStyle swapStyle(final ItemStyle focusStyle, final int direction) {
        // A container entered from below focuses its last focusable item, otherwise its first. The
        // index is set one past the end so that moveFocus's first step lands on that item.
        final ItemStyle old = super.swapStyle(focusStyle, direction);
        if (this.focusedItem == null) {
            if (direction == 1) {
                this.focusedIndex = this.items.size();
                this.moveFocus(false);
            } else {
                this.focusedIndex = -1;
                this.moveFocus(true);
            }
        }
        return old;
    }

    /**
     * The nested focus is given up before this container's own, so each item gets its own saved
     * style back.
     */
    protected void releaseFocus(final ItemStyle original) {
        if (this.focusedItem != null) {
            this.focusedItem.releaseFocus(this.focusCursor);
            this.focusedItem = null;
            this.focusedIndex = -1;
        }
        super.releaseFocus(original);
    }

    /**
     * Copies the focused item's focus rectangle into this container's and scrolls it into view.
     */
    private void showFocus() {
        final Item item = this.focusedItem;
        if (item == null) {
            return;
        }
        // Focus coordinates are made relative to this container's content by adding the item's
        // position and insets.
        if (item.focusX != -9999) {
            this.focusX = item.posX + item.insetX + item.focusX;
            this.focusY = item.posY + item.insetY + item.focusY;
            this.focusWidth = item.focusWidth;
            this.focusHeight = item.focusHeight;
        } else {
            this.focusX = item.posX;
            this.focusY = item.posY;
            this.focusWidth = item.itemWidth;
            this.focusHeight = item.itemHeight;
        }
        // The offset is 0 or negative. With a view of 100, focusY 150 and focusHeight 20, the
        // offset becomes -70 so the bottom edge is just in view. The top check runs last, so a
        // focus taller than the view shows its top.
        final int view = this.getViewHeight();
        if (view > 0) {
            int offset = this.targetScrollOffset;
            if (this.focusY + this.focusHeight + offset > view) {
                offset = view - this.focusY - this.focusHeight;
            }
            if (this.focusY + offset < 0) {
                offset = -this.focusY;
            }
            this.setScrollY(offset, false);
        }
    }

    // ---- scrolling ----

    /**
     * Height left for the items inside the visible part, 0 when it is not limited.
     */
    private int getViewHeight() {
        // Subtracts the space the item adds around its content. With scrollHeight 200, itemHeight
        // 260 and height 240, this leaves 180.
        if (this.scrollHeight <= 0) {
            return 0;
        }
        return this.scrollHeight - (this.itemHeight - this.height);
    }

    public final void setHeight(final int height) {
        this.scrollHeight = height;
        if (this.layoutValid) {
            this.showFocus();
        }
    }

    /**
     * Scrolls to offset, kept between the end of the items and 0; immediate skips the animation.
     */
    public void setScrollY(int offset, final boolean immediate) {
        // The lowest offset shows the last content line at the view's bottom. With a view of 180
        // and a height of 400 that is -220. Content shorter than the view ends at 0.
        final int view = this.getViewHeight();
        if (view > 0 && offset < view - this.height) {
            offset = view - this.height;
        }
        if (offset > 0) {
            offset = 0;
        }
        this.targetScrollOffset = offset;
        if (immediate) {
            this.scrollOffset = offset;
        }
        this.requestRepaint();
    }

    public final void resetScroll() {
        this.setScrollY(0, true);
    }

    public int getScrollOffset() {
        return this.scrollOffset;
    }

    // ---- layout and painting ----

    /**
     * Stacks the items; each one is placed left, centred or right as its layout bits say.
     */
    protected void layout(final int firstLineWidth, final int availWidth) {
        // Items of height 0 take neither space nor padding. With padding 2 and heights 10, 0 and
        // 20, the positions are 0, 12 and 12, and the height is 32.
        int y = 0;
        int maxWidth = 0;
        final Item[] array = this.getItems();
        for (int i = 0; i < array.length; ++i) {
            final Item item = array[i];
            final int w = item.measureWidth(availWidth, availWidth);
            item.posY = y;
            if (item.centered) {
                // An item wider than availWidth gets a negative posX when centred or
                // right-aligned.
                item.posX = (availWidth - w) / 2;
            } else if (item.rightAligned) {
                item.posX = availWidth - w;
            } else {
                item.posX = 0;
            }
            if (item.posX + w > maxWidth) {
                maxWidth = item.posX + w;
            }
            if (item.itemHeight > 0) {
                y += item.itemHeight + this.paddingVertical;
            }
        }
        this.width = maxWidth;
        this.height = y > 0 ? y - this.paddingVertical : 0;
    }

    protected void sizeChanged(final int firstLineWidth, final int availWidth) {
        super.sizeChanged(firstLineWidth, availWidth);
        // A pending focus comes before autoFocus; autoFocus applies only while active and with
        // nothing focused.
        if (this.focusPending) {
            this.focusPending = false;
            this.focus(this.pendingFocusIndex, false);
        } else if (this.autoFocus && this.focusedItem == null && this.active) {
            this.focusedIndex = -1;
            this.moveFocus(true);
        }
        // Runs after layout because showFocus needs the new item positions.
        this.showFocus();
        // Re-clamps the scroll at once, since the content height may have shrunk.
        if (this.targetScrollOffset < 0) {
            this.setScrollY(this.targetScrollOffset, true);
        }
    }

    /**
     * Paints the items that fall in the clip, the focused one last.
     */
    protected void paintContent(final int x, final int y, final int leftBorder, final int rightBorder, final Graphics g) {
        // Items outside the clip are skipped. The focused item is always painted, and painted
        // last, so it is drawn over its neighbours.
        final int top = y + this.scrollOffset;
        final int clipTop = g.getClipY();
        final int clipBottom = clipTop + g.getClipHeight();
        final Item[] array = this.getItems();
        for (int i = 0; i < array.length; ++i) {
            final Item item = array[i];
            final int itemY = top + item.posY;
            if (item != this.focusedItem && itemY < clipBottom && itemY + item.itemHeight > clipTop) {
                item.paint(x + item.posX, itemY, x, x + this.width, g);
            }
        }
        final Item item = this.focusedItem;
        if (item != null) {
            item.paint(x + item.posX, top + item.posY, x, x + this.width, g);
        }
        this.paintFocus(x, y, leftBorder, rightBorder, g);
    }

    /**
     * Paints over the items after them; nothing here.
     */
    protected void paintFocus(final int x, final int y, final int leftBorder, final int rightBorder, final Graphics g) {
    }

    /**
     * Eases the scrolling toward its target and steps the items.
     */
    public void tick(final long now, final Bounds area) {
        super.tick(now, area);
        final int current = this.scrollOffset;
        final int target = this.targetScrollOffset;
        if (current != target) {
            // Each tick covers a third of the remaining distance. Division truncates toward zero,
            // so at least 1 pixel is forced; 0 toward -30 goes -10, -16, -20 and so on.
            int step = (target - current) / 3;
            if (step == 0) {
                step = target > current ? 1 : -1;
            }
            this.scrollOffset = current + step;
            if (area != null) {
                this.addRepaintArea(area, 0, 0, this.itemWidth, this.itemHeight);
            }
        }
        final Item[] array = this.getItems();
        for (int i = 0; i < array.length; ++i) {
            array[i].tick(now, area);
        }
    }

    protected void onShow() {
        super.onShow();
        final Item[] array = this.getItems();
        for (int i = 0; i < array.length; ++i) {
            array[i].onShow();
        }
    }

    protected void onHide() {
        super.onHide();
        final Item[] array = this.getItems();
        for (int i = 0; i < array.length; ++i) {
            array[i].onHide();
        }
    }

    // ---- input ----

    /**
     * The focused item gets the key first; up and down (not from keys 2 and 8) then move the focus,
     * or scroll where no item is left to focus.
     */
    protected boolean handleKey(final int keyCode, final int gameAction) {
        final Item item = this.focusedItem;
        if (item != null) {
            // A stale focused item is laid out first so its key handler works with current sizes.
            if (!item.layoutValid) {
                item.sizeChanged(this.layoutWidth, this.layoutWidth);
            }
            if (item.handleKey(keyCode, gameAction)) {
                // A handled key may have moved the item's focus area, such as a caret.
                this.showFocus();
                return true;
            }
        }
        return this.navigate(keyCode, gameAction);
    }

    private boolean navigate(final int keyCode, final int gameAction) {
        final boolean down;
        // Up and down that come from keys 2 and 8 are not taken as navigation here.
        if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
            down = true;
        } else if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
            down = false;
        } else {
            return false;
        }
        if (this.moveFocus(down)) {
            return true;
        }
        // With nothing left to focus, one key scrolls a third of the view (60 pixels for a view of
        // 180). It returns false once an end is reached.
        final int view = this.getViewHeight();
        if (view <= 0 || this.height <= view) {
            return false;
        }
        final int old = this.targetScrollOffset;
        this.setScrollY(old + (down ? -view / 3 : view / 3), false);
        return this.targetScrollOffset != old;
    }

    protected boolean handleKeyRepeat(final int keyCode, final int gameAction) {
        final Item item = this.focusedItem;
        if (item != null && item.handleKeyRepeat(keyCode, gameAction)) {
            return true;
        }
        return this.navigate(keyCode, gameAction);
    }

    protected boolean handleKeyPress(final int keyCode, final int gameAction) {
        final Item item = this.focusedItem;
        return item != null && item.handleKeyRelease(keyCode, gameAction);
    }

    /**
     * A press goes to the focused item, else to the item under it, which takes the focus.
     */
    protected boolean handlePress(int x, int y) {
        // Converts to content coordinates that include the scroll, the same space as the item
        // positions.
        x -= this.insetX;
        y -= this.insetY + this.scrollOffset;
        final Item focus = this.focusedItem;
        // The focused item gets the first chance. Otherwise the first focusable item under the
        // point takes the focus and then gets the press.
        if (focus != null && focus.handlePress(x - focus.posX, y - focus.posY)) {
            return true;
        }
        final Item[] array = this.getItems();
        for (int i = 0; i < array.length; ++i) {
            final Item item = array[i];
            if (item != focus && item.focusMode != 0 && Item.hitTest(x, y, item)) {
                this.focusItem(i, item, 0);
                item.handlePress(x - item.posX, y - item.posY);
                return true;
            }
        }
        return false;
    }

    protected boolean handleDrag(int x, int y) {
        x -= this.insetX;
        y -= this.insetY + this.scrollOffset;
        final Item focus = this.focusedItem;
        return focus != null && focus.handleDrag(x - focus.posX, y - focus.posY);
    }

    protected boolean handleRelease(int x, int y) {
        x -= this.insetX;
        y -= this.insetY + this.scrollOffset;
        final Item focus = this.focusedItem;
        return focus != null && focus.handleRelease(x - focus.posX, y - focus.posY);
    }

    protected boolean handleCommand(final Command command) {
        // This container's own commands come before those of the focused item.
        if (super.handleCommand(command)) {
            return true;
        }
        return this.focusedItem != null && this.focusedItem.handleCommand(command);
    }

    public void reset() {
        // Items are detached before the item-level reset.
        this.clear();
        super.reset();
    }
}
