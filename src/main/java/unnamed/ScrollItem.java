/*
 * Shows an image or, when there is none, a single line of text, and lets an image wider than the
 * available width be panned sideways. layout measures the content and, for a too-wide image,
 * records the hidden excess in scrollRange. handleKey and handleDrag move scrollX within
 * -scrollRange to 0, and paintContent draws the image shifted by scrollX inside a clip, with a
 * position bar under it. setImage starts again at the left edge.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollItem extends Item {
    private Image image;
    private String text;
    private int textColor;
    private Font font;
    private int pad;
    private int fixedHeight;
    private int scrollX;
    private int scrollRange;
    private int scrollStep;
    private int fitWidth;
    private int flags;
    private int[] cache;

    public ScrollItem(final String s, final Image image, final int n, final String s2) {
        this(null, image, 0, s2, 0, null);
    }

    public ScrollItem(final String s, final Image image, final int n, final String s2, final ItemStyle itemStyle) {
        this(null, image, 0, s2, 0, itemStyle);
    }

    private ScrollItem(final String label, final Image image, final int n, final String text, final int n2, final ItemStyle itemStyle) {
        super(label, n, 0, itemStyle);
        this.textColor = 0;
        this.pad = 0;
        // -1 means no fixed height, so layout keeps the measured content height.
        this.fixedHeight = -1;
        this.scrollStep = 0;
        this.itemType = 4;
        this.image = image;
        this.text = text;
    }

    public final void setImage(final Image image) {
        this.image = image;
        this.scrollX = 0;
        this.invalidate();
        this.requestRepaint();
    }

    /**
     * n/n2 is the content origin and n4 the right border used for centred and right-aligned
     * images.
     */
    public final void paintContent(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        if (this.image != null) {
            int clipX = 0;
            int clipY = 0;
            int clipWidth = 0;
            int clipHeight = 0;
            // Only a scrolling image needs a clip; the old clip is saved here and restored at the
            // end.
            if (this.scrollRange != 0) {
                clipX = graphics.getClipX();
                clipY = graphics.getClipY();
                clipWidth = graphics.getClipWidth();
                clipHeight = graphics.getClipHeight();
                // Narrows drawing to the item's visible width while keeping the vertical clip.
                graphics.clipRect(n, clipY, super.width, clipHeight);
            }
            final int n9 = n2;
            final int n10 = n + this.scrollX;
            if (super.useWidth) {
                if (super.centered) {
                    // Centred between the scrolled left edge and the right border.
                    graphics.drawImage(this.image, n10 + (n4 - n10) / 2, n9, Graphics.HCENTER | Graphics.TOP);
                }
                else if (super.rightAligned) {
                    graphics.drawImage(this.image, n4, n9, Graphics.RIGHT | Graphics.TOP);
                }
                else {
                    graphics.drawImage(this.image, n10, n9, Graphics.TOP | Graphics.LEFT);
                }
            }
            else {
                graphics.drawImage(this.image, n10, n9, Graphics.TOP | Graphics.LEFT);
            }
            // horizontal scroll indicator
            if (this.scrollRange != 0) {
                // The bar length is the visible share of the full image and its offset follows
                // scrollX: width 100 and scrollRange 100 give a 50-pixel bar, starting 20 pixels
                // in at scrollX -40. It is drawn in black on the row just below the image, and
                // subtracting scrollX ties it to the item rather than the image.
                final int n11 = super.width * super.width / (super.width + this.scrollRange);
                final int n12 = super.width * Math.abs(this.scrollX) / (super.width + this.scrollRange);
                final int color = graphics.getColor();
                graphics.setColor(0);
                graphics.drawLine(n10 + n12 - this.scrollX, n9 + super.height, n10 + n12 + n11 - this.scrollX, n9 + super.height);
                graphics.setColor(color);
            }
            if (this.scrollRange != 0) {
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
        else if (this.text != null) {
            graphics.setColor(this.textColor);
            graphics.setFont(this.font);
            graphics.drawString(this.text, n, n2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * n2 limits the image width: a 300-pixel image with n2 240 is shown 240 wide and the other 60
     * become scrollRange. scrollRange starts again at 0 on every layout.
     */
    protected final void layout(final int n, final int n2) {
        this.scrollRange = 0;
        if (this.image != null) {
            super.height = this.image.getHeight();
            super.width = this.image.getWidth();
            if (super.width > n2) {
                this.scrollRange = super.width - n2;
                super.width = n2;
                this.focusMode = 3;
            }
        }
        else if (this.text != null) {
            if (this.font == null) {
                this.font = Font.getDefaultFont();
            }
            super.height = TextUtils.fontHeight(this.font);
            super.width = TextUtils.stringWidth(this.font, this.text);
        }
        else {
            super.width = 0;
            super.height = 0;
        }
        // A fixed height overrides whatever the content measured.
        if (this.fixedHeight != -1) {
            super.height = this.fixedHeight;
        }
    }

    public final void applyStyle(final ItemStyle itemStyle) {
        super.applyStyle(itemStyle);
        this.textColor = itemStyle.getFontColor();
        this.font = itemStyle.font;
    }

    /**
     * Game actions 5 and 2 (RIGHT and LEFT) pan by 10 pixels unless they come from keys 6 and 4;
     * they are consumed only while there is room to move, so at either end the key goes on to
     * Item.
     */
    protected final boolean handleKey(final int n, final int n2) {
        if (this.scrollRange != 0) {
            if (n2 == 5 && n != 54 && this.scrollX + this.scrollRange > 0) {
                int scrollX;
                // Clamped at -scrollRange: with scrollRange 60 and scrollX -55 the next step stops
                // at -60.
                if ((scrollX = this.scrollX - 10) + this.scrollRange < 0) {
                    scrollX = -this.scrollRange;
                }
                this.scrollX = scrollX;
                return true;
            }
            if (n2 == 2 && n != 52 && this.scrollX < 0) {
                int scrollX2;
                if ((scrollX2 = this.scrollX + 10) > 0) {
                    scrollX2 = 0;
                }
                this.scrollX = scrollX2;
                return true;
            }
        }
        return super.handleKey(n, n2);
    }

    /**
     * Moves scrollX by the distance from the middle of the item width to pointerX: width 200 and
     * pointerX 130 change it by -30, panning the image left. The result is clamped to
     * -scrollRange..0.
     */
    protected final boolean handleDrag(int pointerX, final int n) {
        if (this.scrollRange != 0) {
            int scrollX2;
            if ((scrollX2 = this.scrollX + (super.width >> 1) - pointerX) + this.scrollRange < 0) {
                scrollX2 = -this.scrollRange;
            }
            else if (scrollX2 > 0) {
                scrollX2 = 0;
            }
            this.scrollX = scrollX2;
            return true;
        }
        return super.handleDrag(pointerX, n);
    }

    /**
     * Also clears the scroll state, so a reused item starts unscrolled and without a fixed height.
     */
    public final void reset() {
        super.reset();
        this.image = null;
        this.text = null;
        this.textColor = 0;
        this.font = null;
        this.pad = 0;
        this.fixedHeight = -1;
        this.scrollX = 0;
        this.scrollRange = 0;
        this.scrollStep = 0;
        this.flags = 0;
        this.fitWidth = 0;
        this.cache = null;
    }
}
