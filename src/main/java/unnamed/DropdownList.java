/*
 * A form field that shows the chosen choice as its text, with an arrow box at its right edge.
 * Fire, the select command or a pointer press opens the choices, either as a list painted under
 * the field (mode 1) or as a separate ChoiceScreen (mode 2). The selection lives only in the
 * ChoiceItem objects' selected flags, so findSelectedIndex scans the list on each call, while
 * cursor tracks the highlighted row. Committing from the embedded list, from the popup or through
 * selectByText all goes through selectIndex, which moves the flag and refreshes the label. The
 * popup is built on first use and dropped whenever the items change.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * DropdownList - 存粹的下拉列表框
 */
public final class DropdownList extends StringItem implements FormField, ItemCommandListener, CommandListener {
    /**
     * Choices in display order; cursor, selectIndex and the popup all use indexes into this list.
     */
    private final ObjectList items = new ObjectList();
    private String placeholder;
    /** Script run when the selection changes */
    public String changeAction;
    /**
     * Highlighted row while the list is open; each layout resets it to the selected index, or to 0
     * when nothing is selected.
     */
    private int cursor;
    /**
     * Row height, read from the font once in the constructor; it is also the width of the arrow
     * box and the amount the text area is narrowed by.
     */
    private int itemHeight;
    /** 下拉框显示模式：1 嵌入展开，2 弹出列表 */
    private int mode;
    /**
     * Added to the popup so the user can return without choosing.
     */
    private Command backCommand = new Command(" 返回", Command.BACK, 1);
    /**
     * Static and shared by every instance; handleCommand matches it by identity.
     */
    private static Command selectCommand = new Command("选择", Command.ITEM, 10);

    /**
     * Index the label was last laid out for; updateLabel calls relayout only when the current
     * selection differs from it.
     */
    private int lastSelected;

    /**
     * The public fields checked, selectedIndex and pendingIndex are returned unchanged by
     * needsSign, getEncryptType and getKeyType. selectedIndex is not the chosen choice, which only
     * findSelectedIndex reports.
     */
    public String name; // 作为表单字段
    public boolean checked;
    public int selectedIndex;
    public int pendingIndex;

    /**
     * Null until openPopup builds it; addItem and clearItems set it back to null so the next open
     * rebuilds it from the current items.
     */
    private ChoiceScreen popup;
    private boolean expanded;
    /**
     * Extra height of the open embedded list: items.size() * itemHeight while open, 0 when closed.
     */
    private int expandedHeight;
    /** Width of the field; the embedded list and the arrow box line up with it. */
    private int maxWidth;
    /**
     * When set, layout narrows the field by this item's width if enough room is left.
     */
    private Item sideItem;

    public DropdownList(String title, String placeholder, ItemStyle style) {
        super(title, placeholder, 3, style);
        itemType = 16;
        checked = false;
        selectedIndex = -1;
        pendingIndex = -1;
        this.mode = 1;
        flags |= 0x800;
        this.placeholder = placeholder;
        expanded = false;
        expandedHeight = 0;
        // getFont runs before itemHeight is read from super.font.
        getFont();
        itemHeight = TextUtils.fontHeight(super.font);
        addCommand(selectCommand);
    }

    /**
     * 添加选项
     *
     * @param item 选项项目
     */
    public final int addItem(ChoiceItem item) {
        // Returns the new item's index; clearing popup makes the next open include the new choice.
        items.add(item);
        popup = null;
        return items.size() - 1;
    }

    /**
     * 清除所有项
     */
    public final void clearItems() {
        items.clear();
        popup = null;
    }

    /**
     * Walks the backing array up to its first null slot and returns the first index whose selected
     * flag is set, or -1. Example: flags false, true, true gives 1.
     */
    public final int findSelectedIndex() {
        Object[] listArray = items.getItems();
        for (int i = 0; i < listArray.length; i++) {
            Object item;
            if ((item = listArray[i]) == null) {
                break;
            }
            if (((ChoiceItem) item).selected) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取指定索引的文本
     */
    private String getItemText(int index) {
        return ((ChoiceItem) items.get(index)).getText();
    }

    /**
     * 选择指定索引的选项
     */
    public final void selectIndex(int index, boolean notify) {
        // Only the first flagged item is cleared before the new one is flagged; the label is then
        // refreshed.
        int oldIndex = findSelectedIndex();
        if (oldIndex != -1) {
            ((ChoiceItem) items.get(oldIndex)).setSelected(false);
        }
        ((ChoiceItem) items.get(index)).setSelected(true);
        updateLabel();
    }

    // ---- Item生命周期处理器 ----

    /**
     * 处理按键
     *
     * @param keyCode 按下的键代码
     * @param gameAction 按键对应的游戏动作
     * @return 是否消费了按键
     */
    protected final boolean handleKey(int keyCode, int gameAction) {
        // While the list is open, DOWN and UP move cursor one row, clamped to 0..size-1, and are
        // consumed. FIRE from a key other than 5 is consumed here; the toggle itself is done in
        // handleKeyPress.
        if (gameAction == Canvas.DOWN) {
            if (expanded) {
                if (cursor < items.size() - 1) {
                    cursor++;
                }
                return true;
            }
        } else if (gameAction == Canvas.UP) {
            if (expanded) {
                if (cursor > 0) {
                    cursor--;
                }
                return true;
            }
        } else if (gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && AppState.display != null) {
            return true;
        }
        return super.handleKey(keyCode, gameAction);
    }

    /**
     * 处理按下
     *
     * @param keyCode 按下的键代码
     * @param gameAction 按键对应的游戏动作
     * @return 是否消费了按键
     */
    protected final boolean handleKeyPress(int keyCode, int gameAction) {
        // Fire closes an open list (mode 1 commits cursor) or opens it: mode 1 sets
        // expandedHeight, mode 2 shows the popup.
        if (gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && AppState.display != null) {
            if (expanded) {
                // 折叠
                expanded = false;
                if (mode == 1) {
                    expandedHeight = 0;
                    // Taken before selectIndex so updateLabel compares the new choice against the
                    // one shown before the press.
                    lastSelected = findSelectedIndex();
                    if (cursor >= 0 && cursor < items.size()) {
                        selectIndex(cursor, true);
                    }
                }
            } else if (mode == 1) {
                // 展开
                expanded = true;
                expandedHeight = items.size() * itemHeight;
            } else if (mode == 2) {
                // 弹出列表
                openPopup();
            }
            return true;
        }
        return super.handleKeyPress(keyCode, gameAction);
    }

    /**
     * 按当前选中项更新显示文本
     */
    private void updateLabel() {
        int idx;
        // With no selection the label shows the placeholder. Relayout happens only on a change;
        // example: lastSelected 2 and index still 2 skips it.
        if ((idx = findSelectedIndex()) == -1) {
            setText(placeholder);
        } else {
            setText(getItemText(idx));
        }
        if (lastSelected != idx) {
            relayout();
            lastSelected = idx;
        }
    }

    // ---- FormField 实现 ----

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return getSelectedText();
    }

    /**
     * Returns the chosen item's value rather than its display text, or null when nothing is
     * selected.
     */
    public final String getSelectedText() {
        if (findSelectedIndex() == -1) {
            return null;
        }
        Object obj;
        if ((obj = items.get(findSelectedIndex())) != null) {
            return ((ChoiceItem) obj).getValue();
        }
        return null;
    }

    public final void selectByText(String text) {
        if (text == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            // Match is by value; only the first equal item is selected.
            if (((ChoiceItem) items.get(i)).getValue().equals(text)) {
                selectIndex(i, true);
                return;
            }
        }
        // With no matching value the selection stays as it was and only the label is refreshed.
        updateLabel();
    }

    public final void clearValue() {
        int oldIndex = findSelectedIndex();
        if (oldIndex != -1) {
            ((ChoiceItem) items.get(oldIndex)).setSelected(false);
        }
        // The text and its single line are set directly to the placeholder; lastSelected is left
        // as it was.
        super.text = placeholder;
        super.lines = new String[]{placeholder};
        relayout();
        requestRepaint();
    }

    // ---- 测量/布局 ----

    protected final void layout(int firstLineWidth, int availWidth) {
        // Both widths are reduced by one itemHeight to leave room for the square arrow box.
        // Example: firstLineWidth 200 and itemHeight 20 lay the text out in 180.
        super.layout(firstLineWidth - itemHeight, availWidth - itemHeight);

        if (sideItem != null) {
            // The field shrinks by the side item's width only if that width plus three row heights
            // is less than firstLineWidth. Example: width 50, itemHeight 20 needs firstLineWidth
            // above 110; otherwise maxWidth keeps its previous value.
            if (sideItem.width + itemHeight + 2 * itemHeight < firstLineWidth) {
                maxWidth = firstLineWidth - sideItem.width;
                super.layout(firstLineWidth - itemHeight - sideItem.width, availWidth - itemHeight - sideItem.width);
            }
        } else {
            maxWidth = firstLineWidth;
        }
        this.cursor = findSelectedIndex();
        if (this.cursor < 0) {
            this.cursor = 0;
        }
    }

    public final void paintContent(int x, int y, int w, int h, Graphics g) {
        super.paintContent(x, y, w, h - itemHeight, g);
        // 嵌入模式下绘制展开的列表
        if (expanded && mode == 1) {
            // The open list is drawn below the field's own height: a white background for all
            // rows, a sky-blue bar on the cursor row, then each choice's text in black 2 pixels
            // below its row top.
            g.setColor(0xFFFFFF);
            g.fillRect(x, y + height, maxWidth - 2, itemHeight * items.size());

            g.setColor(0x87CEEB);
            g.fillRect(x, y + height + itemHeight * cursor, maxWidth - 2, itemHeight);

            for (int i = 0; i < items.size(); i++) {
                // 绘制文本
                g.setColor(0x000000);
                g.drawString(getItemText(i), x, y + height + 2 + i * itemHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        // 绘制下拉箭头（嵌入模式或弹出模式且未展开时）
        if (mode == 1 || (mode == 2 && !expanded)) {
            // 绘制箭头背景
            g.setColor(color);
            // The arrow box is one row square, one pixel shorter, ending 2 pixels before maxWidth.
            // The triangle points down: apex at y + 2·size, base one size higher. Example:
            // itemHeight 18 gives size 6, apex at y+12, base at y+6 spanning arrowX-6 to arrowX+6.
            g.fillRect(x + maxWidth - 2 - itemHeight, y, itemHeight, itemHeight - 1);
            // 绘制三角形箭头
            g.setColor(0xFFFFFF);
            int arrowSize = itemHeight / 3;
            int arrowX = x + maxWidth - 2 - itemHeight / 2;
            int arrowY = y + arrowSize * 2;
            g.fillTriangle(arrowX, arrowY,
                    arrowX - arrowSize, arrowY - arrowSize,
                    arrowX + arrowSize, arrowY - arrowSize);
        }
    }

    // ---- 事件处理器 ----

    /**
     * 处理指针释放，始终消费该事件
     */
    protected final boolean handleRelease(int x, int y) {
        // Releases are always consumed; all toggling happens on press.
        return true;
    }

    /**
     * 处理按下
     */
    protected final boolean handlePress(int x, int y) {
        boolean hit = false;
        // Outside mode 1, a press anywhere counts while the list is marked open; otherwise the
        // press must land on the item.
        if (mode !=1 && expanded) {
            hit = true;
        }
        if (hit || this.containsPoint(x, y)) {
            if (expanded) {
                // 折叠下拉框
                expanded = false;
                if (mode == 1) {
                    // 选择当前项
                    if (y > height) {
                        // Row under the press, counted from the bottom of the field. Example:
                        // height 20, itemHeight 18, y 40 gives (40-20-1)/18 = 1. A press on the
                        // field itself keeps the cursor row and commits it.
                        cursor = (y - height - 1) / itemHeight;
                        lastSelected = findSelectedIndex();
                    }
                    expandedHeight = 0;
                }
                // A press below the last row leaves cursor out of range, so the selection stays
                // unchanged.
                if (cursor >= 0 && cursor < items.size()) {
                    selectIndex(cursor, true);
                }
            } else if (mode == 1) {
                // 展开下拉框
                expanded = true;
                expandedHeight = items.size() * itemHeight;
            } else if (mode == 2) {
                openPopup();
            }
            return true;
        }
        return super.handlePress(x, y);
    }

    public final boolean needsSign() {
        return checked;
    }

    public final int getEncryptType() {
        return selectedIndex;
    }

    public final int getKeyType() {
        return pendingIndex;
    }

    /**
     * 覆盖ItemStyle
     * 需要交互
     *
     * @param st ItemStyle
     */
    public final void applyStyle(ItemStyle st) {
        super.applyStyle(st);
        // Set after super.applyStyle, so the bit stays set whatever the superclass does to flags.
        flags |= 0x800;
    }

    /**
     * 命令处理器
     *
     * @param cmd 触发的命令
     * @param selected 相关表单项
     */
    public final void onCommand(Command cmd, Item selected) {
        // Forwards to handleCommand; its result is dropped.
        handleCommand(cmd);
    }

    /**
     * 处理命令
     */
    protected final boolean handleCommand(Command cmd) {
        // Same toggling as fire, except lastSelected is saved in every mode and the item is
        // invalidated afterwards.
        if (cmd == selectCommand) {
            if (expanded) {
                // 折叠下拉框
                expanded = false;
                if (mode == 1) {
                    expandedHeight = 0;
                }
                lastSelected = findSelectedIndex();
                if (cursor >= 0 && cursor < items.size()) {
                    selectIndex(cursor, true);
                }
            } else if (mode == 1) {
                // 展开下拉框
                expanded = true;
                expandedHeight = items.size() * itemHeight;
            } else if (mode == 2) {
                openPopup();
            }
            invalidate();
            return true;
        }
        // Back or Stop close an open list without committing the cursor; with the list closed they
        // are not consumed.
        if ((cmd.getCommandType() == Command.BACK || cmd.getCommandType() == Command.STOP)
                && expanded) {
            expanded = false;
            if (mode == 1) {
                expandedHeight = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * 设置显示模式
     *
     * @param newMode 模式
     */
    public final void setMode(int newMode) {
        // Changing the mode does not close an open list; it takes effect on the next toggle and
        // paint.
        mode = newMode;
    }

    /**
     * 弹出ChoiceScreen
     */
    private void openPopup() {
        // The popup is filled on first use and again after the items change.
        if (popup == null) {
            popup = new ChoiceScreen("请选择", 3);
            for (int i = 0; i < items.size(); i++) {
                ChoiceItem item =  (ChoiceItem) items.get(i);
                popup.append(item);
            }
        }
        // 同步当前选中状态
        if (cursor < items.size()) {
            popup.setSelected(cursor, true);
        }
        // Routes the popup's commands to commandAction.
        popup.setCommandListener(this);
        popup.addCommand(backCommand);
        // The screen to return to is the current screen if there is one, else the one already
        // stored, else getScreen().
        if (AppState.currentScreen != null) {
            screen = AppState.currentScreen;
        } else if (screen == null) {
            screen = getScreen();
        }
        Repainter.show(AppState.display, popup);
    }
    
    /**
     * 处理弹出列表的命令
     *
     * @param c 命令
     * @param d 显示
     */
    public final void commandAction(Command c, Displayable d) {
        // Only popup commands are handled. Choosing shows the remembered screen again, then
        // commits the popup's selected index; back returns without changing the selection.
        if (d == popup) {
            if (c == ChoiceScreen.SELECT_COMMAND) {
                // 用户选择后返回
                Repainter.show(AppState.display, screen);
                cursor = popup.getSelectedIndex();
                selectIndex(cursor, true);
            } else if (c == backCommand) {
                Repainter.show(AppState.display, screen);
            }
        }
    }
}
