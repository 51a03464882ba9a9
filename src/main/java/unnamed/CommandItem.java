/*
 * A menu entry that wraps a Command and can own a nested submenu Container of further entries.
 * insertByPriority creates the submenu on first use and keeps it ordered by command priority.
 * layout and paintContent reserve room for a right-pointing arrow and draw the open submenu next
 * to the entry, kept inside the clip. A key press only arms the entry; the matching release acts,
 * either firing the command through the screen or opening the submenu. While the submenu is open,
 * keys, pointer events, ticks and hiding go to it first until it closes.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class CommandItem
		extends StringItem
{
	protected final Command command;
	public int sortIndex;
	private Container subMenu;
	public int arrowWidth = 5;
	private int arrowOffset;
	private int arrowHeight = 5;
	protected boolean hasSubMenu;
	private boolean subMenuOpen;

	public CommandItem(Command comm, Item ownerItem, ItemStyle style) {
		super(null, comm.getLabel(), style);
		itemType = 12;
		focusMode = 3;
		command = comm;
		owner = ownerItem;
	}

	public final void addSubCommand(Command command, ItemStyle style) {
		CommandItem subcmd = new CommandItem(command, this, style);
		insertByPriority(subcmd);
	}

	public final void insertByPriority(CommandItem command) {
		boolean inserted = false;

		// Used twice: as the menu depth when the submenu is first created, and otherwise as the
		// new command's priority.
		int level;
		if (subMenu == null) {
			// 统计上级链中命令项的个数，即菜单层级
			Item scan = owner;
			level = 0;

			while (scan != null) {
				if (scan instanceof CommandItem) {
					level++;
				}
				scan = scan.owner;
			}

			// Depth 0 gets the header style and wraparound focus. Deeper menus take the owner's
			// style when they have none of their own, so a depth 0 owner style is only a fallback.
			if (level == 0) {
				subMenu = new Container(true, Theme.headerStyle);
				subMenu.wrapAround = true;
			} else if (level == 1) {
				subMenu = new Container(true);
			} else if (level == 2) {
				subMenu = new Container(true);
			}

			if (subMenu == null) {
				subMenu = new Container(true, owner.style);
			} else if (subMenu.style == null) {
				subMenu.style = owner.style;
			}

			hasSubMenu = true;
			subMenu.owner = this;
			subMenu.active = true;
		} else {
			// The new entry goes before the first entry with a strictly greater priority, so equal
			// priorities keep insertion order. For example, priorities [1, 3] plus a new 2 give
			// [1, 2, 3], and a new 3 lands after the existing 3.
			level = command.command.getPriority();

			for (int i = 0; i < subMenu.size(); i++) {
				CommandItem existing = (CommandItem) subMenu.get(i);
				if (existing.command.getPriority() > level) {
					subMenu.insertAt(i, command);
					inserted = true;
					break;
				}
			}
		}

		// The first entry, which finds the submenu just created, and any entry whose priority is
		// not below all the others are appended.
		if (!inserted) {
			subMenu.add(command);
		}
	}

	protected final void layout(final int maxWidth, final int maxHeight) {
		int compMaxWidth = maxWidth;
		int compMaxHeight = maxHeight;
		// Room for the arrow is reserved before the text is laid out, then added back to
		// width.
		if (hasSubMenu) {
			compMaxWidth -= (arrowWidth + paddingHorizontal);
			compMaxHeight -= (arrowWidth + paddingHorizontal);
		}

		super.layout(compMaxWidth, compMaxHeight);

		// When the arrow is taller than the text, the row grows to the arrow's height. Otherwise
		// the arrow is centred; for example, a height of 15 and an arrow of 5 give an offset of 5.
		if (hasSubMenu) {
			width += arrowWidth + paddingHorizontal;
			if (arrowHeight > height) {
				height = arrowHeight;
			} else {
				arrowOffset = (height - arrowHeight) / 2;
				return;
			}
		}

	}

	public final void paintContent(final int x, int y, final int left,
			final int right, final Graphics graphics) {
		super.paintContent(x, y, left, right, graphics);

		if (hasSubMenu) {
			// The triangle's tip touches the right edge at its mid-height, so the arrow points
			// right.
			final int x0 = right - arrowWidth;
			final int y0 = y + arrowOffset;
			final int y1 = y0 + arrowHeight / 2;

			graphics.fillTriangle(x0, y0, right, y1, x0, y0 + arrowHeight);
			if (subMenuOpen) {
				final int y0orig = y;

				// 子菜单容器区域
				final int clipX = graphics.getClipX();
				final int clipWidth = graphics.getClipWidth();
				final int clipTop = graphics.getClipY();
				final int clipHeight = graphics.getClipHeight();

				// The submenu is measured with at most two thirds of the clip width.
				final int maxWidth = clipWidth * 2 / 3;
				final int submenuWidth = subMenu.measureWidth(maxWidth,
						maxWidth);
				final int submenuHeight = subMenu.itemHeight;

				final int rightX = right + paddingHorizontal;

				// The first choice is to the right of the entry. Next is flush with the clip's
				// right edge, if that leaves more than 10 px past left. Last is left of the entry,
				// but not before clipX. Example: clip 0..240, right 150, padding 2, width 100,
				// left 0: 252 is not below 240, and 140 > 10, so newX is 139.
				int newX;
				if (rightX + submenuWidth < clipX + clipWidth) {
					newX = rightX;
				} else if (clipX + clipWidth - submenuWidth > left + 10) {
					newX = clipX + clipWidth - (submenuWidth + 1);
				} else {
					newX = Math.max(left - submenuWidth, clipX);
				}

				// A submenu that would run past the clip bottom is moved up until it ends there.
				// For example, a clip of 0..320, y 250 and height 100 move y to 220.
				if (y + submenuHeight > clipTop + clipHeight) {
					y -= y + submenuHeight - clipTop - clipHeight;
				}

				// posX and posY are kept relative to this entry; handlePress and handleRelease
				// subtract them to reach submenu coordinates.
				subMenu.posX = newX - left;

				int visibleHeight = clipHeight;
				// Above the clip top, the clip is narrowed to the submenu. A negative y is clamped
				// to 10 and shortens the visible height by 10 - y, so y = -20 removes 30.
				if (y < clipTop) {
					visibleHeight = submenuHeight;
					if (y < 0) {
						visibleHeight -= (10 - y);
						y = 10;
					}
					graphics.setClip(newX, y, clipWidth, submenuHeight);
				}

				subMenu.setHeight(visibleHeight);
				subMenu.posY = y - y0orig;
				subMenu.paint(newX, y, newX, newX + submenuWidth, graphics);
			}
		}
	}

	protected final boolean handleKey(final int keyCode,
			final int action) {
		// action 8 and 5 are Canvas.FIRE and Canvas.RIGHT; 53, 54 and 52 are KEY_NUM5, KEY_NUM6
		// and KEY_NUM4. Game actions reached through those digit keys are left alone so the digits
		// can pick entries.
		if (!subMenuOpen) {
			if (hasSubMenu && focusMode != 0) {
				// A press only arms the entry; handleKeyRelease opens the submenu.
				if ((action == 8 && keyCode != 53) || (action == 5 && keyCode != 54)) {
					press();
					return true;
				}
			} else {
				if (action == 8 && keyCode != 53 && focusMode != 0) {
					return press();
				}
				if (action == 5 && keyCode != 54) {
					return true;
				}
			}
		} else {
			// Every key except LEFT from a dedicated key goes to the submenu first.
			if (action != 2 || keyCode == 52) {
				boolean handled = subMenu.handleKey(keyCode, action);
				if (!handled) {
					int count = subMenu.size();
					// 42 is KEY_STAR; it is swallowed when the menu has more than nine entries.
					if (count > 9 && keyCode == 42) {
						return true;
					}

					// 数字焦点遍历
					if (keyCode >= 48 && keyCode <= 57) {
						// Digits 1 to 9 pick entries 1 to 9, one based; 0 and digits past the
						// count fall through.
						int index = keyCode - 48;
						if (index <= count && index > 0) {
							CommandItem item = (CommandItem) subMenu
									.get(index - 1);
							return item.press();
						}
					}
				} else {
					return true;
				}
			}
			// Reached for LEFT and for unconsumed keys. It arms this entry so the matching release
			// closes the submenu.
			press();
			return true;
		}

		return super.handleKey(keyCode, action);
	}

	protected final boolean handleKeyRelease(final int keyCode,
			final int action) {
		// Releases reach this entry's logic only after a press armed it, or while its submenu is
		// open.
		if (!pressed && !subMenuOpen) {
			return super.handleKeyRelease(keyCode, action);
		}
		if (!subMenuOpen) {
			if (hasSubMenu && focusMode != 0) {
				if ((action == 8 && keyCode != 53) || (action == 5 && keyCode != 54)) {
					release();
					setSubMenuOpen(true);
					return true;
				}
			} else {
				if (action == 8 && keyCode != 53 && focusMode != 0) {
					release();
					ScrollableScreen scrollableScreen = getScreen();
					if (scrollableScreen == null) {
						return true;
					}
					// A screen is required to fire the command; without one, the release is
					// consumed with no effect.
					scrollableScreen.fireCommand(command);
					return true;
				}
				if (action == 5 && keyCode != 54) {
					return true;
				}
			}
		} else {
			if (action != 2 || keyCode == 52) {
				final boolean handled = subMenu.handleKeyRelease(keyCode, action);
				if (!handled) {
					int count = subMenu.size();
					if (count > 9 && keyCode == 42) {
						return true;
					}

					// 数字键选中对应项
					if (keyCode >= 48 && keyCode <= 57) {
						int index = keyCode - 48;
						if (index <= count && index > 0) {
							CommandItem item = (CommandItem) subMenu
									.get(index - 1);
							if (item.focusMode != 0) {
								item.release();
								// This plays a FIRE release on the chosen entry, so it fires its
								// command or opens its own submenu.
								item.handleKeyRelease(0, 8);
								return true;
							}
						}
						// Returning false here, and for unconsumed arrow actions below, leaves the
						// submenu open.
						return false;
					} else if (action == 1
							|| action == 6
							|| action == 5
							|| action == 2) {
						return false;
					}
				} else {
					return true;
				}
			}

			// Any other key closes the submenu and disarms this entry.
			setSubMenuOpen(false);
			release();
			return true;
		}
		return super.handleKeyRelease(keyCode, action);
	}

	protected final boolean handlePress(final int x,
			final int y) {
		boolean handled = false;
		if (subMenuOpen) {
			handled = subMenu.handlePress(x - subMenu.posX, y
					- subMenu.posY);
			// A press outside the submenu closes it and is consumed even if the submenu took it.
			if (!Item.hitTest(x, y, subMenu)) {
				setSubMenuOpen(false);
				handled = true;
			}
		}

		if (!handled && !super.handlePress(x, y)) {
			return false;
		} else {
			return true;
		}
	}

	protected final boolean handleRelease(final int x,
			final int y) {
		boolean handled = false;
		if (subMenuOpen) {
			handled = subMenu.handleRelease(x - subMenu.posX, y
					- subMenu.posY);
			// Any release the submenu does not consume closes it.
			if (!handled) {
				setSubMenuOpen(false);
				handled = true;
			}
		}

		if (!handled && !super.handleRelease(x, y)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Closing resets the submenu's focus and scroll so it reopens at the top. The null check
	 * matters only on the close path, since onHide may close before any submenu exists.
	 */
	private void setSubMenuOpen(final boolean open) {
		subMenuOpen = open;
		if (open) {
			subMenu.onShow();
			subMenu.focus(0, focusMode != 0);
		} else if (subMenu != null) {
			subMenu.onHide();
			subMenu.focus(0, false);
			subMenu.setScrollY(0, true);
		}
	}

	/**
	 * Searches depth first by identity of the Command and returns the first match, or null when
	 * there is no submenu or no match.
	 */
	public final CommandItem findItem(final Command command) {
		if (!hasSubMenu) {
			return null;
		}
		for (int i = 0; i < subMenu.size(); ++i) {
			final CommandItem sub = (CommandItem) subMenu.get(i);
			if (sub.command == command) {
				return sub;
			}
			if (sub.hasSubMenu) {
				final CommandItem cmd = sub.findItem(command);
				if (cmd != null) {
					return cmd;
				}
			}
		}
		return null;
	}

	public final void tick(final long frameTime, final Bounds event) {
		super.tick(frameTime, event);
		// The submenu only animates while it is open and this entry is attached.
		if (subMenuOpen && attached) {
			subMenu.tick(frameTime, event);
		}
	}

	protected final void onHide() {
		// An open submenu is closed when the entry hides, so it is not shown open again later.
		if (hasSubMenu) {
			subMenu.onHide();
			if (subMenuOpen) {
				setSubMenuOpen(false);
			}
		}
		super.onHide();
	}

	public final Command getCommand() {
		return command;
	}

	static {
		// The measured width is discarded; the call's effect is to load Theme and its font when
		// this class initialises.
		Theme.digitMetricFont.stringWidth("*");
	}
}
