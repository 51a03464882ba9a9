/*
 * Displays a link as an optional icon followed by word-wrapped text, and reports activation to an
 * ItemEventListener. layout wraps the text, narrowing only the first row by the icon, and caches
 * the rows in lines; paintContent draws those cached rows without wrapping again. setText and
 * setIcon mark the layout stale so the next layout pass rebuilds the rows. A FIRE key press and
 * the default command both build the same ItemEvent from url and title, and the public fields let
 * other items set title and listener and read or replace lines directly.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Optional icon followed by wrapped text. Activation by action code 8 or by the default command
 * sends the listener an ItemEvent carrying url and title.
 */
public final class HyperlinkItem extends Item implements ItemCommandListener {
    /**
     * Shared by every instance as the default command, and handleCommand recognises it by
     * identity; its type 8 is Command.ITEM.
     */
    private static Command okCommand = new Command("\u786e\u5b9a", 8, 1);
    private Font font;
    private int textColor;
    public String text;
    public ItemEventListener listener;
    public Image icon;
    public String url;
    public String title;
    public String[] lines;

    /**
     * Icon-only link: s becomes the url and text stays null, so layout sizes the item by the image
     * alone.
     */
    public HyperlinkItem(final Image image, final String s, final ItemStyle itemStyle) {
        this(null, s, image, itemStyle);
    }

    /**
     * Text link without icon: s is the shown text and s2 the url.
     */
    public HyperlinkItem(final String s, final String s2, final ItemStyle itemStyle) {
        this(s, s2, null, itemStyle);
    }

    private HyperlinkItem(final String text, final String url, final Image icon, final ItemStyle itemStyle) {
        super(null, 0, 3, itemStyle);
        this.itemType = 3;
        this.text = text;
        this.icon = icon;
        this.url = url;
        // applyStyle installs okCommand as default command and makes this item its own command
        // listener, so the command path works right after construction.
        this.applyStyle(itemStyle);
    }

    /**
     * Claims FIRE (game action 8) without acting, unless it came from the 5 key (code 53); the
     * listener is only called from handleKeyPress.
     */
    protected final boolean handleKey(final int n, final int n2) {
        if (n2 == 8 && n != 53) {
            return true;
        }
        return super.handleKey(n, n2);
    }

    /**
     * FIRE not from the 5 key builds and sends the event, and the key is consumed even when no
     * listener is set; any other key goes on to Item.
     */
    protected final boolean handleKeyPress(final int n, final int n2) {
        if (n2 == 8 && n != 53) {
            if (this.listener != null) {
                final ItemEvent choiceEvent;
                (choiceEvent = new ItemEvent(this.screen)).type = "HyperlinkItem";
                choiceEvent.link = this.url;
                choiceEvent.action = this.title;
                this.listener.onEvent(choiceEvent);
            }
            return true;
        }
        return super.handleKeyPress(n, n2);
    }

    /**
     * n is the width for the first text row and n2 for the following ones, as passed to
     * TextUtils.wrapText. Height is the larger of the icon height and
     * lines*(fontHeight+paddingVertical)-paddingVertical: three rows of 12 pixels with padding 2
     * give 3*14-2 = 40.
     */
    protected final void layout(int n, final int n2) {
        super.width = 0;
        super.height = 0;
        if (this.text != null && this.font == null) {
            this.font = Font.getDefaultFont();
        }
        if (this.text == null && this.icon == null) {
            super.height = 0;
            super.width = 0;
            return;
        }
        if (this.icon != null) {
            super.width = this.icon.getWidth();
            // The icon and a one-pixel gap take room from the first row only.
            n -= super.width + 1;
            super.height = this.icon.getHeight();
        }
        if (this.text != null) {
            final int n3 = TextUtils.fontHeight(this.resolveFont());
            final String[] wrapText;
            final int n4;
            if ((n4 = (wrapText = TextUtils.wrapText(this.text, this.font, n, n2)).length * (n3 + super.paddingVertical) - super.paddingVertical) > super.height) {
                super.height = n4;
            }
            int j = 0;
            for (int i = 0; i < wrapText.length; ++i) {
                final int stringWidth;
                if ((stringWidth = TextUtils.stringWidth(this.resolveFont(), wrapText[i])) > j) {
                    j = stringWidth;
                }
            }
            // Width is icon, gap and first row, raised to the widest row if that is wider: icon 16
            // and first row 40 give 57, and a widest row of 60 raises it to 60.
            this.width += 1 + TextUtils.stringWidth(this.resolveFont(), wrapText[0]);
            if (j > this.width) {
                this.width = j;
            }
            // Kept for paintContent, which draws exactly these rows.
            this.lines = wrapText;
        }
    }

    /**
     * drawX/n is the top-left of the content and n2 the left border where wrapped rows restart.
     */
    protected final void paintContent(int drawX, int n, final int n2, final int n3, final Graphics graphics) {
        this.resolveFont().getBaselinePosition();
        if (this.icon != null) {
            graphics.drawImage(this.icon, drawX, n, Graphics.TOP | Graphics.LEFT);
            graphics.setStrokeStyle(0);
            drawX += this.icon.getWidth() + 1;
        }
        if (this.text != null) {
            graphics.setFont(this.font);
            graphics.setColor(this.textColor);
            final int n4 = TextUtils.fontHeight(this.resolveFont()) + this.paddingVertical;
            for (int i = 0; i < this.lines.length; ++i) {
                graphics.drawString(this.lines[i], drawX, n, Graphics.TOP | Graphics.LEFT);
                // Only the first row follows the icon; later rows start at the left border, each
                // one fontHeight+paddingVertical lower.
                drawX = n2;
                n += n4;
            }
        }
    }

    public final void applyStyle(final ItemStyle itemStyle) {
        super.applyStyle(itemStyle);
        this.textColor = itemStyle.getFontColor();
        this.font = itemStyle.font;
        this.setDefaultCommand(HyperlinkItem.okCommand);
        this.commandListener = this;
    }

    /**
     * Falls back to the parent style's font, then to Theme.smallFont, and keeps the result in font
     * so later calls skip the lookup.
     */
    private Font resolveFont() {
        if (this.font == null) {
            if (this.parentStyle != null) {
                this.font = this.parentStyle.font;
            }
            if (this.font == null) {
                this.font = Theme.smallFont;
            }
        }
        return this.font;
    }

    public final void setText(final String text) {
        this.text = text;
        // Marks the layout stale without a repaint; lines keep the old rows until the next layout.
        this.layoutValid = false;
    }

    public final String getText() {
        return this.text;
    }

    public final void setIcon(final Image icon) {
        this.icon = icon;
        this.layoutValid = false;
        this.invalidate();
        this.requestRepaint();
    }

    /**
     * Commands addressed to other items are ignored.
     */
    public final void onCommand(final Command command, final Item item) {
        if (item == this) {
            this.handleCommand(command);
        }
    }

    /**
     * Returns false for any command other than okCommand so it can be handled further up.
     */
    protected final boolean handleCommand(final Command command) {
        if (command == HyperlinkItem.okCommand) {
            if (this.listener != null) {
                final ItemEvent choiceEvent;
                (choiceEvent = new ItemEvent(this.screen)).type = "HyperlinkItem";
                choiceEvent.link = this.url;
                choiceEvent.action = this.title;
                this.listener.onEvent(choiceEvent);
            }
            return true;
        }
        return false;
    }

    /**
     * Clears every link field after Item's own reset, then zeroes flags and sets focus mode 3.
     */
    public final void reset() {
        super.reset();
        this.text = null;
        this.lines = null;
        this.font = null;
        this.textColor = 0;
        this.icon = null;
        this.url = null;
        this.title = null;
        super.flags = 0;
        this.focusMode = 3;
    }
}
