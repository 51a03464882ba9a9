/*
 * Lets the user pick a server entry in two steps, first an operator group and then a station
 * within it, and stores the chosen entry as a setting. The constructor reads three comma-separated
 * lists from settings and adds one operator entry and one ipGroups element for each list present,
 * so positions in operatorList and ipGroups match; it then restores the last stored choice. After
 * FIRE, a pointer release or a command, saveSelection compares the dropdowns with operatorIndex
 * and stationIndex, rebuilds the station list when needed and writes the full entry back to
 * sys-last-choice. The dropdowns and lists are static, so each new screen replaces those of the
 * previous one.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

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
    private static DropdownList operatorList;
    private static DropdownList stationList;

    public ServerSelectScreen(boolean autoRun, byte b) {
        this(false);
    }


    private ServerSelectScreen(boolean autoFocus) {
        this(null, autoFocus, null, -1);
    }

    private ServerSelectScreen(final String label, boolean autoFocus, final ItemStyle style, final int height) {
        super(null, autoFocus, null, -1);
        this.operatorNames = new String[] { "\u4e2d\u56fd\u79fb\u52a8", "\u4e2d\u56fd\u8054\u901a", "\u4e2d\u56fd\u7535\u4fe1" };
        operatorList = new DropdownList("", "\u8fd0\u8425\u5546\u5217\u8868", Theme.getInstance().createDisabledStyle());
        stationList = new DropdownList("", "\u7ad9\u70b9\u5217\u8868", Theme.getInstance().createDisabledStyle());
        ServerSelectScreen.operatorList.setMode(1);
        ServerSelectScreen.stationList.setMode(1);
        // A null result leaves that group out of both operatorList and ipGroups.
        ServerSelectScreen.cmIpList = TextUtils.splitText(",", AppController.getInstance().getSetting("sys-cm-iplist"));
        ServerSelectScreen.uniIpList = TextUtils.splitText(",", AppController.getInstance().getSetting("sys-uni-iplist"));
        ServerSelectScreen.ctIpList = TextUtils.splitText(",", AppController.getInstance().getSetting("sys-ct-iplist"));
        this.ipGroups = new ObjectList();
        // Only present groups get an entry, so an operator index counts present groups: without
        // the first list, index 0 is the second group.
        if (ServerSelectScreen.cmIpList != null) {
            final ChoiceItem choiceItem = new ChoiceItem(this.operatorNames[0], null, Choice.EXCLUSIVE, Theme.getInstance().createFocusStyle());
            ServerSelectScreen.operatorList.addItem(choiceItem);
            this.ipGroups.add(ServerSelectScreen.cmIpList);
        }
        if (ServerSelectScreen.uniIpList != null) {
            final ChoiceItem choiceItem = new ChoiceItem(this.operatorNames[1], null, Choice.EXCLUSIVE, Theme.getInstance().createFocusStyle());
            ServerSelectScreen.operatorList.addItem(choiceItem);
            this.ipGroups.add(ServerSelectScreen.uniIpList);
        }
        if (ServerSelectScreen.ctIpList != null) {
            final ChoiceItem choiceItem = new ChoiceItem(this.operatorNames[2], null, Choice.EXCLUSIVE, Theme.getInstance().createFocusStyle());
            ServerSelectScreen.operatorList.addItem(choiceItem);
            this.ipGroups.add(ServerSelectScreen.ctIpList);
        }
        // restore the previously chosen station
        final String lastChoice = AppController.getInstance().getSettingValue("sys-last-choice", true);
        // Compares whole stored entries; with no match both indices stay 0, and a match in a later
        // group overrides an earlier one because break leaves only the inner loop.
        for (int i = 0; i < this.ipGroups.size(); ++i) {
            final String[] hosts = (String[])this.ipGroups.get(i);
            for (int j = 0; j < hosts.length; ++j) {
                if (lastChoice.equals(hosts[j])) {
                    this.operatorIndex = i;
                    this.stationIndex = j;
                    break;
                }
            }
        }
        // with no group configured both lists stay empty
        if (this.ipGroups.size() > 0) {
            ServerSelectScreen.operatorList.selectIndex(this.operatorIndex, true);
            this.showStations(this.operatorIndex, this.stationIndex);
        }
        this.operatorLabel = new StringItem(null, "\u8fd0\u8425\u5546\u9009\u62e9");
        this.stationLabel = new StringItem(null, "\u7ad9\u70b9\u9009\u62e9");
        this.add(this.operatorLabel);
        this.add(ServerSelectScreen.operatorList);
        this.add(this.stationLabel);
        this.add(ServerSelectScreen.stationList);
    }

    protected final void layout(final int width, final int availWidth) {
        // The screen always takes the full width it is given, whatever its children measure.
        super.layout(width, availWidth);
        super.width = width;
    }

    protected final void paint(final int x, final int y, final int leftBorder, final int rightBorder, final Graphics g) {
        super.paint(x, y, leftBorder, rightBorder, g);
    }

    /**
     * Nothing is stored until both dropdowns have a selection. A new operator rebuilds the station
     * list with its first station selected and stores that entry; a station change is looked at
     * only when the operator is unchanged. With groups {A,B} and {C}, switching to the second
     * operator stores C.
     */
    private void saveSelection() {
        final int operator = ServerSelectScreen.operatorList.findSelectedIndex();
        final int station = ServerSelectScreen.stationList.findSelectedIndex();
        if (operator >= 0 && station >= 0) {
            boolean changed = false;
            if (this.operatorIndex != operator) {
                this.operatorIndex = operator;
                this.showStations(this.operatorIndex, 0);
                changed = true;
            }
            if (!changed && this.stationIndex != station) {
                this.stationIndex = station;
                this.showStations(this.operatorIndex, this.stationIndex);
                changed = true;
            }
            if (changed) {
                // Stores the whole entry string, not just its shown fourth field; save comes from
                // setSaveOnSelect and is passed on to setSetting.
                AppController.getInstance().setSetting("sys-last-choice", ((String[])this.ipGroups.get(this.operatorIndex))[this.stationIndex], this.save);
            }
        }
    }

    /**
     * Rebuilds the station list for group groupIndex and selects entry selected. Each entry is split on
     * ':' and its fourth field is shown, so every entry needs at least four fields; "a:b:c:Label"
     * shows "Label".
     */
    private void showStations(final int groupIndex, final int selected) {
        final String[] hosts = (String[])this.ipGroups.get(groupIndex);
        ServerSelectScreen.stationList.clearItems();
        for (int i = 0; i < hosts.length; ++i) {
            final String[] fields = TextUtils.splitText(":", hosts[i]);
            ServerSelectScreen.stationList.addItem(new ChoiceItem(fields[3], null, Choice.EXCLUSIVE, Theme.getInstance().createFocusStyle()));
        }
        ServerSelectScreen.stationList.selectIndex(selected, true);
        // Keeps stationIndex equal to the shown selection, which saveSelection compares against.
        this.stationIndex = selected;
    }

    protected final boolean handleKey(final int keyCode, final int gameAction) {
        return super.handleKey(keyCode, gameAction);
    }

    protected final boolean handleKeyPress(final int keyCode, final int gameAction) {
        final boolean handled = super.handleKeyPress(keyCode, gameAction);
        // Saves only for FIRE not from key 5, with a display present and no popup open.
        if (gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && AppState.display != null && !this.getScreen().menuOpen) {
            this.saveSelection();
        }
        return handled;
    }

    /**
     * A pointer release saves whenever no menu is open, wherever it landed.
     */
    protected final boolean handleRelease(final int x, final int y) {
        final boolean handled = super.handleRelease(x, y);
        if (!this.getScreen().menuOpen) {
            this.saveSelection();
        }
        return handled;
    }

    protected final boolean handleCommand(final Command command) {
        // Commands go to the focused dropdown; the choice is saved unless the menu is open.
        final boolean handled = super.handleCommand(command);
        if (!this.getScreen().menuOpen) {
            this.saveSelection();
        }
        return handled;
    }

    public final String getTag() {
        return this.tag;
    }

    public final void setTag(final String tag) {
        this.tag = tag;
    }

    /**
     * Sets the last argument setSetting receives when a choice is stored.
     */
    public final void setSaveOnSelect(final boolean save) {
        this.save = save;
    }
}
