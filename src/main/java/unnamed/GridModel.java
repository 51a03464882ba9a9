/*
 * Keeps a columns-by-rows grid of items in one flat row-major array.
 */
package unnamed;

/**
 * A grid of items, columns by rows, behind a GridView.
 */
public final class GridModel {
    private int columns;
    private int rows;
    private Item[] cells;

    public GridModel(final int columns, final int rows) {
        this.columns = columns;
        this.rows = rows;
        this.cells = new Item[columns * rows];
    }

    public final int getColumnCount() {
        return this.columns;
    }

    public final int getRowCount() {
        return this.rows;
    }

    public final Item get(final int column, final int row) {
        // Cell index is row * columns + column; in a 3-column grid, column 1 of row 2 is cell 7.
        return this.cells[row * this.columns + column];
    }

    public final void set(final int column, final int row, final Item item) {
        this.cells[row * this.columns + column] = item;
    }

    /**
     * Resizes the grid; the cells that fit in both sizes keep their items.
     */
    public final void setDimension(final int columns, final int rows) {
        // Only the rectangle common to the old and new sizes is copied, indexed with each array's
        // own column count; cells outside it are dropped, and new cells start null.
        final Item[] cells = new Item[columns * rows];
        for (int row = 0; row < rows && row < this.rows; ++row) {
            for (int column = 0; column < columns && column < this.columns; ++column) {
                cells[row * columns + column] = this.cells[row * this.columns + column];
            }
        }
        this.columns = columns;
        this.rows = rows;
        this.cells = cells;
    }
}
