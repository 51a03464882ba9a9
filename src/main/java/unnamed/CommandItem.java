package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A menu entry for one Command. Once a sub-command is added, it holds a submenu Container of child
 * CommandItems and draws an arrow.
 */
public final class CommandItem
		extends StringItem
{
	protected final Command command;
	public int sortIndex;
	private Container subMenu;
	public int arrowWidth = 5;
	private int arrowOffset;
	private int arrowHeight = 5;
	protected boolean expanded;
	private boolean subMenuOpen;

	public CommandItem(Command comm, Item ownerItem, ItemStyle style) {
		super(null, comm.getLabel(), style);
		kind = 12;
		focusMode = 3;
		command = comm;
		owner = ownerItem;
	}

	public final void addSubCommand(Command command, ItemStyle style) {
		CommandItem subcmd = new CommandItem(command, this, style);
		insertByPriority(subcmd);
	}

	/**
	 * The first call creates the submenu and appends without comparing priorities. Later calls
	 * insert before the first item with a strictly higher priority, so equal priorities keep their
	 * arrival order: priorities [1,3] plus 2 gives [1,2,3].
	 */
	public final void insertByPriority(CommandItem command) {
		boolean inserted = false;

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

			// level counts the CommandItem ancestors. Only the top level gets the header style and
			// wrapping focus.
			if (level == 0) {
				subMenu = new Container(true, Theme.headerStyle);
				subMenu.wrapAround = true;
			} else if (level == 1) {
				subMenu = new Container(true);
			} else if (level == 2) {
				subMenu = new Container(true);
			}

			// From level 3 down, and whenever a container has no style, the owner's style is used.
			if (subMenu == null) {
				subMenu = new Container(true, owner.style);
			} else if (subMenu.style == null) {
				subMenu.style = owner.style;
			}

			expanded = true;
			subMenu.owner = this;
			subMenu.setActive(true);
		} else {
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

		if (!inserted) {
			subMenu.add(command);
		}
	}

	protected final void layout(final int maxWidth, final int maxHeight) {
		int compMaxWidth = maxWidth;
		int compMaxHeight = maxHeight;
		// Room for the arrow is reserved before the text is laid out, then added back to
		// textWidth.
		if (expanded) {
			compMaxWidth -= (arrowWidth + gap);
			compMaxHeight -= (arrowWidth + gap);
		}

		super.layout(compMaxWidth, compMaxHeight);

		if (expanded) {
			textWidth += arrowWidth + gap +  paddingRight;
			if (arrowHeight > lineHeight) {
				lineHeight = arrowHeight;
			} else {
				// The arrow is centred in a taller line; with lineHeight 15 and arrowHeight 5 the
				// offset is 5.
				arrowOffset = (lineHeight - arrowHeight) / 2;
				return;
			}
		}

	}

	public final void paint(final int x, int y, final int left,
			final int right, final Graphics graphics) {
		super.paint(x, y, left, right, graphics);

		if (expanded) {
			final int x0 = right - arrowWidth;
			final int y0 = y + arrowOffset;
			final int y1 = y0 + arrowHeight / 2;

			graphics.fillTriangle(x0, y0, right, y1, x0, y0 + arrowHeight);
			if (subMenuOpen) {
				final int y0orig = y;

				// 子菜单容器区域
				final int clipX = graphics.getClipX();
				final int clipWidth = graphics.getClipWidth();
				final int clipTop = graphics.getClipY() - 1;
				final int clipHeight = graphics.getClipHeight();

				final int maxWidth = clipWidth * 2 / 3;
				final int submenuWidth = subMenu.measureWidth(maxWidth,
						maxWidth);
				final int submenuHeight = subMenu.boundsHeight;

				final int rightX = right + gap;

				int newX;
				// The submenu goes right of the item if it fits in the clip. Otherwise it is
				// right-aligned to the clip, if that keeps it more than 10 px past left. Failing
				// both, it goes left of the item but never before clipX.
				if (rightX + submenuWidth < clipX + clipWidth) {
					newX = rightX;
				} else if (clipX + clipWidth - submenuWidth > left + 10) {
					newX = clipX + clipWidth - (submenuWidth + 1);
				} else {
					newX = Math.max(left - submenuWidth, clipX);
				}

				// Shift up so the bottom stays inside the clip: y 200, height 80 and clip bottom
				// 240 move y to 160.
				if (y + submenuHeight > clipTop + clipHeight) {
					y -= y + submenuHeight - clipTop - clipHeight;
				}

				subMenu.offsetX = newX - left;

				int visibleHeight = clipHeight;
				if (y < clipTop) {
					visibleHeight = submenuHeight;
					if (y < 0) {
						visibleHeight -= (10 - y);
						y = 10;
					}
					graphics.setClip(newX, y, clipWidth, submenuHeight);
				}

				subMenu.setHeight(visibleHeight);
				subMenu.offsetY = y - y0orig;
				subMenu.drawAt(newX, y, newX, newX + submenuWidth, graphics);
			}
		}
	}

	protected final boolean handleKeyPress(final int keyCode,
			final int action) {
		if (!subMenuOpen) {
			if (expanded && focusMode != 0) {
				// Presses of FIRE or RIGHT are only consumed here, unless they come from digit
				// keys 5 or 6. The submenu opens on the matching release.
				if ((action == 8 && keyCode != 53) || (action == 5 && keyCode != 54)) {
					goBack();
					return true;
				}
			} else {
				if (action == 8 && keyCode != 53 && focusMode != 0) {
					return goBack();
				}
				if (action == 5 && keyCode != 54) {
					return true;
				}
			}
		} else {
			if (action != 2 || keyCode == 52) {
				boolean handled = subMenu.handleKeyPress(keyCode, action);
				if (!handled) {
					int count = subMenu.size();
					// With more than 9 entries, the star key is swallowed while the submenu is
					// open.
					if (count > 9 && keyCode == 42) {
						return true;
					}

					// 数字焦点遍历
					if (keyCode >= 48 && keyCode <= 57) {
						// Digit N refers to submenu entry N; 0 and digits above the entry count
						// are ignored.
						int index = keyCode - 48;
						if (index <= count && index > 0) {
							CommandItem item = (CommandItem) subMenu
									.get(index - 1);
							return item.goBack();
						}
					}
				} else {
					return true;
				}
			}
			// Any other key, once the submenu declines it, closes the submenu on release.
			goBack();
			return true;
		}

		return super.handleKeyPress(keyCode, action);
	}

	protected final boolean handleKeyRelease(final int keyCode,
			final int action) {
		if (!interactive && !subMenuOpen) {
			return super.handleKeyRelease(keyCode, action);
		}
		if (!subMenuOpen) {
			if (expanded && focusMode != 0) {
				if ((action == 8 && keyCode != 53) || (action == 5 && keyCode != 54)) {
					deactivate();
					setSubMenuOpen(true);
					return true;
				}
			} else {
				if (action == 8 && keyCode != 53 && focusMode != 0) {
					deactivate();
					ScrollableScreen scrollableScreen = getScreen();
					if (scrollableScreen == null) {
						return true;
					}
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
								item.deactivate();
								// Replaying a FIRE release with keyCode 0 makes the chosen entry
								// fire its command or open its own submenu.
								item.handleKeyRelease(0, 8);
								return true;
							}
						}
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

			setSubMenuOpen(false);
			deactivate();
			return true;
		}
		return super.handleKeyRelease(keyCode, action);
	}

	protected final boolean handlePointerPressed(final int x,
			final int y) {
		boolean handled = false;
		if (subMenuOpen) {
			// Pointer coordinates are shifted into the submenu's frame using the offsets set in
			// paint.
			handled = subMenu.handlePointerPressed(x - subMenu.offsetX, y
					- subMenu.offsetY);
			// A press outside the submenu closes it and is consumed.
			if (!Item.containsPoint(x, y, subMenu)) {
				setSubMenuOpen(false);
				handled = true;
			}
		}

		if (!handled && !super.handlePointerPressed(x, y)) {
			return false;
		} else {
			return true;
		}
	}

	protected final boolean handlePointerReleased(final int x,
			final int y) {
		boolean handled = false;
		if (subMenuOpen) {
			handled = subMenu.handlePointerReleased(x - subMenu.offsetX, y
					- subMenu.offsetY);
			if (!handled) {
				setSubMenuOpen(false);
				handled = true;
			}
		}

		if (!handled && !super.handlePointerReleased(x, y)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Opening requires subMenu to exist. Closing resets its focus to the first entry.
	 */
	private void setSubMenuOpen(final boolean open) {
		subMenuOpen = open;
		if (open) {
			subMenu.onShow();
			subMenu.showAt(canFocus(), 0);
		} else if (subMenu != null) {
			subMenu.onHide();
			subMenu.resetFocus(0);
			subMenu.setFocused(0, false);
		}
	}

	/**
	 * Depth-first search through nested submenus; returns null when this item has no submenu.
	 */
	public final CommandItem findItem(final Command command) {
		if (!expanded) {
			return null;
		}
		for (int i = 0; i < subMenu.size(); ++i) {
			final CommandItem sub = (CommandItem) subMenu.get(i);
			if (sub.command == command) {
				return sub;
			}
			if (sub.expanded) {
				final CommandItem cmd = sub.findItem(command);
				if (cmd != null) {
					return cmd;
				}
			}
		}
		return null;
	}

	public final void update(final long frameTime, final Event event) {
		super.update(frameTime, event);
		if (subMenuOpen && animating) {
			subMenu.update(frameTime, event);
		}
	}

	protected final void onHide() {
		if (expanded) {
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
		Theme.digitMetricFont.stringWidth("*");
	}
}
