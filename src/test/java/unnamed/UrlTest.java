/*
 * Tests AppController's link resolution and skin-variable expansion, and TextUtils' helpers for
 * query encoding, splitting, wrapping, byte conversion and number formatting. Each test gets the
 * shared controller from Phone.controller(). The first test swaps in its own PageInfo as
 * currentPage and restores the saved page in finally, so later code sees the page it had before.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class UrlTest {

    @Test
    public void linksResolveAgainstTheCurrentPageOrTheHostAndItsContextPath() {
        AppController controller = Phone.controller();
        PageInfo saved = controller.currentPage;
        PageInfo page = new PageInfo(controller);
        // The "/app" field of this host string is the context path that the final assertion
        // expects a bare name to resolve under when the current page is local.
        page.host = "127.0.0.1:18080:18081:本地:/app:/";
        page.url = "http://127.0.0.1:18080/app/quote/list.hsml?back=/app/index.hsml";
        controller.currentPage = page;
        try {
            assertEquals("http://127.0.0.1:18080/app/index.hsml", controller.resolveUrl("/app/index.hsml"));
            assertEquals("http://127.0.0.1:18080/app/quote/stock.hsml", controller.resolveUrl("stock.hsml"));
            // The page's own query is dropped when resolving: "./x.hsml?a=1" keeps only its own
            // "?a=1".
            page.url = "http://127.0.0.1:18080/app/quote/list.hsml?p=1";
            assertEquals("http://127.0.0.1:18080/app/quote/x.hsml?a=1", controller.resolveUrl("./x.hsml?a=1"));
            // "../" climbs from /app/quote/ to /app/.
            assertEquals("http://127.0.0.1:18080/app/y.hsml", controller.resolveUrl("../y.hsml"));
            assertEquals("http://127.0.0.1:18080/app/news/z.hsml?a=1", controller.resolveUrl("../news/z.hsml?a=1"));
            // An absolute file URL comes back unchanged.
            assertEquals("file://index.hsml", controller.resolveUrl("file://index.hsml"));
            // from a local page a bare name goes to the host's context path
            page.url = "file://index.hsml";
            assertEquals("http://127.0.0.1:18080/app/stock.hsml", controller.resolveUrl("stock.hsml"));
        } finally {
            controller.currentPage = saved;
        }
    }

    @Test
    public void skinVariablesAreFilledInBeforeTheQueryOnly() {
        AppController controller = Phone.controller();
        // The variable is replaced in the path (becoming skin/skin1/css), but the same token after
        // "?" stays literal.
        assertEquals("file://skin/skin1/css/styles.css?v=%sys-css%",
                controller.expandSkinVars("file://%sys-css%/styles.css?v=%sys-css%"));
        // An unknown variable expands to nothing, which leaves three slashes.
        assertEquals("file:///a.png", controller.expandSkinVars("file://%none%/a.png"));
        // A single "%" with no closing "%" is left as it is.
        assertEquals("file://50%off", controller.expandSkinVars("file://50%off"));
    }

    @Test
    public void queryValuesAreEncodedAsUtf8AndParametersJoinedWithTheRightSeparator() {
        // A space becomes "+", the characters -_.* are kept, and every other character becomes its
        // UTF-8 bytes as %XX.
        assertEquals("a+b-_.*%3D%26%2F%E4%B8%AD", TextUtils.urlEncode("a b-_.*=&/中", "UTF-8"));
        assertEquals("plain", TextUtils.urlEncode("plain", "UTF-8"));
        assertEquals("/q?code=600", TextUtils.addQueryParam("/q", "code", "600"));
        // A trailing "?" gets no second separator.
        assertEquals("/q?code=600", TextUtils.addQueryParam("/q?", "code", "600"));
        assertEquals("/q?a=1&code=600", TextUtils.addQueryParam("/q?a=1", "code", "600"));
        // An empty value leaves the URL untouched.
        assertEquals("/q?a=1", TextUtils.addQueryParam("/q?a=1", "code", ""));
    }

    @Test
    public void textHelpersSplitCountWrapAndConvertAsAsked() {
        Phone.start(); // fonts need MicroEmulator's device
        assertArrayEquals(new String[] {"a", "b"}, TextUtils.splitText("::", "a::b"));
        // With a limit of 2, everything after the first separator stays in the last piece.
        assertArrayEquals(new String[] {"a", "b:c"}, TextUtils.splitTextLimit(":", "a:b:c", 2));
        assertEquals(3, TextUtils.countOccurrences("aaa", "a"));
        // no room left on the first line: the text starts on the next
        assertArrayEquals(new String[] {"ab"}, TextUtils.wrapText("ab", Font.getDefaultFont(), 0, 100));
        // With false, the low byte comes first.
        assertArrayEquals(new byte[] {1, 0, 0, 0}, TextUtils.intToBytes(1, false));
        int[] scaled = new int[4];
        // A 2x1 row stretched to 4x1 repeats each source pixel twice.
        TextUtils.scaleArray(new int[] {1, 2}, 2, 1, 4, 1, scaled);
        assertArrayEquals(new int[] {1, 1, 2, 2}, scaled);
        // The four bytes are read as unsigned, so a top byte of 0x80 gives 2147483648, not a
        // negative value.
        assertEquals(0x80000000L, TextUtils.readLongLE(new byte[] {0, 0, 0, (byte) 0x80}, 0));
        assertEquals("1.0000", TextUtils.formatTenThousandths(10000));
    }
}
