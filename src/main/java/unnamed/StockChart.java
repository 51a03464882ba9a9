/*
 * Draws an intraday minute chart for one quote record inside a form item, and lets the user move a
 * cursor across it. paintContent splits the item's height into three parts: an upper two-thirds
 * price area, a row of time labels, and a lower panel that shows either volume bars or a nine-cell
 * quote summary. It also writes its scale labels back onto the RecordParser it reads.
 * selectedIndex is the cursor state the methods share: key handlers step it through navigate,
 * pointer handlers set it from an x position using the chart bounds saved by the last paint, and
 * each paint draws the cursor line and a tooltip for it. The private formatters turn integer
 * prices with three implied decimals, volumes and minute counts into display strings.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class StockChart extends Item {

    /**
     * Every measurement comes from this one small system font, including labelHeight, the chart
     * height, the cell grid and the tooltip size, so changing it changes the whole layout.
     */
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

    /**
     * Cursor position counted from 1: 0 means no cursor, and a value n selects slot n - 1 in
     * prices, averagePrices and volumes. Layout and the pointer handlers pull it back to at most
     * the number of points.
     */
    private int selectedIndex = 0;
    
    /**
     * Number of steps the next navigate call takes. handleKey resets it to 1 and each key repeat
     * adds one, so holding a key speeds the cursor up.
     */
    private int moveCount = 1;
    
    /**
     * Static, so one setting applies to every chart. True draws the price labels inside the
     * chart's left edge; false reserves a left gutter six digits wide and right-aligns the labels
     * in it.
     */
    public static boolean alignLeft = true;
    
    public short interval;

    private RecordParser quote;
    /**
     * Optional source of event marks; when it is null or has no counters, no marks are drawn.
     */
    private QuoteDecoder markers;

    /**
     * When true the lower panel shows volume bars, otherwise the quote summary cells. The up and
     * down keys toggle it, and so does a tap below the time label row.
     */
    private boolean detailMode = false;

    /**
     * Chart geometry from the last paint. drawTooltip reads cursorX to pick its side, and the
     * press and drag handlers read chartLeft and chartWidth to map an x back to a slot. Before the
     * first paint both chart fields are 0, so the x range test fails and no division happens.
     */
    private int cursorX = 0;
    private int chartLeft;
    private int chartWidth;

    public String code, name;

    // 背景色
    private static int bgColor = Theme.backgroundColor;

    // 文字色
    private int textColor = 0xffffff;

    // 网格色
    private int gridColor = 0x960000;
    
    // 正选中色
    private int cursorColor = 0xffffff;

    /**
     * Colour for the volume bars, the tooltip's volume row and the three volume-like summary
     * cells.
     */
    private int volumeColor = 0xff9900;
    
    // 分时线颜色
    private int[] priceColors = {0xffffff, 0xff9900,};
    
    // 涨跌颜色
    private int[] upDownColors = {0xff0000, 0x00e600};
    
    // 时间坐标
    private String[] timeLabels = {"9:30", "10:30", "11:30", "14:00", "15:00"};
    // 指示栏标签
    private String[] indicatorLabels = {"时", "价", "均", "量", "差", "幅"};
    
    /**
     * Fixed size given to the constructor; layout reports it whatever width is offered.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Used for summary values that equal their reference price and for zero changes.
     */
    private int neutralColor = 0xffffff;
    
    /** 行情指标列数 */
    private static int columnCount = 0;
    /** 行情指标是否已确定列数 */
    private static boolean layoutDone = false;
    
    /**
     * Sets the shared background of all charts to a fixed dark value, replacing the Theme colour
     * read when the class was loaded.
     */
    public static void resetBackground() {
        bgColor = 0x091023;
    }

    /**
     * Stores the size and data sources; nothing is computed until layout and paint. quote must be
     * non-null by the first paint, since paintContent reads it without a check.
     */
    public StockChart(int w, int h, RecordParser quote,
            QuoteDecoder markers) {
        super(Theme.cancelStyle);
        this.viewHeight = h;
        this.viewWidth = w;
        this.quote = quote;
        this.markers = markers;
        focusMode = 3;
    }

    /**
     * Reports the fixed size and pulls the cursor back if the price array is shorter. For example,
     * selectedIndex 240 with 200 prices becomes 200, which selects prices[199].
     */
    protected final void layout(int firstLineWidth, int availWidth) {
        this.height = viewHeight;
        this.width = viewWidth;

        if (quote != null && quote.prices != null
                && selectedIndex > quote.prices.length) {
            selectedIndex = quote.prices.length;
        }

    }

    /**
     * Side and bounds of the tooltip as last drawn. drawTooltip flips the side as the cursor
     * approaches it, and press and release use the bounds to tell a tap on the box from a tap on
     * the chart.
     */
    private boolean tooltipLeft = true;
    private int tooltipY;
    private int tooltipX;
    private int tooltipWidth;
    private int tooltipHeight;

    /**
     * Draws in a fixed order: background, grid, cursor line, time labels, scale labels, then the
     * rate, average and price lines (which share one previous-point state), then markers, the
     * lower panel, and finally the tooltip over all of it.
     */
    protected final void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {

        int labelHeight = TextUtils.fontHeight(font);

        // 绘制全局背景
        g.setColor(bgColor);
        // Fills only the chart and its label row; the lower panel gets no fill here.
        g.fillRect(x, y + 1, (width), ((height * 2) / 3) + labelHeight - 1);

        g.setFont(font);

        int chartStart = y + 1;
        // labelHeight equals this font height, so chartH is height*2/3 - 1. For example, height
        // 150 gives 99, and the time labels drawn at chartStart + chartH - 1 fall into the label
        // row under the frame.
        int chartH = ((height * 2) / 3) + labelHeight - 1
                - TextUtils.fontHeight(font);

        int chartX = x, chartW = width;

        // The gutter width equals maxLabelWidth below, so a label of at most six digits,
        // right-aligned at chartX - 2, fits in it.
        if (!alignLeft) {
            int labelWidth = TextUtils.stringWidth(font, "000000") + 2;
            chartX += labelWidth;
            chartW -= labelWidth;
        }

        // Saved for the pointer handlers, which map a touch x back to a slot using the inverse of
        // the x formula applied here.
        this.chartLeft = chartX;
        this.chartWidth = chartW;

        g.setColor(gridColor);

        g.drawRect(chartX, chartStart, chartW, chartH);

        // 分隔线
        for (int i = 1; i < 4; i++) {
            // Three interior lines each way split the frame into quarters. Once the scale is made
            // symmetric below, the middle horizontal line is where prevClose sits.
            g.drawLine(chartX, chartStart + (chartH * i) / 4, chartX + chartW,
                    chartStart + (chartH * i) / 4);
            g.drawLine(chartX + (chartW * i) / 4, chartStart, chartX
                    + (chartW * i) / 4, chartStart + chartH);
        }

        // 选中位置
        if (selectedIndex != 0) {
            g.setColor(cursorColor);
            cursorX = chartX + ((selectedIndex - 1) * chartW) / quote.totalRange;
            g.drawLine(cursorX, chartStart + 1, cursorX,
                    chartStart + chartH - 1);
        }

        g.setColor(textColor);
        //时间点
        if (quote.isFutures() || quote.isCharDevice()) {
            // For these quotes the labels come from the session ranges: the first start, the time
            // at the middle slot via timeAt, and the last end. Here ranges is read directly, so it
            // must be non-null and non-empty.
            short[] ranges = quote.ranges;
            g.drawString(formatMinutes(ranges[0]), chartX, chartStart + chartH
                    - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(timeAt(quote.totalRange / 2), chartX + (chartW * 2)
                    / 4, chartStart + chartH - 1, Graphics.TOP
                    | Graphics.HCENTER);
            g.drawString(formatMinutes(ranges[ranges.length - 1]), chartX
                    + (chartW * 4) / 4, chartStart + chartH - 1,
                    Graphics.TOP | Graphics.RIGHT);
        } else {
            // Fixed stock session labels. Only the first, middle and last are drawn, anchored
            // left, centre and right so they stay inside the frame. The middle one is dropped when
            // a quarter of the chart is no wider than five zero digits.
            for (int i = 0; i < 5; i++) {
                if (i == 1 || i == 3) {
                    continue;
                }
                if (i == 4) {
                    g.drawString(timeLabels[i], chartX + (chartW * i) / 4,
                            chartStart + chartH - 1, Graphics.TOP
                                    | Graphics.RIGHT);
                } else if (i == 2) {
                    if (chartW / 4 > (TextUtils.charWidth(font, '0') * 5)) {
                        g.drawString(timeLabels[i], chartX + (chartW * i) / 4,
                                chartStart + chartH - 1, Graphics.TOP
                                        | Graphics.HCENTER);
                    }
                } else {
                    g.drawString(timeLabels[i], chartX + (chartW * i) / 4,
                            chartStart + chartH - 1, Graphics.TOP
                                    | Graphics.LEFT);
                }
            }
        }

        // count is the number of points received so far. The line and bar loops below run over
        // slots 0 to count - 1 and divide x by totalRange, which must be non-zero.
        short count = quote.count;
        int top = quote.maxPrice;
        int bottom = quote.minPrice;
        int middle = quote.prevClose;

        // 显示正负坐标以重点涨跌比例
        if (quote.isSpecial()) {
            // Rates are in units of 1/10000 of prevClose, so (rate + 10000) * middle / 10000 turns
            // a rate into a price; rate 500 with middle 1000 gives 1050. The scale is only ever
            // widened, so both rate extremes fit.
            if (top < (int) ((quote.maxChangeRate + 10000L) * middle / 10000L)) {
                top = (int) ((quote.maxChangeRate + 10000L) * middle / 10000L);
            }
            if (bottom > (int) ((quote.minChangeRate + 10000L) * middle / 10000L)) {
                bottom = (int) ((quote.minChangeRate + 10000L) * middle / 10000L);
            }
        }

        // A flat series would make top - bottom zero and divide by zero in every y formula below;
        // widening by 5 on each side avoids that. When top, bottom and middle are all equal, the
        // scale becomes middle ± 5.
        if (top == bottom) {
            top += 5;
            bottom -= 5;
        }
        // This makes the vertical scale symmetric around middle (quote.prevClose), so the centre
        // grid line always shows that reference value. Example: top=1100, bottom=980, middle=1000
        // gives top-middle=100 > 20, so bottom becomes 900.
        if ((top - middle) > (middle - bottom)) {
            bottom = middle - (top - middle);
        } else {
            top = middle + (middle - bottom);
        }

        // 四价
        quote.middleLabel = formatPrice(quote.prevClose, false, quote.getKind());
        quote.topLabel = formatPrice(top, false, quote.getKind());
        quote.upperLabel = formatPrice(middle + ((top - middle) / 2), false,
                quote.getKind());
        quote.bottomLabel = formatPrice(bottom, false, quote.getKind());
        quote.lowerLabel = formatPrice(bottom + ((middle - bottom) / 2), false,
                quote.getKind());

        // maxLabelWidth is the width of six digits plus 2px, which is the left gutter reserved when
        // alignLeft is false. Any label wider than that is reformatted with formatMilli to at most
        // 6 characters.
        int maxLabelWidth = TextUtils.stringWidth(font, "000000") + 2;
        if (TextUtils.stringWidth(font, this.quote.middleLabel) > maxLabelWidth) {
            this.quote.middleLabel = TextUtils.formatMilli(this.quote.prevClose, 6);
        }
        if (TextUtils.stringWidth(font, this.quote.topLabel) > maxLabelWidth) {
            this.quote.topLabel = TextUtils.formatMilli(top, 6);
        }
        if (TextUtils.stringWidth(font, this.quote.upperLabel) > maxLabelWidth) {
            this.quote.upperLabel = TextUtils
                    .formatMilli(middle + ((top - middle) / 2), 6);
        }
        if (TextUtils.stringWidth(font, this.quote.bottomLabel) > maxLabelWidth) {
            this.quote.bottomLabel = TextUtils.formatMilli(bottom, 6);
        }
        if (TextUtils.stringWidth(font, this.quote.lowerLabel) > maxLabelWidth) {
            this.quote.lowerLabel = TextUtils
                    .formatMilli(bottom + ((middle - bottom) / 2), 6);
        }

        g.setColor(textColor);
        if (alignLeft) {
            // Each label is drawn one text line above its grid line; for example, the middle
            // label's top is at chartStart + chartH/2 - labelHeight + 1.
            g.drawString(this.quote.middleLabel, chartX, chartStart + chartH / 2
                    - labelHeight + 1, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(this.quote.middleLabel, chartX - 2, chartStart + chartH
                    / 2 - labelHeight + 1, Graphics.TOP | Graphics.RIGHT);
        }
        // The top label is drawn only when an eighth of the chart is taller than a text line plus
        // one pixel. The colour set inside this block carries over to the upper label, so the
        // upper label is in the up colour only when the top label was drawn, and in textColor
        // otherwise.
        if (chartH / 8 > labelHeight + 1) {
            g.setColor(upDownColors[0]);
            if (alignLeft) {
                g.drawString(this.quote.topLabel, chartX, chartStart, Graphics.TOP
                        | Graphics.LEFT);
            } else {
                g.drawString(this.quote.topLabel, chartX - 2, chartStart,
                        Graphics.TOP | Graphics.RIGHT);
            }
        }
        if (alignLeft) {
            g.drawString(this.quote.upperLabel, chartX, chartStart + chartH / 4
                    - labelHeight + 1, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(this.quote.upperLabel, chartX - 2, chartStart + chartH
                    / 4 - labelHeight + 1, Graphics.TOP
                    | Graphics.RIGHT);
        }

        // The bottom and lower labels both use the down colour.
        g.setColor(upDownColors[1]);
        if (alignLeft) {
            g.drawString(this.quote.bottomLabel, chartX, chartStart + chartH
                    - labelHeight + 1, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(this.quote.bottomLabel, chartX - 2, chartStart + chartH
                    - labelHeight + 1, Graphics.TOP | Graphics.RIGHT);
        }

        if (alignLeft) {
            g.drawString(this.quote.lowerLabel, chartX, chartStart + 3
                    * chartH / 4 - labelHeight + 1, Graphics.TOP
                    | Graphics.LEFT);
        } else {
            g.drawString(this.quote.lowerLabel, chartX - 2, chartStart + 3
                    * chartH / 4 - labelHeight + 1, Graphics.TOP
                    | Graphics.RIGHT);
        }

        // 上一个点，三条线共用
        int lastX = 0;
        int lastY = 0;
        int lastCX = 0;
        int lastCY = 0;
        int lastAX = 0;
        int lastAY = 0;
        int currentX, currentY;

        // 重点涨跌比例
        if (quote.isSpecial()) {
            int index;
            g.setColor(priceColors[1]);
            for (index = 0; index < count; index++) {
                // y is computed in long arithmetic, since chartH * (top - price) can pass int
                // range for large prices. A negative y is pinned three pixels above the chart
                // bottom.
                currentX = chartX + (index * chartW) / quote.totalRange;
                int price = (int) ((quote.changeRates[index] + 10000L) * middle / 10000L);
                currentY = (int) (chartStart + chartH * ((long) top - price)
                        / (top - bottom));
                if (currentY < 0) {
                    currentY = chartStart + chartH - 3;
                }
                // A zero rate repeats the previous y instead of plotting the reference level. At
                // index 0 that previous y is still the 0 it was declared with.
                if (quote.changeRates[index] == 0) {
                    currentY = lastY;
                }
                // The first point has no predecessor, so it is drawn as a one-pixel line.
                if (index == 0) {
                    g.drawLine(currentX, currentY, currentX, currentY);
                } else {
                    g.drawLine(lastX, lastY, currentX, currentY);
                }
                lastX = currentX;
                lastY = currentY;
            }
        }
        
        // 均价线
        if (quote.averagePrices != null) {
            if (!(quote.isRegularFile()) || quote.isCharDevice()) {
                int i;
                // Drawn in priceColors[1] before the price line, so the price line lands on top
                // wherever they cross.
                g.setColor(priceColors[1]);
                for (i = 0; i < count; i++) {
                    currentX = chartX + (i * chartW) / quote.totalRange;
                    int value = (int) quote.averagePrices[i];
                    // Unlike the rate line, this uses int arithmetic and no clamp. For example,
                    // chartStart 1, chartH 99, top 1100, bottom 900 and value 1000 give 1 +
                    // 9900/200 = 50.
                    currentY = chartStart + (chartH * (top - value))
                            / (top - bottom);
                    // A zero average is treated as missing and repeats the previous y. For i == 0
                    // that is where the rate line ended, if it was drawn, or 0.
                    if (value == 0) {
                        currentY = lastY;
                    }
                    if (i == 0) {
                        g.drawLine(currentX, currentY, currentX, currentY);
                    } else {
                        g.drawLine(lastX, lastY, currentX, currentY);
                    }
                    lastX = currentX;
                    lastY = currentY;
                }
            }
        }
        
        g.setColor(priceColors[0]);
        for (int i = 0; i < count; i++) {
            currentX = chartX + (i * chartW) / quote.totalRange;
            int value = (int) quote.prices[i];
            currentY = chartStart + (chartH * (top - value)) / (top - bottom);
            // Only values below bottom are clamped, to the frame's bottom edge; values above top
            // are not clamped.
            if (currentY > (chartStart + chartH)) {
                currentY = chartStart + chartH;
            }
            // As in the other lines, a zero price repeats the previous y. At i == 0 that is where
            // the average or rate line ended, or 0 if neither was drawn.
            if (value == 0) {
                currentY = lastY;
            }
            if (i == 0) {
                g.drawLine(currentX, currentY, currentX, currentY);
            } else {
                g.drawLine(lastX, lastY, currentX, currentY);
            }
            lastX = currentX;
            lastY = currentY;
            
        }
        
        // 盘口异动异常
        if (markers != null && markers.counters != null) {
            int index;
            // counters holds [slot, count] pairs, and the loop stops at the first pair whose count
            // is not positive, so unused trailing pairs must hold 0. Marks sit along the chart's
            // top edge in the price line colour still set on g: '+' for a count above 1, '*' for
            // exactly 1.
            for (index = 0; index < markers.counters.length
                    && markers.counters[index][1] > 0; index++) {
                int markX = chartX + (markers.counters[index][0] * chartW)
                        / quote.totalRange;
                if (markers.counters[index][1] > 1) {
                    g.drawString("+", markX, chartStart + 1, Graphics.TOP
                            | Graphics.HCENTER);
                } else if (markers.counters[index][1] > 0) {
                    g.drawString("*", markX, chartStart + 1, Graphics.TOP
                            | Graphics.HCENTER);
                }
            }
        }

        // The lower panel starts below the time label row and takes the rest of the height. For
        // example, height 150 with a 12px font gives a top at y + 112 and a height of 38.
        if (detailMode) {
            
            // 绘制交易量图表
            int barTop = y + ((height * 2) / 3) + labelHeight;
            int barW = width;
            int barH = height - ((height * 2) / 3) - labelHeight;
            int detailX = x;
            int detailW = barW;

            // Bars are plotted against the precomputed maxVolume. The top and middle labels are
            // the strings quote.volumeLabel and halfVolumeLabel, not derived from max here.
            long max = quote.maxVolume;
            if (!alignLeft) {
                int labelWidth = TextUtils.stringWidth(font, "000000") + 2;
                detailX += labelWidth;
                detailW -= labelWidth;
            }
            g.setColor(gridColor);
            
            g.drawRect(detailX, barTop - 1, detailW, barH);

            // One horizontal half line and three vertical quarter lines, matching the chart's
            // vertical grid.
            g.drawLine(detailX, barTop + ((barH) / 2), detailX + detailW,
                    barTop + ((barH) / 2));

            for (int j = 1; j < 4; j++) {
                g.drawLine(detailX + (detailW * j) / 4, barTop - 1, detailX
                        + (detailW * j) / 4, barTop + barH - 1);
            }

            int i;
            g.setColor(volumeColor);
            for (i = 0; i < count; i++) {
                long volume = quote.volumes[i];
                int barX = detailX + (i * detailW) / quote.totalRange;
                if (volume != 0) {
                    // Volume bars scale against quote.maxVolume, with the top of the panel at max.
                    // A non-zero max is needed whenever any delta is non-zero.
                    int barY = barTop + (int) (((barH) - 2) * (max - volume) / max);
                    // Each slot is a vertical line from barY to two pixels above the panel bottom.
                    // For example, barH 38, max 1000 and volume 250 give barY = barTop +
                    // 36*750/1000 = barTop + 27. A zero volume draws nothing.
                    g.drawLine(barX, barY, barX, barTop + barH - 2);
                }
            }

            g.setColor(textColor);
            if (alignLeft) {
                g.drawString(quote.volumeLabel, detailX + 2, barTop, Graphics.TOP
                        | Graphics.LEFT);
                g.drawString(quote.halfVolumeLabel, detailX + 2, barTop + (barH / 2),
                        Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(quote.volumeLabel, detailX - 2, barTop, Graphics.TOP
                        | Graphics.RIGHT);
                g.drawString(quote.halfVolumeLabel, detailX - 2, barTop + (barH / 2),
                        Graphics.TOP | Graphics.RIGHT);
            }

            // Repeats the cursor line in the volume panel. The panel's x and width match the
            // chart's because both apply the same gutter.
            if (selectedIndex != 0) {
                g.setColor(cursorColor);
                int selectedX = detailX + ((selectedIndex - 1) * detailW)
                        / quote.totalRange;
                g.drawLine(selectedX, barTop, selectedX, barTop + barH - 2);
            }

        } else if (quote.isFutures()) {
            // Futures summary: nine cells in reading order (latest, open, daily open-interest
            // change, previous settlement, change, change percent, total volume, open interest and
            // bid/ask balance), coloured against the previous settlement.
            int panelY = y + ((height * 2) / 3) + labelHeight;

            int panelWidth = width;
            int panelHeight = height - ((height * 2) / 3) - labelHeight;
            int panelX = x;

            String[] titles = { "最新:", "开盘:", "日增:", "昨结:", "涨跌:", "涨幅:", "总手:",
                    "总持:", "委比:" };
            long[] values = new long[9];
            int[] colors = new int[9];
            // Every cell starts in the down colour, and the checks below only switch to the up or
            // neutral colour, so a value below its reference keeps the down colour.
            for (int i = 0; i < colors.length; i++) {
                colors[i] = upDownColors[1];
            }
            values[0] = quote.lastPrice;
            values[1] = quote.openPrice;
            values[2] = quote.openInterest - quote.prevOpenInterest;
            values[3] = quote.prevSettlement;
            colors[3] = 0xffffff;
            values[4] = quote.lastPrice - quote.prevSettlement;
            if (quote.prevSettlement == 0) {
                values[5] = 0;
            } else {
                // Scaled by 100000 so that formatPrice with two decimals prints a percentage. For
                // example, lastPrice 1050 against settlement 1000 gives 5000, printed as "5.00%".
                values[5] = 100000L * (quote.lastPrice - quote.prevSettlement)
                        / quote.prevSettlement;
            }
            values[6] = quote.totalVolume;
            values[7] = quote.openInterest;

            if ((quote.bidVolume + quote.askVolume) == 0) {
                values[8] = 0;
            } else {
                // The same scale for the bid/ask balance: bid 300 and ask 100 give 100000*200/400
                // = 50000, printed as "50.00%".
                values[8] = 100000L * (quote.bidVolume - quote.askVolume)
                        / (quote.bidVolume + quote.askVolume);
            }
            colors[6] = volumeColor;
            colors[7] = volumeColor;
            colors[8] = volumeColor;

            if (values[0] > values[3]) {
                colors[0] = upDownColors[0];
            }
            else if (values[0] == values[3]){ 
                colors[0] = neutralColor;
            }
            if (values[1] > values[3]) {
                colors[1] = upDownColors[0];
            }
            else if (values[1] == values[3]) {
                colors[1] = neutralColor;
            }
            if (values[2] > 0) {
                colors[2] = upDownColors[0];
            }
            else if (values[2] == 0) {
                colors[2] = neutralColor;
            }
            
            if (values[4] > 0) {
                colors[4] = upDownColors[0];
            }
            else if (values[4] == 0) {
                colors[4] = neutralColor;
            }
            
            if (values[5] > 0) {
                colors[5] = upDownColors[0];
            }
            else if (values[5] == 0) {
                colors[5] = neutralColor;
            }
            
            int cellX = panelX;
            int cellY = panelY;

            int rowHeight = TextUtils.fontHeight(font);
            int titleWidth = TextUtils.stringWidth(font, "最新:");
            int valueWidth = TextUtils.stringWidth(font, "10000.00");

            // columnCount and layoutDone are static, so the first summary panel painted by any
            // chart fixes the column count for all of them: three columns when three
            // title-plus-value widths fit in the panel, otherwise two.
            if (layoutDone == false) {
                if ((titleWidth + valueWidth) * 3 > panelWidth) {
                    columnCount = 2;
                } else {
                    columnCount = 3;
                }
                layoutDone = true;
            }

            int columnWidth = panelWidth / columnCount;
            for (int i = 0; i < 9; i++) {
                g.setColor(0xffffff);
                g.drawString(titles[i], cellX, cellY, Graphics.TOP | Graphics.LEFT);

                g.setColor(colors[i]);
                // Cells 5 and 8 are ratios on the x100000 scale and print as percentages; cells 2,
                // 6 and 7 are counts; the rest are prices with quote.getKind() decimals.
                if (i != 8 && i != 5) {
                    if (i == 6 || i == 7 || i == 2) {
                        g.drawString(formatVolume((int) values[i]), cellX
                                + titleWidth, cellY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawString(formatPriceDefault((int) values[i], false),
                                cellX + titleWidth, cellY, Graphics.TOP
                                        | Graphics.LEFT);
                    }
                } else {
                    g.drawString(formatPrice((int) values[i], false, 2) + "%",
                            cellX + titleWidth, cellY, Graphics.TOP | Graphics.LEFT);
                }

                // Cells fill a row left to right and wrap after every columnCount cells. After a
                // wrap the loop stops if another row would pass the panel bottom, so a short panel
                // shows only the first rows; with three columns the rows are cells 0-2, 3-5 and
                // 6-8.
                if (((i + 1) % columnCount) != 0) {
                    cellX += columnWidth;
                } else if ((i + 1) % columnCount == 0) {
                    cellX = panelX;
                    cellY += rowHeight;
                    if (cellY + rowHeight > panelY + panelHeight) {
                        break;
                    }
                }
            }
        } else {

            // Stock summary: latest, open, high, low, change, change percent, volume, amount and
            // turnover, coloured against prevClose.
            int panelY = y + ((height * 2) / 3) + labelHeight;

            int panelWidth = width;
            int panelHeight = height - ((height * 2) / 3) - labelHeight;
            int panelX = x;

            String[] titles = { "最新:", "开盘:", "最高:", "最低:", "涨跌:", "涨幅:", "总手:",
                    "金额:", "换手:" };
            long[] values = new long[9];
            int[] colors = new int[9];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = upDownColors[1];
            }
            values[0] = quote.lastPrice;
            values[1] = quote.openPrice;
            values[2] = quote.highPrice;
            values[3] = quote.lowPrice;
            values[4] = (values[0] - quote.prevClose);
            // Beyond about ±21474, 100000*diff would overflow int-range formatting, so the base is
            // divided by 100 first: diff*1000/(base/100), where prevClose is at least 100.
            if (quote.prevClose >= 100 && (values[4] > 21474 || values[4] < -21474)) {
                values[5] = (values[4]) * 1000 / (quote.prevClose / 100);
            } else {
                if (quote.prevClose == 0) {
                    values[5] = 0;
                } else {
                    values[5] = 100000 * (values[4]) / quote.prevClose;
                }
            }
            // For the stockType value tested here, total volume is shown as stored. Otherwise it
            // is divided by quote.divisor, and a zero divisor gives 0, which formatVolume prints
            // as "--".
            if (quote.stockType == 4362) {
                values[6] = quote.totalVolume;
            } else {
                if (quote.divisor == 0) {
                    values[6] = 0;
                } else {
                    values[6] = quote.totalVolume / quote.divisor;
                }
            }
            // Whatever this branch sets, values[7] is overwritten by the next line.
            if (quote.isRegularFile()) {
                values[7] = quote.amount * 100L;
            }
            values[7] = quote.amount;
            values[8] = quote.turnover;
            
            if (values[0] > quote.prevClose) {
                colors[0] = upDownColors[0];
            }
            else if (values[0] == quote.prevClose){ 
                colors[0] = neutralColor;
            }
            if (values[1] > quote.prevClose) {
                colors[1] = upDownColors[0];
            }
            else if (values[1] == quote.prevClose) {
                colors[1] = neutralColor;
                
            }
            // High and low switch to the up colour only when above prevClose; equal or lower keeps
            // the down colour, with no neutral case.
            if (values[2] > quote.prevClose) {
                colors[2] = upDownColors[0];
            }
            if (values[3] > quote.prevClose) {
                colors[3] = upDownColors[0];
            }
            
            if (values[4] > 0) {
                colors[4] = upDownColors[0];
            }
            else if (values[4] == 0) {
                colors[4] = neutralColor;
            }
            if (values[5] > 0) {
                colors[5] = upDownColors[0];
            }
            else if (values[5] == 0) {
                colors[5] = neutralColor;
            }
            colors[6] = volumeColor;
            colors[7] = volumeColor;
            colors[8] = volumeColor;
            
            int cellX = panelX;
            int cellY = panelY;

            int rowHeight = TextUtils.fontHeight(font);
            int titleWidth = TextUtils.stringWidth(font, "最新:");
            int valueWidth = TextUtils.stringWidth(font, "10000.00");

            if (layoutDone == false) {
                if ((titleWidth + valueWidth) * 3 > panelWidth) {
                    columnCount = 2;
                } else {
                    columnCount = 3;
                }
                layoutDone = true;
            }

            int columnWidth = panelWidth / columnCount;
            for (int i = 0; i < 9; i++) {
                g.setColor(0xffffff);
                g.drawString(titles[i], cellX, cellY, Graphics.TOP | Graphics.LEFT);

                g.setColor(colors[i]);
                if (i == 7) {
                    long amount = values[i];
                    String amountText = "";
                    // amount is read as a count of 万. Above 10,000,000 it prints in 千亿 with two
                    // decimals: 123,456,789 gives 12 and 1234 % 100 = 34, so "12.34千亿". Above
                    // 10,000 it prints in 亿: 20,556 gives 2 and 205 % 100 = 5, padded to "2.05亿".
                    // Anything smaller prints as is, followed by 万.
                    if (amount == 0) {
                        amountText = "--";
                    } else {
                        StringBuffer amountBuffer = new StringBuffer();
                        if (amount > 10000000) {
                            amountBuffer.append(amount / 10000000);
                            amount = amount / 100000;
                            if ((amount % 100 < 10)) {
                                amountBuffer.append(".0").append(amount % 100).append(
                                        "千亿");

                            } else {
                                amountBuffer.append(".").append(amount % 100).append(
                                        "千亿");

                            }
                        } else if (amount > 10000) {
                            amountBuffer.append(amount / 10000);
                            amount = amount / 100;
                            if ((amount % 100 < 10)) {
                                amountBuffer.append(".0").append(amount % 100)
                                        .append("亿");
                            } else {
                                amountBuffer.append(".").append(amount % 100)
                                        .append("亿");
                            }

                        } else {
                            amountBuffer.append(amount).append("万");
                        }
                        amountText = amountBuffer.toString();
                    }
                    g.drawString(amountText, cellX + titleWidth, cellY,
                            Graphics.TOP | Graphics.LEFT);
                } else if (i == 6) {
                    g.drawString(formatVolume((int) values[i]), cellX + titleWidth,
                            cellY, Graphics.TOP | Graphics.LEFT);
                } else if (i == 5) {
                    g.drawString(formatPrice((int) values[i], false, 2) + "%",
                            cellX + titleWidth, cellY, Graphics.TOP | Graphics.LEFT);
                } else if (i == 8) {
                    // Turnover has two implied decimals and is capped at 10000, which is 100.00%.
                    // For example, 1234 prints "12.34%" and 5 prints "0.05%"; a negative value
                    // prints as a minus sign followed by its magnitude.
                    long turnover = values[i];
                    if (turnover > 10000) {
                        turnover = 10000;
                    }
                    StringBuffer turnoverText = new StringBuffer();
                    if (turnover < 0) {
                        turnoverText.append("-");
                        turnover = -turnover;
                    }

                    turnoverText.append(turnover / 100);
                    turnoverText.append('.');
                    if (turnover % 100 < 10) {
                        turnoverText.append('0');
                        turnoverText.append(turnover % 100);
                    } else {
                        turnoverText.append(turnover % 100);
                    }
                    turnoverText.append('%');
                    g.drawString(turnoverText.toString(), cellX + titleWidth, cellY,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(formatPriceDefault((int) values[i], false), cellX
                            + titleWidth, cellY, Graphics.TOP | Graphics.LEFT);
                }

                if (((i + 1) % columnCount) != 0) {
                    cellX += columnWidth;
                } else if ((i + 1) % columnCount == 0) {
                    cellX = panelX;
                    cellY += rowHeight;
                    if (cellY + rowHeight > panelY + panelHeight) {
                        break;
                    }
                }
            }

        }
        // Drawn last so the box covers the lines and panel beneath it; its top is one text line
        // below the item top.
        if (selectedIndex != 0) {
            drawTooltip(x, y + labelHeight + 1, width, selectedIndex, g);
        }

    }

    /**
     * Draws a box ten zero-digit widths wide and six text lines tall, with one row per
     * indicatorLabels entry and the values right-aligned against its right edge. index is
     * selectedIndex, so index - 1 is the data slot, and it must lie between 1 and prices.length.
     */
    private void drawTooltip(int x, int y, int totalWidth, int index,
            Graphics g) {
        int tooltipW = font.charWidth('0') * 10;
        int tooltipH = TextUtils.fontHeight(font) * 6;
        // The box stays on its current side until the cursor reaches it. From the left it moves to
        // the right edge once cursorX is within tooltipW of 0; from the right it moves back to the
        // passed x once cursorX is within tooltipW of totalWidth.
        if (tooltipLeft) {
            if (cursorX <= tooltipW) {
                x = totalWidth - tooltipW - 1;
                tooltipLeft = false;
            }
        } else {
            if (cursorX >= totalWidth - tooltipW) {
                tooltipLeft = true;
            } else {
                x = totalWidth - tooltipW - 1;
            }
        }
        // Stored so that press and release can tell a tap on the box from a tap on the chart.
        tooltipX = x;
        tooltipY = y;
        tooltipHeight = tooltipH;
        tooltipWidth = tooltipW;

        g.setColor(textColor);
        g.drawRect(x, y, tooltipW + 1, tooltipH + 1);
        g.setColor(bgColor);
        g.fillRect(x + 1, y + 1, tooltipW, tooltipH);
        g.setColor(textColor);

        int lineHeight = TextUtils.fontHeight(font);
        for (int i = 0; i < 6; i++) {
            g.drawString(indicatorLabels[i], x + 1, y + 1 + i * lineHeight,
                    Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(textColor);
        // The rows show the time of the slot, then price, average, volume, change and change
        // percent; every row except volume and time is coloured against prevClose.
        g.drawString(timeAt(index - 1), x + tooltipW + 1, y + 1, Graphics.TOP
                | Graphics.RIGHT);
        int middle = quote.prevClose;
        int value = (int) quote.prices[index - 1];
        int currentColor = textColor;

        if (value == middle) {
            currentColor = textColor;
        } else if (value > middle) {
            currentColor = upDownColors[0];
        } else {
            currentColor = upDownColors[1];
        }
        g.setColor(currentColor);
        g.drawString(formatPriceDefault(value, false), x + tooltipW + 1, y + 1
                + lineHeight, Graphics.TOP | Graphics.RIGHT);

        // Without average data the row shows 0, which formatPrice prints as "--", in the down
        // colour whenever prevClose is positive.
        if (quote.averagePrices != null) {
            value = (int) quote.averagePrices[index - 1];
        } else {
            value = 0;
        }
        if (value == middle) {
            currentColor = textColor;
        } else if (value > middle) {
            currentColor = upDownColors[0];
        } else {
            currentColor = upDownColors[1];
        }
        g.setColor(currentColor);
        g.drawString(formatPriceDefault(value, false), x + tooltipW + 1, y + 1
                + 2 * lineHeight, Graphics.TOP | Graphics.RIGHT);

        // 当前交易量
        g.setColor(volumeColor);
        // Per-slot volume uses the same divisor as the summary's total volume, and is shown
        // undivided when divisor is 0.
        if (quote.divisor == 0) {
            value = (int) quote.volumes[index - 1];
        } else {
            value = (int) (quote.volumes[index - 1] / quote.divisor);
        }
        g.drawString(formatVolume(value), x + tooltipW + 1, y + 1 + 3 * lineHeight,
                Graphics.TOP | Graphics.RIGHT);

        // 当前涨跌幅
        int price = (int) quote.prices[index - 1];
        if (price == middle) {
            currentColor = textColor;
        } else if (price > middle) {
            currentColor = upDownColors[0];
        } else {
            currentColor = upDownColors[1];
        }
        g.setColor(currentColor);
        // The change is formatted as a price, so a change of 0 prints "--" like any zero price.
        g.drawString(formatPriceDefault(price - middle, false),
                x + tooltipW + 1, y + 1 + 4 * lineHeight, Graphics.TOP | Graphics.RIGHT);

        // This uses the same overflow split as the bottom panel. Large moves are divided by
        // middle/100 first where middle is at least 100, and the rest use the full x100000 scale,
        // with a guard for middle being zero.
        if (middle >= 100 && ((price - middle) > 21474 || (price - middle) < -21474)) {
            g.drawString(formatPrice((price - middle) * 1000 / (middle / 100),
                    false, 2)
                    + "%", x + tooltipW + 1, y + 1 + 5 * lineHeight, Graphics.TOP
                    | Graphics.RIGHT);
        } else {
            if (middle == 0) {
                g.drawString(formatPrice(0, false, 2) + "%", x + tooltipW + 1,
                        y + 1 + 5 * lineHeight, Graphics.TOP | Graphics.RIGHT);
            } else {
                g.drawString(formatPrice((price - middle) * 100000 / middle,
                        false, 2)
                        + "%", x + tooltipW + 1, y + 1 + 5 * lineHeight, Graphics.TOP
                        | Graphics.RIGHT);
            }
        }

    }

    /**
     * ranges holds [start, end] pairs in minutes since midnight, and index is walked through the
     * sessions cumulatively. For example, with 570, 690, 780, 900 and index 150, the first session
     * covers 0 to 120, so total becomes 120 and the second gives 780 + 30 = 810, "13:30". An index
     * equal to a session's length matches that session's end, so 120 gives "11:30". Null ranges,
     * or an index past the last session, give "00:00".
     */
    private String timeAt(int index) {
        if (quote.ranges == null) {
            return "00:00";
        }
        short[] intervals = quote.ranges;
        int intervalCount = intervals.length / 2;
        int current;
        int start;
        int end;
        int total = 0;
        for (int i = 0; i < intervalCount; i++) {
            start = intervals[i << 1];
            end = intervals[(i << 1) + 1];
            if (total <= index && index <= total + (end - start)) {
                current = start + (index - total);
                return formatMinutes(current);
            } else {
                total += (end - start);
                continue;
            }
        }
        return "00:00";
    }

    /**
     * Hours are not padded and minutes are padded to two digits: 570 gives "9:30", 845 gives
     * "14:05".
     */
    private static String formatMinutes(int minutes) {
        StringBuffer buf = new StringBuffer();
        buf.append(minutes / 60);
        buf.append(":");
        if (minutes % 60 < 10) {
            buf.append("0");
        }
        buf.append(minutes % 60);
        return buf.toString();
    }

    public final RecordParser getQuote() {
        return quote;
    }

    /**
     * Formats with quote.getKind() as the number of decimals.
     */
    private String formatPriceDefault(int price, boolean suppressPlus) {
        return formatPrice(price, false, quote.getKind());
    }

    /**
     * price carries three implied decimals. The given number of decimals is kept, rounded half
     * away from zero by adding half a unit of the last kept digit before truncating; for example,
     * 12345 with 2 decimals becomes 12350 and prints "12.35". Zero prints "--", and so does any
     * value from -9 to 9 when the quote kind is not 3.
     */
    private String formatPrice(int price, boolean forceKilo, int decimals) {
        if (price == 0) {
            return "--";
        }
        if ((quote.getKind() != 3) && ((price / 10) == 0)) {
            return "--";
        }
        // With forceKilo, values above 1,000,000 print as whole units with no decimals; for
        // example, 1,234,567 gives "1234".
        if (forceKilo && price > 1000000) {
            return (price / 1000) + "";
        }
        StringBuffer buf = new StringBuffer();

        // For values from -999 to -1 the integer part is 0 and loses the sign, so the minus is
        // added here; for example, -456 with 2 decimals becomes -461 and prints "-0.46". Below
        // that range, price / 1000 keeps its own minus.
        if (price < 0) {
            if ((price / 1000) == 0) {
                buf.append('-');
            }
        }

        if (decimals == 2) {
            if (price > 0) {
                price += 5;
            } else {
                price -= 5;
            }
        } else if (decimals == 1) {
            if (price > 0) {
                price += 50;
            } else {
                price -= 50;
            }
        } else if (decimals == 0) {
            if (price > 0) {
                price += 500;
            } else {
                price -= 500;
            }
        }

        buf.append(price / 1000);
        if (decimals > 0) {
            buf.append('.');
            // Fraction digits come from the magnitude: price % 1000 leaves three digits, which are
            // taken one at a time by /100, then %100 /10, then %10.
            if (price < 0) {
                price = 0 - price;
            }
            if (decimals > 0) {
                price %= 1000;
                buf.append(price / 100);
            }
            if (decimals >= 2) {
                price %= 100;
                buf.append(price / 10);
            }
            if (decimals >= 3) {
                buf.append(price % 10);
            }
        }
        return buf.toString();
    }

    /**
     * 0 prints "--". Above 100,000,000 the value prints in 亿 with two decimals, so 234,567,890
     * gives "2.34亿"; above 1,000,000 it prints in whole 万, so 2,345,678 gives "234万"; anything
     * smaller prints as is.
     */
    private static String formatVolume(int size) {
        if (size == 0) {
            return "--";
        }
        StringBuffer buf = new StringBuffer();
        if (size > 100000000) {
            buf.append(size / 100000000).append('.');
            int v = (size / 1000000) % 100;
            if (v < 10) {
                buf.append('0');
            }
            buf.append(v).append("亿");
        } else if (size > 1000000) {
            buf.append(size / 10000).append("万");
        } else {
            buf.append(size);
        }
        return buf.toString();
    }

    protected final boolean handleKey(int code, int action) {

        // A direction is handled here only when it did not come from the matching number key (8,
        // 2, 4 or 6), so those digits go to super. A fresh press resets the step count and moves
        // one step.
        if (action == Canvas.DOWN && code != Canvas.KEY_NUM8 || action == Canvas.UP && code != Canvas.KEY_NUM2 
                || action == Canvas.LEFT && code != Canvas.KEY_NUM4
                || action == Canvas.RIGHT && code != Canvas.KEY_NUM6) {
            moveCount = 1;
            navigate(action, moveCount);
            return true;
        } else if (code == Canvas.KEY_POUND) {
            // The pound key clears the cursor, which hides the cursor lines and the tooltip on the
            // next paint.
            if (selectedIndex != 0) {
                selectedIndex = 0;
            }
            return true;
        }
        return super.handleKey(code, action);
    }

    /**
     * Each repeat of a held direction moves one step more than the last: 2, 3, 4 and so on. For up
     * and down this toggles detailMode that many times, so an even count leaves it unchanged.
     */
    protected final boolean handleKeyRepeat(int code, int action) {
        if (action == Canvas.DOWN && code != Canvas.KEY_NUM8 || action == Canvas.UP && code != Canvas.KEY_NUM2 
                || action == Canvas.LEFT && code != Canvas.KEY_NUM4
                || action == Canvas.RIGHT && code != Canvas.KEY_NUM6) {
            navigate(action, ++moveCount);
            return true;
        }
        return super.handleKeyRepeat(code, action);
    }

    /**
     * Consumes the press of the same direction keys so super does not act on them; the move itself
     * happens in handleKey.
     */
    protected final boolean handleKeyPress(int code, int action) {
        if (action == Canvas.DOWN && code != Canvas.KEY_NUM8 || action == Canvas.UP && code != Canvas.KEY_NUM2 
                || action == Canvas.LEFT && code != Canvas.KEY_NUM4
                || action == Canvas.RIGHT && code != Canvas.KEY_NUM6) {
            return true;
        }
        return super.handleKeyPress(code, action);
    }

    /**
     * The item splits at insetY + height*2/3. Taps above that line set the cursor, taps more than
     * a text line below it toggle detailMode, and taps in the label row between fall through to
     * super. A tap on the tooltip is consumed here and cleared on release.
     */
    protected final boolean handlePress(int x, int y) {
        if (containsPoint(x, y)) {
            if (x >= tooltipX && x <= tooltipX + tooltipWidth && y >= tooltipY
                    && y <= tooltipY + tooltipHeight) {
                return true;
            }
            if (y < insetY + (height * 2) / 3) {
                if (x > chartLeft && x < chartLeft + chartWidth) {
                    // Inverse of the paint x formula. For example, chartLeft 10, chartWidth 240,
                    // totalRange 240 and x 131 give 121, which paints at chartLeft + 120. An x
                    // just right of chartLeft can give 0, which removes the cursor.
                    selectedIndex = ((x - chartLeft) * quote.totalRange) / chartWidth;
                }
                // Keeps the cursor at or below count, the last slot received, even when the tap
                // lies over the empty right part of the chart.
                if (selectedIndex > quote.count) {
                    selectedIndex = quote.count;
                }
                refresh();
                return true;
            } else if (y > insetY + (height * 2) / 3
                    + TextUtils.fontHeight(font)) {
                detailMode = !detailMode;
                refresh();
                return true;
            }
        }
        return super.handlePress(x, y);
    }

    /**
     * Releasing on the tooltip removes the cursor and zeroes the stored box; with selectedIndex 0,
     * drawTooltip does not run to set the box again. Any other release inside the item is consumed
     * without change.
     */
    protected final boolean handleRelease(int x, int y) {
        if (containsPoint(x, y)) {
            if (x >= tooltipX && x <= tooltipX + tooltipWidth && y >= tooltipY
                    && y <= tooltipY + tooltipHeight) {
                selectedIndex = 0;
                tooltipX = 0;
                tooltipY = 0;
                tooltipWidth = 0;
                tooltipHeight = 0;
                refresh();
                return true;
            }
            return true;
        }
        return super.handleRelease(x, y);
    }

    protected final boolean handleDrag(int x, int y) {
        if (containsPoint(x, y)) {
            // Only drag events whose x is a multiple of 5 move the cursor, which limits refreshes
            // to about one per five pixels; other events go to super. The vertical position is not
            // checked, so dragging over the lower panel also moves the cursor.
            if (x % 5 != 0) {
                return super.handleDrag(x, y);
            }
            if (x > chartLeft && x < chartLeft + chartWidth) {
                selectedIndex = ((x - chartLeft) * quote.totalRange) / chartWidth;
            }
            if (selectedIndex > quote.count) {
                selectedIndex = quote.count;
            }
            refresh();
            return true;
        }
        return super.handleDrag(x, y);
    }

    /**
     * 导航
     */
    private void navigate(int action, int moveCount) {
        // Left from no cursor jumps to the last slot and otherwise steps back, wrapping from 1 to
        // count, so it never returns to 0; with count 3 the sequence is 3, 2, 1, 3. Right steps
        // forward from 0 to 1 and wraps from count to 1. With no data, either direction returns
        // before refresh.
        for (int i = 0; i < moveCount; i++) {
            switch (action) {
                case Canvas.UP:
                    detailMode = !detailMode;
                    break;
                case Canvas.LEFT:
                    if (quote.count == 0) {
                        return;
                    }
                    if (selectedIndex == 0) {
                        selectedIndex = quote.count;
                    } else {
                        selectedIndex--;
                    }
                    if (selectedIndex == 0) {
                        selectedIndex = quote.count;
                    }
                    break;
                case Canvas.RIGHT:
                    if (quote.count == 0) {
                        return;
                    }
                    if (selectedIndex == quote.count) {
                        selectedIndex = 1;
                    } else {
                        selectedIndex++;
                    }

                    break;
                case Canvas.DOWN:
                    detailMode = !detailMode;
                    break;
            }
        }
        refresh();
    }
    
    
    public final QuoteDecoder getMarkers() {
        return this.markers;
    }

    /**
     * Replaces the marker source; with null, the next paint draws no marks.
     */
    public final void setMarkers(QuoteDecoder markers) {
        this.markers = markers;
    }
    
}
