/*
 * A container widget that lays its children out side by side in one row, keeps one of them
 * focused, and routes keys and pointer releases to it. layout copies the children into childCache,
 * places each one horizontally, and takes the group's size and focus rectangle from the focused
 * child. paintContent walks that copy and paints the focused child last. swapStyle picks a
 * starting child when focus enters the group, and releaseFocus passes the loss of focus on to that
 * child.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ItemGroup extends WidgetContainer {	
	/**
	 * When true, handleKey moves focus with left/right actions; handleUnmatched still uses only
	 * up/down.
	 */
	public boolean leftRightMoveFocus;
	
	private static final ItemStyle EMPTY_LAYOUT;
	private static final ItemStyle DEFAULT_LAYOUT;

	static {
		EMPTY_LAYOUT = new ItemStyle(
				0, 0, 0, 0,
				0, 0, 0, 0,
				4, 0, 2048, 0,
				null, null, null, null, null
		);
		// Differs from EMPTY_LAYOUT only in its last two arguments, which pair the short 1 with
		// EMPTY_LAYOUT.
		DEFAULT_LAYOUT = new ItemStyle(
				0, 0, 0, 0,
				0, 0, 0, 0,
				4, 0, 2048, 0,
				null, null, null, 
				new short[] { 1 }, 
				new Object[]{ EMPTY_LAYOUT }
		);
	}

	public ItemGroup() {
		super(null, 0, 3, DEFAULT_LAYOUT);
		leftRightMoveFocus = false;
	}

	public ItemGroup(ItemStyle layout) {
		super(null, 0, 3, layout);
		leftRightMoveFocus = false;
	}

	/**
	 * Returns this.style when the group's own style is Theme.bgStyle or null, and the superclass
	 * result otherwise. Example: with dir 1, focusIndex -1 and children [label with focusMode 0,
	 * button, field], the backward scan picks index 2.
	 */
	protected final ItemStyle swapStyle(ItemStyle layout, int dir) {
		if (this.children.size() == 0) return super.swapStyle(this.focusedStyle, dir);
		ItemStyle ours = getStyle();
		ItemStyle override = (ours == Theme.bgStyle || ours == null) ? this.style : super.swapStyle(ours, dir);
		this.active = true;
		int index = this.focusIndex;
		if (index == -1) {
			// nothing focused yet: directions 1 and 2 pick the last focusable child, any other the first
			Item[] children = this.getChildren();
			if (dir == 1 || dir == 2) {
				for (int i = children.length; --i >= 0;) {
					Item it = children[i];
					if (it.focusMode != 0) { index = i; break; }
				}
				
			} else {
				
				for (int i = 0; i < children.length; i++) {
					Item it = children[i];
					if (it.focusMode != 0) { index = i; break; }
				}
			}
			 
		}
		this.focusIndex = index;
		// No child can take focus, so the group is handled like a plain item.
		if (index == -1) return super.swapStyle(this.focusedStyle, dir);
		Item focus = (Item) this.children.get(this.focusIndex);
		this.focusChild(this.focusIndex, focus, dir);
		if (screen != null) this.refresh();
		return override;
	}

	/**
	 * The focused child receives focusCursor. If that child has lost its screen while the group
	 * still has one, the commands bound for the group are removed from the screen.
	 */
	public final void releaseFocus(ItemStyle last) {
		if (this.children.size() == 0 || this.focusIndex == -1) {
			super.releaseFocus(last);
			return;
		}
		this.active = false;
		Item cf;
		(cf = this.focused).releaseFocus(this.focusCursor);
		if (cf.screen == null && screen != null) {
			ScrollableScreen scr;
			if ((scr = this.getScreen()) != null) {
				scr.unbindCommands(this);
			}
		}
	}
	
	/**
	 * Lays out a nested group only when its layout is stale, using w and h as the available size.
	 */
	private static ItemGroup prepareItem(ItemGroup g, int w, int h) {
		if (!g.layoutValid) g.sizeChanged(w, h);
		// clear flag 0x800 once the group has been laid out
		if (g.layoutValid && (g.flags & 0x800) == 2048) {
			g.setFlags(g.flags ^ 0x800); 
		}
		return g;
	}

	protected final void layout(int width, int height) {
		synchronized (this.children) {
			int myheight = 0;
			int xpos = 0;
			// childCache is the snapshot that paintContent walks, so painting sees the children as
			// of the last layout.
			Item[] kids = childCache = (Item[]) this.children.toArray(new Item[this.children.size()]);
			boolean focusable = false;
			int xstart = Integer.MAX_VALUE;
			int xend = Integer.MIN_VALUE;
			int maxx = 0;
			for (int i = 0; i < kids.length; i++) {
				Item it = kids[i];
				int kiddw, kiddh; 
				
				if (it instanceof ItemGroup) prepareItem((ItemGroup)it, 9999, 9999);
				
				// Each child is measured against 9999 minus the width already used, so after
				// widths 30 and 40 the third child gets 9929.
				kiddw = it.measureWidth(9999 - xpos, 9999 - xpos);
				kiddh = it.itemHeight;
				
				xpos += kiddw;
				if (it.focusMode != 0) focusable = true;
				if (kiddh > myheight) myheight = kiddh;
				// The running width maxx is kept at or below 9999.
				if (maxx + kiddw <= 9999) maxx += kiddw;
				// flag 1 centres the child, flag 8 aligns it right
				if ((it.flags & 1) == 1) {
					it.posX = (9999 - kiddw) / 2;
				} else if ((it.flags & 8) == 8) {
					it.posX = 9999 - kiddw;
				} else {
					it.posY = 0;
					// A left-packed child ends at the running width. Example: widths 30 and 40
					// with paddingHorizontal 2 give posX 0, then 32, and a final maxx of 74.
					it.posX = maxx - kiddw;
				}
				if (it.posX < xstart)
					xstart = it.posX;
				if (it.posX + kiddw  > xend)
					xend = it.posX + kiddw;
				// A centred or right-aligned child can spread the span from xstart to xend beyond
				// maxx, which then widens the group.
				if ((xend - xstart) > maxx) maxx = xend - xstart;
				if (maxx + this.paddingHorizontal < 9999) maxx += this.paddingHorizontal;
				
			}
			// The group can take focus only if at least one child can.
			if (!focusable) {
				this.focusMode = 0;
			} else {
				this.focusMode = 3;
				// The group's inner rectangle follows the focused child; if the child reports no
				// inner area (focusX == -9999), its whole box is used instead.
				if (this.focused != null) {
					Item n = this.focused;
					if (n.focusX != -9999) {
						this.focusX = n.posX + n.insetX + n.focusX;
						this.focusY = n.posY + n.insetY + n.focusY;
						this.focusWidth = n.focusWidth;
						this.focusHeight = n.focusHeight;
					} else {
						this.focusX = n.posX;
						this.focusY = n.posY;
						this.focusWidth = n.itemWidth;
						this.focusHeight = n.itemHeight;
					}
				}
			}
			// The width includes padding after the last child.
			this.width = maxx; this.height = myheight;
		}
	}

	protected final void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		Item[] kids = this.childCache;
		int focx = 0;
		int clipx = g.getClipX(); int clipxe = clipx + g.getClipWidth();
		int xpos = x;
		Item cf = this.focused;
		int focusIndex = this.focusIndex;
		for (int i = 0; i < kids.length; i++) {
			Item it = kids[i];
			if (it instanceof ItemGroup) 
				if (!it.layoutValid) prepareItem((ItemGroup)it, rightBorder - xpos, rightBorder - leftBorder);
			if (i == focusIndex) {
				// the focused child is painted last, on top of the others
				focx = xpos;
				it.sizeChanged(rightBorder - xpos, rightBorder - leftBorder);
			} else if ((xpos + it.itemWidth >= clipx) && xpos < clipxe) {
				if ((it.flags & 1) == 1) {
					it.paint(x, y, x, rightBorder, g);
				} else {
					it.paint(xpos, y, xpos, rightBorder, g);
				}
			}
			// Zero-width children add no padding.
			if (it.itemWidth != 0) xpos += it.itemWidth + this.paddingHorizontal;
		}
		if (cf == null) return; 
		cf.paint(focx, y, focx, rightBorder, g);
	}

	/**
	 * Down (action 6) moves focus forward and up (action 1) moves it back, except for key codes 56
	 * and 50.
	 */
	protected final boolean handleUnmatched(int code, int action) {
	    if (action == 6 && code != 56) {
	    	return shiftFocus(true, 0);
	    } else if (action == 1 && code != 50) {
	    	return shiftFocus(false, 0);
	    }
	    return false;
	}

	/**
	 * Coordinates are made relative to the group's inset and then to each child's position. The
	 * focused child handles the release first. If that child does not consume it but contains the
	 * point, the method returns false so that no other child takes it.
	 */
	protected final boolean handleRelease(int x, int y) {
		int h = Math.max(this.height, this.focusY + this.focusHeight);
		if (this.focused != null && this.focused.posY + this.focused.itemHeight > h) {
			 h = this.focused.posY + this.focused.itemHeight;
		}
		x -= this.insetX;
		y -= this.insetY;
		Item n;
		if ((n = this.focused) != null) {
			if (n.handleRelease(x - n.posX, y - n.posY)) return true;
			if (n.containsPoint(x - n.posX, y - n.posY)) return false;
		}
		if (!this.containsPoint(x, y)) return false;
		Item[] k = this.getChildren();
		for (int i = 0; i < k.length; i++) {
			Item it = k[i];
			int mx = x - it.posX;
			int my = y - it.posY;
			// The first other focusable child under the point receives the release, and true is
			// returned whatever that child reports.
			if (i != this.focusIndex && it.focusMode != 0 && it.containsPoint(mx, my)) {
				it.handleRelease(mx, my);
				return true;
			}
		}
		return false;
	}
	
	protected final boolean handleKey(int code, int action) {
		// With leftRightMoveFocus set, left and right (game actions 2 and 5) move the focus in
		// place of up and down (1 and 6).
		if (this.leftRightMoveFocus) {
			if (action == 2 && code != 52) {
				shiftFocus(false, 0); 
				return true;
			} else if (action == 5 && code != 54) {
				shiftFocus(true, 0);
				return true;
			} else if (getFocused() != null) {
				return getFocused().handleKey(code, action);
			}
			return false;
		}
	    if (action == 6 && code != 56) {
	    	return shiftFocus(true, 0);
	    } else if (action == 1 && code != 50) {
	    	return shiftFocus(false, 0);
	    } else if (getFocused() != null) {
	    	return getFocused().handleKey(code, action);
	    }
	    return false;
	}

	
	/**
	 * Adds no behaviour of its own and defers wholly to the superclass.
	 */
	public final void tick(long lastTime, Bounds evt) {
		super.tick(lastTime, evt);
	}
	
}
