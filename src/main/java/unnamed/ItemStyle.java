/*
 * Holds an item's box, padding, spacing, anchor, font, colour, background and border settings,
 * plus extra properties kept as the parallel arrays keys and values. Each get method finds a key
 * by linear search and returns the value at the same index, cast to the requested type. It returns
 * null when keys is null or the key is absent.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class ItemStyle {
    public static final Boolean TRUE;
    public static final Boolean FALSE;
    public int left;
    public int right;
    public int top;
    public int bottom;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int spacingH;
    public int spacingV;
    public int fontColor;
    public int anchor;
    public Font font;
    public Renderable background;
    public Painter border;
    /**
     * Parallel to values: keys[i] names values[i], and when a key repeats the first match wins.
     */
    public short[] keys;
    public Object[] values;
    
    static {
        TRUE = new Boolean(true);
        FALSE = new Boolean(false);
    }
    
    public ItemStyle() {
        // The default sets padding and spacing to 1 and anchor to 20 (TOP|LEFT in MIDP Graphics),
        // and leaves everything else zero or null.
        this(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 20, 0, null, null, null, null, null);
    }
    
    /**
     * This overload keeps only position, anchor, font colour, font and background; padding and
     * spacing become 1 and border, keys and values null.
     */
    public ItemStyle(final int left, final int top, final int right, final int bottom, final int paddingLeft, final int paddingTop, final int paddingRight, final int paddingBottom, final int spacingH, final int spacingV, final int anchor, final int fontColor, final Font font, final Renderable background, final Painter border, final short[] keys, final Object[] values, final byte b) {
        this(left, top, right, bottom, 1, 1, 1, 1, 1, 1, anchor, fontColor, font, background, null, null, null);
    }
    
    public ItemStyle(final int left, final int top, final int right, final int bottom, final int paddingLeft, final int paddingTop, final int paddingRight, final int paddingBottom, final int spacingH, final int spacingV, final int anchor, final int fontColor, final Font font, final Renderable background, final Painter border, final short[] keys, final Object[] values) {
        super();
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.spacingH = spacingH;
        this.spacingV = spacingV;
        this.anchor = anchor;
        this.fontColor = fontColor;
        this.font = font;
        this.background = background;
        this.border = border;
        this.values = values;
        this.keys = keys;
    }
    
    /**
     * Returns the toString of the stored value, so a null value and a missing key both give null.
     */
    public final String getString(final int n) {
        if (this.keys == null) {
            return null;
        }
        for (int i = 0; i < this.keys.length; ++i) {
            if (this.keys[i] == n) {
                final Object o;
                if ((o = this.values[i]) != null) {
                    return o.toString();
                }
                return null;
            }
        }
        return null;
    }
    
    public final Object getObject(final int n) {
        if (this.keys == null) {
            return null;
        }
        for (int i = 0; i < this.keys.length; ++i) {
            if (this.keys[i] == n) {
                return this.values[i];
            }
        }
        return null;
    }
    
    public final Integer getInteger(final int n) {
        if (this.keys == null) {
            return null;
        }
        for (int i = 0; i < this.keys.length; ++i) {
            if (this.keys[i] == n) {
                final Object o;
                // A ColorSpec value becomes an Integer through boxed(); any other value that is
                // not an Integer makes the cast throw ClassCastException.
                if ((o = this.values[i]) instanceof ColorSpec) {
                    return ((ColorSpec)o).boxed();
                }
                return (Integer)o;
            }
        }
        return null;
    }
    
    public final ColorSpec getColor(final int n) {
        if (this.keys == null) {
            return null;
        }
        for (int i = 0; i < this.keys.length; ++i) {
            if (this.keys[i] == n) {
                final Object o;
                // The cast throws ClassCastException when the value under this key is not a
                // ColorSpec.
                return (ColorSpec)(o = this.values[i]);
            }
        }
        return null;
    }
    
    public final Boolean getBoolean(final int n) {
        if (this.keys == null) {
            return null;
        }
        for (int i = 0; i < this.keys.length; ++i) {
            if (this.keys[i] == n) {
                final Object o = this.values[i];
                // The cast throws ClassCastException when the value under this key is not a
                // Boolean.
                return (Boolean)o;
            }
        }
        return null;
    }
    
    /**
     * Resets only the background, if there is one; the border and font are left as they are.
     */
    public final void refresh() {
        if (this.background != null) {
            this.background.reset();
        }
    }
    
    /**
     * Returns the font colour (font-color/fc), which StringItem uses as its text colour.
     */
    public final int getFontColor() {
        return this.fontColor;
    }
}
