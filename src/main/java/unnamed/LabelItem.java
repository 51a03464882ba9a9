package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LabelItem extends Item {
	//
	public String text;
    public ChoiceListener listener;
	public String name;
	//
	private String hint;
	private Image icon;
	private int color;
	private Font font;
	private boolean transparent = true;
	//
	public LabelItem(String string) {
		this(string, Theme.menuStyle);
	}
	//
	public LabelItem(String string, ItemStyle s) {
		this(string, null, s);
	}
	//
	private LabelItem(String string, Image image, ItemStyle s) {
		super(null, 0, 3, s);
		//
		layout = 1;
		text = string;
		icon = null;
		applyStyle(s);
	}
	//
	protected final boolean handleKey(int keyCode, int eventCode) {
		if(eventCode==8 && keyCode!=53) {
			cancelPress();
			return true;  // with no action
		}
		return super.handleKey(keyCode, eventCode);
	}
	//
    protected final boolean handleFire(int keyCode, int eventCode) {
    	if(eventCode==8 && keyCode!=53) {
       		if(interactionMode!=0 && active) {
       			commitPress();
       			if(listener!=null) {
       				ChoiceEvent event = new ChoiceEvent(source);
       				event.name = name;
       				event.type = "ButtonItem";
       				listener.onAction(event);
       			}
       			return true;
       		}
       	}
		return super.handleFire(keyCode, eventCode);
    }
    //
    protected final void measure(int maxWidth, int maxHeight) {
    	//
    	prefWidth = 0; prefHeight = 0; 
    	if(text!=null && font==null)
    		font = Font.getDefaultFont();
    	if(text==null && icon==null) {
    		prefHeight = 0; prefWidth = 0;
    		return;
    	}
		if(icon!=null) {
			prefWidth = icon.getWidth();
			prefHeight = icon.getHeight();
		}
		if(text!=null) {
			int h = TextUtils.fontHeight(getFont());
			prefWidth += 1+TextUtils.stringWidth(getFont(), text);
			if(prefWidth>maxWidth) prefWidth = maxWidth;
			if(prefHeight<h) prefHeight = h;
		}
		
    }
	//
	protected final void paint(int x, int y, int w, int h, Graphics g) {
		//
		if(icon!=null) {
			g.drawImage(icon, x, y, Graphics.TOP|Graphics.LEFT);
			g.drawLine(x, y+icon.getHeight()+1, x+icon.getWidth()-1, y+icon.getHeight()+1);
			x += icon.getWidth()+1;
			transparent = false;
		}
		if(text!=null) {
			//
			g.setFont(font);
			g.setColor(color);
			//
			final int bw = width;
			int dx = 0, dy = 0;
			if(transparent) {
				if(TextUtils.fontHeight(font)<prefHeight)
					dy = (prefHeight-TextUtils.fontHeight(font))/2-1;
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
		color = s.getAlignment();
		font  = s.font;
	}
	
	//
	private Font getFont() {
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
		measured = false;
	}
	
	//
	public final void reset() {
		super.reset();
		//
		color = 0;
		text = null;
		icon = null;
		hint = null;
		font = null;
		name = null;
		transparent = false;
		//
		interactionMode = 3;
		status = 0;
	}
}
