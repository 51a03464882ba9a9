package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * Connecting to a site that is down, from the site page: the error, the splash's hint after the timeout, and the
 * next site tried when sys-http-turn is set.
 */
public class ConnectFailTest {
    /**
     * A loopback site entry: the port and the one above it, a label that the splash puts in its
     * status, then /app and /.
     */
    private static String site(int port, String label) {
        return "127.0.0.1:" + port + ":" + (port + 1) + ":" + label + ":/app:/";
    }

    /**
     * True once the splash has shown its timeout hint.
     */
    private static boolean hint(LoadingCanvas splash) {
        return (Boolean) Phone.field(splash, "timedOut");
    }

    @Test
    public void aDownSiteGivesTheAlertASilentOneTheHintAndWithHttpTurnTheNextSiteIsTried() throws Exception {
        Phone.start();
        Phone.waitForTitle("站点选择", 10000);
        final LoadingCanvas splash = (LoadingCanvas) Phone.shown().get(0);
        String refusing = site(Phone.deadPort(), "关站");
        Phone.pointAt(refusing, refusing);
        Phone.next();
        // A refused connection gives the alert at once, with no timeout.
        assertEquals("当前页面无法打开，请重试，并检查手机信号是否正常，或者退出程序后切换站点后再尝试。", BrowseTest.alert());
        Phone.waitForTitle("站点选择", 5000);

        // a site that takes the connection and never answers
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        String hanging = site(silent.getLocalPort(), "无应答");
        // The silent site first, then the server's own site, which the turn moves to later.
        Phone.pointAt(hanging + "," + Phone.host(), hanging);
        Phone.next();
        Phone.waitFor(splash, 5000);
        assertEquals("net尝试(无应答)...", splash.statusText);
        assertFalse(hint(splash));
        splash.lastInputTime -= 25000; // the 25 seconds of the timeout go by
        for (int i = 0; i < 100 && !hint(splash); i++) {
            Phone.pause(20);
        }
        assertTrue(hint(splash));
        // Nothing has reached the server yet, because the splash is still on the silent site.
        assertEquals(0, Phone.server().requests().size());

        // with sys-http-turn (read at the start: here set on the splash as its start would) the program tries the
        // WAP gateway after the timeout (kept on this machine: the JVM's proxy is the silent socket too), then the
        // next site
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + silent.getLocalPort());
        try {
            Phone.onUi(new Runnable() {
                public void run() {
                    Phone.controller().setSetting("sys-http-turn", "true", true);
                    splash.httpTurn = true;
                }
            });
            // The switch to WAP shows in sys-connecttype; waits up to two seconds for it.
            for (int i = 0; i < 100 && !"wap".equals(Phone.controller().getSetting("sys-connecttype")); i++) {
                Phone.pause(20);
            }
            assertEquals("wap尝试(无应答)...", splash.statusText);
            splash.lastInputTime -= 25000;
            Phone.waitForTitle("掌上证券", 5000);
            // The second site is now current, and the connect type is back to net for it.
            assertEquals(Phone.host(), Phone.controller().getSetting("sys-curhost"));
            assertEquals("net", Phone.controller().getSetting("sys-connecttype"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            silent.close();
        }
    }
}
