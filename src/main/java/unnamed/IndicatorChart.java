/*
 * Draws a candlestick stock chart as a focusable Item, stacked as a moving-average legend line, a
 * price panel with candles and MA5/MA10/MA30 lines, a volume panel, and an indicator panel that
 * shows one of MACD, RSI, WR, KDJ or PSY, plus a tooltip for the selected candle. paintContent
 * calls the draw methods in a fixed order, and drawChart works out the visible window (startIndex,
 * visibleCount) and the cached axis bounds that the later panels reuse. Key and pointer handlers
 * change barWidth, startIndex, selected and the static indicator, then request a repaint.
 * paintContent relies on the sizes layout computes, and the static compact, indicator and
 * background fields are shared by every chart.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Positions recorded while painting (chartX, panelX, indicatorY, tipX and the others) are reused
 * by the pointer handlers, so hit tests reflect the last paint.
 */
public final class IndicatorChart extends Item {
    private Font font;
    /**
     * When true, axis labels are drawn inside each panel, left aligned; when false, every panel is
     * shifted right by the width of "000000" plus 2 pixels and the labels are right aligned in
     * that margin. Being static, it switches all charts at once.
     */
    public static boolean compact = true;
    private StockData data;
    /**
     * Source of the marker symbols: each row of counters holds a record index in [0] and a level
     * in [1], with a level above 1 drawn as "+" and a level of 1 drawn as "*".
     */
    private QuoteDecoder markers;
    /**
     * Pixel width of one candle body; every slot on the x axis is barWidth + 1 pixels, the extra
     * pixel being the gap. It starts at 5 and moves in steps of 2, so it stays odd and a candle
     * has a centre column.
     */
    private int barWidth;
    /**
     * Record index of the leftmost visible candle. The value -1 means not anchored yet, and
     * drawChart then places the window on the newest records.
     */
    private int startIndex;
    /**
     * Selected indicator: 0 MACD, 1 RSI, 2 WR, 3 KDJ, 4 PSY, as mapped in the constructor and
     * dispatched in drawIndicator. Static, so all charts show the same indicator.
     */
    public static int indicator;
    /**
     * 1-based slot of the selected candle within the visible window, 0 for none; the record shown
     * is startIndex + selected - 1.
     */
    private int selected;
    /**
     * Centre x of the selected candle, written by drawChart and read by drawDetail to keep the
     * tooltip off that candle.
     */
    private int selectedX;
    /**
     * Number of slots that fit in chartWidth; it can exceed the records left after startIndex, so
     * every loop also stops at data.count.
     */
    private int visibleCount;
    public String name;
    public String code;
    /**
     * Panel fill colour shared by all charts; it is also painted inside rising candles to hollow
     * them and behind the tooltip.
     */
    private static int background = Theme.backgroundColor;
    private int textColor;
    private int accentColor;
    private int gridColor;
    private int selectionColor;
    private int[] maColors;
    private int[] barColors;
    private int[] indicatorColors;
    /**
     * Labels for the tooltip rows, indexed like the values drawTooltip prints: time, open, high,
     * low, close, change, volume, amount. The last one is replaced for futures.
     */
    private String[] headers;
    /**
     * Left edge and width of the price plot after any label margin, set by drawChart and used by
     * the pointer handlers to map x to a slot.
     */
    private int chartX;
    private int chartWidth;
    /**
     * Bounds of the indicator plot below its title line, set in paintContent and used by the
     * pointer handlers to recognise taps and drags on the indicator panel; panelX also anchors the
     * tooltip. They start at the panel's x, before drawIndicator adds any label margin.
     */
    private int panelX;
    private int indicatorY;
    private int indicatorHeight;
    private int width;
    private int height;
    private int lineHeight;
    private int charWidth;
    private int chartHeight;
    /**
     * Which side the tooltip sits on, true for the left edge. drawDetail keeps the side until the
     * selected candle would run under it, so the tooltip does not jump back and forth.
     */
    private boolean tipFlip;
    /**
     * Cached PSY axis bounds and their labels; each label is rebuilt only when its bound changes.
     * The same pattern holds for the KDJ, RSI, MACD, price and volume fields that follow.
     */
    private int psyMax;
    private int psyMin;
    private String psyMaxText;
    private String psyMinText;
    private int kdjMax;
    private int kdjMin;
    private String kdjMaxText;
    private String kdjMinText;
    private int rsiMax;
    private int rsiMin;
    private String rsiMaxText;
    private String rsiMinText;
    private long macdMax;
    private long macdMin;
    private String macdMaxText;
    private String macdMinText;
    /**
     * Tooltip rectangle from the last paint; the pointer handlers test it so a tap on the tooltip
     * closes it.
     */
    private int tipX;
    private int tipY;
    private int tipWidth;
    private int tipHeight;
    private long priceMax;
    private long priceMin;
    private long volumeMax;
    private long volumeMin;
    private String priceMaxText;
    private String priceMinText;
    private String priceMidText;
    private String volumeMaxText;
    private String volumeMinText;

    /**
     * Sizes come from w and h and are reported unchanged by layout. The stored "sys-zhibiao"
     * setting picks the indicator by name; when it is missing or names none of the five, the
     * static indicator keeps its current value.
     */
    public IndicatorChart(int w, int h, StockData data, QuoteDecoder markers) {
        super(Theme.cancelStyle);
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.barWidth = 5;
        // -1 leaves the window unanchored so the first drawChart shows the newest candles.
        this.startIndex = -1;
        this.selectedX = 0;
        this.textColor = 16777215;
        this.accentColor = 16711680;
        this.gridColor = 9830400;
        this.selectionColor = 16777215;
        this.maColors = new int[]{16776960, 65280, 255};
        this.barColors = new int[]{16711680, 5569788};
        this.indicatorColors = new int[]{16776960, 65280, 255};
        this.headers = new String[]{"\u65f6", "\u5f00", "\u9ad8", "\u4f4e", "\u6536", "\u5e45", "\u91cf", "\u989d"};
        this.tipFlip = false;
        // Initial cache values; the labels stay empty until a computed bound differs from these.
        this.psyMin = 100;
        this.psyMaxText = "";
        this.psyMinText = "";
        this.kdjMaxText = "";
        this.kdjMinText = "";
        this.rsiMin = 100;
        this.rsiMaxText = "";
        this.rsiMinText = "";
        this.macdMaxText = "";
        this.macdMinText = "";
        this.priceMaxText = "";
        this.priceMinText = "";
        this.priceMidText = "";
        this.volumeMaxText = "";
        this.volumeMinText = "";
        this.data = data;
        this.markers = markers;
        this.height = h;
        this.width = w;
        this.focusMode = 3;
        String indicatorSetting = AppController.getInstance().getSetting("sys-zhibiao");
        if (indicatorSetting != null) {
            if (indicatorSetting.equals("macd")) {
                indicator = 0;
            } else if (indicatorSetting.equals("rsi")) {
                indicator = 1;
            } else if (indicatorSetting.equals("wr")) {
                indicator = 2;
            } else if (indicatorSetting.equals("kdj")) {
                indicator = 3;
            } else if (indicatorSetting.equals("psy")) {
                indicator = 4;
            }
        }

    }

    /**
     * Replaces the shared fill colour for every chart; it shows from the next paint on.
     */
    public static void resetColor() {
        background = 593955;
    }

    /**
     * The item size is the fixed w and h from the constructor; the layout arguments do not change
     * it. The sizes derived here are used throughout painting.
     */
    protected final void layout(int firstLineWidth, int availWidth) {
        super.height = this.height;
        super.width = this.width;
        this.lineHeight = TextUtils.fontHeight(this.font);
        this.charWidth = this.font.charWidth('0');
        // The price panel gets 7/12 of the height less two text lines, one for the legend above
        // and one for the time labels below. Example: height 240 and lineHeight 14 give 140 - 28 =
        // 112 pixels.
        this.chartHeight = 7 * this.height / 12 - (this.lineHeight << 1);
        // Ten digit widths plus a border hold the widest tooltip value, and eight lines plus a
        // border hold the eight rows. With charWidth 6 and lineHeight 14 the tooltip is 62 by 114.
        this.tipWidth = this.charWidth * 10 + 2;
        this.tipHeight = (this.lineHeight << 3) + 2;
    }

    /**
     * The drawing order matters. drawChart sets chartX, visibleCount, startIndex, the cached price
     * and volume bounds, and selectedX, and drawMarkers, drawVolume, drawIndicator and drawDetail
     * all read those values. drawDetail runs last so the tooltip paints over everything else.
     */
    protected final void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics graphics) {
        graphics.setColor(background);
        // The width comes from the borders, not this.width, so the whole row given to the item is
        // cleared.
        graphics.fillRect(x, y, rightBorder - leftBorder, this.height);
        graphics.setFont(this.font);
        this.drawHeader(x, y, this.width, this.lineHeight, graphics);
        this.drawChart(x, y + this.lineHeight, this.width, this.chartHeight, graphics);
        this.drawMarkers(this.chartX, y + this.lineHeight, graphics);
        // Volume takes the next sixth of the height, from 7/12 to 3/4, and the indicator panel the
        // last quarter. Example: height 240 puts volume at y + 140 with height 40 and the
        // indicator at y + 180 with height 60.
        this.drawVolume(x, y + 7 * this.height / 12, this.width, this.height / 6, graphics);
        // Stored for pointer hit tests; the indicator plot starts one text line below the panel's
        // top, under the title row.
        this.panelX = x;
        this.indicatorY = y + 3 * this.height / 4 + this.lineHeight;
        this.indicatorHeight = this.height / 4 - this.lineHeight;
        this.drawIndicator(x, y + 3 * this.height / 4, this.width, this.height / 4, graphics);
        this.drawDetail(x, y, this.width, graphics);
    }

    /**
     * Places the tooltip at the top of the price panel, at the right edge by default. It moves to
     * the left edge once the selected candle's right half would reach under it, and moves back
     * only when the left half would reach under the left tooltip. Example: panelX 0, width 240,
     * tipWidth 62, barWidth 5: the right tooltip starts at 176, so it flips left when selectedX +
     * 3 > 176 and flips back when selectedX - 3 < 62.
     */
    private void drawDetail(int x, int y, int panelWidth, Graphics graphics) {
        if (this.selected != 0) {
            // One pixel below the legend line, so the box lines up with the top of the price
            // panel.
            int top = y + this.lineHeight + 1;

            if (this.tipFlip) {
                if (this.selectedX - (this.barWidth + 1) / 2 < this.panelX + this.tipWidth) {
                    this.tipX = this.panelX + this.width - this.tipWidth - 2;
                    this.tipFlip = false;
                } else {
                    this.tipX = this.panelX;
                }
            } else if (this.selectedX + (this.barWidth + 1) / 2 > this.panelX + this.width - this.tipWidth - 2) {
                this.tipFlip = true;
                this.tipX = this.panelX;
            } else {
                this.tipX = this.panelX + this.width - this.tipWidth - 2;
            }

            this.tipY = top;
            this.drawTooltip(this.tipX, this.tipY, graphics);
        }
    }

    /**
     * Plots data.upRatio12 as one line scaled between the visible minimum and maximum, with the
     * maximum at the top of the plot area. Example: max 80, min 20, plot height 40 and value 50
     * map to 40 * 30 / 60 = 20 pixels below the top.
     */
    private void drawPsy(int x, int y, int panelHeight, Graphics graphics) {
        graphics.setColor(this.textColor);
        graphics.drawString("PSY", x, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(this.indicatorColors[0]);
        graphics.drawString("PSY", x + this.charWidth * 5, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(this.accentColor);
        if (this.data.upRatio12 != null) {
            int min;
            // Seeded from the first visible record, so startIndex must already have been set by
            // drawChart.
            int max = min = this.data.upRatio12[this.startIndex];

            for (int index = this.startIndex; index < this.data.count && index < this.startIndex + this.visibleCount; ++index) {
                if (max < this.data.upRatio12[index]) {
                    max = this.data.upRatio12[index];
                }

                // Zeros are not counted for the minimum.
                if (this.data.upRatio12[index] != 0 && this.data.upRatio12[index] < min) {
                    min = this.data.upRatio12[index];
                }
            }

            // A flat window would make the range 0, which the plotting divides by, so the bounds
            // are spread by 5 each way.
            if (max == min) {
                max += 5;
                min -= 5;
            }

            // The label is rebuilt only when the bound changes, which saves formatting on every
            // repaint.
            if (min != this.psyMin) {
                this.psyMin = min;
                this.psyMinText = TextUtils.truncateDecimal(String.valueOf(this.psyMin), 5);
            }

            if (max != this.psyMax) {
                this.psyMax = max;
                this.psyMaxText = TextUtils.truncateDecimal(String.valueOf(this.psyMax), 5);
            }
        }

        // Compact mode puts the label inside the panel at its left edge; otherwise it is right
        // aligned in the margin left of x.
        if (compact) {
            graphics.drawString(this.psyMaxText, x, y + this.lineHeight, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString(this.psyMaxText, x - 2, y + this.lineHeight, Graphics.TOP | Graphics.RIGHT);
        }

        if (compact) {
            graphics.drawString(this.psyMinText, x, y + panelHeight, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            graphics.drawString(this.psyMinText, x - 2, y + panelHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }

        // The plot area starts below the title row and is panelHeight - lineHeight tall.
        int top = y + this.lineHeight;
        int previous = 0;
        int range = this.psyMax - this.psyMin;

        for (int index = this.startIndex; index < this.visibleCount + this.startIndex && index < this.data.count; ++index) {
            // Centre of the record's slot: slot i starts at x + (barWidth + 1) * i and its centre
            // is half a slot further. Example: barWidth 5 and the third visible record give x + 12
            // + 3 = x + 15. Every panel uses this formula, so lines line up with candles.
            int barX = x + (this.barWidth + 1) * (index - this.startIndex)
                    + (this.barWidth + 1) / 2;
            int value = this.data.upRatio12[index];
            // The first visible record only primes previous; each later record draws a segment
            // from the previous slot's centre, barWidth + 1 pixels to the left, to its own.
            if (index == this.startIndex) {
                previous = value;
            } else {
                graphics.setColor(this.indicatorColors[0]);
                graphics.drawLine(barX - this.barWidth - 1,
                        top + (panelHeight - this.lineHeight) * (this.psyMax - previous)
                                / range,
                        barX, top
                                + (panelHeight - this.lineHeight)
                                * (this.psyMax - value) / range);
                previous = value;
            }
        }

    }

    /**
     * Plots K, D and J as three lines on one shared scale taken over all three series in the
     * visible window, so they can be compared directly. The title puts each series name in that
     * series' colour.
     */
    private void drawKdj(int x, int y, int panelHeight, Graphics graphics) {
        graphics.setColor(this.textColor);
        graphics.drawString("KDJ", x, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(this.indicatorColors[0]);
        graphics.drawString("K", x + this.charWidth * 5, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(this.indicatorColors[1]);
        graphics.drawString("D", x + (this.charWidth << 3), y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(this.indicatorColors[2]);
        graphics.drawString("J", x + this.charWidth * 11, y, Graphics.TOP | Graphics.LEFT);
        if (this.data.kValue != null) {
            int min;
            // Seeded from the first visible K value; D and J are folded in by the loop.
            int max = min = this.data.kValue[this.startIndex];

            for (int index = this.startIndex; index < this.data.count && index < this.startIndex + this.visibleCount; ++index) {
                if (max < this.data.kValue[index]) {
                    max = this.data.kValue[index];
                }

                if (max < this.data.dValue[index]) {
                    max = this.data.dValue[index];
                }

                if (max < this.data.jValue[index]) {
                    max = this.data.jValue[index];
                }

                if (this.data.kValue[index] < min) {
                    min = this.data.kValue[index];
                }

                if (this.data.dValue[index] < min) {
                    min = this.data.dValue[index];
                }

                if (this.data.jValue[index] < min) {
                    min = this.data.jValue[index];
                }
            }

            // Spreads a flat window by 5 each way so the range is not 0.
            if (max == min) {
                max += 5;
                min -= 5;
            }

            if (max != this.kdjMax) {
                this.kdjMax = max;
                this.kdjMaxText = TextUtils.truncateDecimal(String.valueOf(this.kdjMax), 5);
            }

            if (min != this.kdjMin) {
                this.kdjMin = min;
                this.kdjMinText = TextUtils.truncateDecimal(String.valueOf(this.kdjMin), 5);
            }
        }

        graphics.setColor(this.accentColor);
        if (compact) {
            graphics.drawString(this.kdjMaxText, x, y + this.lineHeight, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString(this.kdjMaxText, x - 2, y + this.lineHeight, Graphics.TOP | Graphics.RIGHT);
        }

        if (compact) {
            graphics.drawString(this.kdjMinText, x, y + panelHeight, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            graphics.drawString(this.kdjMinText, x - 2, y + panelHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }

        int previousK = 0;
        int previousD = 0;
        int previousJ = 0;
        int top = y + this.lineHeight;
        int plotHeight = panelHeight - this.lineHeight;
        // One range for all three lines; each value maps to top + plotHeight * (kdjMax - value) /
        // range.
        int range = this.kdjMax - this.kdjMin;

        for (int index = this.startIndex; index < this.visibleCount + this.startIndex && index < this.data.count; ++index) {
            int barX = x + (this.barWidth + 1) * (index - this.startIndex)
                    + (this.barWidth + 1) / 2;
            int k = this.data.kValue[index];
            int d = this.data.dValue[index];
            int j = this.data.jValue[index];
            if (index == this.startIndex) {
                previousK = k;
                previousD = d;
                previousJ = j;
            } else {
                graphics.setColor(this.indicatorColors[0]);
                graphics.drawLine(
                        barX - this.barWidth - 1,
                        top + plotHeight * (this.kdjMax - previousK) / range,
                        barX,
                        top + plotHeight
                                * (this.kdjMax - k) / range);
                graphics.setColor(this.indicatorColors[1]);
                graphics.drawLine(
                        barX - this.barWidth - 1,
                        top + plotHeight * (this.kdjMax - previousD) / range,
                        barX,
                        top + plotHeight
                                * (this.kdjMax - d) / range);
                graphics.setColor(this.indicatorColors[2]);
                graphics.drawLine(
                        barX - this.barWidth - 1,
                        top + plotHeight * (this.kdjMax - previousJ) / range,
                        barX,
                        top + plotHeight
                                * (this.kdjMax - j) / range);
                previousK = k;
                previousD = d;
                previousJ = j;
            }
        }

    }

    /**
     * Plots data.williams on a fixed 0 to 100 scale, so no bounds are scanned and the labels are
     * constants. Example: plot height 40 and value 25 give 40 * 75 / 100 = 30 pixels below the
     * top.
     */
    private void drawWr(int x, int y, int panelHeight, Graphics graphics) {
        graphics.setColor(this.textColor);
        graphics.drawString("WR", x, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(this.indicatorColors[0]);
        graphics.drawString("W%R", x + this.charWidth * 5, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(this.accentColor);
        if (compact) {
            graphics.drawString("100", x, y + this.lineHeight, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString("100", x - 2, y + this.lineHeight, Graphics.TOP | Graphics.RIGHT);
        }

        if (compact) {
            graphics.drawString("0", x, y + panelHeight, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            graphics.drawString("0", x - 2, y + panelHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }

        int top = y + this.lineHeight;
        int plotHeight = panelHeight - this.lineHeight;
        int previous = 0;

        for (int index = this.startIndex; index < this.visibleCount + this.startIndex && index < this.data.count; ++index) {
            int barX = x + (this.barWidth + 1) * (index - this.startIndex)
                    + (this.barWidth + 1) / 2;
            int value = this.data.williams[index];
            if (index == this.startIndex) {
                previous = value;
            } else {
                graphics.setColor(this.indicatorColors[0]);
                graphics.drawLine(barX - this.barWidth - 1, top + plotHeight
                        * (100 - previous) / 100, barX, top + plotHeight
                        * (100 - value) / 100);
                previous = value;
            }
        }

    }

    /**
     * Plots the 6, 12 and 24 period RSI series on one scale scanned over the visible window. The
     * maximum starts at 0 rather than at the first value, and only positive values take part in
     * the minimum.
     */
    private void drawRsi(int x, int y, int panelHeight, Graphics graphics) {
        graphics.setColor(this.textColor);
        graphics.drawString("RSI", x, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(this.indicatorColors[0]);
        graphics.drawString("RSI1", x + this.charWidth * 5, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(this.indicatorColors[1]);
        graphics.drawString("RSI2", x + this.charWidth * 11, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(this.indicatorColors[2]);
        graphics.drawString("RSI3", x + this.charWidth * 17, y, Graphics.TOP | Graphics.LEFT);
        int max = 0;
        int min = 0;

        for (int index = this.startIndex; index < this.data.count && index < this.startIndex + this.visibleCount; ++index) {
            if (max < this.data.rsi6[index]) {
                max = this.data.rsi6[index];
            }

            if (max < this.data.rsi12[index]) {
                max = this.data.rsi12[index];
            }

            if (max < this.data.rsi24[index]) {
                max = this.data.rsi24[index];
            }

            if (this.data.rsi6[index] > 0 && this.data.rsi6[index] < min) {
                min = this.data.rsi6[index];
            }

            if (this.data.rsi12[index] > 0 && this.data.rsi12[index] < min) {
                min = this.data.rsi12[index];
            }

            if (this.data.rsi24[index] > 0 && this.data.rsi24[index] < min) {
                min = this.data.rsi24[index];
            }
        }

        // A flat window is spread by 5 each way and then kept within 0 to 100. Example: both
        // bounds at 98 become 100 and 93.
        if (max == min) {
            max += 5;
            min -= 5;
            if (max > 100) {
                max = 100;
            }

            if (min < 0) {
                min = 0;
            }
        }

        if (max != this.rsiMax) {
            this.rsiMax = max;
            this.rsiMaxText = TextUtils.truncateDecimal(String.valueOf(this.rsiMax), 5);
        }

        if (min != this.rsiMin) {
            this.rsiMin = min;
            this.rsiMinText = TextUtils.truncateDecimal(String.valueOf(this.rsiMin), 5);
        }

        graphics.setColor(this.accentColor);
        if (compact) {
            graphics.drawString(this.rsiMaxText, x, y + this.lineHeight, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString(this.rsiMaxText, x - 2, y + this.lineHeight, Graphics.TOP | Graphics.RIGHT);
        }

        if (compact) {
            graphics.drawString(this.rsiMinText, x, y + panelHeight, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            graphics.drawString(this.rsiMinText, x - 2, y + panelHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }

        int previous6 = 0;
        int previous12 = 0;
        int previous24 = 0;
        int top = y + this.lineHeight;
        int plotHeight = panelHeight - this.lineHeight;
        int range = this.rsiMax - this.rsiMin;

        for (int index = this.startIndex; index < this.visibleCount + this.startIndex && index < this.data.count; ++index) {
            int barX = x + (this.barWidth + 1) * (index - this.startIndex)
                    + (this.barWidth + 1) / 2;
            int rsi6 = this.data.rsi6[index];
            int rsi12 = this.data.rsi12[index];
            int rsi24 = this.data.rsi24[index];
            if (index == this.startIndex) {
                previous6 = rsi6;
                previous12 = rsi12;
                previous24 = rsi24;
            } else {
                // Each series is drawn only between two nonzero points, so zero entries leave gaps
                // instead of dropping to the bottom.
                if (previous6 != 0 && rsi6 != 0) {
                    graphics.setColor(this.indicatorColors[0]);
                    graphics.drawLine(barX - this.barWidth - 1, top + (plotHeight * (this.rsiMax - previous6)) / range, barX, top + (plotHeight * (this.rsiMax - rsi6)) / range);
                }

                if (previous12 != 0 && rsi12 != 0) {
                    graphics.setColor(this.indicatorColors[1]);
                    graphics.drawLine(barX - this.barWidth - 1, top + (plotHeight * (this.rsiMax - previous12)) / range, barX, top + (plotHeight * (this.rsiMax - rsi12)) / range);
                }

                if (previous24 != 0 && rsi24 != 0) {
                    graphics.setColor(this.indicatorColors[2]);
                    graphics.drawLine(barX - this.barWidth - 1, top + (plotHeight * (this.rsiMax - previous24)) / range, barX, top + (plotHeight * (this.rsiMax - rsi24)) / range);
                }

                previous6 = rsi6;
                previous12 = rsi12;
                previous24 = rsi24;
            }
        }

    }

    /**
     * Draws MACD as vertical bars from a zero line, with DIF and DEA as lines, all on one scale
     * taken from the visible window.
     */
    private void drawMacd(int x, int y, int areaWidth, int panelHeight, Graphics graphics) {
        graphics.setColor(this.textColor);
        graphics.drawString("MACD", x, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(this.indicatorColors[0]);
        graphics.drawString("DIFF", x + this.charWidth * 7, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(this.indicatorColors[1]);
        graphics.drawString("DEA", x + this.charWidth * 13, y, Graphics.TOP | Graphics.LEFT);
        if (this.data.macd != null) {
            long min;
            long max = min = this.data.macd[this.startIndex];

            for (int index = this.startIndex; index < this.data.count
                    && index < this.startIndex + this.visibleCount; ++index) {
                if (max < this.data.macd[index]) {
                    max = this.data.macd[index];
                }

                if (max < this.data.dea[index]) {
                    max = this.data.dea[index];
                }

                if (max < this.data.dif[index]) {
                    max = this.data.dif[index];
                }

                if (min > this.data.macd[index]) {
                    min = this.data.macd[index];
                }

                if (min > this.data.dea[index]) {
                    min = this.data.dea[index];
                }

                if (min > this.data.dif[index]) {
                    min = this.data.dif[index];
                }
            }

            if (min == max) {
                max += 5L;
                min -= 5L;
            }

            // The bounds are forced to straddle zero, at most -5 and at least 5, so the zero line
            // falls inside the plot. Example: visible values from 20 to 300 give min -5 and max
            // 300.
            if (min >= 0L) {
                min = -5L;
            }

            if (max <= 0L) {
                max = 5L;
            }

            if (max != this.macdMax) {
                this.macdMax = max;
                // The bound is shown as whole.fraction with three fraction digits, 1005 as "1.005",
                // and truncateDecimal then limits the length.
                this.macdMaxText = TextUtils.formatMilli((int) this.macdMax, 5);
            }

            if (min != this.macdMin) {
                this.macdMin = min;
                // The minimum is negative here, so its magnitude is formatted and the minus sign
                // prefixed, with a limit one smaller than the maximum's to make room for the sign.
                long magnitude = -this.macdMin;
                this.macdMinText = "-" + TextUtils.formatMilli((int) magnitude, 4);
            }
        }

        graphics.setColor(this.accentColor);
        if (compact) {
            graphics.drawString(this.macdMaxText, x, y + this.lineHeight, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString(this.macdMaxText, x - 2, y + this.lineHeight, Graphics.TOP | Graphics.RIGHT);
        }

        if (compact) {
            graphics.drawString(this.macdMinText, x, y + panelHeight, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            graphics.drawString(this.macdMinText, x - 2, y + panelHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }

        long previousDif = 0L;
        long previousDea = 0L;
        // Zero sits plotHeight * macdMax / range below the plot top. Example: max 300, min -5 and
        // plot height 40 give 12000 / 305 = 39, near the bottom.
        int range = (int) (this.macdMax - this.macdMin);
        // zero line
        if (range == 0) {
            // With range 0 the scale is undefined, so the line goes at the middle of the plot.
            graphics.drawLine(x, y + (panelHeight + this.lineHeight) / 2, x + areaWidth, y + (panelHeight + this.lineHeight) / 2);
        } else {
            graphics.drawLine(x,
                    (int) ((y + this.lineHeight) + (panelHeight - this.lineHeight) * this.macdMax / range),
                    x + areaWidth,
                    (int) ((y + this.lineHeight) + (panelHeight - this.lineHeight) * this.macdMax / range));
        }

        int top = y + this.lineHeight;
        int plotHeight = panelHeight - this.lineHeight;

        for (int index = this.startIndex; index < this.visibleCount + this.startIndex && index < this.data.count; ++index) {
            int barX = x + (this.barWidth + 1) * (index - this.startIndex)
                    + (this.barWidth + 1) / 2;
            long macd = this.data.macd[index];
            long dif = this.data.dif[index];
            long dea = this.data.dea[index];
            // Positive bars use the first bar colour, zero and negative ones the second.
            if (macd > 0L) {
                graphics.setColor(this.barColors[0]);
            } else {
                graphics.setColor(this.barColors[1]);
            }

            // Each bar runs from the value to the zero line, upwards for positive and downwards
            // for negative values.
            graphics.drawLine(
                    barX,
                    (int) (top + plotHeight * (this.macdMax - macd) / range),
                    barX,
                    (int) (top + plotHeight * this.macdMax / range));
            // Lines start from the second visible record, and a segment is skipped when either end
            // is 0. previousDif and previousDea are updated on every pass, including the first.
            if (index != this.startIndex) {
                if (previousDif != 0L && dif != 0L) {
                    graphics.setColor(this.indicatorColors[0]);
                    graphics.drawLine(
                            barX - this.barWidth - 1,
                            (int) (top + plotHeight * (this.macdMax - previousDif) / range),
                            barX,
                            (int) (top + plotHeight * (this.macdMax - dif) / range));
                }

                if (previousDea != 0L && dea != 0L) {
                    graphics.setColor(this.indicatorColors[1]);
                    graphics.drawLine(
                            barX - this.barWidth - 1,
                            (int) (top + plotHeight * (this.macdMax - previousDea) / range),
                            barX,
                            (int) (top + plotHeight * (this.macdMax - dea) / range));
                }
            }

            previousDea = dea;
            previousDif = dif;
        }

    }

    /**
     * Draws the indicator panel: a title row on top, a framed plot below it, and the chosen
     * indicator inside. Values of indicator outside 0 to 4 leave only the frame and midline.
     */
    private void drawIndicator(int x, int y, int areaWidth, int areaHeight, Graphics graphics) {
        // Same label margin as the price and volume panels, so the slots of all three panels share
        // x positions.
        if (!compact) {
            int labelWidth = TextUtils.stringWidth(this.font, "000000") + 2;
            x += labelWidth;
            areaWidth -= labelWidth;
        }

        graphics.setColor(background);
        graphics.fillRect(x, y + 1, areaWidth, areaHeight);
        graphics.setColor(this.gridColor);
        graphics.drawRect(x, y + this.lineHeight, areaWidth, areaHeight - this.lineHeight);
        int middleY = y + this.lineHeight + (areaHeight - this.lineHeight) / 2;
        // MACD draws its own zero line, so the fixed midline is drawn for the other four only.
        if (indicator != 0) {
            graphics.drawLine(x, middleY, x + areaWidth, middleY);
        }

        if (indicator == 0) {
            this.drawMacd(x, y, areaWidth, areaHeight, graphics);
        } else if (indicator == 1) {
            this.drawRsi(x, y, areaHeight, graphics);
        } else if (indicator == 2) {
            this.drawWr(x, y, areaHeight, graphics);
        } else if (indicator == 3) {
            this.drawKdj(x, y, areaHeight, graphics);
        } else if (indicator == 4) {
            this.drawPsy(x, y, areaHeight, graphics);
        }

        // The selection line uses the same slot centre as drawChart and spans the plot below the
        // title row.
        if (this.selected != 0) {
            graphics.setColor(this.selectionColor);
            int selectedBarX = x + (this.selected - 1) * (this.barWidth + 1) + (this.barWidth + 1) / 2;
            graphics.drawLine(selectedBarX, y + 1 + this.lineHeight, selectedBarX, y + areaHeight - 1);
        }

    }

    /**
     * Draws one volume bar per visible record, scaled from volumeMin at the bottom to volumeMax at
     * the top, so a bar's height is proportional to volume - volumeMin. The bounds come from
     * drawChart.
     */
    private void drawVolume(int x, int y, int areaWidth, int areaHeight, Graphics graphics) {
        if (!compact) {
            int labelWidth = TextUtils.stringWidth(this.font, "000000") + 2;
            x += labelWidth;
            areaWidth -= labelWidth;
        }

        graphics.setColor(this.gridColor);
        graphics.drawRect(x, y, areaWidth, areaHeight);
        graphics.drawLine(x, y + areaHeight / 2, x + areaWidth, y + areaHeight / 2);
        long range = this.volumeMax - this.volumeMin;
        // With equal bounds the scale is undefined; the frame stays but bars, labels and the
        // selection line are skipped.
        if (range == 0L) {
            return;
        }

        for (int index = this.startIndex; index < this.visibleCount + this.startIndex
                && index < this.data.count; ++index) {
            int barX = x + (this.barWidth + 1) * (index - this.startIndex) + (this.barWidth + 1) / 2;
            long volume = this.data.records[index].volume;
            long open = this.data.records[index].open;
            long close = this.data.records[index].close;
            // Gap above the bar. Example: height 40, max 1000, min 200 and volume 600 give 40 *
            // 400 / 800 = 20, so the bar fills the lower half.
            int barTop = (int) (areaHeight * (this.volumeMax - volume) / range);
            // Rising records get an outlined bar and falling ones a filled bar. A record with
            // close equal to open compares its close with the previous record's: lower is drawn
            // filled, otherwise outlined. At index 0 an unchanged record falls through to the
            // filled branch.
            if (close > open) {
                graphics.setColor(this.barColors[0]);
                // drawRect covers width + 1 pixels, so barWidth - 1 here gives the same barWidth
                // pixels as the fillRect of the filled bars.
                graphics.drawRect(barX - (this.barWidth - 1) / 2, y + barTop,
                        this.barWidth - 1, areaHeight - barTop);
            } else if (close == open && index != 0) {
                if (close < this.data.records[index - 1].close) {
                    graphics.setColor(this.barColors[1]);
                    graphics.fillRect(barX - (this.barWidth - 1) / 2, y
                            + barTop, this.barWidth, areaHeight - barTop);
                } else {
                    graphics.setColor(this.barColors[0]);
                    graphics.drawRect(barX - (this.barWidth - 1) / 2, y
                            + barTop, this.barWidth - 1, areaHeight - barTop);
                }
            } else {
                graphics.setColor(this.barColors[1]);
                graphics.fillRect(barX - (this.barWidth - 1) / 2,
                        y + barTop, this.barWidth, areaHeight - barTop);
            }
        }

        graphics.setColor(this.accentColor);
        if (compact) {
            graphics.drawString(this.volumeMaxText, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString(this.volumeMaxText, x - 2, y, Graphics.TOP | Graphics.RIGHT);
        }

        if (compact) {
            graphics.drawString(this.volumeMinText, x, y + areaHeight, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            graphics.drawString(this.volumeMinText, x - 2, y + areaHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }

        // Same slot centre as the other panels; the line stops one pixel inside the frame at both
        // ends.
        if (this.selected != 0) {
            graphics.setColor(this.selectionColor);
            int selectedBarX = x + (this.selected - 1) * (this.barWidth + 1) + (this.barWidth + 1) / 2;
            graphics.drawLine(selectedBarX, y + 1, selectedBarX, y + areaHeight - 1);
        }

    }

    /**
     * Draws the tooltip box for the record at startIndex + selected - 1, with labels on the left
     * and values right aligned against the right border.
     */
    private void drawTooltip(int x, int y, Graphics graphics) {
        graphics.setColor(background);
        graphics.fillRect(x, y, this.tipWidth, this.tipHeight);
        graphics.setColor(this.textColor);
        graphics.drawRect(x, y, this.tipWidth, this.tipHeight);
        graphics.setColor(this.barColors[1]);

        for (int row = 0; row < 7; ++row) {
            graphics.drawString(this.headers[row], x + 1, y + 1 + row * this.lineHeight, Graphics.TOP | Graphics.LEFT);
        }

        // Futures show a different label on the eighth row, and their amount is printed raw rather
        // than scaled.
        if (this.data.isFutures()) {
            graphics.drawString("\u6301", x + 1, y + 1 + 7 * this.lineHeight, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString(this.headers[7], x + 1, y + 1 + 7 * this.lineHeight, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setColor(this.textColor);
        Candle candle = this.data.records[this.startIndex + this.selected - 1];
        int valueX = x + this.tipWidth - 1;
        // Keeps the last eight decimal digits of time. Example: 123456789012 prints as 56789012;
        // leading zeros of the remainder are dropped by String.valueOf.
        graphics.drawString(String.valueOf(candle.time % 100000000L), valueX, y + 1, Graphics.TOP | Graphics.RIGHT);

        // Open, high, low and close are coloured against the previous record's close; the very
        // first record has no previous one and is compared with its own open.
        long reference;
        if (this.startIndex == 0 && 1 == this.selected) {
            reference = candle.open;
        } else {
            reference = this.data.records[this.startIndex + this.selected - 2].close;
        }

        this.drawValue(valueX, y + 1 + this.lineHeight, graphics, candle.open, reference, 0);
        this.drawValue(valueX, y + 1 + (this.lineHeight << 1), graphics, candle.high, reference, 0);
        this.drawValue(valueX, y + 1 + this.lineHeight * 3, graphics, candle.low, reference, 0);
        this.drawValue(valueX, y + 1 + (this.lineHeight << 2), graphics, candle.close, reference, 0);
        // Change is coloured by its sign, compared with 0, and formatted as a percent.
        this.drawValue(valueX, y + 1 + this.lineHeight * 5, graphics, candle.change, 0L, 1);
        // Volume and amount use a fixed colour, not a comparison.
        graphics.setColor(16750848);
        graphics.drawString(TextUtils.formatLargeNumber(candle.volume), valueX, y + 1 + this.lineHeight * 6, Graphics.TOP | Graphics.RIGHT);
        if (this.data.isFutures()) {
            graphics.drawString(String.valueOf(candle.amount), valueX, y + 1 + this.lineHeight * 7, Graphics.TOP | Graphics.RIGHT);
        } else {
            graphics.drawString(TextUtils.formatLargeNumberScaled(candle.amount), valueX, y + 1 + this.lineHeight * 7, Graphics.TOP | Graphics.RIGHT);
        }

    }

    /**
     * Formats a value kept in thousandths, rounded half away from zero to the given number of
     * decimals. Returns "--" for 0 and, for types other than stock, for any value from -9 to 9.
     * Example: 12345 with 2 decimals becomes 12350 and then "12.35".
     */
    private String formatValue(int value, boolean percent, int decimals) {
        if (value == 0) {
            return "--";
        } else if (!this.data.isStockType() && value / 10 == 0) {
            return "--";
        } else {
            StringBuffer buffer = new StringBuffer();
            // For values from -999 to -1 the whole part is 0, which prints without a sign, so the
            // minus is added here. Example: -250 with 2 decimals gives "-0.25".
            if (value < 0 && value / 1000 == 0) {
                buffer.append('-');
            }

            // round at the last shown decimal
            if (decimals == 2) {
                if (value > 0) {
                    value += 5;
                } else {
                    value -= 5;
                }
            } else if (decimals == 1) {
                if (value > 0) {
                    value += 50;
                } else {
                    value -= 50;
                }
            } else if (decimals == 0) {
                if (value > 0) {
                    value += 500;
                } else {
                    value -= 500;
                }
            }

            buffer.append(value / 1000);
            if (decimals > 0) {
                buffer.append('.');
                // The fraction digits are taken from the magnitude so the remainders are not
                // negative.
                if (value < 0) {
                    value = 0 - value;
                }

                // value % 1000 leaves the fraction and value / 100 its first digit; each next step
                // drops the digit just printed. With 3 decimals nothing was added beforehand, so
                // no rounding takes place.
                if (decimals > 0) {
                    value %= 1000;
                    buffer.append(value / 100);
                }

                if (decimals >= 2) {
                    value %= 100;
                    buffer.append(value / 10);
                }

                if (decimals >= 3) {
                    buffer.append(value % 10);
                }
            }

            return buffer.toString();
        }
    }

    /**
     * Draws a value right aligned at x, coloured by comparison with reference: above uses the
     * first bar colour, below the second, equal the text colour. kind 0 formats a price, kind 1 a
     * percent, and any other kind draws an empty string.
     */
    private void drawValue(int x, int y, Graphics graphics, long value, long reference, int kind) {
        if (value > reference) {
            graphics.setColor(this.barColors[0]);
        } else if (value < reference) {
            graphics.setColor(this.barColors[1]);
        } else {
            graphics.setColor(this.textColor);
        }

        String text = "";
        if (kind == 0) {
            if (this.data.isFutures()) {
                // The number of decimals for futures depends on data.stockType: 17665 gives one
                // decimal, 16901 gives two, and anything else gives none.
                if (this.data.stockType == 17665) {
                    text = this.formatValue((int) value, false, 1);
                } else if (this.data.stockType == 16901) {
                    text = this.formatValue((int) value, false, 2);
                } else {
                    text = this.formatValue((int) value, false, 0);
                }
            } else {
                // Non-futures prices go through TextUtils.formatPrice, told whether the data is of
                // stock type.
                text = TextUtils.formatPrice(value, false, this.data.isStockType());
            }
        } else if (kind == 1) {
            text = TextUtils.formatPercent(value);
        }

        graphics.drawString(text, x, y, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Draws a "+" or "*" at the top of the price panel above each marked record inside the visible
     * window, centred on its slot. No colour is set here, so the symbols take the text colour that
     * drawChart sets last.
     */
    private void drawMarkers(int x, int y, Graphics graphics) {
        // A missing decoder or missing counters draws nothing.
        if (this.markers != null && this.markers.counters != null) {
            for (int index = 0; index < this.markers.counters.length; ++index) {
                if (this.markers.counters[index][0] >= this.startIndex
                        && this.markers.counters[index][0] < this.visibleCount + this.startIndex) {
                    int markX = x
                            + (this.barWidth + 1)
                            * (this.markers.counters[index][0] - this.startIndex)
                            + (this.barWidth + 1) / 2;
                    if (this.markers.counters[index][1] > 1) {
                        graphics.drawString("+", markX, y,
                                Graphics.TOP | Graphics.HCENTER);
                    } else if (this.markers.counters[index][1] > 0) {
                        graphics.drawString("*", markX, y,
                                Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
        }
    }

    /**
     * Draws the price panel and sets the state the later panels read: chartX and chartWidth,
     * barWidth, visibleCount, startIndex, the cached price and volume bounds with their labels,
     * and selectedX. The steps run as window, bounds, grid, candles, moving averages, labels,
     * selection and time labels.
     */
    private void drawChart(int x, int y, int areaWidth, int areaHeight, Graphics graphics) {
        this.chartX = x;
        this.chartWidth = areaWidth;
        if (!compact) {
            int labelWidth = TextUtils.stringWidth(this.font, "000000") + 2;
            this.chartX += labelWidth;
            this.chartWidth -= labelWidth;
        }

        // A width that no longer allows 15 slots is reduced by 2, once per paint. Example:
        // chartWidth 60 gives a limit of 4, so width 5 becomes 3.
        if (this.barWidth > this.chartWidth / 15) {
            this.barWidth -= 2;
        }

        // Example: chartWidth 240 and barWidth 5 give 240 / 6 = 40 slots.
        this.visibleCount = this.chartWidth / (this.barWidth + 1);
        // Anchors to the newest records. Example: 100 records and 40 slots give startIndex 60;
        // with 30 records it is 0.
        if (this.startIndex == -1) {
            if (this.data.count - this.visibleCount > 0) {
                this.startIndex = this.data.count - this.visibleCount;
            } else {
                this.startIndex = 0;
            }
        }

        // The bounds cover close, high, open, low and the three averages of every visible record.
        // Averages take part in the minimum only when positive, so zero averages do not pull the
        // scale down to 0.
        if (this.data.records != null) {
            long max = this.data.records[this.startIndex].open;
            long min = this.data.records[this.startIndex].open;
            long minVolume = this.data.records[this.startIndex].volume;
            long maxVolume = this.data.records[this.startIndex].volume;

            for (int index = this.startIndex; index < this.data.count
                    && index < this.startIndex + this.visibleCount; ++index) {
                if (max < this.data.records[index].close) {
                    max = this.data.records[index].close;
                }

                if (max < this.data.records[index].ma10) {
                    max = this.data.records[index].ma10;
                }

                if (max < this.data.records[index].ma30) {
                    max = this.data.records[index].ma30;
                }

                if (max < this.data.records[index].ma5) {
                    max = this.data.records[index].ma5;
                }

                if (max < this.data.records[index].high) {
                    max = this.data.records[index].high;
                }

                if (max < this.data.records[index].open) {
                    max = this.data.records[index].open;
                }

                if (min > this.data.records[index].close) {
                    min = this.data.records[index].close;
                }

                if (min > this.data.records[index].low) {
                    min = this.data.records[index].low;
                }

                if (this.data.records[index].ma10 > 0L && min > this.data.records[index].ma10) {
                    min = this.data.records[index].ma10;
                }

                if (this.data.records[index].ma30 > 0L && min > this.data.records[index].ma30) {
                    min = this.data.records[index].ma30;
                }

                if (this.data.records[index].ma5 > 0L && min > this.data.records[index].ma5) {
                    min = this.data.records[index].ma5;
                }

                if (min > this.data.records[index].high) {
                    min = this.data.records[index].high;
                }

                if (min > this.data.records[index].open) {
                    min = this.data.records[index].open;
                }

                if (maxVolume < this.data.records[index].volume) {
                    maxVolume = this.data.records[index].volume;
                }

                if (minVolume > this.data.records[index].volume) {
                    minVolume = this.data.records[index].volume;
                }
            }

            // A flat window would give range 0, so the bounds are spread by 5 each way.
            if (min == max) {
                max += 5L;
                min -= 5L;
            }

            // A label wider than the margin is replaced by TextUtils.formatMilli with a limit of
            // 6.
            int labelWidth = TextUtils.stringWidth(this.font, "000000") + 2;
            // The middle label uses the new bounds and must be built before priceMax and priceMin
            // are overwritten below, since this test compares against the old values. Example:
            // bounds 1000 and 1100 give a middle of 1050.
            if (max != this.priceMax || min != this.priceMin) {
                this.priceMidText = TextUtils.formatPrice((int) ((max - min) / 2L + min), false, this.data.isStockType());
                if (TextUtils.stringWidth(this.font, this.priceMidText) > labelWidth) {
                    this.priceMidText = TextUtils.formatMilli((int) ((max - min) / 2L + min), 6);
                }
            }

            if (max != this.priceMax) {
                this.priceMax = max;
                this.priceMaxText = TextUtils.formatPrice((int) this.priceMax, false, this.data.isStockType());
                if (TextUtils.stringWidth(this.font, this.priceMaxText) > labelWidth) {
                    this.priceMaxText = TextUtils.formatMilli((int) this.priceMax, 6);
                }
            }

            if (min != this.priceMin) {
                this.priceMin = min;
                this.priceMinText = TextUtils.formatPrice((int) this.priceMin, false, this.data.isStockType());
                if (TextUtils.stringWidth(this.font, this.priceMinText) > labelWidth) {
                    this.priceMinText = TextUtils.formatMilli((int) this.priceMin, 6);
                }
            }

            if (this.volumeMax != maxVolume) {
                this.volumeMax = maxVolume;
                this.volumeMaxText = TextUtils.formatLargeNumber(this.volumeMax);
            }

            if (this.volumeMin != minVolume) {
                this.volumeMin = minVolume;
                this.volumeMinText = TextUtils.formatLargeNumber(this.volumeMin);
            }
        }

        // Frame plus three lines at quarter heights.
        graphics.setColor(this.gridColor);
        graphics.drawRect(this.chartX, y, this.chartWidth, areaHeight);

        for (int row = 1; row < 4; ++row) {
            graphics.drawLine(this.chartX, y + row * areaHeight / 4, this.chartX + this.chartWidth, y + row * areaHeight / 4);
        }

        // Uses the cached bounds, which keep their last values when records is null.
        long range = this.priceMax - this.priceMin;

        int index;
        int barX;
        // Prices map to y + areaHeight * (priceMax - p) / range. Example: height 112, bounds 1000
        // to 1100 and p 1050 give 56, the middle.
        for (index = this.startIndex; index < this.visibleCount + this.startIndex && index < this.data.count; ++index) {
            barX = this.chartX + (this.barWidth + 1) * (index - this.startIndex) + (this.barWidth + 1) / 2;
            long open = this.data.records[index].open;
            long close = this.data.records[index].close;
            long high = this.data.records[index].high;
            long low = this.data.records[index].low;
            // Rising: a wick from high to low, then an outlined body from close down to open whose
            // inside is refilled with the background, so the body is hollow and the wick does not
            // show through it.
            if (close > open) {
                graphics.setColor(this.barColors[0]);
                graphics.drawLine(barX, (int) (y + areaHeight * (this.priceMax - high) / range), barX, (int) (y + areaHeight * (this.priceMax - low) / range));
                if (this.barWidth > 1) {
                    graphics.drawRect(barX - (this.barWidth - 1) / 2, (int) (y + areaHeight * (this.priceMax - close) / range),
                            this.barWidth - 1, (int) (areaHeight * (close - open) / range));
                }

                graphics.setColor(background);
                graphics.fillRect(barX - (this.barWidth - 1) / 2 + 1, (int) (y + areaHeight * (this.priceMax - close) / range + 1L),
                        this.barWidth - 2, (int) (areaHeight * (close - open) / range - 1L));
                graphics.setColor(this.barColors[0]);
            } else if (close == open) {
                if (index == 0) {
                    graphics.setColor(this.barColors[1]);
                } else if (close < this.data.records[index - 1].close) {
                    graphics.setColor(this.barColors[1]);
                } else {
                    graphics.setColor(this.barColors[0]);
                }

                graphics.drawLine(barX, (int) (y + areaHeight * (this.priceMax - high) / range), barX, (int) (y + areaHeight * (this.priceMax - low) / range));
                graphics.drawLine(barX - (this.barWidth - 1) / 2, (int) (y + areaHeight * (this.priceMax - open) / range),
                        barX + (this.barWidth - 1) / 2, (int) (y + areaHeight * (this.priceMax - open) / range));
            } else {
                // Falling: a wick plus a filled body from open down to close. For barWidth 1 only
                // the wick is drawn.
                graphics.setColor(this.barColors[1]);
                graphics.drawLine(barX, (int) (y + areaHeight * (this.priceMax - high) / range), barX, (int) (y + areaHeight * (this.priceMax - low) / range));
                if (this.barWidth > 1) {
                    graphics.fillRect(barX - (this.barWidth - 1) / 2, (int) (y + areaHeight * (this.priceMax - open) / range),
                            this.barWidth, (int) (areaHeight * (open - close) / range));
                }
            }
        }

        // The three averages are drawn as lines from the second visible record on; a segment is
        // skipped when either end is 0.
        long previousMa5 = 0L;
        long previousMa10 = 0L;
        long previousMa30 = 0L;

        for (index = this.startIndex; index < this.visibleCount + this.startIndex
                && index < this.data.count; ++index) {
            barX = this.chartX + (this.barWidth + 1) * (index - this.startIndex)
                    + (this.barWidth + 1) / 2;
            long ma5 = this.data.records[index].ma5;
            long ma10 = this.data.records[index].ma10;
            long ma30 = this.data.records[index].ma30;
            if (index != this.startIndex) {
                if (previousMa5 != 0 && ma5 != 0) {
                    graphics.setColor(this.maColors[0]);
                    graphics.drawLine(barX - this.barWidth - 1, (int) (y + areaHeight * (this.priceMax - previousMa5) / range),
                            barX, (int) (y + areaHeight * (this.priceMax - ma5) / range));
                }

                if (previousMa10 != 0 && ma10 != 0) {
                    graphics.setColor(this.maColors[1]);
                    graphics.drawLine(barX - this.barWidth - 1, (int) (y + areaHeight * (this.priceMax - previousMa10) / range),
                            barX, (int) (y + areaHeight * (this.priceMax - ma10) / range));
                }

                if (previousMa30 != 0 && ma30 != 0) {
                    graphics.setColor(this.maColors[2]);
                    graphics.drawLine(barX - this.barWidth - 1, (int) (y + areaHeight * (this.priceMax - previousMa30) / range),
                            barX, (int) (y + areaHeight * (this.priceMax - ma30) / range));
                }
            }

            previousMa5 = ma5;
            previousMa10 = ma10;
            previousMa30 = ma30;
        }

        // Maximum at the top, middle one line above the vertical centre, minimum one line above
        // the bottom, so all three stay inside the frame.
        graphics.setColor(this.accentColor);
        if (compact) {
            graphics.drawString(this.priceMaxText, this.chartX, y, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString(this.priceMaxText, this.chartX - 1, y, Graphics.TOP | Graphics.RIGHT);
        }

        if (compact) {
            graphics.drawString(this.priceMidText, this.chartX, y + areaHeight / 2 - this.lineHeight, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString(this.priceMidText, this.chartX - 2, y + areaHeight / 2 - this.lineHeight, Graphics.TOP | Graphics.RIGHT);
        }

        if (compact) {
            graphics.drawString(this.priceMinText, this.chartX, y + areaHeight - this.lineHeight, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString(this.priceMinText, this.chartX - 2, y + areaHeight - this.lineHeight, Graphics.TOP | Graphics.RIGHT);
        }

        // Stores selectedX for drawDetail, then draws a vertical line through the selected candle
        // and a horizontal one at its close.
        if (this.selected > 0) {
            graphics.setColor(this.selectionColor);
            this.selectedX = this.chartX + (this.selected - 1) * (this.barWidth + 1) + (this.barWidth + 1) / 2;
            graphics.drawLine(this.selectedX, y + 1, this.selectedX, y + areaHeight - 2);
            long close = this.data.records[this.startIndex + this.selected - 1].close;
            graphics.drawLine(this.chartX + 1, (int) (y + areaHeight * (this.priceMax - close) / range),
                    this.chartX + this.chartWidth - 2,
                    (int) (y + areaHeight * (this.priceMax - close) / range));
        }

        graphics.setColor(this.textColor);
        // Time labels under the panel: the first visible record at the left, and at the right the
        // record at startIndex + visibleCount clamped to the last one. Example: 100 records,
        // startIndex 60 and 40 slots give 100, clamped to 99.
        if (this.data.records != null) {
            graphics.drawString(String.valueOf(this.data.records[this.startIndex].time % 100000000L), this.chartX, y + areaHeight, Graphics.TOP | Graphics.LEFT);
            index = this.startIndex + this.visibleCount;
            if (index > this.data.count - 1) {
                index = this.data.count - 1;
            }

            graphics.drawString(String.valueOf(this.data.records[index].time % 100000000L), this.chartX + this.chartWidth, y + areaHeight, Graphics.TOP | Graphics.RIGHT);
        }

    }

    /**
     * Legend for the three average lines at 2, 7 and 14 digit widths, each in its line's colour.
     */
    private void drawHeader(int x, int y, int areaWidth, int areaHeight, Graphics graphics) {
        graphics.setColor(this.maColors[0]);
        graphics.drawString("MA5", x + (this.charWidth << 1), y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(this.maColors[1]);
        graphics.drawString("MA10", x + this.charWidth * 7, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(this.maColors[2]);
        graphics.drawString("MA30", x + this.charWidth * 14, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Negative values are made positive and the result is wrapped into 0 to 4. Example: -7 becomes
     * 7 and then 2, WR.
     */
    public final void setIndicatorType(int type) {
        if (type < 0) {
            type = 0 - type;
        }

        indicator = type % 5;
    }

    /**
     * Restores the initial width, clears the selection and unanchors the window; the next paint
     * shows the newest records.
     */
    public final void reset() {
        this.barWidth = 5;
        this.startIndex = -1;
        this.selected = 0;
    }

    /**
     * The digit keys 8, 2, 4 and 6 are excluded from the four handled actions, so those keys fall
     * through to the base class even when the device maps them to a game action. Any other key
     * carrying DOWN, UP, LEFT or RIGHT is consumed here.
     */
    protected final boolean handleKey(int keyCode, int action) {
        if (action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8 || action == Canvas.UP && keyCode != Canvas.KEY_NUM2
                || action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4 || action == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
            this.handleAction(action);
            return true;
        } else if (keyCode == Canvas.KEY_POUND) {
            if (this.selected != 0) {
                this.selected = 0;
            }

            return true;
        } else {
            return super.handleKey(keyCode, action);
        }
    }

    /**
     * The release of a handled key is consumed; the press already took the action.
     */
    protected final boolean handleKeyPress(int keyCode, int action) {
        if (action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8 || action == Canvas.UP && keyCode != Canvas.KEY_NUM2
                || action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4 || action == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
            return true;
        } else {
            return super.handleKeyPress(keyCode, action);
        }
    }

    protected final boolean handleKeyRepeat(int keyCode, int action) {
        // Repeats of the four handled actions are swallowed (returning true) without calling
        // handleAction, so holding a key moves or zooms only once per press and release. The digit
        // keys 8, 2, 4 and 6 still reach the base class.
        return (action != Canvas.DOWN || keyCode == Canvas.KEY_NUM8) && (action != Canvas.UP || keyCode == Canvas.KEY_NUM2)
                && (action != Canvas.LEFT || keyCode == Canvas.KEY_NUM4) && (action != Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) ? super
                .handleKeyRepeat(keyCode, action) : true;
    }

    private void handleAction(int action) {
        // UP widens the bars by 2 pixels and DOWN narrows them by 2. Both clear the
        // selection and set startIndex to -1 so drawChart re-anchors the window to the newest
        // candles. The width is capped so at least 15 bars fit. For example, with width 240 in
        // compact mode the cap is 16, so 15 is allowed and 17 is rolled back to 15.
        if (action == Canvas.UP) {
            this.selected = 0;
            this.startIndex = -1;
            this.barWidth += 2;
            int maxBarWidth;
            if (compact) {
                maxBarWidth = this.width / 15;
            } else {
                int labelWidth = TextUtils.stringWidth(this.font, "000000") + 2;
                maxBarWidth = (this.width - labelWidth) / 15;
            }

            if (this.barWidth > maxBarWidth) {
                this.barWidth -= 2;
            }
        } else if (action == Canvas.DOWN) {
            this.selected = 0;
            this.startIndex = -1;
            this.barWidth -= 2;
            // DOWN keeps the width at least 1: from 3 it goes to 1, and from 1 to -1 and back to
            // 1.
            if (this.barWidth <= 0) {
                this.barWidth = 1;
            }
        } else if (action == Canvas.LEFT) {
            // LEFT with no selection selects the last visible slot, or the last record when there
            // are fewer records than slots. At slot 1 it scrolls the window left by one and leaves
            // the selection on slot 1, so the selected record moves; at index 0 nothing changes.
            // Otherwise it moves the selection left.
            if (this.selected == 0) {
                if (this.visibleCount > this.data.count) {
                    this.selected = this.data.count;
                } else {
                    this.selected = this.visibleCount;
                }
            } else if (this.selected == 1) {
                if (this.startIndex > 0) {
                    --this.startIndex;
                }
            } else {
                --this.selected;
            }
        } else if (action == Canvas.RIGHT) {
            // RIGHT at the last slot scrolls the window right while records remain after it;
            // elsewhere it moves the selection right, but not past data.count. Example: 100
            // records, startIndex 60 and 40 slots: 60 + 40 is not below 100, so no scroll.
            if (this.selected == this.visibleCount) {
                if (this.startIndex + this.visibleCount < this.data.count) {
                    ++this.startIndex;
                }
            } else if (this.selected < this.data.count) {
                ++this.selected;
            }
        }

        requestRepaint();
    }

    /**
     * Selects the candle under a press on the price panel. Presses on the open tooltip or on the
     * indicator panel are consumed unchanged, because their action happens on release. Any other
     * press inside the item repaints and is consumed.
     */
    protected final boolean handlePress(int x, int y) {
        if (this.containsPoint(x, y)) {
            // Shifts the point by the item's top and left plus inset, so it can be compared with
            // the positions recorded during paint.
            y += this.getTop() + this.insetY;
            x += this.getLeft() + this.insetX;
            if (x >= this.tipX && x <= this.tipX + this.tipWidth && y >= this.tipY
                    && y <= this.tipY + this.tipHeight && this.selected != 0) {
                return true;
            }

            if (x > this.panelX && x < this.panelX + this.width
                    && y > this.indicatorY
                    && y < this.indicatorY + this.indicatorHeight) {
                return true;
            }

            if (x > this.chartX && x < this.chartX + this.chartWidth) {
                // Slot under x, 1-based. Example: chartX 0, barWidth 5 and x 40 give 40 / 6 + 1 =
                // 7.
                this.selected = (x - this.chartX) / (this.barWidth + 1) + 1;
                // The slot is clamped to the record count, then to the records left after
                // startIndex. Example: 65 records, startIndex 60 and slot 10 give 5.
                if (this.selected > this.data.count) {
                    this.selected = this.data.count;
                }

                if (this.selected + this.startIndex > this.data.count
                        && this.data.count > this.startIndex) {
                    this.selected = this.data.count - this.startIndex;
                }
            }

            requestRepaint();
            return true;
        } else {
            return super.handlePress(x, y);
        }
    }

    /**
     * A release on the open tooltip closes it; a release on the indicator panel moves to the next
     * of the five indicators, wrapping from 4 to 0. Any release inside the item is consumed.
     */
    protected final boolean handleRelease(int x, int y) {
        if (this.containsPoint(x, y)) {
            y += this.getTop() + this.insetY;
            x += this.getLeft() + this.insetX;
            if (x >= this.tipX && x <= this.tipX + this.tipWidth && y >= this.tipY
                    && y <= this.tipY + this.tipHeight && this.selected != 0) {
                this.selected = 0;
                requestRepaint();
                return true;
            }

            if (x > this.panelX && x < this.panelX + this.width
                    && y > this.indicatorY
                    && y < this.indicatorY + this.indicatorHeight) {
                indicator = (indicator + 1) % 5;
                // setIndicatorType keeps the value within 0 to 4.
                this.setIndicatorType(indicator);
                requestRepaint();
            }

            return true;
        } else {
            return super.handleRelease(x, y);
        }
    }

    /**
     * Only drag events whose x is a multiple of 5 are handled here; others, and drags outside the
     * item, go to the base class. Drags over the indicator panel are consumed without effect.
     */
    protected final boolean handleDrag(int x, int y) {
        if (this.containsPoint(x, y) && x % 5 == 0) {
            y += this.getTop() + this.insetY;
            x += this.getLeft() + this.insetX;
            if (x > this.panelX && x < this.panelX + this.width
                    && y > this.indicatorY
                    && y < this.indicatorY + this.indicatorHeight) {
                return true;
            } else {
                if (x > this.chartX && x < this.chartX + this.chartWidth) {
                    // Like a tap, a drag is clamped to the candles from startIndex on, so the
                    // selection stays on a candle, also in the partial slot at the right edge.
                    this.selected = (x - this.chartX) / (this.barWidth + 1) + 1;
                    if (this.selected + this.startIndex > this.data.count) {
                        this.selected = this.data.count - this.startIndex;
                    }
                }

                requestRepaint();
                return true;
            }
        } else {
            return super.handleDrag(x, y);
        }
    }

    public final QuoteDecoder getMarkers() {
        return this.markers;
    }

    public final StockData getData() {
        return this.data;
    }

    /**
     * Replaces the marker source; no repaint is requested, so the change shows on the next paint.
     */
    public final void setMarkers(QuoteDecoder markers) {
        this.markers = markers;
    }
}
