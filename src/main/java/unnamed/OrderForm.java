/*
 * Builds a trade order entry form whose eight input items are shown or hidden by the bits of
 * visibleMask, followed by a submit button. setTradeData fills the items from a TradeData record,
 * which parseTradeData decodes from a binary reply, then restores earlier choices from savedState.
 * Editing or leaving the code or price field sends a quote request through submitUpdate, which
 * first saves the current inputs so the next setTradeData keeps them. The submit button opens
 * tradeUrl instead. Every parameter value passes through signParams, whose output depends on
 * dynamicEncrypt, encryptMethod, staticCrypt and encrypt.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.TextField;

public final class OrderForm extends Container implements ValueChangeListener, ItemEventListener {
    /**
     * 255 shows all eight items; setTradeData replaces it from maskBits.
     */
    private int visibleMask = 255;
    private TextEditor codeField;
    private TextEditor priceField;
    private DropdownList entrustChoice;
    private StringItem quantityHint;
    private TextEditor amountField;
    private DropdownList sideChoice;
    private DropdownList directionChoice;
    private DropdownList hedgeChoice;
    private ButtonItem submitButton;
    /**
     * Sent as the last query parameter; refreshed from each new TradeData.
     */
    private short token;
    private String orderMode;
    /**
     * Exact code length at which onValueChanged requests a quote; minCodeLength is the least
     * length a defocus of the code field needs.
     */
    private int codeLength;
    private int minCodeLength;
    public String quoteUrl;
    public String tradeUrl;
    public String codeValue;
    public String priceValue;
    private String quantityText;
    public String amountValue;
    public String minSize;
    public String maxSize;
    public String type;
    public String sendReq;
    public String sendReqTrade;
    public String maskBits;
    /**
     * Entrust, side, direction and hedge selections joined by '-', written by submitUpdate and
     * read back by setTradeData.
     */
    public String savedState;
    public TradeData tradeData;
    public int dynamicEncrypt;
    public int encryptMethod;
    public boolean encrypt;
    public boolean staticCrypt;

    public OrderForm() {
        super(false);
        this.codeLength = 6;
        this.minCodeLength = 1;
        this.quoteUrl = null;
        this.tradeUrl = null;
        this.codeValue = null;
        this.priceValue = null;
        this.quantityText = "";
        this.amountValue = null;
        this.type = null;
        this.maskBits = null;
        this.savedState = null;
        this.encrypt = false;
        this.staticCrypt = false;
        this.token = 0;
        this.orderMode = "1";
        this.codeField = new TextEditor("\u4ee3\u7801", null, 6, TextField.ANY, Theme.getInstance().createCheckStyle());
        this.priceField = new TextEditor("\u4ef7\u683c", null, 10, TextField.NUMERIC, Theme.getInstance().createCheckStyle());
        this.entrustChoice = new DropdownList("\u59d4\u6258\u65b9\u5f0f", "\u8bf7\u9009\u62e9", Theme.getInstance().createDisabledStyle());
        Theme.getInstance();
        this.quantityHint = new StringItem(null, "\u53ef\u59d4\u6258\u6570\u91cf\uff1a0", Theme.createSpacerStyle());
        this.amountField = new TextEditor("\u6570\u91cf", null, 10, TextField.NUMERIC, Theme.getInstance().createCheckStyle());
        this.sideChoice = new DropdownList("\u4e70\u5356", "\u8bf7\u9009\u62e9", Theme.getInstance().createDisabledStyle());
        this.directionChoice = new DropdownList("\u5f00\u5e73", "\u8bf7\u9009\u62e9", Theme.getInstance().createDisabledStyle());
        this.hedgeChoice = new DropdownList("\u5957\u4fdd", "\u8bf7\u9009\u62e9", Theme.getInstance().createDisabledStyle());
        this.submitButton = new ButtonItem("\u786e\u5b9a\u59d4\u6258", Theme.getInstance().createAccentStyle());
        this.orderMode = "1";
        // tradeData is still null here, so only the wiring and choice lists are set up;
        // refreshItems then shows every item, as visibleMask starts at 255.
        this.setTradeData(this.tradeData);
        this.refreshItems();
    }

    private static ChoiceItem createChoiceItem(final String label, final String value) {
        final ChoiceItem choiceItem = new ChoiceItem(label, null, Choice.IMPLICIT, Theme.getInstance().createFocusStyle());
        choiceItem.setValue(value);
        return choiceItem;
    }

    public final void setTradeData(final TradeData tradeData) {
        // Decoding is skipped for a null record or one equal to the current one; everything after
        // this block runs on every call.
        if (tradeData != null && (this.tradeData == null || !this.tradeData.equals(tradeData))) {
            // price comes in thousandths; adding 5 rounds it to the two decimals shown
            final int rounded = tradeData.price + 5;
            int abs = rounded;
            String priceValue;
            // A rounded value of zero, that is a price of -5, is shown as -- rather than a number.
            if (rounded == 0) {
                priceValue = "--";
            }
            else {
                final StringBuffer sb = new StringBuffer();
                // Integer division truncates toward zero, so a value between -999 and -1 has a
                // whole part of 0 and the sign is added by hand; e.g. price -500 becomes -495 and
                // prints -0.49.
                if (abs < 0 && abs / 1000 == 0) {
                    sb.append('-');
                }
                sb.append(abs / 1000);
                sb.append('.');
                if (abs < 0) {
                    abs = 0 - abs;
                }
                // Only two of the three fraction digits are printed: price 12345 becomes 12350,
                // giving whole part 12 and fraction 350, shown as 12.35.
                final int fraction = abs % 1000;
                sb.append(fraction / 100);
                sb.append(fraction % 100 / 10);
                priceValue = sb.toString();
            }
            this.priceValue = priceValue;
            this.quantityText = new StringBuffer().append("").append(tradeData.quantity).toString();
            this.orderMode = tradeData.mode;
            this.token = tradeData.token;
            this.tradeData = tradeData;
        }
        // The hint text also serves as the parameter name that buildQueryString writes for this
        // field.
        this.codeField.hintText = "code";
        this.codeField.setChoiceListener(this);
        this.codeField.setContent(this.codeValue);
        this.codeField.changeListener = this;
        this.priceField.hintText = "price";
        this.priceField.setChoiceListener(this);
        this.priceField.setContent(this.priceValue);
        this.priceField.changeListener = this;
        this.entrustChoice.name = "prop";
        // Each list is cleared before refilling so repeated calls do not duplicate entries.
        this.entrustChoice.clearItems();
        // Order modes null, 1 and D offer two entrust choices with U selected; any other mode
        // offers five with Q selected.
        if (this.orderMode == null || this.orderMode.equals("1") || this.orderMode.equals("D")) {
            this.entrustChoice.addItem(createChoiceItem("\u4e94\u6863\u5373\u6210\u5269\u64a4", "U"));
            this.entrustChoice.addItem(createChoiceItem("\u4e94\u6863\u5373\u6210\u8f6c\u73b0\u4ef7", "R"));
            this.entrustChoice.selectByText("U");
        }
        else {
            this.entrustChoice.addItem(createChoiceItem("\u5bf9\u65b9\u6700\u4f18\u4ef7\u683c", "Q"));
            this.entrustChoice.addItem(createChoiceItem("\u672c\u65b9\u6700\u4f18\u4ef7\u683c", "S"));
            this.entrustChoice.addItem(createChoiceItem("\u4e94\u6863\u5373\u6210\u5269\u64a4", "U"));
            this.entrustChoice.addItem(createChoiceItem("\u5373\u65f6\u6210\u4ea4\u5269\u4f59\u64a4\u9500", "T"));
            this.entrustChoice.addItem(createChoiceItem("\u5168\u989d\u6210\u4ea4\u6216\u64a4\u9500", "V"));
            this.entrustChoice.selectByText("Q");
        }
        this.quantityHint.setText(new StringBuffer().append("\u53ef\u59d4\u6258\u6570\u91cf\uff1a").append(this.quantityText).toString());
        this.amountField.hintText = "amount";
        // With no amount saved from an earlier request, the field falls back to the sys-amount
        // setting.
        if (this.amountValue == null || this.amountValue.length() <= 0) {
            this.amountField.setContent(AppController.getInstance().getSetting("sys-amount"));
        }
        else {
            this.amountField.setContent(this.amountValue);
        }
        this.sideChoice.name = "bs";
        this.sideChoice.clearItems();
        this.sideChoice.addItem(createChoiceItem("\u4e70\u5165", "1"));
        this.sideChoice.addItem(createChoiceItem("\u5356\u51fa", "2"));
        this.directionChoice.name = "direction";
        this.directionChoice.clearItems();
        this.directionChoice.addItem(createChoiceItem("\u5f00\u4ed3", "1"));
        this.directionChoice.addItem(createChoiceItem("\u5e73\u4ed3", "2"));
        this.directionChoice.addItem(createChoiceItem("\u5e73\u4eca\u4ed3", "4"));
        this.hedgeChoice.name = "hedge";
        this.hedgeChoice.clearItems();
        this.hedgeChoice.addItem(createChoiceItem("\u6295\u673a", "0"));
        this.hedgeChoice.addItem(createChoiceItem("\u5957\u4fdd", "1"));
        // maskBits is a binary string such as 10001100, which parses to 140 and shows the code,
        // amount and side items; the form is rebuilt only when the mask changes.
        if (this.maskBits != null && TextUtils.isBinaryString(this.maskBits)) {
            final int mask = Integer.parseInt(this.maskBits, 2);
            if (mask != this.visibleMask) {
                this.visibleMask = mask;
                this.refreshItems();
            }
        }
        // Applied after the defaults so the saved selections override them; a state that does not
        // split into exactly four parts is ignored.
        if (this.savedState != null) {
            final String[] parts = TextUtils.splitText("-", this.savedState);
            if (parts != null && parts.length == 4) {
                this.entrustChoice.selectByText(parts[0]);
                this.sideChoice.selectByText(parts[1]);
                this.directionChoice.selectByText(parts[2]);
                this.hedgeChoice.selectByText(parts[3]);
            }
        }
        this.submitButton.listener = this;
    }

    // each bit of visibleMask, from 0x80 down to 0x01, shows one item
    private void refreshItems() {
        // Items are re-appended in a fixed order, so hiding one keeps the rest in sequence; the
        // submit button is always added.
        this.clear();
        if ((this.visibleMask & 0x80) == 128) {
            this.append(this.codeField);
        }
        if ((this.visibleMask & 0x40) == 64) {
            this.append(this.priceField);
        }
        if ((this.visibleMask & 0x20) == 32) {
            this.append(this.entrustChoice);
        }
        if ((this.visibleMask & 0x10) == 16) {
            this.append(this.quantityHint);
        }
        if ((this.visibleMask & 8) == 8) {
            this.append(this.amountField);
        }
        if ((this.visibleMask & 4) == 4) {
            this.append(this.sideChoice);
        }
        if ((this.visibleMask & 2) == 2) {
            this.append(this.directionChoice);
        }
        if ((this.visibleMask & 1) == 1) {
            this.append(this.hedgeChoice);
        }
        this.append(this.submitButton);
    }

    /**
     * Produces name=value pairs joined by '&' for each item that has content, each value signed
     * then URL-encoded as UTF-8; the quantity hint is never sent, and token always comes last with
     * no trailing '&'.
     */
    private String buildQueryString() {
        String query = "";
        if (this.codeField.getContent() != null) {
            query = new StringBuffer().append(query).append(this.codeField.getHintText()).append("=").append(TextUtils.urlEncode(this.signParams(this.codeField.getContent()), "UTF-8")).append("&").toString();
        }
        if (this.priceField.getContent() != null) {
            query = new StringBuffer().append(query).append(this.priceField.getHintText()).append("=").append(TextUtils.urlEncode(this.signParams(this.priceField.getContent()), "UTF-8")).append("&").toString();
        }
        if (this.entrustChoice.getSelectedText() != null) {
            query = new StringBuffer().append(query).append(this.entrustChoice.getName()).append("=").append(TextUtils.urlEncode(this.signParams(this.entrustChoice.getSelectedText()), "UTF-8")).append("&").toString();
        }
        if (this.amountField.getContent() != null) {
            query = new StringBuffer().append(query).append(this.amountField.getHintText()).append("=").append(TextUtils.urlEncode(this.signParams(this.amountField.getContent()), "UTF-8")).append("&").toString();
        }
        if (this.sideChoice.getSelectedText() != null) {
            query = new StringBuffer().append(query).append(this.sideChoice.getName()).append("=").append(TextUtils.urlEncode(this.signParams(this.sideChoice.getSelectedText()), "UTF-8")).append("&").toString();
        }
        if (this.directionChoice.getSelectedText() != null) {
            query = new StringBuffer().append(query).append(this.directionChoice.getName()).append("=").append(TextUtils.urlEncode(this.signParams(this.directionChoice.getSelectedText()), "UTF-8")).append("&").toString();
        }
        if (this.hedgeChoice.getSelectedText() != null) {
            query = new StringBuffer().append(query).append(this.hedgeChoice.getName()).append("=").append(TextUtils.urlEncode(this.signParams(this.hedgeChoice.getSelectedText()), "UTF-8")).append("&").toString();
        }
        return new StringBuffer().append(query).append("token=").append(TextUtils.urlEncode(this.signParams(new StringBuffer().append("").append(this.token).toString()), "UTF-8")).toString();
    }

    /**
     * A url without '?' gets '?', one ending in '?' takes the query directly, and any other gets
     * '&', so q?a=1 becomes q?a=1& plus the query; a '?' only at index 0 counts as absent.
     */
    private void submitUpdate(final String url, final String query) {
        String target;
        if (url.indexOf("?") > 0) {
            if (url.endsWith("?")) {
                target = new StringBuffer().append(url).append(query).toString();
            }
            else {
                target = new StringBuffer().append(url).append("&").append(query).toString();
            }
        }
        else {
            target = new StringBuffer().append(url).append("?").append(query).toString();
        }
        // Current inputs are saved before the request so the next setTradeData, which resets every
        // field from these values, puts them back.
        this.codeValue = this.codeField.getContent();
        this.priceValue = this.priceField.getContent();
        this.amountValue = this.amountField.getContent();
        final String side = this.sideChoice.getSelectedText();
        final String direction = this.directionChoice.getSelectedText();
        final String hedge = this.hedgeChoice.getSelectedText();
        this.savedState = new StringBuffer().append(this.entrustChoice.getSelectedText()).append("-").append(side).append("-").append(direction).append("-").append(hedge).toString();
        AppController.getInstance().fetchUrl(target, null, true, "item-update", this);
    }

    /**
     * Reads a fixed layout: a 4-byte length that is only logged, price at 6, quantity at 10, a
     * 2-byte mode text at 30, token at 32, tail length at 34, error at 36 and the message from 38;
     * values at 4 and 14 to 29 are read and dropped. The buffer must hold at least 38 bytes plus
     * the message.
     */
    public final void parseTradeData(byte[] data) {
        if (data != null && data.length > 0) {
            final TradeData tradeData = new TradeData();
            byte[] lengthBytes = new byte[4];
            System.arraycopy(data, 0, lengthBytes, 0, 4);
            final int length = TextUtils.bytesToInt(lengthBytes, false);
            System.out.println(new StringBuffer().append("trade data len:").append(length).toString());
            TextUtils.readShortLE(data, 4);
            tradeData.price = TextUtils.readIntLE(data, 6);
            tradeData.quantity = TextUtils.readIntLE(data, 10);
            TextUtils.readIntLE(data, 14);
            TextUtils.readIntLE(data, 18);
            TextUtils.readIntLE(data, 22);
            TextUtils.readIntLE(data, 26);
            tradeData.mode = TextUtils.decodeUtf8(data, 30, 2);
            tradeData.token = TextUtils.readShortLE(data, 32);
            final short tailLength = TextUtils.readShortLE(data, 34);
            tradeData.error = TextUtils.readShortLE(data, 36);
            System.out.println(new StringBuffer().append("error num:").append(tradeData.error).toString());
            // The message length is the tail length minus 4; e.g. a tail length of 14 yields a
            // 10-byte message.
            tradeData.message = TextUtils.decodeUtf8(data, 38, tailLength - 4);
            System.out.println(new StringBuffer().append("error contect:").append(tradeData.message).toString());
            this.setTradeData(tradeData);
        }
    }

    /**
     * Fires only when the code reaches exactly codeLength characters and differs from backupText;
     * storing backupText afterwards keeps the same code from being sent twice.
     */
    public final void onValueChanged(final Item item) {
        if (item.equals(this.codeField) && this.codeField.getContent().length() == this.codeLength && !this.codeField.backupText.equals(this.codeField.getContent())) {
            this.submitUpdate(this.quoteUrl, new StringBuffer().append(this.buildQueryString()).append("&cc=1").toString());
            this.codeField.backupText = this.codeField.getContent();
        }
    }

    /**
     * A button press opens tradeUrl with the query, joined the same way submitUpdate joins; on
     * defocus, a changed code of at least minCodeLength characters requests a quote with cc=1, and
     * a changed price requests one without it.
     */
    public final void onEvent(final ItemEvent event) {
        if (event.type.equals("ButtonItem")) {
            String url;
            if (this.tradeUrl.indexOf("?") > 0) {
                if (this.tradeUrl.endsWith("?")) {
                    url = new StringBuffer().append(this.tradeUrl).append(this.buildQueryString()).toString();
                }
                else {
                    url = new StringBuffer().append(this.tradeUrl).append("&").append(this.buildQueryString()).toString();
                }
            }
            else {
                url = new StringBuffer().append(this.tradeUrl).append("?").append(this.buildQueryString()).toString();
            }
            AppController.getInstance().openUrl(url, null, "new");
        }
        else if (event.type.equals("Defocus")) {
            if (event.source == this.codeField && this.codeField.getContent().length() >= this.minCodeLength && !this.codeField.backupText.equals(this.codeField.getContent())) {
                this.submitUpdate(this.quoteUrl, new StringBuffer().append(this.buildQueryString()).append("&cc=1").toString());
            }
            else if (event.source == this.priceField && !this.priceField.backupText.equals(this.priceField.getContent())) {
                this.submitUpdate(this.quoteUrl, this.buildQueryString());
            }
        }
        else {
            event.type.equals("WaitEvent");
        }
    }

    /**
     * Null or empty values pass through. dynamicEncrypt 0 or 1 selects signWithMode; any other
     * value uses a fixed-key signature when staticCrypt is set, otherwise, when encrypt is set and
     * a host is cached, a signature keyed by AppController values, and otherwise the plain value.
     */
    private String signParams(final String value) {
        if (value != null && value.length() > 0) {
            String result = value;
            if (this.dynamicEncrypt != 0 && this.dynamicEncrypt != 1) {
                // staticCrypt is tested first, so it wins when both flags are set.
                if (this.staticCrypt) {
                    result = computeSignature(value, "TESTKEY1", "TESTKEY2", "TESTKEY3");
                }
                else if (this.encrypt) {
                    String signed = value;
                    if (AppController.cachedHost != null) {
                        signed = computeSignature(value, AppController.encryptSn, AppController.version, AppController.cachedHost);
                    }
                    result = signed;
                }
            }
            else {
                result = this.signWithMode(value);
            }
            return result;
        }
        return value;
    }
    
    /**
     * dynamicEncrypt picks fixed base keys (0) or the AppController serial parts (1), and
     * encryptMethod picks ForwardCipher (0) or XorBase64Cipher (1), which takes the value last;
     * any other method or an exception returns the value unchanged.
     */
    private String signWithMode(final String value) {
        try {
            if (this.dynamicEncrypt == 0) {
                if (this.encryptMethod == 0) {
                    return ForwardCipher.encrypt(value, "BASEKEY1", "BASEKEY2", "BASEKEY3");
                }
                if (this.encryptMethod == 1) {
                    return XorBase64Cipher.encrypt("BASEKEY1", "BASEKEY2", "BASEKEY3", value);
                }
            }
            else if (this.dynamicEncrypt == 1) {
                if (this.encryptMethod == 0) {
                    return ForwardCipher.encrypt(value, AppController.sn1, AppController.sn2, AppController.sn3);
                }
                if (this.encryptMethod == 1) {
                    return XorBase64Cipher.encrypt(AppController.sn1, AppController.sn2, AppController.sn3, value);
                }
            }
        }
        catch (Exception ex) {}
        return value;
    }
    
    /**
     * A failure in RequestSigner falls back to the unsigned value rather than failing the request.
     */
    private static String computeSignature(final String value, final String key1, final String key2, final String key3) {
        try {
            return new RequestSigner(key1, key2, key3, value).sign();
        }
        catch (Exception ex) {
            return value;
        }
    }
}
