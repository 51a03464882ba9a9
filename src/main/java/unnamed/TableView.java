/*
 * Draws a table item with an optional bold header row, measures its columns and rows, and keeps a
 * row-and-column selection that moves with keys or the pointer. A TableModel supplies the cell
 * texts, per-cell colours and alignments, and calls onModelChanged so the view re-reads it and
 * invalidates its layout. layout has to run before painting or selecting, because paintContent,
 * setSelection and the pointer handlers read columnWidths, rowHeights and contentWidth. Key input
 * takes two steps: handleKey moves the selection and arms a page event at the first or last row,
 * and handleKeyPress fires that event, or the cell and row events on FIRE. In paged mode (pageSize
 * non-zero) every column gets the same width and wraps its text, while frozen columns stay fixed
 * as the others scroll or page.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Acts as the listener of its own model: setModel registers it, and onModelChanged removes it and
 * registers it again so it is registered once.
 */
public final class TableView
extends Item
implements TableListener
{
  /**
   * Zero gives each column the width of its widest text. Any other value is the number of
   * equal-width columns that fill the view, and cell text is then wrapped to that width.
   */
  public int pageSize;
  /**
   * cellListener receives TableCellEvent. prevPageListener and nextPageListener receive PageEvent
   * from handleKeyPress, and when one is null the key at that edge is not consumed.
   */
  public ItemEventListener cellListener, prevPageListener, nextPageListener;
  private TableModel model;
  private int columnCount;
  private int rowCount;
  /**
   * Indexed as [row][column], unlike model.getIntValue and model.getValue, which take the column
   * first.
   */
  private String[][] cells;
  private Font font;
  private int textColor;
  /**
   * Filled by layout. In non-paged mode every row gets the same height, and in paged mode each row
   * is as tall as its most-wrapped cell.
   */
  private int[] rowHeights;
  private int[] columnWidths;
  private int[] columnAlignments;
  private boolean hasHeader;
  private String[] headers;
  private int headerHeight;
  private Font headerFont;
  /**
   * Static, so applySkinColors changes it for instances created afterwards and for every later
   * reset(); existing instances keep the colour they copied.
   */
  private static int defaultHeaderTextColor = 0;
  private int headerTextColor = defaultHeaderTextColor;
  /**
   * Per-column header text colour. An entry of -1 falls back to headerTextColor and then to
   * textColor.
   */
  public int[] headerColors;
  private int headerBackgroundColor = 0xcccccc;
  private int strokeStyle;
  /**
   * -1 means unset, and layout then copies textColor into it.
   */
  private int lineColor = -1;
  private int cellSpacing;
  private boolean showGridLines;
  private int paddingBottom;
  private int highlightColor;
  /**
   * Full width of all columns and gaps. The item's own width is clamped to the visible width, so
   * the two differ exactly when the table needs horizontal scrolling or paging.
   */
  private int contentWidth;
  /**
   * Zero or negative. It is added to x when painting the scrolling columns and subtracted from the
   * pointer x in hit tests.
   */
  private int scrollOffset;
  private int viewWidth;
  /**
   * Most negative scrollOffset at which the table's right edge still reaches the view. Zero means
   * it has not been found yet.
   */
  private int maxScrollOffset;
  /**
   * Zero means not yet computed; paintContent and updateScrollOffset call updateFrozenWidth lazily
   * when they find it at zero.
   */
  private int frozenWidth;
  private int frozenColumns = 0;
  private static int defaultSelectionLineColor = 0;
  private int selectionLineColor = defaultSelectionLineColor;
  private Renderable selectedRowRenderer;
  /**
   * Row and column of the selection, both -1 when nothing is selected, as set by the constructors,
   * reset and the single-row case of removeRow.
   */
  private int selectedRow;
  private int selectedColumn;
  /**
   * When set, paintContent paints the header at the top of the screen content area and clips the
   * rows below it, instead of letting paintRows paint it with the rows.
   */
  public boolean headerLocked;
  public String prevEventName, nextEventName;
  /**
   * Parallel to eventRows and eventColumns: entry i gives the action sent when the selection
   * matches row eventRows[i] and column eventColumns[i].
   */
  public String[] eventActions;
  public int[] eventColumns, eventRows;
  public ItemEventListener rowListener;
  private boolean pageBoundaryHit;
  /**
   * Extra width per column, added wherever paint and hit-test code advance from one column to the
   * next. setModel allocates it to columnCount entries.
   */
  private int[] columnPadding;
  /**
   * Positions of the left and right page arrows, recorded by paintHeader each time it draws them.
   */
  private int leftArrowX, leftArrowY, rightArrowX, rightArrowY;
  /**
   * Set by handleKey when DOWN is pressed on the last row or UP on the first, and cleared by
   * handleKeyPress when it handles the matching key.
   */
  private boolean pendingPageEvent;

  /**
   * Same as the other constructor except for focusMode. The focusable flag is not read here.
   */
  public TableView(boolean focusable, String[] headers, TableModel model, ItemStyle style)
  {
    super(style);
    cellSpacing = 1;
    showGridLines = false;
    paddingBottom = 2;
    highlightColor = 0xffffff;
    selectedRow = selectedColumn = -1;
    leftArrowX = leftArrowY = rightArrowX = rightArrowY = 0;
    setHeaders(headers);
    setModel(model);
    focusMode = 0;
  }

  /**
   * Headers are set before the model because setHeaders fixes columnCount, and setModel sizes
   * columnPadding from it. Whenever a model is given, columnCount ends up as the model's column
   * count.
   */
  public TableView(String[] headers, TableModel model, ItemStyle style)
  {
    super(style);
    cellSpacing = 1;
    showGridLines = false;
    paddingBottom = 2;
    highlightColor = 0xffffff;
    selectedRow = selectedColumn = -1;
    leftArrowX = leftArrowY = rightArrowX = rightArrowY = 0;
    setHeaders(headers);
    setModel(model);
    focusMode = 3;
  }

  /**
   * Copies the row count and the model's cell array and registers this view as listener.
   * columnPadding is always reallocated, so every padding returns to zero. With a null model,
   * rowCount and cells keep their previous values.
   */
  public final void setModel(TableModel model)
  {
    this.model = model;
    if(model != null)
    {
      model.addListener(this);
    
      // Both branches of the test leave columnCount equal to the model's column count, whatever
      // the header length was.
      if(columnCount == 0 ||
         columnCount != model.getColumnCount())
      {
        columnCount = model.getColumnCount();
      }
      rowCount = model.getRowCount();
      cells = model.getValues();
    }
    columnPadding = new int[columnCount];
  }

  /**
   * A null list means no header row, and zero columns until a model supplies a count.
   */
  private void setHeaders(String[] headerList)
  {
    headers = headerList;
    if(headerList != null)
    {
      columnCount = headerList.length;
      hasHeader = true;
    }
    else
    {
      columnCount = 0;
      hasHeader = false;
    }
  }

  /**
   * Computes column widths, row heights and the item size for the given width. Nothing is measured
   * for a non-positive width or when there is neither a model nor a header. contentWidth keeps the
   * full table width, while width is clamped to the visible width.
   */
  protected final void layout(int firstLineWidth, int width)
  {
    if(width <= 0)
    {
      return;
    }
    // Stored before the early returns, so updateScrollOffset and paintContent always compare
    // against the latest available width.
    viewWidth = width;
    if(model == null && !hasHeader)
    {
      return;
    }
    // Falls back to the theme's small font only when applyStyle left the font null.
    if(font == null)
    {
      font = Theme.currentSmallFont;
    }
    // Both arrays are recreated on every pass, so heights start at zero and the maximum loops
    // below can only grow them.
    columnWidths = new int[columnCount];
    rowHeights = new int[rowCount];
    if(lineColor == -1)
    {
      lineColor = textColor;
    }
    if(hasHeader)
    {
      if(headerFont == null)
      {
        // Derived only when no header font was set. applyStyle without the header-font key sets it
        // to the plain body font, so this bold variant is used only while headerFont is still
        // null.
        headerFont = Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_BOLD, font.getSize());
      }
      headerHeight = TextUtils.fontHeight(headerFont);
      int pageColumnWidth = 0;
      // In paged mode every column gets the same width, so pageSize columns plus their gaps fill
      // the width exactly. For width 240, paddingHorizontal 2, cellSpacing 1 and pageSize 3: (240 + 3)
      // / 3 - 3 = 78, and 3 * 78 + 2 * 3 = 240.
      if(pageSize != 0)
      {
        pageColumnWidth = (width + paddingHorizontal + cellSpacing) / pageSize - paddingHorizontal - cellSpacing;
      }
      for(int column = 0; column < columnCount; column++)
      {
        if(pageSize == 0)
        {
          // In non-paged mode a column starts at its header text width, so the widest-cell loop
          // below never makes it narrower than its header. Without a header, columns start at
          // zero.
          columnWidths[column] = TextUtils.stringWidth(headerFont, headers[column]);
        }
        else
        {
          columnWidths[column] = pageColumnWidth;
        }
      }
    }
    else
    {
      headerHeight = 0;
    }
    if(model != null)
    {
      // A null array means every column is left aligned in paintHeader and paintRows.
      columnAlignments = model.getColumnAlignments();
      if(pageSize == 0)
      {
        for(int column = 0; column < columnCount; column++)
        {
          for(int row = 0; row < rowCount; row++)
          {
            int textWidth = TextUtils.stringWidth(font, cells[row][column]);
            if(textWidth > columnWidths[column])
            {
              columnWidths[column] = textWidth;
            }
          }
        }
        for(int row = 0; row < rowCount; row++)
        {
          // All rows share one height. For a 12 pixel font, cellSpacing 1 and paddingVertical 2,
          // each row is 15 pixels.
          rowHeights[row] = TextUtils.fontHeight(font) + cellSpacing + paddingVertical;
        }
      }
    }
    // Runs with or without a header, so the equal widths apply even to a headerless table. Each
    // row keeps the tallest wrapped cell across all columns.
    if(pageSize != 0)
    {
      int pageColumnWidth = (width + paddingHorizontal + cellSpacing) / pageSize - paddingHorizontal - cellSpacing;
      for(int column = 0; column < columnCount; column++)
      {
        columnWidths[column] = pageColumnWidth;
        for(int row = 0; row < rowCount; row++)
        {
          // With width 78, a cell that wraps to 3 lines of a 12 pixel font gives 3 * 12 +
          // cellSpacing + paddingVertical.
          String[] wrappedList = TextUtils.wrapText(cells[row][column], font, columnWidths[column], columnWidths[column]);
          int wrapHeight = wrappedList.length * TextUtils.fontHeight(font) + cellSpacing + paddingVertical;
          if(wrapHeight > rowHeights[row])
          {
            rowHeights[row] = wrapHeight;
          }
        }
      }
    }
    // Height is the header band plus all rows plus paddingBottom. With header height 14,
    // paddingVertical 2, cellSpacing 1, three rows of 15 and paddingBottom 2, the height is 17 +
    // 45 + 2 = 64.
    this.height = 0;
    if(headerHeight != 0)
    {
      this.height = headerHeight + paddingVertical + cellSpacing;
    }
    int rowHeightTotal = 0;
    for(int row = 0; row < rowCount; row++)
    {
      rowHeightTotal += rowHeights[row];
    }
    this.height += rowHeightTotal;
    this.height += paddingBottom;
    // Counts one gap between each pair of columns. For 3 columns with paddingHorizontal 2 and
    // cellSpacing 1, the gaps add 6 before the column widths.
    this.width = (columnCount - 1) * (paddingHorizontal + cellSpacing);
    for(int column = 0; column < columnCount; column++)
    {
      this.width += columnWidths[column];
    }
    // Spare width is shared evenly between columns. The remainder of the integer division is
    // dropped, which is why this.width is then set to width directly.
    if(this.width < width)
    {
      // For width 240, a measured width of 200 and 3 columns, each column gains 13, so the columns
      // total 239 while this.width becomes 240.
      int widthDiff = (width - this.width) / columnCount;
      for(int column = 0; column < columnCount; column++)
      {
        columnWidths[column] += widthDiff;
      }
      this.width = width;
    }
    // Set after the widening, so a table narrower than the view counts as exactly view-wide and
    // paintContent does not clip it for scrolling.
    contentWidth = this.width;
    if(contentWidth > width)
    {
      this.width = width;
    }
  }

  /**
   * Draws the header band across the full content width, then each header inside its own column.
   * In paged mode it also draws a left arrow in the first visible column and a right arrow in the
   * last one. x advances by the same stride as in paintRows, so headers line up with their cells.
   */
  private void paintHeader(int x, int y, Graphics graphics)
  {
    // -1 means no band is filled, which is the value applyStyle sets when the style has no header
    // background.
    if(headerBackgroundColor != -1)
    {
      graphics.setColor(headerBackgroundColor);
      graphics.fillRect(x - paddingLeft, y, contentWidth + paddingLeft + paddingRight, headerHeight + cellSpacing);
    }
    if(showGridLines)
    {
      graphics.setColor(lineColor);
      graphics.setStrokeStyle(strokeStyle);
      graphics.drawLine(x - paddingLeft, y + headerHeight, x + contentWidth + paddingRight - 1, y + headerHeight);
      graphics.setStrokeStyle(Graphics.SOLID);
    }
    // draw text for each header
    graphics.setFont(headerFont);
    int alignment = Graphics.LEFT;
    for(int column = 0; column < columnCount; column++)
    {
      // Text colour priority is the per-column colour, then headerTextColor, then textColor.
      if((headerColors != null) && (headerColors[column] != -1))
      {
        graphics.setColor(headerColors[column]);
      }
      else if(headerTextColor != -1)
      {
        graphics.setColor(headerTextColor);
      }
      else
      {
        graphics.setColor(textColor);
      }
      if(columnAlignments != null)
      {
        alignment = columnAlignments[column];
      }
      int offset;
      // drawString anchors RIGHT text at the column's right edge and HCENTER text at its middle,
      // so the offset is the full or half column width including its padding.
      if(alignment == Graphics.RIGHT)
      {
        offset = columnWidths[column] + columnPadding[column];
      }
      else if(alignment == Graphics.HCENTER)
      {
        offset = (columnWidths[column] + columnPadding[column]) / 2;
      }
      else
      {
        offset = 0;
      }
      // The clip is saved because clipRect can only narrow it. Restoring it before the next column
      // gives every column the full original area.
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      int textWidth = TextUtils.stringWidth(font, headers[column]);
      graphics.clipRect(x, y, columnWidths[column], TextUtils.fontHeight(font));
      if((headerColors != null) && (headerColors[column] != -1))
      {
        graphics.setColor(headerColors[column]);
      }
      else
      {
        graphics.setColor(headerTextColor);
      }
      int arrowOffset = 0;
      // In paged mode text is moved 8 pixels away from the side where an arrow goes. The last
      // visible column is selectedColumn + pageSize - frozenColumns - 1: for pageSize 4,
      // frozenColumns 1 and selectedColumn 2, that is column 4.
      if(textWidth < columnWidths[column])
      {
        if((column == (selectedColumn + (pageSize - frozenColumns - 1))) &&
           pageSize > 0 && alignment == Graphics.RIGHT)
        {
          graphics.drawString(headers[column], x + offset - 8, y, alignment | Graphics.TOP);
        }
        else if((column == selectedColumn) &&
                pageSize > 0 && alignment == Graphics.LEFT)
        {
          graphics.drawString(headers[column], x + offset + 8, y, alignment | Graphics.TOP);
        }
        else
        {
          graphics.drawString(headers[column], x + offset, y, alignment | Graphics.TOP);
        }
      }
      else
      {
        graphics.drawString(headers[column], x + offset, y, alignment | Graphics.TOP);
      }
      int hOffset;
      if(alignment == Graphics.RIGHT)
      {
        if(arrowOffset == (pageSize - frozenColumns - 1))
        {
          hOffset = (columnWidths[column] + columnPadding[column]) - (textWidth + 8);
        }
        else
        {
          hOffset = (columnWidths[column] + columnPadding[column]) - textWidth;
        }
      }
      else if(alignment == Graphics.HCENTER)
      {
        hOffset = ((columnWidths[column] + columnPadding[column]) - textWidth) / 2;
      }
      else
      {
        hOffset = 0;
      }
      // The left arrow sits in the selected column, which is the first one visible in the page. It
      // turns white when selectedColumn <= frozenColumns, the same limit at which handleKey
      // refuses LEFT, and is red while a move to the left is still possible.
      if(column == selectedColumn && pageSize > 0)
      {
        // Kept at or after the column's left edge, even when the text is too wide to leave room
        // before it.
        leftArrowX = x + hOffset - 8;
        if(leftArrowX < x)
        {
          leftArrowX = x;
        }
        if(selectedColumn <= frozenColumns)
        {
          graphics.setColor(0xffffff);
        }
        else
        {
          graphics.setColor(0xff0000);
        }
        leftArrowY = y + 2;
        // A 6 pixel wide, 12 pixel tall triangle pointing left, placed 2 pixels below the header
        // top.
        graphics.fillTriangle(leftArrowX + 6, leftArrowY, leftArrowX + 6, leftArrowY + 12, leftArrowX, leftArrowY + 6);
      }
      // The right arrow is white when selectedColumn equals columnCount - (pageSize -
      // frozenColumns), where handleKey stops RIGHT: with 8 columns, pageSize 4 and 1 frozen
      // column, that is column 5.
      if(column == (selectedColumn + (pageSize - frozenColumns - 1)) && pageSize > 0)
      {
        {
          rightArrowX = x + hOffset + textWidth + 2;
          // Clamped so the 6 pixel triangle stays inside the column's right edge.
          if(rightArrowX > (x + columnWidths[column] + columnPadding[column] - 6))
          {
            rightArrowX = (x + columnWidths[column] + columnPadding[column] - 6);
          }
          if(selectedColumn == (columnCount - (pageSize - frozenColumns)))
          {
            graphics.setColor(0xffffff);
          }
          else
          {
            graphics.setColor(0xff0000);
          }
          rightArrowY = y + 2;
          graphics.fillTriangle(rightArrowX, rightArrowY, rightArrowX, rightArrowY + 12, rightArrowX + 6, rightArrowY + 6);
        }
      }
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      // Stride is the column width, paddingHorizontal, cellSpacing and column padding, matching
      // paintRows, setSelection and the pointer hit tests.
      x = x + columnWidths[column] + paddingHorizontal + cellSpacing + columnPadding[column];
    }
  }

  /**
   * Paints the header and then the cells, each pass under its own clip: frozen columns at a fixed
   * x and the rest shifted by scrollOffset or paged from selectedColumn. The incoming clip is read
   * first because several branches replace it with setClip rather than narrowing it.
   */
  protected final void paintContent(int x, int y, int left, int right, Graphics graphics)
  {
    int oldClipX = graphics.getClipX();
    int oldClipY = graphics.getClipY();
    int savedClipWidth = graphics.getClipWidth();
    int oldClipHeight = graphics.getClipHeight();
    if(pageSize != 0)
    {
      // In paged mode right is trimmed so the span plus one gap divides evenly by pageSize. For a
      // span of 241, paddingHorizontal 2, cellSpacing 1 and pageSize 3, 244 % 3 = 1, so right
      // moves in by 1.
      right -= ((right - left + paddingHorizontal + cellSpacing) % pageSize);
    }
    // When the table is wider than the span, the clip is narrowed to the frozen area if the header
    // is locked with frozen columns, and otherwise to the span plus side paddings.
    if(contentWidth > (right - left))
    {
      if(headerLocked && frozenColumns > 0)
      {
        if(frozenWidth == 0)
        {
          updateFrozenWidth();
        }
        graphics.clipRect(x - paddingLeft, oldClipY, frozenWidth + paddingLeft, oldClipHeight);
      }
      else
      {
        graphics.clipRect(x - paddingLeft, oldClipY, right - left + paddingLeft + paddingRight, oldClipHeight);
      }
    }
    // With headerLocked set, the header is painted here and not in paintRows. The header therefore stays
    // in place while the rows are clipped below it.
    if(headerLocked && frozenColumns > 0)
    {
      // Math.max keeps the locked header at the top of the screen content area once the item's top
      // has scrolled above it. The header is painted twice: first at x, where the clip shows only
      // the frozen part, then shifted by scrollOffset under a clip that starts after frozenWidth.
      paintHeader(x, Math.max(y, getScreen().contentY), graphics);
      if (frozenColumns != 0 && contentWidth > viewWidth)
      {
        graphics.setClip(x + frozenWidth, oldClipY, (right - left - frozenWidth) + paddingRight, oldClipHeight);
        paintHeader(x + scrollOffset, Math.max(y, getScreen().contentY), graphics);
      }
    }
    else if(headerLocked && frozenColumns == 0)
    {
      paintHeader(x + scrollOffset, Math.max(y, getScreen().contentY), graphics);
    }
    else if(contentWidth > viewWidth)
    {
      if(!headerLocked)
      {
        if(active)
        {
          graphics.setColor(highlightColor);
        }
      }
    }
    if(rowCount > 0)
    {
      int endColumn = columnCount;
      int startColumn = 0;
      int offset = 0;
      // With frozen columns that overflow the view, the first paintRows pass draws columns 0 to
      // frozenColumns unscrolled inside the frozen clip, which starts below the header band when
      // the header is locked so rows don't cover it. The clip is then reset and narrowed to the
      // area right of frozenWidth for the scrolling pass, which starts at frozenColumns and is
      // shifted by frozenWidth.
      if (frozenColumns != 0 && contentWidth > viewWidth)
      {
        if(frozenWidth == 0)
        {
          updateFrozenWidth();
        }
        if(headerLocked)
        {
          graphics.setClip(x - paddingLeft, oldClipY + headerHeight + cellSpacing, 
                           frozenWidth + paddingLeft, oldClipHeight - headerHeight - cellSpacing);
        }
        else
        {
          graphics.setClip(x - paddingLeft, oldClipY, frozenWidth + paddingLeft, oldClipHeight);
        }
        paintRows(x, y, left, right, graphics, 0, frozenColumns, 0);
        graphics.setClip(oldClipX - paddingLeft, oldClipY, savedClipWidth + paddingLeft + paddingRight, oldClipHeight);
        if(headerLocked)
        {
          graphics.clipRect(x + frozenWidth, oldClipY + headerHeight + cellSpacing, (right - left) - frozenWidth + paddingRight + 2, oldClipHeight - headerHeight - cellSpacing);
        }
        else
        {
          graphics.clipRect(x + frozenWidth, oldClipY, (right - left) - frozenWidth + paddingRight + 2, oldClipHeight);
        }
        startColumn = frozenColumns;
        offset = frozenWidth;
        endColumn = columnCount;
      }
      else if(headerLocked)
      {
        // Without frozen columns, a locked header only needs the rows clipped below its band.
        graphics.setClip(x, oldClipY + headerHeight + cellSpacing + 1, right - left, oldClipHeight - headerHeight - cellSpacing);
      }
      // Paged mode with frozen columns shows pageSize - frozenColumns columns starting at
      // selectedColumn, so paging replaces scrollOffset. With 8 columns, pageSize 4, 1 frozen
      // column and selectedColumn 3, columns 3 to 5 are painted.
      if(pageSize != 0 && frozenColumns != 0)
      {
        startColumn = selectedColumn;
        endColumn = (startColumn + pageSize - frozenColumns);
        if(endColumn > columnCount)
        {
          endColumn = columnCount;
        }
      }
      else
      {
        x += scrollOffset;
      }
      paintRows(x, y, left, right, graphics, startColumn, endColumn, offset);
      if(contentWidth > (right - left))
      {
        graphics.setClip(oldClipX, oldClipY, savedClipWidth, oldClipHeight);
      }
    }
  }

  /**
   * Sums the width plus paddingHorizontal of each frozen column. Callers recompute it lazily whenever
   * it is zero.
   */
  private void updateFrozenWidth()
  {
    frozenWidth = 0;
    if(frozenColumns <= 0)
    {
      return;
    }
    for(int column = 0; column < frozenColumns; column++)
    {
      // Two frozen columns of 50 and 40 pixels with paddingHorizontal 2 give a frozenWidth of 94.
      frozenWidth += columnWidths[column] + paddingHorizontal;
    }
  }

  /**
   * Paints columns from startColumn up to endColumn, excluded, one column at a time from top to
   * bottom. Cell text starts xOffset pixels right of x. Grid lines and the selected-row marker are
   * drawn only during the first column's pass and span the whole content width.
   */
  private void paintRows(int x, int y, int left, int right, Graphics graphics, int startColumn, int endColumn, int xOffset)
  {
    if(hasHeader)
    {
      if (!headerLocked)
      {
        paintHeader(x, y, graphics);
      }
      // Rows start below the header band even when the header is locked and paintContent paints it
      // instead.
      y += (headerHeight + paddingVertical + cellSpacing);
    }
    int startY = y;
    int startX;
    boolean unhighlighted = active;
    int column = startColumn;
    boolean paintSeparator = false;
    for(; column < endColumn; )
    {
      int rowOffset = 0;
      for (int row = 0; row < rowCount; row++)
      {
        // A line below every row except the last, so the table's bottom edge gets no grid line.
        if(!paintSeparator && showGridLines && row != (rowCount - 1))
        {
          graphics.setColor(lineColor);
          graphics.setStrokeStyle(strokeStyle);
          graphics.drawLine(x - paddingLeft, y + rowOffset + rowHeights[row], x + contentWidth + paddingRight - 1, y + rowOffset + rowHeights[row]);
          graphics.setStrokeStyle(Graphics.SOLID);
        }
        // The marker is drawn only while the item is active, and only once because unhighlighted
        // is then cleared.
        if((row == selectedRow) && unhighlighted)
        {
          if(selectedRowRenderer != null)
          {
            selectedRowRenderer.paint(x - paddingLeft, y + rowOffset - paddingVertical, contentWidth + paddingLeft + paddingRight, rowHeights[row], graphics);
          }
          else
          {
            graphics.setColor(selectionLineColor);
            graphics.setStrokeStyle(Graphics.SOLID);
            graphics.drawLine(x - paddingLeft, y + rowOffset + rowHeights[row], x + contentWidth + paddingRight, y + rowOffset + rowHeights[row]);
          }
          unhighlighted = false;
        }
        rowOffset += rowHeights[row];
      }
      startY = y;
      // xOffset is frozenWidth in the scrolling pass, which places the scrolled columns after the
      // frozen area.
      startX = x + xOffset;
      int offset;
      String value;
      offset = 0;

        for (int rowNum = 0; rowNum < rowCount; rowNum++)
        {
          value = cells[rowNum][column];

          if (value != null)
          {
            // A per-cell colour of -1 means the cell uses textColor.
            if (model.getIntValue(column, rowNum) != -1)
            {
              // each cell has a specific color
              graphics.setColor(model.getIntValue(column, rowNum));
            } else
            {
              graphics.setColor(textColor);
            }

            graphics.setFont(font);

            // Wider text is split by TextUtils.wrapText and drawn line by line inside a clip of
            // the cell, so lines past the row height are cut off. In paged mode layout sized
            // rowHeights from the same wrapText call, so the lines fit their row.
            if (font.stringWidth(value) > columnWidths[column])
            {
              String[] wrappedList;
              int stringLength, lineHeight;

              // save the current clip region
              int oldClipX = graphics.getClipX();
              int oldClipY = graphics.getClipY();
              int oldClipWidth = graphics.getClipWidth();
              int oldClipHeight = graphics.getClipHeight();

              // set the new clip region
              graphics.clipRect(startX, startY + offset, columnWidths[column] + columnPadding[column], rowHeights[rowNum]);

              lineHeight = TextUtils.fontHeight(font);
              wrappedList = TextUtils.wrapText(value, font, columnWidths[column], columnWidths[column]);
              stringLength = wrappedList.length;
              for (int i = 0; i < stringLength; i++)
              {
                // align wrapped text to the left always
                graphics.drawString(wrappedList[i], startX, startY + offset + i * lineHeight, Graphics.LEFT | Graphics.TOP);
              }

              // restore the clip region
              graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
            } else
            {
              // draw text for each row dependent on alignment for that column
              if ((columnAlignments != null) && (columnAlignments[column] != Graphics.LEFT))
              {
                if ((columnAlignments != null) &&
                    (columnAlignments[column] == Graphics.HCENTER))
                {
                  graphics.drawString(value, startX + ((columnWidths[column] + columnPadding[column]) / 2),
                                      startY + offset, Graphics.HCENTER | Graphics.TOP);
                } else if ((columnAlignments != null) &&
                           (columnAlignments[column] == Graphics.RIGHT))
                {
                  graphics.drawString(value, startX + (columnWidths[column] + columnPadding[column]), startY + offset, Graphics.RIGHT | Graphics.TOP);
                }
              } else
              {
                graphics.drawString(value, startX, startY + offset, Graphics.LEFT | Graphics.TOP);
              }

            }
          }
          // increment offset here
          offset = offset + rowHeights[rowNum];
        }

      // Same stride as paintHeader, so cells stay under their headers.
      x = x + columnWidths[column] + paddingHorizontal + cellSpacing + columnPadding[column];
      paintSeparator = true;
      ++column;
    }
  }
	
  /**
   * Returns true when the key is consumed. An arrow action whose key code is the matching number
   * key (2, 4, 6 or 8) falls through every branch and returns false, as do all other keys.
   */
  protected final boolean handleKey(int keyCode, int gameAction)
  {
    if(rowCount <= 0)
    {
      return false;
    }
    if((gameAction == Canvas.DOWN) && (keyCode != Canvas.KEY_NUM8))
    {
      // On the last row the selection stays and a next-page event is armed for handleKeyPress. The
      // key counts as consumed only when nextPageListener is set.
      if(selectedRow == (rowCount - 1))
      {
        pendingPageEvent = true;
        if (nextPageListener != null)
        {
          return true;
        }
        else
          return false;
      }
      ++selectedRow;
      setSelection(selectedColumn, selectedRow);
      return true;
    }
    else if((gameAction == Canvas.UP) && (keyCode != Canvas.KEY_NUM2))
    {
      if(selectedRow == 0)
      {
        pendingPageEvent = true;
        if (prevPageListener != null)
        {
          return true;
        }
        else
          return false;
      }
      --selectedRow;
      setSelection(selectedColumn, selectedRow);
      return true;
    }
    else if(gameAction == Canvas.LEFT && (keyCode != Canvas.KEY_NUM4))
    {
      // Column frozenColumns is the leftmost column keys can select, so frozen columns are never
      // selected by LEFT.
      if(selectedColumn <= frozenColumns)
      {
        return true;
      }
      --selectedColumn;
      setSelection(selectedColumn, selectedRow);
      updateScrollOffset();
      return true;
    }
    else if(gameAction == Canvas.RIGHT && (keyCode != Canvas.KEY_NUM6))
    {
      // RIGHT stops at the last column, at the start of the last page in paged mode, or once
      // scrolling has reached maxScrollOffset and the remaining columns are already visible. With
      // 8 columns, pageSize 4 and 1 frozen column, the last page starts at column 5.
      if(selectedColumn == (columnCount - 1))
      {
        return true;
      }
      if(pageSize > 0)
      {
        if(selectedColumn >= (columnCount - (pageSize - frozenColumns)))
        {
          return true;
        }
      }
      if(maxScrollOffset != 0 && scrollOffset == maxScrollOffset)
      {
        return true;
      }
      ++selectedColumn;
      setSelection(selectedColumn, selectedRow);
      updateScrollOffset();
      return true;
    }
    else if((gameAction == Canvas.FIRE) && (keyCode != Canvas.KEY_NUM5))
    {
      return true;
    }

    return false;
  }

  /**
   * Stores the selection and derives the cursor rectangle from the measured widths and heights. A
   * column of -1 spans the whole width and a row of -1 spans the whole height. It needs layout to
   * have run, because it reads columnWidths and rowHeights.
   */
  private void setSelection(int column, int row)
  {
    // make sure column is within range
    if(column > columnWidths.length ||
       column > columnPadding.length)
    {
      return;
    }

    selectedColumn = column;
    selectedRow = row;
    int rowHeight = 0;
    // With no rows the height stays zero and the focus rectangle keeps its previous values.
    if(rowHeights.length > 0)
    {
      rowHeight = rowHeights[row];
    }
    if(rowHeight != 0)
    {
      // calculate cursor position and size
      if(column != -1)
      {
        int startPos = 0;
        // focusX sums the stride of each column to the left. Widths 50 and 60 with
        // paddingHorizontal 2, cellSpacing 1 and no padding put column 2 at 53 + 63 = 116.
        for(int cPos = 0; cPos < column; cPos++)
        {
          startPos += (columnWidths[cPos] + paddingHorizontal + cellSpacing + columnPadding[cPos]);
        }
        focusX = startPos;
        focusWidth = columnWidths[column] +
                      paddingHorizontal + cellSpacing;
      }
      else
      {
        focusX = 0;
        focusWidth = contentWidth;
      }
      if(row != -1)
      {
        // Row positions start below the header band when there is one.
        int startPos = (headerHeight != 0) ? (headerHeight + paddingVertical + cellSpacing) : 0;
        int rowPos = 0;
        for(int cPos = 0; cPos < row; cPos++)
        {
          rowPos += rowHeights[cPos];
        }
        focusY = startPos + rowPos;
        focusHeight = rowHeight + paddingVertical + cellSpacing;
      }
      else
      {
        focusY = 0;
        focusHeight = height;
      }
    }
  }

  /**
   * Scrolls so the selected column is the first one after the frozen columns, but not beyond the
   * offset where the table's right edge meets the view. With contentWidth 400, viewWidth 240, no
   * frozen columns and a 100 pixel stride, column 1 gives -100 and column 2 gives -200. Since 400
   * - 200 fits in 240, -200 becomes maxScrollOffset and handleKey then refuses further RIGHT
   * moves.
   */
  private void updateScrollOffset()
  {
    if(viewWidth >= contentWidth)
    {
      scrollOffset = 0;
      return;
    }
    // Selecting the first scrollable column returns to no scroll. A column inside the frozen range
    // leaves the offset unchanged.
    if(selectedColumn == frozenColumns)
    {
      scrollOffset = 0;
      return;
    }
    if(selectedColumn > frozenColumns)
    {
      if(frozenColumns != 0 && frozenWidth == 0)
      {
        updateFrozenWidth();
      }
      int offset = 0;
      for(int column = frozenColumns; column < selectedColumn; ++column)
      {
        offset += columnWidths[column] + paddingHorizontal + cellSpacing;
      }
      scrollOffset = -offset;
      if((maxScrollOffset < scrollOffset) || (maxScrollOffset == 0))
      {
        if((contentWidth + scrollOffset) <= viewWidth)
        {
          maxScrollOffset = scrollOffset;
        }
      }
      // Offsets more negative than the recorded maximum are clamped, so the table's right edge
      // does not move into the view.
      if(scrollOffset < maxScrollOffset)
      {
        if(maxScrollOffset != 0)
        {
          scrollOffset = maxScrollOffset;
        }
      }
    }
  }

  /**
   * Completes the page events armed in handleKey, and FIRE triggers the cell or row event.
   * The release is consumed only when a page listener exists.
   */
  protected final boolean handleKeyPress(int keyCode, int gameAction)
  {
    if(rowCount <= 0)
    {
      return false;
    }
    if((gameAction == Canvas.DOWN)&& (keyCode != Canvas.KEY_NUM8))
    {
      // The flag is cleared even when no listener exists, so another page event needs handleKey to
      // arm it again.
      if(pendingPageEvent)
      {
        pendingPageEvent = false;
        // fire page event
        ItemEvent event = new ItemEvent(this);
        event.type = "PageEvent";
        // The next-page event carries nextEventName in listAction, and the previous-page event
        // below carries prevEventName.
        event.listAction = nextEventName;
        if(nextPageListener != null)
        {
          nextPageListener.onEvent(event);
          return true;
        }
        else
          return false;

      }
      else
      {
        // DOWN without an armed page event is consumed, because handleKey has already moved the
        // selection.
        return true;
      }
    }
    else if((gameAction == Canvas.UP)&& (keyCode != Canvas.KEY_NUM2))
    {
      if(pendingPageEvent)
      {
        pendingPageEvent = false;
        // fire page event
        ItemEvent event = new ItemEvent(this);
        event.type = "PageEvent";
        event.listAction = prevEventName;
        if(prevPageListener != null)
        {
          prevPageListener.onEvent(event);
          return true;
        }
        else
          return false;

      }
      else
      {
        return true;
      }
    }
    else if((gameAction == Canvas.LEFT)&& (keyCode != Canvas.KEY_NUM4))
    {
      return true;
    }
    else if((gameAction == Canvas.RIGHT)&& (keyCode != Canvas.KEY_NUM6))
    {
      return true;
    }
    else if((gameAction == Canvas.FIRE)&& (keyCode != Canvas.KEY_NUM5))
    {
      // fire event for cell action
      fireCellEvent();
      return true;
    }
    return false;
  }

  /**
   * eventRows and eventColumns are parallel arrays and eventActions is indexed alongside
   * them. An entry matches the selected row. Its eventColumns value is either the column that
   * fires a cell event or -1, which fires a row event for any column. A cell event carries the
   * cell's text in listAction.
   */
  private void fireCellEvent()
  {
    if(eventRows == null || eventColumns == null)
    {
      return;
    }
    // Every matching entry fires, so a row with a cell entry for the selected column and also a -1
    // entry sends both events.
    for(int cellPos = 0; cellPos < eventRows.length; cellPos++)
    {
      if(eventRows[cellPos] == selectedRow)
      {
        if(eventColumns[cellPos] == selectedColumn)
        {
          ItemEvent event = new ItemEvent(this);
          event.type = "TableCellEvent";
          // The cell text is read from the model, with the column first, at the current selection.
          event.listAction = model.getValue(selectedColumn, selectedRow).toString();
          event.action = eventActions[cellPos];
          if(cellListener != null)
          {
            cellListener.onEvent(event);
          }
        }
        else if(eventColumns[cellPos] == -1)
        {
          ItemEvent event = new ItemEvent(this);
          event.type = "TableRowEvent";
          event.action = eventActions[cellPos];
          if(rowListener != null)
          {
            rowListener.onEvent(event);
          }
        }
      }
    }
  }

  /**
   * textColor must be set before lineColor, because lineColor falls back to it. Style keys that
   * are missing reset headerBackgroundColor, strokeStyle, lineColor and selectedRowRenderer to their defaults.
   * The other attributes keep their current values.
   */
  public final void applyStyle(ItemStyle style)
  {
    super.applyStyle(style);
    // The text colour is the style's font colour (font-color/fc).
    textColor = style.getFontColor();
    // The style's font can be null, in which case layout uses the theme's small font.
    font = style.font;
    // column headers font
    Object styleFont = style.getObject(91);
    if(styleFont != null)
    {
      headerFont = (Font)styleFont;
    }
    else
    {
      headerFont = font;
    }
    // header text color
    Integer styleAttribute = style.getInteger(92);
    if(styleAttribute != null)
    {
      headerTextColor = styleAttribute.intValue();
      // A style header text colour overrides every per-column header colour.
      if(headerColors != null)
      {
        for(int rPos = 0; rPos < headerColors.length; rPos++)
        {
          headerColors[rPos] = headerTextColor;
        }
      }
    }
    // header background color
    styleAttribute = style.getInteger(93);
    if(styleAttribute != null)
    {
      headerBackgroundColor = styleAttribute.intValue();
    }
    else
    {
      // -1 makes paintHeader skip the header band.
      headerBackgroundColor = -1;
    }
    // grid line style
    styleAttribute = style.getInteger(20820);
    if(styleAttribute != null)
    {
      strokeStyle = styleAttribute.intValue();
    }
    else
    {
      strokeStyle = Graphics.SOLID;
    }
    // grid line color
    styleAttribute = style.getInteger(95);
    if(styleAttribute != null)
    {
      lineColor = styleAttribute.intValue();
    }
    else
    {
      lineColor = textColor;
    }

    // Grid lines and highlightColor keep their current values when the style omits them.
    Boolean gridLines = style.getBoolean(96);
    if(gridLines != null)
    {
      showGridLines = gridLines.booleanValue();
    }

    Boolean booleanStyle = style.getBoolean(97);
    if(booleanStyle != null)
    {
      booleanStyle.booleanValue();
    }

    styleAttribute = style.getInteger(98);
    if(styleAttribute != null)
    {
      highlightColor = styleAttribute.intValue();
    }
    // selected item renderer
    Object objectStyle = style.getObject(99);
    if(objectStyle != null)
    {
      selectedRowRenderer = (Renderable)objectStyle;
    }
    else
    {
      selectedRowRenderer = null;
    }
    // Kept when the style omits it, so the colour from the static default or an earlier style
    // stays.
    styleAttribute = style.getInteger(100);
    if(styleAttribute != null)
    {
      selectionLineColor = styleAttribute.intValue();
    }
  }

  /**
   * Before passing on to the superclass, gives the selection a starting cell: row 0 and column 0,
   * or the first column after the frozen ones. A selection inside the frozen columns is pulled out
   * to that column, so key navigation starts within the range handleKey keeps. setSelection reads
   * rowHeights, so layout has to have run first.
   */
  protected final ItemStyle swapStyle(ItemStyle style, int direction)
  {
    if(selectedRow == -1)
    {
      selectedRow = 0;
    }
    if(selectedColumn == -1)
    {
      selectedColumn = 0;
    }
    if(frozenColumns != 0 && (selectedColumn < frozenColumns))
    {
      selectedColumn = frozenColumns;
    }
    setSelection(selectedColumn, selectedRow);
    return super.swapStyle(style, direction);
  }

  /**
   * -1 when no row is selected.
   */
  public final int getSelectedIndex()
  {
    return selectedRow;
  }

  /**
   * Hit-tests with the same column stride as painting, after removing scrollOffset from the
   * pointer x. A tap on a row only changes selectedRow and keeps selectedColumn. Any point inside
   * the item is consumed, even when it hits no cell.
   */
  protected final boolean handlePress(int x, int y)
  {
    if(containsPoint(x, y)) // PointerEvent is contained within the TableView
    {
      // check if pointer was clicked on column header or actual content
      int displacementX = (x - scrollOffset);
      int columnStartX = paddingLeft;
      for(int col = 0; col < columnCount; col++)
      {
        if((displacementX >= columnStartX) && 
           (displacementX <= (columnStartX + paddingHorizontal + columnWidths[col] + columnPadding[col])))
        { // found clicked column
          // With a locked header, the screen's content scroll is added to y before comparing with
          // the header band, so taps on the header are consumed without a row being selected.
          if((headerLocked) && ((y + getScreen().getContentScroll()) <= (headerHeight + paddingTop + cellSpacing)))
          { // click is in the column header area
            return true;
          }
          if(hasHeader)
          {
            if(y <= (headerHeight + paddingTop + cellSpacing))
            {
              return true;
            }
          }
          // find the clicked row
          int displacementY = paddingTop;
          if(hasHeader)
          {
            displacementY += (headerHeight + cellSpacing);
          }
          // Row bounds are inclusive at both ends, so a y on a border matches the upper row first.
          for(int row = 0; row < rowCount; row++)
          {
            if((y >= displacementY) && (y <= (displacementY + rowHeights[row])))
            { // found clicked row
              selectedRow = row;
              setSelection(selectedColumn, selectedRow);
              return true;
            }
            displacementY += rowHeights[row];
          }
        }
        columnStartX += (columnWidths[col] + paddingHorizontal + cellSpacing + columnPadding[col]);
      }
      return true;
    }
    return false;
  }

  /**
   * Uses the same hit test as handlePress, but a release over a row fires the events for the
   * current selection, which handlePress has just set, and does not change it.
   */
  protected final boolean handleRelease(int x, int y)
  {
    if(containsPoint(x, y)) // PointerEvent is contained within the TableView
    {
      // check if pointer was clicked on column header or actual content
      int displacementX = (x - scrollOffset);
      int columnStartX = paddingLeft;
      for(int col = 0; col < columnCount; col++)
      {
        if((displacementX >= columnStartX) && 
           (displacementX <= (columnStartX + paddingHorizontal + columnWidths[col] + columnPadding[col])))
        { // found clicked column
          if(hasHeader)
          {
            if(y <= (headerHeight + paddingTop + cellSpacing))
            {
              return true;
            }
          }
          // find the clicked row
          int displacementY = paddingTop;
          if(hasHeader)
          {
            displacementY += (headerHeight + cellSpacing);
          }
          for(int row = 0; row < rowCount; row++)
          {
            if((y >= displacementY) && (y <= (displacementY + rowHeights[row])))
            { // found clicked row
              // fire cell event
              fireCellEvent();
              return true;
            }
            displacementY += rowHeights[row];
          }
        }
        columnStartX += (columnWidths[col] + paddingHorizontal + cellSpacing + columnPadding[col]);
      }
      return true;
    }
    return false;
  }

  /**
   * Only notifications for the current model are acted on. The listener is removed before setModel
   * adds it again, and layoutValid is cleared so the next layout measures the new row count.
   */
  public final void onModelChanged(TableModel newModel)
  {
    
    if(newModel == model)
    {
      model.removeListener(this);
      setModel(newModel);
      layoutValid = false;
      invalidate();
    }
  }

  /**
   * Returns the item to its unconfigured state, including listeners and commands, so it can be set
   * up again. Some fields are reset to values that differ from the constructors, such as
   * showGridLines and headerBackgroundColor.
   */
  public final void reset()
  {
    super.reset();
    pageSize = 0;
    columnAlignments = null;
    columnCount = 0;
    columnWidths = null;
    contentWidth = 0;
    headerLocked = false;
    frozenColumns = 0;
    frozenWidth = 0;
    headerBackgroundColor = -1;
    headerTextColor = defaultHeaderTextColor;
    headerColors = null; // text colour of each column header
    headers = null;
    headerHeight = 0;
    showGridLines = true;
    cellListener = null;
    maxScrollOffset = 0;
    model = null;
    rowHeights = null;
    rowCount = 0;
    selectedColumn = -1;
    selectedRowRenderer = null;
    selectedRow = -1;
    hasHeader = false;
    cells = null;
    scrollOffset = 0;
    prevEventName = null;
    nextEventName = null;
    eventActions = null;
    eventColumns = null;
    eventRows = null;
    rowListener = null;
    columnPadding = null;
    selectionLineColor = defaultSelectionLineColor;
  }

  /**
   * Builds "name:value;" for each column that has a field name, in column order, from the selected
   * row. Fields id and name holding 7 and Ann give "id:7;name:Ann;". Returns null when no column
   * is selected.
   */
  public final String getRowData()
  {
    if(selectedColumn >= 0 && selectedRow <= rowCount)
    {
      StringBuffer selectedRowValues = new StringBuffer();
      for(int column = 0; column < model.getColumnCount(); column++)
      {
        if(model.getFieldName(column) != null)
        {
          selectedRowValues.append(model.getFieldName(column));
          selectedRowValues.append(':');
          selectedRowValues.append(model.getValue(column, selectedRow));
          selectedRowValues.append(';');
        }
      }
      return selectedRowValues.toString();
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the selected row's value in the first column whose field name equals columnName, or
   * null when none matches or no column is selected.
   */
  public final String getSelectedValue(String columnName)
  {
    if(selectedColumn >= 0 && selectedRow <= rowCount)
    {
      for(int column = 0; column < model.getColumnCount(); column++)
      {
        if(model.getFieldName(column) != null && model.getFieldName(column).equals(columnName))
        {
          return (String)model.getValue(column, selectedRow);
        }
      }
      return null;
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the values of the first column whose field name matches, one per model row, or null
   * when none matches or the matching column is beyond columnCount.
   */
  public final String[] getColumn(String columnName)
  {
    for(int column = 0; column < model.getColumnCount(); column++)
    {
      if(model.getFieldName(column) != null && model.getFieldName(column).equals(columnName))
      {
        if(column >= 0 && column < columnCount)
        {
          String[] columnValues = new String[model.getRowCount()];
          for(int i = 0; i < model.getRowCount(); i++)
          {
            columnValues[i] = (String)model.getValue(column, i);
          }
          return columnValues;
        }
        return null;
      }
    }
    return null;
  }

  /**
   * When the removed row is selected, the selection moves up one, but never below 0. A selection
   * in the last column shifts left one. Removing the only row clears the selection and rowCount
   * before the model removes the row.
   */
  public final void removeRow(int rowNumber)
  {
    if(selectedRow == rowNumber)
    {
      if(rowNumber > 0)
      {
        selectedRow--;
      }
    }
    if(selectedColumn >= (columnCount - 1))
    {
      selectedColumn--;
    }
    if(rowCount == 1)
    {
      selectedRow = selectedColumn = -1;
      rowCount = 0;
      layoutValid = false;
    }
    model.removeRow(rowNumber);
  }

  /**
   * Number of leftmost columns painted without scrolling. handleKey and swapStyle keep
   * selectedColumn at or after it.
   */
  public final void setFrozenColumns(int columns)
  {
    frozenColumns = columns;
  }

  /**
   * Sets the static defaults that later instances and reset() use. The "skin-5" skin uses white
   * header text and a white selection line. Only the header text colour is reset for other skins.
   */
  public static void applySkinColors()
  {
    if(AppController.defaultSkin.equals("skin-5"))
    {
      defaultHeaderTextColor = 0xffffff;
      defaultSelectionLineColor = 0xffffff;
    }
    else
    {
      defaultHeaderTextColor = 0x000000;
    }
  }
}
