package unnamed;

public final class OrderForm extends Container implements ValueChangeListener, ChoiceListener {
    private int visibleMask = 255;
    private TextEditor codeField;
    private TextEditor priceField;
    private DropdownList entrustChoice;
    private StringItem quantityHint;
    private TextEditor amountField;
    private DropdownList sideChoice;
    private DropdownList directionChoice;
    private DropdownList hedgeChoice;
    private LabelItem submitButton;
    private short token;
    private String orderMode;
    private int codeLength;
    private int minAmountLength;
    public String defocusUrl;
    public String buttonUrl;
    public String codeValue;
    public String priceValue;
    private String quantityText;
    public String amountValue;
    public String note;
    public String extraTextA;
    public String defaultCode;
    public String extraTextB;
    public String extraTextC;
    public String maskBits;
    public String savedState;
    public TradeData tradeData;
    public int tradeMode;
    public int sourceType;
    public boolean useLiveDates;
    public boolean useTestDates;

    public OrderForm() {
        super(false);
        this.codeLength = 6;
        this.minAmountLength = 1;
        this.defocusUrl = null;
        this.buttonUrl = null;
        this.codeValue = null;
        this.priceValue = null;
        this.quantityText = "";
        this.amountValue = null;
        this.defaultCode = null;
        this.maskBits = null;
        this.savedState = null;
        this.useLiveDates = false;
        this.useTestDates = false;
        this.token = 0;
        this.orderMode = "1";
        this.codeField = new TextEditor("\u4ee3\u7801", null, 6, 0, Theme.getInstance().createCheckStyle());
        this.priceField = new TextEditor("\u4ef7\u683c", null, 10, 2, Theme.getInstance().createCheckStyle());
        this.entrustChoice = new DropdownList("\u59d4\u6258\u65b9\u5f0f", "\u8bf7\u9009\u62e9", Theme.getInstance().createDisabledStyle());
        Theme.getInstance();
        this.quantityHint = new StringItem(null, "\u53ef\u59d4\u6258\u6570\u91cf\uff1a0", Theme.createSpacerStyle());
        this.amountField = new TextEditor("\u6570\u91cf", null, 10, 2, Theme.getInstance().createCheckStyle());
        this.sideChoice = new DropdownList("\u4e70\u5356", "\u8bf7\u9009\u62e9", Theme.getInstance().createDisabledStyle());
        this.directionChoice = new DropdownList("\u5f00\u5e73", "\u8bf7\u9009\u62e9", Theme.getInstance().createDisabledStyle());
        this.hedgeChoice = new DropdownList("\u5957\u4fdd", "\u8bf7\u9009\u62e9", Theme.getInstance().createDisabledStyle());
        this.submitButton = new LabelItem("\u786e\u5b9a\u59d4\u6258", Theme.getInstance().createAccentStyle());
        this.orderMode = "1";
        this.setTradeData(this.tradeData);
        this.refreshItems();
    }

    private static ChoiceItem createChoiceItem(final String s, final String text) {
        final ChoiceItem choiceItem = new ChoiceItem(s, null, 3, Theme.getInstance().createFocusStyle());
        choiceItem.setValue(text);
        return choiceItem;
    }

    public final void setTradeData(final TradeData tradeData) {
        if (tradeData != null && (this.tradeData == null || !this.tradeData.equals(tradeData))) {
            // price comes in thousandths; adding 5 rounds it to the two decimals shown
            final int n = tradeData.price + 5;
            int abs = n;
            String priceValue;
            if (n == 0) {
                priceValue = "--";
            }
            else {
                final StringBuffer sb = new StringBuffer();
                if (abs < 0 && abs / 1000 == 0) {
                    sb.append('-');
                }
                sb.append(abs / 1000);
                sb.append('.');
                if (abs < 0) {
                    abs = 0 - abs;
                }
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
        this.codeField.hintText = "code";
        ((Item) this.codeField).setChoiceListener(this);
        this.codeField.setContent(this.codeValue);
        ((Item) this.codeField).changeListener = this;
        this.priceField.hintText = "price";
        ((Item) this.priceField).setChoiceListener(this);
        this.priceField.setContent(this.priceValue);
        ((Item) this.priceField).changeListener = this;
        this.entrustChoice.title = "prop";
        this.entrustChoice.clearItems();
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
        if (this.amountValue == null || this.amountValue.length() <= 0) {
            this.amountField.setContent(AppController.getInstance().getSetting("sys-amount"));
        }
        else {
            this.amountField.setContent(this.amountValue);
        }
        this.sideChoice.title = "bs";
        this.sideChoice.clearItems();
        this.sideChoice.addItem(createChoiceItem("\u4e70\u5165", "1"));
        this.sideChoice.addItem(createChoiceItem("\u5356\u51fa", "2"));
        this.directionChoice.title = "direction";
        this.directionChoice.clearItems();
        this.directionChoice.addItem(createChoiceItem("\u5f00\u4ed3", "1"));
        this.directionChoice.addItem(createChoiceItem("\u5e73\u4ed3", "2"));
        this.directionChoice.addItem(createChoiceItem("\u5e73\u4eca\u4ed3", "4"));
        this.hedgeChoice.title = "hedge";
        this.hedgeChoice.clearItems();
        this.hedgeChoice.addItem(createChoiceItem("\u6295\u673a", "0"));
        this.hedgeChoice.addItem(createChoiceItem("\u5957\u4fdd", "1"));
        final String defaultCode = this.defaultCode;
        if (this.maskBits != null && TextUtils.isBinaryString(this.maskBits)) {
            final int int1 = Integer.parseInt(this.maskBits, 2);
            if (int1 != this.visibleMask) {
                this.visibleMask = int1;
                this.refreshItems();
            }
        }
        if (this.savedState != null) {
            final String[] splitText = TextUtils.splitText("-", this.savedState);
            if (splitText != null && splitText.length == 4) {
                this.entrustChoice.selectByText(splitText[0]);
                this.sideChoice.selectByText(splitText[1]);
                this.directionChoice.selectByText(splitText[2]);
                this.hedgeChoice.selectByText(splitText[3]);
            }
        }
        this.submitButton.listener = this;
    }

    // each bit of visibleMask, from 0x80 down to 0x01, shows one item
    private void refreshItems() {
        this.clear();
        if ((this.visibleMask & 0x80) == 128) {
            this.append((Item) this.codeField);
        }
        if ((this.visibleMask & 0x40) == 64) {
            this.append((Item) this.priceField);
        }
        if ((this.visibleMask & 0x20) == 32) {
            this.append((Item) this.entrustChoice);
        }
        if ((this.visibleMask & 0x10) == 16) {
            this.append(this.quantityHint);
        }
        if ((this.visibleMask & 8) == 8) {
            this.append((Item) this.amountField);
        }
        if ((this.visibleMask & 4) == 4) {
            this.append((Item) this.sideChoice);
        }
        if ((this.visibleMask & 2) == 2) {
            this.append((Item) this.directionChoice);
        }
        if ((this.visibleMask & 1) == 1) {
            this.append((Item) this.hedgeChoice);
        }
        this.append(this.submitButton);
    }

    private String buildQueryString() {
        String s = "";
        if (this.codeField.getContent() != null) {
            s = new StringBuffer().append(s).append(this.codeField.getHintText()).append("=").append(TextUtils.urlEncode(this.signParams(this.codeField.getContent()), "UTF-8")).append("&").toString();
        }
        if (this.priceField.getContent() != null) {
            s = new StringBuffer().append(s).append(this.priceField.getHintText()).append("=").append(TextUtils.urlEncode(this.signParams(this.priceField.getContent()), "UTF-8")).append("&").toString();
        }
        if (this.entrustChoice.getSelectedText() != null) {
            s = new StringBuffer().append(s).append(this.entrustChoice.getTitle()).append("=").append(TextUtils.urlEncode(this.signParams(this.entrustChoice.getSelectedText()), "UTF-8")).append("&").toString();
        }
        if (this.amountField.getContent() != null) {
            s = new StringBuffer().append(s).append(this.amountField.getHintText()).append("=").append(TextUtils.urlEncode(this.signParams(this.amountField.getContent()), "UTF-8")).append("&").toString();
        }
        if (this.sideChoice.getSelectedText() != null) {
            s = new StringBuffer().append(s).append(this.sideChoice.getTitle()).append("=").append(TextUtils.urlEncode(this.signParams(this.sideChoice.getSelectedText()), "UTF-8")).append("&").toString();
        }
        if (this.directionChoice.getSelectedText() != null) {
            s = new StringBuffer().append(s).append(this.directionChoice.getTitle()).append("=").append(TextUtils.urlEncode(this.signParams(this.directionChoice.getSelectedText()), "UTF-8")).append("&").toString();
        }
        if (this.hedgeChoice.getSelectedText() != null) {
            s = new StringBuffer().append(s).append(this.hedgeChoice.getTitle()).append("=").append(TextUtils.urlEncode(this.signParams(this.hedgeChoice.getSelectedText()), "UTF-8")).append("&").toString();
        }
        return new StringBuffer().append(s).append("token=").append(TextUtils.urlEncode(this.signParams(new StringBuffer().append("").append(this.token).toString()), "UTF-8")).toString();
    }

    private void submitUpdate(final String s, final String s2) {
        String s3;
        if (s.indexOf("?") > 0) {
            if (s.endsWith("?")) {
                s3 = new StringBuffer().append(s).append(s2).toString();
            }
            else {
                s3 = new StringBuffer().append(s).append("&").append(s2).toString();
            }
        }
        else {
            s3 = new StringBuffer().append(s).append("?").append(s2).toString();
        }
        this.codeValue = this.codeField.getContent();
        this.priceValue = this.priceField.getContent();
        this.amountValue = this.amountField.getContent();
        final String selectedText = this.sideChoice.getSelectedText();
        final String selectedText2 = this.directionChoice.getSelectedText();
        final String selectedText3 = this.hedgeChoice.getSelectedText();
        this.savedState = new StringBuffer().append(this.entrustChoice.getSelectedText()).append("-").append(selectedText).append("-").append(selectedText2).append("-").append(selectedText3).toString();
        AppController.getInstance().fetchUrl(s3, null, true, "item-update", this);
    }

    public final void parseTradeData(byte[] array) {
        if (array != null && array.length > 0) {
            final TradeData tradeData = new TradeData();
            byte[] array2 = new byte[4];
            System.arraycopy(array, 0, array2, 0, 4);
            final int bytesToInt = TextUtils.bytesToInt(array2, false);
            System.out.println(new StringBuffer().append("trade data len:").append(bytesToInt).toString());
            TextUtils.readShortLE(array, 4);
            tradeData.price = TextUtils.readIntLE(array, 6);
            tradeData.quantity = TextUtils.readIntLE(array, 10);
            TextUtils.readIntLE(array, 14);
            TextUtils.readIntLE(array, 18);
            TextUtils.readIntLE(array, 22);
            TextUtils.readIntLE(array, 26);
            tradeData.mode = TextUtils.decodeUtf8(array, 30, 2);
            tradeData.token = TextUtils.readShortLE(array, 32);
            final short readShortLE = TextUtils.readShortLE(array, 34);
            tradeData.error = TextUtils.readShortLE(array, 36);
            System.out.println(new StringBuffer().append("error num:").append(tradeData.error).toString());
            tradeData.message = TextUtils.decodeUtf8(array, 38, readShortLE - 4);
            System.out.println(new StringBuffer().append("error contect:").append(tradeData.message).toString());
            this.setTradeData(tradeData);
        }
    }

    public final void onValueChanged(final Item item) {
        if (item.equals(this.codeField) && this.codeField.getContent().length() == this.codeLength && !this.codeField.backupText.equals(this.codeField.getContent())) {
            this.submitUpdate(this.defocusUrl, new StringBuffer().append(this.buildQueryString()).append("&cc=1").toString());
            this.codeField.backupText = this.codeField.getContent();
        }
    }

    public final void onChoice(final ChoiceEvent choiceEvent) {
        if (choiceEvent.type.equals("ButtonItem")) {
            final String buttonUrl = this.buttonUrl;
            String s;
            if (buttonUrl.indexOf("?") > 0) {
                if (buttonUrl.endsWith("?")) {
                    s = new StringBuffer().append(buttonUrl).append(this.buildQueryString()).toString();
                }
                else {
                    s = new StringBuffer().append(buttonUrl).append("&").append(this.buildQueryString()).toString();
                }
            }
            else {
                s = new StringBuffer().append(buttonUrl).append("?").append(this.buildQueryString()).toString();
            }
            AppController.getInstance().openUrl(s, null, "new");
        }
        else if (choiceEvent.type.equals("Defocus")) {
            if (choiceEvent.source == this.codeField && this.codeField.getContent().length() >= this.minAmountLength && !this.codeField.backupText.equals(this.codeField.getContent())) {
                this.submitUpdate(this.defocusUrl, new StringBuffer().append(this.buildQueryString()).append("&cc=1").toString());
            }
            else if (choiceEvent.source == this.priceField && !this.priceField.backupText.equals(this.priceField.getContent())) {
                this.submitUpdate(this.defocusUrl, this.buildQueryString());
            }
        }
        else {
            choiceEvent.type.equals("WaitEvent");
        }
    }

    private String signParams(final String s) {
        if (s != null && s.length() > 0) {
            String s2 = s;
            if (this.tradeMode != 0 && this.tradeMode != 1) {
                if (this.useTestDates) {
                    s2 = computeSignature(s, "TESTKEY1", "TESTKEY2", "TESTKEY3");
                }
                else if (this.useLiveDates) {
                    String signed = s;
                    if (AppController.cachedHost != null) {
                        signed = computeSignature(s, AppController.encryptSn, AppController.version, AppController.cachedHost);
                    }
                    s2 = signed;
                }
            }
            else {
                s2 = this.signWithMode(s);
            }
            return s2;
        }
        return s;
    }
    
    private String signWithMode(final String s) {
        final String s2 = s;
        try {
            if (this.tradeMode == 0) {
                if (this.sourceType == 0) {
                    return ForwardCipher.encrypt(s, "BASEKEY1", "BASEKEY2", "BASEKEY3");
                }
                if (this.sourceType == 1) {
                    return XorBase64Cipher.encrypt("BASEKEY1", "BASEKEY2", "BASEKEY3", s);
                }
            }
            else if (this.tradeMode == 1) {
                if (this.sourceType == 0) {
                    return ForwardCipher.encrypt(s, AppController.sn1, AppController.sn2, AppController.sn3);
                }
                if (this.sourceType == 1) {
                    return XorBase64Cipher.encrypt(AppController.sn1, AppController.sn2, AppController.sn3, s);
                }
            }
        }
        catch (Exception ex) {}
        return s2;
    }
    
    private static String computeSignature(final String s, final String s2, final String s3, final String s4) {
        final String s5 = s;
        try {
            return new RequestSigner(s2, s3, s4, s).sign();
        }
        catch (Exception ex) {
            return s5;
        }
    }
}
