/*
 * Shows text wrapped to a given width, drawn left-aligned, right-aligned or centred. layout splits
 * the text into lines with TextUtils.wrapText and sets width and height. paintContent draws those
 * lines, so it needs a fresh layout after each text change, which setTextWithStyle requests
 * through invalidate. applyStyle takes the colour, font and an optional first-line indent from the
 * style.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class StringItem extends Item {
    protected String text;
    protected String[] lines;
    protected int color;
    protected Font font;
    /**
     * First-line indent, counted in widths of the character 中; applyStyle reads it from style key
     * 20086.
     */
    public int indent;
    
    public StringItem(final String s, final String s2) {
        this(s, s2, 0);
    }
    
    public StringItem(final String s, final String s2, final ItemStyle itemStyle) {
        this(s, s2, 0, itemStyle);
    }
    
    private StringItem(final String s, final String s2, final int n) {
        this(s, s2, 0, null);
    }
    
    public StringItem(final String s, final String text, final int n, final ItemStyle itemStyle) {
        super(s, 0, n, itemStyle);
        this.itemType = 5;
        this.text = text;
    }
    
    public final String getText() {
        return this.text;
    }
    
    public final void setText(final String s) {
        this.setTextWithStyle(s, null);
    }
    
    public final void setTextWithStyle(final String text, final ItemStyle itemStyle) {
        if (itemStyle != null) {
            // The style is applied before the text changes.
            this.applyStyle(itemStyle);
        }
        this.text = text;
        // A null text also drops the old lines; otherwise the old lines stay until the next
        // layout.
        if (text == null) {
            this.lines = null;
        }
        this.invalidate();
    }
    
    /**
     * Lazily takes the style's font, or else the platform default, and caches it in font.
     */
    public final Font getFont() {
        if (this.font == null) {
            if (this.style != null) {
                this.font = this.style.font;
            }
            if (this.font == null) {
                this.font = Font.getDefaultFont();
            }
        }
        return this.font;
    }
    
    @Override
    public void paintContent(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        if (this.text != null) {
            graphics.setFont(this.font);
            graphics.setColor(this.color);
            // The line step is font height plus Item.spacing, matching layout.
            final int n5 = TextUtils.fontHeight(this.getFont()) + Item.spacing;
            int n6 = 0;
            if (this.centered) {
                // Centred lines are anchored at the midpoint between n3 and n4.
                n6 = n3 + (n4 - n3) / 2;
            }
            int n7 = n2;
            for (int i = 0; i < this.lines.length; ++i, n7 += n5) {
                final String s = this.lines[i];
                int n8 = n;
                int n9 = n7;
                int n10;
                // Anchors used: 24 is TOP|RIGHT at n4, 17 is TOP|HCENTER at the midpoint, and 20
                // is TOP|LEFT at n.
                if (this.rightAligned) {
                    n8 = n4;
                    n10 = 24;
                }
                else if (this.centered) {
                    n8 = n6;
                    n10 = 17;
                }
                else {
                    n10 = 20;
                }
                // Only the first line is shifted right by the indent.
                if (i == 0 && this.indent != 0) {
                    n8 += TextUtils.stringWidth(this.font, "中") * this.indent;
                }
                graphics.drawString(s, n8, n9, n10);
            }
        }
    }
    
    public final int getStringWidth(final String s) {
        return TextUtils.stringWidth(this.getFont(), s);
    }
    
    public final int getLineHeight() {
        return TextUtils.fontHeight(this.getFont());
    }
    
    @Override
    protected void layout(int n, final int n2) {
        if (this.text != null && this.font == null) {
            this.font = Font.getDefaultFont();
        }
        if (this.text == null) {
            this.height = 0;
            this.width = 0;
            this.lines = null;
            return;
        }
        if (this.indent != 0) {
            // The indent width is taken off n before wrapping.
            n -= TextUtils.stringWidth(this.font, "中") * this.indent;
        }
        final String[] wrapText = TextUtils.wrapText(this.text, this.font, n, n2);
        // For example, three lines with font height 12 and spacing 2 give 3*14-2 = 40, so no
        // spacing follows the last line.
        this.height = wrapText.length * (TextUtils.fontHeight(this.getFont()) + Item.spacing) - Item.spacing;
        int n3 = 0;
        for (int i = 0; i < wrapText.length; ++i) {
            int n4 = this.getStringWidth(wrapText[i]);
            if (i == 0 && this.indent != 0) {
                n4 += TextUtils.stringWidth(this.font, "中") * this.indent;
            }
            if (n4 > n3) {
                n3 = n4;
            }
        }
        // The width is the widest line, where the first line counts its indent, plus left and
        // right padding.
        this.width = n3 + this.paddingLeft + this.paddingRight;
        this.lines = wrapText;
    }
    
    @Override
    public void applyStyle(final ItemStyle itemStyle) {
        super.applyStyle(itemStyle);
        // The style's font colour is taken as the text colour.
        this.color = itemStyle.getFontColor();
        this.font = itemStyle.font;
        final Integer integer;
        // The indent changes only when the style has key 20086.
        if ((integer = itemStyle.getInteger(20086)) != null) {
            this.indent = integer;
        }
    }
    
    @Override
    public void reset() {
        // Clears text and lines, restores the theme font colour and a zero indent, and sets font
        // to null so getFont looks it up again.
        super.reset();
        this.text = null;
        this.lines = null;
        this.color = Theme.fontColor;
        this.font = null;
        this.state = 0;
        this.focusMode = 0;
        this.indent = 0;
    }
}
