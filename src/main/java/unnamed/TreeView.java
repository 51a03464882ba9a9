package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tree (&lt;tree&gt;): the top nodes one under the other and, under an open node, its children,
 * one step further in a level. Nodes start closed; fire on a node that has children, or a tap on
 * its marker, opens or closes it. The style names the marker images: key 255 for an open node,
 * key 254 for a closed one; without them a small box with a minus or a plus is drawn.
 */
public class TreeView extends Container {
    /** The children of each node that has any, in order. */
    private final Hashtable children = new Hashtable();
    /**
     * Level of every node; 0 for top nodes and for nodes not in the map.
     */
    private final Hashtable depths = new Hashtable();
    /**
     * Open nodes; a node may stay open while hidden under a closed parent, and reopening the
     * parent shows it open.
     */
    private final ObjectList open = new ObjectList();
    private Image openIcon;
    private Image closedIcon;
    /** Indent of one level, which is also the room for the marker. */
    private int step = 12;

    public TreeView(final String label, final ItemStyle style) {
        super(label, true, style, -1);
    }

    /**
     * Adds a top node.
     */
    public final void addChild(final Item item) {
        this.depths.put(item, new Integer(0));
        item.setFocusable(true);
        this.addItem(item);
    }

    /**
     * Adds child as the last child of parent, a node already in the tree; it shows at once when
     * parent is open and shown.
     */
    public final void attachChild(final Item parent, final Item child) {
        ObjectList list = (ObjectList)this.children.get(parent);
        if (list == null) {
            list = new ObjectList();
            this.children.put(parent, list);
        }
        list.add(child);
        // parent must already have its depth set, else the child lands at level 1.
        this.depths.put(child, new Integer(this.depthOf(parent) + 1));
        child.setFocusable(true);
        // indexOf -1 means parent is hidden; the child then shows later through showChildren.
        if (this.open.contains(parent) && this.indexOf(parent) != -1) {
            this.insertAt(this.endOf(parent), child);
        }
    }

    private int depthOf(final Item item) {
        final Integer depth = (Integer)this.depths.get(item);
        return depth == null ? 0 : depth.intValue();
    }

    /**
     * The index just past the shown nodes under node.
     */
    private int endOf(final Item node) {
        final int depth = this.depthOf(node);
        int index = this.indexOf(node) + 1;
        // Stops at the first later node no deeper than node, which is outside its subtree.
        while (index < this.size() && this.depthOf(this.get(index)) > depth) {
            ++index;
        }
        return index;
    }

    /**
     * Shows the children of node from index on, and under each open child its own; returns the
     * index past them.
     */
    private int showChildren(final Item node, int index) {
        final ObjectList list = (ObjectList)this.children.get(node);
        for (int i = 0; list != null && i < list.size(); ++i) {
            final Item child = (Item)list.get(i);
            this.insertAt(index++, child);
            if (this.open.contains(child)) {
                // Recursing for open children restores the state of whole open subtrees.
                index = this.showChildren(child, index);
            }
        }
        return index;
    }

    /**
     * Opens or closes node; false when it has no children. Closing a node that holds the focus
     * gives it to the node.
     */
    private boolean toggle(final Item node) {
        if (this.children.get(node) == null) {
            return false;
        }
        final int index = this.indexOf(node);
        if (this.open.contains(node)) {
            this.open.remove(node);
            // Removed from the end back so the indices before i stay valid.
            for (int i = this.endOf(node) - 1; i > index; --i) {
                this.remove(i);
            }
            if (this.focusedItem == null) {
                this.focusItem(index, node, 0);
            }
        }
        else {
            this.open.add(node);
            this.showChildren(node, index + 1);
        }
        return true;
    }

    public void applyStyle(final ItemStyle style) {
        super.applyStyle(style);
        this.openIcon = TreeView.loadIcon(style.getString(255));
        this.closedIcon = TreeView.loadIcon(style.getString(254));
        // The open icon alone sets the step, width plus 4: a 12-pixel icon gives 16; without it
        // the step is 12.
        this.step = this.openIcon != null ? this.openIcon.getWidth() + 4 : 12;
    }

    private static Image loadIcon(final String path) {
        if (path == null) {
            return null;
        }
        try {
            return Image.createImage(path);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Stacks the shown nodes, each indented by its level plus the marker's room.
     */
    protected void layout(final int firstLineWidth, final int availWidth) {
        int y = 0;
        final Item[] array = this.getItems();
        for (int i = 0; i < array.length; ++i) {
            final Item item = array[i];
            // Level 0 is still indented one step to leave room for the marker: level 2 with step
            // 12 gives 36.
            final int indent = (this.depthOf(item) + 1) * this.step;
            item.measureWidth(availWidth - indent, availWidth - indent);
            item.posX = indent;
            item.posY = y;
            // Items of zero height take no row and add no padding.
            if (item.itemHeight > 0) {
                y += item.itemHeight + this.paddingVertical;
            }
        }
        this.width = availWidth;
        this.height = y > 0 ? y - this.paddingVertical : 0;
    }

    /**
     * Paints the markers of the nodes that have children, left of them.
     */
    protected void paintFocus(final int x, final int y, final int leftBorder, final int rightBorder, final Graphics g) {
        g.setColor(this.style != null ? this.style.getFontColor() : 0);
        final Item[] array = this.getItems();
        for (int i = 0; i < array.length; ++i) {
            final Item item = array[i];
            if (this.children.get(item) == null) {
                continue;
            }
            final boolean isOpen = this.open.contains(item);
            final Image icon = isOpen ? this.openIcon : this.closedIcon;
            // The marker sits in the step just left of the node's indent.
            final int markX = x + item.posX - this.step;
            // scrollOffset is added here and subtracted in handlePress, so taps match the drawn
            // markers.
            final int markY = y + this.scrollOffset + item.posY + item.itemHeight / 2;
            if (icon != null) {
                g.drawImage(icon, markX, markY, Graphics.LEFT | Graphics.VCENTER);
            }
            else {
                g.drawRect(markX, markY - 4, 8, 8);
                g.drawLine(markX + 2, markY, markX + 6, markY);
                if (!isOpen) {
                    g.drawLine(markX + 4, markY - 2, markX + 4, markY + 2);
                }
            }
        }
    }

    protected boolean handleKey(final int keyCode, final int gameAction) {
        final Item item = this.focusedItem;
        if (item != null && ScrollableScreen.isFireKey(keyCode, gameAction) && this.toggle(item)) {
            return true;
        }
        return super.handleKey(keyCode, gameAction);
    }

    /**
     * A tap on a marker opens or closes its node.
     */
    protected boolean handlePress(final int x, final int y) {
        final int pressX = x - this.insetX;
        final int pressY = y - this.insetY - this.scrollOffset;
        final Item[] array = this.getItems();
        for (int i = 0; i < array.length; ++i) {
            final Item item = array[i];
            if (this.children.get(item) != null && pressX >= item.posX - this.step && pressX < item.posX && pressY >= item.posY && pressY < item.posY + item.itemHeight) {
                // The node is focused before toggling so a close leaves the focus on it.
                this.focusItem(i, item, 0);
                return this.toggle(item);
            }
        }
        return super.handlePress(x, y);
    }
}
