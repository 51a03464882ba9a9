/*
 * Stand-in for the broker's quote and trading server (the real one can't be had); test and demo use only.
 * Draws the PNG images it serves (menu icons, the verification picture) at run time, without fonts.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

final class Images {
    // seven-segment masks for 0-9, bits a b c d e f g from the lowest
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final int[] PALETTE = {0xC0392B, 0x2980B9, 0x27AE60, 0xD35400, 0x8E44AD, 0x16A085, 0x2C3E50, 0xF39C12};

    private Images() {
    }

    /** A menu icon, size pixels square (drawn at 32 and scaled): a coloured square with the number n drawn on it. */
    static byte[] icon(int n, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.scale(size / 32.0, size / 32.0);
        g.setColor(new Color(PALETTE[Math.abs(n) % PALETTE.length]));
        g.fillRect(0, 0, 32, 32);
        g.setColor(Color.WHITE);
        g.drawRect(1, 1, 29, 29);
        String digits = String.valueOf(Math.abs(n) % 100);
        int x = digits.length() == 1 ? 11 : 5;
        for (int i = 0; i < digits.length(); i++) {
            digit(g, digits.charAt(i) - '0', x + i * 12, 7, 10, 18);
        }
        g.dispose();
        return png(image);
    }

    /** The verification picture: the code's digits on a light ground, with a few noise lines. */
    static byte[] code(String code) throws IOException {
        int width = 8 + code.length() * 14;
        BufferedImage image = new BufferedImage(width, 24, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF4F1DE));
        g.fillRect(0, 0, width, 24);
        Random random = new Random(code.hashCode());
        g.setColor(new Color(0xA0A0A0));
        for (int i = 0; i < 4; i++) {
            g.drawLine(random.nextInt(width), random.nextInt(24), random.nextInt(width), random.nextInt(24));
        }
        g.setColor(new Color(0x1D3557));
        for (int i = 0; i < code.length(); i++) {
            if (Character.isDigit(code.charAt(i))) {
                digit(g, code.charAt(i) - '0', 5 + i * 14, 3 + random.nextInt(3), 10, 16);
            }
        }
        g.dispose();
        return png(image);
    }

    private static void digit(Graphics2D g, int d, int x, int y, int w, int h) {
        int mask = SEGMENTS[d];
        int t = 2;
        int half = h / 2;
        if ((mask & 1) != 0) g.fillRect(x, y, w, t);
        if ((mask & 2) != 0) g.fillRect(x + w - t, y, t, half);
        if ((mask & 4) != 0) g.fillRect(x + w - t, y + half, t, h - half);
        if ((mask & 8) != 0) g.fillRect(x, y + h - t, w, t);
        if ((mask & 16) != 0) g.fillRect(x, y + half, t, h - half);
        if ((mask & 32) != 0) g.fillRect(x, y, t, half);
        if ((mask & 64) != 0) g.fillRect(x, y + half - t / 2, w, t);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
