package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Holds HyperlinkItems and paints and forwards input to one of them, current. The static enabled
 * flag gates all instances.
 */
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
     * Every layout returns to the first item and sets the shared showMillis and scrollMillis to
     * 3000 and 100.
     */
    protected final void layout(final int n, final int n2) {
        final InfoMarquee tableView2 = this;
        if (tableView2.items == null) {
            tableView2.items = new ObjectList();
        }
        if (tableView2.font == null) {
            tableView2.font = Theme.currentSmallFont;
        }
        tableView2.index = 0;
        final int index = tableView2.index;
        if (tableView2.items.size() > 0) {
            tableView2.current = (HyperlinkItem)tableView2.items.get(index);
            tableView2.index = index;
        }
        InfoMarquee.showMillis = 3000L;
        InfoMarquee.scrollMillis = 100L;
        tableView2.paused = false;
    }

    /**
     * Draws the current headline at x/y, one of its lines a row, in the font and colour the screen set for its bar;
     * the first paint lays the marquee out.
     */
    protected final void paint(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        if (!this.layoutValid) {
            this.sizeChanged(n4 - n3, n4 - n3);
        }
        // items is created only by layout or addItem, so one of them must run first.
        if (InfoMarquee.enabled && this.items.size() > 0) {
            if (this.current == null) {
                this.current = (HyperlinkItem)this.items.get(0);
            }
            for (int i = 0; i < this.current.lines.length; ++i) {
                graphics.drawString(this.current.lines[i], n, n2 + i * TextUtils.fontHeight(this.font), Graphics.TOP | Graphics.LEFT);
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
        int stringWidth = TextUtils.stringWidth(this.font, "\u2026");
        String s = "";
        for (int i = 0; i < text.length(); ++i) {
            final char char1 = text.charAt(i);
            stringWidth += TextUtils.stringWidth(this.font, "" + char1);
            if (hyperlinkItem.url == null) {
                s = s + char1;
            }
            else {
                // linked entries are cut off with an ellipsis at the screen width
                if (stringWidth >= AppState.viewWidth) {
                    s = s + "\u2026";
                    break;
                }
                s = s + char1;
            }
        }
        hyperlinkItem.setText(s);
        hyperlinkItem.lines = TextUtils.wrapText(s, this.font, AppState.viewWidth, AppState.viewWidth);
        this.items.add(hyperlinkItem);
        // the screen's tick counts the rows of the current headline, drawn or not
        if (this.current == null) {
            this.current = hyperlinkItem;
        }
    }

    protected final boolean handleKey(final int n, final int n2) {
        if (!InfoMarquee.enabled) {
            return false;
        }
        if (this.current != null) {
            return this.current.handleKey(n, n2);
        }
        return super.handleKey(n, n2);
    }

    protected final boolean handleKeyPress(final int n, final int n2) {
        if (!InfoMarquee.enabled) {
            return false;
        }
        if (this.current != null) {
            return this.current.handleKeyPress(n, n2);
        }
        return super.handleKeyPress(n, n2);
    }

    protected final boolean handlePress(final int n, final int n2) {
        if (!InfoMarquee.enabled) {
            return false;
        }
        // Drag and pointer are forwarded as code 8 with key −1. Since −1 is not 53, the current
        // HyperlinkItem takes it as activation.
        if (this.current != null) {
            return this.current.handleKey(-1, 8);
        }
        return false;
    }

    protected final boolean handleRelease(final int n, final int n2) {
        if (!InfoMarquee.enabled) {
            return false;
        }
        if (this.current != null) {
            return this.current.handleKeyPress(-1, 8);
        }
        return false;
    }

    public final void next() {
        if (this.items.size() > 0) {
            int index = this.index;
            this.index = ++index;
            // Wraps to the first item after the last.
            if (index > this.items.size() - 1) {
                this.index = 0;
            }
            this.current = (HyperlinkItem)this.items.get(this.index);
        }
    }

    public final void clear() {
        if (this.items != null) {
            this.items.clear();
        }
        this.current = null;
        this.index = 0;
    }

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
