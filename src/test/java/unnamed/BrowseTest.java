package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Browsing the server's pages, as a user does from the program's start: the stand-in on its loopback ports.
 */
public class BrowseTest {
    /**
     * The start page from connect. All tests share it and come back to it with gohome().
     */
    private static ScrollableScreen home;

    @BeforeClass
    public static void connect() {
        home = Phone.connect();
    }

    /** Opens the URL as a page script does, and waits for the new page. */
    static ScrollableScreen open(String url, String title) {
        // Taken before the script runs, so the loop can tell when another screen has replaced it.
        Displayable before = Phone.current();
        Phone.run("forward(" + url + ")");
        // Up to 250 pauses of 20 ms, about five seconds, before the title wait decides.
        for (int i = 0; i < 250 && Phone.current() == before; i++) {
            Phone.pause(20);
        }
        return (ScrollableScreen) Phone.waitForTitle(title, 5000);
    }

    /** Waits for the n-th request that starts so, and returns it. */
    static String await(String prefix, int n) {
        // Polls for about five seconds; the assert then requires exactly n, so an extra request
        // fails as well.
        for (int i = 0; i < 250 && count(prefix) < n; i++) {
            Phone.pause(20);
        }
        assertEquals(n, count(prefix));
        return last(prefix);
    }

    /**
     * Returns the newest request with the prefix, or null when none has it.
     */
    static String last(String prefix) {
        List<String> requests = Phone.server().requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).startsWith(prefix)) {
                return requests.get(i);
            }
        }
        return null;
    }

    /** Dismisses the alert on show and returns its text. */
    static String alert() {
        // The alert's first item holds its message. The left soft key dismisses it, and the loop
        // waits until another screen replaces it.
        AlertScreen alert = Phone.waitFor(AlertScreen.class, 5000);
        String text = Phone.text(alert.content.getItems()[0]);
        Phone.press(Phone.LEFT_SOFT);
        for (int i = 0; i < 250 && Phone.current() == alert; i++) {
            Phone.pause(20);
        }
        return text;
    }

    @Test
    public void theSitePagesNextStepConnectsTheSplashToTheServersStartPage() {
        assertEquals("掌上证券", home.getTitle());
        // The very first request is the start page. The site page is the second screen shown,
        // after the splash.
        assertEquals("GET /app/index.hsml", Phone.server().requests().get(0));
        List<Displayable> shown = Phone.shown();
        assertEquals("站点选择", shown.get(1).getTitle());
        // the splash came back to connect, and is gone
        LoadingCanvas splash = (LoadingCanvas) shown.get(0);
        assertEquals("net尝试(本地)...", splash.statusText);
        // Allows up to two seconds for the splash to stop after the site page has connected.
        for (int i = 0; i < 100 && !splash.stopped; i++) {
            Phone.pause(20);
        }
        assertTrue(splash.stopped);
        Phone.run("gohome()");
        Phone.waitFor(home, 5000);
        assertEquals("未登录", Phone.text(Phone.item("user")));
        // the icon grid is laid out once its icons have come over HTTP
        ImageGrid grid = (ImageGrid) Phone.item("menu");
        // The grid is shorter than 100 until its icons arrive; 144 is its height once laid out.
        for (int i = 0; i < 150 && grid.getItemHeight() < 100; i++) {
            Phone.pause(20);
        }
        assertEquals(144, grid.getItemHeight());
    }

    @Test
    public void linksButtonsMenusShortcutsBackAndHome() {
        open("/app/browse.hsml", "页面浏览");
        Displayable first = Phone.current();
        Phone.focus("链接：本目录的相对链接");
        // The server numbers visits to browse.hsml, so the expected line is one more than the
        // requests so far.
        int n = hits();
        Phone.press(Phone.FIRE);
        Phone.waitForLine("visit", "本页第" + (n + 1) + "次被访问（来自browse）", 5000);
        assertEquals("GET /app/browse.hsml?from=browse", FormTest.last("GET /app/browse"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(first, 5000);

        Phone.focus("open");
        Phone.press(Phone.FIRE);
        Phone.waitForTitle("自动刷新", 5000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForTitle("页面浏览", 5000);

        // the page menu and its submenu, then an item's own submenu
        Phone.menu("前往", "热点资讯");
        Phone.waitForTitle("热点资讯", 5000);
        open("/app/browse.hsml", "页面浏览");
        Phone.focus("sub");
        Phone.menu("操作", "打开表单");
        Phone.waitForTitle("表单", 5000);

        // the touch shortcuts "刷" and "返" under the page
        open("/app/clock.hsml?every=0", "自动刷新");
        ScrollableScreen browse = open("/app/browse.hsml", "页面浏览");
        // Five pixels into the command bar. A tap in the left quarter hits the first shortcut,
        // which reloads; the right quarter hits the second, which goes back.
        int y = (Integer) Phone.field(browse, "commandBarY") + 5;
        n = hits();
        Phone.tap(browse.getWidth() / 4, y);
        Phone.waitForLine("visit", "本页第" + (n + 1) + "次被访问", 5000);
        Phone.tap(browse.getWidth() * 3 / 4, y);
        Phone.waitForTitle("自动刷新", 5000);
        // with three shortcuts, the strip right of the last cell is the last one's
        browse = open("/app/browse.hsml", "页面浏览");
        // Adds the second tab command as a third shortcut.
        browse.addTab((CommandItem) ((ObjectList) Phone.field(browse, "tabs")).get(1));
        Phone.tap(browse.getWidth() - 1, y);
        ScrollableScreen clock = (ScrollableScreen) Phone.waitForTitle("自动刷新", 5000);
        // a page that drops its commands opens no menu
        clock.clearCommands();
        Phone.press(Phone.LEFT_SOFT);
        assertFalse((Boolean) Phone.field(clock, "menuOpen"));

        open("/app/browse.hsml", "页面浏览");
        Phone.focus("home");
        Phone.press(Phone.FIRE);
        Phone.waitFor(home, 5000);
    }

    /**
     * Counts every request naming browse.hsml, whatever its query, to predict the visit number.
     */
    private static int hits() {
        List<String> requests = Phone.server().requests();
        int n = 0;
        for (String request : requests) {
            n += request.contains("/app/browse.hsml") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void anEmptyAMissingAndAnUnreachablePageGiveTheClientsAlerts() {
        open("/app/browse.hsml", "页面浏览");
        Phone.focus("链接：没有内容的页面");
        Phone.press(Phone.FIRE);
        assertEquals("页面没有内容", alert());
        Phone.focus("链接：不存在的页面");
        Phone.press(Phone.FIRE);
        String cannotOpen = "当前页面无法打开，请重试，并检查手机信号是否正常，或者退出程序后切换站点后再尝试。";
        assertEquals(cannotOpen, alert());
        // a host that does not answer: the network error after the start page comes as the same alert
        Phone.run("forward(http://127.0.0.1:" + Phone.deadPort() + "/app/x.hsml)");
        assertEquals(cannotOpen, alert());
        // The failed load leaves the previous page showing.
        assertEquals("页面浏览", Phone.current().getTitle());
    }

    @Test
    public void starKeyRefreshAndUpdateReloadAndAPageRefreshesItselfButNotUnderAnOpenMenu() {
        open("/app/clock.hsml?every=0", "自动刷新");
        // Drops every non-digit of the hits line to get the current request number.
        int n = Integer.parseInt(Phone.text(Phone.item("hits")).replaceAll("\\D", ""));
        // The star key reloads the page.
        Phone.press('*');
        Phone.waitForLine("hits", "本页第" + (n + 1) + "次请求", 5000);
        Phone.focus("reload");
        Phone.press(Phone.FIRE);
        Phone.waitForLine("hits", "本页第" + (n + 2) + "次请求", 5000);
        Phone.focus("update");
        Phone.press(Phone.FIRE);
        Phone.waitForLine("hits", "本页第" + (n + 3) + "次请求（update）", 5000);

        open("/app/clock.hsml?every=1", "自动刷新");
        Displayable before = Phone.current();
        // With every=1 the page must replace itself within three seconds (150 x 20 ms).
        for (int i = 0; i < 150 && Phone.current() == before; i++) {
            Phone.pause(20);
        }
        assertFalse(before == Phone.current());
        // while the menu is open the page stays as it is; it is replaced again once the menu closes
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(((ScrollableScreen) Phone.current()).menuOpen);
        before = Phone.current();
        // 2.2 seconds is longer than the replacement took above, yet with the menu open the screen
        // must stay.
        Phone.pause(2200);
        assertSame(before, Phone.current());
        Phone.press(Phone.RIGHT_SOFT);
        for (int i = 0; i < 150 && Phone.current() == before; i++) {
            Phone.pause(20);
        }
        assertFalse(before == Phone.current());

        // refresh(#system.sys-refresh): the interval the user chose on the page ("5秒")
        Phone.focus("interval");
        Phone.press(Phone.FIRE);
        assertEquals("5秒", Phone.controller().getSetting("sys-refresh"));
        open("/app/clock.hsml?every=sys", "自动刷新");
        before = Phone.current();
        // Four seconds is short of the five chosen; the loop then allows three seconds more.
        Phone.pause(4000);
        assertSame(before, Phone.current());
        for (int i = 0; i < 150 && Phone.current() == before; i++) {
            Phone.pause(20);
        }
        assertFalse(before == Phone.current());
        // "15秒" is fifteen seconds, not five
        Phone.onUi(new Runnable() {
            public void run() {
                Phone.controller().setSetting("sys-refresh", "15秒", true);
            }
        });
        open("/app/clock.hsml?every=sys", "自动刷新");
        before = Phone.current();
        // Six seconds passes five but not fifteen, so an unchanged screen shows the longer
        // interval was read.
        Phone.pause(6000);
        assertSame(before, Phone.current());
        // Leaves a page that does not refresh itself, so later tests are not replaced under them.
        open("/app/clock.hsml?every=0", "自动刷新");
    }

    @Test
    public void theRightSoftKeyOnTheWaitingStripCancelsASlowLoad() {
        ScrollableScreen page = open("/app/clock.hsml?every=0", "自动刷新");
        // The slow page holds back its answer, so the waiting strip is still up when the key is
        // pressed.
        Phone.run("forward(/app/slow.hsml?wait=2)");
        assertTrue((Boolean) Phone.field(page, "alertActive"));
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse((Boolean) Phone.field(page, "alertActive"));
        // Longer than the slow page's wait. Had the load gone on, its page would have replaced
        // this one by now.
        Phone.pause(2500);
        assertSame(page, Phone.current());
        // without the cancel the slow page comes
        Phone.run("forward(/app/slow.hsml?wait=1)");
        Phone.waitForTitle("慢速页面", 5000);
    }

    @Test
    public void tabsTheIconGridATreeBulletListsHotKeysAndTheDedicatedKeys() {
        ScrollableScreen tabs = open("/app/tabs.hsml", "分类行情");
        TabGroup group = (TabGroup) tabs.content.getItems()[0];
        assertEquals(0, group.selectedIndex);
        Phone.menu("切换");
        assertEquals(1, group.selectedIndex);
        // the right key turns to the third tab, whose action loads it anew from the server
        int loads = count("GET /app/tabs.hsml");
        Phone.press(Phone.RIGHT);
        Phone.waitForLine("load", "第" + (loads + 1) + "次载入", 5000);
        assertEquals("GET /app/tabs.hsml?sel=p3", FormTest.last("GET /app/tabs.hsml"));

        Phone.run("gohome()");
        Phone.waitFor(home, 5000);
        ImageGrid grid = (ImageGrid) Phone.item("menu");
        // The keys below need the grid laid out, which waits for its icons.
        for (int i = 0; i < 150 && grid.getItemHeight() < 100; i++) {
            Phone.pause(20);
        }
        // Two steps down from the first icon reach the help entry.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForTitle("帮助", 5000);
        TreeView tree = (TreeView) Phone.item("topics");
        int shown = tree.size();
        // Fire on the focused node opens it, adding two entries.
        Phone.press(Phone.FIRE);
        assertEquals(shown + 2, tree.size());
        BulletList bullets = (BulletList) Phone.item("hotkeys");
        assertEquals(3, bullets.getChildren().length);

        // page hot keys
        open("/app/widgets.hsml", "控件");
        Phone.press('2');
        Phone.waitForTitle("分类行情", 5000);
        open("/app/widgets.hsml", "控件");
        Phone.press('5');
        Phone.waitForTitle("帮助", 5000);

        // the phone's market, trade, news and help keys
        String[] titles = {"行情中心", "交易登录", "热点资讯", "帮助"};
        // Key codes 1002 to 1005 map in order onto the titles array.
        for (int key = 1002; key <= 1005; key++) {
            open("/app/more.hsml", "更多服务");
            Phone.press(key);
            Phone.waitForTitle(titles[key - 1002], 5000);
        }
        assertEquals("GET /tzyj_k1/trade/index.ftl?login_type=stock", FormTest.last("GET /tzyj_k1/trade"));
    }

    /** A page's numbered list keeps a hidden entry's row, so the next marker stands at its own entry; a rule
     *  (hr) takes its thickness and is drawn to its line's right border. */
    @Test
    public void aListsMarkersStandAtTheirRowsPastAHiddenEntryAndARuleSpansItsLine() {
        BulletList list = new BulletList();
        StringItem hidden = new StringItem(null, "甲", Theme.textStyle);
        StringItem next = new StringItem(null, "乙", Theme.textStyle);
        list.addChild(hidden);
        list.addChild(next);
        hidden.setVisible(false);
        FillBar rule = new FillBar(500, 3, 0, Theme.getInstance().createSpacerStyle());
        Image image = Image.createImage(176, 80);
        list.paint(0, 0, 0, 176, image.getGraphics());
        rule.paint(10, 70, 10, 176, image.getGraphics());
        // the marker column in the next entry's row, and the rule's last pixel (its line ends at 173)
        int[] marker = new int[(list.insetX + next.posX) * 8];
        image.getRGB(marker, 0, marker.length / 8, 0, list.insetY + next.posY + 2, marker.length / 8, 8);
        int ink = 0;
        for (int pixel : marker) {
            ink += pixel != -1 ? 1 : 0;
        }
        assertTrue(ink > 0);
        assertEquals(3, rule.height);
        // Pixel 172 in the rule's third row (70 + 2): just inside the line's end at 173.
        image.getRGB(marker, 0, 1, 172, 72, 1, 1);
        assertTrue(marker[0] != -1);
    }

    static int count(String prefix) {
        int n = 0;
        for (String request : Phone.server().requests()) {
            n += request.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theNewsMarqueeAndHeadlineBarMoveOnWithEachUpdateFromTheServer() {
        ScrollableScreen news = open("/tzyj_k1/hotinfo/index.ftl?every=1", "热点资讯");
        String round = Phone.text(Phone.item("round"));
        String headline = news.table.current.getText();
        String marquee = (String) Phone.field(news, "scrollText");
        // The next round is one past the hotinfo requests so far.
        Phone.waitForLine("round", "第" + (count("GET /tzyj_k1/hotinfo") + 1) + "次更新", 5000);
        news = (ScrollableScreen) Phone.current();
        assertFalse(round.equals(Phone.text(Phone.item("round"))));
        assertFalse(headline.equals(news.table.current.getText()));
        assertFalse(marquee.equals(Phone.field(news, "scrollText")));
        // After an update the marquee shows the headline bar's current headline.
        assertEquals(news.table.current.getText(), Phone.field(news, "scrollText"));
        open("/app/more.hsml", "更多服务");
    }

    /** The start page's headline bar: a headline scrolls up through its one row and the next follows at once,
     *  drawn whole in the bar, white on blue. */
    @Test
    public void theHeadlineBarScrollsEachHeadlineThroughItsRowThenShowsTheNext() {
        ScrollableScreen page = open("/app/index.hsml", "掌上证券");
        int top = (Integer) Phone.field(page, "listTop");
        int row = (Integer) Phone.field(page, "rowHeight");
        // the screen's tick, past the render thread's clock, a scroll step at a time
        long now = System.currentTimeMillis() + 100000000L;
        String headline = page.table.current.getText();
        int changes = 0;
        int scrolled = 0;
        // At most 1000 ticks, stopping at the second headline change.
        for (int i = 0; i < 1000 && changes < 2; i++, now += InfoMarquee.scrollMillis) {
            page.tick(now, new Bounds());
            // Scroll distance is measured only between the first and second change, as listTop
            // minus listOffset. It must reach the row height plus 2.
            scrolled = Math.max(scrolled, changes == 1 ? top - (Integer) Phone.field(page, "listOffset") : 0);
            changes += headline.equals(page.table.current.getText()) ? 0 : 1;
            headline = page.table.current.getText();
        }
        assertEquals(2, changes);
        assertEquals(row + 2, scrolled);
        int[] bar = new int[page.getWidth() * row];
        QuoteTest.paint().getRGB(bar, 0, page.getWidth(), 0, top, page.getWidth(), row);
        int light = 0;
        for (int pixel : bar) {
            // Counts pixels with red above 0x80. On the blue bar only the white text raises red.
            light += (pixel >> 16 & 0xff) > 0x80 ? 1 : 0;
        }
        // The bottom-right pixel is the bar's pure blue.
        assertEquals(0x0000ff, bar[bar.length - 1] & 0xffffff);
        assertTrue(light > 20);
    }

    @Test
    public void aLinkToAnotherHostAndThatHostsOwnRelativeLinks() {
        open("/app/hosts.hsml", "站点与跳转");
        Phone.focus("去另一站点（资讯站）");
        Phone.press(Phone.FIRE);
        // The other host listens two ports above the main one.
        Phone.waitForLine("host", "资讯站 127.0.0.1:" + (Phone.port() + 2) + " 第1页", 5000);
        Phone.focus("站内相对链接");
        Phone.press(Phone.FIRE);
        Phone.waitForLine("host", "资讯站 127.0.0.1:" + (Phone.port() + 2) + " 第2页", 5000);
        Phone.focus("回到主站");
        Phone.press(Phone.FIRE);
        Phone.waitForTitle("掌上证券", 5000);
        // back on the first host, its relative links resolve there again
        open("/app/hosts.hsml", "站点与跳转");
        assertEquals("本站 127.0.0.1:" + Phone.port(), Phone.text(Phone.item("here")));
    }

    @Test
    public void withTheSocketServiceSetPagesComeThroughTheStandInsSocketPort() {
        // Set on the UI thread. The finally block resets it, so later tests use the default
        // service again.
        Phone.onUi(new Runnable() {
            public void run() {
                Phone.controller().setSetting("sys-net-service", "socket", true);
            }
        });
        try {
            open("/app/browse.hsml", "页面浏览");
            // Over the socket service the request names the full URL with X-hs-type=2 added.
            assertEquals("SOCKET http://127.0.0.1:" + Phone.port() + "/app/browse.hsml?X-hs-type=2", FormTest.last("SOCKET"));
        } finally {
            Phone.onUi(new Runnable() {
                public void run() {
                    Phone.controller().setSetting("sys-net-service", "", true);
                }
            });
        }
    }
}
