/*
 * Base for items that hold child items, keep one focused child and route input to it. Children sit
 * in a list that is locked while adding and copied into an array cache that is rebuilt whenever
 * layout is invalid. focusChild gives the container's style to the newly focused child, returns
 * the previous child's saved style, and copies the child's focus rectangle into container
 * coordinates. Key, key-repeat, pointer and command events go to the focused child first; keys the
 * child leaves in handleKey and handleKeyRepeat go to the subclass's handleUnmatched, while
 * presses that miss the focused child move focus to the focusable child under the point.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * WidgetContainer - 容器（自定义，非标准MIDP类）
 *
 * 管理子项并在子项之间移动焦点。
 */
public abstract class WidgetContainer extends Item {

    // ---- 子列表 ---

    protected ObjectList children = new ObjectList();

    /**
     * Array copy of children; addChild clears layoutValid so the next getChildren rebuilds it.
     */
    protected Item[] childCache;

    // ---- 焦点 ----

    /** 焦点子项被替换前的样式，失去焦点时恢复 */
    protected ItemStyle focusCursor;

    /**
     * Child holding focus, with focusIndex its position in the children array; null and -1 while
     * nothing is focused.
     */
    protected Item focused;

    public int focusIndex = -1;

    public WidgetContainer() {
        itemType = 15;
    }

    /**
     * 构造函数
     *
     * @param text 未使用
     * @param unusedA 未使用
     * @param unusedB 未使用
     * @param style 样式
     */
    public WidgetContainer(String text, int unusedA, int unusedB, ItemStyle style) {
        super(null, 0, 3, style);
        itemType = 15;
    }

    /**
     * 向容器添加子项
     *
     * @param item 要添加的子项
     */
    public final void addChild(Item item) {
        // Under the list lock, the child's posY and focusX are reset (-9999 marks a child without
        // its own focus rectangle), it is linked to this container, and both this container's and
        // its parent's layouts are marked invalid. A child added while the container is attached
        // gets onShow at once.
        synchronized (children) {
            item.posY = 0;
            item.focusX = -9999;
            item.parent = this;
            children.add(item);
            layoutValid = false;
            if (parent != null) {
                parent.layoutValid = false;
            }
            if (attached) {
                item.onShow();
            }
        }
        invalidate();
    }

    /**
     * 获取当前子项
     *
     * @return 焦点子项
     */
    public final Item getFocused() {
        return focused;
    }

    /**
     * 获取所有子项
     *
     * @return 子项对象列表
     */
    public final Item[] getChildren() {
        // The cached array is reused only while layout is valid.
        if (!layoutValid || childCache == null) {
            childCache = (Item[]) children.toArray(new Item[children.size()]);
        }
        return childCache;
    }

    /**
     * 将焦点移至指定子项
     *
     * @param index 子项的索引
     * @param item 新的焦点子项
     * @param direction 焦点移动方向
     */
    protected final void focusChild(int index, Item item, int direction) {
        Item old;
        int savedSelW = 0;
        int savedSelH = 0;
        int savedSelI = 0;
        int savedW;
        int savedH;
        int savedI;
        boolean sizeChanged;

        // Refocusing the same active child at the same index does nothing.
        if (index == focusIndex && item.active && item == focused) {
            return;
        }

        sizeChanged = false;

        if (focused != null) {
            old = focused;
            // Size and flags are saved before releaseFocus, which hands back the style saved when
            // this child took focus, or Theme.blankStyle when none was saved.
            savedSelW = old.itemWidth;
            savedSelH = old.itemHeight;
            savedSelI = old.flags;

            if (focusCursor != null) {
                old.releaseFocus(focusCursor);
            } else {
                old.releaseFocus(Theme.blankStyle);
            }

            // Only when the container is laid out is the old child remeasured; any change in
            // width, height or flags marks that child, and later the container, for relayout.
            if (layoutValid) {
                savedW = old.measureWidth(layoutWidth, layoutWidth);
                savedH = old.itemHeight;
                savedI = old.flags;
                if (savedW != savedSelW || savedH != savedSelH || savedI != savedSelI) {
                    sizeChanged = true;
                    old.layoutValid = false;
                }
            }
        }

        savedSelW = item.itemWidth;
        savedSelH = item.itemHeight;
        savedSelI = item.flags;
        // swapStyle puts the container's style on the child and returns its previous style, kept
        // for the next release.
        focusCursor = item.swapStyle(style, direction);

        focusIndex = index;
        focused = item;

        if (layoutValid) {
            savedW = item.measureWidth(layoutWidth, layoutWidth);
            savedH = item.itemHeight;
            savedI = item.flags;
            if (savedW != savedSelW || savedH != savedSelH || savedI != savedSelI) {
                sizeChanged = true;
                item.layoutValid = false;
            }

            // A child with its own focus rectangle has it offset by its position and insets;
            // otherwise its whole bounds are used.
            if (item.focusX != -9999) {
                focusX = item.posX + item.insetX + item.focusX;
                focusY = item.posY + item.insetY + item.focusY;
                focusWidth = item.focusWidth;
                focusHeight = item.focusHeight;
            } else {
                focusX = item.posX;
                focusY = item.posY;
                focusWidth = item.itemWidth;
                focusHeight = item.itemHeight;
            }
        }

        // The container stays laid out only if neither child changed size; this method never marks
        // it valid.
        if (layoutValid) {
            layoutValid = !sizeChanged;
        }
    }

    /**
     * 根据方向按键的状态移动内部项目焦点
     *
     * @param down 指示是否向下移动
     * @param mode 移动模式
     */
    protected final boolean shiftFocus(boolean down, int mode) {
        Item item;
        Item[] items;
        int sel;

        // Returns true only when focus actually moved.
        if ((items = getChildren()) == null || items.length == 0) return false;

        if ((sel = focusIndex) > items.length) {
            sel = items.length - 2;
        }
        // With no focus, sel starts before the first child when moving down and after the last when
        // moving up.
        if (sel < 0) {
            sel = down ? -1 : items.length;
        }

        item = null;
        // Steps one child at a time, skipping children with focusMode 0, and stops at either end
        // without wrapping. Example: focus modes 1, 0, 1 with focus on 0: moving down skips 1 and
        // focuses 2.
        do {
            if (down) {
                if (++sel >= items.length) {
                    break;
                }
            } else if (--sel < 0) {
                break;
            }
        } while ((item = items[sel]).focusMode == 0);

        // After a break at an end, item is null or the last skipped child, so the focusMode check
        // keeps it from being focused.
        if (item != null && item.focusMode != 0 && item != focused) {
            // The direction values equal Canvas.UP (1) and Canvas.DOWN (6) and are passed on to
            // swapStyle.
            int m = 1;
            if (down) {
                m = 6;
            }
            focusChild(sel, item, m);
            return true;
        }

        return false;
    }

    /**
     * 通知容器所有子节点在大小或内容可能已更改；
     * 调用子项的 refreshLayout()。
     */
    protected final void refreshChildren() {
        // Invalidates every child in the cached array.
        Item[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            Item item;
            (item = children[i]).invalidate();
        }
    }

    // ---- Item生命周期处理器 ----

    /**
     * 处理命令
     * 先自行处理，未处理时再交给当前获得焦点的子项
     * 
     * @param value 命令
     */
    protected final boolean handleCommand(Command value) {
        boolean handled;
        // The container's own command handling runs first; the focused child only sees commands it
        // declines.
        if ((handled = super.handleCommand(value)) != true) {
            if (focused != null) {
                handled = focused.handleCommand(value);
            }
        }
        return handled;
    }

    /**
     * 处理指针按下
     * 先让当前获得焦点的子项有机会处理，找不到才自行处理
     * 
     * @param x 按下位置的X坐标
     * @param y 按下位置的Y坐标
     */
    protected final boolean handlePress(int x, int y) {
        // Coordinates are moved into content space; each child then gets them relative to its own
        // position.
        x -= insetX;
        y -= insetY;
        Item focus;
        boolean handled;
        if ((focus = focused) == null ||
                (handled = focus.handlePress(x - focus.posX, y - focus.posY)) == false) {
            // If the focused child declines the press and the point is inside the container but
            // outside that child, the first other focusable child under the point takes focus
            // (direction 0) and receives the press. Returns false when no such child is found, or
            // when the point lies on the focused child.
            if (containsPoint(x, y) && (focus == null ||
                    focus.containsPoint(x - focus.posX, y - focus.posY) == false)) {
                Item[] children = getChildren();
                for (int i = 0; i < children.length; i++) {
                    Item child = children[i];
                    int newX = x - child.posX;
                    int newY = y - child.posY;
                    if (i != focusIndex && child.focusMode != 0 &&
                            child.containsPoint(newX, newY)) {
                        focusChild(i, child, 0);
                        child.handlePress(newX, newY);
                        return true;
                    }
                }
                return false;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * 处理指针释放
     * 先让当前获得焦点的子项有机会处理刚才的按压动作，找不到才自行处理
     * 
     * @param x 释放位置的X坐标
     * @param y 释放位置的Y坐标
     */
    protected boolean handleRelease(int x, int y) {
        Item item;
        int maxFocusY = Math.max(height, focusY + focusHeight);
        if (focused != null && focused.posY + focused.itemHeight > maxFocusY) {
            maxFocusY = focused.posY;
            maxFocusY += focused.itemHeight;
        }
        x -= insetX;
        y -= insetY;
        item = focused;
        if (item != null) {
            // If the focused child declines the release but the point is on it, false is returned
            // without trying other children.
            if (item.handleRelease(x - item.posX, y - item.posY) == true) {
                return true;
            } else if (item.containsPoint(x - item.posX, y - item.posY)) {
                return false;
            }
        }
        if (containsPoint(x, y)) {
            Item[] children = getChildren();
            for (int i = 0; i < children.length; i++) {
                Item child = children[i];
                int newX = x - child.posX;
                int newY = y - child.posY;
                if (i != focusIndex && child.focusMode != 0 &&
                        child.containsPoint(newX, newY)) {
                    // Another child under the point receives the release without a change of
                    // focus.
                    child.handleRelease(newX, newY);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 处理键盘按键
     * 先让当前获得焦点的子项有机会处理，找不到才自行处理
     * 
     * @param keyCode 按下的键的代码
     * @param gameAction 按键对应的游戏动作
     */
    protected boolean handleKey(int keyCode, int gameAction) {
        int szChildren;
        Item item;
        boolean handled;
        // With no children the key is not consumed and handleUnmatched is not called.
        if ((szChildren = children.size()) != 0) {
            if ((item = focused) != null) {
                if (!item.layoutValid) {
                    // A child with invalid layout is resized to the container's width before it
                    // handles the key.
                    item.sizeChanged(layoutWidth, layoutWidth);
                }
                if ((handled = item.handleKey(keyCode, gameAction)) != false) {
                    // After the child consumes a key, its focus rectangle is copied into container
                    // coordinates the same way as in focusChild.
                    if (item.focusX != -9999) {
                        focusX = item.posX + item.insetX + item.focusX;
                        focusY = item.posY + item.insetY + item.focusY;
                        focusWidth = item.focusWidth;
                        focusHeight = item.focusHeight;
                    } else {
                        focusX = item.posX;
                        focusY = item.posY;
                        focusWidth = item.itemWidth;
                        focusHeight = item.itemHeight;
                    }
                    return true;
                }
            }
        } else {
            return false;
        }
        return handleUnmatched(keyCode, gameAction);
    }

    /**
     * 按键事件分发
     * 先让当前获得焦点的子项有机会处理，找不到才自行处理
     * 
     * @param keyCode 按键编码
     * @param gameAction 按键对应的游戏动作
     */
    protected final boolean handleKeyPress(int keyCode, int gameAction) {
        Item item;
        boolean dispatched;
        if (children.size() == 0) {
            return false;
        }
        if ((item = focused) != null && (dispatched = item.handleKeyPress(keyCode, gameAction)) != false) {
            return true;
        }
        // Presses the focused child leaves go to the superclass, not to handleUnmatched.
        return super.handleKeyPress(keyCode, gameAction);
    }

    /**
     * 先交给当前获得焦点的子项处理，未处理时调用 handleUnmatched
     */
    protected final boolean handleKeyRepeat(int keyCode, int gameAction) {
        Item item;
        boolean dispatched;
        if (children.size() == 0) {
            return false;
        }
        if ((item = focused) != null && (dispatched = item.handleKeyRepeat(keyCode, gameAction)) != false) {
            return true;
        }
        return handleUnmatched(keyCode, gameAction);
    }

    /**
     * 子类处理焦点子项未处理的按键
     * 
     * @param keyCode 按键编码
     * @param gameAction 按键对应的游戏动作
     */
    protected abstract boolean handleUnmatched(int keyCode, int gameAction);
}
