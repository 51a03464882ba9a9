/*
 * Draws a vertical scroll bar with 12-pixel arrow caps at both ends and a thumb between them, and
 * turns pointer input on it into scrolling of its screen. updateThumb must run first: it sets
 * viewHeight, thumbY and thumbLength from the view height, content height and scroll, and hides
 * the bar when the content fits. Presses above or below the thumb scroll by a fixed step, and
 * drags on the thumb scroll by the moved distance scaled to the content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar extends Item {
    private int trackWidth;
    protected int thumbY;
    protected int thumbLength;
    protected int viewHeight;
    private boolean visible;
    protected int lastDragY;
    protected int pressOffsetTop;
    protected int pressOffsetBottom;
    
    public ScrollBar() {
        this.trackWidth = 10;
        this.itemType = 18;
    }
    
    /**
     * n is the width passed to sizeChanged, viewHeight the visible height, n2 the content height
     * and n3 the scroll, where a negative scroll moves the thumb down. For example, view 100,
     * content 400 and scroll -200 give thumbY 200*76/400+12 = 50 and thumbLength 76*100/400 = 19,
     * with 76 being the track between the caps. Returns the bar width, or 0 when the bar is
     * hidden.
     */
    public final int updateThumb(final int n, final int viewHeight, final int n2, final int n3) {
        if (viewHeight >= n2) {
            this.visible = false;
            return 0;
        }
        this.visible = true;
        this.viewHeight = viewHeight;
        this.thumbY = -n3 * (viewHeight - 24) / n2 + 12;
        this.thumbLength = (viewHeight - 24) * viewHeight / n2;
        if (!this.layoutValid) {
            this.sizeChanged(n, n);
        }
        return this.width;
    }
    
    public static void init() {
    }
    
    @Override
    protected final void layout(final int n, final int n2) {
        // Places the bar against the right edge of the width it is given.
        this.posX = n - this.trackWidth;
        this.width = this.trackWidth;
        // The height fills the view minus padding, margins and both borders, less 2.
        this.height = this.viewHeight - (this.paddingTop + this.paddingBottom + this.marginTop + this.marginBottom + this.borderWidth * 2) - 2;
    }
    
    @Override
    public final void paint(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        if (!this.visible) {
            return;
        }
        super.paint(n, n2, n3, n4, graphics);
    }
    
    @Override
    protected final void paintContent(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        // Fixed colours are used for the track, the thumb fill and outline, three dark grip lines
        // each with a light line one pixel below, and the two caps with their triangles and
        // outlines.
        graphics.setColor(16251385);
        graphics.fillRect(n, n2, this.width, this.height);
        graphics.setColor(15000804);
        graphics.fillRect(n, n2 + this.thumbY, this.trackWidth, this.thumbLength);
        graphics.setColor(6710888);
        graphics.drawRect(n, n2 + this.thumbY, this.trackWidth, this.thumbLength);
        graphics.setColor(0);
        graphics.drawLine(n + 2, n2 + this.thumbY + this.thumbLength / 2 - 3, n + this.trackWidth - 2, n2 + this.thumbY + this.thumbLength / 2 - 3);
        graphics.drawLine(n + 2, n2 + this.thumbY + this.thumbLength / 2, n + this.trackWidth - 2, n2 + this.thumbY + this.thumbLength / 2);
        graphics.drawLine(n + 2, n2 + this.thumbY + this.thumbLength / 2 + 3, n + this.trackWidth - 2, n2 + this.thumbY + this.thumbLength / 2 + 3);
        graphics.setColor(16777215);
        graphics.drawLine(n + 2, n2 + this.thumbY + this.thumbLength / 2 - 3 + 1, n + this.trackWidth - 2, n2 + this.thumbY + this.thumbLength / 2 - 3 + 1);
        graphics.drawLine(n + 2, n2 + this.thumbY + this.thumbLength / 2 + 1, n + this.trackWidth - 2, n2 + this.thumbY + this.thumbLength / 2 + 1);
        graphics.drawLine(n + 2, n2 + this.thumbY + this.thumbLength / 2 + 3 + 1, n + this.trackWidth - 2, n2 + this.thumbY + this.thumbLength / 2 + 3 + 1);
        graphics.setColor(15000804);
        graphics.fillRect(n, n2, this.trackWidth, 12);
        graphics.fillRect(n, n2 + this.height - 12, this.trackWidth, 12);
        graphics.setColor(9474195);
        graphics.fillTriangle(n + this.trackWidth / 2, n2 + 2, n + 1, n2 + 12 - 3, n + this.trackWidth - 1, n2 + 12 - 3);
        graphics.fillTriangle(n + 1, n2 + this.height - 12 + 3, n + this.trackWidth - 1, n2 + this.height - 12 + 3, n + this.trackWidth / 2, n2 + this.height - 2);
        graphics.setColor(6710888);
        graphics.drawRect(n, n2, this.trackWidth, this.height);
        graphics.drawRect(n, n2, this.trackWidth, 12);
        graphics.drawRect(n, n2 + this.height - 12, this.trackWidth, 12);
    }
    
    public final void applyStyle(final ItemStyle itemStyle) {
        super.applyStyle(itemStyle);
    }
    
    @Override
    protected final boolean handleDrag(final int x, final int n) {
        // Drags outside the range from pressOffsetTop to viewHeight less pressOffsetBottom, or off the
        // thumb, are refused.
        if (n < this.pressOffsetTop || n + this.pressOffsetBottom > this.viewHeight) {
            return false;
        }
        // The point must also lie inside the bar and strictly inside the thumb.
        if (!this.containsPoint(x, n) || this.thumbY >= n || n >= this.thumbY + this.thumbLength) {
            return false;
        }
        int n2 = 0;
        // The first drag only records its y; later drags scroll by the moved distance scaled
        // from bar to content height.
        if (this.lastDragY != 0) {
            // For example, if content height is 200 and scrollHeight is 800, a drag 8 pixels
            // upward scrolls by 8*200/800 = 2.
            n2 = (this.lastDragY - n) * this.screen.content.height / this.screen.content.scrollHeight;
        }
        this.lastDragY = n;
        if (n2 != 0) {
            this.screen.scrollBy(n2);
        }
        return true;
    }
    
    @Override
    protected final boolean handlePress(final int n, final int n2) {
        // A press above the thumb scrolls by +30 and a press below by -30. A press on the thumb
        // scrolls nothing but is still consumed.
        if (this.containsPoint(n, n2)) {
            int scrollBy = 0;
            if (n2 < this.thumbY) {
                scrollBy = 30;
            }
            else if (n2 > this.thumbY + this.thumbLength) {
                scrollBy = -30;
            }
            if (scrollBy != 0) {
                this.screen.scrollBy(scrollBy);
            }
            return true;
        }
        return false;
    }
}
