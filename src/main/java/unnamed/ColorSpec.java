/*
 * Represents a colour either as a literal RGB value or as a specifier resolved through the current
 * Display's getColor. rgb resolves it on each call, boxed keeps the first result as an Integer,
 * and toString prints it in hex.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class ColorSpec {
    private final int code;
    private final boolean paletteIndexed;
    /**
     * Set by the first boxed call and never refreshed, so a later change in the display's colours
     * does not reach boxed.
     */
    private transient Integer cached;

    public ColorSpec(int color, boolean indexed) {
        this.code = color;
        this.paletteIndexed = indexed;
    }

    public final Integer boxed() {
        if (cached == null) cached = new Integer(rgb());
        return cached;
    }

    public final int rgb() {
        if (!paletteIndexed)
            return code;

        // -1 resolves to opaque white without consulting any display.
        if (code == -1)
            return 0xFFFFFFFF;

        Display disp = AppState.display;
        if (disp == null)
            throw new IllegalStateException();

        return disp.getColor(code);
    }

    public final String toString() {
        try {
            return Integer.toHexString(rgb());
        } catch (IllegalStateException e) {
            return super.toString();
        }
    }
}
