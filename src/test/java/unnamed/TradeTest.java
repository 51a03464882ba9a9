package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Trading against the stand-in (accounts in stubs/data/accounts.txt), typed on the keypad as a user does: the
 * trade login, then the order form of <tradeex>: a code fetches its price and available quantity (data/x-trade),
 * buy or sell, price, amount and order mode, submitted; the stand-in answers with the result or refuses.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeTest {

    @BeforeClass
    public static void connect() {
        Phone.connect();
    }

    /** The order form on show: code, price, order mode, available quantity, amount, buy or sell, submit. */
    private static Item[] form() {
        return order().getItems();
    }

    private static OrderForm order() {
        Item[] items = ((ScrollableScreen) Phone.current()).content.getItems();
        // The form sits at index 0 or 1; anything else at index 1 fails the cast.
        return (OrderForm) items[items[0] instanceof OrderForm ? 0 : 1];
    }

    /** Moves the focus to the item of the order form, up or down. */
    private static void focus(Item item) {
        // Tries up to 12 presses upward, then up to 12 downward; the assertion fails if neither
        // reaches the item.
        for (int key : new int[] {Phone.UP, Phone.DOWN}) {
            for (int i = 0; i < 12 && Phone.focused() != item; i++) {
                Phone.press(key);
            }
        }
        assertTrue(Phone.focused() == item);
    }

    /** Clears the field with the clear key and types the digits ("##" switches the field to digits). */
    private static void enter(Item field, String digits) {
        focus(field);
        for (int i = ((TextEditor) field).getContent().length(); i > 0; i--) {
            // One clear press for each character already in the field.
            Phone.press(-8);
        }
        Phone.type("##" + digits);
    }

    /** Opens the drop-down list and picks its entry with the value. */
    private static void choose(Item list, String value) {
        focus(list);
        Phone.press(Phone.FIRE);
        DropdownList dropdown = (DropdownList) list;
        // Goes back to the first entry, then moves down at most 5 entries looking for the value.
        while (Phone.field(dropdown, "cursor").equals(0) == false) {
            Phone.press(Phone.UP);
        }
        for (int i = 0; i < 5 && !value.equals(((ChoiceItem) ((ObjectList) Phone.field(dropdown, "items"))
                .get((Integer) Phone.field(dropdown, "cursor"))).getValue()); i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(value, dropdown.getSelectedText());
    }

    private static String sent(String value) {
        // The value as the client must send it, encrypted with the same three keys.
        return ForwardCipher.encrypt(value, "BASEKEY1", "BASEKEY2", "BASEKEY3");
    }

    /** Presses "确定委托" and waits for the page the stand-in answers with. */
    private static void submit() {
        Object data = order().tradeData;
        focus(form()[6]);
        // leaving a changed price asks for its quote and a new token (queued at once): the answer comes before the order
        boolean asked = Phone.controller().requestQueue.size() > 0;
        // Waits up to 5 s, and only if a request was queued, for the quote answer to replace
        // tradeData.
        for (int i = 0; i < 250 && asked && order().tradeData == data; i++) {
            Phone.pause(20);
        }
        Object before = Phone.current();
        Phone.press(Phone.FIRE);
        // Waits up to 5 s for the answer page to replace the form.
        for (int i = 0; i < 250 && Phone.current() == before; i++) {
            Phone.pause(20);
        }
    }

    /** Waits for the order page the stand-in sent back and returns its result line. */
    private static String result(String title) {
        Phone.waitForTitle(title, 5000);
        // The result line can appear after the title does.
        for (int i = 0; i < 250 && Phone.item("result") == null; i++) {
            Phone.pause(20);
        }
        return Phone.text(Phone.item("result"));
    }

    /** Job 7: log in, open a purchase, enter another code (its price and available quantity come back as
     *  data/x-trade), pick the order mode, the amount, submit; back on the trade home the account holds the
     *  shares, and offers their sale. */
    @Test
    public void a_logInThenOrderWithTheCodesPriceFetchedAndSubmit() {
        BrowseTest.open("/tzyj_k1/trade/index.ftl?login_type=stock", "交易登录");
        Phone.focus("account");
        Phone.type("10001");
        Phone.focus("tpwd");
        Phone.type("##888888");
        Phone.focus("login");
        Phone.press(Phone.FIRE);
        Phone.waitForTitle("交易", 5000);
        assertEquals("资金账号 10001 张三", Phone.text(Phone.item("account")));

        Phone.focus("买入");
        Phone.press(Phone.FIRE);
        Phone.waitForTitle("买入", 5000);
        Item[] form = form();
        assertEquals("600000", ((TextEditor) form[0]).getContent());
        assertEquals("7.21", ((TextEditor) form[1]).getContent());
        assertEquals("可委托数量：13800", Phone.text(form[3]));
        assertEquals("U", ((DropdownList) form[2]).getSelectedText()); // cbodef U-1-1-0
        assertEquals("五档即成剩撤", ((DropdownList) form[2]).getText());
        assertEquals("1", ((DropdownList) form[5]).getSelectedText());

        enter(form[0], "600036");
        String quote = BrowseTest.await("GET /app/trade/quote", 1);
        // the form's fields go encrypted (tradeex's default mode 0: the forward cipher with the base keys)
        assertTrue(quote, quote.startsWith("GET /app/trade/quote;jsessionid=") && quote.contains("?code=" + sent("600036")
                + "&") && quote.endsWith("&cc=1"));
        // The new price arrives asynchronously with the quote answer.
        for (int i = 0; i < 250 && !"33.95".equals(((TextEditor) form[1]).getContent()); i++) {
            Phone.pause(20);
        }
        assertEquals("33.95", ((TextEditor) form[1]).getContent());
        assertEquals("可委托数量：2900", Phone.text(form[3])); // 100000.00 yuan at 33.95, in lots of 100
        choose(form[2], "R");
        enter(form[4], "200");
        submit();
        assertEquals("委托成功 合同号1001 买入 600036 招商银行 200股 价格33.95 委托方式R", result("买入"));
        String query = "";
        // The check is a substring match, so these fields must keep the order and adjacency in
        // which they are sent.
        String[] fields = {"code", "600036", "price", "33.95", "prop", "R", "amount", "200", "bs", "1", "direction", "1",
            "hedge", "0", "token", "2"};
        for (int i = 0; i < fields.length; i += 2) {
            query += (i == 0 ? "?" : "&") + fields[i] + "=" + sent(fields[i + 1]);
        }
        assertTrue(BrowseTest.last("GET /app/trade/submit").contains(query));
        // back from the order form: the trade home is asked for again and shows the new holding; then a sale
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForTitle("交易", 5000);
        // The trade home is fetched again, which is how the new holding shows up.
        assertTrue(BrowseTest.last("GET /app/trade/dologin.hsml") != null);
        assertEquals("持仓 600036 招商银行 200股", Phone.text(((ScrollableScreen) Phone.current()).content.getItems()[4]));
        Phone.focus("卖出");
        Phone.press(Phone.FIRE);
        Phone.waitForTitle("卖出", 5000);
    }

    /** Refused orders come back with the error number and message, the form filled again: a sale over the
     *  holding, a purchase not in lots of 100, a price past the day's limit; an unknown code gets error 2001
     *  in its data/x-trade answer. */
    @Test
    public void b_refusedOrdersComeBackWithTheirErrorNumberAndMessage() {
        // Relies on the 200 shares bought in a_, which is why the methods run in name order.
        BrowseTest.open("/app/trade/order.hsml?stk=600036&bs=2", "卖出");
        assertEquals("可委托数量：200", Phone.text(form()[3]));
        enter(form()[4], "300");
        submit();
        assertEquals("委托失败 错误号3005：委托数量超过可委托数量200", result("卖出"));
        assertEquals(3005, order().tradeData.error);
        // A refused order brings the form back with the amount still filled in.
        assertEquals("300", ((TextEditor) form()[4]).getContent());

        // Switches to buying, where 150 is refused for not being a multiple of 100.
        choose(form()[5], "1");
        enter(form()[4], "150");
        submit();
        assertEquals("委托失败 错误号3004：委托数量无效，买入须为100股的整数倍", result("买入"));
        // A price of 40 is above the upper limit of 36.85.
        enter(form()[1], "40");
        submit();
        assertEquals("委托失败 错误号3003：委托价格超出涨跌停范围30.15-36.85", result("买入"));

        enter(form()[0], "999999");
        // An unknown code is refused in the quote answer itself, with no order submitted.
        for (int i = 0; i < 250 && order().tradeData.error != 2001; i++) {
            Phone.pause(20);
        }
        assertEquals("证券代码不存在", order().tradeData.message);
        assertEquals("可委托数量：0", Phone.text(form()[3]));
    }

    /** A trade element without an amount still makes its page. */
    @Test
    public void c_aTradeElementWithoutAnAmountStillMakesItsPage() throws Exception {
        PageInfo page = AppController.parsePageFor(Phone.controller(), new PageParser(), new ByteArrayInputStream(
                "<hsml><body><tradeex qturl=\"/q\" turl=\"/t\" code=\"600000\"/></body></hsml>".getBytes("UTF-8")),
                "http://127.0.0.1/x.hsml", null, null);
        assertTrue(page.screen.content.getItems()[0] instanceof OrderForm);
    }
}
