package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Forms, login and the form ciphers against the stand-in, typed on the keypad as a user does.
 */
public class FormTest {
    @BeforeClass
    public static void connect() {
        Phone.connect();
    }

    /** The last request that starts so, without the session the client adds once it has one. */
    static String last(String prefix) {
        // The session id sits in the path after ";jsessionid=" up to the query or the space, so
        // "GET /app/echo.hsml;jsessionid=A?stk=1" compares as "GET /app/echo.hsml?stk=1" whether
        // or not a session exists yet.
        return BrowseTest.last(prefix).replaceAll(";jsessionid=[^? ]*", "");
    }

    @Test
    public void aFormGoesByGetAndByPostClearsAndWantsItsRequiredFields() {
        BrowseTest.open("/app/form.hsml", "表单");
        Phone.focus("stk");
        Phone.type("600000");
        Phone.focus("get");
        Phone.press(Phone.FIRE);
        Phone.waitForTitle("服务器收到的内容", 5000);
        // An exact match, so the order of the parameters in the query counts as well as their
        // values.
        assertEquals("GET /app/echo.hsml?stk=600000&mkt=SH&kind=A", last("GET /app/echo"));

        BrowseTest.open("/app/form.hsml", "表单");
        Phone.focus("stk");
        Phone.type("600000");
        Phone.focus("clear");
        Phone.press(Phone.FIRE);
        // The clear button empties what was typed into stk.
        assertEquals("", ((TextEditor) Phone.item("stk")).getText());
        Phone.focus("get");
        Phone.press(Phone.FIRE);
        // stk was just cleared, so the GET stops at the client's alert for an empty field instead
        // of leaving the page.
        assertEquals("输入框不能为空", BrowseTest.alert());

        Phone.focus("who");
        // One press each on the letter keys: 2 gives "a" and 3 gives "d", so the body carries
        // who=ad.
        Phone.type("23");
        Phone.focus("post");
        Phone.press(Phone.FIRE);
        Phone.waitForTitle("服务器收到的内容", 5000);
        // The POST body ends with "&" after the last field, and the path carries no query.
        assertEquals("POST /app/echo.hsml who=ad&", last("POST /app/echo"));
    }

    /** A touch on the on-screen keyboard's bottom border works its bottom row, here the mode key. */
    @Test
    public void theOnScreenKeyboardTakesATouchOnItsBottomBorder() {
        ScrollableScreen page = BrowseTest.open("/app/form.hsml", "表单");
        Phone.focus("note");
        Phone.press(Phone.FIRE);
        QuoteTest.paint();
        // Read before the tap so the assertion can see the mode change.
        int mode = (Integer) Phone.field(page, "inputMode");
        // One pixel in from the keyboard's left edge, on the row just below keyboardY +
        // keyboardHeight, which is its bottom border.
        Phone.tap((Integer) Phone.field(page, "keyboardX") + 1,
                (Integer) Phone.field(page, "keyboardY") + (Integer) Phone.field(page, "keyboardHeight"));
        assertTrue(mode != (Integer) Phone.field(page, "inputMode"));
    }

    @Test
    public void withTheFormDigestOnAPostedFormsDigestStartsTheQuery() {
        BrowseTest.open("/app/form.hsml", "表单");
        Phone.focus("who");
        Phone.type("23");
        // formMd5Check is a static switch of the whole program; the finally turns it off even when
        // the wait fails, so later tests post without a digest.
        AppController.formMd5Check = true;
        try {
            Phone.focus("post");
            Phone.press(Phone.FIRE);
            Phone.waitForTitle("服务器收到的内容", 5000);
        } finally {
            AppController.formMd5Check = false;
        }
        // The digest covers the body exactly as sent, including the trailing "&", and goes in the
        // query ahead of the body.
        assertEquals("POST /app/echo.hsml?md5=" + new Md5().digest("who=ad&") + " who=ad&", last("POST /app/echo"));
    }

    @Test
    public void lookupsWhileEditingReplaceThePage() {
        BrowseTest.open("/app/form.hsml", "表单");
        Phone.focus("kwchg");
        Phone.type("7");
        // the letter stands once the right key (or a pause) commits it
        Phone.press(Phone.RIGHT);
        // Key 7 on its own gives "p", which the change lookup sends.
        Phone.waitForLine("look", "查询结果：p（change）", 5000);
        // leaving kwlf for kwfoc: its lookup goes first, then kwfoc's, and the last page stays
        Phone.focus("kwlf");
        Phone.type("8");
        Phone.press(Phone.DOWN);
        Phone.waitForLine("look", "查询结果：聚焦即查询（focus）", 5000);
        List<String> requests = Phone.server().requests();
        // The blur lookup ("t" from key 8) is second to last because kwfoc's focus lookup was sent
        // after it.
        assertEquals("GET /app/form.hsml?look=t&by=blur", requests.get(requests.size() - 2));
    }

    @Test
    public void loginWithTheVerificationPictureThenTheSessionAndPageParamsGoAlong() {
        BrowseTest.open("/app/index.hsml", "掌上证券");
        Object[] overlays = (Object[]) Phone.field(Phone.item("menu"), "overlays");
        // Before login, slot 4 of the home grid's overlays is empty, or there are no overlays at
        // all.
        assertTrue(overlays == null || overlays[4] == null);
        BrowseTest.open("/app/hosts.hsml", "站点与跳转");
        Phone.focus("choose");
        Phone.press(Phone.FIRE);
        Phone.waitForTitle("用户登录", 5000);
        String picture = BrowseTest.await("GET /app/captcha.png;jsessionid=", 1);
        // The session id is what follows the first '='; the server's captcha for that session is
        // typed into vcode below.
        String session = picture.substring(picture.indexOf('=') + 1);
        // "看不清楚" fetches another picture for the same session
        Phone.focus("看不清楚");
        Phone.press(Phone.FIRE);
        // The second picture request is the same line as the first, so it went out with the same
        // session.
        assertEquals(picture, BrowseTest.await("GET /app/captcha.png", 2));

        Phone.focus("user");
        // Multi-tap letters: 9999 gives z, 44 gives h, 2 gives a, 66 gives n and 4 gives g, which
        // is "zhang".
        Phone.type("9999442664");
        Phone.focus("pwd");
        // The two '#' presses leave no characters in the field: pwd is posted as 123456.
        Phone.type("##123456");
        Phone.focus("vcode");
        Phone.type(Phone.server().captcha(session));
        Phone.focus("login");
        Phone.press(Phone.FIRE);
        Phone.waitForTitle("登录成功", 5000);
        // Only the start is compared, since vcode's value depends on the picture.
        assertTrue(BrowseTest.last("POST").startsWith("POST /app/dologin.hsml;jsessionid=" + session + " user=zhang&pwd=123456&vcode="));

        // the page's params fill the link; the session rides along
        Phone.focus("我的账户");
        Phone.press(Phone.FIRE);
        Phone.waitForLine("params", "页面参数 u=zhang lv=gold", 5000);
        assertEquals("会话 " + session, Phone.text(Phone.item("session")));

        // logged in: the home grid shows the status icon, and specialforward picks the account page
        BrowseTest.open("/app/index.hsml", "掌上证券");
        assertEquals("已登录：zhang", Phone.text(Phone.item("user")));
        // Once logged in, slot 4 holds the status icon.
        assertNotNull(((Object[]) Phone.field(Phone.item("menu"), "overlays"))[4]);
        BrowseTest.open("/app/hosts.hsml", "站点与跳转");
        Phone.focus("choose");
        Phone.press(Phone.FIRE);
        Phone.waitForTitle("我的账户", 5000);
    }

    @Test
    public void theServersKeysForTheFormCiphersAndFieldsSentEncryptedOrSigned() {
        BrowseTest.open("/app/keys.hsml?rnd=var-random#system.var-random", "加密设置");
        // The rnd placeholder is sent as the stored var-random setting.
        assertEquals("GET /app/keys.hsml?rnd=" + Phone.controller().getSetting("var-random"), last("GET /app/keys"));
        // the keys the server issued, encrypted under the client's random number, are read back
        assertEquals("K7m2Q9xa", AppController.sn1);
        assertEquals("H6v3N5rd", AppController.sn3);
        assertEquals("20081229", AppController.encryptSn);
        String[] fields = {"signed", "fixed", "issued", "static"};
        for (int i = 0; i < fields.length; i++) {
            Phone.focus(fields[i]);
            // One key per field: 2, 3, 4 and 5 give a, d, g and j, which the lines below show read
            // back.
            Phone.type("2345".substring(i, i + 1));
        }
        Phone.focus("send");
        Phone.press(Phone.FIRE);
        Phone.waitForTitle("服务器收到的密文", 5000);
        // sent signed or encrypted, and the server reads the typed letters back
        String[] lines = {"plain=abc123 读作 abc123", "signed=g 读作 a", "fixed=FA 读作 d", "issued=4A 读作 g",
            "static=l 读作 j"};
        for (int i = 0; i < lines.length; i++) {
            // The answers stand in the items l1 to l5, in the order of lines.
            assertEquals(lines[i], Phone.text(Phone.item("l" + (i + 1))));
        }
    }

    @Test
    public void aComboBoxOffersTheEntriesItHoldsWhenOpened() {
        Displayable form = BrowseTest.open("/app/form.hsml", "表单");
        final DropdownList kind = (DropdownList) Phone.focus("kind");
        Phone.press(Phone.FIRE);
        Phone.waitFor(ChoiceScreen.class, 5000);
        // One DOWN from the first entry, then FIRE, picks the second entry, "B".
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(form, 5000);
        assertEquals("B", kind.getValue());
        // the program puts other entries in: the list shows them, and one left empty opens and closes
        Phone.onUi(new Runnable() {
            public void run() {
                // The items are replaced on the UI thread, since the list may be painted while it
                // changes.
                kind.clearItems();
                ChoiceItem other = new ChoiceItem("C股", null, 3, Theme.getInstance().createFocusStyle());
                other.setValue("C");
                kind.addItem(other);
            }
        });
        Phone.press(Phone.FIRE);
        Phone.waitFor(ChoiceScreen.class, 5000);
        // With a single entry on offer, FIRE picks "C".
        Phone.press(Phone.FIRE);
        Phone.waitFor(form, 5000);
        assertEquals("C", kind.getValue());
        kind.clearItems();
        kind.setMode(1);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // the phone still takes keys
        Phone.press(Phone.DOWN);
        // The DOWN moved the focus from kind on to get.
        assertEquals("get", Phone.focused().getId());
    }
}
