package unnamed;

// 字符串网格类
public final class StringGrid {
    private int rows;
    private int cols;
    private String[][] cells;

    /**
     * 构造函数，调用带参数的构造函数，初始化行数和列数为0
     */
    public StringGrid() {
        this(0, 0);
    }

    /**
     * 构造函数，初始化网格的行数和列数
     *
     * @param rows 网格的行数
     * @param cols 网格的列数
     */
    public StringGrid(int rows, int cols) {
        // Negative sizes throw NegativeArraySizeException before any field is assigned.
        this.cells = new String[rows][cols];
        this.rows = rows;
        this.cols = cols;
    }

    /**
     * 获取网格的行数
     *
     * @return 网格的行数
     */
    public final int getRows() {
        return this.rows;
    }

    /**
     * 获取网格的列数
     *
     * @return 网格的列数
     */
    public final int getCols() {
        return this.cols;
    }

    /**
     * 设置指定网格单元格的值
     *
     * @param row     单元格的行索引
     * @param col     单元格的列索引
     * @param content 单元格的内容
     */
    public final void setCell(int row, int col, String content) {
        this.cells[row][col] = content;
    }

    /**
     * 获取指定网格单元格的值
     *
     * @param row 单元格的行索引
     * @param col 单元格的列索引
     * @return 单元格的值
     */
    public final String getCell(int row, int col) {
        return this.cells[row][col];
    }
}
