/*
 * Shows one HyperlinkItem headline at a time from a rotating list and forwards input to it.
 * addItem shortens linked entries to the view width, wraps them and appends them; layout and next
 * choose the current entry, and paint draws that entry's cached rows. Key and pointer input are
 * handed to the current entry so it sends its own link event. The static enabled flag turns
 * drawing and all four input handlers off together, and the static timing fields are reset on
 * every layout.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class InfoMarquee extends Item {
    private ObjectList items;
    private Font font = Theme.currentSmallFont;
    public HyperlinkItem current;
    private int index;
    public static long showMillis;
    public static long scrollMillis;
    public boolean paused;
    public String label;
    public static boolean enabled;

    /**
     * Each layout restarts the rotation at the first entry, unpauses it, and sets showMillis to
     * 3000 and scrollMillis to 100.
     */
    protected final void layout(final int firstLineWidth, final int availWidth) {
        if (this.items == null) {
            this.items = new ObjectList();
        }
        if (this.font == null) {
            this.font = Theme.currentSmallFont;
        }
        this.index = 0;
        if (this.items.size() > 0) {
            this.current = (HyperlinkItem)this.items.get(this.index);
        }
        InfoMarquee.showMillis = 3000L;
        InfoMarquee.scrollMillis = 100L;
        this.paused = false;
    }

    /**
     * Draws the current headline at x/y, one of its lines a row, in the font and colour the screen set for its bar;
     * the first paint lays the marquee out.
     */
    protected final void paint(final int x, final int y, final int leftBorder, final int rightBorder, final Graphics graphics) {
        if (!this.layoutValid) {
            this.sizeChanged(rightBorder - leftBorder, rightBorder - leftBorder);
        }
        if (InfoMarquee.enabled && this.items.size() > 0) {
            if (this.current == null) {
                this.current = (HyperlinkItem)this.items.get(0);
            }
            // Rows are spaced by the font height alone, without padding.
            for (int i = 0; i < this.current.lines.length; ++i) {
                graphics.drawString(this.current.lines[i], x, y + i * TextUtils.fontHeight(this.font), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void addItem(final HyperlinkItem hyperlinkItem) {
        if (this.items == null) {
            this.items = new ObjectList();
        }
        final String text = hyperlinkItem.getText();
        // Counting starts at the ellipsis width so the cut text plus the ellipsis stays under
        // AppState.viewWidth. This needs font and a non-null text. Items without url are kept
        // whole.
        int textWidth = TextUtils.stringWidth(this.font, "\u2026");
        String shown = "";
        for (int i = 0; i < text.length(); ++i) {
            final char ch = text.charAt(i);
            textWidth += TextUtils.stringWidth(this.font, "" + ch);
            if (hyperlinkItem.url == null) {
                shown = shown + ch;
            }
            else {
                // linked entries are cut off with an ellipsis at the screen width
                if (textWidth >= AppState.viewWidth) {
                    shown = shown + "\u2026";
                    break;
                }
                shown = shown + ch;
            }
        }
        hyperlinkItem.setText(shown);
        // Both wrap widths are the full view width, since these rows are drawn without an icon.
        hyperlinkItem.lines = TextUtils.wrapText(shown, this.font, AppState.viewWidth, AppState.viewWidth);
        this.items.add(hyperlinkItem);
        // the screen's tick counts the rows of the current headline, drawn or not
        if (this.current == null) {
            // The first entry added becomes current.
            this.current = hyperlinkItem;
        }
    }

    /**
     * While disabled returns false so the key can reach other items; otherwise the current entry
     * decides.
     */
    protected final boolean handleKey(final int keyCode, final int gameAction) {
        if (!InfoMarquee.enabled) {
            return false;
        }
        if (this.current != null) {
            return this.current.handleKey(keyCode, gameAction);
        }
        return super.handleKey(keyCode, gameAction);
    }

    protected final boolean handleKeyPress(final int keyCode, final int gameAction) {
        if (!InfoMarquee.enabled) {
            return false;
        }
        if (this.current != null) {
            return this.current.handleKeyPress(keyCode, gameAction);
        }
        return super.handleKeyPress(keyCode, gameAction);
    }

    /**
     * Pointer press and release stand in for FIRE: the press only claims the input through
     * handleKey, and the release makes the current entry send its event through handleKeyPress.
     */
    protected final boolean handlePress(final int x, final int y) {
        if (!InfoMarquee.enabled) {
            return false;
        }
        if (this.current != null) {
            return this.current.handleKey(-1, 8);
        }
        return false;
    }

    protected final boolean handleRelease(final int x, final int y) {
        if (!InfoMarquee.enabled) {
            return false;
        }
        if (this.current != null) {
            return this.current.handleKeyPress(-1, 8);
        }
        return false;
    }

    /**
     * Advances cyclically, so with three entries index runs 0, 1, 2, 0. items must already exist,
     * as after addItem or layout.
     */
    public final void next() {
        if (this.items.size() > 0) {
            ++this.index;
            if (this.index > this.items.size() - 1) {
                this.index = 0;
            }
            this.current = (HyperlinkItem)this.items.get(this.index);
        }
    }

    /**
     * Keeps the list object so later addItem calls reuse it.
     */
    public final void clear() {
        if (this.items != null) {
            this.items.clear();
        }
        this.current = null;
        this.index = 0;
    }

    /**
     * Used for measuring in addItem and for row spacing in paint; entries already added keep the
     * rows wrapped with the earlier font.
     */
    public final void setFont(final Font font) {
        this.font = font;
    }

    public final Font getFont() {
        return this.font;
    }

    public final int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }
}
