package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The table of the simpletable tag: an optional row of headings over a grid of strings, one line
 * per row. Columns share the width evenly, or are split at given points. Taken from and given
 * back to the ObjectPool as kind 7.
 */
public final class SimpleTable extends Item {
    /** Fixed column widths in pixels; 0 (or none) lets the column take its share. */
    public int[] columnWidths;
    private String[] headers;
    private StringGrid grid;
    private int mode;
    private int[] splitPoints;
    private boolean splitInPercent;
    private Font font;

    public SimpleTable(final String label, final ItemStyle style) {
        super(label, 0, 0, style);
        this.itemType = 7;
    }

    public final void setHeaders(final String[] headers) {
        this.headers = headers;
        this.invalidate();
    }

    public final void setGrid(final StringGrid grid) {
        this.grid = grid;
        this.invalidate();
    }

    /**
     * The grid is kept by row, so the column comes first here and second in the grid.
     */
    public final void setCell(final int column, final int row, final String text) {
        this.grid.setCell(row, column, text);
    }

    public final int getMode() {
        return this.mode;
    }

    public final void setMode(final int mode) {
        this.mode = mode;
    }

    /**
     * The columns end at the given points, in percent of the width when percent is true, else in
     * pixels; the last column takes the rest.
     */
    public final void setSplitPoints(final int[] points, final boolean percent) {
        this.splitPoints = points;
        this.splitInPercent = percent;
        this.invalidate();
    }

    public final void applyStyle(final ItemStyle style) {
        super.applyStyle(style);
        this.font = style.font;
    }

    private int getColumnCount() {
        // A grid with columns decides the count; headers set it only when the grid is missing or
        // has no columns.
        if (this.grid != null && this.grid.getCols() > 0) {
            return this.grid.getCols();
        }
        return this.headers != null ? this.headers.length : 0;
    }

    private int getRowHeight() {
        // Filling in the default font here also gives paintContent a font, since it calls this
        // before setFont.
        if (this.font == null) {
            this.font = Font.getDefaultFont();
        }
        return TextUtils.fontHeight(this.font) + this.paddingVertical;
    }

    protected final void layout(final int firstLineWidth, final int availWidth) {
        int rows = this.grid != null ? this.grid.getRows() : 0;
        if (this.headers != null) {
            ++rows;
        }
        this.width = availWidth;
        this.height = rows * this.getRowHeight();
    }

    /**
     * Left edge of a column, relative to the table; column == count gives the right edge.
     */
    private int columnLeft(final int column, final int count) {
        if (column <= 0) {
            return 0;
        }
        if (column >= count) {
            return this.width;
        }
        // Split points win over fixed widths; point column - 1 is where column starts: 40 percent
        // of a 200-pixel table gives 80.
        if (this.splitPoints != null && column - 1 < this.splitPoints.length) {
            final int point = this.splitPoints[column - 1];
            return this.splitInPercent ? this.width * point / 100 : point;
        }
        if (this.columnWidths != null && column - 1 < this.columnWidths.length && this.columnWidths[column - 1] > 0) {
            // A fixed width adds onto the previous column's left edge, recursing down to column 0.
            return this.columnLeft(column - 1, count) + this.columnWidths[column - 1];
        }
        // Otherwise an even share: column 2 of 3 in 300 pixels starts at 200.
        return this.width * column / count;
    }

    protected final void paintContent(final int x, final int y, final int leftBorder, final int rightBorder, final Graphics g) {
        final int count = this.getColumnCount();
        if (count <= 0) {
            return;
        }
        final int rowHeight = this.getRowHeight();
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        g.setFont(this.font);
        g.setColor(this.style != null ? this.style.getFontColor() : 0);
        int top = y;
        final int rows = this.grid != null ? this.grid.getRows() : 0;
        // Row -1 stands for the heading row, painted first.
        for (int row = this.headers != null ? -1 : 0; row < rows; ++row) {
            for (int column = 0; column < count; ++column) {
                String text;
                if (row < 0) {
                    text = column < this.headers.length ? this.headers[column] : null;
                } else {
                    text = column < this.grid.getCols() ? this.grid.getCell(row, column) : null;
                }
                if (text != null) {
                    final int left = x + this.columnLeft(column, count);
                    // The clip is restored before each cell so one cell's narrowing does not
                    // shrink the next.
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                    // The cell is clipped at the next column's edge less the horizontal padding,
                    // so long text is cut.
                    g.clipRect(left, top, x + this.columnLeft(column + 1, count) - left - this.paddingHorizontal, rowHeight);
                    g.drawString(text, left, top, Graphics.LEFT | Graphics.TOP);
                }
            }
            top += rowHeight;
        }
        // The caller's clip is put back after the last cell.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void reset() {
        super.reset();
        this.columnWidths = null;
        this.headers = null;
        this.grid = null;
        this.mode = 0;
        // The font and the split unit stay as they were.
        this.splitPoints = null;
    }
}
