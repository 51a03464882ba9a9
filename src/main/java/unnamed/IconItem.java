/*
 * Draws an image next to, above or below the text that StringItem lays out and paints. layout
 * measures the icon, lets StringItem lay out the text in the space left over, and records where
 * the icon goes (iconX, iconY) and how far the text moves down (offsetY). paintContent draws the
 * icon there, then shifts or narrows the text area before handing it back to StringItem. align
 * selects the arrangement: 4 and 8 put the icon left or right of the text, 16 and 32 above or
 * below it, and 3 centres it horizontally at the top. applyStyle may change align and load the
 * icon from a name in the style.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconItem extends StringItem {
    protected Image icon;
    private int iconY;
    private int iconX;
    private int iconHeight;
    private int iconWidth;
    private int align;
    private int offsetY;
    private boolean showText;

    public IconItem(final String label, final Image image) {
        this(null, label, image, null);
    }

    public IconItem(final String s, final Image image, final ItemStyle itemStyle) {
        this(null, s, image, itemStyle);
    }

    private IconItem(final String label, final String s, final Image image, final ItemStyle itemStyle) {
        super(null, s, 1, itemStyle);
        this.align = 4;
        this.showText = true;
        if (image != null) {
            this.setIcon(image);
        }
    }

    /**
     * width and n are the two width limits StringItem gets. Side by side (align 4 or 8) the icon
     * plus paddingHorizontal is taken off both limits and the parts are aligned vertically;
     * otherwise the icon plus paddingVertical is stacked with the text and the wider part sets the
     * width.
     */
    protected void layout(int width, final int n) {
        int y;
        // Without an icon the item behaves as a plain StringItem.
        if (this.icon == null) {
            super.layout(width, n);
            return;
        }
        this.iconWidth = this.icon.getWidth();
        this.iconHeight = this.icon.getHeight();
        if (this.align != 4 && this.align != 8) {
            this.iconHeight += super.paddingVertical;
            if (this.showText) {
                super.layout(width, n);
            }
            else {
                // With text hidden only the icon counts.
                super.height = 0;
                super.width = 0;
            }
            super.height += this.iconHeight;
            if (this.iconWidth > this.width) {
                this.width = this.iconWidth;
            }
            y = 0;
        }
        else {
            this.iconWidth += super.paddingHorizontal;
            width -= this.iconWidth;
            final int n3 = n - this.iconWidth;
            if (this.showText) {
                super.layout(width, n3);
            }
            else {
                super.width = 0;
                super.height = this.iconHeight;
            }
            y = 0;
            // The shorter part is offset to center it vertically (flag 32 puts it at the bottom, 16
            // at the top); icon 20 and text 12 give offsetY (20 − 12) / 2 = 4.
            if (this.iconHeight > super.height) {
                final int n4 = super.flags & 50;
                if (n4 == 2 || n4 == 0) {
                    this.offsetY = (this.iconHeight - super.height) / 2;
                }
                else if (n4 == 32) {
                    this.offsetY = this.iconHeight - super.height;
                }
                else {
                    this.offsetY = 0;
                }
                super.height = this.iconHeight;
            }
            else {
                // Text taller than icon: the icon moves down instead, by half the difference or,
                // for flag 32, all of it; flag 16 leaves it at the top.
                if (this.height > this.iconHeight) {
                    this.offsetY = 0;
                    final int n5 = super.flags & 50;
                    if (n5 == 2 || n5 == 0) {
                        y = (super.height - this.iconHeight) / 2;
                    }
                    else if (n5 == 32) {
                        y = super.height - this.iconHeight;
                    }
                }
                else {
                    this.offsetY = 0;
                }
            }
            // A right-hand icon with useWidth stretches the text area to the full given width, so
            // the icon ends at the right edge.
            if (super.useWidth && this.align == 8) {
                super.width = width;
            }
            super.width += this.iconWidth;
        }
        int x = 0;
        int n6 = y;
        // Icon x is 0 for align 4, the end of the text area for align 8, and centred otherwise:
        // width 100 and icon 20 give (100-20)>>1 = 40.
        if (this.align != 4) {
            if (this.align == 8) {
                x = width;
            }
            else {
                if (super.useWidth) {
                    x = width - this.iconWidth >> 1;
                }
                else {
                    x = super.width - this.iconWidth >> 1;
                }
                // For align 32 the icon goes below the text, and iconHeight here already includes
                // the vertical padding.
                if (this.align == 32) {
                    n6 = y + (super.height - this.iconHeight);
                }
            }
        }
        this.iconX = x;
        this.iconY = n6;
    }

    /**
     * n/n2 is the content origin, n3 and n4 the left and right borders passed on to StringItem.
     */
    public void paintContent(final int n, final int n2, int n3, int n4, final Graphics graphics) {
        int n5 = n;
        int n6 = n2;
        if (this.icon != null) {
            graphics.drawImage(this.icon, n + this.iconX, n2 + this.iconY, Graphics.TOP | Graphics.LEFT);
            // Moves the text out of the icon's way: its left border and x go past a left icon (4),
            // its right border ends before a right icon (8), and it starts below a top icon (16).
            if (this.align == 4) {
                n5 += this.iconWidth;
                n3 += this.iconWidth;
                n6 += this.offsetY;
            }
            else if (this.align == 8) {
                n4 -= this.iconWidth;
                n6 += this.offsetY;
            }
            else if (this.align == 16) {
                n6 += this.iconHeight;
            }
        }
        if (this.showText) {
            super.paintContent(n5, n6, n3, n4, graphics);
        }
    }

    public void applyStyle(final ItemStyle itemStyle) {
        super.applyStyle(itemStyle);
        final Integer integer;
        // Style integer 7 picks the arrangement, with 0 to 4 mapping to 4, 8, 16, 32 and 3; any
        // other value keeps the current one.
        if ((integer = itemStyle.getInteger(7)) != null) {
            switch (integer) {
                case 0: {
                    this.align = 4;
                    break;
                }
                case 1: {
                    this.align = 8;
                    break;
                }
                case 2: {
                    this.align = 16;
                    break;
                }
                case 3: {
                    this.align = 32;
                    break;
                }
                case 4: {
                    this.align = 3;
                    break;
                }
            }
        }
        String s;
        // Style string 6 names the icon image; a %INDEX% in it is filled in by the enclosing
        // Container through substituteIndex.
        if ((s = itemStyle.getString(6)) != null) {
            // find the nearest container ancestor and the child of it that holds this item
            Item child = this;
            Item parent;
            for (parent = this.parent; parent != null && !(parent instanceof Container) && parent.parent != null; parent = parent.parent) {
                child = parent;
            }
            if (parent instanceof Container) {
                s = ((Container)parent).substituteIndex(s, child);
            }
            else if (s.indexOf("%INDEX%") != -1) {
                // Without a Container above, a name that uses %INDEX% ends in an
                // IllegalStateException; names without it are loaded as given.
                throw new IllegalStateException("IconItem cannot resolve %INDEX% in url since parent is not a container: " + parent + ", parent=" + this.parent);
            }
            // A failed load or a null image keeps the current icon.
            try {
                Image image;
                if ((image = Theme.getInstance().loadImage(s, true)) != null) {
                    this.icon = image;
                }
            }
            catch (IOException ex) {}
        }
    }

    /**
     * invalidate makes the next layout measure the new image.
     */
    public final void setIcon(final Image icon) {
        this.icon = icon;
        this.invalidate();
    }

    public final void setAlignment(final int n) {
        this.align = 8;
        this.layoutValid = false;
    }

    /**
     * Returns to the constructor's defaults: icon on the left, text shown, no offsets, focus mode
     * 1.
     */
    public void reset() {
        super.reset();
        this.icon = null;
        this.align = 4;
        this.iconHeight = 0;
        this.iconWidth = 0;
        this.offsetY = 0;
        this.showText = true;
        this.iconX = 0;
        this.iconY = 0;
        this.focusMode = 1;
    }
}
