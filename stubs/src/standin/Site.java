/*
 * Stand-in for the broker's quote and trading server (the real one can't be had); test and demo use only.
 * The general pages: home, browsing, refresh, slow page, forms and echo, login with the verification picture,
 * tabs and widgets, news, help, another host, the cipher keys, images, the settings and phone-function pages.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandIn.Reply;
import standin.StandIn.Req;
import standin.StandIn.Session;

final class Site {
    private final StandIn server;

    Site(StandIn server) {
        this.server = server;
    }

    Reply answer(Req r) throws Exception {
        switch (r.path) {
            case "/app/index.hsml": return home(r);
            case "/app/more.hsml": return more();
            case "/app/browse.hsml": return browse(r);
            case "/app/empty.hsml": return page("empty.hsml", Template.vars());
            case "/app/clock.hsml": return clock(r);
            case "/app/slow.hsml": return slow(r);
            case "/app/form.hsml": return form(r);
            case "/app/echo.hsml": return echo(r);
            case "/app/login.hsml": return login(r, "");
            case "/app/dologin.hsml": return doLogin(r);
            case "/app/account.hsml": return account(r);
            case "/app/logout.hsml": return logout(r);
            case "/app/captcha.png": return captcha(r);
            case "/app/img/icon.png": return Reply.raw("image/png", Images.icon(number(r.p("i"), 0), number(r.p("size"), 32)));
            case "/app/tabs.hsml": return tabs(r);
            case "/app/widgets.hsml": return widgets();
            case "/tzyj_k1/hotinfo/index.ftl": return newsList(r);
            case "/app/news.hsml": return article(r);
            case "/tzyj_k1/help/default.ftl": return help();
            case "/app/hosts.hsml": return hosts(r);
            case "/other/index.hsml":
            case "/other/page.hsml": return otherHost(r);
            case "/app/keys.hsml": return keys(r);
            case "/app/keyecho.hsml": return keyEcho(r);
            case "/app/settings.hsml": return page("settings.hsml", Template.vars("marquee", r.p("marquee")));
            case "/app/alerts.hsml": return page("alerts.hsml", Template.vars("now", System.currentTimeMillis(),
                    "ip", r.localIp, "port", server.port));
            default:
                Reply reply = message("页面不存在", "没有这个页面：" + r.path);
                reply.status = 404;
                return reply;
        }
    }

    // ---- shared helpers

    Reply page(String template, Map<String, Object> vars) throws Exception {
        return Reply.page(Template.render(Template.read(server.file("pages", template)), vars));
    }

    /** A page of text lines (ids l1, l2, ...) and links given as label, href pairs after the lines. */
    Reply message(String title, String... linesThenLinks) throws Exception {
        List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> links = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < linesThenLinks.length; i++) {
            String s = linesThenLinks[i];
            if (i + 1 < linesThenLinks.length && linesThenLinks[i + 1].startsWith("/")) {
                links.add(Template.vars("label", s, "href", linesThenLinks[++i]));
            } else {
                lines.add(Template.vars("id", "l" + (lines.size() + 1), "text", s));
            }
        }
        return page("message.hsml", Template.vars("title", title, "lines", lines, "links", links));
    }

    Map<String, String> settings() throws Exception {
        return Template.props(server.file("data", "server.txt"));
    }

    List<String[]> data(String name) throws Exception {
        return Template.rows(server.file("data", name));
    }

    static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private List<Map<String, Object>> news() throws Exception {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (String[] row : data("news.txt")) {
            items.add(Template.vars("id", row[0], "title", row[1], "text", row[2]));
        }
        return items;
    }

    // ---- pages

    private Reply home(Req r) throws Exception {
        Session s = server.session(r, false);
        boolean in = s != null && s.user != null;
        Map<String, String> settings = settings();
        List<Map<String, Object>> headlines = news();
        StringBuilder indexes = new StringBuilder();
        for (Market.Stock stock : server.market.stocks()) {
            if (stock.index) {
                indexes.append(indexes.length() > 0 ? "," : "").append(stock.code);
            }
        }
        return page("index.hsml", Template.vars(
                "title", settings.get("title"), "welcome", settings.get("welcome"),
                "now", System.currentTimeMillis(), "news", headlines.subList(0, Math.min(5, headlines.size())),
                "indexes", indexes.toString(),
                "loginCaption", in ? "账户" : "登录",
                "loginAction", in ? "forward(/app/account.hsml)" : "forward(/app/login.hsml)",
                "statusIcon", in ? "file://skin/skin1/images/online.png" : "",
                "userLine", in ? "已登录：" + s.user : "未登录"));
    }

    private Reply more() throws Exception {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (String[] row : data("menu.txt")) {
            items.add(Template.vars("label", row[0], "href", row[1]));
        }
        return page("more.hsml", Template.vars("items", items));
    }

    private Reply browse(Req r) throws Exception {
        return page("browse.hsml", Template.vars("n", server.hit("browse"), "from", r.p("from")));
    }

    private Reply clock(Req r) throws Exception {
        String every = r.p("every");
        String onload = "";
        String mode = "不自动刷新";
        if (every.equals("sys")) {
            onload = "refresh(#system.sys-refresh)";
            mode = "按设置 sys-refresh 自动刷新";
        } else if (number(every, 0) > 0) {
            onload = "refresh(" + number(every, 0) + ")";
            mode = "每" + number(every, 0) + "秒自动刷新";
        }
        return page("clock.hsml", Template.vars("onload", onload, "mode", mode, "every", every,
                "time", now("HH:mm:ss"), "hits", server.hit("clock"), "via", r.p("via")));
    }

    private Reply slow(Req r) throws Exception {
        int wait = Math.max(0, Math.min(60, number(r.p("wait"), 5)));
        Thread.sleep(wait * 1000L);
        return message("慢速页面", "服务器等待了" + wait + "秒才应答。", "返回首页", "/app/index.hsml");
    }

    private Reply form(Req r) throws Exception {
        return page("form.hsml", Template.vars("look", r.p("look"), "by", r.p("by"), "hits", server.hit("form")));
    }

    private Reply echo(Req r) throws Exception {
        List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
        for (String[] f : r.fields) {
            fields.add(Template.vars("src", f[0].equals("body") ? "POST" : "GET", "name", f[1], "value", f[2]));
        }
        return page("echo.hsml", Template.vars("method", r.method, "path", r.path, "fields", fields,
                "session", r.sid == null ? "" : r.sid, "hstype", r.hsType == null ? "" : r.hsType));
    }

    private Reply login(Req r, String error) throws Exception {
        Session s = server.session(r, true);
        return page("login.hsml", Template.vars("sid", s.id, "error", error, "user", r.p("user")));
    }

    private Reply doLogin(Req r) throws Exception {
        Session s = server.session(r, false);
        if (s == null) {
            return login(r, "会话已失效，请重新登录");
        }
        String code = s.captcha;
        s.captcha = null;
        if (code == null || !code.equals(r.p("vcode"))) {
            return login(r, "验证码错误，请重新输入");
        }
        for (String[] u : data("users.txt")) {
            if (u[0].equals(r.p("user")) && u[1].equals(r.p("pwd"))) {
                s.user = u[0];
                return page("welcome.hsml", Template.vars("user", u[0], "name", u[2], "level", u[3],
                        "stocks", u[4], "funds", u[5]));
            }
        }
        return login(r, "用户名或密码错误");
    }

    private Reply account(Req r) throws Exception {
        Session s = server.session(r, false);
        if (s == null || s.user == null) {
            return message("我的账户", "您还没有登录。", "登录", "/app/login.hsml");
        }
        return page("account.hsml", Template.vars("user", s.user, "sid", s.id, "u", r.p("u"), "lv", r.p("lv")));
    }

    private Reply logout(Req r) throws Exception {
        Session s = server.session(r, false);
        if (s != null) {
            s.user = null;
        }
        return page("logout.hsml", Template.vars());
    }

    private Reply captcha(Req r) throws Exception {
        String code = String.format("%04d", server.random.nextInt(10000));
        Session s = server.session(r, false);
        if (s != null) {
            s.captcha = code;
        }
        return Reply.raw("image/png", Images.code(code));
    }

    private Reply tabs(Req r) throws Exception {
        List<Map<String, Object>> sh = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> sz = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> idx = new ArrayList<Map<String, Object>>();
        for (Market.Stock stock : server.market.stocks()) {
            (stock.index ? idx : stock.market.equals("SH") ? sh : sz).add(stock.vars());
        }
        String sel = r.p("sel").isEmpty() ? "p1" : r.p("sel");
        return page("tabs.hsml", Template.vars("sel", sel, "sh", sh, "sz", sz, "idx", idx,
                "hits", server.hit("tabs")));
    }

    private Reply widgets() throws Exception {
        List<Map<String, Object>> sh = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> sz = new ArrayList<Map<String, Object>>();
        for (Market.Stock stock : server.market.stocks()) {
            if (!stock.index) {
                (stock.market.equals("SH") ? sh : sz).add(stock.vars());
            }
        }
        return page("widgets.hsml", Template.vars("sh", sh, "sz", sz, "news", news()));
    }

    /** News with its marquee and headline bar; every reload moves both on by one headline. */
    private Reply newsList(Req r) throws Exception {
        int seq = server.hit("news");
        List<Map<String, Object>> items = news();
        List<Map<String, Object>> rotated = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < items.size(); i++) {
            rotated.add(items.get((seq - 1 + i) % items.size()));
        }
        int every = number(r.p("every"), 30);
        return page("news.hsml", Template.vars("every", every, "seq", seq, "items", items, "rotated", rotated,
                "first", items.get(0).get("title"), "current", rotated.get(0).get("title")));
    }

    private Reply article(Req r) throws Exception {
        for (Map<String, Object> item : news()) {
            if (item.get("id").equals(r.p("id"))) {
                List<String> parts = new ArrayList<String>();
                for (String sentence : ((String) item.get("text")).split("。")) {
                    if (!sentence.trim().isEmpty()) {
                        parts.add(sentence.trim() + "。");
                    }
                }
                parts.add("返回资讯");
                parts.add("/tzyj_k1/hotinfo/index.ftl");
                return message((String) item.get("title"), parts.toArray(new String[0]));
            }
        }
        return message("资讯", "没有这条资讯。", "返回资讯", "/tzyj_k1/hotinfo/index.ftl");
    }

    private Reply help() throws Exception {
        Map<String, List<Map<String, Object>>> topics = new LinkedHashMap<String, List<Map<String, Object>>>();
        for (String[] row : data("help.txt")) {
            if (!topics.containsKey(row[0])) {
                topics.put(row[0], new ArrayList<Map<String, Object>>());
            }
            topics.get(row[0]).add(Template.vars("text", row[1]));
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, List<Map<String, Object>>> e : topics.entrySet()) {
            list.add(Template.vars("topic", e.getKey(), "lines", e.getValue(), "tid", "t" + (list.size() + 1)));
        }
        return page("help.hsml", Template.vars("topics", list));
    }

    private Reply hosts(Req r) throws Exception {
        return page("hosts.hsml", Template.vars("ip", r.localIp, "port", server.port,
                "otherPort", server.port + 2, "otherSock", server.port + 3));
    }

    /** The second "host" (port + 2, context /other): its pages name their own host with pagebase. */
    private Reply otherHost(Req r) throws Exception {
        int n = number(r.p("n"), 1);
        return page("other.hsml", Template.vars("ip", r.localIp, "port", r.localPort, "sock", r.localPort + 1,
                "mainPort", server.port, "mainSock", server.port + 1, "n", n, "next", n + 1,
                "session", r.sid == null ? "没有收到会话" : "收到会话 " + r.sid));
    }

    /** The keys for the form ciphers (from data/server.txt; sn1-sn3 encrypted under the client's random number
     *  rnd), and a form with fields sent encrypted or signed. */
    private Reply keys(Req r) throws Exception {
        Map<String, String> k = settings();
        String[] issuing = {"20100726", "20100727", r.p("rnd")};
        return page("keys.hsml", Template.vars("sn", k.get("des-sn"), "dn", k.get("des-dn"),
                "enmethod", k.get("enmethod"), "sn1", Ciphers.forward(k.get("sn1"), issuing),
                "sn2", Ciphers.forward(k.get("sn2"), issuing), "sn3", Ciphers.forward(k.get("sn3"), issuing),
                "ec", k.get("encryptcode"), "rnd", r.p("rnd")));
    }

    /** What the keys form sent, each field as received and as the server reads it back with its keys. */
    private Reply keyEcho(Req r) throws Exception {
        Map<String, String> k = settings();
        List<String> lines = new ArrayList<String>();
        for (String[] f : r.fields) {
            String v = f[2];
            String read = f[1].equals("signed") ? Ciphers.sign(v, k.get("des-sn"), k.get("des-dn"), k.get("encryptcode"))
                    : f[1].equals("static") ? Ciphers.sign(v, "20090101", "20090102", "20090103")
                    : f[1].equals("fixed") ? Ciphers.backward(v, "20100817", "20100827", "20100901")
                    : f[1].equals("issued") ? Ciphers.backward(v, k.get("sn1"), k.get("sn2"), k.get("sn3")) : v;
            lines.add(f[1] + "=" + v + " 读作 " + read);
        }
        return message("服务器收到的密文", lines.toArray(new String[0]));
    }
}
