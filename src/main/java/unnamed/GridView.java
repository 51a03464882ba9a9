/*
 * Lays out and paints a table whose cells come from a GridModel, with an optional header row,
 * zebra row backgrounds and grid lines. Column widths are shares of the available width, row
 * heights are the tallest cell in each row, and the table scrolls sideways when it is wider than
 * the view. layout must run before paint, because paint and the hit tests read the columnWidths
 * and rowHeights it stores. Keys, commands and pointer events go first to the selected cell and
 * then to the grid's own selection or scroll logic. tick eases scrollX toward targetScrollX, which
 * the key, drag and selection code set.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows the Items of a GridModel as a grid with an optional header row. It scrolls horizontally
 * when the table is wider than the space given. What can be selected (cells, rows, columns,
 * focusable or non-empty cells only) depends on the bits in selectionMode.
 */
public final class GridView extends Container {
   /**
    * Source of every cell; layout and paint read it under lock, and most accessors below
    * dereference it without a null check.
    */
   private GridModel model;
   private Font font;
   private int textColor;
   /**
    * Tallest measured cell per row from the last layout; paint returns early when its length no
    * longer matches the model's row count.
    */
   private int[] rowHeights;
   /**
    * Width per column from the last layout, in pixels; the hit tests in handlePress and the focus
    * bounds in updateSelectionBounds sum it from the left.
    */
   private int[] columnWidths;
   /**
    * Share of the usable width per column, in percent; layout indexes it per column, so it needs
    * at least as many entries as the model has columns.
    */
   private int[] columnPercents;
   /**
    * 2 draws dotted lines via stroke style 1 (Graphics.DOTTED) and restores solid afterwards; any
    * other value draws solid lines.
    */
   private int lineStyle;
   /**
    * -1 until applyStyle runs, which replaces -1 or a missing value with the text color.
    */
   private int lineColor = -1;
   private boolean showVerticalLines = true;
   private boolean showHorizontalLines = true;
   /**
    * Sum of all column widths from layout; it can exceed width, which is what turns on horizontal
    * scrolling and clipping.
    */
   private int contentWidth;
   /**
    * Horizontal offset actually painted; it is 0 or negative, so startX in paint moves the table
    * left, and tick moves it toward targetScrollX.
    */
   private int scrollX;
   /**
    * Where scrollX should end up; drag, key and selection code clamp it to the range from width -
    * contentWidth up to 0.
    */
   private int targetScrollX;
   // 8: only focusable items, 4: only non-empty cells, 2: cells, 16: rows, 32: columns
   private int selectionMode = 8;
   /**
    * -1 means no row is chosen, or, after swapStyle, that a whole column is selected.
    */
   private int selectedRow = -1;
   /**
    * -1 means no column is chosen, or, after swapStyle, that a whole row is selected.
    */
   private int selectedColumn = -1;
   /**
    * Style that the selected cell returned from swapStyle; it is handed back to that cell's
    * releaseFocus when the selection moves or the grid loses focus.
    */
   private ItemStyle focusStyle;
   /**
    * The cell that addItem fills; nothing moves it, so later items join the first in a Container.
    */
   private int pendingColumn = 0;
   /**
    * Row half of the addItem target cell.
    */
   private int pendingRow = 0;
   /**
    * Guards the model in paint, tick, setCellAt and addItem so the table is not painted while a
    * cell is being replaced.
    */
   private final Object lock = new Object();
   /**
    * True when the selected cell consumed the last handleKey call; handleKeyPress and
    * handleKeyRelease forward to the cell only then.
    */
   private boolean cellKeyHandled;
   /**
    * True when the selected cell consumed the last press, so drag and release events go to it too.
    */
   private boolean cellPointerHandled;
   /**
    * Last pointer x seen by press, drag or release; drags measure their distance from it.
    */
   private int pointerX;
   /**
    * Set by setSelectionIndex; without it setScrollY passes vertical scrolling to the parent
    * Container.
    */
   private boolean hasSelection;
   /**
    * Vertical offset from setScrollY, subtracted from pointer y before hit testing and added to
    * cell y in updateSelectionBounds.
    */
   private int pointerY;
   /**
    * Cell that holds focus; paint draws it last, and keys, commands and pointer events reach it
    * first.
    */
   private Item selectedCell;
   /**
    * -1 by default; paint fills a band only when the color is above 0, so 0 and -1 both leave the
    * rows unpainted.
    */
   private int oddRowColor = -1;
   private int evenRowColor = -1;
   /**
    * Per-column alignment; only the values 8, 1 and 4 are passed on to cells, and any other value
    * leaves the cell's alignment as it is.
    */
   private int[] cellAlignments;
   /**
    * One header Item per column, and a null entry leaves that header slot empty; layout indexes it
    * per column, so it needs at least as many entries as the model has columns.
    */
   private Item[] headerCells;
   /**
    * Tallest header cell measured; layout only raises it, so it keeps the largest value seen in
    * any layout run.
    */
   private int headerHeight;

   /**
    * Starts with no model and no style; the first addItem creates a one-cell model.
    */
   public GridView() {
      this(null, null);
   }

   /**
    * With a model, splits 100 percent across its columns; the model needs at least one column or
    * the division throws ArithmeticException.
    */
   public GridView(GridModel model, ItemStyle itemStyle) {
      super(false, itemStyle);
      this.model = model;
      if (this.model != null) {
         int columns = this.model.getColumnCount();
         // For 3 columns, percent is 33 and remainder 1, so the percents come out as 33, 33, 34.
         int percent = 100 / columns;
         int remainder = 100 % columns;
         int[] percents = new int[columns];

         // the last columns take the remainder so that the percents add up to 100
         for (int i = 0; i < columns; ++i) {
            if (i >= columns - remainder) {
               percents[i] = percent + 1;
            } else {
               percents[i] = percent;
            }
         }

         this.columnPercents = percents;
      }

      this.selectionMode = 8;
   }

   public final void setSelectionIndex(int index) {
      // -1 clears the selection flag and any other index sets it; the index itself is not stored.
      this.hasSelection = index != -1;
      Item cell = this.selectedCell;
      // A pending focus request is dropped only when the layout is valid and a cell is actually
      // selected.
      if (layoutValid && this.hasSelection && cell != null) {
         focusPending = false;
      }

   }

   public final void setHeaderCells(Item[] cells) {
      this.headerCells = cells;
   }

   public final void setColumnPercents(int[] percents) {
      // A null array is ignored and the previous percents stay in use.
      if (percents != null) {
         this.columnPercents = percents;
      }

   }

   public final void setCellAlignments(int[] alignments) {
      this.cellAlignments = alignments;
   }

   public final void applyStyle(ItemStyle style) {
      super.applyStyle(style);
      // Font and text color come from the style; a null font is replaced by the default font in
      // layout.
      this.font = style.font;
      this.textColor = style.getFontColor();
      Integer value;
      // A line color of -1 is read as "use the text color".
      if ((value = style.getInteger(95)) != null) {
         this.lineColor = value;
         if (this.lineColor == -1) {
            this.lineColor = this.textColor;
         }
      } else {
         this.lineColor = this.textColor;
      }

      Boolean flag;
      if ((flag = style.getBoolean(97)) != null) {
         this.showVerticalLines = flag;
      }

      if ((flag = style.getBoolean(96)) != null) {
         this.showHorizontalLines = flag;
      }

      // Without this key the line style falls back to solid.
      if ((value = style.getInteger(20820)) != null) {
         this.lineStyle = value;
      } else {
         this.lineStyle = 0;
      }

      // The even and odd row colors keep their previous values when the style has no entry for
      // them.
      if ((value = style.getInteger(20085)) != null) {
         this.evenRowColor = value;
      }

      if ((value = style.getInteger(20084)) != null) {
         this.oddRowColor = value;
      }

   }

   public final int getScrollOffset() {
      // The horizontal scroll is added to the container offset, so callers see the combined shift.
      return super.getScrollOffset() + this.scrollX;
   }

   protected final void prepare() {
      super.prepare();
      // Styles are applied only once, with Theme.blankStyle standing in when none is set, so the
      // fields read in layout and paint hold values before the first measure.
      if (style != null && !isStyleApplied) {
         this.applyStyle(style);
      } else if (style == null && !isStyleApplied) {
         this.applyStyle(Theme.blankStyle);
      }

      // Each child gets the same style fallback and is prepared in turn.
      Item[] children = this.getItems();
      for (int i = 0; i < children.length; ++i) {
         Item child;
         if ((child = children[i]).style != null && !child.isStyleApplied) {
            child.applyStyle(child.style);
         } else if (child.style == null && !child.isStyleApplied) {
            child.applyStyle(Theme.blankStyle);
         }

         child.prepare();
      }

   }

   protected final void layout(int firstLineWidth, int width) {
      // A width of 0 skips layout and leaves the previous sizes in place.
      if (width != 0) {
         // With no model the view is given a height of 0.
         if (this.model == null) {
            width = 0;
            height = 0;
         } else {
            if (this.font == null) {
               this.font = Font.getDefaultFont();
            }

            int columns = this.model.getColumnCount();
            int[] widths = new int[columns];
            int rows = this.model.getRowCount();
            int[] heights = new int[rows];
            int defaultFontHeight = this.font.getHeight();
            // Header cells are measured at their column's share of the width, and the tallest one
            // becomes headerHeight; a null header counts as one line of the font.
            if (this.headerCells != null) {
               for (int column = 0; column < columns; ++column) {
                  int cellHeight;
                  Item cellItem;
                  if ((cellItem = this.headerCells[column]) != null) {
                     // Two pixels are kept back from the width before applying the percent; with
                     // width 202 and 25 percent the cell gets 200 * 25 / 100 = 50.
                     int cellWidth = (width - 2) * this.columnPercents[column] / 100;
                     if (this.cellAlignments != null && column < columns) {
                        if (this.cellAlignments[column] == 8) {
                           cellItem.setAlignment(8);
                        } else if (this.cellAlignments[column] == 1) {
                           cellItem.setAlignment(1);
                        } else if (this.cellAlignments[column] == 4) {
                           cellItem.setAlignment(4);
                        }
                     }

                     cellHeight = cellItem.measureHeight(cellWidth, cellWidth);
                  } else {
                     cellHeight = defaultFontHeight;
                  }

                  if (cellHeight > this.headerHeight) {
                     this.headerHeight = cellHeight;
                  }
               }
            }

            // Every body cell is measured at its column's share, so widths[column] ends up as that
            // share; with no rows it stays 0. Each row takes the height of its tallest cell, and
            // an empty cell counts as one line of the font.
            for (int column = 0; column < columns; ++column) {
               for (int row = 0; row < rows; ++row) {
                  Item cellItem = this.model.get(column, row);
                  int cellWidth = (width - 2) * this.columnPercents[column] / 100;
                  int measuredWidth;
                  int cellHeight;
                  if (cellItem != null && cellItem instanceof Item) {
                     // Cells receive this grid as parent here, so a cell placed directly in the
                     // model still reports to the grid.
                     cellItem.parent = this;
                     if (this.cellAlignments != null && column < columns) {
                        if (this.cellAlignments[column] == 8) {
                           cellItem.setAlignment(8);
                        } else if (this.cellAlignments[column] == 1) {
                           cellItem.setAlignment(1);
                        } else if (this.cellAlignments[column] == 4) {
                           cellItem.setAlignment(4);
                        }
                     }

                     measuredWidth = cellWidth;
                     cellHeight = cellItem.measureHeight(cellWidth, cellWidth);
                  } else {
                     measuredWidth = cellWidth;
                     cellHeight = defaultFontHeight;
                  }

                  if (measuredWidth > widths[column]) {
                     widths[column] = measuredWidth;
                  }

                  if (cellHeight > heights[row]) {
                     heights[row] = cellHeight;
                  }
               }
            }

            // Second pass: each cell is placed inside its column box and row band from the
            // measured sizes.
            int alignedY = 0;
            int alignedX = 0;

            for (int column = 0; column < columns; ++column) {
               alignedY = 0;
               // Horizontal padding is taken out of the column width, so alignment slack is
               // measured inside the padded box.
               int adjustedWidth = widths[column] - this.paddingHorizontal;
               if (this.headerCells != null && this.headerCells[column] != null) {
                  Item headerCell = this.headerCells[column];
                  headerCell.posX = alignedX;
                  if (headerCell.itemWidth < adjustedWidth) {
                     if (headerCell.centered) {
                        // With adjustedWidth 46 and an item 30 wide, a centered item moves 8
                        // pixels right and a right-aligned one moves 16.
                        headerCell.posX += (adjustedWidth - headerCell.itemWidth) / 2;
                     } else if (headerCell.rightAligned) {
                        headerCell.posX += adjustedWidth - headerCell.itemWidth;
                     }
                  }

                  headerCell.posY = 0;
                  // Flag 2 centers the header vertically in headerHeight and flag 32 puts it at
                  // the bottom; otherwise it stays at the top.
                  if ((headerCell.flags & 2) == 2) {
                     headerCell.posY += (this.headerHeight - headerCell.itemHeight) / 2;
                  } else if ((headerCell.flags & 32) == 32) {
                     headerCell.posY += this.headerHeight - headerCell.itemHeight;
                  }
               }

               for (int row = 0; row < rows; ++row) {
                  int rowHeight = heights[row];
                  Item tableItem;
                  if ((tableItem = this.model.get(column, row)) instanceof Item) {
                     tableItem.posX = alignedX;
                     if (tableItem.itemWidth < adjustedWidth) {
                        if (tableItem.centered) {
                           tableItem.posX += (adjustedWidth - tableItem.itemWidth) / 2;
                        } else if (tableItem.rightAligned) {
                           tableItem.posX += adjustedWidth - tableItem.itemWidth;
                        }
                     }

                     tableItem.posY = alignedY;
                     // The same flags place a body cell in its row band, but only when the cell is
                     // shorter than the row.
                     if (tableItem.itemHeight < rowHeight) {
                        if ((tableItem.flags & 2) == 2) {
                           tableItem.posY += (rowHeight - tableItem.itemHeight) / 2;
                        } else if ((tableItem.flags & 32) == 32) {
                           tableItem.posY += rowHeight - tableItem.itemHeight;
                        }
                     }
                  }

                  // Rows advance even for empty cells, so later rows keep their positions.
                  alignedY += rowHeight;
               }

               // Adding the padding back means each column advances by exactly widths[column].
               alignedX += adjustedWidth + this.paddingHorizontal;
            }

            this.contentWidth = alignedX;
            this.width = alignedX;
            // The height covers the header plus all rows.
            this.height = alignedY + this.headerHeight;
            this.columnWidths = widths;
            this.rowHeights = heights;
            // A table wider than the given width keeps its full contentWidth, but its own width is
            // cut to the given width and focusMode 3 is set.
            if (this.contentWidth > width) {
               this.focusMode = 3;
               this.width = width;
            }
            // Focus bounds depend on the new widths, so they are recomputed after every layout.
            this.updateSelectionBounds();
         }
      }
   }

   protected final void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
      synchronized(this.lock) {
         if (this.model == null) {
            return;
         }

         int clipX = 0;
         int clipY = 0;
         int clipWidth = 0;
         int clipHeight = 0;
         // When the table is wider than the space between the borders, painting is clipped to that
         // span and the old clip is saved for restoring at the end.
         if (this.contentWidth > rightBorder - leftBorder) {
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipWidth = g.getClipWidth();
            clipHeight = g.getClipHeight();
            g.clipRect(x, clipY, rightBorder - leftBorder, clipHeight);
         }

         int columnCount = this.model.getColumnCount();
         int rowCount = this.model.getRowCount();
         int[] columns = this.columnWidths;
         int[] rows = this.rowHeights;
         // Painting stops if the model changed size since the last layout, since the stored widths
         // and heights would no longer line up.
         if (columnCount != columns.length || rowCount != rows.length) {
            return;
         }

         int columnX = 0;
         // scrollX is 0 or negative, so adding it shifts the whole table left.
         int startX = x + this.scrollX;
         // row backgrounds and horizontal lines span the whole table and are painted once
         boolean rowsPainted = false;
         Item selected = this.selectedCell;

         for (int i = 0; i < columnCount; ++i) {
            // Headers are painted per column at the top, without the header offset that body cells
            // get.
            if (this.headerCells != null && this.headerCells.length > 0 && this.headerCells[i] != null) {
               Item headerCell;
               (headerCell = this.headerCells[i]).paint(startX + headerCell.posX + this.paddingHorizontal + this.marginLeft, y + headerCell.posY + this.paddingVertical + this.marginTop, startX + headerCell.posX + this.paddingHorizontal + this.marginLeft, startX + headerCell.posX + headerCell.itemWidth + this.paddingHorizontal + this.marginLeft, g);
            }

            // Top border of the table, drawn once across the full content width.
            if (!rowsPainted && this.showHorizontalLines) {
               g.setColor(this.lineColor);
               if (this.lineStyle == 2) {
                  g.setStrokeStyle(1);
                  g.drawLine(startX + this.paddingHorizontal, y + this.paddingVertical, startX + this.paddingHorizontal + this.contentWidth, y + this.paddingVertical);
                  g.setStrokeStyle(0);
               } else {
                  g.drawLine(startX + this.paddingHorizontal, y + this.paddingVertical, startX + this.paddingHorizontal + this.contentWidth, y + this.paddingVertical);
               }
            }

            // Body rows start below the header.
            int cellY = 0 + this.headerHeight;

            for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
               int nextCellY = cellY + rows[rowIndex];
               // Even and odd rows alternate bands, so row 0 takes evenRowColor; each band spans
               // the whole content width.
               if (rowIndex % 2 == 0) {
                  if (this.evenRowColor > 0 && !rowsPainted) {
                     g.setColor(this.evenRowColor);
                     g.fillRect(startX + this.paddingHorizontal, y + cellY + this.paddingVertical, this.contentWidth, rows[rowIndex]);
                  }
               } else if (this.oddRowColor > 0 && !rowsPainted) {
                  g.setColor(this.oddRowColor);
                  g.fillRect(startX + this.paddingHorizontal, y + cellY + this.paddingVertical, this.contentWidth, rows[rowIndex]);
               }

               // A line is drawn at the top of each row, which for row 0 is the line between
               // header and body.
               if (!rowsPainted && this.showHorizontalLines) {
                  g.setColor(this.lineColor);
                  if (this.lineStyle == 2) {
                     g.setStrokeStyle(1);
                     g.drawLine(startX + this.paddingHorizontal, y + cellY + this.paddingVertical, startX + this.paddingHorizontal + this.contentWidth, y + cellY + this.paddingVertical);
                     g.setStrokeStyle(0);
                  } else {
                     g.drawLine(startX + this.paddingHorizontal, y + cellY + this.paddingVertical, startX + this.paddingHorizontal + this.contentWidth, y + cellY + this.paddingVertical);
                  }
               }

               Item cell;
               if ((cell = this.model.get(i, rowIndex)) instanceof Item) {
                  // The selected cell is skipped here and drawn after everything else.
                  if (cell != selected) {
                     cell.paint(startX + cell.posX + this.paddingHorizontal + this.marginLeft, y + cell.posY + this.headerHeight + this.paddingVertical + this.marginTop, startX + cell.posX + this.paddingHorizontal + this.marginLeft, startX + cell.posX + cell.itemWidth + this.paddingHorizontal + this.marginLeft, g);
                  }
               } else if (cell != null) {
                  g.setColor(this.textColor);
                  g.setFont(this.font);
                  g.drawString(cell.toString(), startX + columnX + this.paddingHorizontal, y + cellY + this.paddingVertical, Graphics.TOP | Graphics.LEFT);
               }

               cellY = nextCellY;
            }

            // After the first column the bottom border is drawn and the flag keeps bands and
            // horizontal lines from being painted again.
            if (!rowsPainted) {
               rowsPainted = true;
               if (this.showHorizontalLines) {
                  g.setColor(this.lineColor);
                  if (this.lineStyle == 2) {
                     g.setStrokeStyle(1);
                     g.drawLine(startX + this.paddingHorizontal, y + cellY + this.paddingVertical, startX + this.paddingHorizontal + this.contentWidth, y + cellY + this.paddingVertical);
                     g.setStrokeStyle(0);
                  } else {
                     g.drawLine(startX + this.paddingHorizontal, y + cellY + this.paddingVertical, startX + this.paddingHorizontal + this.contentWidth, y + cellY + this.paddingVertical);
                  }
               }
            }

            // A vertical line at the left edge of each column runs the full view height.
            if (this.showVerticalLines) {
               g.setColor(this.lineColor);
               if (this.lineStyle == 2) {
                  g.setStrokeStyle(1);
                  g.drawLine(startX + this.paddingHorizontal + columnX, y + this.paddingVertical, startX + this.paddingHorizontal + columnX, y + this.height + this.paddingVertical);
                  g.setStrokeStyle(0);
               } else {
                  g.drawLine(startX + this.paddingHorizontal + columnX, y + this.paddingVertical, startX + this.paddingHorizontal + columnX, y + this.height + this.paddingVertical);
               }
            }

            // columnX tracks the left edge of the next column for the vertical lines and the text
            // fallback.
            columnX += columns[i];
         }

         // Closing line at the right edge of the last column.
         if (this.showVerticalLines) {
            g.setColor(this.lineColor);
            if (this.lineStyle == 2) {
               g.setStrokeStyle(1);
               g.drawLine(startX + this.paddingHorizontal + columnX, y + this.paddingVertical, startX + this.paddingHorizontal + columnX, y + this.height + this.paddingVertical);
               g.setStrokeStyle(0);
            } else {
               g.drawLine(startX + this.paddingHorizontal + columnX, y + this.paddingVertical, startX + this.paddingHorizontal + columnX, y + this.height + this.paddingVertical);
            }
         }

         // the selected cell is painted last so that it lies on top of its neighbours
         if (selected != null) {
            selected.paint(startX + selected.posX + this.paddingHorizontal + this.marginLeft, y + selected.posY + this.headerHeight + this.paddingVertical + this.marginTop, startX + selected.posX + this.paddingHorizontal + this.marginLeft, startX + selected.posX + selected.itemWidth + this.paddingHorizontal + this.marginLeft, g);
         }

         // Restores the clip saved at the start; the condition matches the one that set it.
         if (this.contentWidth > rightBorder - leftBorder) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
         }
      }
   }

   protected final void paintFocus(int x, int y, int leftBorder, int rightBorder, Graphics g) {
      // The container draws the focus frame from focusX/Y/Width/Height, which
      // updateSelectionBounds maintains.
      super.paintFocus(x, y, leftBorder, rightBorder, g);
      if (this.active) {
         if ((this.selectionMode & 16) == 16) {
            int row = this.selectedRow;
         }

         if ((this.selectionMode & 32) == 32) {
            int column = this.selectedColumn;
         }

      }
   }

   public final void tick(long currentTime, Bounds repaintRegion) {
      super.tick(currentTime, repaintRegion);
      int current = this.scrollX;
      int target;
      if ((target = this.targetScrollX) != current) {
         // move a third of the remaining distance, at least one pixel
         int step = (target - current) / 3 + (target > current ? 1 : -1);
         // With scrollX 0 and target -300 the steps are -101, -67 and -45, giving -101, -168 and
         // -213; near the end, from -299, the step is -1 and lands on -300.
         int next = current + step;
         // Clamping keeps a step from overshooting the target.
         if (step > 0 && next > target || step < 0 && next < target) {
            next = target;
         }

         this.scrollX = next;
         // The whole table area, with a one-pixel margin, is marked for repaint while the scroll
         // moves.
         this.addRepaintArea(repaintRegion, -1, -1, this.contentWidth + 2, this.height + 2);
      }

      synchronized(this.lock) {
         // Only the selected cell is ticked, so animations in other cells do not advance.
         int column = this.selectedColumn;
         int row = this.selectedRow;
         Item cell;
         if (column != -1 && row != -1 && this.model != null && (cell = this.model.get(column, row)) instanceof Item) {
            cell.tick(currentTime, repaintRegion);
         }

      }
   }

   protected final boolean handleCommand(Command cmd) {
      boolean handled;
      // The container gets the command first and the selected cell only if the container declines
      // it.
      if (!(handled = super.handleCommand(cmd)) && this.selectedCell != null) {
         return this.selectedCell.handleCommand(cmd);
      } else {
         return handled;
      }
   }

   /**
    * Walks row-major order from the current cell and skips empty cells and those with
    * focusMode 0. It returns false at either end of the table or when it lands on the same
    * Item. Without bit 8 in selectionMode it reports true and moves nothing.
    */
   private boolean moveSelection(int type, boolean direction) {
      // Counts are read from the model on each call, so the walk covers the current table size.
      if ((this.selectionMode & 8) == 8) {
         int cols = this.model.getColumnCount();
         int total = cols * this.model.getRowCount();
         int nextRow = this.selectedRow;
         int nextCol = this.selectedColumn;
         // one-based index of the current cell in row-major order
         int i = nextRow * cols + nextCol + 1;
         Item item = null;
         Item originalItem = this.selectedCell;
         this.getCellAt(nextCol, nextRow);
         Object cell;

         // Example with 3 columns: from row 1, column 2 (i = 6), forward gives i = 7, so row 2 and
         // column 0; backward gives i = 5, so row 1 and column 1.
         do {
            if (direction) {
               if (++i > total) {
                  break;
               }

               // When i is a multiple of cols, the cell is the last one of row i / cols - 1; for i
               // = 6 and cols 3 this is row 1, column 2.
               nextRow = i % cols == 0 ? i / cols - 1 : i / cols;
               nextCol = i - nextRow * cols - 1;
            } else {
               if (--i <= 0) {
                  break;
               }

               nextRow = i % cols == 0 ? i / cols - 1 : i / cols;
               nextCol = i - nextRow * cols - 1;
            }
         } while((cell = this.getCellAt(nextCol, nextRow)) == null || !(cell instanceof Item) || (item = (Item)cell).focusMode == 0);

         // When the walk ends by break, item may still be a cell with focusMode 0 from an earlier
         // step, so the check here rejects it.
         if (item != null && item.focusMode != 0 && item != originalItem) {
            // The old cell gives back its focus style before the new one is chosen.
            if (this.focusStyle != null && this.selectedCell != null) {
               this.selectedCell.releaseFocus(this.focusStyle);
            }

            this.selectCell(nextCol, nextRow, type);
            return true;
         }

         return false;
      } else {
         return true;
      }
   }

   protected final boolean handleKey(int key, int type) {
      Item selectedItem;
      // The selected cell sees keys first; if it consumes one, the focus bounds are recomputed
      // because its inner focus may have moved.
      if ((selectedItem = this.selectedCell) != null) {
         if (selectedItem.handleKey(key, type)) {
            this.cellKeyHandled = true;
            this.updateSelectionBounds();
            return true;
         }

         this.cellKeyHandled = false;
      }

      if (this.focusMode != 0) {
         // With selectionMode 0 the arrow keys scroll instead of selecting.
         if (this.selectionMode == 0) {
            // Right and left move the view by half the visible width, and targets stay between
            // width - contentWidth and 0. With a visible width of 200 and content 500,
            // presses go 0, -100, -200, -300. A further press gives -400, which is pulled back to
            // -300.
            if (type == 5 && this.scrollX + this.contentWidth > this.width) {
               // Target moves half the visible width left and is clamped so the right edge of the
               // content stays at the view edge.
               int target;
               if ((target = this.targetScrollX - (this.width >> 1)) + this.contentWidth < this.width) {
                  target = this.width - this.contentWidth;
               }

               this.targetScrollX = target;
               return true;
            }

            // Scrolling back right only happens when the view is already scrolled, and the target
            // stops at 0.
            if (type == 2 && this.scrollX < 0) {
               int target;
               if ((target = this.targetScrollX + (this.width >> 1)) > 0) {
                  target = 0;
               }

               this.targetScrollX = target;
               return true;
            }
         } else {
            boolean focusableOnly = (this.selectionMode & 8) == 8;
            boolean selectCells = (this.selectionMode & 2) == 2;
            boolean selectRows = (this.selectionMode & 16) == 16;
            boolean selectColumns = (this.selectionMode & 32) == 32;
            // the number keys 2, 4, 6 and 8 do not move the selection
            if (focusableOnly) {
               // Types 2 and 1 walk backward through focusable cells and types 5 and 6 walk
               // forward.
               if (type == 2 && key != 52 || type == 1 && key != 50) {
                  return this.moveSelection(type, false);
               }

               if (type == 5 && key != 54 || type == 6 && key != 56) {
                  return this.moveSelection(type, true);
               }
            } else {
               // Sideways moves wrap into the next or previous row. With 3 columns, moving forward
               // from column 2 of row 0 lands on column 0 of row 1; at the last cell of the last
               // row false is returned without asking the container.
               if ((type == 5 && key != 54 || type == 2 && key != 52) && (selectCells || selectColumns)) {
                  if (type == 5) {
                     int column = this.selectedColumn + 1;
                     int row = this.selectedRow;
                     if (column >= this.getColumnCount()) {
                        column = 0;
                        if (row + 1 >= this.getRowCount()) {
                           return false;
                        }

                        ++row;
                     }

                     this.selectCell(column, row, type);
                     return true;
                  }

                  int column = this.selectedColumn - 1;
                  int row = this.selectedRow;
                  if (column < 0) {
                     column = this.getColumnCount() - 1;
                     if (row - 1 < 0) {
                        return false;
                     }

                     --row;
                  }

                  this.selectCell(column, row, type);
                  return true;
               }

               // Vertical moves stay in the same column and return false at the first or last row
               // instead of wrapping.
               if ((type == 6 && key != 56 || type == 1 && key != 50) && (selectCells || selectRows)) {
                  if (type == 6) {
                     if (this.selectedRow + 1 >= this.getRowCount()) {
                        return false;
                     }

                     this.selectCell(this.selectedColumn, this.selectedRow + 1, type);
                     return true;
                  }

                  if (this.selectedRow - 1 < 0) {
                     return false;
                  }

                  this.selectCell(this.selectedColumn, this.selectedRow - 1, type);
                  return true;
               }
            }
         }
      }

      // Keys the grid does not use go to the container.
      return super.handleKey(key, type);
   }

   protected final boolean handleKeyPress(int key, int type) {
      Item selectedItem;
      // A press is passed to the selected cell only when that cell consumed the matching handleKey
      // call.
      return (selectedItem = this.selectedCell) != null && this.cellKeyHandled && selectedItem.handleKeyPress(key, type) ? true : super.handleKeyPress(key, type);
   }

   protected final boolean handleKeyRelease(int key, int type) {
      Item selectedItem;
      return (selectedItem = this.selectedCell) != null && this.cellKeyHandled && selectedItem.handleKeyRelease(key, type) ? true : super.handleKeyPress(key, type);
   }

   public final void setScrollY(int y, boolean immediate) {
      // Without a selection the parent Container scrolls; with one, a non-immediate value is kept
      // as the vertical offset for hit tests and focus bounds, and an immediate one is ignored.
      if (!this.hasSelection && this.parent instanceof Container) {
         ((Container)this.parent).setScrollY(y, immediate);
      } else {
         if (!immediate) {
            this.pointerY = y;
         }

      }
   }

   protected final boolean handlePress(int x, int y) {
      this.pointerX = x;
      Item selectedItem;
      if ((selectedItem = this.selectedCell) != null) {
         // Pointer coordinates are turned into cell-local ones by removing the scroll, the insets,
         // the cell position and the header height.
         if (selectedItem.handlePress(x - this.scrollX - this.insetX - selectedItem.posX, y - this.pointerY - this.insetY - selectedItem.posY - this.headerHeight)) {
            this.cellPointerHandled = true;
            return true;
         }

         this.cellPointerHandled = false;
      }

      // Hit testing needs a focusable grid with some selection mode.
      if (this.focusMode != 0 && this.selectionMode != 0) {
         int columnIndex = -1;
         if (this.columnWidths != null) {
            int relativeX = x - this.scrollX - this.insetX;
            int columnStart = 0;

            for (int i = 0; i < this.columnWidths.length; ++i) {
               int columnWidth = this.columnWidths[i];
               // Both edges count, so a point exactly on a border matches the left column; with
               // widths 50 and 50, x 50 picks column 0.
               if (relativeX >= columnStart && relativeX <= columnStart + columnWidth) {
                  columnIndex = i;
                  break;
               }

               columnStart += columnWidth;
            }
         }

         if (columnIndex != -1) {
            int rowIndex = -1;
            if (this.rowHeights != null) {
               // The header height is taken off y, so a tap on the header gives a negative value
               // and matches no row.
               int relativeY = y - this.pointerY - this.insetY - this.headerHeight;
               int rowStart = 0;

               for (int i = 0; i < this.rowHeights.length; ++i) {
                  int rowHeight = this.rowHeights[i];
                  if (relativeY >= rowStart && relativeY <= rowStart + rowHeight) {
                     rowIndex = i;
                     break;
                  }

                  rowStart += rowHeight;
               }
            }

            if (rowIndex != -1) {
               Item cell;
               // With bit 8 only cells with focusMode not 0 can be picked, and with bit 4
               // only non-empty cells. Otherwise any hit cell is selected.
               if ((this.selectionMode & 8) == 8) {
                  if ((cell = this.model.get(columnIndex, rowIndex)) != null && cell instanceof Item && cell.focusMode != 0) {
                     this.selectCell(columnIndex, rowIndex, 0);
                     return true;
                  }
               } else {
                  // Without bit 4, an empty cell can be selected too.
                  if ((this.selectionMode & 4) != 4) {
                     this.selectCell(columnIndex, rowIndex, 0);
                     return true;
                  }

                  if (this.model.get(columnIndex, rowIndex) != null) {
                     this.selectCell(columnIndex, rowIndex, 0);
                     return true;
                  }
               }
            }
         }
      }

      return super.handlePress(x, y);
   }

   protected final boolean handleDrag(int x, int y) {
      Item selectedItem;
      // The cell gets the drag only if it consumed the press.
      if ((selectedItem = this.selectedCell) != null && this.cellPointerHandled && selectedItem.handleDrag(x - this.scrollX - this.insetX - selectedItem.posX, y - this.pointerY - this.insetY - selectedItem.posY - this.headerHeight)) {
         return true;
      } else {
         // Moves of 5 pixels or less count as jitter and go to the container.
         int dx = x - this.pointerX;
         if (dx <= 5 && dx >= -5) {
            return super.handleDrag(x, y);
         } else {
            int target;
            // A drag only sets the target, and animateScroll then eases toward it. The target is
            // clamped to the range from width - contentWidth up to 0.
            if ((target = dx + this.targetScrollX) > 0) {
               target = 0;
            } else if (target + this.contentWidth < this.width) {
               target = this.width - this.contentWidth;
            }

            // pointerX is moved up so the next drag adds only the new distance; with pointerX 100,
            // x 120 and target -40, the new target is -20.
            this.pointerX = x;
            this.targetScrollX = target;
            return true;
         }
      }
   }

   protected final boolean handleRelease(int x, int y) {
      Item selectedItem;
      if ((selectedItem = this.selectedCell) != null && this.cellPointerHandled && selectedItem.handleRelease(x - this.scrollX - this.insetX - selectedItem.posX, y - this.pointerY - this.insetY - selectedItem.posY - this.headerHeight)) {
         return true;
      } else {
         // Same clamping as a drag, but the release also sets scrollX directly, so the table jumps
         // to the final position without easing.
         int dx = x - this.pointerX;
         if (dx <= 5 && dx >= -5) {
            return super.handleRelease(x, y);
         } else {
            int target;
            if ((target = dx + this.targetScrollX) > 0) {
               target = 0;
            } else if (target + this.contentWidth < this.width) {
               target = this.width - this.contentWidth;
            }

            this.pointerX = x;
            this.targetScrollX = target;
            this.scrollX = target;
            return true;
         }
      }
   }

   private void selectCell(int column, int row, int eventType) {
      // Focus style is returned to the old cell before another cell takes focus.
      if (this.focusStyle != null && this.selectedCell != null) {
         this.selectedCell.releaseFocus(this.focusStyle);
      }

      Object selectedItem;
      // A new cell takes focus only when it is an Item and the grid is active; otherwise
      // selectedCell keeps its previous value while the indices still change.
      if ((selectedItem = this.getCellAt(column, row)) instanceof Item && this.active) {
         Item item = (Item)selectedItem;
         this.focusStyle = item.swapStyle((ItemStyle)null, eventType);
         this.selectedCell = item;
      }

      this.selectedColumn = column;
      this.selectedRow = row;
      this.updateSelectionBounds();
      // Keeps the focus area visible. With width 200, target 0, focusX 300 and focusWidth 50, the
      // target becomes 200 - 350 = -150; with focusX 20 and target -150 it becomes -20.
      if (this.rowHeights != null) {
         if (this.targetScrollX + this.focusX < 0) {
            this.targetScrollX = -this.focusX;
         } else if (this.targetScrollX + this.focusX + this.focusWidth > this.width) {
            this.targetScrollX = this.width - (this.focusX + this.focusWidth);
         }
      }

      requestRepaint();
   }

   private int getColumnCount() {
      // -1 without a model, so loops over the columns run zero times.
      return this.model == null ? -1 : this.model.getColumnCount();
   }

   private int getRowCount() {
      // -1 without a model, so loops over the rows run zero times.
      return this.model == null ? -1 : this.model.getRowCount();
   }

   private void setCellAt(int column, int row, Object obj) {
      // The parent is set before the lock is taken, and only Item values are stored; invalidate
      // runs in every case.
      if (obj instanceof Item) {
         ((Item)obj).parent = this;
      }

      synchronized(this.lock) {
         if (obj instanceof Item) {
            this.model.set(column, row, (Item)obj);
         }
      }

      invalidate();
   }

   private Object getCellAt(int column, int row) {
      return this.model.get(column, row);
   }

   private Object getSelectedCell() {
      // Either index at -1 means there is no single selected cell, so null is returned.
      return this.selectedColumn != -1 && this.selectedRow != -1 ? this.model.get(this.selectedColumn, this.selectedRow) : null;
   }

   public final void releaseFocus(ItemStyle itemStyle) {
      super.releaseFocus(itemStyle);
      Object cell;
      // The selected cell gets its own focus style back only when the grid takes part in selection
      // and can take focus.
      if (this.selectionMode != 0 && this.focusMode != 0 && (cell = this.getSelectedCell()) instanceof Item) {
         Item item = (Item)cell;
         item.releaseFocus(this.focusStyle);
      }

   }

   /**
    * With no cell selected, picks the first cell in row-major order that the selection mode
    * accepts. A row or column of -1 means a whole column or row is selected. If nothing qualifies,
    * focusMode is set to 0.
    */
   protected final ItemStyle swapStyle(ItemStyle itemStyle, int direction) {
      // Without a model both counts are -1, so the loops do not run and focusMode becomes 0.
      ItemStyle previousStyle = super.swapStyle(itemStyle, direction);
      Object selectedCell;
      if ((selectedCell = this.getSelectedCell()) == null) {
         boolean focusableOnly = (this.selectionMode & 8) == 8;
         boolean nonEmptyOnly = (this.selectionMode & 4) == 4;
         boolean selectCells = (this.selectionMode & 2) == 2;
         boolean selectRows = (this.selectionMode & 16) == 16;
         boolean selectColumns = (this.selectionMode & 32) == 32;

         for(int row = 0; row < this.getRowCount(); ++row) {
            for(int column = 0; column < this.getColumnCount(); ++column) {
               Object cell = this.getCellAt(column, row);
               if (focusableOnly) {
                  if (cell instanceof Item && ((Item)cell).focusMode != 0) {
                     this.selectCell(column, row, 0);
                     return previousStyle;
                  }
               } else {
                  if (!nonEmptyOnly) {
                     // Example: selectionMode 16 has neither cells nor columns, so the column
                     // becomes -1 and the first row is selected as a whole.
                     if (!selectCells && !selectColumns) {
                        column = -1;
                     }

                     if (!selectCells && !selectRows) {
                        row = -1;
                     }

                     this.selectCell(column, row, 0);
                     return previousStyle;
                  }

                  // With bit 4 the first non-null cell in row-major order is chosen.
                  if (cell != null) {
                     if (!selectCells && !selectColumns) {
                        column = -1;
                     }

                     if (!selectCells && !selectRows) {
                        row = -1;
                     }

                     this.selectCell(column, row, 0);
                     return previousStyle;
                  }
               }
            }
         }

         this.focusMode = 0;
      } else if (selectedCell instanceof Item) {
         // With an existing selection, the selected cell swaps its style and keeps the returned
         // style for later release.
         this.focusStyle = ((Item)selectedCell).swapStyle((ItemStyle)null, direction);
      }

      return previousStyle;
   }

   protected final void invalidateCells() {
      // invalidateCells is passed on to each item from getItems.
      Item[] children = this.getItems();
      for(int i = 0; i < children.length; ++i) {
         Item child;
         (child = children[i]).invalidateCells();
      }

   }

   public final void addItem(Item item) {
      int column = this.pendingColumn;
      int row = this.pendingRow;
      synchronized(this.lock) {
         // Without a model, one sized to reach the target cell is created, which for the first
         // call is 1 by 1; the nested lock on the same object is reentrant.
         if (this.model == null) {
            int rowCount = row + 1;
            int columnCount = column + 1;
            synchronized(this.lock) {
               if (this.model == null) {
                  this.model = new GridModel(columnCount, rowCount);
               } else {
                  this.model.setDimension(columnCount, rowCount);
               }
            }

            invalidate();
         }

         Item cell;
         // An empty target cell takes the item directly, and a cell that is already a Container
         // takes it as a new child.
         if ((cell = this.model.get(column, row)) == null) {
            this.setCellAt(column, row, item);
         } else if (cell instanceof Container) {
            ((Container)cell).addItem(item);
         } else {
            // an occupied cell becomes a container holding the old and the new content
            Container cellContainer = new Container(false, (ItemStyle)null);
            if (cell instanceof Item) {
               cellContainer.addItem(cell);
            } else {
               String text = cell.toString();
               if (text != null && text.length() > 0) {
                  cellContainer.addItem(new StringItem((String)null, text));
               }
            }

            cellContainer.addItem(item);
            this.setCellAt(column, row, cellContainer);
         }

      }
   }

   public final int getCellCount() {
      return this.getColumnCount() * this.getRowCount();
   }

   public final Item getCellByIndex(int index) {
      // Indexes are row-major; with 3 columns, index 7 is row 2, column 1.
      int row = index / this.getColumnCount();
      int column = index % this.getColumnCount();
      return this.model.get(column, row);
   }

   public final int indexOfCell(Item item) {
      // Cells are compared by identity and the first match in row-major order wins; a null
      // argument matches the first empty cell, and -1 means no match.
      for(int row = 0; row < this.getRowCount(); ++row) {
         for(int column = 0; column < this.getColumnCount(); ++column) {
            Item cell;
            if ((cell = this.model.get(column, row)) == item) {
               return row * this.getColumnCount() + column;
            }
         }
      }

      return -1;
   }

   public final Item removeCellByIndex(int index) {
      int row = index / this.getColumnCount();
      int column = index % this.getColumnCount();
      // The slot is cleared straight in the model rather than through setCellAt, so no lock is
      // taken and no invalidate is requested.
      Item value = this.model.get(column, row);
      this.model.set(column, row, (Item)null);
      return value;
   }

   public final Item replaceCell(int index, Item newItem, ItemStyle newStyle) {
      int row = index / this.getColumnCount();
      int column = index % this.getColumnCount();
      Item value = this.model.get(column, row);
      // setCellAt stores only Item values, so a null newItem leaves the old cell in the slot;
      // newStyle is not read.
      this.setCellAt(column, row, newItem);
      return value;
   }

   /**
    * Sets focusX/Y/Width/Height to the area of the selection in content coordinates. A column
    * of -1 covers the full contentWidth, and a row of -1 covers the full height. This
    * needs columnWidths, so it does nothing before the first measure.
    */
   private void updateSelectionBounds() {
      if (this.columnWidths != null) {
         // Horizontal bounds: columns to the left are summed and one padding is taken off past the
         // first column. With widths 60 and 80 and padding 4, column 1 gives focusX 56 and
         // focusWidth 80.
         if (this.selectedColumn != -1) {
            int column = this.selectedColumn;
            int left = 0;

            for(int i = 0; i < column; ++i) {
               left += this.columnWidths[i];
            }

            if (column > 0) {
               left -= this.paddingHorizontal;
            }

            this.focusX = left;
            this.focusWidth = this.columnWidths[this.selectedColumn];
         } else {
            this.focusX = 0;
            this.focusWidth = this.contentWidth;
         }

         // Vertical bounds: rows above are summed and half the vertical padding is taken off. With
         // heights 20 and 24 and padding 6, row 1 gives focusY 17 and focusHeight 18.
         if (this.selectedRow != -1) {
            int row = this.selectedRow;
            int top = 0;

            for(int i = 0; i < row; ++i) {
               top += this.rowHeights[i];
            }

            if (top > 0) {
               top -= this.paddingVertical / 2;
            }

            this.focusY = top;
            this.focusHeight = this.rowHeights[this.selectedRow] - this.paddingVertical;
         } else {
            this.focusY = 0;
            this.focusHeight = this.height;
         }

         // the selected cell's own area replaces the cell bounds when it lies outside them
         Item cell;
         // A cell whose focusX is -9999 is left out here. Otherwise the cell's own area takes
         // over the bounds when it spills past the cell bounds, or when focusHeight exceeds
         // 10000.
         if ((cell = this.selectedCell) != null && cell.focusX != -9999) {
            // The cell's own focus area is moved into grid coordinates with the horizontal scroll
            // and the vertical offset from setScrollY.
            int cellX = this.scrollX + cell.posX + cell.insetX + cell.focusX;
            int cellY = this.pointerY + cell.posY + cell.insetY + cell.focusY;
            if (this.focusHeight > 10000 || cellY + cell.focusHeight > this.focusY + this.focusHeight || cellY < this.focusY || cellX + cell.focusWidth > this.focusX + this.focusWidth || cellX < this.focusX) {
               this.focusX = cellX;
               this.focusY = cellY;
               this.focusWidth = cell.focusWidth;
               this.focusHeight = cell.focusHeight;
            }
         }

      }
   }
}
