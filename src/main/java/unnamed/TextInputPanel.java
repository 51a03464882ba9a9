/*
 * Shows an on-screen keypad inside its owner and edits the public text field from touches. The
 * panel is six rows: a top row with the text box and an OK area on its right 2/7, four rows of
 * character keys (3 columns of digits in numeric mode, 7 columns of letters otherwise), and a
 * bottom row split into a mode-cycle half and a close half. handlePress only records and
 * highlights the touched key, while handleRelease acts on the release point and then clears the
 * highlight. OK and close reach the owner as okCommand or cancelCommand through its fireCommand.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class TextInputPanel extends Item {

   /**
    * Fired on the owner from the OK area, or by appendChar when the text reaches maxLength.
    */
   public static Command okCommand = new Command("ok", Command.ITEM, 8);
   public static Command cancelCommand = new Command("cancel", Command.ITEM, 8);

   /**
    * appendChar and the delete key call length() on this, so it must not be null when keys are
    * released.
    */
   public String text = "";
   private int maxLength = 6;

   /**
    * nextMode cycles these values in the order 0, 1, 2 and back to 0.
    */
   private static int MODE_NUMERIC = 0, MODE_LOWER = 1, MODE_UPPER = 2;
   /**
    * Only a start value: layout switches to MODE_NUMERIC every time it runs.
    */
   private int mode = MODE_UPPER;
   
   /**
    * The panel's own copies of its size, kept equal to the Item's width and height by
    * computeLayout; hit tests and painting read these.
    */
   private int width = 0;
   private int height = 0;
   private int keyWidth = 0;
   private int keyHeight = 0;
   /**
    * Keys are numbered row by row from 0; the array length marks the OK area, length + 1 the
    * mode-cycle half and length + 2 the close half.
    */
   private boolean pressed = false;
   private int pressedIndex = 0;

   /**
    * 28 entries fill the 4 by 7 letter grid; handleRelease treats index 26 as the case toggle and
    * index 27 as delete.
    */
   private static char[] LOWER_CHARS = new char[]
      { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
	's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '\u5927', '\u5220' };
   private static char[] UPPER_CHARS = new char[]
      { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
	'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '\u5c0f', '\u5220' };
   /**
    * 12 entries fill the 4 by 3 digit grid in rows 1-2-3, 4-5-6, 7-8-9, then 0, '.', and the
    * delete key at index 11.
    */
   private static char[] DIGIT_CHARS = new char[]
      { '1', '2', '3', 
	'4', '5', '6', 
	'7', '8', '9', 
	'0', '.', '\u5220' };
   /**
    * Drawn on the OK area, the mode-cycle half and the close half, in that order.
    */
   private static String[] BUTTON_LABELS = new String[]
      { "确定", "切换", "关闭" };

   public TextInputPanel() {
      super(null, 8, 3, Theme.dividerStyle);
   }

   /**
    * The size set here is replaced by computeLayout, and setMode(0) puts the panel back into
    * numeric mode on every layout; the w and h arguments are not used.
    */
   protected final void layout(int w, int h) {
      super.width = (this.getOwner().viewWidth << 2) / 6;
      super.height = (this.getOwner().viewHeight << 2) / 7 - 4;
      computeLayout(0);
      setMode(0);
   }

   /**
    * Example: viewWidth 240 and viewHeight 320 give w = 960 / 6 - 3 = 157 and h = 1280 / 7 = 182,
    * so keyHeight is 30 and height 180; digit keys are 157 / 3 = 52 wide, letter keys 157 / 7 =
    * 22.
    */
   private void computeLayout(int mode) {
      if (mode == MODE_NUMERIC) {
	 int h = (getOwner().viewHeight << 2) / 7;
	 int w = (getOwner().viewWidth << 2) / 6 - 3;
	 this.keyWidth = w / 3;
	 this.width = this.keyWidth * 3;
	 // The width stays w rather than keyWidth * 3, so the last column is slightly wider than the
	 // others (157 against 156 in the example).
	 this.width = w;
	 this.keyHeight = h / 6;
	 // Height is a whole number of rows, so y / keyHeight reaches 6 only when y equals height.
	 this.height = this.keyHeight * 6;
	 super.width = this.width;
	 super.height = this.height;
      }
      else {
	 int h = (getOwner().viewHeight << 2) / 7;
	 int w = (getOwner().viewWidth << 2) / 6 - 3;
	 this.keyWidth = w / 7;
	 this.width = this.keyWidth * 7;	 
	 this.width = w;
	 this.keyHeight = h / 6;
	 this.height = this.keyHeight * 6;
	 super.width = this.width;
	 super.height = this.height;
      }
   }

   private void setMode(int mode) {
      // The modulo keeps any argument within the three modes.
      this.mode = mode % 3;
      computeLayout(this.mode);
   }
   
   private void nextMode() {
      this.mode = (this.mode + 1) % 3;
      computeLayout(this.mode);
   }

   protected final void paintContent(int x, int y, int width, int height, Graphics g) {
      if (this.mode == MODE_NUMERIC) {
	 // background and pressed key
	 g.setColor(0xdb3fd);
	 g.fillRect(x, y - 1, this.width, this.height);
	 // The highlight follows the pressedIndex numbering: the OK area in the top row, a half of the
	 // bottom row, or a key cell one row below its index row.
	 if (this.pressed) {
	    g.setColor(0xfc952c);
	    if (this.pressedIndex == DIGIT_CHARS.length) {
	       g.fillRect(x + this.width * 5 / 7, y - 1, this.width * 2 / 7, this.keyHeight);
	    }
	    else if (this.pressedIndex == DIGIT_CHARS.length + 1) {
	       g.fillRect(x, y - 1 + this.keyHeight * 5, this.width / 2, this.keyHeight);
	    }
	    else if (this.pressedIndex == DIGIT_CHARS.length + 2) {
	       g.fillRect(x + this.width / 2, y - 1 + this.keyHeight * 5, this.width / 2, this.keyHeight);
	    }
	    else {
	       int rowIndex = this.pressedIndex / 3;
	       int colIndex = this.pressedIndex % 3;
	       g.fillRect(x + this.keyWidth * colIndex, y - 1 + this.keyHeight * (rowIndex + 1), this.keyWidth, this.keyHeight);
	    }
	 }
	 g.setColor(0x678ae);
	 // The text box fills the left 5/7 of the top row, inset by 3 pixels.
	 g.fillRect(x + 3, y - 1 + 3, this.width * 5 / 7 - 4, this.keyHeight - 4);

	 // frame and line
	 g.setColor(0xd7fdff);
	 g.drawRect(x, y - 1, this.width, this.height);
	 for (int j = 1; j < 6; j++) {
	    g.drawLine(x, y - 1 + this.keyHeight * j, x + this.width, y - 1 + this.keyHeight * j);
	 }
	 g.drawLine(x + this.width * 5 / 7, y - 1, x + this.width * 5 / 7, y - 1 + this.keyHeight);
	 g.drawLine(x + this.width / 2, y - 1 + this.keyHeight * 5, x + this.width / 2, y - 1 + this.keyHeight * 6);
	 for (int j = 1; j < 3; j++) {
	    g.drawLine(x + this.keyWidth * j, y - 1 + this.keyHeight, x + this.keyWidth * j, y - 1 + this.keyHeight * 5);
	 }

	 // text
	 g.setColor(0xffffff);
	 g.setFont(Theme.currentSmallFont);
	 if (this.text != null) {
	    g.drawString(this.text, x + 4, y - 1 + this.keyHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
	 }
	 g.drawString(BUTTON_LABELS[0], x + this.width * 6 / 7, y - 1 + this.keyHeight - 3, Graphics.HCENTER | Graphics.BOTTOM);
	 g.drawString(BUTTON_LABELS[1], x + this.width / 4, y - 1 + this.keyHeight * 5 + this.keyHeight - 3, Graphics.HCENTER | Graphics.BOTTOM);
	 g.drawString(BUTTON_LABELS[2], x + this.width * 3 / 4, y - 1 + this.keyHeight * 5 + this.keyHeight - 3, Graphics.HCENTER | Graphics.BOTTOM);
	 int length = DIGIT_CHARS.length;
	 for (int j = 0; j < length; j++) {
	    // Key j sits in column j % 3 and row 1 + j / 3, so '0' at index 9 lands in row 4, column
	    // 0.
	    g.drawString("" + DIGIT_CHARS[j], x + this.keyWidth * (j % 3) + this.keyWidth / 2, y - 1 + this.keyHeight * (1 + j / 3) + this.keyHeight - 5,
			 Graphics.HCENTER | Graphics.BOTTOM);
	 }
      }
      else {
	 // background and pressed key
	 g.setColor(0xdb3fd);
	 g.fillRect(x, y - 1, this.width, this.height);
	 if (this.pressed) {
	    g.setColor(0xfc952c);
	    if (this.pressedIndex == LOWER_CHARS.length) {
	       g.fillRect(x + this.width * 5 / 7, y - 1, this.width * 2 / 7, this.keyHeight);
	    }
	    else if (this.pressedIndex == LOWER_CHARS.length + 1) {
	       g.fillRect(x, y - 1 + this.keyHeight * 5, this.width / 2, this.keyHeight);
	    }
	    else if (this.pressedIndex == LOWER_CHARS.length + 2) {
	       g.fillRect(x + this.width / 2, y - 1 + this.keyHeight * 5, this.width / 2, this.keyHeight);
	    }
	    else {
	       int rowIndex = this.pressedIndex / 7;
	       int colIndex = this.pressedIndex % 7;
	       g.fillRect(x + this.keyWidth * colIndex, y - 1 + this.keyHeight * (rowIndex + 1), this.keyWidth, this.keyHeight);
	    }
	 }
	 g.setColor(0x678ae);
	 g.fillRect(x + 3, y - 1 + 3, this.width * 5 / 7 - 4, this.keyHeight - 4);

	 // frame and line
	 g.setColor(0xd7fdff);
	 g.drawRect(x, y - 1, this.width, this.height);
	 for (int j = 1; j < 6; j++) {
	    g.drawLine(x, y - 1 + this.keyHeight * j, x + this.width, y - 1 + this.keyHeight * j);
	 }
	 g.drawLine(x + this.width * 5 / 7, y - 1, x + this.width * 5 / 7, y - 1 + this.keyHeight);
	 g.drawLine(x + this.width / 2, y - 1 + this.keyHeight * 5, x + this.width / 2, y - 1 + this.keyHeight * 6);
	 for (int j = 1; j < 7; j++) {
	    g.drawLine(x + this.keyWidth * j, y - 1 + this.keyHeight, x + this.keyWidth * j, y - 1 + this.keyHeight * 5);
	 }

	 // text
	 g.setColor(0xffffff);
	 g.setFont(Theme.currentSmallFont);
	 if (this.text != null) {
	    g.drawString(this.text, x + 4, y - 1 + this.keyHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
	 }
	 // Letter modes centre the OK label at keyWidth * 6, while numeric mode uses 6/7 of the width.
	 g.drawString(BUTTON_LABELS[0], x + this.keyWidth * 6, y - 1 + this.keyHeight - 3, Graphics.HCENTER | Graphics.BOTTOM);
	 g.drawString(BUTTON_LABELS[1], x + this.width / 4, y - 1 + this.keyHeight * 5 + this.keyHeight - 3, Graphics.HCENTER | Graphics.BOTTOM);
	 g.drawString(BUTTON_LABELS[2], x + this.width * 3 / 4, y - 1 + this.keyHeight * 5 + this.keyHeight - 3, Graphics.HCENTER | Graphics.BOTTOM);

	 int length = LOWER_CHARS.length;
	 if (this.mode == MODE_LOWER) {
	    for (int j = 0; j < length; j++) {
	       // In lower-case mode the 26 letters sit 7 pixels above the cell bottom and the two
	       // special keys 5 pixels; upper-case mode uses 5 pixels for all keys.
	       if (j < 26) {
		  g.drawString("" + LOWER_CHARS[j], x + this.keyWidth * (j % 7) + this.keyWidth / 2,
			       y - 1 + this.keyHeight * (1 + j / 7) + this.keyHeight - 7, Graphics.HCENTER | Graphics.BOTTOM);
	       }
	       else {
		  g.drawString("" + LOWER_CHARS[j], x + this.keyWidth * (j % 7) + this.keyWidth / 2, y - 1 + this.keyHeight * (1 + j / 7) + this.keyHeight - 5,
			       Graphics.HCENTER | Graphics.BOTTOM);
	       }
	    }
	 }
	 else {
	    for (int j = 0; j < length; j++) {
	       if (j < 26) {
		  g.drawString("" + UPPER_CHARS[j], x + this.keyWidth * (j % 7) + this.keyWidth / 2, y - 1 + this.keyHeight * (1 + j / 7) + this.keyHeight - 5,
			       Graphics.HCENTER | Graphics.BOTTOM);
	       }
	       else {
		  g.drawString("" + UPPER_CHARS[j], x + this.keyWidth * (j % 7) + this.keyWidth / 2, y - 1 + this.keyHeight * (1 + j / 7) + this.keyHeight - 5,
			       Graphics.HCENTER | Graphics.BOTTOM);
	       }
	    }
	 }
      }
   }

   /**
    * Adds c only while the text is shorter than maxLength. Any call that leaves the length at
    * maxLength fires okCommand, so with maxLength 6 the sixth character both appends and confirms.
    */
   private void appendChar(char c) {
      if (this.text.length() < this.maxLength) {
	 this.text += c;
      }
      if (this.text.length() == this.maxLength) {
	 this.getOwner().fireCommand(okCommand);
      }
   }

   protected final boolean handlePress(int x, int y) {
      // Touches outside the panel are not consumed, so the owner can handle them.
      if (x < 0 || x > this.width || y < 0 || y > this.height) {
	 return false;
      }
      else {
	 // Row is y / keyHeight; y equal to height is kept in the bottom row 5.
	 int rowIndex = Math.min(y / this.keyHeight, 5);
	 if (this.mode == MODE_NUMERIC) {
	    // A touch on the text-box part of the top row sets no highlight but is still consumed and
	    // repainted.
	    if (rowIndex == 0) {
	       if (x >= this.width * 5 / 7) {
		  this.pressed = true;
		  this.pressedIndex = DIGIT_CHARS.length;
	       }
	    }
	    else if (rowIndex == 5) {
	       if (x <= this.width / 2) {
		  this.pressed = true;
		  this.pressedIndex = DIGIT_CHARS.length + 1;
	       }
	       else {
		  this.pressed = true;
		  this.pressedIndex = DIGIT_CHARS.length + 2;
	       }
	    }
	    else {
	       // Clamped because the last column is wider than keyWidth: with width 157 and keyWidth
	       // 52, x = 157 gives 3, which becomes 2.
	       int colIndex = Math.min(x / this.keyWidth, 2);
	       this.pressed = true;
	       this.pressedIndex = (rowIndex - 1) * 3 + colIndex;
	    }
	 }
	 else if (this.mode == MODE_UPPER || this.mode == MODE_LOWER) {
	    if (rowIndex == 0) {
	       if (x >= this.width * 5 / 7) {
		  this.pressed = true;
		  this.pressedIndex = UPPER_CHARS.length;
	       }
	    }
	    else if (rowIndex == 5) {
	       if (x <= this.width / 2) {
		  this.pressed = true;
		  this.pressedIndex = UPPER_CHARS.length + 1;
	       }
	       else {
		  this.pressed = true;
		  this.pressedIndex = UPPER_CHARS.length + 2;
	       }
	    }
	    else {
	       int colIndex = Math.min(x / this.keyWidth, 6);
	       this.pressed = true;
	       this.pressedIndex = (rowIndex - 1) * 7 + colIndex;
	    }
	 }
	 requestRepaint();
	 return true;
      }
   }

   protected final boolean handleDrag(int x, int y) {
      // Drags are consumed without moving the highlight; the action is decided at the release
      // point.
      return true;
   }

   protected final boolean handleRelease(int x, int y) {
      // A release outside the panel drops the highlight without acting, which cancels the press;
      // no repaint is requested here.
      if (x < 0 || x > this.width || y < 0 || y > this.height) {
	 this.pressed = false;
	 this.pressedIndex = 0;
	 return false;
      }
      else {
	 // The action comes from the release position alone; the pressedIndex set by handlePress is
	 // not consulted.
	 int rowIndex = Math.min(y / this.keyHeight, 5);
	 if (this.mode == MODE_NUMERIC) {
	    if (rowIndex == 0) {
	       if (x >= this.width * 5 / 7) {
		  this.getOwner().fireCommand(okCommand);
	       }
	    }
	    else if (rowIndex == 5) {
	       if (x <= this.width / 2) {
		  // From numeric, nextMode goes to lower case, then upper case, then back to numeric.
		  this.nextMode();
	       }
	       else {
		  this.getOwner().fireCommand(cancelCommand);
	       }
	    }
	    else {
	       int colIndex = Math.min(x / this.keyWidth, 2);
	       int index = (rowIndex - 1) * 3 + colIndex;
	       // Index 11 is the delete key, and it does nothing when the text is empty.
	       if (index == DIGIT_CHARS.length - 1) {
		  if (this. text.length() > 0) {
		     this.text = this.text.substring(0, this.text.length() - 1);
		  }
	       }
	       else {
		  appendChar(DIGIT_CHARS[index]);
	       }
	    }
	 }
	 else if (this.mode == MODE_UPPER || this.mode == MODE_LOWER) {
	    if (rowIndex == 0) {
	       if (x >= this.width * 5 / 7) {
		  this.getOwner().fireCommand(okCommand);
	       }
	    }
	    else if (rowIndex == 5) {
	       if (x <= this.width / 2) {
		  this.nextMode();
	       }
	       else {
		  this.getOwner().fireCommand(cancelCommand);
	       }
	    }
	    else {
	       int colIndex = Math.min(x / this.keyWidth, 6);
	       int index = (rowIndex - 1) * 7 + colIndex;
	       // Index 27 deletes and index 26 switches between upper and lower case; numeric mode is
	       // reached only through the bottom-left half.
	       if (index == UPPER_CHARS.length - 1) {
		  if (this. text.length() > 0) {
		     this.text = this.text.substring(0, this.text.length() - 1);
		  }
	       }
	       else if (index == UPPER_CHARS.length - 2) {
		  if (this.mode == MODE_UPPER) {
		     setMode(MODE_LOWER);
		  }
		  else {
		     setMode(MODE_UPPER);
		  }
	       }
	       else {
		  if (this.mode == MODE_UPPER) {
		     appendChar(UPPER_CHARS[index]);
		  }
		  else {
		     appendChar(LOWER_CHARS[index]);
		  }
	       }
	    }
	 }
	 // The highlight is cleared after every release inside the panel, including on the OK and
	 // close areas.
	 this.pressed = false;
	 this.pressedIndex = 0;
	 requestRepaint();
	 return true;
      }
   }
}
