/*
 * A focusable text or icon button: a matching key marks it pressed, the matching key release sends
 * an ItemEvent carrying onClick to the listener, layout sizes it from icon and font, and
 * paintContent draws the icon and then the text, centring the text while transparent is set.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonItem extends Item {
	//
	public String text;
    public ItemEventListener listener;
	public String onClick;
	//
	private String hint;
	private Image icon;
	private int color;
	private Font font;
	private boolean transparent = true;
	//
	public ButtonItem(String string) {
		this(string, Theme.menuStyle);
	}
	//
	public ButtonItem(String string, ItemStyle s) {
		this(string, null, s);
	}
	//
	private ButtonItem(String string, Image image, ItemStyle s) {
		super(null, 0, 3, s);
		//
		itemType = 1;
		text = string;
		icon = null;
		applyStyle(s);
	}
	//
	protected final boolean handleKey(int keyCode, int eventCode) {
		// Event 8 with any key but 53 is consumed here; the event itself is sent later from
		// handleKeyPress.
		if(eventCode==8 && keyCode!=53) {
			press();
			return true;  // with no action
		}
		return super.handleKey(keyCode, eventCode);
	}
	//
    protected final boolean handleKeyPress(int keyCode, int eventCode) {
    	if(eventCode==8 && keyCode!=53) {
       		// The event is sent only when focusMode is nonzero and the button is active; otherwise
       		// the key falls through to Item handling.
       		if(focusMode!=0 && active) {
       			release();
       			if(listener!=null) {
       				ItemEvent event = new ItemEvent(this);
       				event.action = onClick;
       				event.type = "ButtonItem";
       				listener.onEvent(event);
       			}
       			return true;
       		}
       	}
		return super.handleKeyPress(keyCode, eventCode);
    }
    //
    protected final void layout(int maxWidth, int maxHeight) {
    	//
    	width = 0; height = 0; 
    	if(text!=null && font==null)
    		font = Font.getDefaultFont();
    	if(text==null && icon==null) {
    		height = 0; width = 0;
    		return;
    	}
		if(icon!=null) {
			width = icon.getWidth();
			height = icon.getHeight();
		}
		if(text!=null) {
			int h = TextUtils.fontHeight(getFont());
			width += 1+TextUtils.stringWidth(getFont(), text);
			if(width>maxWidth) width = maxWidth;
			if(height<h) height = h;
		}
		
    }
	//
	protected final void paintContent(int x, int y, int w, int h, Graphics g) {
		//
		if(icon!=null) {
			g.drawImage(icon, x, y, Graphics.TOP|Graphics.LEFT);
			// The line one pixel under the icon underlines it, and x moves past the icon plus one
			// pixel so the text starts after it.
			g.drawLine(x, y+icon.getHeight()+1, x+icon.getWidth()-1, y+icon.getHeight()+1);
			x += icon.getWidth()+1;
			// Drawing an icon clears transparent, which turns off text centring from then on.
			transparent = false;
		}
		if(text!=null) {
			//
			g.setFont(font);
			g.setColor(color);
			//
			final int bw = width;
			int dx = 0, dy = 0;
			// Centring example: width 60 and text width 40 give dx 10; height 20 and font height
			// 12 give dy (20-12)/2-1 = 3.
			if(transparent) {
				if(TextUtils.fontHeight(font)<height)
					dy = (height-TextUtils.fontHeight(font))/2-1;
				//
				int textW;
				if((textW=TextUtils.stringWidth(font, text))<bw)
					dx = (bw-textW)/2;
			}
			g.drawString(text, x+dx, y+dy, Graphics.TOP|Graphics.LEFT);
		}
	}
	
	//
	public final void applyStyle(ItemStyle s) {
		super.applyStyle(s);
		//
		background = s.background;
		color = s.getFontColor();
		font  = s.font;
	}
	
	//
	private Font getFont() {
		// Falls back from the field to the style's font and then the platform default, caching the
		// result in the field.
		if(font==null) {
			if(style!=null)
				font = style.font;
			if(font==null)
				font = Font.getDefaultFont();
		}
		return font;
	}
	//
	public final void setIcon(Image icon) {
		this.icon = icon;
		// Clearing layoutValid makes the size be recomputed with the new icon.
		layoutValid = false;
	}
	
	//
	public final void reset() {
		// Clears text, icon, font and click action so the item can be reused before a new style or
		// text is applied.
		super.reset();
		//
		color = 0;
		text = null;
		icon = null;
		hint = null;
		font = null;
		onClick = null;
		transparent = false;
		//
		focusMode = 3;
		state = 0;
	}
}
