/*
 * Arranges a Container's children, either as one vertical list or as a grid of columnCount
 * columns. place writes each child's posX and posY and the total extent into originX and originY.
 * paint draws every visible child, with the focused one last so it lies on top. hitTest moves
 * focus with the arrow keys through moveFocus and the container's focusItem. The inherited height
 * value is used throughout as the gap between rows and columns. place must run before paint or
 * hitTest, since both read menu, columnWidths and focusIndex, which place sets.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GridLayout
        extends LayoutElement {
    // 选中项
    protected transient Item selectedItem; // 获得焦点的子组件
    /**
     * -1 until place or select records a focused index.
     */
    protected int focusIndex = -1;
    /**
     * Set by place to 3 when any child can take focus and to 0 otherwise.
     */
    protected int indicatorMode;
    /**
     * Null until place runs; paint, hitTest and moveFocus read their items from it.
     */
    protected transient Container menu;

    /**
     * 0 is the list, 1 the equal column widths, 2 widths that fit content, and 3 explicit widths
     * from the style. loadFrom sets it.
     */
    private int layoutMode;

    private int columnCount;
    private int[] columnWidths;
    private int[] rowHeights;
    private int rowCount;
    protected boolean wrapAround;
    protected boolean cyclic;
    /**
     * False in list mode, so LEFT and RIGHT are ignored there. multiRow is false for a one-row
     * grid, so UP and DOWN are ignored there.
     */
    private boolean multiColumn;
    private boolean multiRow;

    protected GridLayout() {
        layoutMode = 0;
        wrapAround = true;
        cyclic = true;
        multiColumn = true;
        multiRow = true;
    }

    protected final void place(final Item container,
                               final int limit, final int available) {
        Container box = (Container) container;
        focusIndex = box.getFocusedIndex();
        selectedItem = box.getFocusedItem();
        wrapAround = box.wrapAround;
        // Wraparound is turned off when the owning container holds other items besides this one.
        if (box.owner instanceof Container && ((Container) box.owner).getItems().length > 1) {
            wrapAround = false;
        }
        menu = box;
        Item[] items = box.getItems();

        if (layoutMode != 0 && items.length > 1) {
            multiColumn = true;

            // 按内容宽度分配列宽
            boolean fitContent = layoutMode == 2;

            // Mode 3 keeps the widths parsed by loadFrom. Otherwise fit-content first measures
            // each column at the full width without gaps, and the other modes take an equal share:
            // 200 wide, 3 columns and a gap of 4 give (200 - 8) / 3 = 64.
            if (layoutMode != 3) {
                int cellWidth;
                if (fitContent) {
                    // 计算可用整体宽度（总宽 - 水平间距总和）
                    cellWidth = available - (columnCount - 1) * height;
                } else {
                    // 单列最大宽度
                    cellWidth = (available - (columnCount - 1) * height)
                            / columnCount;
                }
                columnWidths = new int[columnCount];
                for (int c = 0; c < columnCount; c++) {
                    columnWidths[c] = cellWidth;
                }
            }

            // The row count is rounded up, so 7 items in 3 columns give 3 rows.
            rowCount = items.length / columnCount
                    + (items.length % columnCount != 0 ? 1 : 0);
            rowHeights = new int[rowCount];

            int rowHeight = 0;
            int column = 0;
            int row = 0;
            int[] contentWidths = null;
            if (fitContent) {
                contentWidths = new int[columnCount];
            }
            int widest = 0;
            int y = 0;
            boolean hasFocusItem = false;
            int x = 0;

            for (int i = 0; i < items.length; i++) {
                Item item = items[i];
                final int width = columnWidths[column];
                final int itemWidth = item.measureWidth(width, width);
                final int itemHeight = item.measureHeight(width, width);

                if (item.focusMode != 0) {
                    hasFocusItem = true;
                }

                if (itemHeight > rowHeight) {
                    rowHeight = itemHeight;
                }

                if (fitContent && itemWidth > contentWidths[column]) {
                    contentWidths[column] = itemWidth;
                }
                if (itemWidth > widest) {
                    widest = itemWidth;
                }

                column++;
                // These x positions are provisional; the later column pass overwrites every posX.
                item.posX = x;
                item.posY = y;
                x += width;

                // 列切换
                if (column == columnCount) {
                    column = 0;
                    x = 0;
                    rowHeights[row] = rowHeight;
                    // Each full row adds its tallest item plus one gap.
                    y += rowHeight + height;
                    rowHeight = 0;
                    row++;
                }
            }
            if (hasFocusItem) {
                indicatorMode = 3;
            } else {
                indicatorMode = 0;
            }

            // 最后一行未排满
            if (column != 0) {
                y += rowHeight;
            }

            // Columns whose content fits within an even share keep their content width. The wide
            // ones split what the narrow ones leave.
            if (fitContent) {
                int total = available - (columnCount - 1) * height;
                int fairWidth = total / columnCount;
                int narrowSum = 0;
                int wideColumns = columnCount;
                int contentSum = 0;
                for (int c = 0; c < contentWidths.length; c++) {
                    int w = contentWidths[c];
                    if (w <= fairWidth) {
                        narrowSum += w;
                        wideColumns--;
                    }
                    contentSum += w;
                }

                // When all content fits, the content widths are used as they are; for example [40,
                // 60, 50] with a total of 192.
                if (contentSum <= total) {
                    columnWidths = contentWidths;
                } else {
                    // 宽列平分窄列剩余的宽度，并按新宽度重新测量
                    int wideWidth = (total - narrowSum) / wideColumns;
                    int[] fitted = new int[columnCount];
                    y = 0;
                    column = 0;
                    int fittedRow = 0;
                    rowHeight = 0;
                    for (int i = 0; i < items.length; i++) {
                        Item item = items[i];
                        // Cached sizes from the first pass are reused; only items wider than
                        // wideWidth are measured again, and that can make them taller.
                        int itemWidth = item.itemWidth;
                        int itemHeight = item.itemHeight;
                        if (contentWidths[column] <= fairWidth) {
                            fitted[column] = contentWidths[column];
                        } else {
                            if (itemWidth > wideWidth) {
                                itemWidth = item.measureWidth(wideWidth, wideWidth);
                                itemHeight = item.measureHeight(wideWidth, wideWidth);
                            }
                            if (itemWidth > fitted[column]) {
                                fitted[column] = itemWidth;
                            }
                        }

                        column++;
                        if (itemHeight > rowHeight) {
                            rowHeight = itemHeight;
                        }

                        item.posY = y;
                        if (column == columnCount) {
                            column = 0;
                            rowHeights[fittedRow] = rowHeight;
                            y += rowHeight + height;
                            rowHeight = 0;
                            fittedRow++;
                        }
                    }
                    // Each wide column becomes as wide as its widest item after remeasuring.
                    columnWidths = fitted;
                }

                // Only the second pass rebuilt y; the first pass already counted a partly filled
                // last row.
                if (column != 0 && contentSum > total) {
                    y += rowHeight;
                }
            } else if (layoutMode == 1) {
                // Unless bit 0x800 of flags is set, every column takes the width of the
                // widest item.
                if ((flags & 0x800) != 2048) {
                    for (int c = 0; c < columnWidths.length; c++) {
                        columnWidths[c] = widest;
                    }
                }
            }

            // 列计算
            int offsetX = 0; // x 每列坐标偏移量，换行归零
            int col = 0; // 列索引
            for (int i = 0; i < items.length; i++) {
                Item item = items[i];
                item.posX = offsetX;
                // Every column after the first starts one gap after the previous column's width.
                offsetX += columnWidths[col] + height;

                col++;
                if (col == columnCount) {
                    col = 0;
                    offsetX = 0;
                }
            }

            // The sum gives every column a trailing gap, the last one included.
            int totalWidth = 0; // 所有列的宽度+gap的总和
            for (int c = 0; c < columnWidths.length; c++)
                totalWidth += columnWidths[c] + height;

            multiRow = rowCount > 1;
            originX = totalWidth;
            originY = y;
        } else {
            multiColumn = false;
            multiRow = true;

            // With bit 1024 set, the focused item is left out of the widest-item scan and measured
            // separately below.
            boolean containsFocusable = (box.flags & 1024) == 1024;

            int maxWidth = 0;
            int yOffset = 0;

            boolean hasFocusItem = false;
            for (int i = 0; i < items.length; i++) {
                Item item = items[i];
                int itemWidth = item.measureWidth(limit, available);
                final int itemHeight = item.measureHeight(limit, available);

                if (item.focusMode != 0) {
                    hasFocusItem = true;
                }

                // 选中项不占位
                if (containsFocusable && i == focusIndex)
                    itemWidth = 0;

                if (itemWidth > maxWidth)
                    maxWidth = itemWidth;

                item.posY = yOffset;
                item.posX = 0;

                // Every item, the last included, adds height to the total height.
                yOffset += itemHeight + height;
            }
            if (hasFocusItem) {
                indicatorMode = 3;
                // The separate measurement lets the focused item set the list width by its own
                // natural size.
                if (containsFocusable && selectedItem != null) {
                    Item focused = selectedItem;
                    focused.layoutValid = false;
                    int focusedWidth;
                    // useWidth is lifted only for this measurement, so the item reports its
                    // unconstrained width, then it is restored.
                    if (focused.useWidth) {
                        focused.useWidth = false;
                        focusedWidth = focused.measureWidth(available, available);
                        focused.layoutValid = false;
                        focused.useWidth = true;
                    } else {
                        focusedWidth = focused.itemWidth;
                    }

                    if (focusedWidth > maxWidth) {
                        maxWidth = focusedWidth;
                    }
                }
            } else {
                indicatorMode = 0;
            }

            originY = yOffset;
            originX = maxWidth;
        }
    }

    /**
     * 绘制菜单容器，焦点项最后绘制
     */
    protected final void paint(final int x, final int y, final int left, final int right, final Graphics graphics) {
        Item[] items = menu.getItems();
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        int focusLeft = left;
        int focusRight = right;
        if (layoutMode != 0 && items.length != 1) {
            int column = 0;
            for (int i = 0; i < items.length; i++) {
                Item item = items[i];
                int itemX = x + item.posX;
                int itemY = y + item.posY;
                int cellLeft = itemX;
                int cellRight = itemX + columnWidths[column];
                if (i == focusIndex) {
                    focusLeft = cellLeft;
                    focusRight = cellRight;
                } else {
                    drawItem(item, itemX, itemY, cellLeft, cellRight, clipX, clipY, clipWidth, clipHeight, graphics);
                }

                if (++column == columnCount) {
                    column = 0;
                }
            }
        } else {
            for (int i = 0; i < items.length; i++) {
                if (i != focusIndex) {
                    drawItem(items[i], x + items[i].posX, y + items[i].posY, left, right, clipX, clipY, clipWidth, clipHeight, graphics);
                }
            }
        }

        // The selected item is drawn after the loop so it paints over its neighbours.
        if (selectedItem != null) {
            drawItem(selectedItem, x + selectedItem.posX, y + selectedItem.posY, focusLeft, focusRight, clipX, clipY, clipWidth, clipHeight, graphics);
        }
    }

    /**
     * An item is painted when it overlaps the clip horizontally and also vertically. The vertical
     * test passes on either its own box or, when focusX is not -9999, its focus rectangle.
     */
    private static void drawItem(Item item, int posX, int posY, int left, int right, int clipX, int clipY, int clipWidth, int clipHeight, final Graphics graphics) {
        if ((posY < clipY + clipHeight && posY + item.itemHeight > clipY
                || item.focusX != -9999
                && posY + item.focusY < clipY + clipHeight
                && posY + item.focusY + item.focusHeight > clipY)
                && posX < clipX + clipWidth
                && posX + item.itemWidth > clipX)
            item.paint(posX, posY, left, right, graphics);
    }

    /**
     * offset moves the start index before the single steps below. With wrapAround, forward offsets
     * wrap by modulo and backward ones add the length when negative; without it, a move past either
     * end finds nothing. With 3 columns, DOWN from index 1 starts at 3 and steps to 4.
     */
    private Item moveFocus(boolean forward, int offset,
                           Item[] items) {
        // With wrapAround, a forward offset wraps by modulo: DOWN from index 6 of 7 items in 3
        // columns gives 8 % 7 = 1, then steps to 2. UP from 4 gives 2, then steps to 1, the cell
        // directly above.
        int index = focusIndex + offset;
        if (offset != 0 && wrapAround) {
            if (!forward) {
                if (index < 0) {
                    index = items.length + index;
                }
            } else {
                index %= items.length;
            }
        }

        Item item = null;
        // Allows at most one wrap, so a scan that finds no focusable item stops instead of looping
        // forever.
        boolean cycle = wrapAround;

        do {
            if (forward) {
                if (++index >= items.length) {
                    if (!cycle) {
                        break;
                    }
                    cycle = false;
                    index = 0;
                }
            } else if (--index < 0) {
                if (!cycle) {
                    break;
                }
                cycle = false;
                index = items.length - 1;
            }
        } while ((item = items[index]).focusMode == 0);

        // Null when the scan ended on a non-focusable item or landed on the item that already has
        // focus.
        if (item == null || item.focusMode == 0 || item == selectedItem) {
            return null;
        }

        // 6 and 1 are the values of Canvas.DOWN and Canvas.UP, telling focusItem which way focus
        // moved.
        int direction;
        if (focusIndex < index) {
            direction = 6;
        } else if (focusIndex == index) {
            direction = 0;
        } else {
            direction = 1;
        }

        menu.focusItem(index, item, direction);
        return item;
    }

    public final void configure(final ItemStyle style) {
        loadFrom(style);
    }

    protected final void restore(final ItemStyle style) {
        loadFrom(style);
    }

    /**
     * Style key 4 gives the column count and key 5 the width rule. Without key 4, columnCount and
     * layoutMode keep their old values.
     */
    protected final void loadFrom(ItemStyle style) {
        super.loadFrom(style);
        Integer columnCount = style.getInteger(4);
        if (columnCount != null) {
            this.columnCount = columnCount;
            layoutMode = 2;
            String widthStr;
            // "normal" or a missing key 5 leaves fit-content mode 2.
            if ((widthStr = style.getString(5)) != null) {
                if ("equal".equals(widthStr)) {
                    layoutMode = 1;
                    return;
                }
                if ("normal".equals(widthStr)) {
                    return;
                }
                ObjectList v = null;
                char[] chs = widthStr.toCharArray();
                int last = 0;
                // Splits on commas: "30,50,40" gives three parts, and a string with no comma stays
                // one part.
                for (int i = 0; i < chs.length; i++) {
                    if (chs[i] == ',') {
                        if (v == null) {
                            v = new ObjectList();
                        }
                        v.add(new String(chs, last, i - last));
                        last = i + 1;
                    }
                }
                String[] splited;
                if (v == null) {
                    splited = new String[]{widthStr};
                } else {
                    v.add(new String(chs, last, chs.length - last));
                    splited = (String[]) v
                            .toArray(new String[v.size()]);
                }
                // The widths are used only when their count matches the columns: "30,50" with 3
                // columns falls back to mode 2. A non-numeric part makes parseInt throw
                // NumberFormatException.
                if (splited.length == this.columnCount) {
                    layoutMode = 3;
                    columnWidths = new int[this.columnCount];
                    for (int i = 0; i < splited.length; i++) {
                        columnWidths[i] = Integer.parseInt(splited[i]);
                    }
                    layoutMode = 3;
                } else {
                    layoutMode = 2;
                }
            }
        }
    }

    /**
     * Despite its name, this handles navigation keys and returns true only when focus moved. Digit
     * keys 6, 8, 4 and 2 mapped to arrows are excluded, so only dedicated arrow keys move focus.
     */
    public final boolean hitTest(int keyCode, int action) {
        Item selected = null;
        Item[] items = menu.getItems();
        // 右，下
        if ((multiColumn && action == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)
                || (multiRow && action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8)) {
            if (action == Canvas.DOWN && layoutMode != 0) {
                // In a grid, DOWN adds columnCount - 1 before the single step, so focus moves a
                // whole row; UP mirrors it.
                selected = moveFocus(true, columnCount - 1,
                        items);
            } else {
                selected = moveFocus(true, 0, items);
            }
            // 左，上
        } else if ((multiColumn && action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4)
                || (multiRow && action == Canvas.UP && keyCode != Canvas.KEY_NUM2)) {
            if (action == Canvas.UP && layoutMode != 0) {
                selected = moveFocus(false, -(columnCount - 1),
                        items);
            } else {
                selected = moveFocus(false, 0, items);
            }
        }

        return selected != null;
    }

    protected final boolean isAllowedFor(Item owner) {
        return owner instanceof Container;
    }

    /**
     * 设置焦点项并对其应用样式
     */
    public final ItemStyle select(final int focusIndex,
                                  final Item focusedItem, final int selectMode, final ItemStyle style) {
        this.focusIndex = focusIndex;
        selectedItem = focusedItem;
        // Records the focus for paint and moveFocus before restyling the item; returns whatever
        // swapStyle returns.
        return focusedItem.swapStyle(style, selectMode);
    }
}
