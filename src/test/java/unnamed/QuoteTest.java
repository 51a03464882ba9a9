package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Quotes against the stand-in, as a user works them from the program's start: the quote table, the time-share,
 * K-line and fund charts from their data blocks, the own-stock and fund lists, quick code entry; the last test
 * exits and starts the program again, so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuoteTest {

    /**
     * Connects once for the whole class. Each test then goes on from the screen the one before
     * left.
     */
    @BeforeClass
    public static void connect() {
        Phone.connect();
    }

    /** Draws the screen on show into an image, as the phone does, so painting runs over the data. */
    static Image paint() {
        // The image is sized to the current screen, so a pixel read back at (x, y) is the pixel
        // the screen shows there.
        final Image image = Image.createImage(Phone.current().getWidth(), Phone.current().getHeight());
        Phone.onUi(new Runnable() {
            public void run() {
                ((ScrollableScreen) Phone.current()).paint(image.getGraphics());
            }
        });
        return image;
    }

    /** Job 1: the table scrolls under its frozen code and name columns, pages down and up at its ends, opens a
     *  row's detail with the row's data, and refreshes itself. */
    @Test
    public void a_quoteTableScrollsPagesOpensARowAndRefreshes() {
        BrowseTest.open("/app/quote/list.hsml?rows=sys-rowscount&every=0#system.sys-rowscount", "沪深A股 1/2");
        TableView table = (TableView) Phone.focus("quotes");
        // the frozen head is drawn on the table's own first line, below the line above the table
        Container page = ((ScrollableScreen) Phone.current()).content;
        // Screen y of the table's first line: the page's origin shifted by its scroll offset, plus
        // the table's position and inset.
        int top = (Integer) Phone.field(page, "originY") + page.getScrollOffset() + table.posY + (Integer) Phone.field(table, "insetY");
        int[] head = new int[Phone.current().getWidth() * (Integer) Phone.field(table, "headerHeight")];
        // Reads headerHeight full-width rows from that line; head.length divided by the width
        // gives back that row count.
        paint().getRGB(head, 0, Phone.current().getWidth(), 0, top, Phone.current().getWidth(), head.length / Phone.current().getWidth());
        boolean text = false;
        for (int pixel : head) {
            // A pixel with the top two bits of every colour channel clear has each channel below
            // 0x40 and counts as dark text.
            text |= (pixel & 0xc0c0c0) == 0;
        }
        assertTrue(text);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        // Two RIGHT presses scroll the free columns left, so the offset turns negative while the
        // two frozen columns stay put.
        assertTrue((Integer) Phone.field(table, "scrollOffset") < 0);
        assertEquals(2, Phone.field(table, "frozenColumns"));
        paint();
        int rows = (Integer) Phone.field(table, "rowCount");
        // One DOWN per row carries the focus past the last row, which asks for the next page.
        for (int i = 0; i < rows; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.waitForTitle("沪深A股 2/2", 5000);
        // The sys-rowscount placeholder goes out as the table's row count, with page=2 appended.
        assertEquals("GET /app/quote/list.hsml?rows=" + rows + "&every=0&page=2", BrowseTest.last("GET /app/quote/list"));
        Phone.focus("quotes");
        Phone.press(Phone.UP);
        Phone.waitForTitle("沪深A股 1/2", 5000);
        Phone.focus("quotes");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForTitle("贵州茅台(600519)", 5000);
        // %3A and %3B are the URL encodings of ':' and ';', so the row's data travels as fields
        // such as code:600519;name:.
        assertTrue(BrowseTest.last("GET /app/quote/stock").startsWith("GET /app/quote/stock.hsml?r=code%3A600519%3Bname%3A"));
        assertTrue(BrowseTest.last("GET /app/quote/stock").endsWith("%3Bnum%3A2%3B"));

        // the market page reloads itself every second (onload refresh(1)), the user pressing nothing
        BrowseTest.open("/tzyj_k1/market/index.ftl?code=1A0001,2A01&every=1", "行情中心");
        // Counts the market requests already made, so the wait below is for the refresh that comes
        // after them.
        int seen = hits("GET /tzyj_k1/market");
        // Polls up to 200 times at 20 ms, four seconds in all, for the counter text to reach one
        // more than the requests seen.
        for (int i = 0; i < 200 && !Phone.text(Phone.item("updated")).endsWith("第" + (seen + 1) + "次刷新"); i++) {
            Phone.pause(20);
        }
        assertTrue(Phone.text(Phone.item("updated")).endsWith("第" + (seen + 1) + "次刷新"));
    }

    /** Job 2: the time-share chart holds the day's minutes from its data block, steps through them with the
     *  keys, switches its lower panel to the volume bars, and marks the day's high and low fetched through murl. */
    @Test
    public void b_timeShareChartStepsThroughTheMinutesAndFetchesItsMarkers() {
        BrowseTest.open("/app/quote/fs.hsml?stk=600000", "浦发银行 分时");
        StockChart chart = (StockChart) Phone.focus("fs");
        RecordParser quote = chart.getQuote();
        assertEquals(240, quote.count);
        assertEquals(7130, quote.prices[0]); // the open
        assertEquals(7210, quote.prices[239]); // the last price
        assertEquals(7120, quote.prevClose); // lastcloseprice
        // The minute volumes summed below come to 100 times this lots figure.
        assertEquals(356000, quote.totalVolume / quote.divisor); // the day's volume in lots
        int high = 0;
        int low = 0;
        long volume = 0;
        for (int i = 0; i < 240; i++) {
            // Strict comparisons keep the first minute of a tied high or low, which is the index
            // the marker must point at.
            high = quote.prices[i] > quote.prices[high] ? i : high;
            low = quote.prices[i] < quote.prices[low] ? i : low;
            volume += quote.volumes[i]; // the volume bars, minute by minute
        }
        assertEquals(35600000, volume);
        // The markers come from their own request. Once it has arrived, this polls up to five
        // seconds for them to be decoded.
        BrowseTest.await("GET /app/quote/marks?stk=600000&kind=fs", 1);
        for (int i = 0; i < 250 && chart.getMarkers().counters == null; i++) {
            Phone.pause(20);
        }
        assertEquals(high, chart.getMarkers().counters[0][0]);
        assertEquals(low, chart.getMarkers().counters[1][0]);

        // Three steps right and one back must leave the cursor on index 2.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT);
        assertEquals(2, Phone.field(chart, "selectedIndex"));
        // DOWN sets detailMode, the volume-bar panel, instead of moving the cursor.
        Phone.press(Phone.DOWN);
        assertEquals(true, Phone.field(chart, "detailMode"));
        paint();
    }

    /** Job 3: the K-line chart holds the candles of its data block and the markers fetched through murl; the
     *  cursor steps one candle a press, UP and DOWN zoom, and the indicator follows the key, the menu and a touch. */
    @Test
    public void c_kLineChartMovesZoomsAndSwitchesItsIndicator() {
        BrowseTest.open("/app/quote/kl.hsml?stk=600000&period=day", "浦发银行 日K线");
        IndicatorChart chart = (IndicatorChart) Phone.focus("kl");
        StockData data = chart.getData();
        assertEquals(120, data.getCount());
        Candle last = data.records[119];
        assertEquals(20240607, last.time);
        assertEquals(7210, last.close);
        assertEquals(7120, last.prevClose);
        int high = 0;
        int low = 0;
        // As in the time-share chart, ties keep the first candle.
        for (int i = 0; i < 120; i++) {
            high = data.records[i].high > data.records[high].high ? i : high;
            low = data.records[i].low < data.records[low].low ? i : low;
        }
        BrowseTest.await("GET /app/quote/marks?stk=600000&kind=day", 1);
        for (int i = 0; i < 250 && chart.getMarkers().counters == null; i++) {
            Phone.pause(20);
        }
        assertEquals(high, chart.getMarkers().counters[0][0]);
        assertEquals(low, chart.getMarkers().counters[1][0]);

        paint();
        // Read after a paint, so it matches the window just drawn.
        int visible = (Integer) Phone.field(chart, "visibleCount");
        // The first LEFT puts the cursor on index visible. Each further press steps one candle
        // back.
        Phone.press(Phone.LEFT);
        assertEquals(visible, Phone.field(chart, "selected"));
        Phone.press(Phone.LEFT);
        assertEquals(visible - 1, Phone.field(chart, "selected"));
        // UP widens the bars to 7 and DOWN brings them back to 5.
        Phone.press(Phone.UP);
        assertEquals(7, Phone.field(chart, "barWidth"));
        Phone.press(Phone.DOWN);
        assertEquals(5, Phone.field(chart, "barWidth"));

        Phone.press('2'); // <key keycode="2" action="zhibiao(RSI)"/>
        // indicator is static, so the choice holds for every K-line chart until it is changed.
        assertEquals(1, IndicatorChart.indicator);
        Phone.menu("指标", "KDJ");
        assertEquals(3, IndicatorChart.indicator);
        paint();
        // A tap 20 pixels into the indicator panel, at half its height, steps from KDJ (3) to the
        // next indicator, PSY (4).
        Phone.tap((Integer) Phone.field(chart, "panelX") + 20,
                (Integer) Phone.field(chart, "indicatorY") + (Integer) Phone.field(chart, "indicatorHeight") / 2);
        assertEquals(4, IndicatorChart.indicator); // PSY, kept across the restart in z_
    }

    /** Job 4: the fund chart from its data block: the fund against its benchmark (mode zx), then the navs. */
    @Test
    public void d_fundChartFromItsDataBlock() {
        BrowseTest.open("/app/fund/chart.hsml?fund=510050&mode=zx", "上证50ETF 净值");
        FundChartView chart = (FundChartView) Phone.focus("fd");
        // Sixty entries; the fund's nav equals the last entry's nav.
        assertEquals(60, chart.fund.entryCount);
        assertEquals("上证50ETF", chart.fund.name);
        assertEquals("上证指数", chart.fund.benchmarkName);
        assertEquals(24521, chart.fund.nav);
        assertEquals(24521, chart.fund.navs[59]);
        assertEquals((short) 1, Phone.field(chart, "mode"));
        paint();
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.field(chart, "selectedIndex"));
        // a touch on the third point selects it, here and in the navs' chart
        tapPoint(chart, 1 + 2 * ((Integer) Phone.field(chart, "width") - (Integer) Phone.field(chart, "axisOffset")) / 60);
        BrowseTest.open("/app/fund/chart.hsml?fund=510050", "上证50ETF 净值");
        chart = (FundChartView) Phone.item("fd");
        assertEquals((short) 0, Phone.field(chart, "mode"));
        paint();
        // In the navs' chart the points sit stepWidth + 1 pixels apart, so stepWidth 4 would give
        // an offset of 1 + 10 = 11.
        tapPoint(chart, 1 + 2 * ((Integer) Phone.field(chart, "stepWidth") + 1));
    }

    /**
     * offset is in pixels right of the axis. For the growth chart it is 1 + 2 * (width -
     * axisOffset) / 60, and width 200 with axisOffset 20 gives 7.
     */
    private static void tapPoint(FundChartView chart, int offset) {
        Container page = ((ScrollableScreen) Phone.current()).content;
        // Screen point: the page origin and inset, the chart's position and axisOffset plus the
        // offset across; 20 pixels below the chart's top, allowing for the page's scroll.
        Phone.tap((Integer) Phone.field(page, "originX") + page.insetX + chart.posX + (Integer) Phone.field(chart, "axisOffset") + offset,
                (Integer) Phone.field(page, "originY") + page.insetY + page.getScrollOffset() + chart.posY + 20);
        assertEquals(3, Phone.field(chart, "selectedIndex"));
    }

    /** Job 5: codes added with the stock page's "添加自选" (the server's <add>) and the fund page's, removed with
     *  "删除自选", a table row's "删除本行" and the checkbox page of "批量删除"; the list goes to the server. */
    @Test
    public void e_ownStockAndFundListsAddAndDelete() {
        for (String stock : new String[] {"浦发银行(600000)", "招商银行(600036)", "平安银行(000001)", "贵州茅台(600519)"}) {
            // substring(5, 11) takes the six digits after a four-character name and '(', so
            // "浦发银行(600000)" gives "600000".
            BrowseTest.open("/app/quote/stock.hsml?stk=" + stock.substring(5, 11), stock);
            Phone.menu("添加自选");
            Phone.waitForTitle("添加自选", 5000);
        }
        BrowseTest.open("/app/fund/chart.hsml?fund=510050", "上证50ETF 净值");
        Phone.press(Phone.LEFT_SOFT); // its one command, "添加自选"
        Phone.waitForTitle("添加自选", 5000);
        // The lists keep the order the codes were added in, each code followed by a comma.
        assertEquals("600000,600036,000001,600519,", Phone.setting("sys-stockcode"));
        assertEquals("510050,", Phone.setting("sys-fundcode"));
        BrowseTest.open("/app/quote/stock.hsml?stk=000001", "平安银行(000001)");
        Phone.menu("删除自选");
        // Removing one code leaves the others in their order.
        assertEquals("600000,600036,600519,", Phone.setting("sys-stockcode"));

        BrowseTest.open("/app/my/stocks.hsml?codes=sys-stockcode#system.sys-stockcode", "我的自选");
        // The placeholder goes out as the stored list, its commas encoded as %2C.
        assertEquals("GET /app/my/stocks.hsml?codes=600000%2C600036%2C600519%2C", BrowseTest.last("GET /app/my/stocks"));
        TableView table = (TableView) Phone.focus("my");
        Phone.menu("删除本行"); // the first row, 600000
        assertEquals("600036,600519,", Phone.setting("sys-stockcode"));
        assertEquals(2, Phone.field(table, "rowCount"));

        Phone.menu("批量删除");
        Phone.waitForTitle("删除自选", 5000);
        Phone.focus("贵州茅台");
        Phone.press(Phone.FIRE);
        assertTrue(((ChoiceItem) Phone.focused()).selected);
        Phone.focus("删除");
        Phone.press(Phone.FIRE);
        Phone.waitForTitle("确认提示", 5000);
        Phone.press(Phone.LEFT_SOFT); // "确定"
        Phone.waitForTitle("删除自选", 5000);
        assertEquals("600036,", Phone.setting("sys-stockcode"));
        // The table opened before the batch page reflects the deletion too, now with one row.
        assertEquals(1, Phone.field(table, "rowCount"));
    }

    /** Job 6: a digit key opens the six-digit code dialog with that digit, which opens the code's page once full; the
     *  on-screen keypad does the same by touch. */
    @Test
    public void f_quickCodeEntryByDigitKeysAndByTheOnScreenKeypad() {
        BrowseTest.open("/app/index.hsml", "掌上证券");
        // the key goes down on the page, and comes up once the dialog it opened is on show
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed('6');
        Phone.waitFor(CodeInputScreen.class, 5000);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased('6');
        Phone.type("0003");
        TextEditor editor = (TextEditor) Phone.focused();
        // The dialog keeps the 6 that opened it ahead of the typed digits.
        assertEquals("60003", editor.getText());
        // the field is drawn in the dialog's box at the foot of the screen, not past its right edge
        int[] pixel = new int[1];
        paint().getRGB(pixel, 0, 1, Phone.current().getWidth() - 4,
                (Integer) Phone.field(((ScrollableScreen) Phone.current()).content, "originY") + editor.itemHeight / 2, 1, 1);
        // The pixel 4 pixels from the right edge, half a field height below the content's origin,
        // must not be 0x0db3fd. The mask drops the alpha byte.
        assertTrue(Integer.toHexString(pixel[0]), (pixel[0] & 0xffffff) != 0x0db3fd);
        Phone.type("6");
        // The sixth digit completes the code and opens its page with no further key.
        Phone.waitForTitle("招商银行(600036)", 5000);
        assertEquals("GET /app/quote/stock.hsml?stk=600036", BrowseTest.last("GET /app/quote/stock"));

        BrowseTest.open("/app/quote/code.hsml", "代码输入");
        Phone.focus("keypad");
        Phone.press(Phone.FIRE);
        // Exact class check. Polls up to five seconds for the keypad screen.
        for (int i = 0; i < 250 && Phone.current().getClass() != ContainerScreen.class; i++) {
            Phone.pause(20);
        }
        ContainerScreen keypad = (ContainerScreen) Phone.current();
        paint();
        TextInputPanel panel = (TextInputPanel) keypad.content.getItems()[0];
        // Screen origin of the keys: the content's origin plus the panel's position and inset.
        int left = (Integer) Phone.field(keypad.content, "originX") + panel.posX + (Integer) Phone.field(panel, "insetX");
        int top = (Integer) Phone.field(keypad.content, "originY") + panel.posY + (Integer) Phone.field(panel, "insetY");
        // in letters, the strip right of the last column and the bottom border belong to the keys beside them
        int h = (Integer) Phone.field(panel, "keyHeight");
        Phone.tap(left + 1, top + 5 * h + 1);
        Phone.tap(keypad.getWidth() - 1, top + h + 1);
        assertEquals("g", panel.text);
        Phone.tap(keypad.getWidth() - 1, top + 4 * h + 1);
        Phone.tap(left + 1, top + 6 * h);
        Phone.tap(left + 1, top + 5 * h + 1);
        int w = (Integer) Phone.field(panel, "keyWidth");
        // All three key columns must lie on the screen for the taps below to land on keys.
        assertTrue(left >= 0 && left + 3 * w <= keypad.getWidth());
        for (char digit : "000858".toCharArray()) {
            // '1' to '9' take indexes 0 to 8 in three columns from key row 1, and '0' takes index
            // 9. So '8' lands in column 1 of row 3 and '0' in column 0 of row 4.
            int index = digit == '0' ? 9 : digit - '1';
            // Taps at each key's centre.
            Phone.tap(left + index % 3 * w + w / 2, top + (1 + index / 3) * h + h / 2);
        }
        Phone.waitForTitle("五粮液(000858)", 5000);
    }

    /** A K-line block (StockData): 16-byte head, count, then 32-byte candles of eight little-endian ints. */
    private static byte[] kLines(int count, int[]... candles) {
        // 20 bytes come before the candles (a 16-byte head and a 4-byte count), then 32 bytes per
        // candle, so four candles make 148 bytes.
        ByteBuffer block = ByteBuffer.allocate(20 + 32 * candles.length).order(ByteOrder.LITTLE_ENDIAN);
        // The six code bytes fill head bytes 10 to 15.
        block.position(10);
        block.put("600000".getBytes()).putInt(count);
        for (int[] candle : candles) {
            for (int value : candle) {
                block.putInt(value);
            }
        }
        // count is written apart from candles.length, so a block can claim a count other than the
        // candles it holds.
        return block.array();
    }

    /** A marker block (QuoteDecoder): kind, a short, status, count, 8 bytes, the values. */
    private static byte[] markers(int kind, int status, int count, int... values) {
        // 19 bytes of head (kind 1, short 2, status 4, count 4, 8 skipped), then 4 bytes per
        // value, so three values make 31 bytes.
        ByteBuffer block = ByteBuffer.allocate(19 + 4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        // count is written as given, so a block can claim more values than it carries.
        block.put((byte) kind).putShort((short) 0).putInt(status).putInt(count).position(19);
        for (int value : values) {
            block.putInt(value);
        }
        return block.array();
    }

    /** The rules the chart blocks rest on: candles without a date or repeating the one before are dropped and
     *  the change is worked out from the close before; a marker count past the block gives no markers, equal
     *  values are counted; a fund block whose count runs past its data leaves the chart empty, one without cumulative
     *  navs draws; a time-share marker at the end of the last session lands at its end. */
    @Test
    public void g_chartBlocksDropBadRecordsAndRefuseCountsPastTheirData() {
        StockData data = new StockData();
        // The second candle repeats the first's date and the third has date 0, so only the first
        // and fourth stay.
        data.parse(kLines(4, new int[] {20240605, 1000, 1010, 990, 1000, 50, 5, 990},
                new int[] {20240605, 1000, 1060, 990, 1050, 50, 5, 1000}, new int[] {0, 1000, 1060, 990, 1050, 50, 5, 1000},
                new int[] {20240607, 1050, 1060, 990, 1020, 50, 5, 1050}));
        assertEquals(2, data.getCount());
        assertEquals(20240607, data.records[1].time);
        // (1020 - 1000) / 1000 = 2.00%, kept in hundredths of a percent.
        assertEquals(200, data.records[1].change); // +2.00% on the close kept before it
        // (1000 - 990) / 990 is about 1.01%, kept as 101.
        assertEquals(101, data.records[0].change); // the first on its base, 990: +1.01%

        IndicatorChart chart = new IndicatorChart(160, 120, new StockData(), new QuoteDecoder());
        QuoteDecoder signal = new QuoteDecoder();
        // A count of 3 with only two values runs past the block.
        signal.decode(markers(17, 0, 3, 20240605, 20240607), "", chart);
        assertNull(signal.counters);
        signal.decode(markers(17, 0, 3, 20240605, 20240607, 20240605), "", chart);
        // 20240605 appears twice among the three values, so its counter holds 2 and the counter
        // for 20240607 holds 1.
        assertEquals(20240605, signal.counters[0][0]);
        assertEquals(2, signal.counters[0][1]);
        assertEquals(1, signal.counters[1][1]);

        FundData fund = new FundData();
        // A 119-byte head with the count at 115, and room for one 16-byte entry.
        byte[] block = new byte[119 + 16];
        // Little-endian, so this byte alone makes the count 2.
        block[115] = 2; // two entries, room for one
        try {
            // Whether the load throws or not, entryCount must stay 0.
            fund.load(block);
        } catch (IllegalArgumentException refused) {
            // the page parser drops it
        }
        assertEquals(0, fund.entryCount);
        FundChartView view = new FundChartView(160, 120, (short) 1, fund);
        // The empty chart must paint without throwing.
        view.paintContent(0, 0, 160, 120, Image.createImage(160, 120).getGraphics());
        // a fund without cumulative navs and benchmark draws its growth chart
        texts(new FundChartView(160, 120, (short) 1, fund(2, 10000, 0)));

        // a time-share marker at the end of the day's last session, on a chart whose sessions come with its block
        RecordParser day = new RecordParser();
        day.stockType = 0x4000;
        // Two ranges, 570 to 690 and 780 to 900, make 120 + 120 = 240 minutes. A marker at 900,
        // the end of the second range, maps to index 240.
        day.ranges = new short[] {570, 690, 780, 900};
        signal.decode(markers(16, 0, 1, 900), "", new StockChart(160, 120, day, null));
        assertEquals(240, signal.counters[0][0]);
    }

    /** A fund block (FundData): n entries of date i, the nav, the cumulative nav and no benchmark. */
    private static FundData fund(int n, int nav, int cumulative) {
        // The count goes at 115 and the entries from 119, 16 bytes each, so 200 entries make 3319
        // bytes.
        ByteBuffer block = ByteBuffer.allocate(119 + 16 * n).order(ByteOrder.LITTLE_ENDIAN);
        block.putInt(115, n).position(119);
        for (int i = 0; i < n; i++) {
            // Entry i is dated i.
            block.putInt(i).putInt(nav).putInt(cumulative).putInt(0);
        }
        FundData fund = new FundData();
        fund.load(block.array());
        return fund;
    }

    /** Lays the chart out and paints it; returns the texts it drew, each followed by '|'. */
    private static String texts(Item chart) {
        final StringBuilder drawn = new StringBuilder();
        J2SEMutableImage image = new J2SEMutableImage(200, 200);
        // Laid out at 200 by 200, the size of the image it is painted into.
        chart.sizeChanged(200, 200);
        chart.paintContent(0, 0, 200, 200, new J2SEDisplayGraphics((Graphics2D) image.getImage().getGraphics(), image) {
            // Records the text instead of drawing it; everything else paints into the image.
            public void drawString(String text, int x, int y, int anchor) {
                drawn.append(text).append('|');
            }
        });
        return drawn.toString();
    }

    /** What the charts show: the fund's summary names the point selected in a scrolled window; the MACD bound keeps
     *  the zeros of its thousandths; a drag to the partial slot at the right edge of a full K-line window selects its
     *  last candle; the time-share chart draws a selection with no previous close. */
    @Test
    public void h_chartsShowTheSelectedPointAndTheirBounds() {
        FundChartView fund = new FundChartView(160, 120, (short) 0, fund(200, 10000, 10000));
        texts(fund);
        fund.handleKeyPress(Phone.RIGHT, 5);
        // Dates are the entry indexes, so the date shown must equal startIndex.
        assertTrue(texts(fund).contains("|日期:" + Phone.field(fund, "startIndex") + "|"));

        int[][] candles = new int[30][];
        for (int i = 0; i < 30; i++) {
            // Closes rise by one a day, from 1000 to 1029.
            candles[i] = new int[] {20240101 + i, 1000, 1000 + i, 1000, 1000 + i, 50, 5, 1000};
        }
        StockData data = new StockData();
        data.parse(kLines(30, candles));
        // Computed before painting, which draws the indicator's bounds.
        data.computeIndicators();
        IndicatorChart kLine = new IndicatorChart(161, 200, data, new QuoteDecoder());
        int shown = IndicatorChart.indicator;
        // indicator is static and shared, so it is saved and put back for the tests after this
        // one.
        IndicatorChart.indicator = 0; // MACD
        assertTrue(texts(kLine).contains("|0.008|")); // not 0.8
        IndicatorChart.indicator = shown;
        // x = 160 is the last pixel column of the 161-wide chart.
        kLine.handleDrag(160, 30);
        assertEquals(26, Phone.field(kLine, "selected"));
        texts(kLine);

        ByteBuffer block = ByteBuffer.allocate(164).order(ByteOrder.LITTLE_ENDIAN);
        // Only these fields are set; the rest of the 164 bytes stay zero.
        block.putShort(16, (short) 1).putInt(56, 33950).putInt(156, 33950);
        RecordParser day = new RecordParser();
        day.parse(block.array(), (short) 1, "0");
        StockChart minutes = new StockChart(176, 200, day, null);
        minutes.handleKey(Phone.LEFT, 2);
        texts(minutes);
    }

    /** Jobs 3 and 5 after an exit and a new start: the indicator chosen last (PSY) and the own lists are kept,
     *  and the lists go to the server with the pages that ask for them. */
    @Test
    public void z_indicatorAndOwnListsKeptAcrossAnExitAndRestart() throws Exception {
        Phone.run("exitapp()");
        // Polls up to five seconds for the program to end. It compares by class name because a
        // restart loads the program's classes anew.
        for (int i = 0; i < 250 && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("com.wellebex.me.midlet.Parser"); i++) {
            Phone.pause(20);
        }
        Phone.restart();
        // the site page again, in the restarted program's classes: down to "下一步"
        Object sites = Phone.field(Phone.waitForTitle("站点选择", 10000), "content");
        // Uses reflection because the restarted program's classes come from another class loader
        // and can't be cast to the test's own types. Presses DOWN at most 20 times.
        for (int i = 0; i < 20 && !sites.getClass().getMethod("getFocusedItem").invoke(sites).getClass().getSimpleName()
                .equals("ButtonItem"); i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitForTitle("掌上证券", 10000);
        assertEquals("psy", Phone.setting("sys-zhibiao"));
        assertEquals("600036,", Phone.setting("sys-stockcode"));
        Phone.run("forward(/app/my/funds.hsml?codes=sys-fundcode#system.sys-fundcode)");
        Phone.waitForTitle("我的基金", 5000);
        assertEquals("GET /app/my/funds.hsml?codes=510050%2C", BrowseTest.last("GET /app/my/funds"));
        Phone.run("forward(/app/quote/kl.hsml?stk=600036&period=week)");
        Phone.waitForTitle("招商银行 周K线", 5000);
        // The class is looked up by name in the restarted program's loader; the test's own
        // IndicatorChart.indicator is a separate static.
        Class<?> restarted = Phone.current().getClass().getClassLoader().loadClass("unnamed.IndicatorChart");
        // getInt(null) reads the static field.
        assertEquals(4, restarted.getField("indicator").getInt(null));
    }

    private static int hits(String prefix) {
        // Counts every recorded request that starts with the prefix.
        int n = 0;
        for (String request : Phone.server().requests()) {
            n += request.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }
}
