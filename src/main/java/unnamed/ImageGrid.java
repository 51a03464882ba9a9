/*
 * Lays out equally sized images as a grid across the available width, paints a highlight behind
 * the selected cell and optional overlay images on top, and tracks the selection as an index plus
 * a matching row and column. Every cell is sized from images[0]. Layout yields zero size until the
 * last image slot is filled, and tick invalidates the item once it is. handleKey moves the
 * selection with wraparound and updates the focus rectangle; FIRE on key press, the choose
 * command, or a pointer press followed by release send labels[selectedIndex] to the listener as a
 * "List" event.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ImageGrid - 图片列表
 * 
 * 以网格方式显示图片并支持选择
 */
public final class ImageGrid extends Item implements ItemCommandListener {

    /**
     * Static, shared by every grid; onCommand matches it by identity.
     */
    private static Command chooseCommand = new Command("选择", Command.ITEM, 3);

    /** 图片数组 */
    private Image[] images;

    /** 图片数组（覆盖层）*/
    private Image[] overlays;

    /** 标签数组 */
    public String[] labels;

    /** 选中项背景 */
    private Renderable highlight;

    /** 选择监听器 */
    public ItemEventListener listener;

    /** 网格列数 */
    private int columns;

    /** 网格行数 */
    private int rows;

    /** 总项目数 */
    private int count;

    /** 水平图片间距 */
    private int horizontalGap = 0;
    /**
     * Margins equal the gaps after each layout, so each cell has the gap on both sides of its
     * image.
     */
    private int horizontalMargin = 0;

    /** 垂直图片间距 */
    private int verticalGap = 0;
    private int verticalMargin = 0;

    /** 当前选中索引 */
    private int selectedIndex = 0;

    /** 当前列 */
    private int selectedColumn = 0;

    /** 当前行 */
    private int selectedRow = 0;

    /** 单元格高度 */
    private int cellHeight;

    /** 单元格宽度 */
    private int cellWidth;

    /**
     * Starting column count; layout lowers it by one per pass while minColumns images are wider
     * than availW, and no shown code raises it again.
     */
    private int minColumns = 3;

    /** 行数 */
    private int rowCount = 3;

    /** 按住状态 */
    private boolean pressed = false;

    /** Gaps spread between the rows and between the columns */
    private int rowSpacing;
    /**
     * Width left over after whole cells, split evenly over columns + 1 spaces.
     */
    private int columnSpacing;
    
    /**
     * The default highlight is a white fill; style key 20880 can replace it, and reset installs a
     * different fill.
     */
    public ImageGrid(Image[] images, ItemStyle style) {
        super(null, 0, 3, style);
        highlight = new ColorFill(0xFFFFFF);
        this.images = images;
        addCommand(chooseCommand);
        setListener(this);
    }

    /**
     * Overlays are dropped because their array was sized for the old images; clearing layoutValid
     * makes the next layout recompute the grid.
     */
    public final void setImages(Image[] images) {
        this.images = images;
        overlays = null;
        layoutValid = false;
    }

    /**
     * Replaces one slot in place without invalidating; when this fills the last slot, tick starts
     * the layout.
     */
    public final void setImage(Image image, int index) {
        if (images != null && image != null) {
            if (index >= 0 && index < images.length) {
                images[index] = image;
            }
        }
    }

    protected final void layout(int firstLineWidth, int availW) {
        // icons from the server come after the page is shown, in order: the grid waits for the last (tick)
        if (images == null || images[images.length - 1] == null) {
            height = 0;
            width = 0;
            return;
        }
        // Example: availW 100 and 40-pixel images: 3 × 40 = 120 > 100, so this pass drops to 2
        // columns.
        if ((minColumns * images[0].getWidth()) > availW) {
            minColumns--; /* Auto adjust column number based on image width*/
        }
        // rowCount is the ceiling of images.length / minColumns: 7 images in 2 columns gives 4
        // rows.
        if ((images.length % minColumns) > 0) {
            rowCount = (images.length / minColumns) + 1; /* Count number of rows needed based on column number determined above*/
        } else {
            rowCount = (images.length / minColumns);
        }
        // Spare width split into two gaps per column: availW 100, 2 × 40 used, leaves 20 / 4 = 5.
        horizontalGap = (availW - (minColumns * images[0].getWidth())) / (minColumns << 1);
        if (horizontalGap < 0) {
            horizontalGap = 0;
        }
        horizontalMargin = horizontalGap;
        // Vertical spacing spreads the spare screen height below the style font line over 3·rows +
        // 1 slots.
        verticalGap = ((getScreen().contentHeight - getScreen().theme.font.getHeight())
                - (rowCount * images[0].getHeight()))
                / ((rowCount << 1) + (1 + rowCount));
        // Example: contentHeight 300, font 20, 4 rows of 40: (280 - 160) / (8 + 5) = 9.
        if (verticalGap < 0) {
            verticalGap = 0;
        }
        verticalMargin = verticalGap;
        rowSpacing = verticalGap;
        count = images.length;
        // Cell = image plus a gap on each side: 40 + 5 + 5 = 50 wide.
        cellWidth = images[0].getWidth() + horizontalGap + horizontalMargin;
        cellHeight = images[0].getHeight() + verticalGap + verticalMargin;
        // Columns are recomputed from the cell width and may differ from minColumns. Example: 100
        // / 50 = 2 columns, spacing (100 % 50) / 3 = 0, rows ceil(7 / 2) = 4, height 4 ×
        // cellHeight.
        columns = availW / cellWidth;
        columnSpacing = (availW % cellWidth) / (columns + 1);
        rows = count / columns + (count % columns == 0 ? 0 : 1);
        height = rows * cellHeight;
        width = availW;
    }

    /**
     * Always returns false; it only invalidates while the grid has no height yet and its last
     * image has arrived.
     */
    protected final boolean tick() {
        if (height == 0 && images != null && images[images.length - 1] != null) {
            invalidate();
        }
        return false;
    }

    protected final void paintContent(int offX, int offY, int width, int height, Graphics g) {
        // No layout has happened yet, so nothing is painted.
        if (columns == 0) {
            return;
        }
        int c = 0;
        // c counts cells in the current row; after columns cells, cx returns to the left start and
        // cy moves down by a cell height plus rowSpacing.
        int cx = columnSpacing + horizontalGap;
        int cy = rowSpacing;
        for (int i = 0; i < count; i++) {
            c++;
            if (selectedIndex == i && highlight != null) {
                // When horizontalGap exceeds verticalGap the highlight is trimmed on each side so
                // it extends verticalGap around the image. Example: gaps 9 and 5: it starts 5 left
                // of the image and is cellWidth - 8 wide.
                int clipstartx = horizontalGap;
                int clipwidth = 0;
                if (horizontalGap > verticalGap) {
                    clipstartx = verticalGap;
                    clipwidth = (horizontalGap - verticalGap) << 1;
                }
                highlight.paint(offX + cx - clipstartx, offY + cy,
                        cellWidth - clipwidth, cellHeight, g);
            }

            if (images != null) {
                // Each image is drawn verticalGap below its cell's top, at the cell's x position.
                g.drawImage(images[i], offX + cx, offY + cy + verticalGap,
                        Graphics.TOP | Graphics.LEFT);
            }

            // 如果设置了覆盖层，绘制覆盖层
            if (overlays != null && overlays[i] != null) {
                g.drawImage(overlays[i], offX + cx, offY + cy + verticalGap,
                        Graphics.TOP | Graphics.LEFT);
            }

            cx += cellWidth;
            if (c == columns) {
                c = 0;
                cy += cellHeight + rowSpacing;
                cx = (columnSpacing + horizontalGap);
            }
        }
        // Row and column are rederived from selectedIndex after each paint, so a value set through
        // setSelectedIndex is used by key moves after the next paint.
        selectedRow = selectedIndex / columns;
        selectedColumn = selectedIndex % columns;
    }

    protected final boolean handleKey(int keyCode, int gameAction) {
        // Keys found in ScrollableScreen's left or right code tables return false before any
        // movement.
        if (TextUtils.containsInt(ScrollableScreen.leftKeyCodes, keyCode) ||
                TextUtils.containsInt(ScrollableScreen.rightKeyCodes, keyCode)) {
            return false;
        }

        boolean consumed = false;
        // Only direction keys move, not keypad 4, 6, 8 or 2. LEFT wraps to the previous row's last
        // column and from the top-left to the bottom-right; an empty end cell clamps to the last
        // item. Example: 7 items, 2 columns, from 0: row 3 column 1 is index 7, so it becomes
        // index 6.
        if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
            selectedColumn--;
            if (selectedColumn < 0) {
                selectedColumn = columns - 1;
                selectedRow--;
                if (selectedRow < 0) {
                    selectedRow = rows - 1;
                }
            }
            selectedIndex = selectedRow * columns + selectedColumn;
            if (selectedIndex >= count) {
                selectedIndex = count - 1;
                selectedRow = rows - 1;
                selectedColumn = count - (columns * selectedRow) - 1;
            }
            consumed = true;
        } else if (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
            selectedColumn++;
            if (selectedColumn >= columns) {
                selectedColumn = 0;
                selectedRow++;
                if (selectedRow >= rows) {
                    selectedRow = 0;
                }
            }
            selectedIndex = selectedRow * columns + selectedColumn;
            consumed = true;
        } else if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
            // DOWN moves within a column; past the last row it goes to the top of the next column,
            // and from the last column to column 0.
            selectedRow++;
            if (selectedRow >= rows) {
                selectedRow = 0;
                selectedColumn++;
                if (selectedColumn >= columns) {
                    selectedColumn = 0;
                }
            }
            selectedIndex = selectedRow * columns + selectedColumn;
            consumed = true;
        } else if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
            // UP moves within a column; from the top it goes to the bottom of the previous column,
            // and from column 0 to the last column.
            selectedRow--;
            if (selectedRow < 0) {
                selectedRow = rows - 1;
                selectedColumn--;
                if (selectedColumn < 0) {
                    selectedColumn = columns - 1;
                }
            }
            selectedIndex = selectedRow * columns + selectedColumn;
            // Example: 7 items, 2 columns, UP from 0: row 3 column 1 is index 7, so it moves one
            // row up to index 5.
            if (selectedIndex >= count) {
                // An empty cell of the last row maps to the cell one row up in its column.
                if (rows > 1) {
                    selectedIndex -= columns;
                    selectedRow--;
                } else {
                    selectedIndex = count - 1;
                    selectedRow = rows - 1;
                    selectedColumn = count - (columns * selectedRow) - 1;
                }
            }
            consumed = true;
        } else if (gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
            // 选择由 handleKeyPress 处理
            consumed = true;
        } else {
            consumed = super.handleKey(keyCode, gameAction);
        }

        // Any index still past the end wraps: down from an empty cell to the top of the next
        // column, otherwise to item 0.
        if (selectedIndex >= count) {
            // Example: 7 items, 3 columns, DOWN from index 4 lands on index 7, so selection moves
            // to column 2 and index 2.
            if (gameAction == Canvas.DOWN && rows > 1 && selectedColumn + 1 < columns) {
                selectedColumn++;
                selectedIndex = selectedColumn;
                selectedRow = 0;
            } else {
                selectedIndex = 0;
                selectedRow = 0;
                selectedColumn = 0;
            }
        }
        // The focus rectangle is recomputed after every key, consumed or not, by stepping from the
        // grid origin across selectedColumn columns and down selectedRow rows.
        focusX = columnSpacing + horizontalGap;
        for (int i = 0; i < selectedColumn; i++) {
            focusX += cellWidth + columnSpacing;
        }
        focusWidth = cellWidth;

        focusY = rowSpacing;
        for (int i = 0; i < selectedRow; i++) {
            focusY += cellHeight + rowSpacing;
        }
        focusHeight = cellHeight;

        return consumed;
    }

    /**
     * Direction presses are consumed without action because movement happens in handleKey.
     */
    protected final boolean handleKeyPress(int keyCode, int gameAction) {
        if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
            return true;
        } else if (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
            return true;
        } else if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
            return true;
        } else if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
            return true;
        }
        boolean result;
        if (gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
            if (listener != null) {
                ItemEvent event = new ItemEvent(this);
                event.type = "List";
                // labels must have an entry for every selectable index.
                event.listAction = labels[selectedIndex];
                listener.onEvent(event);
            }
            result = true;
        } else {
            result = super.handleKeyPress(keyCode, gameAction);
        }
        // A key in the left or right code tables returns false even when FIRE already sent the
        // event.
        if (TextUtils.containsInt(ScrollableScreen.leftKeyCodes, keyCode) ||
                TextUtils.containsInt(ScrollableScreen.rightKeyCodes, keyCode)) {
            return false;
        }
        return result;
    }

    /**
     * Hit-tests columns, then rows, in item coordinates offset by the insets; the column hit area
     * is trimmed like the highlight. Only a press on a cell sets pressed, repaints at once and
     * calls handleKey with FIRE, which only consumes it; the event waits for the release.
     */
    protected final boolean handlePress(int x, int y) {
        if (y < 0) return false;
        if (x < 0) return false;
        pressed = false;
        int cellStart = columnSpacing + insetX;
        int cellSize = cellWidth;
        if (horizontalGap > verticalGap) {
            cellStart = columnSpacing + insetX + (horizontalGap - verticalGap);
            cellSize = cellWidth - ((horizontalGap - verticalGap) << 1);
        }
        boolean found = false;
        for (int i = 0; i < columns; i++) {
            if (x >= cellStart && x <= cellStart + cellSize) {
                selectedColumn = i;
                found = true;
                break;
            }
            cellStart += cellWidth + columnSpacing;
        }
        if (!found) return false;
        cellStart = rowSpacing + insetY;
        cellSize = cellHeight;
        found = false;
        for (int i = 0; i < rows; i++) {
            if (y >= cellStart && y <= cellStart + cellSize) {
                selectedRow = i;
                found = true;
                break;
            }
            cellStart += cellHeight + rowSpacing;
        }
        if (!found) return false;
        pressed = true;
        selectedIndex = selectedRow * columns + selectedColumn;
        invalidate();
        getScreen().serviceRepaints();
        return handleKey(-1, Canvas.FIRE);
    }

    protected final boolean handleRelease(int x, int y) {
        if (y < 0) return false;
        if (x < 0) return false;
        if (pressed) {
            pressed = false;
            // The key code -1 is not KEY_NUM5, so the FIRE branch runs and the listener gets the
            // event.
            return handleKeyPress(-1, Canvas.FIRE);
        }
        return false;
    }

    /**
     * 设置样式
     *
     * @param style 样式
     */
    public final void applyStyle(ItemStyle style) {
        super.applyStyle(style);
        Object obj;
        // A style object under key 20880 becomes the highlight and must be a Renderable.
        if ((obj = style.getObject(20880)) != null) {
            highlight = (Renderable) obj;
        }
    }

    /**
     * 命令处理器
     *
     * @param cmd 触发的命令
     * @param selected 相关项
     */
    public final void onCommand(Command cmd, Item selected) {
        // Sends the same "List" event as FIRE for the current selection.
        if (cmd == chooseCommand) {
            if (listener != null) {
                ItemEvent event = new ItemEvent(this);
                event.type = "List";
                event.listAction = labels[selectedIndex];
                listener.onEvent(event);
            }
        }
    }

    /**
     * 设置当前索引
     *
     * @param idx 索引
     */
    public final void setSelectedIndex(int idx) {
        // Not range-checked; row and column follow it at the next paint.
        selectedIndex = idx;
    }

    /**
     * 重置ImageGrid
     */
    public final void reset() {
        // Clears images, labels and listener, and zeroes the sizes and selection, so paintContent
        // draws nothing until a new layout.
        super.reset();
        images = null;
        overlays = null;
        labels = null;
        highlight = new ColorFill(0xEEAA88);
        listener = null;
        columns = 0;
        rows = 0;
        count = 0;
        selectedIndex = 0;
        selectedColumn = 0;
        selectedRow = 0;
        cellHeight = 0;
        cellWidth = 0;
    }
    
    /**
     * 设置指定索引位置的覆盖层图片
     *
     * @param overlay 覆盖层图片
     * @param index   位置索引
     */
    public final void setOverlay(Image overlay, int index) {
        if (images != null && overlay != null) {
            if (index >= 0 && index < images.length) {
                if (overlays == null) {
                    // The overlay array takes the image count at first use; setImages and reset
                    // drop it with the images it belongs to.
                    overlays = new Image[images.length];
                }
                overlays[index] = overlay;
            }
        }
    }
    
    /**
     * 清除指定位置的覆盖层
     *
     * @param index 位置索引
     */
    public final void clearOverlay(int index) {
        // Reads images.length before checking overlays.
        if (index >= 0 && index < images.length && overlays != null) {
            overlays[index] = null;
        }
    }
}
