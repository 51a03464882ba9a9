package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FundChartView extends Item {
    private int width;
    private int height;
    public FundData fund;
    private short mode;
    private Font font;
    private int lineHeight;
    private int charWidth;
    private int[] cumulativePercents;
    private int[] prevPercents;
    private static int backgroundColor;
    private int textColor;
    private int gridColor;
    private int highlightColor;
    private int[] lineColors;
    private int axisOffset;
    private int maxPercent;
    private int minPercent;
    private int startIndex;
    private int visibleCount;
    private int selectedIndex;
    private int maxValue;
    private int minValue;

    private int stepWidth;

    private boolean showAxis;

    static {
        backgroundColor = Theme.backgroundColor;
    }

    public FundChartView(int width2, int height2, short mode2, FundData fund2) {
        super(Theme.cancelStyle);
        this.textColor = 0xFFFFFF;
        this.gridColor = 0x960000;
        this.highlightColor = 0xFFFFFF;
        this.lineColors = new int[]{65280, 16776960};
        this.font = Font.getFont(0, 0, 8);
        this.startIndex = -1;
        this.showAxis = true;
        this.height = height2;
        this.width = width2;
        this.fund = fund2;
        this.mode = mode2;
        this.focusMode = 3;
    }

    public static void setBackgroundColor() {
        backgroundColor = 0x091023;
    }

    protected final void layout(int l, int t) {
        super.height = this.height;
        super.width = this.width;
        this.lineHeight = TextUtils.fontHeight(this.font);
        this.charWidth = this.font.charWidth('A');
    }

    protected final void paintContent(int l, int t, int w, int h, Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(l, t, this.width, this.height);
        g.setFont(this.font);
        if (this.mode == 0) {
            paintValueChart(l, t, this.width, this.height - (this.lineHeight*3), g);
            drawSummary(l, t + this.height - (this.lineHeight*3), this.width, g);
        } else if (this.mode == 1) {
            drawPercentChart(l, t, this.width, this.height - (this.lineHeight*3), g);
            drawSummary(l, t + this.height - (this.lineHeight*3), this.width, g);
        } else if (this.mode == 2) {
            int valueColor;
            g.setColor(this.textColor);
            if (this.fund.growthRate < 0) {
                valueColor = 65280;
            } else if (this.fund.growthRate > 0) {
                valueColor = 16711680;
            } else {
                valueColor = this.textColor;
            }
            g.drawString("名称:" + this.fund.name, l, t, 20);
            t += this.lineHeight;
            g.drawString("日期:" + this.fund.date, l, t, 20);
            t += this.lineHeight;
            g.setColor(valueColor);
            g.drawString("基金净值:" + TextUtils.formatThousandths(this.fund.nav), l, t, 20);
            g.setColor(this.textColor);
            g.drawString("基金净值:", l, t, 20);
            t += this.lineHeight;
            g.setColor(valueColor);
            g.drawString("累计净值:" + TextUtils.formatThousandths(this.fund.cumulativeNav), l, t, 20);
            g.setColor(this.textColor);
            g.drawString("累计净值:", l, t, 20);
            t += this.lineHeight;
            g.setColor(valueColor);
            // Growth rate is stored in hundredths of a percent
            StringBuffer rateText = new StringBuffer();
            int x = this.fund.growthRate;
            if (x < 0) {
                x = -x;
                rateText.append("-");
            }
            if (x >= 100) {
                rateText.append(x / 100);
            } else {
                rateText.append(0);
            }
            rateText.append('.');
            x %= 100;
            if (x < 10) {
                rateText.append('0');
            }
            rateText.append(x).append("%");
            g.drawString("增长率:" + rateText.toString(), l, t, 20);
            g.setColor(this.textColor);
            g.drawString("增长率:", l, t, 20);
            t += this.lineHeight;
            g.drawString("前一日净值:" + TextUtils.formatThousandths(this.fund.previousNav), l, t, 20);
            t += this.lineHeight;
            g.drawString("前一日累计:" + TextUtils.formatThousandths(this.fund.previousCumulativeNav), l, t, 20);
            t += this.lineHeight;
            g.drawString("状态:" + this.fund.status, l, t, 20);
        }
    }

    private void paintValueChart(int x, int y, int w, int h, Graphics g) {
        g.setColor(this.lineColors[0]);
        g.drawString("单位净值", x + (this.charWidth << 1), y, 20);
        g.setColor(this.lineColors[1]);
        g.drawString("累计净值", x + (this.charWidth * 12), y, 20);
        h -= this.lineHeight;
        y += this.lineHeight;
        int axisWidth = 0;
        if (this.showAxis) {
            w -= this.charWidth * 3;
            x += this.charWidth * 3;
            axisWidth = this.charWidth * 3;
        }
        this.axisOffset = axisWidth;
        g.setColor(this.gridColor);
        g.drawRect(x, y, w, h);
        int i = 1;
        while (i < 4) {
            g.setStrokeStyle(1);
            g.drawLine(x, y + ((h * i) / 4), x + w, y + ((h * i) / 4));
            g.drawLine(x + ((i*w) / 4), y, x + ((i*w) / 4), h + y);
            i++;
        }
        g.setStrokeStyle(0);
        if (this.fund == null || this.fund.entryCount == 0) {
            return;
        }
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
                this.startIndex = (this.fund.entryCount - w) + 2;
                this.visibleCount = w - 2;
            }
        }
        g.setColor(this.textColor);
        g.drawString(new StringBuffer().append(this.fund.dates[this.startIndex]).append("").toString(), x - axisWidth, y + h, 20);
        g.drawString(new StringBuffer().append(this.fund.dates[(this.startIndex + this.visibleCount) - 1]).append("").toString(), x + w, y + h, 24);
        computeValueRange();
        g.setColor(this.textColor);
        g.drawString(TextUtils.formatThousandths(this.maxValue).substring(0, 3), x - axisWidth, y, 20);
        g.drawString(TextUtils.formatThousandths((this.maxValue + this.minValue) / 2).substring(0, 3), x - axisWidth, y + (h / 2), 36);
        g.drawString(TextUtils.formatThousandths(this.minValue).substring(0, 3), x - axisWidth, y + h, 36);
        int count = this.maxValue - this.minValue;
        g.setColor(this.lineColors[0]);
        int lastX = x + 1;
        int lastY = y + (((this.maxValue - this.fund.navs[this.startIndex]) * h) / count);
        for (int i4 = this.startIndex; i4 < this.startIndex + this.visibleCount; i4++) {
            int x4 = (x + 1) + ((i4 - this.startIndex) * (this.stepWidth+1));
            int nowY = y + (((this.maxValue - this.fund.navs[i4]) * h) / count);
            g.drawLine(lastX, lastY, x4, nowY);
            lastX = x4;
            lastY = nowY;
        }
        g.setColor(this.lineColors[1]);
        int lastX2 = x + 1;
        int lastY2 = y + (((this.maxValue - this.fund.cumulativeNavs[this.startIndex]) * h) / count);
        for (int i5 = this.startIndex; i5 < this.startIndex + this.visibleCount; i5++) {
            int x5 = (x + 1) + ((i5 - this.startIndex) * (this.stepWidth+1));
            int nowY2 = y + (((this.maxValue - this.fund.cumulativeNavs[i5]) * h) / count);
            g.drawLine(lastX2, lastY2, x5, nowY2);
            lastX2 = x5;
            lastY2 = nowY2;
        }
        if (this.selectedIndex != 0) {
            g.setColor(this.highlightColor);
            int x6 = (x + 1) + ((this.selectedIndex - 1) * (this.stepWidth+1));
            g.drawLine(x6, y + 1, x6, (y + h) - 1);
        }
    }

    private void drawPercentChart(int x, int y, int w, int h, Graphics g) {
        String title;
        if (this.fund == null || this.fund.name == null) {
            title = "";
        } else {
            title = this.fund.name;
        }
        g.setColor(this.lineColors[1]);
        g.drawString(title, x + (this.charWidth << 1), y, 20);
        g.setColor(this.lineColors[0]);
        g.drawString(this.fund.benchmarkName, x + (this.charWidth * 12), y, 20);
        h -= this.lineHeight;
        y += this.lineHeight;
        int axisWidth = 0;
        if (this.fund == null || this.fund.entryCount == 0) {
            return;
        }
        g.setColor(this.textColor);
        g.drawString(new StringBuffer().append(this.fund.dates[0]).append("").toString(), x, y + h, 20);
        g.drawString(new StringBuffer().append(this.fund.dates[this.fund.entryCount - 1]).append("").toString(), x + w, y + h, 24);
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
        this.startIndex = 0;
        this.visibleCount = this.fund.entryCount;
        g.setColor(this.gridColor);
        g.drawRect(x, y, w, h);
        for (int i = 1; i < 4; i++) {
            g.setStrokeStyle(1);
            g.drawLine(x, y + (h*i) / 4, x + w, y + (h*i) / 4);
            g.drawLine((w*i) / 4 + x, y, (w*i) / 4 + x, h + y);
        }
        g.setStrokeStyle(0);
        g.setColor(this.textColor);
        if (this.maxPercent > 0) {
            g.setColor(16711680);
        } else if (this.maxPercent < 0) {
            g.setColor(65280);
        }
        g.drawString(new StringBuffer().append(this.maxPercent).append("%").toString(), x - axisWidth, y, 20);
        g.setColor(this.textColor);
        if ((this.maxPercent + this.minPercent) / 2 > 0) {
            g.setColor(16711680);
        } else if ((this.maxPercent + this.minPercent) / 2 < 0) {
            g.setColor(65280);
        }
        g.drawString(new StringBuffer().append((this.maxPercent + this.minPercent) / 2).append("%").toString(), x - axisWidth, y + (h / 2), 36);
        g.setColor(this.textColor);
        if (this.minPercent > 0) {
            g.setColor(16711680);
        } else if (this.minPercent < 0) {
            g.setColor(65280);
        }
        g.drawString(new StringBuffer().append(this.minPercent).append("%").toString(), x - axisWidth, y + h, 36);
        int count = this.fund.entryCount;
        int count2 = this.maxPercent - this.minPercent;
        g.setColor(this.lineColors[1]);
        int lastX = x + 1;
        int lastY = y + (((this.maxPercent - this.cumulativePercents[0]) * h) / count2);
        for (int i4 = 0; i4 < count; i4++) {
            int x4 = (x + 1) + ((i4*w) / count);
            int nowY = y + (((this.maxPercent - this.cumulativePercents[i4]) * h) / count2);
            g.drawLine(lastX, lastY, x4, nowY);
            lastX = x4;
            lastY = nowY;
        }
        g.setColor(this.lineColors[0]);
        int lastX2 = x + 1;
        int lastY2 = y + (((this.maxPercent - this.prevPercents[0]) * h) / count2);
        for (int i5 = 0; i5 < count; i5++) {
            int x5 = (x + 1) + ((i5*w) / count);
            int nowY2 = y + (((this.maxPercent - this.prevPercents[i5]) * h) / count2);
            g.drawLine(lastX2, lastY2, x5, nowY2);
            lastX2 = x5;
            lastY2 = nowY2;
        }
        if (this.selectedIndex <= 0 || this.selectedIndex > this.fund.entryCount) {
            return;
        }
        g.setColor(this.highlightColor);
        int x6 = (x + 1) + (((this.selectedIndex - 1)*w) / count);
        g.drawLine(x6, y + 1, x6, (y + h) - 1);
        int prevY = y + (((this.maxPercent - this.prevPercents[this.selectedIndex -1]) * h) / count2);
        int cumY = y + (((this.maxPercent - this.cumulativePercents[this.selectedIndex -1]) * h) / count2);
        int gap = prevY - cumY;
        int prevBelow = 1;
        if (gap < 0) {
            gap = 0 - gap;
            prevBelow = 0;
        }
        // Move the upper label up so the two labels do not overlap
        if (gap < this.lineHeight) {
            if (prevBelow == 1) {
                cumY -= this.lineHeight;
            } else {
                prevY -= this.lineHeight;
            }
        }
        g.setColor(backgroundColor);
        int anchor;
        if (x6 < w / 2) {
            anchor = 20;
            g.fillRect(x6, (y + h) + 1, this.charWidth << 3, this.lineHeight);
            x6 += 4;
            int i6 = this.charWidth << 1;
            if (this.cumulativePercents[this.selectedIndex -1] == 100) {
                i6 = this.charWidth << 2;
            } else if (this.cumulativePercents[this.selectedIndex -1] > 9) {
                i6 = this.charWidth * 3;
            }
            g.fillRect(x6, cumY - this.lineHeight, i6, this.lineHeight);
            int i7 = this.charWidth << 1;
            if (this.prevPercents[this.selectedIndex -1] == 100) {
                i7 = this.charWidth << 2;
            } else if (this.prevPercents[this.selectedIndex -1] > 9) {
                i7 = this.charWidth * 3;
            }
            g.fillRect(x6, prevY - this.lineHeight, i7, this.lineHeight);
        } else {
            anchor = 24;
            g.fillRect(x6 - (this.charWidth << 3), (y + h) + 1, this.charWidth << 3, this.lineHeight);
            x6 -= 4;
            int i8 = this.charWidth << 1;
            if (this.cumulativePercents[this.selectedIndex -1] == 100) {
                i8 = this.charWidth << 2;
            } else if (this.cumulativePercents[this.selectedIndex -1] > 9) {
                i8 = this.charWidth * 3;
            }
            g.fillRect(x6 - i8, cumY - this.lineHeight, i8, this.lineHeight);
            int i9 = this.charWidth << 1;
            if (this.prevPercents[this.selectedIndex -1] == 100) {
                i9 = this.charWidth << 2;
            } else if (this.prevPercents[this.selectedIndex -1] > 9) {
                i9 = this.charWidth * 3;
            }
            g.fillRect(x6 - i9, prevY - this.lineHeight, i9, this.lineHeight);
        }
        g.setColor(16711680);
        g.drawString(new StringBuffer().append(this.fund.dates[this.selectedIndex -1]).append("").toString(), x + 1 + (((this.selectedIndex -1)*w) / this.fund.entryCount), y + h, anchor);
        g.setColor(this.lineColors[0]);
        g.drawString(new StringBuffer().append(this.prevPercents[this.selectedIndex -1]).append("%").toString(), x6, prevY - this.lineHeight, anchor);
        g.setColor(this.lineColors[1]);
        g.drawString(new StringBuffer().append(this.cumulativePercents[this.selectedIndex -1]).append("%").toString(), x6, cumY - this.lineHeight, anchor);
    }

    private void computeGrowth() {
        int count = this.fund.entryCount;
        this.cumulativePercents = new int[count];
        this.prevPercents = new int[count];
        this.minPercent = 100;
        this.maxPercent = -100;
        int i = 0;
        int offset = this.fund.cumulativeNavs[0];
        int prevOffset = this.fund.benchmarkValues[0];
        // Leading zero values have no base yet; the first non-zero value becomes the base
        while (true) {
            if (offset != 0 || i >= count) {
                break;
            }
            this.cumulativePercents[i] = 0;
            i++;
            offset = i < count ? this.fund.cumulativeNavs[i] : 0;
        }
        int i2 = i;
        while (i2 < count) {
            if (this.fund.cumulativeNavs[i2] == 0) {
                this.fund.cumulativeNavs[i2] = this.fund.cumulativeNavs[i2 -1];
            }
            this.cumulativePercents[i2] = ((this.fund.cumulativeNavs[i2] - offset) * 100) / offset;
            if (this.maxPercent < this.cumulativePercents[i2]) {
                this.maxPercent = this.cumulativePercents[i2];
            }
            if (this.minPercent > this.cumulativePercents[i2]) {
                this.minPercent = this.cumulativePercents[i2];
            }
            i2++;
        }
        int i3 = 0;
        int offset2 = prevOffset;
        while (true) {
            if (offset2 != 0 || i3 >= count) {
                break;
            }
            this.prevPercents[i3] = 0;
            i3++;
            offset2 = i3 < count ? this.fund.benchmarkValues[i3] : 0;
        }
        for (int i4 = i3; i4 < count; i4++) {
            if (this.fund.benchmarkValues[i4] == 0) {
                this.fund.benchmarkValues[i4] = this.fund.benchmarkValues[i4 -1];
            }
            this.prevPercents[i4] = (int) ((((long) (this.fund.benchmarkValues[i4] - offset2)) * 100) / ((long) offset2));
            if (this.maxPercent < this.prevPercents[i4]) {
                this.maxPercent = this.prevPercents[i4];
            }
            if (this.minPercent > this.prevPercents[i4]) {
                this.minPercent = this.prevPercents[i4];
            }
        }
        if (this.minPercent == this.maxPercent) {
            this.maxPercent += 5;
            this.minPercent -= 5;
        }
    }

    private void drawSummary(int x, int y, int w, Graphics g) {
        if (this.fund == null || this.fund.entryCount == 0) {
            return;
        }
        g.setColor(this.textColor);
        int i = (this.startIndex + this.selectedIndex) - 1;
        if (this.selectedIndex == 0) {
            i = (this.startIndex + this.visibleCount) - 1;
        }
        g.drawString("名称:" + this.fund.name, x, y + this.lineHeight, 20);
        g.drawString("日期:" + this.fund.dates[i], x + (w / 2), y + this.lineHeight, 20);
        g.drawString("净值:" + TextUtils.formatThousandths(this.fund.navs[i]), x, y + (this.lineHeight << 1), 20);
        g.drawString("累计:" + TextUtils.formatThousandths(this.fund.cumulativeNavs[i]), x + (w / 2), y + (this.lineHeight << 1), 20);
    }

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

    protected final boolean handleKeyPress(int keyCode, int gameAction) {
        // Arrow game actions count only when not produced by the digit keys 2, 4, 6, 8
        if ((gameAction != 6 || keyCode == 56)
                && ((gameAction != 1 || keyCode == 50)
                    && ((gameAction != 2 || keyCode == 52)
                        && (gameAction != 5 || keyCode == 54)))
           ) {
            return super.handleKeyPress(keyCode, gameAction);
        }
        moveSelection(gameAction);
        return true;
    }

    private void moveSelection(int gameAction) {
        if (this.fund == null || this.fund.entryCount <= 0) {
            return;
        }
        if (this.mode == 2) {
            return;
        }
        if (gameAction == 2) {
            if (this.selectedIndex == 0) {
                this.selectedIndex = this.visibleCount;
            } else if (this.selectedIndex == 1) {
                if (this.startIndex > 0) {
                    this.startIndex--;
                }
            } else {
                this.selectedIndex--;
            }
        } else if (gameAction == 5) {
            if (this.selectedIndex == this.visibleCount) {
                if (this.startIndex + this.visibleCount < this.fund.entryCount) {
                    this.startIndex++;
                }
            } else {
                this.selectedIndex++;
            }
        }
        requestRepaint();
    }

    protected final boolean handleKeyRepeat(int keyCode, int gameAction) {
        if ((gameAction != 6 || keyCode == 56)
                && ((gameAction != 1 || keyCode == 50)
                    && ((gameAction != 2 || keyCode == 52)
                        && (gameAction != 5 || keyCode == 54)))
           ) {
            return super.handleKeyRepeat(keyCode, gameAction);
        }
        moveSelection(gameAction);
        return true;
    }

    protected final boolean handleKey(int keyCode, int gameAction) {
        if (keyCode == 35) {
            this.mode = (short) (this.mode + 1);
            this.mode = (short)(this.mode % 2);
            this.startIndex = -1;
            this.selectedIndex = 0;
            return true;
        }
        if ((gameAction == 6 && keyCode != 56)
                || (gameAction == 1 && keyCode != 50)
                || (gameAction == 2 && keyCode != 52)
                || (gameAction == 5 && keyCode != 54)) {
            if (this.mode != 0) {
                if (gameAction == 1) {
                    this.mode = (short)2;
                } else if (gameAction == 6) {
                    this.mode = (short)1;
                }
            }
            return true;
        }
        return super.handleKey(keyCode, gameAction);
    }

    protected final boolean handlePress(int x, int y) {
        if (containsPoint(x, y)) {
            if (this.axisOffset > x) {
                return true;
            }
            if (this.mode == 2) {
                return true;
            }
            if (this.mode == 0) {
                this.selectedIndex = (x - this.axisOffset - 1) / (this.stepWidth+1) + 1;
                if(this.selectedIndex + this.startIndex > this.fund.entryCount) {
                    this.selectedIndex = this.fund.entryCount - this.startIndex;
                }
            } else if (this.mode == 1) {
                this.selectedIndex = ((x - this.axisOffset) * this.visibleCount) / (this.width - this.axisOffset) + 1;
                if (this.selectedIndex > this.visibleCount) {
                    this.selectedIndex = this.visibleCount;
                }
            }

            return true;
        }
        return super.handlePress(x, y);
    }

    protected final boolean handleDrag(int x, int y) {
        if (containsPoint(x, y)) {
            return true;
        }
        return super.handleDrag(x, y);
    }
}
