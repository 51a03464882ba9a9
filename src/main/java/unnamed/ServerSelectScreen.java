package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Two dropdowns: the first lists the groups whose setting yielded an address list, the second
 * lists the entries of the selected group. The chosen entry is written back to "sys-last-choice".
 */
public final class ServerSelectScreen extends Container {
    private String[] operatorNames;
    private static String[] cmIpList;
    private static String[] uniIpList;
    private static String[] ctIpList;
    private int operatorIndex;
    private int stationIndex;
    private StringItem operatorLabel;
    private StringItem stationLabel;
    private String tag;
    private boolean save;
    private ObjectList ipGroups;
    /**
     * Static, so every construction replaces both lists; the screen built last owns them.
     */
    private static DropdownList operatorList;
    private static DropdownList stationList;

    public ServerSelectScreen(boolean autoRun, byte b) {
        this(false);
    }


    private ServerSelectScreen(boolean showLabel) {
        this((String) null, showLabel, (ItemStyle) null, -1);
    }

    private ServerSelectScreen(final String s, boolean showLabel, final ItemStyle itemStyle, final int n) {
        super((String) null, showLabel, (ItemStyle) null, -1);
        this.operatorNames = new String[] { "\u4e2d\u56fd\u79fb\u52a8", "\u4e2d\u56fd\u8054\u901a", "\u4e2d\u56fd\u7535\u4fe1" };
        final ServerSelectScreen this1 = this;
        operatorList = new DropdownList("", "\u8fd0\u8425\u5546\u5217\u8868", Theme.getInstance().createDisabledStyle());
        stationList = new DropdownList("", "\u7ad9\u70b9\u5217\u8868", Theme.getInstance().createDisabledStyle());
        ServerSelectScreen.operatorList.setMode((byte)1);
        ServerSelectScreen.stationList.setMode((byte)1);
        ServerSelectScreen.cmIpList = TextUtils.splitText(",", AppController.getInstance().getSetting("sys-cm-iplist"));
        ServerSelectScreen.uniIpList = TextUtils.splitText(",", AppController.getInstance().getSetting("sys-uni-iplist"));
        ServerSelectScreen.ctIpList = TextUtils.splitText(",", AppController.getInstance().getSetting("sys-ct-iplist"));
        this1.ipGroups = new ObjectList();
        // Each branch adds a dropdown item and its group together, so index i in operatorList
        // always matches index i in ipGroups. A missing setting shifts the later groups down, so
        // operatorIndex is a position, not a fixed group.
        if (ServerSelectScreen.cmIpList != null) {
            final ChoiceItem choiceItem = new ChoiceItem(this.operatorNames[0], null, (byte)1, Theme.getInstance().createFocusStyle());
            ServerSelectScreen.operatorList.addItem(choiceItem);
            this1.ipGroups.add(ServerSelectScreen.cmIpList);
        }
        if (ServerSelectScreen.uniIpList != null) {
            final ChoiceItem choiceItem2 = new ChoiceItem(this.operatorNames[1], null, (byte)1, Theme.getInstance().createFocusStyle());
            ServerSelectScreen.operatorList.addItem(choiceItem2);
            this1.ipGroups.add(ServerSelectScreen.uniIpList);
        }
        if (ServerSelectScreen.ctIpList != null) {
            final ChoiceItem choiceItem3 = new ChoiceItem(this.operatorNames[2], null, (byte)1, Theme.getInstance().createFocusStyle());
            ServerSelectScreen.operatorList.addItem(choiceItem3);
            this1.ipGroups.add(ServerSelectScreen.ctIpList);
        }
        // restore the previously chosen station
        final String settingValue = AppController.getInstance().getSettingValue("sys-last-choice", true);
        // The break leaves only the inner loop. If the stored value occurs in several groups, the
        // last match wins; with no match both indexes stay 0. The stored value must be non-null,
        // since equals is called on it.
        for (int i = 0; i < this1.ipGroups.size(); ++i) {
            final String[] array = (String[])this1.ipGroups.get(i);
            for (int j = 0; j < array.length; ++j) {
                if (settingValue.equals(array[j])) {
                    this1.operatorIndex = i;
                    this1.stationIndex = j;
                    break;
                }
            }
        }
        // with no group configured both lists stay empty
        if (this1.ipGroups.size() > 0) {
            ServerSelectScreen.operatorList.selectIndex(this1.operatorIndex, true);
            // Fills the station list before it is added to the screen.
            this1.showStations(this1.operatorIndex, this1.stationIndex);
        }
        this1.operatorLabel = new StringItem(null, "\u8fd0\u8425\u5546\u9009\u62e9");
        this1.stationLabel = new StringItem(null, "\u7ad9\u70b9\u9009\u62e9");
        this1.add(this1.operatorLabel);
        this1.add((Item) ServerSelectScreen.operatorList);
        this1.add(this1.stationLabel);
        this1.add((Item) ServerSelectScreen.stationList);
    }

    protected final void layout(final int width, final int newHeight) {
        super.layout(width, newHeight);
        super.width = width;
    }

    protected final void paint(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        super.paint(n, n2, n3, n4, graphics);
    }

    /**
     * Commits the dropdown state. A group change resets the station to 0 and skips the station
     * check in that pass, because stationList then still reports an index from the old group. The
     * setting is written only when something changed, and save is passed on as setSetting's third
     * argument.
     */
    private void saveSelection() {
        final int findSelectedIndex = ServerSelectScreen.operatorList.findSelectedIndex();
        final int findSelectedIndex2 = ServerSelectScreen.stationList.findSelectedIndex();
        if (findSelectedIndex >= 0 && findSelectedIndex2 >= 0) {
            boolean showStations = false;
            if (this.operatorIndex != findSelectedIndex) {
                this.operatorIndex = findSelectedIndex;
                this.showStations(this.operatorIndex, 0);
                showStations = true;
            }
            if (!showStations && this.stationIndex != findSelectedIndex2) {
                this.stationIndex = findSelectedIndex2;
                this.showStations(this.operatorIndex, this.stationIndex);
                showStations = true;
            }
            if (showStations) {
                // Stores the whole entry string rather than the shown label, so the constructor's
                // equals lookup can find it again.
                AppController.getInstance().setSetting("sys-last-choice", ((String[])this.ipGroups.get(this.operatorIndex))[this.stationIndex], this.save);
            }
        }
    }

    /**
     * Rebuilds the station list for group newIndex and selects entry n2. Each entry is split on
     * ':' and its fourth field is shown, so every entry needs at least four fields; "a:b:c:Label"
     * shows "Label".
     */
    private void showStations(final int newIndex, final int n2) {
        final String[] array = (String[])this.ipGroups.get(newIndex);
        ServerSelectScreen.stationList.clearItems();
        for (int i = 0; i < array.length; ++i) {
            final String[] splitText = TextUtils.splitText(":", array[i]);
            ServerSelectScreen.stationList.addItem(new ChoiceItem(splitText[3], null, (byte)1, Theme.getInstance().createFocusStyle()));
        }
        ServerSelectScreen.stationList.selectIndex(n2, true);
        this.stationIndex = n2;
    }

    protected final boolean handleKey(final int n, final int n2) {
        return super.handleKey(n, n2);
    }

    protected final boolean handleKeyPress(final int n, final int n2) {
        final boolean handleKeyPress = super.handleKeyPress(n, n2);
        // Saves only for action code 8 not from key 53, with a display present and no popup open.
        if (n2 == 8 && n != 53 && AppState.display != null && !this.getScreen().menuOpen) {
            this.saveSelection();
        }
        return handleKeyPress;
    }

    protected final boolean handleRelease(final int n, final int n2) {
        final boolean handlePointer = super.handleRelease(n, n2);
        // Any pointer event saves, unless a popup is open.
        if (!this.getScreen().menuOpen) {
            this.saveSelection();
        }
        return handlePointer;
    }

    protected final boolean handleCommand(final Command command) {
        // Commands go to the focused dropdown; the choice is saved unless the menu is open.
        final boolean handleCommand = super.handleCommand(command);
        if (!this.getScreen().menuOpen) {
            this.saveSelection();
        }
        return handleCommand;
    }

    public final String getTag() {
        return this.tag;
    }

    public final void setTag(final String tag) {
        this.tag = tag;
    }

    public final void setSaveOnSelect(final boolean save) {
        this.save = save;
    }
}
