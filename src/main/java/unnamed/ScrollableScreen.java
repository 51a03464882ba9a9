/*
 * A full-screen MIDP canvas that hosts one page: a title bar with a shared status bar, an optional
 * header item, a scrolling content container with scroll bar, an optional ticker row or scrolling
 * hint line, a tab bar, an on-screen keyboard, a command menu and a soft-key bar with five
 * navigation images. Layout runs lazily: resize fixes the heights once laidOut is false, and
 * layoutContent derives the content rectangle that paint, paintContent and the pointer handlers
 * read back. Key and pointer events are routed in a fixed order to the alert strip, menu, soft
 * keys, header, scroll bar and content. Commands are sorted into the left and right soft keys and
 * the menu. tick, the body of paint and keyPressed share syncLock, and repaints asked for during
 * key handling are held back until the handler ends.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses supply the page. Most layout values are kept in fields so that paint, tick and the
 * pointer handlers use the same geometry without measuring again.
 */
public abstract class ScrollableScreen extends Canvas implements ScreenHandler
{
    
    /**
     * Text for the line just above the soft-key bar and tab bar. tick moves it only while
     * hintShown is set and the text is not empty.
     */
    private String scrollText;
    
    /**
     * X of the scroll text's left edge. tick lowers it by 4 each step and, once it reaches
     * -scrollWidth, sets it back to the view width. It is declared volatile because tick writes it
     * and paint reads it.
     */
    private volatile int scrollOffset;
    
    /**
     * Baseline y of the scroll line. paintContent sets it on each paint, and tick computes it
     * itself when it is still 0.
     */
    private int scrollLineY;
    
    /**
     * Static colour for the scroll text, so one value is shared by every screen.
     */
    public static int scrollTextColor = 15597568;
    
    public static int scrollBackColor = 0;
    
    /**
     * Top y of the one-row ticker strip used in table mode; resize places it just above the tab
     * bar, or above the alert strip and soft keys when there are no tabs.
     */
    private int listTop;
    
    /**
     * When set, table must be non-null, because resize, layoutContent, handleKey and keyReleased
     * call it without a check.
     */
    public boolean tableMode;
    
    public InfoMarquee table;
    
    /**
     * Height of one ticker line, taken from the table's font in resize.
     */
    private int rowHeight;
    
    /**
     * Y at which the current ticker item is drawn. It starts at listTop and tick lowers it one
     * pixel at a time, so the item's lines slide upward through the row.
     */
    private int listOffset;
    
    private Font scrollFont = Theme.currentSmallFont;
    
    /**
     * Kept for tick's dirty rectangle. paintContent refreshes it from the graphics font each time
     * it draws the scroll text.
     */
    private int scrollFontHeight = TextUtils.fontHeight(scrollFont);
    
    /**
     * Pixel width of scrollText in scrollFont, set by setScrollText; it is the distance the text
     * must travel left before it wraps.
     */
    private int scrollWidth;
    
    /**
     * Milliseconds between two 4-pixel steps of the scroll text.
     */
    private int scrollDelay = 320;
    
    /**
     * Right-aligned hint text. paintContent draws it only while hintShown is set and scrollText is
     * null; clearHint removes it.
     */
    private String hint;
    
    /**
     * Static, so turning the hint line on or off affects every screen and also changes how much
     * height layoutContent gives the content.
     */
    public static boolean hintShown = false;
    
    private int hintPadding = 4;
    
    private int hintBackColor = 0;
    
    private int hintTextColor = 16777215;
    
    public byte paintMode = 0;
    
    /**
     * Lower bound for the soft-key bar height. getFreeHeight and the nav-key row's vertical
     * position also use it.
     */
    private static int minSoftKeyHeight = 48;
    
    /**
     * The ten skin images below are loaded once in the static block. Any that failed to load stay
     * null, and every drawImage call first checks for null.
     */
    private static Image okImage;
    
    private static Image okOverImage;
    
    private static Image leftImage;
    
    private static Image leftOverImage;
    
    private static Image rightImage;
    
    private static Image rightOverImage;
    
    private static Image topImage;
    
    private static Image topOverImage;
    
    private static Image downImage;
    
    private static Image downOverImage;
    
    /**
     * Smallest width of one nav-key slot in the soft-key row, in pixels.
     */
    private static int minKeyWidth;
    
    /**
     * Key codes treated as the left soft key. They are only assigned outside this class, and every
     * handler tests them with TextUtils.containsInt.
     */
    public static int[] leftKeyCodes;
    
    /**
     * Key codes treated as the right soft key. The alert strip also uses these codes as its cancel
     * key.
     */
    public static int[] rightKeyCodes;
    
    /**
     * Read from theme key 116 in setTheme. When true, showNotify records the screen shown before
     * this one as overlay, and paint draws that screen first underneath this one.
     */
    private boolean overlayEnabled;
    
    /**
     * The screen painted below this one while overlayEnabled is set. showNotify sets it to the
     * screen shown before this one, unless that screen already overlays this one, in which case
     * that screen's link is cleared.
     */
    private ScreenHandler overlay;
    
    private Renderable cachedItem;
    
    /**
     * Lets the next setTitle(null) only consume the flag instead of clearing the title; it is set
     * again by showNotify, hideNotify and each setTitle call that does change the title.
     */
    private boolean titleDirty = true;
    
    private String title;
    
    /**
     * Optional icon drawn in the title bar to the left of the status bar. Its height sets a lower
     * bound on titleBarHeight.
     */
    private Image titleIcon;
    
    private Font titleFont = Theme.smallFont;
    
    public static int titleColor;
    
    public static int titleBarColor;
    
    /**
     * Governs both the line under the title bar and the line on top of the soft-key bar; theme key
     * 20836 can turn it off.
     */
    private boolean dividerVisible = true;
    
    public static int dividerColor;
    
    /**
     * Extra vertical offset added to the soft-key bar's y and to the soft-key hit area. reset sets
     * it to 0.
     */
    private int topInset;
    
    /**
     * Extra offset whose value is never changed after it is set to 0.
     */
    private int extraOffset = 0;
    
    /**
     * Optional panel that gets pointer presses and releases, with y measured from viewHeight,
     * before the menu and content do; paint draws it only while topInset is non-zero.
     */
    private SidePanel sidePanel;
    
    public ObjectList extraList;
    
    /**
     * One status bar shared by all screens. resize and setStatusBar point its screen field at the
     * screen that laid out or set it last.
     */
    private static StatusBar statusBarInstance;
    
    /**
     * Width of "00:00" in the small font. The title text is clipped to end this width plus 3
     * pixels before the right edge, leaving room for the status bar.
     */
    private static int timeWidth;
    
    private boolean statusBarEnabled = true;
    
    public static Image menuIcon;
    
    /**
     * Static switch for the menu icon at the right end of the title bar; paint also needs menuIcon
     * to be non-null.
     */
    private static boolean showMenuIcon;
    
    private Font defaultFont = Font.getFont(0, 1, 0);
    
    private boolean ready;
    
    /**
     * Full usable canvas height taken in resize. The soft-key bar sits at the bottom of it.
     */
    private int areaHeight;
    
    /**
     * Height of the soft-key bar: the label font height plus 3, but never below minSoftKeyHeight.
     */
    private int softKeyHeight;
    
    /**
     * Background painter for the soft-key bar, taken from theme key 20088 or else a plain fill in
     * titleBarColor.
     */
    private Renderable softKeyBackground;
    
    /**
     * When false and the bottom padding is 0, paint stretches the background fill down over the
     * soft-key bar height.
     */
    protected boolean paintSoftKeys;
    
    /**
     * The OK-type command with the lowest priority value. A fire press arms it and the matching
     * release fires it.
     */
    private Command selectCommand;
    
    /**
     * The CANCEL-type command with the lowest priority value. keyReleased fires it when a release
     * with key code -8 goes unhandled.
     */
    private Command backCommand;
    
    /**
     * Command shown on the left soft key. addCommandWithStyle and removeCommand set it only while
     * the menu holds exactly one command, so one command is fired directly instead of opening a
     * menu.
     */
    private Command primaryCommand;
    
    private String leftLabel;
    
    /**
     * Command on the right soft key, usually a BACK, CANCEL or EXIT command; addCommandWithStyle
     * moves the previous one into the menu when a new one replaces it.
     */
    private Command secondaryCommand;
    
    private String rightLabel;
    
    /**
     * Container of CommandItems shown as the menu. It is created with the first command or menu
     * item and kept afterwards, even when clearState drops commandList.
     */
    private Container menuBar;
    
    /**
     * Commands in menu order. Index i here matches item i of menuBar for commands added through
     * addCommandWithStyle, and replaceCommandWithStyle and removeCommand depend on that match.
     */
    private ObjectList commandList;
    
    public boolean menuOpen;
    
    /**
     * Font for the soft-key labels and tab labels. setTheme resets it to defaultLabelFont.
     */
    private Font labelFont;
    
    /**
     * X where the right soft-key label begins; pointer releases at or to the right of it act as
     * the right soft key. A value of 0 counts as no right label.
     */
    private int rightLabelX;
    
    /**
     * Width of the left soft-key label; pointer releases at or left of this x act as the left soft
     * key.
     */
    private int leftLabelX;
    
    private boolean showTitleBar;
    
    /**
     * Item drawn between the title bar and the content, such as a text input panel, which receives
     * pointer events before the content.
     */
    private Item headerItem;
    
    private int headerItemHeight;
    
    /**
     * Set to the icon height and then raised to the title font height by layoutContent;
     * setTitle(null) sets it to 0.
     */
    private int titleBarHeight;
    
    private Renderable backgroundFill;
    
    private Painter borderStyle;
    
    protected ItemStyle theme;
    
    /**
     * Height of the page above the soft-key bar, less the tab bar. setFullScreenMode switches it
     * between areaHeight and fullHeight.
     */
    protected int viewHeight;
    
    /**
     * Bottom y of the page area, i.e. areaHeight minus softKeyHeight. The menu is aligned to it
     * and the soft-key labels are drawn from it.
     */
    private int fullHeight;
    
    public int viewWidth;
    
    /**
     * fireCommand sends every soft-key and menu command through this forwarder.
     */
    private CommandForwarder commandDispatcher;
    
    /**
     * Main item container. It is null when the screen was built without content, and every use
     * checks for that.
     */
    public Container content;
    
    /**
     * The six alignment flags below come from the theme's anchor bits in setTheme. Centre and
     * middle each take priority over right and bottom, and the two stretch flags make paint shrink
     * the page box to the content size.
     */
    private boolean alignCenter;
    
    private boolean alignRight;
    
    private boolean alignMiddle;
    
    private boolean alignBottom;
    
    private boolean stretchX;
    
    private boolean stretchY;
    
    /**
     * False until resize has run. paint and showNotify call resize when it is false, and
     * setInputMode, setKeyboardVisible and reset clear it so the next paint lays out again.
     */
    public boolean laidOut;
    
    /**
     * Item whose commands or menu items are currently bound. addCommand uses its commandParents
     * table to turn a command into a sub-command.
     */
    private Item currentItem;
    
    private ScrollBar scrollBar;
    
    /**
     * The four content fields hold the content rectangle computed by layoutContent. contentHeight
     * already excludes the header, the alert strip and any ticker or scroll line.
     */
    protected int contentX;
    
    protected int contentY;
    
    protected int contentWidth;
    
    protected int contentHeight;
    
    /**
     * The four paddings are copied from the theme in setTheme and are used by both layoutContent
     * and paint.
     */
    private int paddingLeft;
    
    private int paddingRight;
    
    private int paddingTop;
    
    private int paddingBottom;
    
    private boolean pointerBusy;
    
    /**
     * Lock shared by tick, the body of paint and keyPressed, so a frame never sees a layout or
     * focus change made halfway through.
     */
    private final Object syncLock;
    
    /**
     * Commands that bindCommands added for currentItem, so unbindCommands can remove exactly
     * those.
     */
    private ObjectList addedCommands;
    
    /**
     * Time of the last key or pointer input, also set when the screen is shown.
     */
    protected long lastInputTime;
    
    /**
     * True while keyPressed, keyRepeated or keyReleased runs. requestRepaint then only sets
     * pendingRepaint, and the handler asks for one repaint at its end.
     */
    private boolean inKeyEvent;
    
    private boolean pendingRepaint;
    
    /**
     * Set by invalidateLayout on stretched screens. paint runs layoutContent once and clears it.
     */
    private boolean pendingLayout;
    
    private CommandListener commandListener;
    
    private Font defaultLabelFont;
    
    /**
     * Canvas height captured in the constructor; getViewHeight uses it when neither Repainter nor
     * AppState knows a height.
     */
    private int screenHeight;
    
    /**
     * CommandItems shown as equal-width tabs in the tab bar. A tapped tab's command goes straight
     * to commandListener.
     */
    private ObjectList tabs;
    
    private static int defaultBackColor;
    
    /**
     * Time of the last scroll-text step; with scrollDelay it paces the hint line.
     */
    private long lastScrollTime;
    
    /**
     * Time of the last alert-strip step, which happens once per second.
     */
    private long lastBlinkTime;
    
    /**
     * Time of the last ticker step or pause change in table mode.
     */
    private long lastTickTime;
    
    /**
     * While set, key and pointer input only looks for the cancel key or cancel tap, and tick
     * advances the alert progress bar.
     */
    private boolean alertActive;
    
    private ItemEventListener alertListener;
    
    /**
     * Width in pixels of the alert progress bar. It is static, so all screens share one value;
     * showAlert starts it at 10.
     */
    private static int blinkOffset;
    
    private String cancelLabel;
    
    /**
     * Bottom y of the alert strip, set during paint; the strip covers the alertBarHeight pixels
     * above it.
     */
    private int alertHeight;
    
    /**
     * Height reserved for the alert strip. layoutContent and the ticker and scroll-line positions
     * always subtract it, even when no alert is shown.
     */
    private int alertBarHeight;
    
    /**
     * Width of one nav-key slot in the soft-key row. It is computed once in paint and never below
     * minKeyWidth.
     */
    private int keySlotWidth;
    
    /**
     * Room left for the nav keys after both label widths. A value of 0 or less tells paint to
     * compute the nav-key geometry.
     */
    private int keyStep;
    
    /**
     * Bottom y of the nav-key images; the images are drawn with their bottom edge on it.
     */
    private int keyY;
    
    private int keyCenterX;
    
    private boolean navKeyPressed;
    
    /**
     * Which nav key is drawn pressed: 1 to 5 for left, up, ok, down and right.
     */
    private int navKeyIndex;
    
    /**
     * X where the first of the five nav-key hit slots begins; the slots follow one another, each
     * keySlotWidth wide.
     */
    private int keyStartX;
    
    /**
     * True while the header text input panel holds focus through the up key. Arrow keys are then
     * routed to the header until down ends it.
     */
    public boolean selectMode;
    
    /**
     * Style the header item had before select mode, handed back when select mode ends.
     */
    private ItemStyle savedStyle;
    
    /**
     * Set by a soft-key or fire press that has a command to run. The matching keyReleased fires
     * the command and clears the flag, so a command runs on release and only once.
     */
    private boolean commandArmed;
    
    /**
     * Swallows the next key release after the right soft key closed the menu, so that release does
     * not reach the page below.
     */
    private boolean suppressKeyUp;
    
    /**
     * Set when a left soft-key press opened the menu, so the matching release is not turned into a
     * select on the first menu entry.
     */
    private boolean menuOpenedByPress;
    
    /**
     * Set while the scroll bar is being dragged; the release that ends the drag does nothing else.
     */
    private boolean dragActive;
    
    public String tag;
    
    /**
     * When set together with eventListener, hideNotify sends an "Onunload" event that carries this
     * name.
     */
    private String formName;
    
    private ItemEventListener eventListener;
    
    /**
     * Height of the tab bar; it stays 0 unless resize found tabs.
     */
    private int commandBarHeight;
    
    /**
     * Top y of the tab bar, above the alert strip and the soft-key bar.
     */
    private int commandBarY;
    
    private boolean commandTabPressed;
    
    /**
     * Index of the pressed tab, clamped to the last tab.
     */
    private int commandTabIndex;
    
    /**
     * Letter keyboard, 28 keys in 4 rows of 7: indices 0 to 25 are letters and the two last keys
     * are special, index 26 toggling the case and index 27 clearing the text.
     */
    private static char[] lowerKeys;
    
    /**
     * Same layout as lowerKeys with capitals. releaseKeyboard reads its length for both letter
     * modes.
     */
    private static char[] upperKeys;
    
    /**
     * Digit keyboard, 12 keys in 4 rows of 3. The last key clears the text instead of inserting a
     * character.
     */
    private static char[] digitKeys;
    
    /**
     * Labels of the keyboard's bottom row. The left half cycles the input mode and the right half
     * hides the keyboard.
     */
    private static String[] softLabels;
    
    /**
     * Input modes 0, 1 and 2. cycleInputMode steps through them modulo 3: digits, then lower case,
     * then upper case, then digits again.
     */
    private static int MODE_DIGIT;
    
    private static int MODE_LOWER;
    
    private static int MODE_UPPER;
    
    /**
     * Current keyboard mode. It starts as MODE_UPPER.
     */
    private int inputMode;
    
    /**
     * The six keyboard fields hold the keyboard's position and its key grid, recomputed by
     * setKeyboardLayout on every paint while the keyboard shows.
     */
    private int keyboardX;
    
    private int keyboardY;
    
    private int keyboardWidth;
    
    private int keyboardHeight;
    
    private int keyWidth;
    
    private int keyHeight;
    
    /**
     * Marks one key as pressed. highlightedKey is row times columns plus column for grid keys, the
     * key count for the left half of the bottom row, and the key count plus one for the right
     * half.
     */
    private boolean keyHighlighted;
    
    private int highlightedKey;
    
    /**
     * Whether the on-screen keyboard is drawn and hit-tested.
     */
    private boolean keyboardVisible;
    
    /**
     * Field that on-screen keyboard keys write into through insertChar; it also decides where
     * setKeyboardLayout places the keyboard.
     */
    public TextEditor textEditor;
    
    /**
     * Gets any key code that no widget handled in keyPressed.
     */
    public KeyHandler keyListener;
    
    /**
     * Menu items added by bindMenuItems, kept so unbindMenuItems can take them out again.
     */
    private ObjectList pendingItems;
    
    public String marqueeText;
    
    /** Kind of screen, by which ObjectPool files a released screen: 1 page, 2 tab page. */
    public int mode;
    
    /** Set by the screens that want their content without padding. */
    public boolean noPadding;
    
    static {
        // All images start as null so a failed load leaves the rest null rather than unset.
        ScrollableScreen.okImage = null;
        ScrollableScreen.okOverImage = null;
        ScrollableScreen.leftImage = null;
        ScrollableScreen.leftOverImage = null;
        ScrollableScreen.rightImage = null;
        ScrollableScreen.rightOverImage = null;
        ScrollableScreen.topImage = null;
        ScrollableScreen.topOverImage = null;
        ScrollableScreen.downImage = null;
        ScrollableScreen.downOverImage = null;
        ScrollableScreen.minKeyWidth = 30;
        // One try covers all ten loads. If one fails, it and every load after it stay null, while
        // the earlier images stay loaded.
        try {
            ScrollableScreen.okImage = Image.createImage(TextUtils.openResource("file://skin/skin1/images/ok.png"));
            ScrollableScreen.okOverImage = Image.createImage(TextUtils.openResource("file://skin/skin1/images/ok_over.png"));
            ScrollableScreen.leftImage = Image.createImage(TextUtils.openResource("file://skin/skin1/images/left.png"));
            ScrollableScreen.leftOverImage = Image.createImage(TextUtils.openResource("file://skin/skin1/images/left_over.png"));
            ScrollableScreen.rightImage = Image.createImage(TextUtils.openResource("file://skin/skin1/images/right.png"));
            ScrollableScreen.rightOverImage = Image.createImage(TextUtils.openResource("file://skin/skin1/images/right_over.png"));
            ScrollableScreen.topImage = Image.createImage(TextUtils.openResource("file://skin/skin1/images/top.png"));
            ScrollableScreen.topOverImage = Image.createImage(TextUtils.openResource("file://skin/skin1/images/top_over.png"));
            ScrollableScreen.downImage = Image.createImage(TextUtils.openResource("file://skin/skin1/images/down.png"));
            ScrollableScreen.downOverImage = Image.createImage(TextUtils.openResource("file://skin/skin1/images/down_over.png"));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        ScrollableScreen.leftKeyCodes = null;
        ScrollableScreen.rightKeyCodes = null;
        ScrollableScreen.titleColor = 16777215;
        ScrollableScreen.titleBarColor = 0;
        ScrollableScreen.dividerColor = 16777215;
        // Measured once in the class initializer, so it reflects the small font at that moment.
        ScrollableScreen.timeWidth = TextUtils.stringWidth(Theme.smallFont, "00:00");
        ScrollableScreen.menuIcon = null;
        ScrollableScreen.showMenuIcon = true;
        ScrollableScreen.defaultBackColor = 16777215;
        ScrollableScreen.blinkOffset = 0;
        // 28 keys fill 4 rows of 7, for example index 15 falls in row 2, column 1.
        ScrollableScreen.lowerKeys = new char[] { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '\u5927', '\u5220' };
        ScrollableScreen.upperKeys = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '\u5c0f', '\u5220' };
        // 12 keys fill 4 rows of 3, for example index 8 ('9') is row 2, column 2.
        ScrollableScreen.digitKeys = new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '.', '\u5220' };
        ScrollableScreen.softLabels = new String[] { "切换", "关闭" };
        ScrollableScreen.MODE_DIGIT = 0;
        ScrollableScreen.MODE_LOWER = 1;
        ScrollableScreen.MODE_UPPER = 2;
    }
    
    /**
     * Delegates with no title icon.
     */
    public ScrollableScreen(String title, ItemStyle style, boolean withContent) {
        this(title, null, style, withContent);
    }
    
    /**
     * Only sets defaults and creates helpers; the height-dependent layout waits for resize. The
     * theme is stored here but applied only by setTheme inside resize.
     */
    public ScrollableScreen(String title, Image titleIcon, ItemStyle style, boolean withContent) {
        TextUtils.fontHeight(this.defaultFont);
        this.ready = false;
        this.showTitleBar = true;
        this.scrollBar = new ScrollBar();
        this.defaultLabelFont = Font.getFont(0, 0, Theme.currentLargeFont.getSize());
        this.screenHeight = 0;
        this.lastScrollTime = 0L;
        this.lastBlinkTime = 0L;
        this.lastTickTime = 0L;
        this.alertActive = false;
        this.cancelLabel = "取消";
        this.alertHeight = 0;
        this.alertBarHeight = 6;
        this.selectMode = false;
        this.savedStyle = null;
        this.commandArmed = false;
        this.suppressKeyUp = false;
        this.menuOpenedByPress = false;
        this.commandBarHeight = 0;
        this.commandBarY = 0;
        this.commandTabPressed = false;
        this.commandTabIndex = 0;
        // The keyboard opens on capitals unless setInputMode chooses another mode.
        this.inputMode = MODE_UPPER;
        this.keyboardX = 0;
        this.keyboardY = 0;
        this.keyboardWidth = 0;
        this.keyboardHeight = 0;
        this.keyWidth = 0;
        this.keyHeight = 0;
        this.keyHighlighted = false;
        this.highlightedKey = 0;
        this.keyboardVisible = false;
        this.marqueeText = null;
        // The scroll bar reports back to this screen.
        this.scrollBar.screen = this;
        // Without withContent, content stays null and every content step in layout, paint and
        // input is skipped.
        if (withContent) {
            this.content = new Container(true);
            this.content.screen = this;
            this.content.autoRemove = true;
            // The content holds the screen's focus, so its first focusable item takes it.
            this.content.active = true;
        }
        this.theme = style;
        this.commandDispatcher = new CommandForwarder(this);
        // Always full screen at the canvas level. The title and soft-key bar are drawn by this
        // class instead.
        super.setFullScreenMode(true);
        // When title is null, titleDirty is still true here, so setTitle only clears the flag and
        // the title stays null.
        this.setTitle(title, titleIcon);
        super.getWidth();
        // Kept as the last fallback height for getViewHeight.
        this.screenHeight = super.getHeight();
        this.syncLock = new Object();
    }
    
    /**
     * Computes the screen's vertical bands from the given size and then the content rectangle. A
     * zero width or height leaves everything unchanged.
     */
    private void resize(final int width, final int height) {
        if (height != 0 && width != 0) {
            this.areaHeight = height;
            this.viewHeight = height;
            this.fullHeight = height;
            this.viewWidth = width;
            boolean startThread = false;
            // The render thread is created once for the application, and it is started only after
            // layout below has finished.
            if (AppState.renderThread == null) {
                AppState.renderThread = new RenderThread();
                startThread = true;
            }
            if (this.theme != null) {
                this.setTheme(this.theme);
            }
            if (this.labelFont == null) {
                this.labelFont = this.defaultLabelFont;
            }
            // Soft-key bar height: label font height plus 3, raised to minSoftKeyHeight. For
            // example a 16-pixel font gives 19, which is raised to 48.
            int barHeight = TextUtils.fontHeight(this.labelFont);
            barHeight += 3;
            if (barHeight < minSoftKeyHeight) {
                barHeight = minSoftKeyHeight;
            }
            this.softKeyHeight = barHeight;
            this.updateSoftKeyLabels();
            if (this.tableMode) {
                this.rowHeight = TextUtils.fontHeight(this.table.getFont());
            }
            // With tabs, the tab bar sits above the soft-key bar and alert strip. For example a
            // height of 320, a 16-pixel font, soft keys of 48 and an alert strip of 6 give
            // commandBarY 226 and commandBarHeight 40, and viewHeight drops to 280.
            if (this.tabs != null && this.tabs.size() > 0) {
                this.commandBarY = this.getViewHeight() - TextUtils.fontHeight(this.labelFont) - 24 - this.softKeyHeight - this.alertBarHeight;
                this.commandBarHeight = TextUtils.fontHeight(this.labelFont) + 24;
                this.viewHeight -= this.commandBarHeight;
                if (this.tableMode) {
                    this.listTop = this.commandBarY - this.rowHeight;
                    this.listOffset = this.listTop;
                }
            }
            else if (this.tableMode) {
                // Without tabs the ticker row sits directly above the alert strip and soft-key
                // bar.
                this.listTop = this.getViewHeight() - this.softKeyHeight - this.rowHeight - this.alertBarHeight;
                this.listOffset = this.listTop;
            }
            // reserved is the height already taken off viewHeight (the tab bar, or 0). Both
            // heights are then recomputed above the soft-key bar: with 320 and tabs of 40,
            // fullHeight becomes 272 and viewHeight 232.
            final int reserved = this.fullHeight - this.viewHeight;
            this.fullHeight = this.areaHeight - this.softKeyHeight;
            this.viewHeight = this.fullHeight - reserved;
            if (this.content != null) {
                this.content.screen = this;
            }
            int titleWidth = this.viewWidth - this.paddingLeft + this.paddingRight;
            if (this.borderStyle != null) {
                titleWidth -= this.borderStyle.width << 1;
            }
            // The shared status bar is created on first need and measured for this screen's width.
            if (this.title != null && this.statusBarEnabled) {
                if (ScrollableScreen.statusBarInstance == null) {
                    ScrollableScreen.statusBarInstance = new StatusBar(null);
                }
                ScrollableScreen.statusBarInstance.screen = this;
                ScrollableScreen.statusBarInstance.measureWidth(titleWidth, titleWidth);
            }
            // Marked laid out before the content rectangle is computed, so no paint calls resize
            // again for this size.
            this.laidOut = true;
            this.layoutContent(0, 0, this.viewWidth, this.viewHeight);
            if (startThread) {
                AppState.renderThread.start();
            }
        }
    }
    
    /**
     * Only screens that stretch to their content size need a new layout when content changes. The
     * layout runs on the next paint.
     */
    public final void invalidateLayout() {
        if (this.stretchX || this.stretchY) {
            this.pendingLayout = true;
        }
    }
    
    /**
     * Inside a key handler this only marks the repaint; the handler then asks Repainter once at
     * its end.
     */
    private void requestRepaint() {
        if (this.inKeyEvent) {
            this.pendingRepaint = true;
            return;
        }
        Repainter.requestRepaint(this);
    }
    
    /**
     * Computes the content rectangle (contentX, contentY, contentWidth, contentHeight) inside
     * padding, border, title bar, header item and alert bar.
     */
    private void layoutContent(final int x, final int y, final int width, int height) {
        // Degenerate sizes leave the previous content rectangle unchanged.
        if (width > 0 && height > 0) {
            // The ticker row or scroll line takes one line of height away from the content area.
            if (this.tableMode) {
                height -= TextUtils.fontHeight(this.table.getFont());
            }
            else if (hintShown && this.scrollText != null && this.scrollText.length() > 0) {
                height -= TextUtils.fontHeight(this.scrollFont);
            }
            int itemWidth = this.viewWidth - this.paddingLeft - this.paddingRight;
            if (this.borderStyle != null) {
                itemWidth -= this.borderStyle.width << 1;
            }
            // The title bar is as tall as the icon, and at least as tall as the title font when
            // there is a title.
            if (this.titleIcon != null) {
                this.titleBarHeight = this.titleIcon.getHeight();
            }
            if (TextUtils.fontHeight(this.titleFont) > this.titleBarHeight && this.title != null) {
                this.titleBarHeight = TextUtils.fontHeight(this.titleFont);
            }
            // The header item sits under the title bar at the left padding. Its height is measured
            // here and paint uses it.
            if (this.headerItem != null) {
                this.headerItem.originX = this.paddingLeft;
                this.headerItem.originY = this.titleBarHeight;
                this.headerItemHeight = this.headerItem.measureHeight(itemWidth, itemWidth);
            }
            int left = this.paddingLeft;
            int innerWidth = width - (this.paddingLeft + this.paddingRight);
            int top = this.paddingTop;
            int innerHeight = height - (this.paddingTop + this.paddingBottom);
            // The border takes its width on every side, so the inner box loses twice the width in
            // each direction.
            if (this.borderStyle != null) {
                final int level = this.borderStyle.width;
                innerWidth -= level << 1;
                innerHeight -= level << 1;
                left += level;
                top += level;
            }
            final int headerHeight = this.titleBarHeight + this.headerItemHeight;
            final int contentTop = top + headerHeight;
            // visibleHeight excludes the header (title bar plus header item). The alert bar
            // height is also removed, so the content never runs under the alert strip.
            final int visibleHeight = innerHeight - headerHeight;
            final int areaHeight = visibleHeight - this.alertBarHeight;
            // The content is first measured beside a scroll bar. Only if it is then taller than
            // the area does the width shrink by the bar; for example 500 pixels of content in a
            // 200-pixel area at width 240 with a 6-pixel bar gives contentWidth 234.
            if (this.content != null) {
                this.scrollBar.viewHeight = areaHeight;
                final int barWidth = this.scrollBar.measureWidth(innerWidth, innerWidth);
                if (this.content.measureHeight(innerWidth - barWidth, innerWidth - barWidth) > areaHeight) {
                    innerWidth -= barWidth;
                }
                else if (barWidth != 0) {
                    // Content that fits needs no scrolling, so any old scroll position is dropped.
                    this.content.resetScroll();
                }
            }
            this.contentX = left;
            this.contentY = contentTop;
            this.contentWidth = innerWidth;
            this.contentHeight = areaHeight;
            if (this.content != null) {
                // The container learns its visible height, which it uses for its own scroll range.
                this.content.setHeight(areaHeight);
            }
        }
    }
    
    /**
     * Runs when the screen becomes visible; it lays out if needed, links the overlay, tells
     * content and status bar, and relayouts invalid content.
     */
    public void showNotify() {
        // Nothing to do when this screen is already the current and shown one.
        if (AppState.currentScreen == this && Repainter.isCurrent(this)) {
            return;
        }
        try {
            super.setFullScreenMode(true);
            if (!this.laidOut) {
                this.resize(this.getViewWidth(), this.getViewHeight());
            }
            if (this.overlayEnabled) {
                Displayable previous;
                // previous is the screen on display, or the last current screen when the display
                // already shows this one.
                if ((previous = Repainter.current(AppState.display)) == this) {
                    previous = AppState.currentScreen;
                }
                if (previous != this && previous instanceof ScreenHandler) {
                    ScrollableScreen previousScreen = previous instanceof ScrollableScreen ? (ScrollableScreen)previous : null;
                    if (previousScreen != null) {
                        // if the overlay chain leads back to this screen, continue from this screen's own overlay
                        ScrollableScreen chained = previousScreen;
                        // Walks previousScreen's overlay chain. If it reaches this screen,
                        // previous becomes this screen's own overlay, so the new link does not
                        // point back into the chain.
                        while (chained != null && chained.overlay instanceof ScrollableScreen) {
                            if ((chained = (ScrollableScreen)chained.overlay) == this) {
                                previous = (Displayable)chained.overlay;
                                previousScreen = previous instanceof ScrollableScreen ? (ScrollableScreen)previous : null;
                                break;
                            }
                        }
                    }
                    // A two-screen loop, where previous already overlays this one, is broken by
                    // clearing previous's link instead.
                    if (this.overlay != null && previousScreen != null) {
                        if (previousScreen.overlay != this) {
                            this.overlay = previousScreen;
                        }
                        else {
                            previousScreen.overlay = null;
                        }
                    }
                    else {
                        this.overlay = (ScreenHandler)previous;
                    }
                }
            }
            if (this.content != null) {
                this.content.onShow();
            }
            if (ScrollableScreen.statusBarInstance != null) {
                ScrollableScreen.statusBarInstance.onShow();
            }
            this.titleDirty = true;
            // Re-measures whichever of menu or content is visible and has an invalid layout, then
            // recomputes the content rectangle, because sizes may have changed while hidden.
            if (this.laidOut) {
                final int n = this.viewWidth - (this.paddingLeft + this.paddingRight);
                if (this.menuOpen) {
                    if (!this.menuBar.layoutValid) {
                        this.menuBar.sizeChanged(n, n);
                    }
                }
                else if (this.content != null && !this.content.layoutValid) {
                    this.content.sizeChanged(n, n);
                }
                this.layoutContent(0, 0, this.viewWidth, this.viewHeight);
            }
        }
        catch (Exception ex2) {}
        // Set even when an exception ended the steps above.
        AppState.currentScreen = this;
        this.lastInputTime = System.currentTimeMillis();
    }
    
    /**
     * Drops the cached item, hides content and status bar, and reports the form's unload to the
     * listener when both listener and form name are set.
     */
    public void hideNotify() {
        this.cachedItem = null;
        if (this.content != null) {
            this.content.onHide();
        }
        if (ScrollableScreen.statusBarInstance != null) {
            ScrollableScreen.statusBarInstance.onHide();
        }
        this.titleDirty = true;
        if (this.eventListener != null && this.formName != null) {
            final ItemEvent choiceEvent = new ItemEvent("Form");
            choiceEvent.type = "Onunload";
            choiceEvent.onunloadAction = this.formName;
            this.eventListener.onEvent(choiceEvent);
        }
    }
    
    /**
     * Copies a style's background, border, padding, alignment and optional soft-key, title, hint
     * and divider settings into the screen. Settings absent from the style keep their current
     * values, and the static colours change for all screens.
     */
    public void setTheme(final ItemStyle theme) {
        // The style being replaced is refreshed before it is dropped.
        if (theme != this.theme && this.theme != null) {
            this.theme.refresh();
        }
        this.theme = theme;
        this.backgroundFill = theme.background;
        this.borderStyle = theme.border;
        this.paddingTop = theme.paddingTop;
        this.paddingBottom = theme.paddingBottom;
        this.paddingLeft = theme.paddingLeft;
        this.paddingRight = theme.paddingRight;
        if (this.content != null) {
            this.content.updateStyle(theme, true);
        }
        // Anchor bits: 0x2 middle, 0x20 bottom, 0x1 centre, 0x8 right, 0x400 stretch width, 0x1000
        // stretch height. Middle and centre win over bottom and right.
        this.alignMiddle = ((theme.anchor & 0x2) == 0x2);
        this.alignBottom = (!this.alignMiddle && (theme.anchor & 0x20) == 0x20);
        this.alignCenter = ((theme.anchor & 0x1) == 0x1);
        this.alignRight = (!this.alignCenter && (theme.anchor & 0x8) == 0x8);
        this.stretchX = ((theme.anchor & 0x400) == 0x400);
        this.stretchY = ((theme.anchor & 0x1000) == 0x1000);
        Boolean overlayEnabled;
        if ((overlayEnabled = theme.getBoolean(116)) != null) {
            this.overlayEnabled = overlayEnabled;
        }
        Renderable softKeyBackground;
        if ((softKeyBackground = (Renderable)theme.getObject(20088)) != null) {
            this.softKeyBackground = softKeyBackground;
        }
        else {
            // The fallback fill takes titleBarColor as it is before key 20840 below updates it, so
            // a new title bar colour appears in the fill only on the next setTheme.
            this.softKeyBackground = new ColorFill(ScrollableScreen.titleBarColor);
        }
        Integer titleBarColor;
        if ((titleBarColor = theme.getInteger(20840)) != null) {
            ScrollableScreen.titleBarColor = titleBarColor;
        }
        Integer titleColor;
        if ((titleColor = theme.getInteger(20841)) != null) {
            ScrollableScreen.titleColor = titleColor;
        }
        theme.getObject(20842);
        // The label font is always reset to the default label font whenever a style is applied.
        this.labelFont = this.defaultLabelFont;
        Integer hintPadding;
        if ((hintPadding = theme.getInteger(20830)) != null) {
            this.hintPadding = hintPadding;
        }
        Integer hintBackColor;
        if ((hintBackColor = theme.getInteger(20831)) != null) {
            this.hintBackColor = hintBackColor;
        }
        Integer hintTextColor;
        if ((hintTextColor = theme.getInteger(20832)) != null) {
            this.hintTextColor = hintTextColor;
        }
        Font font;
        if ((font = (Font)theme.getObject(20833)) != null) {
            this.scrollFont = font;
        }
        Integer dividerColor;
        if ((dividerColor = theme.getInteger(20834)) != null) {
            ScrollableScreen.dividerColor = dividerColor;
        }
        Boolean dividerVisible;
        if ((dividerVisible = theme.getBoolean(20836)) != null) {
            this.dividerVisible = dividerVisible;
        }
    }
    
    /**
     * Called with the current time and a dirty-rectangle collector. It advances the ticker, scroll
     * text and alert bar and lets the menu or content and the scroll bar add their own changes. It
     * does nothing before layout.
     */
    public void tick(final long now, final Bounds bounds) {
        if (!this.laidOut) {
            return;
        }
        synchronized (this.syncLock) {
            try {
                // The table cycles between scrolling and pausing. While it scrolls, listOffset
                // moves up one pixel per scrollMillis. Once every row plus 2 pixels has passed,
                // it moves to the next item and pauses for showMillis.
                if (this.tableMode && !this.alertActive) {
                    if (!this.table.paused) {
                        // Example: with 16-pixel rows and a 2-line item, the item scrolls until
                        // listTop minus listOffset reaches 34.
                        if (this.listTop - this.listOffset < this.rowHeight * this.table.current.lines.length + 2) {
                            if (now - this.lastTickTime >= InfoMarquee.scrollMillis) {
                                --this.listOffset;
                                this.lastTickTime = now;
                            }
                        }
                        else {
                            this.table.next();
                            this.table.paused = true;
                            this.listOffset = this.listTop;
                            this.lastTickTime = now;
                        }
                        // The ticker row is marked dirty on every tick while it scrolls, even if
                        // the offset did not move this time.
                        bounds.add(0, this.listTop, this.viewWidth, this.rowHeight);
                    }
                    else if (now - this.lastTickTime >= InfoMarquee.showMillis) {
                        this.table.paused = false;
                        this.lastTickTime = now;
                    }
                }
                else if (hintShown && this.scrollText != null && this.scrollText.length() > 0 && now - this.lastScrollTime >= this.scrollDelay) {
                    final int viewWidth = this.getViewWidth();
                    this.scrollOffset -= 4;
                    // Wrap once the text's right end has left the screen. For example a 400-pixel
                    // text on a 240-pixel screen goes from 240 to -400 in 160 steps, about 51
                    // seconds at 320 ms a step.
                    if (this.scrollOffset <= -this.scrollWidth) {
                        this.scrollOffset = viewWidth;
                    }
                    if (this.scrollLineY == 0) {
                        this.scrollLineY = this.getViewHeight() - this.topInset - this.softKeyHeight - this.commandBarHeight - this.alertBarHeight;
                    }
                    if (this.scrollText != null) {
                        bounds.add(0, this.scrollLineY - this.scrollFontHeight, viewWidth, this.scrollFontHeight);
                    }
                    this.lastScrollTime = now;
                }
                // The alert bar grows by 20 pixels a second and wraps to 5 once it reaches the
                // content width.
                if (this.alertActive && now - this.lastBlinkTime > 1000L) {
                    if ((ScrollableScreen.blinkOffset += 20) >= this.contentWidth) {
                        ScrollableScreen.blinkOffset = 5;
                    }
                    bounds.add(0, this.alertHeight - this.alertBarHeight, this.viewWidth, this.alertBarHeight);
                    this.lastBlinkTime = now;
                }
                // Only the visible one of menu or content gets a tick, so a hidden content does
                // not animate under an open menu.
                if (this.menuOpen) {
                    this.menuBar.tick(now, bounds);
                }
                else if (this.content != null) {
                    this.content.tick(now, bounds);
                }
                this.scrollBar.tick(now, bounds);
            }
            catch (Exception ex2) {}
        }
    }
    
    /**
     * Shows the blinking alert strip. While it is active, key and pointer input only checks for
     * cancel. The alert strip is the waiting sign while a page loads: the controller shows it
     * here and takes it away with hideAlert once the load has ended.
     */
    public final void showAlert(final ItemEventListener alertListener) {
        this.alertListener = alertListener;
        this.alertActive = true;
        ScrollableScreen.blinkOffset = 10;
        this.lastBlinkTime = System.currentTimeMillis();
        Repainter.requestRepaint(this);
    }

    /**
     * Clears the alert strip and its listener and asks for a repaint, so input goes back to the
     * normal handlers.
     */
    public final void hideAlert()
    {
        alertActive = false;
        alertListener = null;
        Repainter.requestRepaint(this);
    }
    
    /**
     * Paints the whole screen in layers, in this order: overlay, background, title bar, header
     * item, scroll bar, content, border, tab bar, keyboard, menu, soft-key bar and, last, the
     * alert strip. Nothing is drawn at all while the content has no items.
     */
    public void paint(final Graphics graphics) {
        // The first paint lays out. A pending layout from invalidateLayout is applied only on
        // later paints.
        if (!this.laidOut) {
            this.resize(this.getViewWidth(), this.getViewHeight());
        }
        else if (this.pendingLayout) {
            this.layoutContent(0, 0, this.viewWidth, this.viewHeight);
            this.pendingLayout = false;
        }
        if (this.content == null || this.content.items == null || this.content.items.size() <= 0) {
            return;
        }
        synchronized (this.syncLock) {
            if (this.overlayEnabled && this.overlay != null) {
                this.overlay.paint(graphics);
            }
            int level = 0;
            if (this.borderStyle != null) {
                level = this.borderStyle.width;
            }
            // The page box inside padding and border. right is one border width short of the box's
            // right edge.
            int innerWidth = this.viewWidth - this.paddingLeft - this.paddingRight - (level << 1);
            int left = this.paddingLeft + level;
            int right = left + innerWidth - level;
            int innerHeight = this.areaHeight - this.paddingBottom - this.paddingTop - (level << 1);
            int top = this.paddingTop + level;
            // Stretched width shrinks the box to the content's width and aligns it. For example
            // left 4, right 236 and content 100 wide, centred, give a margin of 66, so left
            // becomes 70 and right 170.
            if (this.stretchX) {
                int measuredWidth = this.contentWidth;
                if (this.content != null) {
                    measuredWidth = this.content.measureWidth(innerWidth, innerWidth);
                }
                innerWidth = measuredWidth;
                if (this.alignRight) {
                    left = right - innerWidth;
                }
                else if (this.alignCenter) {
                    final int margin = right - left - innerWidth >> 1;
                    left += margin;
                    right -= margin;
                }
                else {
                    right = left + innerWidth;
                }
            }
            // Stretched height uses the smaller of content height and area height plus the title
            // bar. Bottom and middle alignment then move top; for middle, the whole difference is
            // halved.
            if (this.stretchY) {
                int measuredHeight = this.contentHeight;
                int height;
                if (this.content != null && (height = this.content.measureHeight(innerWidth, innerWidth)) < measuredHeight) {
                    measuredHeight = height;
                }
                innerHeight = measuredHeight + this.titleBarHeight;
                if (this.alignBottom) {
                    top = this.contentHeight - (this.paddingBottom + innerHeight + 1);
                }
                else if (this.alignMiddle) {
                    top = this.contentHeight - (this.paddingBottom + this.paddingTop + innerHeight) >> 1;
                }
            }
            final int clipY = graphics.getClipY();
            int fillHeight = innerHeight - (level << 1);
            final int fillTop = top + level;
            // Without painted soft keys and without bottom padding the background runs on down
            // under the soft-key area.
            if (!this.paintSoftKeys && this.paddingBottom == 0) {
                fillHeight += this.softKeyHeight;
            }
            if (this.backgroundFill != null) {
                this.backgroundFill.paint(left, fillTop, innerWidth, fillHeight, graphics);
            }
            else {
                graphics.setColor(ScrollableScreen.defaultBackColor);
                graphics.fillRect(left, fillTop, innerWidth, fillHeight);
            }
            int itemTop = top;
            // The title bar fill spans the full view width, but its text is drawn only when the
            // clip reaches into the bar, and it is clipped so the time and status slot at the
            // right stays free.
            if (this.title != null && this.showTitleBar) {
                graphics.setColor(ScrollableScreen.titleBarColor);
                graphics.fillRect(0, 0, this.getViewWidth(), this.titleBarHeight);
                if (clipY < top + this.titleBarHeight) {
                    graphics.setFont(this.titleFont);
                    graphics.setColor(ScrollableScreen.titleColor);
                    final int clipX = graphics.getClipX();
                    final int clipY2 = graphics.getClipY();
                    final int clipWidth = graphics.getClipWidth();
                    final int clipHeight = graphics.getClipHeight();
                    graphics.setClip(0, 0, this.getViewWidth() - (ScrollableScreen.timeWidth + 3), clipHeight);
                    graphics.drawString(this.title, 2, 0, 20);
                    if (this.titleIcon != null) {
                        // The icon is placed to the left of the status bar, so this step relies on
                        // statusBarInstance having been created by resize.
                        final int iconX = right - ScrollableScreen.timeWidth - 3 - ScrollableScreen.statusBarInstance.width - this.titleIcon.getWidth();
                        graphics.drawImage(this.titleIcon, iconX, 0, 20);
                    }
                    graphics.setClip(clipX, clipY2, clipWidth, clipHeight);
                    if (this.dividerVisible) {
                        graphics.setColor(ScrollableScreen.dividerColor);
                        graphics.drawLine(left, top + this.titleBarHeight - 1, right, top + this.titleBarHeight - 1);
                    }
                }
                itemTop += this.titleBarHeight;
                // The status bar is centred vertically in the title bar when it is shorter. Its
                // originX is stored for hit tests.
                if (ScrollableScreen.statusBarInstance != null) {
                    final int spare = this.titleBarHeight - ScrollableScreen.statusBarInstance.height;
                    int offset = 0;
                    if (spare > 0) {
                        offset = spare / 2;
                    }
                    ScrollableScreen.statusBarInstance.paint(right - ScrollableScreen.timeWidth - 3, itemTop - this.titleBarHeight + offset, right - ScrollableScreen.timeWidth - 3, right, graphics);
                    ScrollableScreen.statusBarInstance.originX = right - ScrollableScreen.timeWidth;
                }
                if (ScrollableScreen.showMenuIcon && ScrollableScreen.menuIcon != null) {
                    final int spare = this.titleBarHeight - ScrollableScreen.menuIcon.getHeight();
                    int offset = 0;
                    if (spare > 0) {
                        offset = spare / 2;
                    }
                    // Anchor 24 is TOP|RIGHT, so the icon's right edge ends just left of the time
                    // slot.
                    graphics.drawImage(ScrollableScreen.menuIcon, right - ScrollableScreen.timeWidth - 4, itemTop - this.titleBarHeight + offset + 1, 24);
                }
            }
            if (this.headerItem != null) {
                this.headerItem.paint(left, itemTop, left, right, graphics);
                this.headerItem.originY = itemTop;
                itemTop += this.headerItemHeight;
            }
            // The scroll bar is drawn only when the content is taller than its area. updateThumb
            // gives back the bar width, and the bar's origin is stored for pointer hit tests.
            if (this.content != null && this.content.height > this.contentHeight) {
                final int barRight = innerWidth + this.paddingLeft;
                this.content.getCount();
                final int barX = barRight - this.scrollBar.updateThumb(innerWidth, this.contentHeight, this.content.height, this.content.scrollOffset);
                this.scrollBar.originX = barX;
                this.scrollBar.originY = this.contentY;
                this.scrollBar.paint(barX, this.contentY, barX, right, graphics);
            }
            // Content and ticker or hint line come after the scroll bar and before the border, so
            // the border frames them.
            this.paintContent(right, left, graphics);
            if (this.borderStyle != null) {
                this.borderStyle.paint(left - level, top - level, innerWidth + (level << 1), innerHeight + (level << 1), graphics);
            }
            int viewW = this.viewWidth;
            final int viewH = this.viewHeight;
            // alertHeight is set again below, after the tab bar; the second value (one pixel more)
            // is the one used for the strip.
            this.alertHeight = viewH + this.commandBarHeight;
            if (this.sidePanel != null && this.topInset != 0) {
                this.sidePanel.paint(0, viewH, 0, viewW, graphics);
            }
            if (this.tabs != null && this.tabs.size() > 0) {
                this.paintCommandBar(graphics);
            }
            this.alertHeight = viewH + this.commandBarHeight + 1;
            // The keyboard geometry is recomputed on every paint, so it follows changes in view
            // size and editor position. Drawing is clipped to the keyboard.
            if (this.keyboardVisible) {
                this.setKeyboardLayout(this.inputMode);
                final int keyboardX = this.keyboardX;
                final int keyboardY = this.keyboardY;
                final int inputMode = this.inputMode;
                final int clipX1 = graphics.getClipX();
                final int clipY1 = graphics.getClipY();
                final int clipWidth1 = graphics.getClipWidth();
                final int clipHeight1 = graphics.getClipHeight();
                graphics.setClip(keyboardX, keyboardY, this.keyboardWidth, this.keyboardHeight);
                if (inputMode == ScrollableScreen.MODE_DIGIT) {
                    graphics.setColor(898045);
                    graphics.fillRect(keyboardX, keyboardY, this.keyboardWidth, this.keyboardHeight);
                    if (this.keyHighlighted) {
                        graphics.setColor(16553260);
                        // The bottom row is split in two halves. Index 12 lights the left half and
                        // 13 the right one, and any other index is row index/3, column index%3,
                        // for example 7 is row 2, column 1.
                        if (this.highlightedKey == ScrollableScreen.digitKeys.length) {
                            graphics.fillRect(keyboardX, keyboardY + (this.keyHeight << 2), this.keyboardWidth / 2, this.keyHeight);
                        }
                        else if (this.highlightedKey == ScrollableScreen.digitKeys.length + 1) {
                            graphics.fillRect(keyboardX + this.keyboardWidth / 2, keyboardY + (this.keyHeight << 2), this.keyboardWidth / 2, this.keyHeight);
                        }
                        else {
                            final int row = this.highlightedKey / 3;
                            final int column = this.highlightedKey % 3;
                            graphics.fillRect(keyboardX + this.keyWidth * column, keyboardY + this.keyHeight * row, this.keyWidth, this.keyHeight);
                        }
                    }
                    graphics.setColor(14155263);
                    graphics.drawRect(keyboardX, keyboardY, this.keyboardWidth, this.keyboardHeight);
                    for (int i = 1; i < 5; ++i) {
                        graphics.drawLine(keyboardX, keyboardY + i * this.keyHeight, keyboardX + this.keyboardWidth, keyboardY + i * this.keyHeight);
                    }
                    graphics.drawLine(keyboardX + this.keyboardWidth / 2, keyboardY + (this.keyHeight << 2), keyboardX + this.keyboardWidth / 2, keyboardY + this.keyHeight * 5);
                    for (int i = 1; i < 3; ++i) {
                        graphics.drawLine(keyboardX + i * this.keyWidth, keyboardY, keyboardX + i * this.keyWidth, keyboardY + (this.keyHeight << 2));
                    }
                    graphics.setColor(16777215);
                    graphics.setFont(Theme.currentSmallFont);
                    // Anchor 33 is BOTTOM|HCENTER; the two labels are centred in the left and
                    // right halves of the bottom row.
                    graphics.drawString(ScrollableScreen.softLabels[0], keyboardX + this.keyboardWidth / 4, keyboardY + (this.keyHeight << 2) + this.keyHeight - 3, 33);
                    graphics.drawString(ScrollableScreen.softLabels[1], keyboardX + this.keyboardWidth * 3 / 4, keyboardY + (this.keyHeight << 2) + this.keyHeight - 3, 33);
                    final int length = ScrollableScreen.digitKeys.length;
                    for (int i = 0; i < length; ++i) {
                        graphics.drawChar(ScrollableScreen.digitKeys[i], keyboardX + this.keyWidth * (i % 3) + this.keyWidth / 2, keyboardY + this.keyHeight * (i / 3) + this.keyHeight - 5, 33);
                    }
                }
                else {
                    graphics.setColor(898045);
                    graphics.fillRect(keyboardX, keyboardY, this.keyboardWidth, this.keyboardHeight);
                    if (this.keyHighlighted) {
                        graphics.setColor(16553260);
                        if (this.highlightedKey == ScrollableScreen.lowerKeys.length) {
                            graphics.fillRect(keyboardX, keyboardY + (this.keyHeight << 2), this.keyboardWidth / 2, this.keyHeight);
                        }
                        else if (this.highlightedKey == ScrollableScreen.lowerKeys.length + 1) {
                            graphics.fillRect(keyboardX + this.keyboardWidth / 2, keyboardY + (this.keyHeight << 2), this.keyboardWidth / 2, this.keyHeight);
                        }
                        else {
                            // Letter grid: index 15 is row 2, column 1. Indices 28 and 29 light
                            // the bottom halves.
                            final int row = this.highlightedKey / 7;
                            final int column = this.highlightedKey % 7;
                            graphics.fillRect(keyboardX + this.keyWidth * column, keyboardY + this.keyHeight * row, this.keyWidth, this.keyHeight);
                        }
                    }
                    graphics.setColor(14155263);
                    graphics.drawRect(keyboardX, keyboardY, this.keyboardWidth, this.keyboardHeight);
                    for (int i = 1; i < 5; ++i) {
                        graphics.drawLine(keyboardX, keyboardY + i * this.keyHeight, keyboardX + this.keyboardWidth, keyboardY + i * this.keyHeight);
                    }
                    graphics.drawLine(keyboardX + this.keyboardWidth / 2, keyboardY + (this.keyHeight << 2), keyboardX + this.keyboardWidth / 2, keyboardY + this.keyHeight * 5);
                    for (int i = 1; i < 7; ++i) {
                        graphics.drawLine(keyboardX + i * this.keyWidth, keyboardY, keyboardX + i * this.keyWidth, keyboardY + (this.keyHeight << 2));
                    }
                    graphics.setColor(16777215);
                    graphics.setFont(Theme.currentSmallFont);
                    graphics.drawString(ScrollableScreen.softLabels[0], keyboardX + this.keyboardWidth / 4, keyboardY + (this.keyHeight << 2) + this.keyHeight - 3, 33);
                    graphics.drawString(ScrollableScreen.softLabels[1], keyboardX + this.keyboardWidth * 3 / 4, keyboardY + (this.keyHeight << 2) + this.keyHeight - 3, 33);
                    final int length = ScrollableScreen.lowerKeys.length;
                    // In lower case the 26 letters are drawn 2 pixels higher than the two special
                    // keys; in upper case all keys share one baseline.
                    if (inputMode == ScrollableScreen.MODE_LOWER) {
                        for (int i = 0; i < length; ++i) {
                            if (i < 26) {
                                graphics.drawChar(ScrollableScreen.lowerKeys[i], keyboardX + this.keyWidth * (i % 7) + this.keyWidth / 2, keyboardY + this.keyHeight * (i / 7) + this.keyHeight - 7, 33);
                            }
                            else {
                                graphics.drawChar(ScrollableScreen.lowerKeys[i], keyboardX + this.keyWidth * (i % 7) + this.keyWidth / 2, keyboardY + this.keyHeight * (i / 7) + this.keyHeight - 5, 33);
                            }
                        }
                    }
                    else {
                        for (int i = 0; i < length; ++i) {
                            graphics.drawChar(ScrollableScreen.upperKeys[i], keyboardX + this.keyWidth * (i % 7) + this.keyWidth / 2, keyboardY + this.keyHeight * (i / 7) + this.keyHeight - 5, 33);
                        }
                    }
                }
                graphics.setClip(clipX1, clipY1, clipWidth1, clipHeight1);
            }
            // The menu is bottom-aligned on fullHeight and may rise no higher than the bottom of
            // the header. For example fullHeight 272 and a 150-pixel menu give menuTop 123, while
            // a 300-pixel menu is clamped to itemTop.
            if (this.menuOpen) {
                final int menuHeight = this.menuBar.measureHeight(this.viewWidth, this.viewWidth);
                int menuTop;
                if ((menuTop = this.fullHeight - (menuHeight - 1)) < itemTop) {
                    menuTop = itemTop;
                }
                this.menuBar.setHeight(this.fullHeight - menuTop);
                graphics.setClip(0, itemTop, this.viewWidth, this.fullHeight - itemTop);
                this.menuBar.paint(0, menuTop, 0, 0 + this.viewWidth, graphics);
                this.menuBar.originY = menuTop;
                this.menuBar.originX = 0;
                // The clip is set to the whole area rather than the clip saved earlier.
                graphics.setClip(0, 0, this.viewWidth, this.areaHeight);
            }
            // The soft-key bar is drawn when the title bar shows or the menu is open. A
            // titleBarColor of -1 skips its background.
            if (this.showTitleBar || this.menuOpen) {
                if (ScrollableScreen.titleBarColor != -1) {
                    if (this.softKeyBackground != null) {
                        this.softKeyBackground.paint(0, viewH + this.topInset + this.commandBarHeight, viewW, this.softKeyHeight, graphics);
                    }
                    else {
                        graphics.setColor(ScrollableScreen.titleBarColor);
                        graphics.fillRect(0, viewH + this.topInset + this.commandBarHeight, viewW, this.softKeyHeight);
                    }
                }
                if (this.dividerVisible && !this.alertActive) {
                    graphics.setColor(ScrollableScreen.dividerColor);
                    graphics.drawLine(0, viewH + this.topInset + this.commandBarHeight, viewW, viewH + this.topInset + this.commandBarHeight);
                }
                graphics.setColor(ScrollableScreen.titleColor);
                graphics.setFont(this.labelFont);
                final String leftText = this.leftLabel;
                if (leftText != null) {
                    TextUtils.stringWidth(this.labelFont, leftText);
                    // Anchor 36 is BOTTOM|LEFT; labels sit 5 pixels above the bottom of the
                    // soft-key bar.
                    graphics.drawString(leftText, 3, this.fullHeight + this.softKeyHeight - 5, 36);
                }
                String rightText;
                if ((rightText = this.rightLabel) != null) {
                    // The right label is cut to 4 characters. Its left edge is stored for pointer
                    // hit tests.
                    if (rightText.length() > 4) {
                        rightText = rightText.substring(0, 4);
                    }
                    TextUtils.stringWidth(this.labelFont, rightText);
                    viewW -= 3;
                    graphics.drawString(rightText, viewW, this.fullHeight + this.softKeyHeight - 5, 40);
                    this.rightLabelX = viewW - TextUtils.stringWidth(this.labelFont, rightText);
                }
                // Nav-key geometry is computed once. Example: a view 240 wide with a two-character
                // label of width 24 gives labelWidth 27, keyStep 186, keySlotWidth 37 and
                // keyStartX 120 - 74 - 18 = 28.
                if (this.keyStep <= 0) {
                    final int labelWidth = TextUtils.stringWidth(this.labelFont, "中国") + 3;
                    this.keyStep = this.viewWidth - labelWidth - labelWidth;
                    this.keySlotWidth = this.keyStep / 5;
                    if (this.keySlotWidth < ScrollableScreen.minKeyWidth) {
                        this.keySlotWidth = ScrollableScreen.minKeyWidth;
                    }
                    this.keyCenterX = this.viewWidth >> 1;
                    // A taller soft-key bar lifts the nav images by half the extra height; for
                    // example 60 lifts them by 6.
                    if (this.softKeyHeight > ScrollableScreen.minSoftKeyHeight) {
                        this.keyY = this.areaHeight - (this.softKeyHeight - ScrollableScreen.minSoftKeyHeight >> 1);
                    }
                    else {
                        this.keyY = this.areaHeight;
                    }
                    this.keyStartX = (this.viewWidth >> 1) - (this.keySlotWidth << 1) - this.keySlotWidth / 2;
                }
                final int keyCenterX = this.keyCenterX;
                final int keyY = this.keyY;
                // The five images sit one slot apart around the centre: left, up, ok, down and
                // right.
                if (ScrollableScreen.leftImage != null) {
                    graphics.drawImage(ScrollableScreen.leftImage, keyCenterX - 19 - (this.keySlotWidth << 1), keyY, 36);
                }
                if (ScrollableScreen.topImage != null) {
                    graphics.drawImage(ScrollableScreen.topImage, keyCenterX - 19 - this.keySlotWidth, keyY, 36);
                }
                if (ScrollableScreen.okImage != null) {
                    graphics.drawImage(ScrollableScreen.okImage, keyCenterX - 19, keyY, 36);
                }
                if (ScrollableScreen.downImage != null) {
                    graphics.drawImage(ScrollableScreen.downImage, keyCenterX - 19 + this.keySlotWidth, keyY, 36);
                }
                if (ScrollableScreen.rightImage != null) {
                    graphics.drawImage(ScrollableScreen.rightImage, keyCenterX - 19 + (this.keySlotWidth << 1), keyY, 36);
                }
                // The pressed image is drawn over the normal one at the same spot.
                if (this.navKeyPressed) {
                    switch (this.navKeyIndex) {
                        case 1: {
                            if (ScrollableScreen.leftOverImage != null) {
                                graphics.drawImage(ScrollableScreen.leftOverImage, keyCenterX - 19 - (this.keySlotWidth << 1), keyY, 36);
                            }
                            break;
                        }
                        case 2: {
                            if (ScrollableScreen.topOverImage != null) {
                                graphics.drawImage(ScrollableScreen.topOverImage, keyCenterX - 19 - this.keySlotWidth, keyY, 36);
                            }
                            break;
                        }
                        case 3: {
                            if (ScrollableScreen.okOverImage != null) {
                                graphics.drawImage(ScrollableScreen.okOverImage, keyCenterX - 19, keyY, 36);
                            }
                            break;
                        }
                        case 4: {
                            if (ScrollableScreen.downOverImage != null) {
                                graphics.drawImage(ScrollableScreen.downOverImage, keyCenterX - 19 + this.keySlotWidth, keyY, 36);
                            }
                            break;
                        }
                        case 5: {
                            if (ScrollableScreen.rightOverImage != null) {
                                graphics.drawImage(ScrollableScreen.rightOverImage, keyCenterX - 19 + (this.keySlotWidth << 1), keyY, 36);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
        // The alert strip is drawn after the lock is released, on top of everything: a full-width
        // strip, a progress bar blinkOffset wide, and the cancel label over the right soft key.
        if (this.alertActive) {
            graphics.setColor(16777215);
            graphics.fillRect(0, this.alertHeight - this.alertBarHeight, this.viewWidth, this.alertBarHeight);
            graphics.setColor(16711680);
            graphics.fillRect(0, this.alertHeight - this.alertBarHeight, ScrollableScreen.blinkOffset, this.alertBarHeight);
            if (this.softKeyBackground != null) {
                this.softKeyBackground.paint(this.viewWidth - 3 - TextUtils.stringWidth(this.labelFont, this.cancelLabel), this.fullHeight + 2, 3 + TextUtils.stringWidth(this.labelFont, this.cancelLabel), this.softKeyHeight - 2, graphics);
            }
            graphics.setColor(ScrollableScreen.titleColor);
            graphics.setFont(this.labelFont);
            graphics.drawString(this.cancelLabel, this.viewWidth - 3, this.fullHeight + this.softKeyHeight - 5, 40);
        }
    }
    
    /**
     * Draws the content inside the content rectangle with alignment, and then either the ticker
     * row or the hint and scroll line below it. The caller's clip is restored at the end.
     */
    private void paintContent(final int right, final int left, final Graphics graphics) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        int y = this.contentY;
        int x = this.contentX;
        int height = this.contentHeight;
        int width = this.contentWidth;
        final int measuredHeight = this.content.measureHeight(width, width);
        final int lineHeight = TextUtils.fontHeight(this.scrollFont);
        // The clip grows by the line that layoutContent had taken off, so the ticker or scroll
        // line under the content is inside it.
        if (this.tableMode) {
            height += TextUtils.fontHeight(this.table.getFont());
        }
        else if (hintShown && this.scrollText != null && this.scrollText.length() > 0) {
            height += lineHeight;
        }
        graphics.clipRect(x, y, width, height);
        if (graphics.getClipHeight() > 0) {
            // Vertical alignment applies only when the content fits its scroll height; taller
            // content always starts at the top.
            if (measuredHeight <= this.content.scrollHeight) {
                if (this.alignMiddle) {
                    y += height - measuredHeight >> 1;
                }
                else if (this.alignBottom) {
                    y += height - measuredHeight;
                }
            }
            final int itemWidth = this.content.itemWidth;
            // Centre and right alignment narrow the width to the content's item width. For example
            // width 234 with item width 200, centred, gives x + 17 and width 200.
            if (this.alignCenter) {
                x += width - itemWidth >> 1;
                width -= width - itemWidth;
            }
            else if (this.alignRight) {
                final int margin = width - itemWidth;
                x += margin;
                width -= margin;
            }
            // The content's origin is stored so pointer coordinates can be made relative to it.
            this.content.originX = x;
            this.content.originY = y;
            this.content.paint(x, y, x, x + width, graphics);
        }
        // Only the static InfoMarquee.enabled flag decides whether the table row is drawn, even in
        // table mode.
        if (this.tableMode && InfoMarquee.enabled) {
            // The ticker row gets its own clip and fill. The table draws at listOffset, so lines
            // above the row are cut off while it scrolls.
            graphics.setClip(0, this.listTop, this.getViewWidth(), this.rowHeight);
            graphics.setFont(this.table.getFont());
            graphics.setColor(255);
            graphics.fillRect(0, this.listTop, this.getViewWidth(), this.rowHeight);
            graphics.setColor(16777215);
            this.table.paint(x, this.listOffset, left, right, graphics);
            graphics.setClip(0, 0, this.getViewWidth(), this.getContentHeight());
        }
        else if (hintShown) {
            // The scroll line's baseline sits above the tab bar, the soft-key bar and the alert
            // strip.
            final int lineY = this.getViewHeight() - this.commandBarHeight - this.softKeyHeight - this.alertBarHeight;
            graphics.setClip(x, lineY - lineHeight, this.getWidth() - x - 4, lineHeight);
            graphics.setFont(this.scrollFont);
            // The hint shows only when there is no scroll text. It is drawn right-aligned and one
            // soft-key height higher than lineY.
            if (this.scrollText == null && this.hint != null) {
                graphics.setColor(this.hintBackColor);
                graphics.fillRect(x, lineY - lineHeight - this.softKeyHeight, this.getWidth(), lineHeight);
                graphics.setColor(this.hintTextColor);
                graphics.drawString(this.hint, this.getViewWidth() - this.hintPadding, lineY - this.softKeyHeight, 40);
            }
            // The scroll line gets a background fill, then a band 3 pixels taller than the font,
            // and then the text at scrollOffset with anchor BOTTOM|LEFT.
            if (this.scrollText != null) {
                graphics.setColor(scrollBackColor);
                this.scrollLineY = lineY;
                this.scrollFontHeight = TextUtils.fontHeight(graphics.getFont());
                graphics.fillRect(x, this.scrollLineY - lineHeight, this.getWidth(), lineHeight);
                graphics.setClip(0, this.scrollLineY - this.scrollFontHeight - 1, this.getViewWidth(), this.scrollFontHeight + 3);
                graphics.setColor(255);
                graphics.fillRect(0, this.scrollLineY - this.scrollFontHeight - 1, this.getViewWidth(), this.scrollFontHeight + 3);
                graphics.setColor(scrollTextColor);
                graphics.drawString(this.scrollText, this.scrollOffset, this.scrollLineY, 36);
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Draws the tabs as equal cells with dividers and centred labels and shades the pressed one.
     * For example 240 pixels and 3 tabs give 80-pixel cells, with tab 1's label centred at x 120.
     */
    private void paintCommandBar(final Graphics graphics) {
        final int barY = this.commandBarY;
        if (this.tabs != null && this.tabs.size() > 0) {
            final int barHeight = this.commandBarHeight;
            graphics.setColor(415417);
            graphics.fillRect(0, barY, this.getWidth(), barHeight);
            final int count = this.tabs.size();
            final int tabWidth = this.getWidth() / count;
            if (this.commandTabPressed) {
                graphics.setColor(212863);
                graphics.fillRect(0 + tabWidth * this.commandTabIndex, barY, tabWidth, barHeight);
            }
            graphics.setColor(7516411);
            graphics.drawLine(0, barY, this.getWidth(), barY);
            graphics.drawLine(0, barY + barHeight, this.getWidth(), barY + barHeight);
            for (int i = 0; i < count; ++i) {
                graphics.drawLine(0 + i * tabWidth, barY, 0 + i * tabWidth, barY + barHeight);
            }
            graphics.drawLine(this.getWidth() - 1, barY, this.getWidth() - 1, barY + barHeight);
            graphics.setFont(this.labelFont);
            graphics.setColor(16645629);
            for (int i = 0; i < count; ++i) {
                // Anchor 17 is TOP|HCENTER; each label is centred in its cell 12 pixels below the
                // bar's top.
                graphics.drawString(((CommandItem)this.tabs.get(i)).command.getLabel(), i * tabWidth + tabWidth / 2, barY + 12, 17);
            }
        }
    }
    
    public String getTitle() {
        return this.title;
    }
    
    /**
     * Shorthand that sets a title without an icon.
     */
    public void setTitle(final String title) {
        this.setTitle(title, null);
    }
    
    /**
     * A null title while titleDirty is set only clears the flag and keeps the current title. A
     * later null title removes the title and its bar height. The layout is redone only when the
     * screen is laid out and current.
     */
    public final void setTitle(final String title, final Image titleIcon) {
        if (title == null && this.titleDirty) {
            this.titleDirty = false;
            return;
        }
        this.titleDirty = true;
        if (title != null) {
            this.title = title;
            this.titleIcon = titleIcon;
        }
        else {
            this.title = null;
            this.titleBarHeight = 0;
        }
        if (this.laidOut && Repainter.isCurrent(this)) {
            this.layoutContent(0, 0, this.viewWidth, this.viewHeight);
            Repainter.requestRepaint(this);
        }
    }
    
    /**
     * Routes a key press: the alert cancel, the header select mode, the content, then arming of
     * commands, opening of the menu or menu navigation, and finally keyListener. Repaints are
     * collected and sent once.
     */
    public void keyPressed(final int keyCode) {
        // During an alert only a right soft key counts. It tells the alert listener with a
        // "WaitEvent" and removes the strip, and every other key is dropped.
        if (this.alertActive) {
            if (TextUtils.containsInt(ScrollableScreen.rightKeyCodes, keyCode)) {
                if (this.alertListener != null) {
                    final ItemEvent choiceEvent = new ItemEvent("WaitEvent");
                    choiceEvent.type = "WaitEvent";
                    this.alertListener.onEvent(choiceEvent);
                }
                this.hideAlert();
            }
            return;
        }
        this.lastInputTime = System.currentTimeMillis();
        synchronized (this.syncLock) {
            try {
                // Any return inside the synchronized block still passes the finally block, which
                // clears inKeyEvent and pointerBusy.
                this.inKeyEvent = true;
                int gameAction = 0;
                try {
                    // Soft keys keep game action 0, so they are never taken for a direction or
                    // fire.
                    if (!TextUtils.containsInt(ScrollableScreen.leftKeyCodes, keyCode) && !TextUtils.containsInt(ScrollableScreen.rightKeyCodes, keyCode)) {
                        gameAction = this.getGameAction(keyCode);
                    }
                    else {
                        gameAction = 0;
                    }
                }
                catch (Exception ex2) {}
                boolean handled = false;
                // With the menu open, content and header get nothing; the key goes to the menu
                // further below.
                if (!this.menuOpen) {
                    // In select mode the number keys 2, 8, 4 and 6 are excluded, so only real
                    // direction keys act. Up is ignored, down leaves select mode and restores the
                    // saved style, and left and right go to the header item and then the content.
                    if (this.selectMode) {
                        if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
                            return;
                        }
                        if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
                            this.selectMode = false;
                            this.headerItem.releaseFocus(this.savedStyle);
                            Repainter.requestRepaint(this);
                            return;
                        }
                        if ((gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) || (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)) {
                            this.headerItem.handleKey(keyCode, gameAction);
                            this.handleKey(keyCode, gameAction);
                            Repainter.requestRepaint(this);
                            return;
                        }
                    }
                    else if (!TextUtils.containsInt(ScrollableScreen.rightKeyCodes, keyCode) && !TextUtils.containsInt(ScrollableScreen.leftKeyCodes, keyCode)) {
                        handled = this.handleKey(keyCode, gameAction);
                    }
                }
                // A fire key that the content did not use arms the select command, and keyReleased
                // fires it. Number key 5 is excluded.
                if (!handled && gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && this.selectCommand != null) {
                    if (!this.menuOpen) {
                        this.commandArmed = true;
                        handled = true;
                    }
                }
                if (!handled) {
                    // Up on a text input header, when the content did not use it, enters select
                    // mode with the header's focused style and keeps the old style for later.
                    if (keyCode != Canvas.KEY_NUM2 && gameAction == Canvas.UP && !this.menuOpen && this.headerItem != null && this.headerItem instanceof TextInputPanel) {
                        this.savedStyle = this.headerItem.swapStyle(this.headerItem.focusedStyle, 1);
                        this.selectMode = true;
                        Repainter.requestRepaint(this);
                        return;
                    }
                    // The left soft key arms the primary command if there is one. Otherwise it
                    // opens a non-empty menu and sets menuOpenedByPress so the matching release does
                    // not also select a menu item. With neither, it acts as fire.
                    if (TextUtils.containsInt(ScrollableScreen.leftKeyCodes, keyCode)) {
                        if (this.primaryCommand != null) {
                            this.commandArmed = true;
                            return;
                        }
                        if (!this.menuOpen && this.menuBar != null && this.menuBar.getCount() != 0) {
                            this.setMenuOpen(true);
                            this.menuOpenedByPress = true;
                            Repainter.requestRepaint(this);
                            return;
                        }
                        gameAction = Canvas.FIRE;
                    }
                    else if (TextUtils.containsInt(ScrollableScreen.rightKeyCodes, keyCode) && !this.menuOpen && this.secondaryCommand != null) {
                        this.commandArmed = true;
                        return;
                    }
                    boolean softKey = false;
                    if (TextUtils.containsInt(ScrollableScreen.leftKeyCodes, keyCode) || TextUtils.containsInt(ScrollableScreen.rightKeyCodes, keyCode)) {
                        softKey = true;
                    }
                    // With the menu open, the right soft key closes it and swallows its release.
                    // Other keys, including the left soft key as fire, move through the menu.
                    if (this.menuOpen) {
                        if (TextUtils.containsInt(ScrollableScreen.rightKeyCodes, keyCode)) {
                            this.setMenuOpen(false);
                            this.suppressKeyUp = true;
                        }
                        else {
                            this.menuBar.handleKey(keyCode, gameAction);
                        }
                        Repainter.requestRepaint(this);
                        return;
                    }
                    if (softKey) {
                        return;
                    }
                }
                // One repaint flushes both handled keys and repaints held back during handling. Up
                // or down also resets the scroll bar's drag anchor.
                if (handled || this.pendingRepaint) {
                    this.pendingRepaint = false;
                    if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
                        this.scrollBar.lastDragY = 0;
                    }
                    Repainter.requestRepaint(this);
                }
                // Keys that no widget handled go to the optional keyListener.
                if (this.keyListener != null && !handled) {
                    this.keyListener.onKey(keyCode);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                this.inKeyEvent = false;
                this.pointerBusy = false;
            }
        }
    }
    
    /**
     * Repeats go to the open menu or else to the content. There is no command or soft-key handling
     * here.
     */
    public void keyRepeated(final int keyCode) {
        if (this.alertActive) {
            return;
        }
        try {
            this.inKeyEvent = true;
            this.lastInputTime = System.currentTimeMillis();
            int gameAction = 0;
            try {
                if (!TextUtils.containsInt(ScrollableScreen.leftKeyCodes, keyCode) && !TextUtils.containsInt(ScrollableScreen.rightKeyCodes, keyCode)) {
                    gameAction = this.getGameAction(keyCode);
                }
                else {
                    gameAction = 0;
                }
            }
            catch (Exception ex) {}
            if (this.menuOpen && this.menuBar != null) {
                if (this.menuBar.handleKeyRepeat(keyCode, gameAction)) {
                    Repainter.requestRepaint(this);
                }
                return;
            }
            final boolean handled = this.content == null ? false : this.content.handleKeyRepeat(keyCode, gameAction);
            if (handled || this.pendingRepaint) {
                this.pendingRepaint = false;
                Repainter.requestRepaint(this);
            }
        }
        finally {
            this.inKeyEvent = false;
        }
    }
    
    /**
     * Finishes key actions started by keyPressed: it fires armed commands, sends releases to the
     * menu or content, and fires the back command for an unhandled release with key code -8.
     */
    public void keyReleased(int keyCode) {
        if (this.alertActive) {
            return;
        }
        // The one release after the right soft key closed the menu is dropped.
        if (this.suppressKeyUp) {
            this.suppressKeyUp = false;
            return;
        }
        boolean handled = false;
        try {
            this.inKeyEvent = true;
            this.lastInputTime = System.currentTimeMillis();
            int gameAction = 0;
            try {
                if (!TextUtils.containsInt(ScrollableScreen.leftKeyCodes, keyCode) && !TextUtils.containsInt(ScrollableScreen.rightKeyCodes, keyCode)) {
                    gameAction = this.getGameAction(keyCode);
                }
                else {
                    gameAction = 0;
                }
            }
            catch (Exception ex) {}
            // An armed command fires on the release of its key. A release of any other key only
            // disarms it.
            if (this.commandArmed) {
                this.commandArmed = false;
                if (TextUtils.containsInt(ScrollableScreen.leftKeyCodes, keyCode)) {
                    this.fireCommand(this.primaryCommand);
                    Repainter.requestRepaint(this);
                    return;
                }
                if (TextUtils.containsInt(ScrollableScreen.rightKeyCodes, keyCode)) {
                    this.fireCommand(this.secondaryCommand);
                    Repainter.requestRepaint(this);
                    return;
                }
                if (gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && this.selectCommand != null) {
                    if (!this.menuOpen) {
                        this.fireCommand(this.selectCommand);
                    }
                }
                return;
            }
            // The first release after a press that opened the menu goes through with game action
            // 0. Later left soft-key releases become fire with a fixed key code of -5, which
            // selects the focused entry.
            if (this.menuOpen && this.menuBar != null) {
                if (this.menuOpenedByPress) {
                    this.menuOpenedByPress = false;
                }
                else if (TextUtils.containsInt(ScrollableScreen.leftKeyCodes, keyCode)) {
                    gameAction = Canvas.FIRE;
                    keyCode = -5;
                }
                if (this.menuBar.handleKeyRelease(keyCode, gameAction)) {
                    Repainter.requestRepaint(this);
                }
                return;
            }
            // Soft keys and select mode keep the release away from the content. In table mode the
            // pound key acts on the ticker instead.
            if (!this.selectMode && !TextUtils.containsInt(ScrollableScreen.rightKeyCodes, keyCode) && !TextUtils.containsInt(ScrollableScreen.leftKeyCodes, keyCode)) {
                if (this.tableMode && keyCode == Canvas.KEY_POUND) {
                    handled = this.table.handleKeyRelease(-1, Canvas.FIRE);
                }
                else if (this.content == null) {
                    handled = false;
                }
                else {
                    handled = this.content.handleKeyRelease(keyCode, gameAction);
                }
            }
            if (!handled && keyCode == -8 && this.backCommand != null) {
                this.fireCommand(this.backCommand);
                handled = true;
            }
            if (handled || this.pendingRepaint) {
                this.pendingRepaint = false;
                Repainter.requestRepaint(this);
            }
        }
        finally {
            this.inKeyEvent = false;
        }
    }
    
    /**
     * Overridable hook for key presses: pound in table mode fires the ticker's current item, and
     * everything else goes to the content.
     */
    protected boolean handleKey(final int keyCode, final int gameAction) {
        if (this.tableMode && keyCode == Canvas.KEY_POUND) {
            return this.table.handleKey(-1, Canvas.FIRE);
        }
        if (this.content == null) {
            return false;
        }
        return this.content.handleKey(keyCode, gameAction);
    }
    
    public void setCommandListener(final CommandListener commandListener) {
        this.commandListener = commandListener;
    }
    
    public final CommandListener getCommandListener() {
        return this.commandListener;
    }
    
    /**
     * Works out both soft-key labels and the x limits used for pointer hits. With menu entries the
     * left key shows the select label while open, the primary command's label, or the menu label.
     * While the menu is open the right key shows the cancel label; otherwise it shows the
     * secondary command.
     */
    private void updateSoftKeyLabels() {
        String left = null;
        String right = null;
        int width = this.viewWidth;
        if (this.menuBar != null && this.menuBar.getCount() > 0) {
            String label;
            if (this.menuOpen) {
                label = "选择";
            }
            else if (this.primaryCommand != null) {
                label = this.primaryCommand.getLabel();
            }
            else {
                label = "菜单";
            }
            left = label;
            if (this.labelFont != null) {
                this.leftLabelX = 0 + TextUtils.stringWidth(this.labelFont, label);
            }
            if (this.menuOpen) {
                width -= 3;
                right = "取消";
            }
        }
        if (left == null && this.primaryCommand != null) {
            left = this.primaryCommand.getLabel();
        }
        if (this.secondaryCommand != null && !this.menuOpen) {
            final String label = this.secondaryCommand.getLabel();
            width -= 3;
            if (this.labelFont != null) {
                this.rightLabelX = width - TextUtils.stringWidth(this.labelFont, label);
            }
            right = label;
        }
        this.leftLabel = left;
        this.rightLabel = right;
    }
    
    /**
     * Opening focuses the first entry and shows the menu; closing hides it. The soft-key labels
     * are refreshed either way.
     */
    private void setMenuOpen(final boolean open) {
        if (!open && this.menuOpen) {
            this.menuBar.onHide();
        }
        else if (open && !this.menuOpen) {
            this.menuBar.focus(0, false);
            this.menuBar.onShow();
        }
        this.menuOpen = open;
        this.updateSoftKeyLabels();
    }
    
    /**
     * Public entry for adding a command, using the selected-item style.
     */
    public void addCommand(final Command command) {
        // a sub-command of the focused item goes into its parent's submenu
        if (this.currentItem != null && this.currentItem.commandParents != null && this.currentItem.commandParents.get(command) != null) {
            this.replaceCommandWithStyle(command, (Command) this.currentItem.commandParents.get(command), Theme.itemSelectedStyle);
            return;
        }
        this.addCommandWithStyle(command, Theme.itemSelectedStyle);
    }
    
    /**
     * Sorts a command into the select or back slot, the menu or the right soft key. The menu keeps
     * ascending priority order, and the left key holds the only entry while there is just one.
     * Example: Open(1) becomes primary, Save(2) clears primary, Back(1) becomes secondary, and
     * Cancel(0) then pushes Back into the menu.
     */
    public final void addCommandWithStyle(final Command command, final ItemStyle itemStyle) {
        final int commandType = command.getCommandType();
        // For OK and CANCEL types a smaller priority value wins the slot; the command is still
        // filed below as well.
        if (commandType == Command.OK && (this.selectCommand == null || this.selectCommand.getPriority() > command.getPriority())) {
            this.selectCommand = command;
        }
        else if (commandType == Command.CANCEL && (this.backCommand == null || this.backCommand.getPriority() > command.getPriority())) {
            this.backCommand = command;
        }
        // The menu and its list are created with the first command. The menu is cyclic and wraps
        // around.
        if (this.commandList == null) {
            this.commandList = new ObjectList(10, 10);
            this.menuBar = new Container(true, Theme.headerStyle);
            this.menuBar.setCyclic(true);
            this.menuBar.screen = this;
            this.menuBar.wrapAround = true;
            if (this.menuBar.focusedStyle != null) {
                this.menuBar.setStyle(this.menuBar.focusedStyle);
            }
            this.menuBar.flags |= 1024;
        }
        if (command != this.primaryCommand && command != this.secondaryCommand && !this.commandList.contains(command)) {
            // Non-back commands go to the menu. So do BACK, CANCEL and EXIT commands whose
            // priority value is not below the current right-key command.
            if ((commandType != Command.BACK && commandType != Command.CANCEL && commandType != Command.EXIT) || (this.secondaryCommand != null && command.getPriority() >= this.secondaryCommand.getPriority())) {
                final CommandItem commandItem2 = new CommandItem(command, this.menuBar, itemStyle);
                commandItem2.screen = this;
                if (this.commandList.size() != 0) {
                    this.primaryCommand = null;
                    final int priority = command.getPriority();
                    final Command[] array = (Command[])this.commandList.toArray(new Command[this.commandList.size()]);
                    boolean inserted = false;
                    for (int i = 0; i < array.length; ++i) {
                        final Command command2 = array[i];
                        if (command == command2) {
                            return;
                        }
                        // Inserts before the first command with a larger priority value, so equal
                        // priorities keep the order in which they were added; the same index is
                        // used in menuBar.
                        if (command2.getPriority() > priority) {
                            this.commandList.insertAt(i, command);
                            this.menuBar.insertAt(i, commandItem2);
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted) {
                        this.commandList.add(command);
                        this.menuBar.add(commandItem2);
                    }
                }
                else {
                    this.commandList.add(command);
                    this.menuBar.add(commandItem2);
                    this.primaryCommand = command;
                }
                this.updateSoftKeyLabels();
                Repainter.requestRepaint(this);
                return;
            }
            // The displaced right-key command is appended to the menu unsorted, and it becomes
            // primary only if it is now the sole entry.
            if (this.secondaryCommand != null) {
                final CommandItem commandItem = new CommandItem(this.secondaryCommand, this.menuBar, itemStyle);
                commandItem.screen = this;
                this.menuBar.add(commandItem);
                if (this.menuBar.getCount() == 1) {
                    this.primaryCommand = this.secondaryCommand;
                }
                else {
                    this.primaryCommand = null;
                }
                this.commandList.add(this.secondaryCommand);
            }
            this.secondaryCommand = command;
            this.updateSoftKeyLabels();
            Repainter.requestRepaint(this);
        }
    }
    
    /**
     * Drops all command slots and tabs, empties the menu and refreshes the labels. The menu
     * container itself is kept for later commands.
     */
    public final void clearCommands() {
        final ObjectList commandList = this.commandList;
        this.clearState();
        if (commandList == null) {
            return;
        }
        commandList.clear();
        this.menuBar.clear();
        this.updateSoftKeyLabels();
        if (Repainter.isCurrent(this)) {
            this.requestRepaint();
        }
    }
    
    /**
     * Delegates with the selected-item style.
     */
    public final void replaceCommand(final Command command, final Command parentCommand) {
        this.replaceCommandWithStyle(command, parentCommand, Theme.itemSelectedStyle);
    }
    
    /**
     * Files command as a sub-command under the menu entry of parentCommand, searching nested entries when it is not
     * at the top level. Throws IllegalStateException when there are no commands or the old command
     * cannot be found.
     */
    public final void replaceCommandWithStyle(final Command command, final Command parentCommand, final ItemStyle itemStyle) {
        if (this.commandList == null) {
            throw new IllegalStateException();
        }
        // A top-level parent is found by index, relying on commandList and menuBar sharing
        // indices; otherwise each menu entry's tree is searched.
        final int index = this.commandList.indexOf(parentCommand);
        CommandItem commandItem = null;
        if (index != -1) {
            commandItem = (CommandItem)this.menuBar.get(index);
        }
        else {
            for (int i = 0; i < this.menuBar.getCount() && (commandItem = ((CommandItem)this.menuBar.get(i)).findItem(parentCommand)) == null; ++i) {}
        }
        if (commandItem == null) {
            throw new IllegalStateException();
        }
        commandItem.addSubCommand(command, itemStyle);
        // A parent that now has a submenu no longer fires directly from the left key.
        if (parentCommand == this.primaryCommand) {
            this.primaryCommand = null;
        }
        if (this.menuOpen) {
            Repainter.requestRepaint(this);
        }
        if (Repainter.isCurrent(this) || this.menuOpen) {
            this.requestRepaint();
        }
    }
    
    /**
     * Frees every slot the command held. Removing the right-key command promotes the first BACK or
     * CANCEL command from the menu to the right key, and a menu left with one entry makes it
     * primary.
     */
    public void removeCommand(final Command command) {
        if (this.selectCommand == command) {
            this.selectCommand = null;
        }
        if (this.secondaryCommand == command) {
            this.secondaryCommand = null;
            if (this.commandList != null) {
                final Object[] array = this.commandList.getItems();
                Command command2;
                // The scan stops at the first null slot of the backing array.
                for (int i = 0; i < array.length && (command2 = (Command)array[i]) != null; ++i) {
                    final int commandType = command2.getCommandType();
                    if (commandType == Command.BACK || commandType == Command.CANCEL) {
                        this.commandList.removeAt(i);
                        this.menuBar.remove(i);
                        this.secondaryCommand = command2;
                        break;
                    }
                }
            }
            this.updateSoftKeyLabels();
            Repainter.requestRepaint(this);
            return;
        }
        if (this.commandList == null) {
            return;
        }
        final int index = this.commandList.indexOf(command);
        if (index == -1) {
            return;
        }
        this.commandList.removeAt(index);
        if (this.primaryCommand == command) {
            this.primaryCommand = null;
            this.menuBar.remove(index);
        }
        else {
            this.menuBar.remove(index);
            if (this.menuBar.getCount() == 1) {
                this.primaryCommand = ((CommandItem)this.menuBar.get(0)).getCommand();
            }
        }
        this.updateSoftKeyLabels();
        Repainter.requestRepaint(this);
    }
    
    /**
     * Adds the focused item's commands. Its default command goes in first, and the others become
     * sub-commands of it or plain commands. New ones are recorded so unbindCommands removes
     * exactly them. A null list only forgets the record.
     */
    protected final void bindCommands(final ObjectList list, final Item currentItem) {
        this.currentItem = currentItem;
        if (list != null) {
            final Object[] array = list.getItems();
            if (this.addedCommands == null) {
                this.addedCommands = new ObjectList(array.length);
            }
            if (currentItem.defaultCommand != null) {
                this.addCommand(currentItem.defaultCommand);
            }
            Command command;
            for (int i = 0; i < array.length && (command = (Command)array[i]) != null; ++i) {
                boolean isNew = true;
                if (this.commandList != null && this.commandList.contains(command)) {
                    isNew = false;
                }
                if (isNew) {
                    if (currentItem.defaultCommand != null) {
                        this.replaceCommand(command, currentItem.defaultCommand);
                    }
                    else {
                        this.addCommand(command);
                    }
                    this.addedCommands.add(command);
                }
            }
            return;
        }
        if (this.addedCommands != null) {
            this.addedCommands.clear();
        }
    }
    
    /**
     * Takes out the commands bindCommands recorded and the item's default command, and forgets the
     * item if it is still the current one.
     */
    protected final void unbindCommands(final Item item) {
        if (this.addedCommands != null) {
            final Object[] array = this.addedCommands.getItems();
            Command command;
            for (int i = 0; i < array.length && (command = (Command)array[i]) != null; ++i) {
                this.removeCommand(command);
            }
        }
        if (item.defaultCommand != null) {
            this.removeCommand(item.defaultCommand);
        }
        if (this.currentItem == item) {
            this.currentItem = null;
        }
    }
    
    /**
     * Closes the menu and forces the pending repaint to run, so the closed menu is on screen
     * before the command action starts; the action goes through the forwarder and exceptions from
     * it are swallowed.
     */
    protected final void fireCommand(final Command command) {
        this.setMenuOpen(false);
        Repainter.requestRepaint(this);
        final Displayable current;
        if ((current = AppState.display.getCurrent()) instanceof Canvas) {
            ((Canvas)current).serviceRepaints();
        }
        if (this.commandDispatcher != null) {
            try {
                this.commandDispatcher.commandAction(command, this);
            }
            catch (Exception ex3) {}
        }
    }
    
    /**
     * Height left for page content after title bar, soft keys, another minimum soft-key height, 4
     * pixels, a scroll line and the alert strip. For example 320 - 20 - 48 - 48 - 4 - 16 - 6 =
     * 178.
     */
    public final int getFreeHeight() {
        if (!this.laidOut) {
            this.resize(this.getWidth(), this.getViewHeight());
        }
        return this.getViewHeight() - this.titleBarHeight - this.softKeyHeight - ScrollableScreen.minSoftKeyHeight - 4 - this.scrollFontHeight - this.alertBarHeight;
    }
    
    /**
     * True only strictly inside the ticker row, so a tap on its border goes to the content.
     */
    private boolean isInTable(final int x, final int y) {
        return x > 0 && x < this.getViewWidth() && y > this.listTop && y < this.listTop + this.rowHeight;
    }
    
    /**
     * A press in the tab bar marks the tab under x. For example 250 pixels over 3 tabs gives
     * 83-pixel cells, and x 249 gives 3, which is clamped to 2.
     */
    private boolean pressCommandBar(final int x, final int y) {
        if (y >= this.commandBarY && y <= this.commandBarY + this.commandBarHeight && this.tabs != null && this.tabs.size() > 0) {
            this.commandTabPressed = true;
            this.commandTabIndex = Math.min(x / (this.getWidth() / this.tabs.size()), this.tabs.size() - 1);
            Repainter.requestRepaint(this);
            return true;
        }
        this.commandTabPressed = false;
        this.commandTabIndex = 0;
        return false;
    }
    
    /**
     * A tab fires only when the press also started in the bar. Its command goes straight to
     * commandListener and bypasses the forwarder.
     */
    private boolean releaseCommandBar(final int x, final int y) {
        if (this.commandTabPressed && y >= this.commandBarY && y <= this.commandBarY + this.commandBarHeight && this.tabs != null && this.tabs.size() > 0) {
            this.commandTabIndex = Math.min(x / (this.getWidth() / this.tabs.size()), this.tabs.size() - 1);
            final CommandItem commandItem = (CommandItem)this.tabs.get(this.commandTabIndex);
            this.commandTabPressed = false;
            this.commandTabIndex = 0;
            this.commandListener.commandAction(commandItem.command, this);
            return true;
        }
        this.commandTabPressed = false;
        this.commandTabIndex = 0;
        return false;
    }
    
    /**
     * Highlights the key under the press. Example in digit mode with 53-pixel keys 28 pixels high:
     * dx 120 and dy 70 give row 2, column 2, index 8.
     */
    private boolean pressKeyboard(final int x, final int y) {
        if (x >= this.keyboardX && x <= this.keyboardX + this.keyboardWidth && y >= this.keyboardY && y <= this.keyboardY + this.keyboardHeight) {
            final int dx = x - this.keyboardX;
            final int row = Math.min((y - this.keyboardY) / this.keyHeight, 4);
            if (this.inputMode == ScrollableScreen.MODE_DIGIT) {
                if (row == 4) {
                    if (dx <= this.keyboardWidth / 2) {
                        this.keyHighlighted = true;
                        this.highlightedKey = ScrollableScreen.digitKeys.length;
                    }
                    else {
                        this.keyHighlighted = true;
                        this.highlightedKey = ScrollableScreen.digitKeys.length + 1;
                    }
                }
                else {
                    final int column = Math.min(dx / this.keyWidth, 2);
                    this.keyHighlighted = true;
                    this.highlightedKey = row * 3 + column;
                }
            }
            else if (this.inputMode == ScrollableScreen.MODE_UPPER || this.inputMode == ScrollableScreen.MODE_LOWER) {
                if (row == 4) {
                    if (dx <= this.keyboardWidth / 2) {
                        this.keyHighlighted = true;
                        this.highlightedKey = ScrollableScreen.upperKeys.length;
                    }
                    else {
                        this.keyHighlighted = true;
                        this.highlightedKey = ScrollableScreen.upperKeys.length + 1;
                    }
                }
                else {
                    final int column = Math.min(dx / this.keyWidth, 6);
                    this.keyHighlighted = true;
                    this.highlightedKey = row * 7 + column;
                }
            }
            Repainter.requestRepaint(this);
            return true;
        }
        return false;
    }
    
    /**
     * Acts on the key under the release: the bottom row cycles the mode or hides the keyboard, the
     * last grid key clears the text, the key before it toggles the case in letter modes, and the
     * rest insert their character. The highlight is always cleared.
     */
    private boolean releaseKeyboard(final int x, final int y) {
        if (x >= this.keyboardX && x <= this.keyboardX + this.keyboardWidth && y >= this.keyboardY && y <= this.keyboardY + this.keyboardHeight) {
            final int dx = x - this.keyboardX;
            final int row = Math.min((y - this.keyboardY) / this.keyHeight, 4);
            if (this.inputMode == ScrollableScreen.MODE_DIGIT) {
                if (row == 4) {
                    if (dx <= this.keyboardWidth / 2) {
                        this.cycleInputMode();
                    }
                    else {
                        this.setKeyboardVisible(false);
                    }
                }
                else {
                    final int index;
                    if ((index = row * 3 + Math.min(dx / this.keyWidth, 2)) == ScrollableScreen.digitKeys.length - 1) {
                        this.insertChar('-');
                    }
                    else {
                        this.insertChar(ScrollableScreen.digitKeys[index]);
                    }
                }
            }
            else if (this.inputMode == ScrollableScreen.MODE_UPPER || this.inputMode == ScrollableScreen.MODE_LOWER) {
                if (row == 4) {
                    if (dx <= this.keyboardWidth / 2) {
                        this.cycleInputMode();
                    }
                    else {
                        this.setKeyboardVisible(false);
                    }
                }
                else {
                    final int index;
                    if ((index = row * 7 + Math.min(dx / this.keyWidth, 6)) == ScrollableScreen.upperKeys.length - 1) {
                        this.insertChar('-');
                    }
                    else if (index == ScrollableScreen.upperKeys.length - 2) {
                        if (this.inputMode == ScrollableScreen.MODE_UPPER) {
                            this.switchInputMode(ScrollableScreen.MODE_LOWER);
                        }
                        else {
                            this.switchInputMode(ScrollableScreen.MODE_UPPER);
                        }
                    }
                    else if (this.inputMode == ScrollableScreen.MODE_UPPER) {
                        this.insertChar(ScrollableScreen.upperKeys[index]);
                    }
                    else {
                        this.insertChar(ScrollableScreen.lowerKeys[index]);
                    }
                }
            }
            this.keyHighlighted = false;
            this.highlightedKey = 0;
            Repainter.requestRepaint(this);
            return true;
        }
        this.keyHighlighted = false;
        this.highlightedKey = 0;
        return false;
    }
    
    /**
     * Pointer presses are tried in order: tab bar, side panel, open menu, soft-key row, on-screen
     * keyboard, header item, scroll bar, then table or content. The first handler that takes the
     * press ends the search.
     */
    public void pointerPressed(final int x, final int y) {
        if (this.alertActive) {
            return;
        }
        // The press offsets from the thumb are stored first so that a later drag can keep the
        // thumb under the finger.
        this.scrollBar.pressOffsetTop = y - this.scrollBar.thumbY;
        this.scrollBar.pressOffsetBottom = this.scrollBar.thumbY + this.scrollBar.thumbLength - y;
        this.lastInputTime = System.currentTimeMillis();
        if (this.tabs != null && this.tabs.size() > 0 && !this.menuOpen) {
            if (this.pressCommandBar(x, y)) {
                return;
            }
        }
        if (this.sidePanel != null && !this.menuOpen) {
            // The side panel receives y measured from the bottom of the page area.
            if (this.sidePanel.handlePress(x, y - this.viewHeight)) {
                return;
            }
        }
        try {
            final int barTop = this.viewHeight + (this.topInset + this.commandBarHeight);
            if (this.menuOpen && y <= barTop) {
                if (this.menuBar.handlePress(x - this.menuBar.originX, y - this.menuBar.originY)) {
                    Repainter.requestRepaint(this);
                }
                return;
            }
            // A press in the soft-key row between the two labels only lights the nav slot under
            // it; pointerReleased does the work.
            if (y > barTop && (x < this.rightLabelX || this.rightLabelX == 0) && x > this.leftLabelX && !this.menuOpen) {
                int keyX = this.keyStartX;
                for (int i = 1; i < 6; ++i) {
                    if (x >= keyX && x <= keyX + this.keySlotWidth) {
                        this.navKeyPressed = true;
                        this.navKeyIndex = i;
                        break;
                    }
                    keyX += this.keySlotWidth;
                }
                Repainter.requestRepaint(this);
                return;
            }
            if (this.keyboardVisible) {
                if (this.pressKeyboard(x, y)) {
                    return;
                }
            }
            // The header gets the press first, and any press inside its bounds stops here even
            // when it was not handled.
            if (this.headerItem != null && this.headerItem.handlePress(x - this.headerItem.originX, y - this.headerItem.originY)) {
                return;
            }
            if (this.headerItem != null) {
                if (Item.hitTest(x, y, this.headerItem)) {
                    return;
                }
            }
            if (this.content != null && this.content.height > this.contentHeight) {
                if (this.scrollBar.originX != 0 && this.scrollBar.handlePress(x - this.scrollBar.originX, y - this.scrollBar.originY)) {
                    return;
                }
                if (this.scrollBar != null) {
                    if (Item.hitTest(x, y, this.scrollBar)) {
                        return;
                    }
                }
            }
            // Presses below the page area reach neither table nor content.
            if (y > this.viewHeight) {
                return;
            }
            final boolean handled = this.tableMode && this.isInTable(x, y) ? this.table.handlePress(x, y)
                    : this.content == null ? false : this.content.handlePress(x - this.content.originX, y - this.content.originY);
            if (handled) {
                Repainter.requestRepaint(this);
            }
        }
        catch (Exception ex2) {}
        finally {
            this.pointerBusy = false;
        }
    }
    
    /**
     * The header takes drags first; otherwise a scroll-bar drag marks dragActive so the release is
     * swallowed.
     */
    public void pointerDragged(final int x, final int y) {
        if (this.alertActive) {
            return;
        }
        this.lastInputTime = System.currentTimeMillis();
        if (this.headerItem != null && this.headerItem.handleDrag(x - this.headerItem.originX, y - this.headerItem.originY)) {
            return;
        }
        if (this.scrollBar.handleDrag(x - this.scrollBar.originX, y - this.scrollBar.originY)) {
            this.dragActive = true;
            Repainter.requestRepaint(this);
        }
    }
    
    /**
     * Finishes taps: the alert cancel, the end of a drag, the side panel, tabs, soft keys and nav
     * keys, the menu, the header, the scroll bar, the keyboard, then table or content.
     */
    public void pointerReleased(final int x, final int y) {
        // Cleared first so a lit nav key goes dark even when the alert or another path returns
        // early.
        this.navKeyPressed = false;
        if (this.alertActive) {
            // During an alert only a tap in the soft-key row on the cancel label cancels; other
            // taps are dropped.
            if (y > this.viewHeight + (this.topInset + this.commandBarHeight) && x >= this.viewWidth - 3 - TextUtils.stringWidth(this.labelFont, this.cancelLabel)) {
                if (this.alertListener != null) {
                    final ItemEvent choiceEvent = new ItemEvent("WaitEvent");
                    choiceEvent.type = "WaitEvent";
                    this.alertListener.onEvent(choiceEvent);
                }
                this.hideAlert();
            }
            return;
        }
        if (this.dragActive) {
            this.dragActive = false;
            this.scrollBar.lastDragY = 0;
            return;
        }
        this.lastInputTime = System.currentTimeMillis();
        if (this.sidePanel != null && !this.menuOpen) {
            if (this.sidePanel.handleRelease(x, y - this.viewHeight)) {
                return;
            }
        }
        if (this.tabs != null && this.tabs.size() > 0 && !this.menuOpen) {
            if (this.releaseCommandBar(x, y)) {
                return;
            }
        }
        if (y > this.viewHeight + (this.topInset + this.commandBarHeight)) {
            // Right-label area: closes an open menu or else fires the right-key command.
            if (x >= this.rightLabelX && this.rightLabelX != 0) {
                if (this.menuOpen) {
                    this.setMenuOpen(false);
                }
                else if (this.secondaryCommand != null) {
                    this.fireCommand(this.secondaryCommand);
                }
                Repainter.requestRepaint(this);
                return;
            }
            // Left-label area: selects the focused menu entry and closes the menu, fires the
            // primary command, or opens the menu.
            if (x <= this.leftLabelX) {
                if (this.menuOpen) {
                    this.menuBar.handleKey(0, Canvas.FIRE);
                    this.setMenuOpen(false);
                }
                else if (this.primaryCommand != null) {
                    this.fireCommand(this.primaryCommand);
                }
                else {
                    this.setMenuOpen(true);
                }
                Repainter.requestRepaint(this);
                return;
            }
            if (!this.menuOpen) {
                int keyX = this.keyStartX;
                // Nav slots map to the device's key codes for left, up, fire, down and right, and
                // a tap runs a full press and release through the normal key path.
                final int[] keyCodes = { this.getKeyCode(Canvas.LEFT), this.getKeyCode(Canvas.UP), this.getKeyCode(Canvas.FIRE), this.getKeyCode(Canvas.DOWN), this.getKeyCode(Canvas.RIGHT) };
                for (int i = 0; i < 5; ++i) {
                    if (x >= keyX && x <= keyX + this.keySlotWidth) {
                        this.navKeyPressed = false;
                        this.navKeyIndex = 0;
                        this.keyPressed(keyCodes[i]);
                        this.keyReleased(keyCodes[i]);
                        break;
                    }
                    keyX += this.keySlotWidth;
                }
                Repainter.requestRepaint(this);
                return;
            }
        }
        else if (this.menuOpen) {
            // A release outside any entry closes the open menu.
            if (!this.menuBar.handleRelease(x - this.menuBar.originX, y - this.menuBar.originY)) {
                this.setMenuOpen(false);
            }
            Repainter.requestRepaint(this);
            return;
        }
        if (this.headerItem != null && this.headerItem.handleRelease(x - this.headerItem.originX, y - this.headerItem.originY)) {
            return;
        }
        if (this.headerItem != null) {
            if (Item.hitTest(x, y, this.headerItem)) {
                return;
            }
        }
        if (this.content != null && this.content.height > this.contentHeight) {
            if (this.scrollBar.handleRelease(x - this.scrollBar.originX, y - this.scrollBar.originY)) {
                return;
            }
            if (this.scrollBar != null) {
                if (Item.hitTest(x, y, this.scrollBar)) {
                    return;
                }
            }
        }
        if (this.keyboardVisible) {
            if (this.releaseKeyboard(x, y)) {
                return;
            }
        }
        final boolean handled = this.tableMode && this.isInTable(x, y) ? this.table.handleRelease(x, y)
                : this.content == null ? false : this.content.handleRelease(x - this.content.originX, y - this.content.originY);
        if (handled) {
            Repainter.requestRepaint(this);
        }
    }
    
    /**
     * Offers a command to the content or focused item, then to commandListener. It returns false
     * only when neither takes it and there is no listener, and a stretched screen is always marked
     * for relayout.
     */
    protected final boolean dispatchCommand(final Command command) {
        try {
            Item target;
            if ((target = this.content) == null) {
                target = this.getFocusedItem();
            }
            if (target != null && target.handleCommand(command)) {
                return true;
            }
            if (this.commandListener == null) {
                return false;
            }
            this.commandListener.commandAction(command, this);
        }
        finally {
            this.invalidateLayout();
        }
        return true;
    }
    
    /**
     * Controls only whether title and soft-key bars show; the canvas itself stays full screen from
     * the constructor. Full screen gives the page the whole areaHeight.
     */
    public void setFullScreenMode(final boolean fullScreen) {
        this.showTitleBar = !fullScreen;
        if (fullScreen) {
            this.viewHeight = this.areaHeight;
        }
        else {
            this.viewHeight = this.fullHeight;
            if (this.tabs != null && this.tabs.size() > 0) {
                this.viewHeight -= this.commandBarHeight;
            }
        }
        Repainter.requestRepaint(this);
    }
    
    public void sizeChanged(final int w, final int h) {
    }
    
    /**
     * Focuses an item that may sit deep inside the content. It focuses the top-level ancestor,
     * then each container down to the item, and stops at the first item that cannot take focus;
     * null removes focus.
     */
    public void selectItem(final Item focus) {
        int index;
        if (focus == null) {
            index = -1;
        }
        else if ((index = this.content.items.indexOf(focus)) == -1) {
            final ObjectList list = new ObjectList();
            list.add(focus);
            for (Item parent = focus.parent; parent != null; parent = parent.parent) {
                if (parent.parent == this.content && (index = this.content.items.indexOf(parent)) != -1) {
                    this.setSelection(index, parent, false);
                    for (int i = list.size() - 1; i >= 0; --i) {
                        final Item child;
                        if ((child = (Item)list.get(i)).focusMode == 0) {
                            return;
                        }
                        final Container container = (Container)child.parent;
                        container.focusItem(container.indexOf(child), child, 0);
                    }
                    return;
                }
                list.add(parent);
            }
        }
        this.setSelection(index, focus, false);
    }
    
    /**
     * Focuses when the item can take focus or when forced. Focusing the first item also scrolls to
     * the top.
     */
    private void setSelection(final int index, final Item focus, final boolean force) {
        if (index != -1 && focus != null && (focus.focusMode != 0 || force)) {
            this.content.focusItem(index, focus, 0);
            if (index == 0) {
                this.content.setScrollY(0, false);
            }
        }
        else if (index == -1) {
            this.content.focus(-1, false);
        }
    }
    
    /**
     * Replaces the header item; null drops its height. A laid-out screen recomputes the content
     * rectangle at once.
     */
    protected final void setHeaderItem(final Item headerItem) {
        this.headerItem = headerItem;
        if (headerItem == null) {
            this.headerItemHeight = 0;
        }
        else {
            headerItem.screen = this;
        }
        if (this.laidOut) {
            this.layoutContent(0, 0, this.viewWidth, this.viewHeight);
        }
    }
    
    /**
     * With the content's overflow flag set, returns the first focusable item from startIndex on;
     * otherwise the container's focused item. Without content it returns currentItem.
     */
    public final Item getFocusedItem() {
        if (this.content != null) {
            if (this.content.hasOverflow) {
                final Item[] items = this.content.getItems();
                for (int i = 0; i < items.length; ++i) {
                    if (i >= this.content.startIndex && items[i].focusMode != 0) {
                        return items[i];
                    }
                }
            }
            return this.content.focusedItem;
        }
        return this.currentItem;
    }
    
    public final void scrollBy(final int n) {
        if (this.content != null) {
            this.content.setScrollY(this.content.getScrollOffset() + n, true);
            Repainter.requestRepaint(this);
        }
    }
    
    public final ItemStyle getTheme() {
        return this.theme;
    }
    
    protected final void refreshItem(final Item item) {
    }
    
    protected final int getScrollBarWidth() {
        return this.scrollBar.width;
    }
    
    /**
     * Computes the layout lazily when no content height is known yet.
     */
    public final int getContentHeight() {
        if (this.contentHeight == 0) {
            this.layoutContent(0, 0, this.viewWidth, this.viewHeight);
        }
        return this.contentHeight;
    }
    
    /**
     * Height from Repainter, else from AppState, else the height captured in the constructor.
     */
    private int getViewHeight() {
        int viewHeight;
        if ((viewHeight = Repainter.getScreenHeight()) == 0) {
            viewHeight = AppState.viewHeight;
        }
        if (viewHeight == 0) {
            viewHeight = this.screenHeight;
        }
        return viewHeight;
    }
    
    /**
     * Width from Repainter, else from AppState, else the canvas width.
     */
    public final int getViewWidth() {
        int viewWidth;
        if ((viewWidth = Repainter.getScreenWidth()) == 0) {
            viewWidth = AppState.viewWidth;
        }
        if (viewWidth == 0) {
            viewWidth = this.getWidth();
        }
        return viewWidth;
    }
    
    public final int getContentScroll() {
        if (this.content != null) {
            return this.content.getScrollOffset();
        }
        return 0;
    }
    
    public final void setContentScroll(final int scroll, final boolean b) {
        if (this.content != null) {
            this.content.setScrollY(scroll, true);
        }
    }
    
    /**
     * Removes the hint text; the argument is not used.
     */
    public final void clearHint(final String s) {
        this.hint = null;
    }
    
    /**
     * Visible only while this is the current screen and Repainter's active screen is current.
     */
    public boolean isShown() {
        return AppState.currentScreen == this && Repainter.activeScreen != null && Repainter.isCurrent(Repainter.activeScreen);
    }
    
    public final void setTag(final String tag) {
        this.tag = tag;
    }
    
    public final void setFormName(final String formName) {
        this.formName = formName;
    }
    
    public void setEventListener(final ItemEventListener eventListener) {
        this.eventListener = eventListener;
    }
    
    /**
     * Direction keys never count as soft keys, even when their codes are listed in the soft-key
     * tables.
     */
    public final boolean isSoftKey(final int keyCode, final int gameAction) {
        final boolean isLeft = gameAction != Canvas.LEFT && gameAction != Canvas.RIGHT && gameAction != Canvas.UP && gameAction != Canvas.DOWN ? TextUtils.containsInt(ScrollableScreen.leftKeyCodes, keyCode) : false;
        if (!isLeft) {
            final boolean isRight = gameAction != Canvas.LEFT && gameAction != Canvas.RIGHT && gameAction != Canvas.UP && gameAction != Canvas.DOWN ? TextUtils.containsInt(ScrollableScreen.rightKeyCodes, keyCode) : false;
            if (!isRight) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Fire counts only when it did not come from number key 5.
     */
    public static boolean isFireKey(final int keyCode, final int gameAction) {
        return gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5;
    }
    
    /**
     * Tab bar geometry is set in resize, so tabs added after layout get a bar only once the screen
     * lays out again.
     */
    public final void addTab(final CommandItem commandItem) {
        if (commandItem == null) {
            return;
        }
        if (this.tabs == null) {
            this.tabs = new ObjectList();
        }
        this.tabs.add(commandItem);
    }
    
    /**
     * Sends a keyboard character to the text editor. Space empties the text, '-' clears it, and
     * input stops at the editor's maximum length.
     */
    private void insertChar(final char c) {
        if (this.textEditor != null && this.textEditor instanceof TextEditor) {
            final TextEditor textEditor = this.textEditor;
            if (c == ' ') {
                textEditor.setText("");
                return;
            }
            if (c == '-') {
                textEditor.clearText();
                return;
            }
            final int length = textEditor.text == null ? 0 : textEditor.text.length();
            if (length >= textEditor.getMaxLength()) {
                return;
            }
            // With constraints 65536 the caret moves one place forward unless the cursor character
            // is '|', and the character is recorded before it is inserted.
            if (textEditor.getConstraints() == 65536) {
                if (textEditor.cursorChar != '|') {
                    textEditor.setCaretPosition(textEditor.getCaretPosition() + 1);
                }
                textEditor.charWidth = textEditor.font.charWidth(c);
                textEditor.lastKeyTime = System.currentTimeMillis();
                textEditor.cursorChar = c;
                textEditor.insertChar(c, true, false);
                return;
            }
            textEditor.insertChar(c, true, true);
        }
    }
    
    /**
     * Clearing laidOut makes the next paint or showNotify lay out again for the new keyboard
     * state.
     */
    public final void setInputMode(final boolean keyboardVisible, final int inputMode) {
        this.keyboardVisible = keyboardVisible;
        this.inputMode = inputMode;
        this.laidOut = false;
    }
    
    public final void setKeyboardVisible(final boolean keyboardVisible) {
        this.keyboardVisible = keyboardVisible;
        this.laidOut = false;
    }
    
    /**
     * The keyboard takes four sixths of the width and four ninths of the height. Example: 240 by
     * 270 gives digit keys 53 by 24 (159 by 120 in total), and letter keys 22 wide (154 in total).
     * It sits 4 pixels from the right edge, at the top under the title when the editor's bottom is
     * in the lower half, else at the bottom.
     */
    private void setKeyboardLayout(final int mode) {
        if (mode == ScrollableScreen.MODE_DIGIT) {
            final int height = (this.viewHeight << 2) / 9;
            this.keyWidth = (this.viewWidth << 2) / 6 / 3;
            this.keyboardWidth = this.keyWidth * 3;
            this.keyHeight = height / 5;
            this.keyboardHeight = this.keyHeight * 5;
        }
        else {
            final int height = (this.viewHeight << 2) / 9;
            this.keyWidth = (this.viewWidth << 2) / 6 / 7;
            this.keyboardWidth = this.keyWidth * 7;
            this.keyHeight = height / 5;
            this.keyboardHeight = this.keyHeight * 5;
        }
        if (this.textEditor != null) {
            this.keyboardX = this.viewWidth - this.keyboardWidth - 4;
            final int editorBottom = this.textEditor.getTop() + this.textEditor.getItemHeight();
            // keep the keyboard clear of the edited field
            if (editorBottom > (this.viewHeight - TextUtils.fontHeight(this.titleFont)) / 2) {
                this.keyboardY = TextUtils.fontHeight(this.titleFont) + 1;
                return;
            }
            this.keyboardY = this.viewHeight - this.keyboardHeight - 2;
        }
    }
    
    /**
     * Sets the mode modulo 3 and rebuilds the key grid.
     */
    private void switchInputMode(final int inputMode) {
        this.inputMode = inputMode % 3;
        this.setKeyboardLayout(this.inputMode);
    }
    
    /**
     * Steps digits, then lower, then upper and back to digits.
     */
    private void cycleInputMode() {
        this.inputMode = (this.inputMode + 1) % 3;
        this.setKeyboardLayout(this.inputMode);
    }
    
    /**
     * Puts the focused item's menu items straight into the menu, creating it if needed, not cyclic
     * here. The primary command is cleared so the left key opens the menu. Added items are
     * recorded for unbindMenuItems.
     */
    protected final void bindMenuItems(final ObjectList list, final Item currentItem) {
        this.currentItem = currentItem;
        if (list != null) {
            if (this.primaryCommand != null) {
                this.primaryCommand = null;
            }
            final Object[] array = list.getItems();
            if (this.pendingItems == null) {
                this.pendingItems = new ObjectList(array.length);
            }
            Item menuItem;
            for (int i = 0; i < array.length && (menuItem = (CommandItem)array[i]) != null; ++i) {
                if (this.menuBar == null) {
                    this.menuBar = new Container(true, Theme.headerStyle);
                    this.menuBar.screen = this;
                    this.menuBar.wrapAround = true;
                    if (this.menuBar.focusedStyle != null) {
                        this.menuBar.setStyle(this.menuBar.focusedStyle);
                    }
                    this.menuBar.flags |= 1024;
                }
                menuItem.parent = this.menuBar;
                menuItem.screen = this;
                this.menuBar.add(menuItem);
                this.updateSoftKeyLabels();
                Repainter.requestRepaint(this);
                this.pendingItems.add(menuItem);
            }
            return;
        }
        if (this.pendingItems != null) {
            this.pendingItems.clear();
        }
    }
    
    /**
     * Takes the recorded menu items out. Each has autoRemove cleared before removal, and the
     * current item is forgotten if it matches.
     */
    protected final void unbindMenuItems(final Item item) {
        if (this.pendingItems != null) {
            final Object[] array = this.pendingItems.getItems();
            Item menuItem;
            for (int i = 0; i < array.length && (menuItem = (CommandItem)array[i]) != null; ++i) {
                menuItem.autoRemove = false;
                this.menuBar.removeItem(menuItem);
                this.updateSoftKeyLabels();
                Repainter.requestRepaint(this);
            }
        }
        if (this.currentItem == item) {
            this.currentItem = null;
        }
    }
    
    /**
     * Replaces the status bar for all screens and points it at this screen.
     */
    public final void setStatusBar(final StatusBar statusBarInstance) {
        ScrollableScreen.statusBarInstance = statusBarInstance;
        statusBarInstance.screen = this;
    }
    
    /**
     * Starts the text with its right end on the screen's right edge. For example a 100-pixel text
     * on a 240-pixel screen starts at 140, and a longer text starts at a negative x.
     */
    public final void setScrollText(final String scrollText) {
        this.scrollText = scrollText;
        if (this.scrollText != null) {
            this.lastScrollTime = System.currentTimeMillis();
            this.scrollWidth = TextUtils.stringWidth(this.scrollFont, scrollText);
            this.scrollOffset = this.getViewWidth() - this.scrollWidth;
        }
    }
    
    /**
     * Forgets every command slot, soft-key label, bound list and tab. It leaves menuBar and its
     * items in place.
     */
    public final void clearState() {
        this.selectCommand = null;
        this.backCommand = null;
        this.primaryCommand = null;
        this.leftLabel = null;
        this.secondaryCommand = null;
        this.rightLabel = null;
        this.addedCommands = null;
        this.pendingItems = null;
        this.commandList = null;
        if (this.tabs != null) {
            this.tabs.clear();
            this.tabs = null;
        }
    }
    
    /**
     * Returns the screen to an empty, not-laid-out state, so the next paint or showNotify runs
     * resize again. The content container is kept.
     */
    public final void reset() {
        this.clearState();
        this.laidOut = false;
        this.title = null;
        this.theme = null;
        this.backgroundFill = null;
        this.borderStyle = null;
        this.scrollBar.layoutValid = false;
        this.extraList = null;
        this.tag = null;
        this.formName = null;
        this.eventListener = null;
        this.overlay = null;
        this.cachedItem = null;
        this.scrollText = null;
        this.sidePanel = null;
        this.topInset = 0;
        this.ready = false;
        this.commandBarHeight = 0;
        this.commandBarY = 0;
        this.keyboardVisible = false;
        this.marqueeText = null;
        this.tableMode = false;
    }
    
    /**
     * Sets the shared title bar, title and background colours for the chosen skin; skin-5 changes
     * only the background colour. Any other name gets the default set.
     */
    public static void applySkin() {
        if (AppController.defaultSkin.equals("skin-2")) {
            ScrollableScreen.titleBarColor = 16737792;
            ScrollableScreen.titleColor = 16777215;
            ScrollableScreen.defaultBackColor = 16777215;
            return;
        }
        if (AppController.defaultSkin.equals("skin-3")) {
            ScrollableScreen.titleBarColor = 3113424;
            ScrollableScreen.titleColor = 16777215;
            ScrollableScreen.defaultBackColor = 16777215;
            return;
        }
        if (AppController.defaultSkin.equals("skin-4")) {
            ScrollableScreen.titleBarColor = 13434880;
            ScrollableScreen.titleColor = 16777215;
            ScrollableScreen.defaultBackColor = 16777215;
            return;
        }
        if (AppController.defaultSkin.equals("skin-5")) {
            ScrollableScreen.defaultBackColor = 593955;
            return;
        }
        ScrollableScreen.titleBarColor = 0;
        ScrollableScreen.titleColor = 16777215;
        ScrollableScreen.defaultBackColor = 16053754;
    }
}
