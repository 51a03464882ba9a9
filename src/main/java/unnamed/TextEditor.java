/*
 * A multi-line text input item for a key-driven canvas screen. A key press runs through
 * handleKeyPress into handleInput, which builds multi-tap characters and hands them to insertChar;
 * insertChar calls applyText, which stores the value and passes it to the StringItem base. layout
 * re-wraps the text into wrappedLines and works out which line and column hold the caret, and
 * paintContent draws the caret there. tick calls updateCursor, which blinks the caret and commits
 * a pending multi-tap character once three seconds pass with no key. The methods share the caret
 * state (caretPos, lineIndex, lineCaretPos, caretX, caretY) and cursorChar, where '|' means no
 * character is pending. In masked mode the real value lives in rawText while text holds asterisks;
 * FIRE in some modes opens a system TextBox or a DateField form, whose result comes back through
 * commandAction.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * 支持光标和多行的文本输入控件
 */
public final class TextEditor extends StringItem implements FormField, ItemCommandListener, CommandListener {

    /** 标题 */
    public String title;

    /** 描述 */
    public String description;

    /** 提示 */
    public String tip;

    /** 是否显示清除菜单 */
    private boolean actionsEnabled = true;

    /**
     * Copy of the real value taken in swapStyle, from rawText when masked and from text otherwise.
     */
    public String backupText;
    /** Scripts run when the text changes and when it reaches its length */
    public String changeAction;
    public String completeAction;
    /** The screen the editor works with, cached. */
    private ScrollableScreen focusManager;
    /** Whether caretX and caretY still match the text. */
    private boolean positionValid;

    /** 最大字符数 */
    private int maxLength;

    /** 输入限制 */
    private int constraints;

    /** 光标颜色 */
    private int caretColor = -1;

    /** 上次闪烁时间 */
    private long lastBlinkTime;

    /** 真实文本 */
    private String rawText;

    /** 是否为掩码文本框 */
    private boolean masked;

    /** 用于装饰光标 */
    protected char cursorChar = '|';

    /** 是否显示光标 */
    private boolean caretVisible;

    /** 标题 */
    private String boxTitle;

    /** 输入模式 */
    private int inputMode;

    /** 选中时是否有按键 */
    private boolean keyPressed;

    /** 模式循环 */
    public int[] modeCycle = null;
    /**
     * Position in modeCycle; handleKeyRelease advances it on '#', wraps it to 0 past the end, and
     * takes inputMode from that slot.
     */
    private int modeIndex = 0;

    /** 分行后的文本 */
    private String[] wrappedLines;

    /** 当前行 */
    private String currentLine;

    /** 当前索引 */
    private int caretPos;

    /** 当前行光标位置 */
    private int lineCaretPos;

    /** 当前行数 */
    private int lineIndex;

    /** 上次宽度 */
    private int lastWidth;

    /** X坐标 */
    private int caretX;

    /** Y坐标 */
    private int caretY;

    /** 当前字符宽度 */
    public int charWidth;

    /** 上次按键值 */
    private int lastKey;
    /**
     * Time of the last multi-tap key or masked digit; updateCursor commits the pending character
     * once 3000 ms have passed since it.
     */
    long lastKeyTime;
    /**
     * Index of the current character within the pressed key's letters; it restarts at 0 on a new
     * key and wraps to 0 after the last letter.
     */
    private int cycleIndex;

    /** 默认输入框标题 */
    private static String defaultLabel = null;

    /** 键盘数字对应表 */
    private static String[] multiTapTable = {" 0", ".,!?:/()@_-+1'\";", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

    /** 键盘数字对应表 */
    private String[] multiTapChars;

    /** 仅支持数字 */
    private boolean numericOnly;

    /** 行高 */
    private int lineHeight;
    /**
     * Guards the editing in handleKeyPress and the timed commit in updateCursor, which runs from
     * the animation tick.
     */
    private Object lock = new Object();

    /** 上次有效触发时间 */
    private long lastTouchTime;

    /** 文字输入弹框 */
    private TextBox textBox;

    /** 日期控件 */
    private DateField dateField;
    /**
     * Form holding dateField, built anew each time the date picker opens; commandAction compares
     * the displayable it gets against it.
     */
    private Form dateForm;

    /** 是否闪烁 */
    private boolean blinkEnabled = true;

    /** 是否不可编辑 */
    private boolean uneditable;
    /**
     * Read only by refreshState.
     */
    private boolean redrawPending = true;
    /**
     * Result of the last handleKeyPress, so handleKeyRelease also reports the matching release as
     * used.
     */
    private boolean consumedKey;
    /**
     * Item command added together with deleteCommand by updateCommands; onCommand empties the
     * whole value when it fires.
     */
    private static Command clearCommand = new Command("\u6e05\u9664", Command.ITEM, 8);
    /**
     * Removed by updateCommands when nothing lies left of the caret; onCommand deletes one
     * character through clearOrBackspace when it fires.
     */
    private static Command deleteCommand = new Command("\u5220\u9664", Command.CANCEL, 7);
    /** 是否使用系统输入框编辑 */
    public boolean nativeEditor = false;
    /**
     * Number of wide characters getCharsWidth multiplies by.
     */
    public int columnCount = 4;
    /**
     * Width of one CJK glyph in the current font, measured on first use; 0 means not yet measured.
     */
    private int cjkCharWidth;

    /**
     * Text the field held when the date picker opened, restored on cancel and replaced by the
     * chosen date on confirm.
     */
    private String lastDate = "";
    public int keyboardMode;
    /**
     * Returned by getHintText and getName.
     */
    public String hintText;
    /**
     * Returned by needsSign and cleared by reset.
     */
    public boolean focusLocked = false;
    public boolean dirty = false;
    /**
     * Returned by getEncryptType; layout reads super.minWidth, a different field.
     */
    public int minWidth = -1;
    /**
     * Returned by getKeyType.
     */
    public int maxWidth = -1;
    /** Page attributes: required mark ("nonull"), fixed-key signing, simplified input, upper value */
    public String constraint;
    public boolean signValue;
    public boolean simplified;
    public String maxValue;
    /** Value the page gave, to tell whether the user changed it */
    public String initialValue;
    public int[] padding;

    /**
     * The label also becomes the TextBox title, with "Input" used when it is null. masked is set
     * before applyText, so an initial password value goes into rawText and only asterisks are
     * shown.
     */
    public TextEditor(String title, String value, int maxLength, int constraints, ItemStyle style) {
        super(title, null, 3, style);

        itemType = 8;

        this.constraints = constraints;
        this.maxLength = maxLength;

        if (title != null) {
            this.boxTitle = title;
        } else {
            this.boxTitle = "Input";
        }

        if ((constraints & TextField.PASSWORD) == TextField.PASSWORD) {
            masked = true;
        }

        // Makes this item receive its own delete and clear commands in onCommand.
        super.setListener(this);
        setConstraints(constraints);
        applyText(value);
    }

    /**
     * Central setter for the value. When masked, the real value goes to rawText and the displayed
     * text becomes the same number of asterisks. The caret jumps to the end when the field was
     * empty with the caret at 0, when it lies past the new length, or when the new value is more
     * than one character longer than the old one; a single typed character leaves the caret where
     * the caller put it.
     */
    private void applyText(String value) {
        if (masked) {
            rawText = value;
            if (value != null) {
                int count = value.length();
                StringBuffer sb = new StringBuffer(count);
                for (int i = 0; i < count; i++) {
                    sb.append('*');
                }
                value = sb.toString();
            }
        }

        if (value == null) {
            caretPos = 0;
            lineIndex = 0;
            lineCaretPos = 0;
            caretX = 0;
            caretY = 0;
        } else if ((caretPos == 0 && (text == null || text.length() == 0)) || caretPos > value.length() || ((text != null && value != null && value.length() > text.length() + 1))) {
            caretPos = value.length();
        }

        // Menu commands are only adjusted while the item has focus.
        if (active) {
            updateCommands(value);
        }

        super.setText(value);
    }

    /**
     * Shows or hides the delete command for the value. Nothing changes when uneditable; delete is
     * removed when there is no value or the caret is at 0 with nothing pending; otherwise, if
     * actions are enabled, both delete and clear are added. clear is never removed here, only in
     * reset.
     */
    private void updateCommands(String value) {
        if (uneditable) {
            return;
        }
        if (value == null || (caretPos == 0 && cursorChar == '|')) {
            this.removeCommand(deleteCommand);
        } else if (actionsEnabled) {
            this.addCommand(deleteCommand);
            this.addCommand(clearCommand);
        }
    }

    /**
     * The low 16 bits hold the input type. NUMERIC and type 1 both switch to digit-only input with
     * inputMode 2; other types allow letters. masked is only ever turned on here, and reset turns
     * it off.
     */
    public final void setConstraints(int constraints) {
        this.constraints = constraints;
        int newType = constraints & 0xffff;

        uneditable = (constraints & TextField.UNEDITABLE) == TextField.UNEDITABLE;
        multiTapChars = multiTapTable;

        if ((constraints & TextField.PASSWORD) == TextField.PASSWORD) {
            masked = true;
        }

        if (newType == TextField.NUMERIC) {
            numericOnly = true;
            this.inputMode = 2;
        } else if (newType == 1) {
            numericOnly = true;
            this.inputMode = 2;
        } else {
            numericOnly = false;
        }

        refreshState();
    }

    private void refreshState() {
        if (!uneditable && redrawPending) {
            return;
        }
    }

    /**
     * Real value, never null: rawText when masked, otherwise the displayed text, with "" for null.
     */
    private String getActualText() {
        if (masked) {
            return rawText == null ? "" : rawText;
        }
        return text == null ? "" : text;
    }

    public final int getMaxLength() {
        return maxLength;
    }

    /**
     * Refuses a limit that is zero or less or below the current length and then returns the old
     * limit. Example: with text "hello", setMaxLength(3) leaves 5 and returns it.
     */
    public final int setMaxLength(int newLength) {
        if ((text != null && newLength < text.length()) || newLength <= 0) {
            return maxLength;
        }
        this.maxLength = newLength;
        return newLength;
    }

    public final int getCaretPosition() {
        return caretPos;
    }

    public final void setCaretPosition(int index) {
        this.caretPos = index;
        if (!positionValid || lines == null) {
            return;
        }
        int line = 0;
        int countPos = 0;
        int column = 0;
        int i, lineLength;
        String lineText;
        for (i = 0; i < this.lines.length; i++) {
            lineText = this.lines[i];
            countPos += (lineLength = lineText.length());
            if (countPos >= index) {
                line = i;
                column = lineLength - (countPos - index);
                break;
            }
        }

        lineIndex = line;
        lineCaretPos = column;

        lineText = this.lines[line];
        // caretX is the pixel width of the line text before the column, so it measures as drawn.
        String beforeCaret = (lineCaretPos < lineText.length()) ? lineText.substring(0, lineCaretPos) : lineText;
        caretX = getStringWidth(beforeCaret);
        caretY = lineIndex * lineHeight;
        // focusY follows the caret so the container scrolls to its line.
        focusY = caretY;

        this.requestRepaint();
    }

    public final int getConstraints() {
        return constraints;
    }

    /**
     * 按中文字符宽度计算的总宽度
     * @return 中文字符宽度乘以列数
     */
    protected final int getCharsWidth(int num) {
        // The CJK glyph is measured once and cached for later calls.
        if (cjkCharWidth == 0) {
            cjkCharWidth = getFont().charWidth('\u56fd');
        }
        return cjkCharWidth * columnCount;
    }

    /**
     * Inactive or uneditable items paint as plain text. Otherwise the mask is rebuilt so a pending
     * character shows in its own slot, the text is painted, and the caret is drawn while
     * caretVisible is on.
     */
    public final void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        if (uneditable || !active) {
            super.paintContent(x, y, leftBorder, rightBorder, g);
            return;
        }

        // Example: rawText "12" with '3' pending at caret 2 gives text "***", rebuilt here to
        // "**3".
        if (masked && text != null) {
            int len = text.length();
            StringBuffer sb = new StringBuffer(len);
            for (int i = 0; i < len; i++) {
                sb.append((i == caretPos && cursorChar != '|') ? cursorChar : '*');
            }

            // setText is only called when the mask really changed.
            if (!sb.toString().equals(text)) {
                text = sb.toString();
                super.setText(text);
            }
        }

        super.paintContent(x, y, leftBorder, rightBorder, g);

        if (caretVisible) {
            g.setColor(caretColor);

            // caretX counts from the line start, so alignment adds an offset. Example, centered:
            // 100 px between the borders, lastWidth 40, caretX 10 gives x + 30 + 10.
            int cx = (centered || rightAligned)
                    ? (centered ? (x + ((rightBorder - leftBorder - lastWidth) >> 1) + caretX) : rightBorder - lastWidth + caretX)
                    : (x + caretX);
            int cy = y + caretY;
            // A pending character is shown as a filled block charWidth wide with the character
            // drawn in the inverted color; otherwise the caret is a vertical line two pixels
            // shorter than the line.
            if (cursorChar != '|') {
                g.fillRect(cx, cy, charWidth, getLineHeight());
                g.setColor(TextUtils.invertColor(g.getColor()));
                g.drawChar(cursorChar, cx, cy, Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawLine(cx, cy, cx, cy + getLineHeight() - 2);
            }
        }
    }

    /**
     * After the base layout, the width is raised to fit maxLength characters of width 'A', then
     * capped at availWidth but kept at least super.minWidth; the height is at least minHeight or
     * one line. It then builds wrappedLines and finds the caret's line and column.
     */
    protected final void layout(int width, int availWidth) {
        super.layout(width, availWidth);

        // Example: maxLength 10 with 'A' 6 px wide asks for at least 60 px before the cap.
        if (this.width < TextUtils.charWidth(super.font, 'A') * maxLength) {
            this.width = TextUtils.charWidth(super.font, 'A') * maxLength;
        }

        if (super.font == null) {
            super.font = Font.getDefaultFont();
        }

        width = this.width;
        if (width > availWidth) {
            width = availWidth;
        }
        if (width < super.minWidth) {
            width = super.minWidth;
        }
        this.width = width;
        if (this.height < minHeight) {
            this.height = minHeight;
        } else if (this.height < getLineHeight()) {
            this.height = getLineHeight();
        }

        // Caret rows step by the line height plus the vertical padding.
        lineHeight = getLineHeight() + paddingVertical;

        // With no text the caret goes to the origin and wrappedLines is cleared, which turns the
        // arrow keys in handleKeyPress into unconsumed keys.
        if (lines == null || text.length() == 0) {
            caretPos = 0;
            lineCaretPos = 0;
            lineIndex = 0;
            currentLine = "";
            caretX = 0;
            caretY = 0;
            wrappedLines = null;
        } else {
            int lineCount = lines.length;
            int nextPos = 0;
            int charCount = 0;
            String lineText;
            String[] strs = wrappedLines;
            if (strs == null || strs.length != lineCount) {
                strs = new String[lineCount];
            }

            int textLength = text.length();
            char nextChar;
            int caretPos = this.caretPos;
            boolean found = false;
            for (int i = 0; i < lineCount; i++) {
                lineText = lines[i];
                nextPos += lineText.length();

                // Wrapping drops the space, tab or newline between lines; adding it back makes
                // line lengths sum to positions in text. Example: "ab cd" wrapped to "ab" and "cd"
                // gives "ab " with nextPos 3, then "cd" with nextPos 5.
                if (nextPos < textLength && ((nextChar = text.charAt(nextPos))== ' ' || nextChar == '\t' || nextChar == '\n')) {
                    lineText = lineText + nextChar;
                    nextPos++;
                }

                strs[i] = lineText;

                if (!found && (nextPos > caretPos || (nextPos == caretPos && i == lineCount - 1))) {
                    lineIndex = i;
                    charCount = lineText.length() - (nextPos - caretPos);
                    setLine(lineText, charCount);
                    caretY = lineIndex * lineHeight;
                    found = true;
                }
            }
            wrappedLines = strs;
            // When no line holds the caret, it moves to the end of the first line, with caretX
            // measured without a trailing newline, caretPos takes that column, and a space is
            // appended to the first superclass line.
            if (!found) {
                lineIndex = 0;
                lineText = wrappedLines[lineIndex];
                charCount = lineText.length();
                if (charCount > 0 && lineText.charAt(charCount - 1) == '\n') {
                    lineText = lineText.substring(0, charCount - 1);
                }
                setLine(lineText, charCount);
                this.caretPos = lineCaretPos;

                caretY = 0;
                lines[0] = lines[0] + " ";
            }
        }

        // The focus rectangle is the caret's line across the full width, read when the container
        // scrolls.
        focusX = 0;
        focusY = caretY;
        focusWidth = this.width;
        focusHeight = lineHeight;
        focusManager = getFocusManager();

        // While active, the editor has its container scroll its caret line into view after each layout.
        if (active && parent instanceof Container) {
            ((Container) parent).scrollToFocus(0, this);
        }
    }

    /**
     * Makes str the caret line and clamps the column to its length. caretX is the width of the
     * text before the caret, leaving out a trailing newline when the caret is at the end: "ab\n"
     * with pos 2 measures "ab". For centered or right-aligned text, lastWidth holds the line width
     * used to offset the caret in paintContent.
     */
    private void setLine(String str, int pos) {
        currentLine = str;
        int length = str.length();

        if (pos > length) {
            pos = length;
        }
        lineCaretPos = pos;

        boolean hasNewLine = length > 0 && str.charAt(length - 1) == '\n';
        boolean atEnd = false;
        String beforeCaret = null;
        if (pos == length || (hasNewLine && pos == length - 1)) {
            beforeCaret = hasNewLine ? str.substring(0, length - 1) : str;
            atEnd = true;
        } else {
            beforeCaret = str.substring(0, pos);
        }

        caretX = getStringWidth(beforeCaret);

        if (centered || rightAligned) {
            if (atEnd) {
                lastWidth = caretX;
                return;
            }
            lastWidth = getStringWidth(str);
        }
    }

    /**
     * indent is forced to 0 so caretX counts from the content edge. The caret color comes from the
     * ColorSpec under key 30, otherwise from the item color the first time; -1 means not set yet.
     */
    public final void applyStyle(ItemStyle style) {
        super.applyStyle(style);

        if (super.font == null) {
            super.font = Font.getDefaultFont();
        }

        super.indent = 0;
        ColorSpec colorSpec = (ColorSpec) style.getObject(30);
        if (colorSpec != null) {
            caretColor = colorSpec.rgb();
        } else if (caretColor == -1) {
            caretColor = color;
        }

        // With blinking turned off the caret stays visible, because updateCursor stops toggling
        // it.
        Boolean blink = style.getBoolean(80);
        if (blink != null) {
            blinkEnabled = blink.booleanValue();
            if (!blinkEnabled) {
                caretVisible = true;
            }
        }
    }

    /**
     * The pending character is already in the value, put there by insertChar, so committing only
     * moves the caret past it by its width and clears the pending mark. updateCursor returns false
     * while blinking is off, so a repaint is asked for here.
     */
    private synchronized void commitPendingChar() {
        cursorChar = '|';
        caretPos++;
        lineCaretPos++;
        caretX += charWidth;
        refreshDisplay();
        if (!blinkEnabled) {
            this.requestRepaint();
        }
    }

    /**
     * insert puts c in at the caret, otherwise c overwrites the character at the caret. commit
     * advances the caret and clears the pending marker. With "abc" and the caret at
     * 1, inserting 'x' gives "axbc" and overwriting gives "axc". Only inserts are refused at
     * maxLength.
     */
    protected final void insertChar(char c, boolean insert, boolean commit) {
        // The limit is checked against the displayed length and applies only to inserts;
        // overwriting a pending character is always allowed.
        if (insert && text != null && text.length() >= maxLength) {
            return;
        }

        // Edits the real value; applyText masks it again.
        String render = masked ? rawText : text;
        int pos = caretPos;

        if (render != null && render.length() != 0) {
            StringBuffer copy;
            if (insert) {
                copy = new StringBuffer(render.length() + 1);
                copy.append(render.substring(0, pos)).append(c);
                if (pos < render.length()) {
                    copy.append(render.substring(pos));
                }
                render = copy.toString();
            } else {
                copy = new StringBuffer(render.length());
                copy.append(render.substring(0, pos)).append(c);
                if (pos < render.length() - 1) {
                    copy.append(render.substring(caretPos + 1));
                }
                render = copy.toString();
            }
        } else {
            // An empty value becomes just the character.
            render = "" + c;
        }

        // The caret moves before applyText so its caret rules see the new position.
        if (commit) {
            caretPos++;
            lineCaretPos++;
            cursorChar = '|';
        }

        applyText(render);

        // For a pending character in a one-character value, applyText has moved the caret to 1
        // because the field was empty; setting it back to 0 keeps the pending block over that
        // character.
        if (!commit) {
            if (render.length() == 1) {
                caretPos = 0;
            }
        } else {
            refreshDisplay();
        }
    }

    /**
     * Called each tick. An inactive item does nothing. A pending character is committed once 3000
     * ms pass after the last key. The caret visibility flips at most every 500 ms, and true is
     * returned only when it flipped, never while blinking is off or the item is uneditable.
     */
    public final boolean updateCursor() {
        if (!active) {
            return false;
        }

        long now = System.currentTimeMillis();
        synchronized (lock) {
            if (cursorChar != '|') {
                if (now - lastKeyTime >= 3 * 1000) {
                    commitPendingChar();
                }
            } else if (keyPressed && 0L != 0L && 0L == 0L && text != null && caretPos > 0) {
                // 按住时的连续删除，条件恒为假
                if (0L >= 9L) {
                    if (text != null && text.length() > 0) {
                        applyText(null);
                        refreshDisplay();
                    }
                } else if (caretPos > 0) {
                    String tempText = getActualText();
                    int idx = caretPos - 1;
                    while (tempText.charAt(idx) != ' ' && idx > 0) {
                        idx--;
                    }

                    applyText(tempText.substring(0, idx) + tempText.substring(caretPos));
                    refreshDisplay();
                }
            }
        }

        if (!blinkEnabled || uneditable) {
            return false;
        }

        if (now - lastBlinkTime <= 500l) {
            return false;
        }

        lastBlinkTime = now;
        caretVisible = !caretVisible;

        return true;
    }

    /**
     * The animation step of the screen: the caret blinks and a pending character is committed (updateCursor).
     */
    protected final boolean tick() {
        return updateCursor();
    }

    /**
     * A key goes down: this editor's press handler is handleKeyPress (handleKeyRelease reports what it used).
     */
    protected final boolean handleKey(int keyCode, int gameAction) {
        return handleKeyPress(keyCode, gameAction);
    }

    protected final boolean handleKeyPress(int keyCode, int gameAction) {
        // Game actions count only when they do not come from the digit key that maps to them (2,
        // 8, 4, 6, 5), since those digits type characters. This branch opens the date picker for
        // numeric mode when constraint bit 1 is set.
        if (inputMode == 2 && gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && (constraints & 1) == 1) {
            this.lastDate = getText() == null ? "" : getText();
            refreshState();
            dateField = null;
            if (dateField == null) {
                dateForm = new Form("\u8bf7\u8f93\u5165\u65e5\u671f");
                // The picker works in GMT+8 and starts at the parsed current value, or today when
                // it does not parse.
                dateField = new DateField(null, DateField.DATE, TimeZone.getTimeZone("GMT+8"));
                Calendar calendar = TextUtils.parseDate(getContent());
                if (calendar == null) { //如果没有输入日期，默认选中当前日期
                    calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                }
                dateField.setDate(calendar.getTime());
                dateForm.append(dateField);
                dateForm.addCommand(Theme.confirmCommand);
                if (!this.uneditable) {
                    dateForm.addCommand(Theme.cancelCommand);
                }
                dateForm.setCommandListener(this);
            }

            // Remembers the screen that commandAction shows again when the picker closes.
            if (AppState.currentScreen != null) {
                focusManager = AppState.currentScreen;
            } else if (focusManager == null) {
                focusManager = getFocusManager();
            }
            Repainter.show(AppState.display, dateForm);
            return true;
        }

        // In inputMode 3, FIRE edits the value in the system TextBox.
        if (inputMode == 3 && gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && (constraints & TextField.UNEDITABLE) != TextField.UNEDITABLE) {
            refreshState();
            openTextBox();
            return true;
        }

        if (nativeEditor) {
            if (gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && (constraints & TextField.UNEDITABLE) != TextField.UNEDITABLE) {
                openTextBox();
                return true;
            }

            // With nativeEditor set, every key except a real arrow opens the system TextBox.
            if ((gameAction != Canvas.UP || keyCode == Canvas.KEY_NUM2)
                    && (gameAction != Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
                    && (gameAction != Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
                    && (gameAction != Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)) {
                openTextBox();
                return true;
            }
        }

        // In inputMode 3, arrows and soft keys are left unconsumed so the screen can move focus.
        if (inputMode == 3
                && ((gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2)
                || (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8)
                || (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4)
                || (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)
                || (gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5)
                || focusManager.isSoftKey(keyCode, gameAction))) {
            return false;
        }

        // Cleared again in handleKeyRelease.
        keyPressed = true;

        // In inputMode 3 every other key except '#' opens the system TextBox.
        if (inputMode == 3 && keyCode != Canvas.KEY_POUND) {
            openTextBox();
            return true;
        }

        synchronized (lock) {
            if (uneditable) {
                return false;
            }

            boolean consumed = false;
            // '#' is consumed here so its release can switch the input mode; it is not passed to
            // handleInput.
            consumed = (keyCode == Canvas.KEY_POUND && !numericOnly && !uneditable);
            // Only keys that are not acting as navigation reach handleInput.
            if (!consumed && (keyCode != Canvas.KEY_POUND && ((gameAction != Canvas.UP || keyCode == Canvas.KEY_NUM2) && (gameAction != Canvas.DOWN || keyCode == Canvas.KEY_NUM8) && (gameAction != Canvas.LEFT || keyCode == Canvas.KEY_NUM4) && (gameAction != Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) && (gameAction != Canvas.FIRE || keyCode == Canvas.KEY_NUM5)))) {
                consumed = handleInput(keyCode);
            }

            // 按下删除键（某些机种该键值是 -8 ）
            if (keyCode == -8 || keyCode == 8) {
                if (!consumed) {
                    consumed = clearOrBackspace();
                }
            }

            // Arrow and FIRE keys that typed nothing move the caret.
            if ((gameAction == Canvas.UP || gameAction == Canvas.DOWN || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.FIRE) && !consumed) {
                // FIRE shows the screen's on-screen keyboard unless the constraints are exactly
                // UNEDITABLE.
                if (!nativeEditor && gameAction == Canvas.FIRE && (constraints == 0 || (constraints | TextField.UNEDITABLE) != TextField.UNEDITABLE)) {
                    getFocusManager().setKeyboardVisible(true);
                    Repainter.show(AppState.display, getFocusManager());
                }

                if (wrappedLines == null) {
                    consumed = false;
                } else {
                    // A pending character is committed first, and bufferNotEmpty remembers that it
                    // was.
                    char pendingChar = cursorChar;
                    boolean bufferNotEmpty;
                    if (bufferNotEmpty = (pendingChar != '|')) {
                        commitPendingChar();
                    }

                    // FIRE with a default command hands it to the item's command listener.
                    if (gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && defaultCommand != null && commandListener != null) {
                        commandListener.onCommand(defaultCommand, this);
                        consumed = true;
                    } else if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
                        if (lineIndex != 0) {
                            lineIndex--;
                            caretY -= lineHeight;
                            focusY = caretY;

                            String lineAbove = wrappedLines[lineIndex];
                            int oldCaretPos = lineCaretPos;
                            setLine(lineAbove, lineCaretPos);
                            caretPos -= oldCaretPos + (currentLine.length() - lineCaretPos);
                            focusX = 0;
                            focusY = lineIndex * lineHeight;
                            updateCommands(text);
                            consumed = true;
                        } else {
                            consumed = false;
                        }
                    } else if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
                        if (lines != null && lineIndex < lines.length - 1) {
                            String oldLine = currentLine;
                            int oldLineLength = oldLine.length();
                            lineIndex++;
                            caretY += lineHeight;
                            focusY = caretY;
                            int restOfLine = oldLineLength - lineCaretPos;

                            setLine(wrappedLines[lineIndex], lineCaretPos);
                            this.caretPos += restOfLine + lineCaretPos;
                            focusY = lineIndex * lineHeight;
                            this.updateCommands(text);
                            consumed = true;
                        } else {
                            consumed = false;
                        }
                    } else if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
                        if (lineCaretPos > 0) {
                            caretPos--;
                            lineCaretPos--;
                            setLine(currentLine, lineCaretPos);
                            updateCommands(text);
                            consumed = true;
                        } else if (lineIndex > 0) {
                            lineIndex--;
                            String text = wrappedLines[lineIndex];
                            int length = text.length();
                            boolean hasLineBreak = false;

                            if (hasLineBreak = (text.charAt(length - 1) == '\n')) {
                                caretPos--;
                                length--;
                            }

                            setLine(text, length);
                            caretY -= lineHeight;
                            focusY = caretY;
                            updateCommands(this.text);
                            consumed = true;
                        } else {
                            consumed = false;
                        }
                    } else if (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
                        if (bufferNotEmpty) {
                            consumed = true;
                        } else {
                            boolean hasLineBreak = false;

                            if (lineCaretPos < currentLine.length() && currentLine.charAt(lineCaretPos) == '\n') {
                                hasLineBreak = true;
                            }

                            if (lineCaretPos < currentLine.length() && !hasLineBreak) {
                                lineCaretPos++;
                                caretPos++;
                                setLine(currentLine, lineCaretPos);
                                updateCommands(text);
                                consumed = true;
                            } else if (lineIndex < wrappedLines.length - 1) {
                                lineIndex++;
                                if (hasLineBreak) {
                                    caretPos++;
                                }

                                currentLine = wrappedLines[lineIndex];
                                if (bufferNotEmpty) {
                                    char shownChar = masked ? '*' : pendingChar;
                                    caretX = TextUtils.charWidth(font, shownChar);
                                    lineCaretPos = 1;
                                } else {
                                    setLine(currentLine, 0);
                                }

                                caretY += lineHeight;
                                focusY = caretY;
                                updateCommands(text);
                                consumed = true;
                            } else {
                                if (bufferNotEmpty) {
                                    caretX += charWidth;
                                    lineCaretPos++;
                                    caretPos++;

                                    updateCommands(text);
                                    consumed = true;
                                } else {
                                    consumed = false;
                                }
                            }
                        }
                    } else {
                        consumed = false;
                    }
                }

                // An unused FIRE with a default command still triggers it through handleCommand.
                if (!consumed) {
                    getFocusManager();
                    if (ScrollableScreen.isFireKey(keyCode, gameAction) && defaultCommand != null) {
                        handleCommand(defaultCommand);
                        consumed = true;
                    }
                }
            }
            return consumedKey = consumed;
        }
    }

    /**
     * Turns a key into characters, returning true when the key was used. Numeric mode takes digits
     * and one decimal point; otherwise digit keys cycle multi-tap letters; other printable ASCII
     * codes are inserted directly.
     */
    private boolean handleInput(int keyCode) {
        long now;

        int realTextLen = text == null ? 0 : text.length();
        // 数字输入模式
        if (inputMode == 2 && !uneditable) {
            // 有采用掩码输入法，上次输入时间未超过3秒时
            if (masked && (now = System.currentTimeMillis()) - lastKeyTime < 3 * 1000) {
                // In masked numeric mode a digit stays pending for three seconds; a new key inside
                // that time first commits the pending one by overwriting it with itself.
                if (realTextLen >= maxLength) {
                    return true;
                }
                if (cursorChar != '|') {
                    insertChar(cursorChar, false, true);
                }
            }

            if ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) || keyCode == Canvas.KEY_STAR) {
                if (realTextLen >= maxLength) {
                    return true;
                }
                if (keyCode == Canvas.KEY_STAR) {
                    // *键输入小数点，只允许一个
                    if (text == null || text.indexOf(".") == -1) {
                        insertChar('.', true, true);
                    }
                } else {
                    // The digit is the key's offset from KEY_NUM0, so KEY_NUM7 gives '7'.
                    char c = Integer.toString(keyCode - Canvas.KEY_NUM0).charAt(0);

                    // Masked digits stay pending so the block can show the digit before it becomes
                    // an asterisk.
                    if (masked) {
                        lastKeyTime = System.currentTimeMillis();
                        charWidth = font.charWidth(c);
                        cursorChar = c;
                        insertChar(c, true, false);
                    } else {
                        insertChar(c, true, true);
                    }
                }
                return true;
            }
        }

        // 非仅数字模式，并且处于可编辑状态
        if (!numericOnly && !uneditable) {
            boolean allowed = true;
            // 已达到最大字符数时只能循环最后一次按键的待定字符
            if (realTextLen >= maxLength) {
                // At the limit, only a further press of the same key that still has a pending
                // character may cycle it.
                if (realTextLen != maxLength) {
                    allowed = false;
                }

                if (cursorChar == '|' || keyCode != lastKey) {
                    allowed = false;
                }
            }

            if (allowed && ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) || keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR)) {
                char c;
                int charCount = 0;
                String keyChars = null;
                boolean newChar = false;

                if (keyCode >= 'a' && keyCode <= 'z') {    // 字符
                    c = (char) keyCode;
                } else {
                    if (keyCode == Canvas.KEY_POUND) {   // #号
                        keyChars = null;
                    } else if (keyCode == Canvas.KEY_STAR) {        // *号
                        keyChars = ".,!?\u00bf:/@_-+1'\";";
                    } else {
                        // Each digit key indexes its own letter group, as in "abc2" for key 2.
                        keyChars = multiTapChars[keyCode - Canvas.KEY_NUM0];
                    }

                    // A key with no letters, such as '#', types nothing.
                    if (keyChars == null || keyChars.length() == 0) {
                        return false;
                    }
                    lastKeyTime = System.currentTimeMillis();
                    charCount = keyChars.length();

                    // A different key, or no pending character, starts a new character. Any
                    // pending one is committed first, and the length is checked again because the
                    // committed character now counts. newChar makes insertChar insert rather than
                    // overwrite.
                    if (keyCode != lastKey || cursorChar == '|') {
                        if (cursorChar != '|') {
                            commitPendingChar();
                            // Committing fills one more slot, so the limit is checked again before
                            // starting a new character.
                            if (realTextLen + 1 > maxLength) {
                                return true;
                            }
                        }

                        newChar = true;
                        cycleIndex = 0;
                        lastKey = keyCode;
                    } else {
                        cycleIndex++;   // 重复输入同一键时采用循环
                        // Example: key 2 pressed three times gives 'a', 'b', 'c'; a fifth press
                        // wraps back to 'a'.
                        if (cycleIndex >= charCount) {
                            cycleIndex = 0;
                        }
                    }
                    c = keyChars.charAt(cycleIndex);
                }

                // inputMode 1 types upper case.
                if (inputMode == 1) {
                    c = Character.toUpperCase(c);
                }

                // 记录当前输入字符至cursorChar，设置光标宽度
                charWidth = font.charWidth(c);
                cursorChar = c;

                // A key with a single character commits at once; otherwise the character stays
                // pending so further presses can replace it.
                if (charCount == 1) {
                    insertChar(c, true, true);
                } else {
                    insertChar(c, newChar, false);
                }
                return true;
            }
        }

        // 直接输入可打印字符
        if (!numericOnly && !uneditable && realTextLen < maxLength && keyCode >= 32 && keyCode <= 126) {
            char c = (char) keyCode;
            charWidth = font.charWidth(c);
            cursorChar = c;
            insertChar(c, true, true);
            return true;
        }
        return false;
    }

    /**
     * Deletes one character only when editable and the value is not empty.
     */
    private boolean clearOrBackspace() {
        if (uneditable) {
            return false;
        }

        if (text != null && text.length() > 0) {
            return backspace();
        } else {
            return false;
        }
    }

    /**
     * Every key is accepted.
     */
    protected final boolean isKeyAllowed(int keyCode, int gameAction) {
        return true;
    }

    /**
     * In inputMode 3 arrows and soft keys pass through as on press. '#' switches the input mode,
     * either cycling 0 to 3 or walking modeCycle; values above 3 wrap to 0. Example: modeCycle {0,
     * 2} at index 1 wraps to index 0, giving mode 0.
     */
    protected final boolean handleKeyRelease(int keyCode, int gameAction) {
        if (inputMode == 3 && ((gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) || (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) || (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) || (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) || (gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) || focusManager.isSoftKey(keyCode, gameAction))) {
            return false;
        }

        keyPressed = false;
        lastTouchTime = 0;
        boolean delete = (keyCode == -8);
        // 切换输入法（#键）
        if (keyCode == Canvas.KEY_POUND && !numericOnly && !uneditable) {
            boolean switched = false;
            if (keyCode == Canvas.KEY_POUND && !numericOnly && !uneditable) {
                // 切换输入方式
                if (modeCycle == null) {
                    inputMode++;
                } else {
                    modeIndex++;
                    if (modeIndex >= modeCycle.length) {
                        modeIndex = 0;
                    }
                    inputMode = modeCycle[modeIndex];
                }

                if (inputMode > 3) {
                    inputMode = 0;
                }
                refreshState();
                // cursorChar != '|' 说明正在等待输入下一个字符
                if (cursorChar != '|') {
                    commitPendingChar();
                }
                switched = true;
            }

            if (!switched && !delete) {
                return false;
            }
            return true;
        } else if (consumedKey || delete || super.handleKeyRelease(keyCode, gameAction)) {
            return true;
        }
        return false;
    }

    /**
     * 触发键盘删除按钮
     * @return 是否已删除
     */
    public final boolean backspace() {
        String render = masked ? rawText : text;

        if (render == null) {
            return true;
        }

        int pos = caretPos;
        if (cursorChar != '|') {
            render = render.substring(0, pos) + render.substring(pos + 1);
            cursorChar = '|';
            caretPos = pos;

            applyText(render);
            return true;
        } else if (pos > 0) {
            pos--;
            render = render.substring(0, pos) + render.substring(pos + 1);
            caretPos = pos;
            applyText(render);
            refreshDisplay();
            return true;
        }
        return false;
    }

    /**
     * 显示可编辑文本框
     */
    private void openTextBox() {
        textBox = null;
        if (textBox == null) {
            String boxText = masked ? rawText : text;
            textBox = new TextBox(boxTitle, boxText, maxLength, constraints);

            textBox.addCommand(Theme.confirmCommand);
            if (!uneditable) {
                textBox.addCommand(Theme.cancelCommand);
            }
            textBox.setCommandListener(this);
        }

        // Remembers the screen that commandAction returns to.
        if (AppState.currentScreen != null) {
            focusManager = AppState.currentScreen;
        } else if (focusManager == null) {
            focusManager = getFocusManager();
        }

        Repainter.show(AppState.display, textBox);
    }

    /**
     * Sets the value without applyText, so the caret and commands stay unchanged; null is ignored.
     * Masked values go to rawText with asterisks shown, and invalidate asks for a new layout.
     */
    public final void setContent(String text) {
        if (text == null) {
            return;
        }
        if (masked) {
            rawText = text;
            StringBuffer mask = new StringBuffer(text.length());
            for (int i = 0; i < text.length(); i++) {
                mask.append("*");
            }
            this.text = mask.toString();
        } else if (!text.equals(this.text)) {
            this.text = text;
            positionValid = false;
        }
        invalidate();
    }

    /**
     * Empties the value only when editable, then repaints and reports the change.
     */
    public final void clearText() {
        if (!uneditable) {
            applyText("");
            refreshDisplay();
        }
    }

    /**
     * Repaints and notifies state listeners of a changed value.
     */
    public final void refreshDisplay() {
        this.requestRepaint();
        notifyStateChanged();
    }

    public final void commandAction(Command c, Displayable d) {
        // Cancel restores the date text the field had when the picker opened, or resets the box to
        // the current text. Either way the owning screen is shown again.
        if (c == Theme.cancelCommand) {    // 取消
            if (d == dateForm && dateField != null) {
                super.setText(lastDate);
            }

            if (d == textBox && textBox != null) {
                textBox.setString(text);
            }
        } else {
            if (!uneditable) {
                if (d == textBox) { // 保存
                    // Confirm stores the TextBox string through applyText, which moves the caret
                    // to the end of a longer value.
                    applyText(textBox.getString());
                } else if (d == dateForm && dateField != null) {
                    Date date = dateField.getDate();
                    if (date != null) {
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                        calendar.setTime(date);
                        int month = 1 + calendar.get(Calendar.MONTH);
                        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                        // Builds year, two-digit month and two-digit day in GMT+8; month 3 and day
                        // 5 give "03" and "05" after the year. Calendar months start at 0, hence
                        // the 1 +.
                        String dateStr = calendar.get(Calendar.YEAR) + "" + (month > 9 ? "" + month : "0" + month) + "" + (dayOfMonth > 9 ? "" + dayOfMonth : "0" + dayOfMonth);
                        lastDate = dateStr;
                        applyText(dateStr);
                    } else {
                        applyText("YYYYMMDD");
                    }
                }
                // After either confirm the caret goes to the end of the new value.
                setCaretPosition(text == null ? 0 : text.length());
                refreshDisplay();
            }
        }
        // Whatever the command, the remembered screen is shown again.
        Repainter.show(AppState.display, focusManager);
    }

    /**
     * Delete removes one character, clear empties the value, and any other command goes to the
     * screen's own CommandListener with the screen as displayable.
     */
    public final void onCommand(Command c, Item item) {
        if (c == deleteCommand) {   // 删除
            if (text != null && text.length() > 0) {
                clearOrBackspace();
                refreshDisplay();
            }
        } else if (c == clearCommand) { // 清除所有文字
            applyText("");
            refreshDisplay();
        } else {
            ScrollableScreen fm = getFocusManager();
            if (fm != null) {
                CommandListener cl = fm.getCommandListener();
                if (cl != null) {
                    cl.commandAction(c, fm);
                }
            }
        }
    }

    /**
     * Losing focus commits a pending character, masks the real value again and turns the screen's
     * text input off unless the constraints are exactly UNEDITABLE.
     */
    protected final void releaseFocus(ItemStyle style) {
        super.releaseFocus(style);

        // 有光标，尝试将光标对应的文字加入输入框
        if (cursorChar != '|') {
            commitPendingChar();
            refreshDisplay();
        }

        if (masked && rawText != null) {
            StringBuffer sb = new StringBuffer(rawText.length());
            for (int i = 0; i < rawText.length(); i++) {
                sb.append("*");
            }
            text = sb.toString();
        }

        if (!nativeEditor && (constraints == 0 || (constraints | TextField.UNEDITABLE) != TextField.UNEDITABLE)) {
            getFocusManager().setInputMode(false, 0);
        }
    }

    /**
     * Saves the value in backupText, puts the caret at the end and refreshes the commands. The
     * screen's input mode becomes 0 for numeric input and 1 otherwise, and the screen keeps this
     * editor in its textEditor field.
     */
    protected final ItemStyle swapStyle(ItemStyle style, int direction) {
        if (masked) {
            backupText = rawText;
        } else {
            backupText = text;
        }
        this.refreshState();
        setCaretPosition(getActualText().length());
        style = super.swapStyle(style, direction);
        updateCommands(text);

        if (!nativeEditor && (constraints == 0 || (constraints | TextField.UNEDITABLE) != TextField.UNEDITABLE)) {
            if (inputMode == 2) {
                getFocusManager().setInputMode(true, 0);
            } else {
                getFocusManager().setInputMode(true, 1);
            }

            getFocusManager().textEditor = this;
        }
        return style;
    }

    /**
     * 设置输入模式
     * @param mode 输入模式
     */
    public final void setInputMode(int mode) {
        this.inputMode = mode;

        if (active) {
            refreshState();
        }

        if (cursorChar != '|') {
            commitPendingChar();
        }
    }

    public final int getInputMode() {
        return inputMode;
    }

    /**
     * Also retitles the system TextBox opened later.
     */
    public final void setTitle(String label) {
        super.setTitle(label, labelStyle);
        boxTitle = label;
    }

    /**
     * Commands are set for the current value before the base shows the item.
     */
    protected final void onShow() {
        updateCommands(text);
        super.onShow();
    }

    /**
     * A pending character is committed so it is not lost when hidden.
     */
    protected final void onHide() {
        if (cursorChar != '|') {
            commitPendingChar();
        }
        super.onHide();
    }

    public final String getName() {
        return getHintText();
    }

    public final String getValue() {
        return getContent();
    }

    public final void clearValue() {
        clearText();
    }

    public final String getHintText() {
        return hintText;
    }

    /**
     * Real value, which may be null, unlike getActualText.
     */
    public final String getContent() {
        return masked ? rawText : text;
    }

    /**
     * Returns to a plain, editable, unmasked field with no value, no pending character, no item
     * commands, and itself as command listener.
     */
    public final void reset() {
        super.reset();

        modeCycle = null;
        masked = false;
        focusMode = 3;
        focusLocked = false;
        dirty = false;
        actionsEnabled = true;
        constraints = 0;
        setConstraints(0);
        description = null;
        title = null;
        commandListener = this;
        text = null;
        rawText = null;
        cursorChar = '|';
        removeCommand(clearCommand);
        removeCommand(deleteCommand);
    }

    public final boolean needsSign() {
        return focusLocked;
    }

    /**
     * Only deactivation has an effect, setting focusMode to 0.
     */
    public final void setActive(boolean active) {
        if (!active) {
            focusMode = 0;
        }
    }

    /**
     * Returns the minWidth field as the encryption type.
     */
    public final int getEncryptType() {
        return minWidth;
    }

    /**
     * Returns the maxWidth field as the key type.
     */
    public final int getKeyType() {
        return maxWidth;
    }
}
