/*
 * Renders one fund's history inside a MIDP item in three modes: mode 0 plots unit NAV and
 * cumulative NAV on one shared value scale, mode 1 plots percentage growth of cumulative NAV
 * against a benchmark, and mode 2 draws a text card of the latest figures. layout caches font
 * metrics that paintContent and the chart painters rely on. Key and touch handlers only change
 * mode, startIndex and selectedIndex, and the next paint reads them. A startIndex of -1 makes the
 * next value-chart paint recompute the visible window and point spacing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A chart item whose drawing depends on a window over the fund's entries (startIndex,
 * visibleCount) and a 1-based cursor inside it (selectedIndex, 0 meaning none).
 */
public final class FundChartView extends Item {
    /**
     * Fixed size passed to the constructor; layout reports it to the base item whatever width is
     * offered.
     */
    private int width;
    private int height;
    public FundData fund;
    /**
     * 0 = value chart, 1 = growth chart, 2 = text card; '#' cycles only between 0 and 1.
     */
    private short mode;
    private Font font;
    /**
     * Set in layout; paintContent reserves three of these lines below each chart.
     */
    private int lineHeight;
    /**
     * Width of 'A', used as the unit for axis strips and label boxes.
     */
    private int charWidth;
    /**
     * Growth in whole percent per entry, rebuilt by computeGrowth on every mode 1 paint; same
     * indexing as the fund's arrays.
     */
    private int[] cumulativePercents;
    private int[] benchmarkPercents;
    /**
     * Static, so one value is shared by every instance; the static block copies the theme colour
     * and setBackgroundColor overrides it.
     */
    private static int backgroundColor;
    private int textColor;
    private int gridColor;
    private int highlightColor;
    /**
     * Green and yellow. In mode 0 index 0 is unit NAV and 1 is cumulative NAV; in mode 1 index 1
     * is the fund's growth and 0 the benchmark.
     */
    private int[] lineColors;
    /**
     * Width of the left label strip in the last paint; handlePress subtracts it to map a tap to an
     * entry.
     */
    private int axisOffset;
    /**
     * Vertical bounds of the growth chart, whole percent, set by computeGrowth.
     */
    private int maxPercent;
    private int minPercent;
    /**
     * First entry drawn; -1 asks paintValueChart to recompute the window.
     */
    private int startIndex;
    private int visibleCount;
    /**
     * 1-based position within the window, so the absolute entry is startIndex + selectedIndex - 1;
     * 0 means no cursor.
     */
    private int selectedIndex;
    /**
     * Vertical bounds of the value chart in the same units as navs, covering both series.
     */
    private int maxValue;
    private int minValue;

    /**
     * Extra pixels between neighbouring points in mode 0; points sit stepWidth + 1 apart.
     */
    private int stepWidth;

    /**
     * Set true in the constructor and not changed in this class; when true, the charts shift right
     * to make room for axis labels.
     */
    private boolean showAxis;

    static {
        backgroundColor = Theme.backgroundColor;
    }

    /**
     * Stores size, mode and data; startIndex starts at -1 so the first value-chart paint sizes the
     * window from the plot width.
     */
    public FundChartView(int width, int height, short mode, FundData fund) {
        super(Theme.cancelStyle);
        this.textColor = 0xFFFFFF;
        this.gridColor = 0x960000;
        this.highlightColor = 0xFFFFFF;
        this.lineColors = new int[]{65280, 16776960};
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.startIndex = -1;
        this.showAxis = true;
        this.height = height;
        this.width = width;
        this.fund = fund;
        this.mode = mode;
        this.focusMode = 3;
    }

    /**
     * Affects every instance painted afterwards, since the colour is static.
     */
    public static void setBackgroundColor() {
        backgroundColor = 0x091023;
    }

    /**
     * Arguments are ignored; the item always takes its constructor size. Metrics must be cached
     * here before any paint.
     */
    protected final void layout(int firstLineWidth, int availWidth) {
        super.height = this.height;
        super.width = this.width;
        this.lineHeight = TextUtils.fontHeight(this.font);
        this.charWidth = this.font.charWidth('A');
    }

    /**
     * Clears the item, then dispatches on mode. In chart modes the chart takes the height minus
     * three lines and the summary fills the strip below.
     */
    protected final void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(x, y, this.width, this.height);
        g.setFont(this.font);
        if (this.mode == 0) {
            paintValueChart(x, y, this.width, this.height - (this.lineHeight*3), g);
            // The strip's first line is left free by drawSummary because the chart draws its date
            // labels there.
            drawSummary(x, y + this.height - (this.lineHeight*3), this.width, g);
        } else if (this.mode == 1) {
            drawPercentChart(x, y, this.width, this.height - (this.lineHeight*3), g);
            drawSummary(x, y + this.height - (this.lineHeight*3), this.width, g);
        } else if (this.mode == 2) {
            int valueColor;
            g.setColor(this.textColor);
            // Falling growth is coloured green (0x00FF00), rising red (0xFF0000), zero plain.
            if (this.fund.growthRate < 0) {
                valueColor = 65280;
            } else if (this.fund.growthRate > 0) {
                valueColor = 16711680;
            } else {
                valueColor = this.textColor;
            }
            g.drawString("名称:" + this.fund.name, x, y, Graphics.TOP | Graphics.LEFT);
            y += this.lineHeight;
            g.drawString("日期:" + this.fund.date, x, y, Graphics.TOP | Graphics.LEFT);
            y += this.lineHeight;
            g.setColor(valueColor);
            // The whole line is drawn in the value colour, then the label is redrawn over it in
            // text colour, so only the number keeps the value colour.
            g.drawString("基金净值:" + TextUtils.formatTenThousandths(this.fund.nav), x, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(this.textColor);
            g.drawString("基金净值:", x, y, Graphics.TOP | Graphics.LEFT);
            y += this.lineHeight;
            g.setColor(valueColor);
            g.drawString("累计净值:" + TextUtils.formatTenThousandths(this.fund.cumulativeNav), x, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(this.textColor);
            g.drawString("累计净值:", x, y, Graphics.TOP | Graphics.LEFT);
            y += this.lineHeight;
            g.setColor(valueColor);
            // Growth rate is stored in hundredths of a percent
            StringBuffer rateText = new StringBuffer();
            // Example: -1234 gives "-12.34%", 5 gives "0.05%", 100 gives "1.00%".
            int rate = this.fund.growthRate;
            if (rate < 0) {
                rate = -rate;
                rateText.append("-");
            }
            // Below 100 there is no whole part, so a single 0 is written before the point.
            if (rate >= 100) {
                rateText.append(rate / 100);
            } else {
                rateText.append(0);
            }
            rateText.append('.');
            rate %= 100;
            // Pads the fraction to two digits, e.g. 7 becomes ".07".
            if (rate < 10) {
                rateText.append('0');
            }
            rateText.append(rate).append("%");
            g.drawString("增长率:" + rateText.toString(), x, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(this.textColor);
            g.drawString("增长率:", x, y, Graphics.TOP | Graphics.LEFT);
            y += this.lineHeight;
            g.drawString("前一日净值:" + TextUtils.formatTenThousandths(this.fund.previousNav), x, y, Graphics.TOP | Graphics.LEFT);
            y += this.lineHeight;
            g.drawString("前一日累计:" + TextUtils.formatTenThousandths(this.fund.previousCumulativeNav), x, y, Graphics.TOP | Graphics.LEFT);
            y += this.lineHeight;
            g.drawString("状态:" + this.fund.status, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws a legend line, a quartered grid, start and end dates, three axis labels, both NAV
     * lines on one scale and the cursor line.
     */
    private void paintValueChart(int x, int y, int w, int h, Graphics g) {
        g.setColor(this.lineColors[0]);
        g.drawString("单位净值", x + (this.charWidth << 1), y, Graphics.TOP | Graphics.LEFT);
        g.setColor(this.lineColors[1]);
        g.drawString("累计净值", x + (this.charWidth * 12), y, Graphics.TOP | Graphics.LEFT);
        // The top line now holds the legend, so the plot starts one line lower.
        h -= this.lineHeight;
        y += this.lineHeight;
        int axisWidth = 0;
        // Axis labels get a three-character strip at the left of the plot.
        if (this.showAxis) {
            w -= this.charWidth * 3;
            x += this.charWidth * 3;
            axisWidth = this.charWidth * 3;
        }
        this.axisOffset = axisWidth;
        g.setColor(this.gridColor);
        g.drawRect(x, y, w, h);
        int i = 1;
        // Dotted lines at one, two and three quarters of the height and width.
        while (i < 4) {
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawLine(x, y + ((h * i) / 4), x + w, y + ((h * i) / 4));
            g.drawLine(x + ((i*w) / 4), y, x + ((i*w) / 4), h + y);
            i++;
        }
        g.setStrokeStyle(Graphics.SOLID);
        // With no entries only the legend and empty grid are shown.
        if (this.fund == null || this.fund.entryCount == 0) {
            return;
        }
        // Runs once after construction or a mode change; later scrolling moves startIndex but
        // keeps stepWidth.
        if (this.startIndex == -1) {
            this.startIndex = 0;
            this.visibleCount = this.fund.entryCount;
            if (this.fund.entryCount <= 1) {
                this.stepWidth = 0;
            } else if (this.fund.entryCount < w - 2) {
                this.stepWidth = (w - 2) / (this.fund.entryCount -1) - 1;
                if (this.stepWidth < 0) {
                    this.stepWidth = 0;
                }
            } else {
                // More entries than pixels: show only the most recent ones
                this.stepWidth = 0;
                // Example: w = 200 and 300 entries give startIndex 102 and visibleCount 198, so
                // entries 102..299 are drawn one pixel apart.
                this.startIndex = (this.fund.entryCount - w) + 2;
                this.visibleCount = w - 2;
            }
        }
        g.setColor(this.textColor);
        // Dates go just under the plot, into the first summary line; the left one starts at the
        // item's left edge, before the axis strip.
        g.drawString(new StringBuffer().append(this.fund.dates[this.startIndex]).toString(), x - axisWidth, y + h, Graphics.TOP | Graphics.LEFT);
        g.drawString(new StringBuffer().append(this.fund.dates[(this.startIndex + this.visibleCount) - 1]).toString(), x + w, y + h, Graphics.TOP | Graphics.RIGHT);
        // Must run before the labels and lines below, which read maxValue and minValue.
        computeValueRange();
        g.setColor(this.textColor);
        // Only the first three characters of each formatted value fit the axis strip.
        g.drawString(TextUtils.formatTenThousandths(this.maxValue).substring(0, 3), x - axisWidth, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(TextUtils.formatTenThousandths((this.maxValue + this.minValue) / 2).substring(0, 3), x - axisWidth, y + (h / 2), Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(TextUtils.formatTenThousandths(this.minValue).substring(0, 3), x - axisWidth, y + h, Graphics.BOTTOM | Graphics.LEFT);
        // Never zero, because computeValueRange widens equal bounds by 5 on each side.
        int range = this.maxValue - this.minValue;
        g.setColor(this.lineColors[0]);
        int lastX = x + 1;
        // maxValue maps to the top and minValue to the bottom; e.g. max 12000, min 10000, h 100
        // and value 11000 give y + 50. The first segment has zero length.
        int lastY = y + (((this.maxValue - this.fund.navs[this.startIndex]) * h) / range);
        for (int index = this.startIndex; index < this.startIndex + this.visibleCount; index++) {
            // Same x formula as the cursor below and handlePress, so the three stay aligned.
            int nowX = (x + 1) + ((index - this.startIndex) * (this.stepWidth+1));
            int nowY = y + (((this.maxValue - this.fund.navs[index]) * h) / range);
            g.drawLine(lastX, lastY, nowX, nowY);
            lastX = nowX;
            lastY = nowY;
        }
        g.setColor(this.lineColors[1]);
        int lastCumulativeX = x + 1;
        int lastCumulativeY = y + (((this.maxValue - this.fund.cumulativeNavs[this.startIndex]) * h) / range);
        for (int index = this.startIndex; index < this.startIndex + this.visibleCount; index++) {
            int nowX = (x + 1) + ((index - this.startIndex) * (this.stepWidth+1));
            int nowY = y + (((this.maxValue - this.fund.cumulativeNavs[index]) * h) / range);
            g.drawLine(lastCumulativeX, lastCumulativeY, nowX, nowY);
            lastCumulativeX = nowX;
            lastCumulativeY = nowY;
        }
        // The cursor line is inset one pixel from the top and bottom of the frame.
        if (this.selectedIndex != 0) {
            g.setColor(this.highlightColor);
            int selectedX = (x + 1) + ((this.selectedIndex - 1) * (this.stepWidth+1));
            g.drawLine(selectedX, y + 1, selectedX, (y + h) - 1);
        }
    }

    /**
     * Draws the growth chart: both series are rebased to percent of their first non-zero value and
     * drawn over the full series, with the cursor's date and both percentages labelled.
     */
    private void drawPercentChart(int x, int y, int w, int h, Graphics g) {
        String title;
        if (this.fund == null || this.fund.name == null) {
            title = "";
        } else {
            title = this.fund.name;
        }
        g.setColor(this.lineColors[1]);
        g.drawString(title, x + (this.charWidth << 1), y, Graphics.TOP | Graphics.LEFT);
        g.setColor(this.lineColors[0]);
        g.drawString(this.fund.benchmarkName, x + (this.charWidth * 12), y, Graphics.TOP | Graphics.LEFT);
        // The first line holds the fund name and benchmark name as a legend.
        h -= this.lineHeight;
        y += this.lineHeight;
        int axisWidth = 0;
        // With no entries only the legend is drawn, with no grid.
        if (this.fund == null || this.fund.entryCount == 0) {
            return;
        }
        g.setColor(this.textColor);
        g.drawString(new StringBuffer().append(this.fund.dates[0]).toString(), x, y + h, Graphics.TOP | Graphics.LEFT);
        g.drawString(new StringBuffer().append(this.fund.dates[this.fund.entryCount - 1]).toString(), x + w, y + h, Graphics.TOP | Graphics.RIGHT);
        // Must run before the axis width is chosen, since that width depends on the percent
        // bounds.
        computeGrowth();
        if (this.showAxis) {
            // "100%" and "-100%" labels need a wider axis
            if (this.maxPercent != 100 && this.minPercent != -100) {
                w -= this.charWidth * 3;
                x += this.charWidth * 3;
                axisWidth = this.charWidth * 3;
            } else {
                w -= this.charWidth << 2;
                x += this.charWidth << 2;
                axisWidth = this.charWidth << 2;
            }
        }
        this.axisOffset = axisWidth;
        // Growth always spans the whole series, so the window is reset here and moveSelection
        // cannot scroll in this mode.
        this.startIndex = 0;
        this.visibleCount = this.fund.entryCount;
        g.setColor(this.gridColor);
        g.drawRect(x, y, w, h);
        for (int i = 1; i < 4; i++) {
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawLine(x, y + (h*i) / 4, x + w, y + (h*i) / 4);
            g.drawLine((w*i) / 4 + x, y, (w*i) / 4 + x, h + y);
        }
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(this.textColor);
        // Axis labels follow the same colouring as the text card: positive red, negative green,
        // zero plain.
        if (this.maxPercent > 0) {
            g.setColor(16711680);
        } else if (this.maxPercent < 0) {
            g.setColor(65280);
        }
        g.drawString(new StringBuffer().append(this.maxPercent).append("%").toString(), x - axisWidth, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(this.textColor);
        // Integer average truncated toward zero; e.g. max 7 and min -2 give a middle label of 2%.
        if ((this.maxPercent + this.minPercent) / 2 > 0) {
            g.setColor(16711680);
        } else if ((this.maxPercent + this.minPercent) / 2 < 0) {
            g.setColor(65280);
        }
        g.drawString(new StringBuffer().append((this.maxPercent + this.minPercent) / 2).append("%").toString(), x - axisWidth, y + (h / 2), Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(this.textColor);
        if (this.minPercent > 0) {
            g.setColor(16711680);
        } else if (this.minPercent < 0) {
            g.setColor(65280);
        }
        g.drawString(new StringBuffer().append(this.minPercent).append("%").toString(), x - axisWidth, y + h, Graphics.BOTTOM | Graphics.LEFT);
        int count = this.fund.entryCount;
        int range = this.maxPercent - this.minPercent;
        g.setColor(this.lineColors[1]);
        int lastX = x + 1;
        int lastY = y + (((this.maxPercent - this.cumulativePercents[0]) * h) / range);
        for (int index = 0; index < count; index++) {
            // Unlike mode 0, spacing is w / count, so points spread evenly; e.g. w = 200 and 50
            // entries put points 4 px apart.
            int nowX = (x + 1) + ((index*w) / count);
            int nowY = y + (((this.maxPercent - this.cumulativePercents[index]) * h) / range);
            g.drawLine(lastX, lastY, nowX, nowY);
            lastX = nowX;
            lastY = nowY;
        }
        g.setColor(this.lineColors[0]);
        int lastBenchmarkX = x + 1;
        int lastBenchmarkY = y + (((this.maxPercent - this.benchmarkPercents[0]) * h) / range);
        for (int index = 0; index < count; index++) {
            int nowX = (x + 1) + ((index*w) / count);
            int nowY = y + (((this.maxPercent - this.benchmarkPercents[index]) * h) / range);
            g.drawLine(lastBenchmarkX, lastBenchmarkY, nowX, nowY);
            lastBenchmarkX = nowX;
            lastBenchmarkY = nowY;
        }
        // A cursor beyond the series, or none, leaves only the two lines drawn.
        if (this.selectedIndex <= 0 || this.selectedIndex > this.fund.entryCount) {
            return;
        }
        g.setColor(this.highlightColor);
        int selectedX = (x + 1) + (((this.selectedIndex - 1)*w) / count);
        g.drawLine(selectedX, y + 1, selectedX, (y + h) - 1);
        int benchmarkY = y + (((this.maxPercent - this.benchmarkPercents[this.selectedIndex -1]) * h) / range);
        int cumulativeY = y + (((this.maxPercent - this.cumulativePercents[this.selectedIndex -1]) * h) / range);
        // benchmarkBelow stays 1 when the benchmark point is lower on screen or level with the
        // fund point.
        int gap = benchmarkY - cumulativeY;
        int benchmarkBelow = 1;
        if (gap < 0) {
            gap = 0 - gap;
            benchmarkBelow = 0;
        }
        // Move the upper label up so the two labels do not overlap
        if (gap < this.lineHeight) {
            // Example: benchmarkY 60, cumulativeY 55, lineHeight 12 give a gap of 5, so
            // cumulativeY becomes 43 and the labels no longer overlap.
            if (benchmarkBelow == 1) {
                cumulativeY -= this.lineHeight;
            } else {
                benchmarkY -= this.lineHeight;
            }
        }
        // Background-coloured boxes are filled first so the labels do not sit on top of grid and
        // chart lines.
        g.setColor(backgroundColor);
        int anchor;
        // A cursor in the left half gets labels to its right; otherwise labels are right-anchored
        // to its left.
        if (selectedX < w / 2) {
            anchor = Graphics.TOP | Graphics.LEFT;
            // Clears an eight-character box under the plot for the cursor's date.
            g.fillRect(selectedX, (y + h) + 1, this.charWidth << 3, this.lineHeight);
            // Leaves a 4 px gap between the cursor line and its labels.
            selectedX += 4;
            // Box width follows the printed value: two characters by default, three above 9, four
            // at exactly 100.
            int cumulativeWidth = this.charWidth << 1;
            if (this.cumulativePercents[this.selectedIndex -1] == 100) {
                cumulativeWidth = this.charWidth << 2;
            } else if (this.cumulativePercents[this.selectedIndex -1] > 9) {
                cumulativeWidth = this.charWidth * 3;
            }
            g.fillRect(selectedX, cumulativeY - this.lineHeight, cumulativeWidth, this.lineHeight);
            int benchmarkWidth = this.charWidth << 1;
            if (this.benchmarkPercents[this.selectedIndex -1] == 100) {
                benchmarkWidth = this.charWidth << 2;
            } else if (this.benchmarkPercents[this.selectedIndex -1] > 9) {
                benchmarkWidth = this.charWidth * 3;
            }
            g.fillRect(selectedX, benchmarkY - this.lineHeight, benchmarkWidth, this.lineHeight);
        } else {
            anchor = Graphics.TOP | Graphics.RIGHT;
            g.fillRect(selectedX - (this.charWidth << 3), (y + h) + 1, this.charWidth << 3, this.lineHeight);
            selectedX -= 4;
            int cumulativeWidth = this.charWidth << 1;
            if (this.cumulativePercents[this.selectedIndex -1] == 100) {
                cumulativeWidth = this.charWidth << 2;
            } else if (this.cumulativePercents[this.selectedIndex -1] > 9) {
                cumulativeWidth = this.charWidth * 3;
            }
            g.fillRect(selectedX - cumulativeWidth, cumulativeY - this.lineHeight, cumulativeWidth, this.lineHeight);
            int benchmarkWidth = this.charWidth << 1;
            if (this.benchmarkPercents[this.selectedIndex -1] == 100) {
                benchmarkWidth = this.charWidth << 2;
            } else if (this.benchmarkPercents[this.selectedIndex -1] > 9) {
                benchmarkWidth = this.charWidth * 3;
            }
            g.fillRect(selectedX - benchmarkWidth, benchmarkY - this.lineHeight, benchmarkWidth, this.lineHeight);
        }
        g.setColor(16711680);
        // The date is placed at the cursor's x within the plot, using the same formula as the
        // lines.
        g.drawString(new StringBuffer().append(this.fund.dates[this.selectedIndex -1]).toString(), x + 1 + (((this.selectedIndex -1)*w) / this.fund.entryCount), y + h, anchor);
        g.setColor(this.lineColors[0]);
        // Labels are drawn one line above their point, so each label's bottom sits at its line's
        // height.
        g.drawString(new StringBuffer().append(this.benchmarkPercents[this.selectedIndex -1]).append("%").toString(), selectedX, benchmarkY - this.lineHeight, anchor);
        g.setColor(this.lineColors[1]);
        g.drawString(new StringBuffer().append(this.cumulativePercents[this.selectedIndex -1]).append("%").toString(), selectedX, cumulativeY - this.lineHeight, anchor);
    }

    /**
     * Percent is (value - base) * 100 / base, truncated, where base is the first non-zero entry;
     * e.g. base 10000 and value 11234 give 12. Bounds start crossed at 100 and -100 so in-range
     * values set them.
     */
    private void computeGrowth() {
        int count = this.fund.entryCount;
        this.cumulativePercents = new int[count];
        this.benchmarkPercents = new int[count];
        this.minPercent = 100;
        this.maxPercent = -100;
        int first = 0;
        int base = this.fund.cumulativeNavs[0];
        // The benchmark keeps its own base, found separately below.
        int firstBenchmark = this.fund.benchmarkValues[0];
        // Leading zero values have no base yet; the first non-zero value becomes the base
        while (true) {
            if (base != 0 || first >= count) {
                break;
            }
            // Entries before the base read as 0%.
            this.cumulativePercents[first] = 0;
            first++;
            base = first < count ? this.fund.cumulativeNavs[first] : 0;
        }
        int index = first;
        while (index < count) {
            // A zero after the base is replaced in the fund's own array by the previous value, so
            // the change persists; index - 1 is safe because the entry at first is non-zero.
            if (this.fund.cumulativeNavs[index] == 0) {
                this.fund.cumulativeNavs[index] = this.fund.cumulativeNavs[index -1];
            }
            this.cumulativePercents[index] = ((this.fund.cumulativeNavs[index] - base) * 100) / base;
            if (this.maxPercent < this.cumulativePercents[index]) {
                this.maxPercent = this.cumulativePercents[index];
            }
            if (this.minPercent > this.cumulativePercents[index]) {
                this.minPercent = this.cumulativePercents[index];
            }
            index++;
        }
        int benchmarkFirst = 0;
        int benchmarkBase = firstBenchmark;
        while (true) {
            if (benchmarkBase != 0 || benchmarkFirst >= count) {
                break;
            }
            this.benchmarkPercents[benchmarkFirst] = 0;
            benchmarkFirst++;
            benchmarkBase = benchmarkFirst < count ? this.fund.benchmarkValues[benchmarkFirst] : 0;
        }
        for (int benchmarkIndex = benchmarkFirst; benchmarkIndex < count; benchmarkIndex++) {
            if (this.fund.benchmarkValues[benchmarkIndex] == 0) {
                this.fund.benchmarkValues[benchmarkIndex] = this.fund.benchmarkValues[benchmarkIndex -1];
            }
            // The product is formed in a long before dividing, so it is done in 64 bits.
            this.benchmarkPercents[benchmarkIndex] = (int) ((((long) (this.fund.benchmarkValues[benchmarkIndex] - benchmarkBase)) * 100) / benchmarkBase);
            if (this.maxPercent < this.benchmarkPercents[benchmarkIndex]) {
                this.maxPercent = this.benchmarkPercents[benchmarkIndex];
            }
            if (this.minPercent > this.benchmarkPercents[benchmarkIndex]) {
                this.minPercent = this.benchmarkPercents[benchmarkIndex];
            }
        }
        // A flat chart is widened to ±5 points so the drawing code never divides by a zero range.
        if (this.minPercent == this.maxPercent) {
            this.maxPercent += 5;
            this.minPercent -= 5;
        }
    }

    /**
     * Prints name, date, NAV and cumulative NAV for the cursor's entry, or for the last visible
     * entry when nothing is selected; e.g. startIndex 102 and selectedIndex 5 show entry 106.
     */
    private void drawSummary(int x, int y, int w, Graphics g) {
        if (this.fund == null || this.fund.entryCount == 0) {
            return;
        }
        g.setColor(this.textColor);
        int index = (this.startIndex + this.selectedIndex) - 1;
        if (this.selectedIndex == 0) {
            index = (this.startIndex + this.visibleCount) - 1;
        }
        g.drawString("名称:" + this.fund.name, x, y + this.lineHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString("日期:" + this.fund.dates[index], x + (w / 2), y + this.lineHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString("净值:" + TextUtils.formatTenThousandths(this.fund.navs[index]), x, y + (this.lineHeight << 1), Graphics.TOP | Graphics.LEFT);
        g.drawString("累计:" + TextUtils.formatTenThousandths(this.fund.cumulativeNavs[index]), x + (w / 2), y + (this.lineHeight << 1), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Takes the highest and lowest of both series over the visible window only, so both lines
     * share one scale and zooming follows scrolling.
     */
    private void computeValueRange() {
        this.maxValue = this.fund.navs[this.startIndex];
        this.minValue = this.fund.navs[this.startIndex];
        int i = this.startIndex;
        while (i < this.startIndex + this.visibleCount) {
            if (this.maxValue < this.fund.navs[i]) {
                this.maxValue = this.fund.navs[i];
            }
            if (this.maxValue < this.fund.cumulativeNavs[i]) {
                this.maxValue = this.fund.cumulativeNavs[i];
            }
            if (this.minValue > this.fund.navs[i]) {
                this.minValue = this.fund.navs[i];
            }
            if (this.minValue > this.fund.cumulativeNavs[i]) {
                this.minValue = this.fund.cumulativeNavs[i];
            }
            i++;
        }
        if (this.minValue == this.maxValue) {
            this.maxValue += 5;
            this.minValue -= 5;
        }
    }

    /**
     * Arrow presses go to moveSelection and are consumed; digit-key arrows and all other keys go
     * to the base item.
     */
    protected final boolean handleKeyPress(int keyCode, int gameAction) {
        // Arrow game actions count only when not produced by the digit keys 2, 4, 6, 8
        if ((gameAction != Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
                && ((gameAction != Canvas.UP || keyCode == Canvas.KEY_NUM2)
                    && ((gameAction != Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
                        && (gameAction != Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)))
           ) {
            return super.handleKeyPress(keyCode, gameAction);
        }
        moveSelection(gameAction);
        return true;
    }

    /**
     * LEFT from no cursor jumps to the last visible entry; at position 1 it scrolls the window
     * left, so the cursor stays at the edge while the entry under it changes. RIGHT from 0 selects
     * 1 and at the last position scrolls right while entries remain.
     */
    private void moveSelection(int gameAction) {
        if (this.fund == null || this.fund.entryCount <= 0) {
            return;
        }
        // The text card has no cursor, so arrows do nothing there.
        if (this.mode == 2) {
            return;
        }
        if (gameAction == Canvas.LEFT) {
            if (this.selectedIndex == 0) {
                this.selectedIndex = this.visibleCount;
            } else if (this.selectedIndex == 1) {
                if (this.startIndex > 0) {
                    this.startIndex--;
                }
            } else {
                this.selectedIndex--;
            }
        } else if (gameAction == Canvas.RIGHT) {
            if (this.selectedIndex == this.visibleCount) {
                if (this.startIndex + this.visibleCount < this.fund.entryCount) {
                    this.startIndex++;
                }
            } else {
                this.selectedIndex++;
            }
        }
        // Up and down also reach here and only cause a repaint.
        requestRepaint();
    }

    /**
     * Same routing as handleKeyPress, so holding an arrow keeps moving the cursor.
     */
    protected final boolean handleKeyRepeat(int keyCode, int gameAction) {
        if ((gameAction != Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
                && ((gameAction != Canvas.UP || keyCode == Canvas.KEY_NUM2)
                    && ((gameAction != Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
                        && (gameAction != Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)))
           ) {
            return super.handleKeyRepeat(keyCode, gameAction);
        }
        moveSelection(gameAction);
        return true;
    }

    /**
     * '#' toggles between the two charts: 0 goes to 1, 1 to 0, and 2 to 1 since (2 + 1) % 2 is 1.
     */
    protected final boolean handleKey(int keyCode, int gameAction) {
        if (keyCode == Canvas.KEY_POUND) {
            this.mode = (short) (this.mode + 1);
            this.mode = (short)(this.mode % 2);
            // Forces the value chart to size its window again and clears the cursor.
            this.startIndex = -1;
            this.selectedIndex = 0;
            return true;
        }
        if ((gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8)
                || (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2)
                || (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4)
                || (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)) {
            // Outside the value chart, up opens the text card and down the growth chart; in mode 0
            // arrows are only consumed.
            if (this.mode != 0) {
                if (gameAction == Canvas.UP) {
                    this.mode = 2;
                } else if (gameAction == Canvas.DOWN) {
                    this.mode = 1;
                }
            }
            return true;
        }
        return super.handleKey(keyCode, gameAction);
    }

    /**
     * Maps a tap to a cursor position; taps in the axis strip or on the text card are consumed
     * without effect.
     */
    protected final boolean handlePress(int x, int y) {
        if (containsPoint(x, y)) {
            if (this.axisOffset > x) {
                return true;
            }
            if (this.mode == 2) {
                return true;
            }
            if (this.mode == 0) {
                // Inverts the mode 0 point formula; e.g. axisOffset 18, stepWidth 3 and x 39 give
                // (20 / 4) + 1 = 6. The clamp keeps the cursor on a real entry.
                this.selectedIndex = (x - this.axisOffset - 1) / (this.stepWidth+1) + 1;
                if(this.selectedIndex + this.startIndex > this.fund.entryCount) {
                    this.selectedIndex = this.fund.entryCount - this.startIndex;
                }
            } else if (this.mode == 1) {
                // Scales the tap across the plot width; e.g. width 240, axisOffset 24, 50 entries
                // and x 132 give 108 * 50 / 216 + 1 = 26.
                this.selectedIndex = ((x - this.axisOffset) * this.visibleCount) / (this.width - this.axisOffset) + 1;
                if (this.selectedIndex > this.visibleCount) {
                    this.selectedIndex = this.visibleCount;
                }
            }

            return true;
        }
        return super.handlePress(x, y);
    }

    /**
     * Drags inside the item are consumed with no effect.
     */
    protected final boolean handleDrag(int x, int y) {
        if (containsPoint(x, y)) {
            return true;
        }
        return super.handleDrag(x, y);
    }
}
