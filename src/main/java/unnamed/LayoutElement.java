package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for laid-out elements; width, height and flags are loaded from an ItemStyle, and subclasses
 * supply placement and painting.
 */
public abstract class LayoutElement {

   /** X position */
   protected int originX;

   /** Y position */
   protected int originY;

   /** Width of this LayoutElement */
   protected int width;

   /** Height of this LayoutElement */
   protected int height;

   protected int flags;

   protected transient Item parent;

   protected abstract void place(Item parent, int x, int y);

   protected abstract void paint(int x, int y, int dirtyWidth, int dirtyHeight, Graphics g);

   public void configure(ItemStyle style) {
      loadFrom(style);
   }

   protected void restore(ItemStyle style) {
      loadFrom(style);
   }

   protected void loadFrom(ItemStyle style) {
      // Height takes the style's vertical spacing and width its horizontal spacing, so a fresh
      // element is only as large as its style's gaps.
      this.height = style.spacingV;
      this.width = style.spacingH;
      this.flags = style.anchor;
   }

   /**
    * Elements take no hits unless a subclass overrides this.
    */
   public boolean hitTest(int x, int y) {
      return false;
   }

   protected boolean isAllowedFor(Item item) {
      return true;
   }

   /**
    * Paints the given element by delegating to its own paint method.
    *
    * @param le Element to paint.
    */
   public static void paintItem(Renderable le, int x, int y, int dirtyWidth, int dirtyHeight, Graphics g) {
      le.paint(x, y, dirtyWidth, dirtyHeight, g);
   }

   public static void paintItem(Painter pt, int x, int y, int w, int h, Graphics g) {
      pt.paint(x, y, w, h, g);
   }
}
