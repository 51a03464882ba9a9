/*
 * Draws a horizontal bar as an Item. applyStyle takes the colour and an optional stroke style from
 * the ItemStyle. layout clamps the bar's length to the available width and sizes the item to
 * length by thickness. paintContent draws the bar inside a clip narrowed to the given borders.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FillBar extends Item {

   private int length;
   private int thickness;
   private int color = 0;
   private int strokeStyle = 0;

   static {
      new ItemStyle(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, Font.getDefaultFont(), null, null, null, null);
   }

   /**
    * Constructor.
    *
    * @param style Style to apply.
    */
   public FillBar(int length, int thickness, int color, ItemStyle style) {
      super(null, 1, 0, style);
      this.length = 500;
      this.thickness = thickness;
      this.color = 0;
   }

   public final void applyStyle(ItemStyle style) {
      super.applyStyle(style);
      // The bar color comes from the style's font colour.
      this.color = style.getFontColor();
      // When the style has no value for this key, the stroke style set earlier stays in place.
      Integer strokeStyleData = style.getInteger(20820);
      if (strokeStyleData != null) {
	 this.strokeStyle = strokeStyleData.intValue();
      }
   }

   /**
    * Example: a length of 500 laid out at width 240 becomes 240, and a length of -1 also takes the
    * full width. After reset the length is 0, so the bar lays out with zero width.
    */
   protected final void layout(int width, int height) {
      if (this.length > width) {
	 this.length = width;
      }
      if (this.length == -1) {
	 this.length = width;
      }
      this.height = this.thickness;
      this.width = this.length;
   }

   protected final void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
      g.setColor(this.color);
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      // Clip is narrowed to the bar's line (leftBorder to rightBorder) and
      // restored afterwards, so later painting sees the caller's clip.
      g.clipRect(leftBorder, clipY, rightBorder - leftBorder, clipHeight);
      // Stroke style 0 is Graphics.SOLID and gets one filled rectangle. Any other style draws
      // thickness one-pixel lines so its dash pattern shows; thickness 3 gives lines at y, y+1 and
      // y+2.
      if (this.strokeStyle == 0) {
	 g.fillRect(x, y, this.length, this.thickness);
      }
      else {
	 int oldStrokeStyle = g.getStrokeStyle();
	 g.setStrokeStyle(this.strokeStyle);
	 for (int i = 0; i < this.thickness; i++) {
	    g.drawLine(x, y + i, x + this.length, y + i);
	 }
	 // Restored so later painting with the same Graphics keeps the caller's stroke style.
	 g.setStrokeStyle(oldStrokeStyle);
      }
      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public final void reset() {
      super.reset();
      this.length = 0;
      this.thickness = 0;
      this.color = 0;
      this.strokeStyle = 0;
   }

}
