package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A background image, tiled over the box (stretch 1) or scaled to fill it (stretch 2). The image
 * may be set later, when it has been loaded; until then nothing is painted.
 */
public class ImageFill extends Renderable {
	/**
	 * Any other stretch value tiles the image.
	 */
	private static final int STRETCH = 2;

	public int stretch;
	private Image image;
	private int[] pixels;

	public ImageFill(Image image, int stretch) {
		this.image = image;
		this.stretch = stretch;
	}

	/**
	 * The path is not loaded here: the image comes in through setImage.
	 */
	public ImageFill(String path, int stretch) {
		this((Image) null, stretch);
	}

	public void setImage(Image image) {
		this.image = image;
		// The cached pixels belong to the old image, so they are dropped and paintScaled reads
		// them again.
		this.pixels = null;
	}

	public void paint(int x, int y, int w, int h, Graphics g) {
		if (image == null || w <= 0 || h <= 0) {
			return;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// clipRect intersects with the current clip, so tiles that run past the box are cut. The
		// old clip is restored below.
		g.clipRect(x, y, w, h);
		if (stretch == STRETCH) {
			paintScaled(x, y, w, h, g);
		} else {
			int iw = image.getWidth();
			int ih = image.getHeight();
			for (int ty = y; ty < y + h; ty += ih) {
				for (int tx = x; tx < x + w; tx += iw) {
					g.drawImage(image, tx, ty, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * MIDP has no scaled drawing, so each row of the box is built from the nearest source pixels
	 * and drawn with drawRGB.
	 */
	private void paintScaled(int x, int y, int w, int h, Graphics g) {
		int iw = image.getWidth();
		int ih = image.getHeight();
		if (pixels == null) {
			pixels = new int[iw * ih];
			image.getRGB(pixels, 0, iw, 0, 0, iw, ih);
		}
		// A fresh row buffer on each paint; it holds one full row of the box.
		int[] row = new int[w];
		// Only the rows inside the clip are computed, which keeps partial repaints cheap.
		int top = Math.max(y, g.getClipY());
		int bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
		for (int ty = top; ty < bottom; ty++) {
			// Nearest source row; multiplying before dividing keeps precision. For example, ih 10,
			// h 40 and row 20 give source row 5.
			int src = (ty - y) * ih / h * iw;
			for (int tx = 0; tx < w; tx++) {
				row[tx] = pixels[src + tx * iw / w];
			}
			g.drawRGB(row, 0, w, x, ty, w, 1, true);
		}
	}
}
