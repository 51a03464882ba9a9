/*
 * A list entry that, for EXCLUSIVE and MULTIPLE choice types, draws a check box or radio image in
 * a column to the left of the inherited icon-and-text content. applyStyle looks up image URIs in
 * the item's style, falling back to the parent list's style. The value "none" suppresses an image.
 * layout then fills any remaining gap with built-in images, widens the item by the image column
 * and works out the vertical offsets that paintContent uses. setSelected, called by the owning
 * list, swaps the drawn image between the selected and unselected forms.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A styleable Item representing one choice of a ChoiceList.
 *
 * @see FormField
 * @see ChoiceList
 */
public final class ChoiceItem extends IconItem implements FormField {

  // Images for static drawing of the default selected and unselected images
  private static Image selectedCheckImage;
  private static Image checkImage;
  private static Image selectedRadioImage;
  private static Image radioImage;

  public String hint;

  private int foregroundColor;
  private int itemType;
  private Image selectedImage;
  public boolean selected;
  private Image unselectedImage;
  private Image currentImage;
  /**
   * How far paintContent pushes the content down when the selection image is taller than the
   * content.
   */
  private int extraHeight;
  /**
   * Width of the image column, including paddingHorizontal.
   */
  private int imageWidth;
  public boolean encrypt = false;
  private int imageYOffset;
  private boolean checkbox;
  private String imageKey;
  private boolean selectable;
  /**
   * Set when the style asks for "none"; layout then builds no default for that state.
   */
  private boolean noUnselectedImage;
  private boolean noSelectedImage;
  private String text;

  /**
   * Returned unchanged by getEncryptType, as maxIndex is by getKeyType.
   */
  public int minIndex = -1;
  public int maxIndex = -1;

  /**
   * Creates a ChoiceItem.
   *
   * @param label A string label for the item.
   * @param image The image to be associated with the ChoiceItem.
   * @param itemType The type of choice; EXCLUSIVE and MULTIPLE items
   *                 draw a selection image.
   */
  public ChoiceItem(String label,
                    Image image,
                    int itemType,
                    ItemStyle rootStyle) {
    super(label, image, rootStyle);
    // The inherited field gets a fixed value, while this class's own itemType field, which shadows
    // it, keeps the Choice constant passed in.
    super.itemType = 10;

    this.text = label;
    this.itemType = itemType;

    // Only EXCLUSIVE and MULTIPLE items get an image column; any other type lays out and paints as
    // a plain IconItem.
    selectable = itemType == Choice.EXCLUSIVE || itemType == Choice.MULTIPLE;
    checkbox = itemType == Choice.MULTIPLE;
    focusMode = 3;
  }

  protected final void sizeChanged(int w, int h) {
    super.sizeChanged(w, h);
  }

  protected final void layout(int dx, int dy) {
    if (!selectable) {
      super.layout(dx, dy);
      return;
    }

    // A default is built only when the style neither supplied an image nor asked for "none".
    if (selectedImage == null && !noSelectedImage) {
      if (checkbox) {
        if (selectedCheckImage == null) {
          selectedCheckImage = Image.createImage(12, 12);
          Graphics g = selectedCheckImage.getGraphics();
          g.setColor(foregroundColor);
          g.drawRect(0, 0, 11, 11);
          g.drawRect(1, 1,  9,  9);
          g.drawLine(0, 0, 11, 11);
          g.drawLine(11, 0,  0, 11);
        }
        selectedImage = selectedCheckImage;
      } else {
        if (selectedRadioImage == null) {
          selectedRadioImage = Image.createImage(11, 11);
          Graphics g = selectedRadioImage.getGraphics();
          g.setColor(foregroundColor);
          g.fillRect(0, 0, 12, 12);
          g.setColor(0xffffff);
          g.fillArc(1, 1, 9, 9, 0, 360);
          g.setColor(foregroundColor);
          g.fillArc(3, 3,  5,  5, 0, 360);
        }
        selectedImage = selectedRadioImage;
      }
    }

    if (unselectedImage == null && !noUnselectedImage) {
      if (checkbox) {
        if (checkImage == null) {
          checkImage = Image.createImage(12, 12);
          Graphics g = checkImage.getGraphics();
          g.setColor(foregroundColor);
          g.drawRect(0, 0, 11, 11);
          g.drawRect(1, 1,  9,  9);
        }
        unselectedImage = checkImage;
      } else {
        if (radioImage == null) {
          radioImage = Image.createImage(11, 11);
          Graphics g = radioImage.getGraphics();
          g.setColor(foregroundColor);
          g.fillRect(0, 0, 12, 12);
          g.setColor(0xffffff);
          g.fillArc(1, 1, 9, 9, 0, 360);
        }
        unselectedImage = radioImage;
      }
    }

    // The column is the wider of the two images plus padding; for example, a 12-pixel check image
    // with paddingHorizontal 4 gives 16.
    int tiw = selectedImage == null
      ? 0 : selectedImage.getWidth();
    if (!noUnselectedImage && unselectedImage.getWidth() > tiw) {
      tiw = unselectedImage.getWidth();
    }
    tiw += paddingHorizontal;
    imageWidth = tiw;

    int tih = selectedImage == null
      ? 0 : selectedImage.getHeight();
    if (!noUnselectedImage && unselectedImage.getHeight() > tih) {
      tih = unselectedImage.getHeight();
    }

    super.layout(dx-tiw, dy-tiw);

    width += tiw;

    // A taller image sets the item's height. With content 10 high and an image 12 high,
    // extraHeight becomes 2 and height 12. Otherwise bit 0x10 puts the image at the top, 0x20 at
    // the bottom, and anything else centres it: height 20 and image 12 give an offset of 4.
    if (height < tih) {
      extraHeight = tih - height;
      height = tih;
      imageYOffset = 0;
    } else {
      if ((flags & 0x10) == 0x10) {
        imageYOffset = 0;
      } else if ((flags & 0x20) == 0x20) {
        imageYOffset = height - tih;
      } else {
        imageYOffset = (height - tih) / 2;
      }
      extraHeight = 0;
    }
    // Refreshed here because the images may only now exist, after an earlier setSelected call
    // stored null.
    if (selected) {
      currentImage = selectedImage;
    } else {
      currentImage = unselectedImage;
    }
  }

  public final void paintContent(int x, int y, int w, int h, Graphics g) {
    if (selectable) {
      // Null when the style set "none" for the current state.
      if (currentImage != null) {
        g.drawImage(currentImage, x, y+imageYOffset, Graphics.TOP | Graphics.LEFT);
      }
      x += imageWidth;
      // w is the line's left border, which moves past the image column with x.
      w += imageWidth;
      // Shifts the content down so its bottom lines up with the taller image.
      y += extraHeight;
    }
    super.paintContent(x, y, w, h, g);
  }

  public final void applyStyle(ItemStyle rootStyle)  {
    super.applyStyle(rootStyle);

    // Non-selectable items skip the image and colour lookups entirely.
    if (selectable) {

      // We get the style from this item, and fall back to the parent list
      // when necessary
      ItemStyle parentStyle = null;

      if (parent != null) {
        parentStyle = parent.style;
      }

      if (itemType == Choice.MULTIPLE) {
        String uri;
        // A null URI makes loadImage return at once, leaving the field as it was, so layout can
        // still supply a built-in image.
        if (((uri = rootStyle.getString(9)) == null) && parentStyle != null) {
          uri = parentStyle.getString(9);
        }
        if ("none".equals(uri)) {
          noSelectedImage = true;
        } else {
          loadImage(uri, false);
        }
      }


      if (itemType == Choice.MULTIPLE) {
        String uri;
        if (((uri = rootStyle.getString(10)) == null) && parentStyle != null) {
          uri = parentStyle.getString(10);
        }
        if ("none".equals(uri)) {
          noUnselectedImage = true;
        } else {
          loadImage(uri, true);
        }
      }



      if (itemType == Choice.EXCLUSIVE) {
        String uri;
        if (((uri = rootStyle.getString(11)) == null) && parentStyle != null) {
          uri = parentStyle.getString(11);
        }
        if ("none".equals(uri)) {
          noSelectedImage = true;
        } else {
          loadImage(uri, false);
        }
      }

      if (itemType == Choice.EXCLUSIVE) {
        String uri;
        if (((uri = rootStyle.getString(12)) == null) && parentStyle != null) {
          uri = parentStyle.getString(12);
        }
        if ("none".equals(uri)) {
          noUnselectedImage = true;
        } else {
          loadImage(uri, true);
        }
      }


      // Colour slot 8 uses the same item-then-parent fallback; if neither defines it, the previous
      // foregroundColor stays.
      ColorSpec fg;
      if (((fg = rootStyle.getColor(8)) == null) &&
          parentStyle != null) {
        fg = parentStyle.getColor(8);
      }
      if (fg != null) {
        foregroundColor = fg.rgb();
      }

    }
  }

  private void loadImage(String uri,
                         boolean unselected) {
    if (uri == null) {
      return;
    }
    // On IOException the field keeps its previous value, normally null, so layout falls back to
    // the built-in images.
    try {
      if (unselected) {
        unselectedImage =
          Theme.getInstance().loadImage(uri, true);
      } else {
        selectedImage =
          Theme.getInstance().loadImage(uri, true);
      }
    } catch (IOException ioe) {
      // ignore and use built-ins
    }
  }

  /**
   * Used by ChoiceList for selection implementation and for UI where the
   * ChoiceItem is part of an exclusive choice.
   */
  public final void setSelected(boolean selected) {
    this.selected = selected;
    // layout repeats this swap, so the choice sticks even when made before the images exist.
    if (selected) {
      currentImage = selectedImage;
    } else {
      currentImage = unselectedImage;
    }
  }

  /**
   * A ChoiceItem has no label of its own.
   * @return always null
   */
  public final String getName() {
    return null;
  }

  /**
   * Return the text label of this item.
   * @return the text label
   */
  public final String getValue() {
    return text;
  }

  public final void setValue(String s) {
    text = s;
  }

  public final void onHide() {
  }

  /**
   * Resets the choice item to its defaults
   */
  public final void reset() {
    // selectable is set only in the constructor, so after reset the item lays out and paints
    // without an image column.
    super.reset();

    checkbox = false;
    selectedImage = null;
    unselectedImage = null;
    selected = false;
    currentImage = null;
    imageWidth = 0;
    extraHeight = 0;
    selectable = false;
    itemType = 0;
    foregroundColor = 0;
    noUnselectedImage = false;
    noSelectedImage = false;
    imageYOffset = 0;

    hint = null;
    imageKey = null;
    text = null;

    focusMode = 3;
  }

  protected final ItemStyle swapStyle(ItemStyle newStyle, int type) {
    return super.swapStyle(newStyle, type);
  }

  /**
   * Returns the encrypt attribute of the radiobox or checkbox.
   */
  public final boolean needsSign() {
    return encrypt;
  }

  public final int getEncryptType() {
    return minIndex;
  }

  public final int getKeyType() {
    return maxIndex;
  }

  /**
   * Clears the selection.
   */
  public final void clearValue() {
    // Going through setSelected also switches currentImage to the unselected image.
    setSelected(false);
  }
}
