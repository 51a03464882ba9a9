/*
 * Holds a table as a rectangular String grid plus a parallel int grid, with column names, field
 * names and per-column alignments, and calls every registered TableListener after most changes.
 * setValues checks that every row is non-null and as long as the first, then sets rowCount and
 * columnCount from the grid; removeRow rebuilds both grids without one row and passes the result
 * through setValues. The four-argument constructor stores the strings and names first, then either
 * allocates a zeroed int grid or checks and adopts the given one, and fills default left
 * alignments sized by the column count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 表格模型类
public class TableModel {
    /**
     * Listeners are called in the order they were added; add and remove are synchronized,
     * notification is not.
     */
    private ObjectList listeners = new ObjectList();
    private String[][] values = new String[0][0];
    /**
     * While null, getIntValue returns 0 and setIntValue allocates a zeroed grid of the current
     * size.
     */
    private int[][] intValues = null;
    /**
     * Starts empty, so getColumnCount returns 0 until names are set; a null array falls back to
     * columnCount.
     */
    private String[] columnNames = new String[0];
    private String[] fieldNames = new String[0];
    private int[] columnAlignments;
    /**
     * Length of the first row of the last grid passed to setValues or setIntValues; 0 when that
     * grid had no rows.
     */
    private int columnCount;
    private int rowCount;

    /**
     * 添加表格监听器
     *
     * @param listener 实现TableListener接口的监听器对象
     */
    public synchronized void addListener(TableListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * 移除指定的表格监听器
     *
     * @param listener 要移除的TableListener监听器对象
     */
    public synchronized void removeListener(TableListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * 获取表格的列数
     *
     * @return 表格的列数
     */
    public int getColumnCount() {
        // Example: three column names over five data columns gives 3.
        return this.columnNames != null ? this.columnNames.length : this.columnCount;
    }

    /**
     * 获取表格的行数
     *
     * @return 表格的行数
     */
    public int getRowCount() {
        return this.rowCount;
    }

    /**
     * 获取指定列的字段名
     *
     * @param column 列索引
     * @return 指定列的字段名，如果列索引无效则返回null
     */
    public String getFieldName(int column) {
        // Negative column indexes are not checked and throw.
        return this.fieldNames != null && column < this.fieldNames.length ? this.fieldNames[column] : null;
    }

    /**
     * 获取指定位置的值
     *
     * @param col 列索引
     * @param row 行索引
     * @return 指定位置的值
     */
    public Object getValue(int col, int row) {
        // Arguments are column first, but the grid is indexed row first.
        return this.values[row][col];
    }

    /**
     * 获取指定位置的整数值
     *
     * @param col 列索引
     * @param row 行索引
     * @return 指定位置的整数值，如果整数值数组为null则返回0
     */
    public int getIntValue(int col, int row) {
        // Uses the same column-first argument order as getValue.
        return this.intValues == null ? 0 : this.intValues[row][col];
    }

    /**
     * 获取表格的列对齐方式数组
     *
     * @return 表格的列对齐方式数组
     */
    public int[] getColumnAlignments() {
        return this.columnAlignments;
    }

    /**
     * 移除表格中的指定行
     *
     * @param row 待移除行的索引
     */
    public void removeRow(int row) {
        // Indexes at or past the row count are ignored.
        if (row >= this.rowCount) {
            return;
        }

        // Removing the only row empties the table: setValues accepts zero rows and notifies
        // listeners once the counts are zero.
        if (this.rowCount == 1 && row == 0) {
            this.intValues = null;
            this.setValues(new String[0][this.columnCount]);
            return;
        }

        // Example: removing row 1 of 3 copies rows 0 and 2 into new two-row arrays; row arrays
        // move by reference, not as copies.
        String[][] remaining = new String[this.rowCount - 1][this.columnCount];
        int index;
        if (this.intValues != null) {
            int[][] remainingInts = new int[this.rowCount - 1][this.columnCount];
            index = 0;

            for (int i = 0; i < this.rowCount; ++i) {
                if (i != row) {
                    remainingInts[index] = this.intValues[i];
                    ++index;
                }
            }

            this.intValues = remainingInts;
        }

        index = 0;

        for (int i = 0; i < this.rowCount; ++i) {
            if (i != row) {
                remaining[index] = this.values[i];
                ++index;
            }
        }

        // setValues recomputes rowCount from the new array length and notifies listeners.
        --this.rowCount;
        this.setValues(remaining);
    }

    public String[][] getValues() {
        return this.values;
    }

    /**
     * 构造函数，用于创建一个表格模型对象，接受一个String类型的二维数组作为值，一个整数类型的二维数组作为整数值，以及一个表示列名的String数组
     *
     * @param values  值的二维数组
     * @param ints    整数值的二维数组
     * @param columns 列名的String数组
     */
    public TableModel(String[][] values, int[][] ints, String[] columns) {
        this(values, ints, columns, (int[]) null);
    }

    /**
     * 构造函数，用于创建一个表格模型对象，接受一个String类型的二维数组作为值，一个整数类型的二维数组作为整数值，一个表示列名的String数组以及一个表示列对齐方式的整数数组
     *
     * @param values  值的二维数组
     * @param ints    整数值的二维数组
     * @param columns 列名的String数组
     * @param alignments 列对齐方式的整数数组
     */
    public TableModel(String[][] values, int[][] ints, String[] columns, int[] alignments) {
        // Values go first so rowCount and columnCount exist when the int grid is sized.
        this.setValues(values);
        this.setColumnNames(columns);
        // Every column is left aligned unless alignments are given.
        if (ints == null) {
            this.intValues = new int[this.rowCount][this.columnCount];
        } else {
            // setIntValues checks the shape and replaces rowCount and columnCount with the int
            // grid's dimensions.
            this.setIntValues(ints);
            this.intValues = ints;
            this.notifyListeners();
        }
        // Alignment count follows columnCount as left by the int grid step, e.g. 4 for an int grid
        // with 4 columns.
        this.columnAlignments = new int[columnCount];
        for (int i = 0; i < columnCount; i++)
            this.columnAlignments[i] = Graphics.LEFT;
        // A given array replaces the defaults as it is, whatever its length.
        if (alignments != null)
            this.columnAlignments = alignments;
    }

    /**
     * 无参构造函数，用于创建一个表格模型对象
     */
    public TableModel() {
    }

    /**
     * 设置指定位置的整数值
     *
     * @param col   列索引
     * @param row   行索引
     * @param value 要设置的整数值
     */
    public void setIntValue(int col, int row, int value) {
        // Lazy allocation uses the counts at the time of the first call.
        if (this.intValues == null) {
            this.intValues = new int[this.rowCount][this.columnCount];
        }

        if (this.intValues.length < row) {
            throw new IllegalArgumentException("Specified row (" + row + ") is larger than the number of rows available in values (" + this.values.length + ").");
        } else if (this.intValues[row].length < col) {
            throw new IllegalArgumentException("Specified column (" + col + ") is larger than the number of columns available in values (" + this.values[row].length + ").");
        } else {
            this.intValues[row][col] = value;
        }
    }

    /**
     * 设置表格的值
     *
     * @param newValues 二维字符串数组，表示表格的值
     */
    public void setValues(String[][] newValues) {
        // Counts are cleared before the null check, so a null argument leaves them at zero while
        // the old values stay.
        this.rowCount = this.columnCount = 0;
        if (newValues == null) {
            throw new IllegalArgumentException("Values cannot be null.");
        } else {
            this.rowCount = newValues.length;
            if (this.rowCount > 0) {
                // An empty array gives zero columns and zero rows but is still accepted and
                // announced.
                this.columnCount = newValues[0].length;
            }

            for (int i = 0; i < newValues.length; i++) {
                String[] row;
                if ((row = newValues[i]) == null) {
                    throw new IllegalArgumentException("Data cannot contain null rows (row " + i + ").");
                }

                // Example: rows of lengths 3, 3, 2 are rejected at row 2.
                if (newValues[0].length != row.length) {
                    throw new IllegalArgumentException("Data cannot contain different row lengths (row " + i + ").");
                }
            }

            this.values = newValues;
            this.notifyListeners();
        }
    }

    /**
     * 设置列名
     *
     * @param columnNames 列名数组
     */
    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
        this.notifyListeners();
    }

    /**
     * 通知所有监听器表格模型发生变化
     */
    public void notifyListeners() {
        // The size is read once, so the loop covers the listeners present at its start.
        int count = this.listeners.size();

        for (int i = 0; i < count; ++i) {
            ((TableListener) this.listeners.get(i)).onModelChanged(this);
        }

    }

    /**
     * Performs the same checks as setValues but stores nothing and notifies nobody; the caller
     * assigns intValues and notifies.
     */
    private void setIntValues(int[][] ints) {
        this.rowCount = this.columnCount = 0;
        this.rowCount = ints.length;
        if (this.rowCount > 0) {
            this.columnCount = ints[0].length;
        }

        for (int i = 0; i < ints.length; i++) {
            int[] row;
            if ((row = ints[i]) == null) {
                throw new IllegalArgumentException("Data cannot contain null rows (row " + i + ").");
            }

            if (ints[0].length != row.length) {
                throw new IllegalArgumentException("Data cannot contain different row lengths (row " + i + ").");
            }
        }

    }

    /**
     * 设置列对齐方式
     *
     * @param columnAlignments 列对齐方式数组（Graphics.LEFT、HCENTER或RIGHT）
     */
    public void setColumnAlignments(int[] columnAlignments) {
        // Unlike the other setters, this does not notify listeners.
        this.columnAlignments = columnAlignments;
    }

    /**
     * 设置各列的字段名
     *
     * @param fieldNames 字段名数组
     */
    public void setFieldNames(String[] fieldNames) {
        this.fieldNames = fieldNames;
        this.notifyListeners();
    }
}
