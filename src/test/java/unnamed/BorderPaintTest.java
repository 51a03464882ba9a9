package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class BorderPaintTest {

    /**
     * ScrollableScreen paints the border on the content box grown by its width on every side, so the
     * rings must cover exactly the width outermost pixels of the box they are given.
     */
    @Test
    public void ringsCoverTheWidthOuterPixelsOfTheBox() {
        final StringBuffer rings = new StringBuffer();
        // Records each ring's corners instead of drawing them, so the test needs no display.
        Graphics g = new Graphics() {
            public void setColor(int rgb) {
            }

            public void drawRect(int x, int y, int w, int h) {
                rings.append(x + "," + y + "-" + (x + w) + "," + (y + h) + " ");
            }
        };
        new BorderPaint(0xff0000, 2).paint(10, 20, 30, 40, g);
        // Box 10,20 sized 30x40 ends at 39,59; width 2 gives two rings, the second one pixel
        // further in on every side.
        assertEquals("10,20-39,59 11,21-38,58 ", rings.toString());
    }
}
