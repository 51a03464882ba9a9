package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * What a settings page of the server does in the program itself: alerts and confirmations, the status bar,
 * personal settings, showing and hiding items, the traffic counters, and handing off to the phone, on the
 * stand-in's settings page and its page of alerts and phone functions.
 */
public class PageSettingsTest {
    /**
     * The emulator's negative codes for the navigation and soft keys, the same values Phone uses.
     */
    private static final int DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static final String TITLE = "系统设置";
    private static final String ALERTS = "提示与手机功能";

    private static ScrollableScreen open() {
        Displayable before = Phone.connect();
        Phone.run("forward(/app/settings.hsml)");
        return again(before);
    }

    /** Waits until a new settings page is on show (after the one given). */
    private static ScrollableScreen again(Displayable before) {
        long end = System.currentTimeMillis() + 5000;
        // A reload shows the same title, so the screen must also be a new object.
        while (Phone.current() == before || !TITLE.equals(Phone.current().getTitle())) {
            // On timeout the message names what is on show.
            assertTrue(Phone.describe(Phone.current()), System.currentTimeMillis() < end);
            Phone.pause(20);
        }
        return (ScrollableScreen) Phone.current();
    }

    private static Item item(String id) {
        // Looks through the top-level items only, not inside groups.
        for (Item item : ((ScrollableScreen) Phone.current()).content.getItems()) {
            if (id.equals(item.id)) {
                return item;
            }
        }
        throw new AssertionError("no item " + id);
    }

    /** Job 4: alert(text,type,ms) of each type, one that leaves by itself, confirm() running its OK or its cancel
     *  script, an item hidden, shown and focused by script, and the page's status bar with the server's clock and
     *  the start page's new-message icon. */
    @Test
    public void alertsConfirmationsAndTheStatusBar() throws Exception {
        Phone.connect();
        // Taken before the page is asked for, so the server's clock on the status bar falls
        // between this time and the check.
        long asked = System.currentTimeMillis();
        BrowseTest.open("/app/alerts.hsml", ALERTS);
        AlertType[] types = {AlertType.ERROR, AlertType.INFO, AlertType.WARNING, AlertType.CONFIRMATION};
        String[] buttons = {"error", "info", "warning", "confirmation"};
        for (int kind = 0; kind < 4; kind++) {
            Phone.focus(buttons[kind]);
            Phone.press(FIRE);
            // Each button brings up an alert of its own AlertType.
            assertSame(types[kind], Phone.waitFor(AlertScreen.class, 5000).type);
            Phone.press(LEFT_SOFT);
            Phone.waitForTitle(ALERTS, 5000);
        }
        Phone.focus("timed");
        Phone.press(FIRE);
        Phone.waitFor(AlertScreen.class, 5000);
        // No key is pressed here: the timed alert goes back to the page by itself.
        Phone.waitForTitle(ALERTS, 5000);

        Phone.focus("ask");
        Phone.press(FIRE);
        Phone.waitForTitle("确认提示", 5000);
        Phone.press(LEFT_SOFT); // 确定
        Phone.waitForTitle(ALERTS, 5000);
        // The OK script hides tip; the cancel script below shows it again.
        assertTrue(item("tip").hidden);
        Phone.focus("ask");
        Phone.press(FIRE);
        Phone.waitForTitle("确认提示", 5000);
        Phone.press(RIGHT_SOFT); // 返回
        Phone.waitForTitle(ALERTS, 5000);
        assertFalse(item("tip").hidden);
        Phone.focus("tofirst");
        Phone.press(FIRE);
        // tofirst moves the focus to the page's first item, "error".
        assertSame(item("error"), Phone.focused());

        // statusBarInstance is private and static, hence reflection and get(null).
        Field bar = ScrollableScreen.class.getDeclaredField("statusBarInstance");
        bar.setAccessible(true);
        SimpleDateFormat minute = new SimpleDateFormat("HH:mm");
        // The clock reads in GMT+8; the minute can roll over between asking and checking, so
        // either minute passes.
        minute.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String clock = ((StatusBar) bar.get(null)).text;
        assertTrue(clock, clock.equals(minute.format(new Date(asked))) || clock.equals(minute.format(new Date())));
        assertNotNull(ScrollableScreen.menuIcon);
    }

    /** Job 5: the font size, the skin (saved for the next start), the refresh interval, and an item focused by
     *  script. */
    @Test
    public void fontSkinRefreshIntervalAndItemsShownHiddenFocused() {
        ScrollableScreen page = open();
        AppController controller = Phone.controller();
        Phone.run("focus(big)");
        // focus(big) sets the page's focus, not just a group's.
        assertSame(item("big"), page.getFocusedItem());
        Phone.press(FIRE); // "大字体"
        // The font size is stored as the label of the chosen entry.
        assertEquals("大字体", controller.getSetting("sys-fontsize"));
        assertEquals(Font.SIZE_LARGE, Theme.currentSmallFont.getSize());

        Phone.run("focus(reset)"); // focus() finds items, not the choice groups that hold them
        Phone.press(DOWN);
        Phone.press(DOWN);
        Phone.press(FIRE); // "皮肤二"
        Phone.waitForTitle("提示", 5000);
        assertEquals("skin-1", controller.getSetting("sys-skin")); // in force after a restart only
        Phone.waitForTitle(TITLE, 5000); // the alert leaves by itself

        Phone.press(DOWN);
        Phone.press(FIRE); // "5秒"
        assertEquals("5秒", controller.getSetting("sys-refresh"));
        Phone.run("refresh(#system.sys-refresh)");
        // Refreshing by the stored interval turns the page's automatic refresh on.
        assertTrue(controller.currentPage.autoRefresh);
    }

    /** Job 6: the page shows the traffic totals (kB) and since when they count; "流量清零" resets them and shows
     *  the page again. */
    @Test
    public void trafficCountersShownAndReset() {
        ScrollableScreen page = open();
        AppController controller = Phone.controller();
        // Loading pages has already counted more than 1 received.
        int received = Integer.parseInt(controller.getSetting("sys-recvcounth"));
        assertTrue(received > 1);
        // The labels show the stored totals as they are.
        assertEquals(controller.getSetting("sys-recvcounth"), item("received").label);
        assertEquals(controller.getSetting("sys-sentcounth"), item("sent").label);
        Phone.run("focus(reset)");
        Phone.press(FIRE);
        // The page is shown again as a new screen with the same title.
        again(page);
        // counted again from zero: only the page asked for since
        assertTrue(Integer.parseInt(item("received").label) < received);
        assertEquals("0", item("sent").label);
        // The start of counting is shown as "yyyy-MM-dd HH:mm".
        assertTrue(item("since").label, item("since").label.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    /** Job 8: a page in the phone's browser (wap://, opensystembrowser), a call (tel://) and an SMS (sms://): the
     *  phone is asked to handle the first three; the SMS result is shown (the emulator's messaging can't send);
     *  a number that isn't one gives the client's alert. */
    @Test
    public void phoneBrowserCallAndSms() {
        Phone.connect();
        BrowseTest.open("/app/alerts.hsml", ALERTS);
        final List<String> handed = new ArrayList<String>();
        // Keeps the last word of each emulator message, which is the address the phone was asked
        // to open.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                synchronized (handed) {
                    // Messages can arrive on another thread, so the list is only changed and read
                    // under its own lock.
                    handed.add(text.substring(text.lastIndexOf(' ') + 1));
                }
            }
        });
        for (String handOff : new String[] {"在手机浏览器中打开（wap）", "browser", "拨打13800138000"}) {
            Phone.focus(handOff);
            Phone.press(FIRE);
        }
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for the three hand-offs; the assertions then name those that never came.
        while (handed.size() < 3 && System.currentTimeMillis() < end) {
            Phone.pause(20);
        }
        synchronized (handed) {
            // Both the wap link and opensystembrowser reach the phone as http addresses on the
            // server's port.
            assertTrue(handed.toString(), handed.contains("http://127.0.0.1:" + Phone.port() + "/app/index.hsml"));
            assertTrue(handed.toString(), handed.contains("http://127.0.0.1:" + Phone.port() + "/tzyj_k1/help/default.ftl"));
            assertTrue(handed.toString(), handed.contains("tel:13800138000"));
        }

        Phone.focus("发短信给13800138000");
        Phone.press(FIRE);
        assertEquals("短消息发送失败！", text(Phone.waitForTitle("提示", 5000)));
        Phone.press(LEFT_SOFT);
        Phone.waitForTitle(ALERTS, 5000);
        Phone.focus("发短信给无效号码");
        Phone.press(FIRE);
        assertEquals("请输入有效手机号码!", text(Phone.waitForTitle("提示信息", 5000)));
    }

    private static String text(Object alert) {
        // The alert's message is its first item.
        return ((StringItem) ((AlertScreen) alert).content.getItems()[0]).getText();
    }
}
