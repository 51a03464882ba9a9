package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every widget. An item lies at posX/posY in its parent's content area. Its box
 * (itemWidth x itemHeight) holds margin, border and padding around the content (width x height),
 * which starts insetX/insetY into the box. Subclasses lay out the content in layout and paint it
 * in paintContent.
 */
public class Item {
    /** Gap between two lines of text. */
    public static int spacing = 2;
    /** Gap between a list marker and its item. */
    public static int labelGap = 4;

    /** Kind of item; ObjectPool files released items by it. */
    public int itemType;
    public Item parent;
    /** The item a menu entry or submenu belongs to. */
    public Item owner;
    public ScrollableScreen screen;
    public String id;
    public String label;
    public ItemStyle labelStyle;
    public String tip;

    public ItemStyle style;
    /** The style used while focused: key 1 of the style. */
    public ItemStyle focusedStyle;
    /** The parent's style, for values the item's own style leaves out. */
    public ItemStyle parentStyle;
    public boolean isStyleApplied;

    public int posX;
    public int posY;
    /** Screen position, set by the screen for the items it paints itself. */
    public int originX;
    public int originY;
    public int insetX;
    public int insetY;
    /** Room the label takes left of the box, or above it. */
    private int labelLeft;
    private int labelTop;
    /** Focus rectangle inside the content; focusX -9999 means the whole box. */
    public int focusX = -9999;
    public int focusY;
    public int focusWidth;
    public int focusHeight;
    public int width;
    public int height;
    public int itemWidth;
    public int itemHeight;
    public int minWidth;
    public int minHeight;
    /** The available width of the last layout. */
    public int layoutWidth;
    public boolean layoutValid;

    /** Layout bits: 1 centre, 8 right, 2 vertical centre, 16 top, 32 bottom, 1024 expand. */
    public int flags;
    public boolean centered;
    public boolean rightAligned;
    public boolean useWidth;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    public int paddingHorizontal;
    public int paddingVertical;
    public int borderWidth;
    public Renderable background;
    public Painter border;

    /** 0 means the item takes no focus; 3 is interactive. */
    public int focusMode;
    /** True while focused. */
    public boolean active;
    /** True between a press and its release. */
    public boolean pressed;
    /** True while shown. */
    public boolean attached;
    public boolean hidden;
    /** Reset or pooled by the container that removes it. */
    public boolean autoRemove;
    public int state;

    public ObjectList commands;
    public Command defaultCommand;
    public ItemCommandListener commandListener;
    public ItemEventListener eventListener;
    public ValueChangeListener changeListener;
    public String focusScript;
    public String loseFocusScript;

    public Item() {
        this(null, 0, 0, null);
    }

    public Item(final ItemStyle style) {
        this(null, 0, 0, style);
    }

    public Item(final String label, final int flags, final int focusMode, final ItemStyle style) {
        this.label = label;
        this.flags = flags;
        this.focusMode = focusMode;
        this.style = style;
    }

    /**
     * Whether the point, in the parent's content coordinates, lies in the item's box.
     */
    public static boolean hitTest(final int x, final int y, final Item item) {
        // Both ends are inclusive, so a point on the right or bottom edge hits. For example, posX
        // 10 and itemWidth 50 cover x 10 to 60.
        return x >= item.posX && x <= item.posX + item.itemWidth && y >= item.posY && y <= item.posY + item.itemHeight;
    }

    // ---- style ----

    public ItemStyle getStyle() {
        return this.style;
    }

    public void setStyle(final ItemStyle style) {
        this.style = style;
        // The flag is cleared first, so a null style leaves prepare to apply the blank style
        // later.
        this.isStyleApplied = false;
        if (style != null) {
            this.applyStyle(style);
        }
    }

    /**
     * Takes margins, padding, border, background, layout bits and the focused style from the
     * style.
     */
    public void applyStyle(final ItemStyle style) {
        this.style = style;
        this.isStyleApplied = true;
        this.marginLeft = style.left;
        this.marginRight = style.right;
        this.marginTop = style.top;
        this.marginBottom = style.bottom;
        this.paddingLeft = style.paddingLeft;
        this.paddingRight = style.paddingRight;
        this.paddingTop = style.paddingTop;
        this.paddingBottom = style.paddingBottom;
        this.paddingHorizontal = style.spacingH;
        this.paddingVertical = style.spacingV;
        this.background = style.background;
        this.border = style.border;
        // Without a border, borderWidth is 0 and the border takes no room in the layout.
        this.borderWidth = style.border == null ? 0 : style.border.width;
        // setFlags also derives centered, rightAligned and useWidth, and invalidates the layout.
        this.setFlags(style.anchor);
        final Object focused;
        // focusedStyle is replaced only when key 1 holds an ItemStyle; otherwise the previous one
        // stays.
        if ((focused = style.getObject(1)) instanceof ItemStyle) {
            this.focusedStyle = (ItemStyle)focused;
        }
        this.layoutValid = false;
    }

    public void updateStyle(final ItemStyle style, final boolean force) {
        // The same style is applied again only when force is set.
        if (force || style != this.style) {
            this.applyStyle(style);
        }
    }

    /**
     * Applies the style once, the theme's blank style when there is none.
     */
    protected void prepare() {
        if (!this.isStyleApplied) {
            this.applyStyle(this.style != null ? this.style : Theme.blankStyle);
        }
    }

    /**
     * Sets the horizontal alignment bits: 4 left, 1 centre, 8 right.
     */
    public void setAlignment(final int alignment) {
        // ~13 clears bits 1, 4 and 8 and keeps the rest. For example, flags 1025 with alignment 8
        // give 1032.
        this.setFlags((this.flags & ~13) | alignment);
    }

    public void setFlags(final int flags) {
        this.flags = flags;
        this.centered = (flags & 1) != 0;
        this.rightAligned = (flags & 8) != 0;
        this.useWidth = (flags & 1024) != 0;
        this.layoutValid = false;
    }

    // ---- focus ----

    /**
     * Gives the item the focus and the given style (none keeps its own), binds its commands to the
     * screen and tells the event listener. Returns the style it had, for releaseFocus.
     */
    protected ItemStyle swapStyle(final ItemStyle focusStyle, final int direction) {
        final ItemStyle old = this.style;
        // With no new style, nothing is restyled, so the layout stays valid.
        if (focusStyle != null && focusStyle != old) {
            this.applyStyle(focusStyle);
        }
        this.active = true;
        this.refreshCommands();
        this.fireEvent("Focus");
        return old;
    }

    /**
     * Binds the item's commands to its screen.
     */
    protected final void refreshCommands() {
        final ScrollableScreen screen;
        if ((this.commands != null || this.defaultCommand != null) && (screen = this.getScreen()) != null) {
            // With only a default command, an empty list is bound.
            screen.bindCommands(this.commands != null ? this.commands : new ObjectList(), this);
        }
    }

    /**
     * Takes the focus away and puts back the style swapStyle returned.
     */
    protected void releaseFocus(final ItemStyle original) {
        // The original style is put back only when it differs, which avoids a needless relayout.
        if (original != null && original != this.style) {
            this.applyStyle(original);
        }
        this.active = false;
        final ScrollableScreen screen;
        if ((this.commands != null || this.defaultCommand != null) && (screen = this.getScreen()) != null) {
            screen.unbindCommands(this);
        }
        this.fireEvent("Defocus");
    }

    private void fireEvent(final String type) {
        if (this.eventListener != null) {
            final ItemEvent event = new ItemEvent(this);
            event.type = type;
            this.eventListener.onEvent(event);
        }
    }

    /**
     * Page styling calls this once a class rule has been applied (and on links inside text); the
     * item stays as focusable as it was, so a styled checkbox or link can still be used.
     */
    public void setSelectable(final boolean selectable) {
    }

    public void setFocusable(final boolean focusable) {
        // 3 makes the item interactive and 0 takes it out of focus.
        this.focusMode = focusable ? 3 : 0;
    }

    // ---- layout ----

    /**
     * Lays out the content: sets width and height from the two widths. Items whose size is fixed
     * leave it alone.
     */
    protected void layout(final int firstLineWidth, final int availWidth) {
    }

    /**
     * Lays out the content in what the widths leave past margin, border and padding, and sets the
     * box size. A hidden item takes no room.
     */
    protected void sizeChanged(final int firstLineWidth, final int availWidth) {
        // The style is applied lazily here. With no style at all nothing is applied, unlike
        // prepare, which uses the blank style.
        if (!this.isStyleApplied && this.style != null) {
            this.applyStyle(this.style);
        }
        this.layoutWidth = availWidth;
        // the label stands in a column of its own left of the box, or else on a line above it
        this.labelLeft = this.label == null || this.label.length() == 0 ? 0 : this.getCharsWidth(this.label.length());
        this.labelTop = this.label == null || this.label.length() == 0 || this.labelLeft > 0 ? 0 : this.getLabelFont().getHeight();
        // For example, margin 2, border 1, padding 3 and no label give insetX 6.
        this.insetX = this.marginLeft + this.labelLeft + this.borderWidth + this.paddingLeft;
        this.insetY = this.marginTop + this.labelTop + this.borderWidth + this.paddingTop;
        // Everything around the content horizontally: left inset plus right padding, border and
        // margin.
        final int outerH = this.insetX + this.paddingRight + this.borderWidth + this.marginRight;
        final int outerV = this.insetY + this.paddingBottom + this.borderWidth + this.marginBottom;
        if (this.hidden) {
            this.width = 0;
            this.height = 0;
            this.itemWidth = 0;
            this.itemHeight = 0;
        } else {
            // layout sees only the content width. For example, avail 240 and outerH 12 leave 228.
            this.layout(firstLineWidth - outerH, availWidth - outerH);
            // The minimum sizes apply to the content, not to the box.
            if (this.width < this.minWidth) {
                this.width = this.minWidth;
            }
            if (this.height < this.minHeight) {
                this.height = this.minHeight;
            }
            this.itemWidth = this.width + outerH;
            this.itemHeight = this.height + outerV;
            // useWidth stretches only the box to the available width; the content width stays as
            // laid out.
            if (this.useWidth && this.itemWidth < availWidth) {
                this.itemWidth = availWidth;
            }
        }
        this.layoutValid = true;
    }

    public int measureWidth(final int firstLineWidth, final int availWidth) {
        // Only a change of availWidth forces a layout; a new firstLineWidth alone does not.
        if (!this.layoutValid || availWidth != this.layoutWidth) {
            this.sizeChanged(firstLineWidth, availWidth);
        }
        return this.itemWidth;
    }

    public int measureHeight(final int firstLineWidth, final int availWidth) {
        if (!this.layoutValid || availWidth != this.layoutWidth) {
            this.sizeChanged(firstLineWidth, availWidth);
        }
        return this.itemHeight;
    }

    /**
     * Marks this item and its parents for a new layout and asks for a repaint.
     */
    public void invalidate() {
        this.layoutValid = false;
        // Every ancestor is marked, since its size depends on this item.
        for (Item p = this.parent; p != null; p = p.parent) {
            p.layoutValid = false;
        }
        this.requestRepaint();
    }

    public final void relayout() {
        this.invalidate();
    }

    /**
     * Marks the layout of this item, and of the items it holds, invalid.
     */
    protected void invalidateCells() {
        this.invalidate();
    }

    public void setVisible(final boolean visible) {
        // hidden equals visible only when the state actually changes. Showing the item again does
        // not restore its focusMode.
        if (this.hidden == visible) {
            this.hidden = !visible;
            if (this.hidden) {
                this.focusMode = 0;
            }
            this.invalidate();
        }
    }

    /**
     * Absolute position on the screen, through the parents' insets and scrolling.
     */
    public final int getLeft() {
        if (this.parent == null) {
            return this.originX + this.posX;
        }
        // Recursive up to the root, which is placed by originX.
        return this.parent.getLeft() + this.parent.insetX + this.posX;
    }

    public final int getTop() {
        if (this.parent == null) {
            return this.originY + this.posY;
        }
        int top = this.parent.getTop() + this.parent.insetY + this.posY;
        if (this.parent instanceof Container) {
            // Only containers add their scrollOffset, and only vertically.
            top += ((Container)this.parent).scrollOffset;
        }
        return top;
    }

    public final int getItemHeight() {
        return this.itemHeight;
    }

    public int getScrollOffset() {
        return 0;
    }

    // ---- painting ----

    /**
     * Paints the whole item at x/y: background and border, then the content. leftBorder and
     * rightBorder bound the line the item stands in.
     */
    protected void paint(final int x, final int y, final int leftBorder, final int rightBorder, final Graphics g) {
        if (this.hidden) {
            return;
        }
        if (!this.layoutValid) {
            // A lazy layout here uses the line width for both the first line and the other lines.
            this.sizeChanged(rightBorder - leftBorder, rightBorder - leftBorder);
        }
        if (this.labelLeft > 0 || this.labelTop > 0) {
            final ItemStyle s = this.labelStyle != null ? this.labelStyle : this.style;
            g.setFont(this.getLabelFont());
            g.setColor(s != null ? s.fontColor : 0);
            // A label beside the box lines up with the content top; a label above it starts at the
            // top margin.
            g.drawString(this.label, x + this.marginLeft, y + this.marginTop + (this.labelLeft > 0 ? this.borderWidth + this.paddingTop : 0), Graphics.LEFT | Graphics.TOP);
        }
        final int boxX = x + this.marginLeft + this.labelLeft;
        final int boxY = y + this.marginTop + this.labelTop;
        // The box excludes margins and the label column but includes the border and padding.
        final int boxW = this.itemWidth - this.marginLeft - this.labelLeft - this.marginRight;
        final int boxH = this.itemHeight - this.marginTop - this.labelTop - this.marginBottom;
        if (this.background != null) {
            this.background.paint(boxX, boxY, boxW, boxH, g);
        }
        if (this.border != null) {
            this.border.paint(boxX, boxY, boxW, boxH, g);
        }
        final int left = x + this.insetX;
        final int right = x + this.itemWidth - (this.paddingRight + this.borderWidth + this.marginRight);
        int contentX = left;
        if (this.centered) {
            // The content is centred within the line between the insets. For example, left 10,
            // right 110 and width 60 give x 30.
            contentX = left + (right - left - this.width) / 2;
        } else if (this.rightAligned) {
            contentX = right - this.width;
        }
        this.paintContent(contentX, y + this.insetY, left, right, g);
    }

    /**
     * Width of the label's column left of the box; 0 puts the label on a line above the box.
     */
    protected int getCharsWidth(final int num) {
        return 0;
    }

    private Font getLabelFont() {
        final ItemStyle s = this.labelStyle != null ? this.labelStyle : this.style;
        return s != null && s.font != null ? s.font : Font.getDefaultFont();
    }

    /**
     * Paints the content at x/y; leftBorder and rightBorder bound its line.
     */
    protected void paintContent(final int x, final int y, final int leftBorder, final int rightBorder, final Graphics g) {
    }

    /**
     * Adds a rectangle given in this item's coordinates to the screen area to repaint.
     */
    public final void addRepaintArea(final Bounds area, final int x, final int y, final int w, final int h) {
        area.add(this.getLeft() + x, this.getTop() + y, w, h);
    }

    public final void requestRepaint() {
        final ScrollableScreen screen;
        if ((screen = this.getScreen()) != null) {
            Repainter.requestRepaint(screen);
        }
    }

    public final void refresh() {
        this.requestRepaint();
    }

    // ---- animation, show and hide ----

    /**
     * One animation step: an item whose tick() asks for it gets its box repainted.
     */
    public void tick(final long now, final Bounds area) {
        // tick() runs even without an area, so the animation advances either way.
        if (this.tick() && area != null) {
            this.addRepaintArea(area, 0, 0, this.itemWidth, this.itemHeight);
        }
    }

    protected boolean tick() {
        return false;
    }

    protected void onShow() {
        this.attached = true;
    }

    protected void onHide() {
        this.attached = false;
    }

    // ---- input; handlers return true when they used the event ----

    protected boolean handleKey(final int keyCode, final int gameAction) {
        return false;
    }

    protected boolean handleKeyRepeat(final int keyCode, final int gameAction) {
        return false;
    }

    /**
     * A release goes to the key-release hook, handleKeyPress; the text editor's handleKeyPress is its press handler.
     */
    protected boolean handleKeyRelease(final int keyCode, final int gameAction) {
        // A TextEditor's releases are not forwarded, since its handleKeyPress handles presses.
        return !(this instanceof TextEditor) && this.handleKeyPress(keyCode, gameAction);
    }

    /**
     * The key-release hook.
     */
    protected boolean handleKeyPress(final int keyCode, final int gameAction) {
        return false;
    }

    /**
     * Shows the item pressed, until release; returns true.
     */
    public boolean press() {
        this.pressed = true;
        this.requestRepaint();
        return true;
    }

    public void release() {
        this.pressed = false;
        this.requestRepaint();
    }

    /**
     * A touch in the box is the fire key (key -1, game action 8): pressed here, let go in handleRelease.
     */
    protected boolean handlePress(final int x, final int y) {
        // x and y are in the item's own coordinates, as containsPoint expects.
        return this.containsPoint(x, y) && this.handleKey(-1, 8);
    }

    protected boolean handleDrag(final int x, final int y) {
        return false;
    }

    protected boolean handleRelease(final int x, final int y) {
        return this.containsPoint(x, y) && this.handleKeyRelease(-1, 8);
    }

    /**
     * Whether the point, in this item's coordinates, lies in its box.
     */
    protected boolean containsPoint(final int x, final int y) {
        return x >= 0 && x <= this.itemWidth && y >= 0 && y <= this.itemHeight;
    }

    // ---- commands ----

    /** Sub-commands of this item and the commands they are filed under. */
    public HashMap commandParents;

    public void addCommand(final Command command) {
        if (this.commands == null) {
            this.commands = new ObjectList();
        }
        // A command already present is not added twice.
        if (!this.commands.contains(command)) {
            this.commands.add(command);
        }
    }

    public void removeCommand(final Command command) {
        if (this.commands != null) {
            this.commands.remove(command);
        }
        // Removing the default command also clears it.
        if (this.defaultCommand == command) {
            this.defaultCommand = null;
        }
    }

    public void setDefaultCommand(final Command command) {
        this.defaultCommand = command;
    }

    public void setCommand(final Command command) {
        this.setDefaultCommand(command);
    }

    /**
     * Adds a menu entry for the command, under which attachCommand files sub-commands.
     */
    public final CommandItem addCommandItem(final Command command, final ItemStyle style) {
        this.addCommand(command);
        return new CommandItem(command, this, style);
    }

    /**
     * Files the command under parent; the screen shows it in the parent's submenu (commandParents).
     */
    public final void attachCommand(final Command command, final CommandItem parent, final ItemStyle style) {
        parent.addSubCommand(command, style);
        this.addCommand(command);
        if (this.commandParents == null) {
            this.commandParents = new HashMap();
        }
        // The value is the parent's own command, so a lookup by sub-command gives the command it
        // is filed under.
        this.commandParents.put(command, parent.getCommand());
    }

    public void setListener(final ItemCommandListener listener) {
        this.commandListener = listener;
    }

    public final ItemCommandListener getCommandListener() {
        return this.commandListener;
    }

    public final void setChoiceListener(final ItemEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Hands one of the item's commands to its listener.
     */
    protected boolean handleCommand(final Command command) {
        // The listener gets only the default command or one of the listed commands.
        if (this.commandListener != null && (command == this.defaultCommand || (this.commands != null && this.commands.contains(command)))) {
            this.commandListener.onCommand(command, this);
            return true;
        }
        return false;
    }

    public final void notifyStateChanged() {
        if (this.changeListener != null) {
            this.changeListener.onValueChanged(this);
        }
    }

    // ---- identity ----

    public final void setId(final String id) {
        this.id = id;
    }

    public final String getId() {
        return this.id;
    }

    public void setLabel(final String label) {
        this.label = label;
        this.invalidate();
    }

    public final void setTitle(final String label, final ItemStyle labelStyle) {
        this.labelStyle = labelStyle;
        this.setLabel(label);
    }

    public final void setTip(final String tip) {
        this.tip = tip;
    }

    /**
     * The screen that shows the item, found through its parents.
     */
    public final ScrollableScreen getScreen() {
        Item item = this;
        // The walk follows parent, else owner, and stops at the first item with a screen; it
        // returns null when none has one.
        while (item.screen == null && (item.parent != null || item.owner != null)) {
            item = item.parent != null ? item.parent : item.owner;
        }
        return item.screen;
    }

    public final ScrollableScreen getOwner() {
        return this.getScreen();
    }

    public final ScrollableScreen getFocusManager() {
        return this.getScreen();
    }

    /**
     * Clears what an item taken again from the ObjectPool must not keep. The kind stays.
     */
    public void reset() {
        this.parent = null;
        this.owner = null;
        this.screen = null;
        this.id = null;
        this.label = null;
        this.labelStyle = null;
        this.tip = null;
        this.style = null;
        this.focusedStyle = null;
        this.parentStyle = null;
        this.isStyleApplied = false;
        this.posX = 0;
        this.posY = 0;
        this.focusX = -9999;
        this.width = 0;
        this.height = 0;
        this.itemWidth = 0;
        this.itemHeight = 0;
        this.layoutValid = false;
        // setFlags(0) also clears centered, rightAligned and useWidth.
        this.setFlags(0);
        this.active = false;
        this.pressed = false;
        this.attached = false;
        this.hidden = false;
        this.autoRemove = false;
        this.state = 0;
        this.commands = null;
        this.defaultCommand = null;
        this.commandListener = null;
        this.eventListener = null;
        this.changeListener = null;
        this.focusScript = null;
        this.loseFocusScript = null;
    }
}
