/*
 * Stand-in for the broker's quote and trading server (the real one can't be had); test and demo use only.
 * Quotes, charts, funds, the own-stock lists and trading, computed from stubs/data (stocks.txt, funds.txt,
 * accounts.txt, server.txt): the time-share path, the K-lines and the fund history are worked out from each
 * day's figures with a fixed formula, so the same request always gets the same data.
 */
package standin;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandIn.Reply;
import standin.StandIn.Req;
import standin.StandIn.Session;

final class Market {
    private final StandIn server;

    Market(StandIn server) {
        this.server = server;
    }

    /** One line of stocks.txt; prices x1000, volume in shares, amount in yuan. */
    static final class Stock {
        final String code, name, market;
        final boolean index;
        final int prevClose, open, high, low, last, volume;
        final long amount;

        Stock(String[] f) {
            code = f[0];
            name = f[1];
            index = f[2].equals("index");
            market = f[3];
            prevClose = milli(f[4], 3);
            open = milli(f[5], 3);
            high = milli(f[6], 3);
            low = milli(f[7], 3);
            last = milli(f[8], 3);
            volume = Integer.parseInt(f[9]);
            amount = Long.parseLong(f[10]);
        }

        Map<String, Object> vars() {
            return Template.vars("code", code, "name", name, "price", money(last), "chg", signed(last - prevClose),
                    "pct", percent(last - prevClose, prevClose), "vol", volume / 100, "high", money(high),
                    "low", money(low), "open", money(open), "prev", money(prevClose), "prevMilli", prevClose,
                    "amt", amount / 10000, "stock", !index);
        }
    }

    /** One line of funds.txt; navs x10000. */
    static final class Fund {
        final String code, name, status, bench;
        final int nav, cum, prevNav, prevCum;

        Fund(String[] f) {
            code = f[0];
            name = f[1];
            nav = milli(f[2], 4);
            cum = milli(f[3], 4);
            prevNav = milli(f[4], 4);
            prevCum = milli(f[5], 4);
            status = f[6];
            bench = f[7];
        }

        Map<String, Object> vars() {
            return Template.vars("code", code, "name", name, "price", nav(nav), "cum", nav(cum),
                    "pct", percent(nav - prevNav, prevNav), "status", status);
        }
    }

    Reply answer(Req r) throws Exception {
        switch (r.path) {
            case "/tzyj_k1/market/index.ftl": return quotes(r, "行情中心", codes(r.p("code")), "", "");
            case "/app/quote/list.hsml": return list(r);
            case "/app/quote/stock.hsml": return stockPage(r);
            case "/app/quote/code.hsml": return codePage();
            case "/app/quote/fs.hsml": return timeShare(r);
            case "/app/quote/kl.hsml": return kline(r);
            case "/app/quote/marks": return marks(r);
            case "/app/fund/list.hsml": return fundList();
            case "/app/fund/chart.hsml": return fundChart(r);
            case "/app/my/stocks.hsml": return myList(r, "stock");
            case "/app/my/funds.hsml": return myList(r, "fund");
            case "/app/my/add.hsml": return add(r);
            case "/tzyj_k1/trade/index.ftl": return tradeLogin(r, "");
            case "/app/trade/dologin.hsml": return tradeDoLogin(r);
            case "/app/trade/home.hsml": return tradeHome(r);
            case "/app/trade/order.hsml": return order(r);
            case "/app/trade/quote": return tradeQuote(r);
            case "/app/trade/submit.hsml": return submit(r);
            case "/app/trade/logout.hsml": return tradeLogout(r);
            default: return null;
        }
    }

    // ---- data

    List<Stock> stocks() throws Exception {
        List<Stock> list = new ArrayList<Stock>();
        for (String[] f : Template.rows(server.file("data", "stocks.txt"))) {
            list.add(new Stock(f));
        }
        return list;
    }

    Stock stock(String code) throws Exception {
        for (Stock s : stocks()) {
            if (s.code.equals(code)) {
                return s;
            }
        }
        return null;
    }

    private Fund fund(String code) throws Exception {
        for (String[] f : Template.rows(server.file("data", "funds.txt"))) {
            if (f[0].equals(code)) {
                return new Fund(f);
            }
        }
        return null;
    }

    private LocalDate marketDate() throws Exception {
        return LocalDate.parse(server.site.settings().get("date"), DateTimeFormatter.BASIC_ISO_DATE);
    }

    static int milli(String decimal, int places) {
        return new BigDecimal(decimal.trim()).movePointRight(places).intValueExact();
    }

    static String money(int milli) {
        return String.format("%.2f", milli / 1000.0);
    }

    static String nav(int tenThousandths) {
        return String.format("%.4f", tenThousandths / 10000.0);
    }

    static String signed(int milli) {
        return String.format("%+.2f", milli / 1000.0);
    }

    static String percent(int change, int base) {
        return String.format("%+.2f%%", base == 0 ? 0.0 : change * 100.0 / base);
    }

    private static int date(LocalDate d) {
        return Integer.parseInt(d.format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    /** A code from stk=600000, or from the row data gettablerow sends (code:600000;name:...;num:2;). */
    static String codeOf(Req r, String name) {
        if (!r.p(name).isEmpty()) {
            return r.p(name);
        }
        for (String part : r.p("r").split(";")) {
            if (part.startsWith("code:")) {
                return part.substring(5);
            }
        }
        return "";
    }

    /** Known stocks among a list of codes such as "600000,000001," (separators , or ;). */
    private List<Map<String, Object>> codes(String list) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (String code : list.split("[,;]")) {
            Stock s = stock(code.trim());
            if (s != null) {
                rows.add(s.vars());
            }
        }
        return rows;
    }

    private int seed(String code) {
        return Math.abs(code.hashCode() % 97);
    }

    // ---- quote pages

    private Reply quotes(Req r, String title, List<Map<String, Object>> rows, String up, String down) throws Exception {
        int every = Site.number(r.p("every"), 10);
        return server.site.page("quotes.hsml", Template.vars("title", title, "rows", rows, "up", up, "down", down,
                "onload", every > 0 ? "refresh(" + every + ")" : "", "seq", server.hit(r.path),
                "time", java.time.LocalTime.now().withNano(0).toString()));
    }

    /** The quote table, paged: rows per page from rows= (the client's sys-rowscount), page from page=. */
    private Reply list(Req r) throws Exception {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Stock s : stocks()) {
            if (!s.index) {
                all.add(s.vars());
            }
        }
        int per = Site.number(r.p("rows"), 0) > 0 ? Site.number(r.p("rows"), 0) : 6;
        int pages = (all.size() + per - 1) / per;
        int page = Math.max(1, Math.min(pages, Site.number(r.p("page"), 1)));
        String base = "update(/app/quote/list.hsml?rows=" + per + (r.p("every").isEmpty() ? "" : "&every=" + r.p("every")) + "&page=";
        return quotes(r, "沪深A股 " + page + "/" + pages, all.subList((page - 1) * per, Math.min(all.size(), page * per)),
                page > 1 ? base + (page - 1) + ")" : "", page < pages ? base + (page + 1) + ")" : "");
    }

    private Reply stockPage(Req r) throws Exception {
        String code = codeOf(r, "stk");
        Stock s = stock(code);
        if (s == null) {
            return server.site.message("个股行情", "代码" + code + "不存在。", "代码输入", "/app/quote/code.hsml");
        }
        Map<String, Object> vars = s.vars();
        int every = Site.number(r.p("every"), 0);
        vars.put("onload", every > 0 ? "refresh(" + every + ")" : "");
        return server.site.page("stock.hsml", vars);
    }

    private Reply codePage() throws Exception {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Stock s : stocks()) {
            if (!s.index) {
                rows.add(s.vars());
            }
        }
        return server.site.page("code.hsml", Template.vars("rows", rows));
    }

    /** The day's 240 minute prices: open, up to the high at 10:30, down to the low at 13:30, to the last price. */
    int[] minutePrices(Stock s) {
        int[] at = {0, 60, 150, 239};
        int[] value = {s.open, s.high, s.low, s.last};
        int[] prices = new int[240];
        for (int i = 0; i < 240; i++) {
            int k = i < 60 ? 0 : i < 150 ? 1 : 2;
            double t = (i - at[k]) / (double) (at[k + 1] - at[k]);
            double p = value[k] + (value[k + 1] - value[k]) * t
                    + (s.high - s.low) / 6.0 * Math.sin(Math.PI * t) * Math.sin(i * 0.15 + seed(s.code));
            prices[i] = (int) Math.max(s.low, Math.min(s.high, Math.round(p)));
        }
        return prices;
    }

    /** Cumulative volume per minute, heavier at the open and the close, ending at the day's volume. */
    static int[] cumulativeVolumes(Stock s) {
        double[] weight = new double[240];
        double total = 0;
        for (int i = 0; i < 240; i++) {
            weight[i] = 2 - Math.sin(Math.PI * i / 239);
            total += weight[i];
        }
        int[] cum = new int[240];
        double sum = 0;
        for (int i = 0; i < 240; i++) {
            sum += weight[i];
            cum[i] = (int) Math.round((double) s.volume * sum / total);
        }
        return cum;
    }

    /** Minute of the day of point i: 09:30 + i in the morning, 13:00 + (i - 120) in the afternoon. */
    static int minuteOf(int i) {
        return i < 120 ? 570 + i : 780 + i - 120;
    }

    private Reply timeShare(Req r) throws Exception {
        Stock s = stock(codeOf(r, "stk"));
        if (s == null) {
            return server.site.message("分时走势", "代码" + codeOf(r, "stk") + "不存在。", "代码输入", "/app/quote/code.hsml");
        }
        Reply reply = server.site.page("fs.hsml", s.vars());
        reply.header = Blocks.timeShare(s.code, s.open, s.high, s.low, s.last, s.volume, (int) (s.amount / 10000),
                minutePrices(s), cumulativeVolumes(s));
        reply.extra = Blocks.markers(16, 1, new int[0]);
        return reply;
    }

    private static final String[] PERIODS = {"day", "week", "month"};
    private static final String[] PERIOD_NAMES = {"日K线", "周K线", "月K线"};

    private Reply kline(Req r) throws Exception {
        Stock s = stock(codeOf(r, "stk"));
        if (s == null) {
            return server.site.message("K线", "代码" + codeOf(r, "stk") + "不存在。", "代码输入", "/app/quote/code.hsml");
        }
        int p = Math.max(0, java.util.Arrays.asList(PERIODS).indexOf(r.p("period")));
        Map<String, Object> vars = s.vars();
        vars.put("period", PERIODS[p]);
        vars.put("periodName", PERIOD_NAMES[p]);
        vars.put("ptype", p + 2);
        Reply reply = server.site.page("kl.hsml", vars);
        reply.header = Blocks.kline(s.code, candles(s, PERIODS[p]));
        reply.extra = Blocks.markers(17, 1, new int[0]);
        return reply;
    }

    /**
     * The chart markers fetched through murl: for the time-share chart the minutes of the day's high and low,
     * for a K-line chart the date keys of the highest and the lowest candle. One x-combine block.
     */
    private Reply marks(Req r) throws Exception {
        Stock s = stock(codeOf(r, "stk"));
        if (s == null) {
            return Reply.raw("text/x-combine", new byte[0]);
        }
        byte[] block;
        if (r.p("kind").equals("fs")) {
            int[] prices = minutePrices(s);
            int hi = 0;
            int lo = 0;
            for (int i = 0; i < prices.length; i++) {
                hi = prices[i] > prices[hi] ? i : hi;
                lo = prices[i] < prices[lo] ? i : lo;
            }
            block = Blocks.markers(16, 0, new int[] {minuteOf(hi), minuteOf(lo)});
        } else {
            List<int[]> candles = candles(s, r.p("kind"));
            int hi = 0;
            int lo = 0;
            for (int i = 0; i < candles.size(); i++) {
                hi = candles.get(i)[2] > candles.get(hi)[2] ? i : hi;
                lo = candles.get(i)[3] < candles.get(lo)[3] ? i : lo;
            }
            block = Blocks.markers(17, 0, new int[] {candles.get(hi)[0], candles.get(lo)[0]});
        }
        Reply reply = new Reply();
        reply.extra = block;
        return reply;
    }

    /**
     * K-line candles, oldest first, each {date key yyyymmdd, open, high, low, close, volume, amount in
     * thousands of yuan, previous close}: the last day is the stock's day in stocks.txt, the days before it
     * are walked back with a fixed formula; weeks and months gather the days. At most 120.
     */
    List<int[]> candles(Stock s, String period) throws Exception {
        int days = period.equals("week") ? 600 : period.equals("month") ? 2520 : 120;
        List<LocalDate> dates = new ArrayList<LocalDate>();
        for (LocalDate d = marketDate(); dates.size() < days; d = d.minusDays(1)) {
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
                dates.add(d);
            }
        }
        Collections.reverse(dates);
        int seed = seed(s.code);
        double[] close = new double[days];
        close[days - 1] = s.last;
        close[days - 2] = s.prevClose;
        for (int k = days - 3; k >= 0; k--) {
            close[k] = close[k + 1] / (1 + 0.017 * Math.sin(k * 1.7 + seed) + 0.005 * Math.sin(k * 0.23 + seed));
        }
        List<int[]> daily = new ArrayList<int[]>();
        for (int k = 0; k < days; k++) {
            double open = k == 0 ? close[0] * 0.997 : close[k - 1] * (1 + 0.004 * Math.sin(k * 2.3 + seed));
            double high = Math.max(open, close[k]) * (1.004 + 0.006 * Math.abs(Math.sin(k * 1.1 + seed)));
            double low = Math.min(open, close[k]) * (0.996 - 0.006 * Math.abs(Math.cos(k * 1.3 + seed)));
            double volume = s.volume * (0.6 + 0.4 * Math.abs(Math.sin(k * 0.77 + seed)));
            int[] c = {date(dates.get(k)), (int) Math.round(open), (int) Math.round(high), (int) Math.round(low),
                (int) Math.round(close[k]), (int) volume, 0, k == 0 ? (int) Math.round(open) : (int) Math.round(close[k - 1])};
            if (k == days - 1) {
                c = new int[] {c[0], s.open, s.high, s.low, s.last, s.volume, 0, s.prevClose};
            }
            c[6] = (int) ((long) c[5] * ((c[1] + c[4]) / 2) / 1000000L);
            daily.add(c);
        }
        if (period.equals("day")) {
            return daily;
        }
        List<int[]> out = new ArrayList<int[]>();
        int[] cur = null;
        String key = null;
        for (int[] c : daily) {
            LocalDate d = LocalDate.parse(String.valueOf(c[0]), DateTimeFormatter.BASIC_ISO_DATE);
            String k = period.equals("week") ? d.get(IsoFields.WEEK_BASED_YEAR) + "-" + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
                    : d.getYear() + "-" + d.getMonthValue();
            if (!k.equals(key)) {
                cur = new int[] {c[0], c[1], c[2], c[3], c[4], 0, 0, cur == null ? c[7] : cur[4]};
                out.add(cur);
                key = k;
            }
            cur[0] = c[0];
            cur[2] = Math.max(cur[2], c[2]);
            cur[3] = Math.min(cur[3], c[3]);
            cur[4] = c[4];
            cur[5] = (int) Math.min(Integer.MAX_VALUE, (long) cur[5] + c[5]);
            cur[6] += c[6];
        }
        return out.subList(Math.max(0, out.size() - 120), out.size());
    }

    // ---- funds

    private Reply fundList() throws Exception {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (String[] f : Template.rows(server.file("data", "funds.txt"))) {
            rows.add(new Fund(f).vars());
        }
        return server.site.page("funds.hsml", Template.vars("rows", rows));
    }

    private Reply fundChart(Req r) throws Exception {
        Fund d = fund(codeOf(r, "fund"));
        if (d == null) {
            return server.site.message("基金", "基金" + codeOf(r, "fund") + "不存在。", "基金列表", "/app/fund/list.hsml");
        }
        Map<String, Object> vars = d.vars();
        vars.put("mode", r.p("mode"));
        Reply reply = server.site.page("fund.hsml", vars);
        // the block's title names the benchmark the chart compares the fund with (FundChartView, mode zx)
        reply.header = Blocks.fund(stock(d.bench).name, d.name, d.code,
                new int[] {d.nav, d.cum, d.nav - d.prevNav, d.prevNav, d.prevCum, date(marketDate())},
                d.status, fundHistory(d));
        reply.headerType = 14;
        return reply;
    }

    /** 60 days of {date, nav, cumulative nav, benchmark close}, ending with the previous and the current day. */
    List<int[]> fundHistory(Fund d) throws Exception {
        Stock bench = stock(d.bench);
        List<int[]> days = candles(bench, "day");
        int n = 60;
        double[] nav = new double[n];
        nav[n - 1] = d.nav;
        nav[n - 2] = d.prevNav;
        int seed = seed(d.code);
        for (int k = n - 3; k >= 0; k--) {
            nav[k] = nav[k + 1] / (1 + 0.009 * Math.sin(k * 1.3 + seed));
        }
        List<int[]> out = new ArrayList<int[]>();
        for (int k = 0; k < n; k++) {
            int[] day = days.get(days.size() - n + k);
            int v = (int) Math.round(nav[k]);
            out.add(new int[] {day[0], v, v + d.cum - d.nav, day[4]});
        }
        return out;
    }

    // ---- own stocks and funds

    /** The own list the client sends (codes=#system.sys-stockcode or sys-fundcode), shown as a table. */
    private Reply myList(Req r, String kind) throws Exception {
        String received = r.p("codes");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (String code : received.split("[,;]")) {
            if (kind.equals("stock") && stock(code.trim()) != null) {
                rows.add(stock(code.trim()).vars());
            } else if (kind.equals("fund") && fund(code.trim()) != null) {
                rows.add(fund(code.trim()).vars());
            }
        }
        boolean stocks = kind.equals("stock");
        return server.site.page("mylist.hsml", Template.vars("kind", kind, "rows", rows, "received", received,
                "title", stocks ? "我的自选" : "我的基金",
                "empty", stocks ? "自选股为空：在个股页面用菜单“添加自选”加入。" : "自选基金为空：在基金页面用菜单“添加自选”加入。",
                "detail", stocks ? "/app/quote/stock.hsml" : "/app/fund/chart.hsml"));
    }

    private Reply add(Req r) throws Exception {
        String stk = r.p("stk");
        String fnd = r.p("fund");
        String msg;
        if (!stk.isEmpty()) {
            Stock s = stock(stk);
            msg = s == null ? "代码" + stk + "不存在。" : s.name + "(" + stk + ")已加入自选股。";
            stk = s == null ? "" : stk;
        } else {
            Fund d = fund(fnd);
            msg = d == null ? "基金" + fnd + "不存在。" : d.name + "(" + fnd + ")已加入自选基金。";
            fnd = d == null ? "" : fnd;
        }
        return server.site.page("add.hsml", Template.vars("stk", stk, "fund", fnd, "msg", msg));
    }

    // ---- trading

    private Reply tradeLogin(Req r, String error) throws Exception {
        Session s = server.session(r, true);
        return server.site.page("trade-login.hsml", Template.vars("sid", s.id, "error", error,
                "account", r.p("account"), "type", r.p("login_type").isEmpty() ? "stock" : r.p("login_type")));
    }

    private Reply tradeDoLogin(Req r) throws Exception {
        Session s = server.session(r, false);
        if (s == null) {
            return tradeLogin(r, "会话已失效，请重新登录");
        }
        // asked again without a login (going back to a page kept as cache="update"): a logged-in session's home
        if (s.account != null && r.p("account").isEmpty()) {
            return tradeHome(r);
        }
        for (String[] a : Template.rows(server.file("data", "accounts.txt"))) {
            if (a[0].equals(r.p("account")) && a[1].equals(r.p("tpwd"))) {
                s.account = a[0];
                s.cash = milli(a[3], 2);
                s.holdings.clear();
                s.orders.clear();
                for (String h : a[4].split(";")) {
                    if (h.contains(":")) {
                        s.holdings.put(h.substring(0, h.indexOf(':')), Integer.parseInt(h.substring(h.indexOf(':') + 1)));
                    }
                }
                return tradeHome(r);
            }
        }
        return tradeLogin(r, "资金账号或密码错误");
    }

    private Session trader(Req r) {
        Session s = server.session(r, false);
        return s != null && s.account != null ? s : null;
    }

    private Reply tradeHome(Req r) throws Exception {
        Session s = trader(r);
        if (s == null) {
            return tradeLogin(r, "请先登录交易");
        }
        List<Map<String, Object>> holdings = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Integer> h : s.holdings.entrySet()) {
            Stock st = stock(h.getKey());
            holdings.add(Template.vars("code", h.getKey(), "name", st == null ? "" : st.name, "qty", h.getValue()));
        }
        List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
        for (String o : s.orders) {
            orders.add(Template.vars("text", o));
        }
        String name = "";
        for (String[] a : Template.rows(server.file("data", "accounts.txt"))) {
            name = a[0].equals(s.account) ? a[2] : name;
        }
        return server.site.page("trade-home.hsml", Template.vars("account", s.account, "name", name,
                "cash", String.format("%.2f", s.cash / 100.0), "holdings", holdings, "orders", orders,
                "first", s.holdings.isEmpty() ? "600000" : s.holdings.keySet().iterator().next()));
    }

    private Reply tradeLogout(Req r) throws Exception {
        Session s = server.session(r, false);
        if (s != null) {
            s.account = null;
        }
        return server.site.message("交易", "已退出交易。", "交易登录", "/tzyj_k1/trade/index.ftl");
    }

    /** Shares that can be ordered: for a sale the holding, for a purchase the cash at that price, in lots of 100. */
    private static int available(Session s, Stock st, boolean sell, int price) {
        if (sell) {
            Integer held = s.holdings.get(st.code);
            return held == null ? 0 : held;
        }
        return price <= 0 ? 0 : (int) (s.cash * 10 / price / 100 * 100);
    }

    private int[] limits(Stock st) throws Exception {
        int pct = Site.number(server.site.settings().get("limit-pct"), 10);
        int up = (int) Math.round(st.prevClose * (100 + pct) / 100.0 / 10) * 10;
        int down = (int) Math.round(st.prevClose * (100 - pct) / 100.0 / 10) * 10;
        return new int[] {up, down};
    }

    /** The trade block for a code: price, available quantity, limits, cash, order mode, a new token, error. */
    private byte[] tradeBlock(Session s, Stock st, boolean sell, int price, int error, String message) throws Exception {
        s.token = (s.token + 1) % 30000;
        if (st == null) {
            return Blocks.trade(0, 0, new int[4], "1", s.token, error, message);
        }
        int[] limits = limits(st);
        return Blocks.trade(price, s.account == null ? 0 : available(s, st, sell, price),
                new int[] {st.prevClose, limits[0], limits[1], (int) (s.cash / 100)},
                st.market.equals("SH") ? "1" : "2", s.token, error, message);
    }

    private Stock tradable(String code) throws Exception {
        Stock st = stock(code);
        return st == null || st.index ? null : st;
    }

    private Reply orderPage(Session s, Stock st, boolean sell, int price, String amount, String result,
            int error, String message) throws Exception {
        Reply reply = server.site.page("order.hsml", Template.vars("title", sell ? "卖出" : "买入",
                "result", result, "code", st == null ? "" : st.code, "price", price > 0 ? money(price) : "",
                "amount", amount, "bs", sell ? "2" : "1", "cash", String.format("%.2f", s.cash / 100.0)));
        reply.header = tradeBlock(s, st, sell, price, error, message);
        reply.framed = true;
        return reply;
    }

    private Reply order(Req r) throws Exception {
        Session s = trader(r);
        if (s == null) {
            return tradeLogin(r, "请先登录交易");
        }
        Stock st = tradable(codeOf(r, "stk"));
        return orderPage(s, st, r.p("bs").equals("2"), st == null ? 0 : st.last, "100", "", 0, "");
    }

    /** A field of the order form as the stand-in's order page has it sent: tradeex's default mode (dynamicencrypt 0,
     *  enmethod 0) encrypts it with the forward cipher and the base keys. */
    private static String field(Req r, String name) {
        return r.p(name).isEmpty() ? "" : Ciphers.backward(r.p(name), "BASEKEY1", "BASEKEY2", "BASEKEY3");
    }

    /** qturl: the price and the available quantity for the code (data/x-trade), or an error number and message. */
    private Reply tradeQuote(Req r) throws Exception {
        Session s = server.session(r, false);
        s = s != null ? s : new Session("none");
        Stock st = tradable(field(r, "code"));
        boolean sell = field(r, "bs").equals("2");
        byte[] block;
        if (st == null) {
            block = tradeBlock(s, null, sell, 0, 2001, "证券代码不存在");
        } else {
            int price = st.last;
            if (!r.p("cc").equals("1")) {
                try {
                    price = milli(field(r, "price"), 3);
                } catch (Exception e) {
                    price = st.last;
                }
            }
            block = s.account == null ? tradeBlock(s, st, sell, price, 3001, "请先登录交易")
                    : tradeBlock(s, st, sell, price, 0, "");
        }
        return Reply.raw("data/x-trade", block);
    }

    /** turl: checks the order, books it, and answers with the result, or the error number and message. */
    private Reply submit(Req r) throws Exception {
        Session s = trader(r);
        if (s == null) {
            return tradeLogin(r, "请先登录交易");
        }
        Stock st = tradable(field(r, "code"));
        boolean sell = field(r, "bs").equals("2");
        int price = 0;
        int amount = 0;
        int error = 0;
        String message = "";
        try {
            price = milli(field(r, "price"), 3);
        } catch (Exception e) {
            price = -1;
        }
        try {
            amount = Integer.parseInt(field(r, "amount").trim());
        } catch (Exception e) {
            amount = -1;
        }
        if (st == null) {
            error = 2001;
            message = "证券代码不存在";
        } else if (!field(r, "token").equals(String.valueOf(s.token))) {
            error = 3002;
            message = "委托令牌无效，请重新查询后再委托";
        } else if (price <= 0 || price > limits(st)[0] || price < limits(st)[1]) {
            error = 3003;
            message = "委托价格超出涨跌停范围" + money(limits(st)[1]) + "-" + money(limits(st)[0]);
        } else if (amount <= 0 || (!sell && amount % 100 != 0)) {
            error = 3004;
            message = "委托数量无效，买入须为100股的整数倍";
        } else if (amount > available(s, st, sell, price)) {
            error = 3005;
            message = "委托数量超过可委托数量" + available(s, st, sell, price);
        }
        if (error != 0) {
            return orderPage(s, st, sell, Math.max(price, 0), field(r, "amount"), "委托失败 错误号" + error + "：" + message,
                    error, message);
        }
        int no = 1000 + server.hit("orders");
        long cost = (long) price * amount / 10;
        s.cash += sell ? cost : -cost;
        int held = s.holdings.containsKey(st.code) ? s.holdings.get(st.code) : 0;
        if (held + (sell ? -amount : amount) == 0) {
            s.holdings.remove(st.code);
        } else {
            s.holdings.put(st.code, held + (sell ? -amount : amount));
        }
        String text = "合同号" + no + " " + (sell ? "卖出" : "买入") + " " + st.code + " " + st.name + " " + amount + "股 价格"
                + money(price) + " 委托方式" + field(r, "prop");
        s.orders.add(text);
        return orderPage(s, st, sell, price, String.valueOf(amount), "委托成功 " + text, 0, "委托成功，合同号" + no);
    }
}
