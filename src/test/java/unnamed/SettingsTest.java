package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The settings that live across starts: the site chosen at start-up, the connect type, what exit saves, and the
 * stored data. The tests follow one phone through several starts (Phone.restart()), so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    private static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static final String HOME = "掌上证券";
    private static String standIn;
    private static String down;

    @BeforeClass
    public static void sites() throws IOException {
        Phone.start();
        standIn = Phone.host();
        // Port 0 takes a free loopback port. Once it is closed nothing listens there, so down
        // names a site that can't be reached.
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        down = "127.0.0.1:" + probe.getLocalPort() + ":1:站点一:/app:/";
        probe.close();
    }

    /** Job 1: the start-up site page lists the operators' sites; hiding it and choosing the stand-in's site there
     *  makes "下一步" connect to that site, and the next start goes to it without the site page. */
    @Test
    public void a_siteChosenAtStartIsUsedAndTheStepHiddenNextTime() {
        Phone.waitForTitle("站点选择", 10000);
        // the operators' site lists: China Mobile's and Unicom's site is down, China Telecom's is the stand-in
        Phone.call("setSetting", "sys-cm-iplist", down, true);
        Phone.call("setSetting", "sys-uni-iplist", down, true);
        Phone.call("setSetting", "sys-ct-iplist", standIn, true);
        Phone.call("setSetting", "sys-last-choice", down, true);
        // The site lists are read at start, hence the exit and restart before the site page is
        // used.
        exit();
        Phone.restart();
        Phone.waitForTitle("站点选择", 10000);
        Phone.press(DOWN);
        Phone.press(FIRE); // "隐藏"
        Phone.press(DOWN);
        Phone.press(FIRE); // opens the operator list
        Phone.press(DOWN);
        Phone.press(DOWN);
        Phone.press(FIRE); // China Telecom
        assertEquals("false", Phone.setting("sys-hostset-show"));
        assertEquals(standIn, Phone.setting("sys-curhost"));
        // Counted before "下一步", so the assertion shows that this step reached the server.
        int asked = Phone.server().requests().size();
        Phone.press(DOWN);
        Phone.press(DOWN);
        Phone.press(FIRE); // "下一步"
        Phone.waitForTitle(HOME, 10000);
        assertTrue(Phone.server().requests().size() > asked);

        exit();
        // Only the screens shown after this restart are checked for the site page.
        int before = Phone.shown().size();
        Phone.restart();
        Phone.waitForTitle(HOME, 10000);
        List<Displayable> shown = Phone.shown();
        for (Displayable screen : shown.subList(before, shown.size())) {
            assertFalse("站点选择".equals(screen.getTitle()));
        }
    }

    /** Job 3: exitapp() saves the settings (also those stored for the next start only: save(file), <save mode="file">),
     *  the own-stock list and the traffic counters; the next start finds them. */
    @Test
    public void b_exitSavesSettingsOwnStocksAndTraffic() throws Exception {
        Phone.waitForTitle(HOME, 10000);
        Phone.run("forward(/app/my/add.hsml?stk=600036)");
        Phone.waitForTitle("添加自选", 10000);
        Phone.run("setfont(大字体)");
        Phone.run("forward(/app/settings.hsml?marquee=hide)"); // <save name="sys-marquee" value="hide" mode="file"/>
        Phone.waitForTitle("系统设置", 5000);
        Phone.run("focus(reset)");
        Phone.press(DOWN);
        Phone.press(DOWN);
        Phone.press(FIRE); // skin "皮肤二", save(file)
        Phone.waitForTitle("提示", 5000);
        // Expected totals are the stored counters plus this run's. Exit must fold the run into the
        // stored counters, which the restart then reports unchanged.
        long sent = Long.parseLong(Phone.setting("sys-sentcounth")) + session("brw_up");
        long received = Long.parseLong(Phone.setting("sys-recvcounth")) + session("brw_down");
        assertTrue(received > 0);
        Phone.run("exitapp()");
        ended();
        Phone.restart();
        Phone.waitForTitle(HOME, 10000);
        assertEquals("600036,", Phone.setting("sys-stockcode"));
        assertEquals("大字体", Phone.setting("sys-fontsize"));
        assertEquals("skin-2", Phone.setting("sys-skin"));
        assertEquals("hide", Phone.setting("sys-marquee"));
        // without its headline bar the start page still lays its icon grid out across the screen
        Object content = Phone.field(Phone.current(), "content");
        Object grid = ((Object[]) content.getClass().getMethod("getItems").invoke(content))[0];
        // Up to five seconds for the grid to lay out at the full screen width.
        for (int i = 0; i < 250 && !Phone.field(grid, "itemWidth").equals(Phone.current().getWidth()); i++) {
            Phone.pause(20);
        }
        assertEquals(Phone.current().getWidth(), Phone.field(grid, "itemWidth"));
        assertEquals(sent, Long.parseLong(Phone.setting("sys-sentcounth")));
        assertEquals(received, Long.parseLong(Phone.setting("sys-recvcounth")));
    }

    /** Job 1, later: opensetpage() offers the sites again; the one chosen there is where the next start connects. */
    @Test
    public void c_siteChangedLaterIsUsedAtTheNextStart() {
        Phone.waitForTitle(HOME, 10000);
        Phone.run("opensetpage()");
        Phone.waitForTitle("站点选择", 5000);
        Phone.press(DOWN);
        Phone.press(DOWN);
        Phone.press(FIRE); // opens the operator list, on China Telecom
        Phone.press(UP);
        Phone.press(UP);
        Phone.press(FIRE); // China Mobile
        assertEquals(down, Phone.setting("sys-curhost"));
        Phone.run("exitapp()");
        ended();
        // Counted after the exit: the start toward the unreachable site must send nothing here.
        int asked = Phone.server().requests().size();
        Phone.restart();
        Phone.waitForTitle("提示信息", 10000);
        // The splash is the screen shown just before the prompt.
        assertEquals("LoadingCanvas", Phone.shown().get(Phone.shown().size() - 2).getClass().getSimpleName());
        assertEquals(asked, Phone.server().requests().size());
        // Dismisses the prompt; the splash it returns to is where d_ begins.
        Phone.press(LEFT_SOFT);
        splash();
    }

    /** Waits until the splash is on show (the restarted program's own class, so known by name). */
    private static void splash() {
        long end = System.currentTimeMillis() + 5000;
        // Compared by simple name because the restarted program's LoadingCanvas is a class the
        // test can't refer to directly.
        while (!Phone.current().getClass().getSimpleName().equals("LoadingCanvas")) {
            assertTrue(Phone.describe(Phone.current()), System.currentTimeMillis() < end);
            Phone.pause(20);
        }
    }

    /** Job 2: while the splash connects in vain, its left soft key "设置" opens the connect types; the one chosen
     *  is saved for the next start (the site page is shown again first, so nothing connects through a gateway). */
    @Test
    public void d_connectTypeChosenOnTheSplashIsSavedForTheNextStart() {
        Phone.press(LEFT_SOFT); // "设置" on the splash
        Phone.waitForTitle("代理设置", 5000);
        Phone.press(FIRE); // "wap"
        Phone.waitForTitle("提示", 5000);
        // Still net, because the choice is stored for the next start only.
        assertEquals("net", Phone.setting("sys-connecttype")); // in force after a restart only
        Phone.press(LEFT_SOFT);
        Phone.waitForTitle("代理设置", 5000);
        Phone.press(DOWN);
        Phone.press(DOWN);
        Phone.press(FIRE); // "站点设置"
        Phone.waitForTitle("站点选择", 5000);
        // Shows the site page again at the next start.
        Phone.press(FIRE); // "显示"
        Phone.run("exitapp()");
        ended();
        Phone.restart();
        Phone.waitForTitle("站点选择", 10000);
        assertEquals("wap", Phone.setting("sys-connecttype"));
    }

    /** Job 7: saverms() stores now what a killed program would lose; resetapp() goes back to the shipped settings
     *  but for the connect type, site and launch count; clearapp() wipes all, so the next start is a first start. */
    @Test
    public void e_storedDataSavedResetAndCleared() {
        Phone.waitForTitle("站点选择", 10000);
        Phone.run("setfont(中字体)");
        Phone.run("saverms()");
        Phone.run("setfont(小字体)");
        // Restarting without an exit keeps only what saverms() stored, so 中字体 survives rather than
        // 小字体.
        Phone.restart(); // killed: no exit
        Phone.waitForTitle("站点选择", 10000);
        assertEquals("中字体", Phone.setting("sys-fontsize"));
        // Kept to check that resetapp() leaves the launch count alone.
        String launches = Phone.setting("sys-execcount");

        Phone.run("resetapp()");
        assertEquals(null, Phone.setting("sys-fontsize"));
        assertEquals("127.0.0.1:18080:18081:本地:/app:/", Phone.setting("sys-cm-iplist"));
        assertEquals("wap", Phone.setting("sys-connecttype"));
        assertEquals(down, Phone.setting("sys-curhost"));
        assertEquals(launches, Phone.setting("sys-execcount"));

        Phone.run("clearapp()");
        assertEquals(null, Phone.setting("sys-connecttype"));
        Phone.restart();
        Phone.waitForTitle("站点选择", 10000);
        // After clearapp() the launch count starts over at 1 and the connect type is net again.
        assertEquals("1", Phone.setting("sys-execcount"));
        assertEquals("net", Phone.setting("sys-connecttype"));
    }

    /** The traffic of this run so far, in bytes. */
    private static long session(String counter) {
        String bytes = (String) Phone.call("getStoredValue", counter, false);
        // null, meaning nothing has been counted this run, reads as 0.
        return bytes == null ? 0 : Long.parseLong(bytes);
    }

    /** "退出" (right soft key), confirmed with "确定" (left soft key): the phone's launcher is on show then. */
    private static void exit() {
        Phone.press(RIGHT_SOFT);
        Phone.waitForTitle("确认提示", 5000);
        // the key goes straight to the display: the program ends while it is handled
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(LEFT_SOFT);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(LEFT_SOFT);
        ended();
    }

    /** Waits until the program has ended: the phone's launcher runs instead. */
    private static void ended() {
        long end = System.currentTimeMillis() + 5000;
        // Compared by name because each start loads the program's classes anew. Waits up to five
        // seconds.
        while (MIDletBridge.getCurrentMIDlet().getClass().getName().equals("com.wellebex.me.midlet.Parser")) {
            assertTrue("the program still runs", System.currentTimeMillis() < end);
            Phone.pause(20);
        }
    }
}
