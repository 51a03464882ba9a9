/*
 * Full-screen splash canvas that shows a centered logo, a status line and an animated block
 * progress bar while the application starts, then offers settings and exit soft keys once a page
 * is loading. start() creates the shared RenderThread if none exists, registers this canvas as
 * RenderThread.splash, initializes AppController with it, and chooses state 1 (host selection) or
 * 2 (loading page) from stored settings. Each tick() while running requests a repaint, advances
 * the bar animation and, after timeoutMillis have passed since lastInputTime, sets the timeout
 * flag that reveals the hint text and may ask the controller to try the next host. stop() detaches
 * the canvas from the render thread.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 加载画布类
public final class LoadingCanvas extends Canvas implements ScreenHandler {
    private Image logoImage;
    /**
     * Drawn centered on the bottom line, only in state 2.
     */
    public String message;
    public int textColor = 0xffffff;
    /**
     * Set by setState; in state 0 only whether it is non-null matters, because the fixed wait text
     * is drawn instead of it.
     */
    public String statusText;
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Percentage handed to drawProgressBar; tick() steps it by 8 and wraps after 96 back to 0, so
     * it runs 0, 8, ..., 96.
     */
    private int animOffset = 0;
    /**
     * True only when the "sys-http-turn" setting is exactly "true"; it lets a timeout call
     * retryNextHost.
     */
    public boolean httpTurn = false;
    /**
     * 0 while initializing, 1 after host selection was requested, 2 while a page is loading, 3
     * accepted by setState with no action; paint draws only for 0 and 2.
     */
    private int state = 0;
    private Font font;
    private int lineHeight;
    /**
     * -1 means the timeout clock has not started; tick() ignores the timeout until another value
     * is stored here.
     */
    public long lastInputTime = -1L;
    private boolean timedOut = false;
    /**
     * Milliseconds between lastInputTime and the point where tick() marks a timeout.
     */
    private int timeoutMillis = 25000;
    private String hintText = "提示:如长时间无响应，请点击左下角设置按钮，进行设置";
    /**
     * hintText wrapped to the screen width minus both margins; drawn only after a timeout.
     */
    private String[] hintLines = null;
    /**
     * Left inset of the hint lines, subtracted on both sides for the wrap width.
     */
    private int margin = 15;
    /**
     * Key codes treated as the left soft key; copied into ScrollableScreen.leftKeyCodes by start()
     * if that list is still empty.
     */
    private int[] leftSoftKeys = null;
    private int[] rightSoftKeys = null;
    /**
     * Set by stop(); once true, tick() no longer calls retryNextHost.
     */
    public boolean stopped = false;
    /**
     * Gates all tick() work; true only between start() and stop().
     */
    private boolean running = false;

    /**
     * 构造函数，初始化各属性
     */
    public LoadingCanvas() {
        // Soft keys are detected first, using getKeyCode and getKeyName on this canvas.
        this.initSoftKeys();
        super.setFullScreenMode(true);
        this.screenWidth = super.getWidth();
        this.screenHeight = super.getHeight();
        // Sets the initial status text and state 0 before the first paint.
        this.setState(0);
        try {
            // Screens taller than 400 pixels get the large logo; if loading fails, logoImage stays
            // null and paint skips the image.
            if (this.screenHeight > 400) {
                this.logoImage = Image.createImage("/skin/skin1/images/big/logo.png");
            } else {
                this.logoImage = Image.createImage("/skin/skin1/images/logo.png");
            }
        } catch (Exception e) {
        }

        this.repaint();
        this.serviceRepaints();
        AppState.viewWidth = this.screenHeight;
        AppState.viewHeight = this.screenWidth;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        TextUtils.charWidth(this.font, 'A');
        // Wrap width is the screen width less one margin on each side, e.g. 240 - 30 = 210 pixels.
        this.hintLines = TextUtils.wrapText(this.hintText, this.font, this.screenWidth - (this.margin << 1), this.screenWidth - (this.margin << 1));
        this.lineHeight = TextUtils.fontHeight(this.font);
        this.textColor = 16777215;
    }

    public static void prepare() {
    }

    /**
     * 重写showNotify方法，在显示通知时执行相关操作
     */
    public final void showNotify() {
        this.repaint();
        // serviceRepaints does nothing for a canvas not shown yet (MIDP 2.0), and MicroEmulator
        // fails on it while no screen is current, as at the first show.
        if (this.isShown()) {
            this.serviceRepaints();
        }
    }

    /**
     * 重写hideNotify方法，在隐藏通知时执行相关操作
     */
    public final void hideNotify() {
        super.hideNotify();
    }

    /**
     * 重写paint方法，进行绘图操作
     *
     * @param graphics 绘图用的Graphics对象
     */
    public final void paint(Graphics graphics) {
        // The background is the 24-bit complement of the text color, so white text gets a black
        // fill.
        graphics.setColor(~this.textColor & 0xffffff);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.logoImage != null) {
            graphics.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

        graphics.setFont(this.font);
        // Layout is anchored at 98% of the height; with height 320 and a 12 pixel font: bottomY
        // 313, barY 313 - 26 = 287, statusY 283, and the hint starts four line heights above
        // statusY.
        int bottomY = this.screenHeight * 98 / 100;
        int statusY = bottomY - (this.font.getHeight() + 4 + 10) - 4;
        int hintY = statusY - 4 * this.lineHeight;
        int barY = this.screenHeight * 98 / 100 - (this.font.getHeight() + 4 + 10);
        if (this.state == 0) {
            if (this.statusText != null) {
                graphics.setColor(this.textColor);
                graphics.drawString("请稍候...", this.screenWidth / 2, statusY, Graphics.HCENTER | Graphics.BOTTOM);
            }

            // The bar starts at 30/240 of the width and spans 180/240, e.g. x 30 and width 180 on
            // a 240 pixel screen.
            drawProgressBar(graphics, this.screenWidth * 30 / 240, barY, this.screenWidth * 180 / 240, 10, 100, this.animOffset);
        } else if (this.state == 2) {
            graphics.setColor(this.textColor);
            if (this.hintLines != null && this.timedOut) {
                // Every hint line but the last is drawn and advances hintY; the last line is drawn
                // after the loop.
                for (int i = 0; i < this.hintLines.length - 1; ++i) {
                    graphics.drawString(this.hintLines[i], this.margin, hintY, Graphics.LEFT | Graphics.TOP);
                    hintY += this.lineHeight;
                }

                graphics.drawString(this.hintLines[this.hintLines.length - 1], this.margin, hintY, Graphics.LEFT | Graphics.TOP);
            }

            if (this.statusText != null) {
                graphics.setColor(this.textColor);
                graphics.drawString(this.statusText, this.screenWidth / 2, statusY, Graphics.HCENTER | Graphics.BOTTOM);
            }

            drawProgressBar(graphics, this.screenWidth * 30 / 240, barY, this.screenWidth * 180 / 240, 10, 100, this.animOffset);
            if (this.message != null) {
                graphics.setColor(this.textColor);
                graphics.drawString(this.message, this.screenWidth / 2, bottomY, Graphics.HCENTER | Graphics.BOTTOM);
            }

            // The settings label sits at the bottom left and exit at the bottom right, matching
            // the touch zones in pointerReleased and the soft-key actions in keyPressed.
            String exitLabel = "退出";
            String settingsLabel = "设置";
            int softKeyY = bottomY;
            graphics.setColor(this.textColor);
            if (settingsLabel != null) {
                graphics.drawString(settingsLabel, 2, softKeyY, Graphics.LEFT | Graphics.BOTTOM);
            }

            if (exitLabel != null) {
                graphics.drawString(exitLabel, this.screenWidth - 2, softKeyY, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
    }

    /**
     * Saves the caller's clip, limits drawing to a 10 pixel tall bar, and restores the clip at the
     * end so later text in paint is not cut off.
     */
    private static void drawProgressBar(Graphics graphics, int x, int y, int width, int height, int maxValue, int percent) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(x, y, width, 10);
        graphics.setColor(16777215);
        graphics.fillRect(x, y, width, 10);
        graphics.setColor(0);
        graphics.drawRoundRect(x, y, width - 1, 9, 1, 1);
        graphics.setColor(11600902);
        // Fill width in pixels, e.g. width 180 at 48 percent gives 86.
        int filled = width * percent / 100;

        // Draws 4 pixel blocks every 6 pixels from x + 1 while short of the fill end minus 4; with
        // x 30 and filled 86, blocks start at 31, 37, ..., 109, which makes 14 blocks.
        for (int blockX = x + 1; (blockX < filled + x - 4) && (blockX < x + (width - 1)); blockX = blockX + 6) {
            // A block that would reach the right edge is shortened to end at x + width - 1.
            if (blockX + 4 >= x + width) {
                graphics.fillRect(blockX, y + 2, x + width - 1 - blockX, 6);
            } else {
                graphics.fillRect(blockX, y + 2, 4, 6);
            }
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * States 0 and 2 set the status text, 1 asks the controller for host selection, 2 also starts
     * a reconnect, 3 only records the state, and any other value returns without changing it; the
     * repaint request happens even then.
     */
    public final void setState(int newState) {
        this.repaint();
        if (newState == 0) {
            this.statusText = "初始化程序";
        } else if (newState == 1) {
            AppController.getInstance().showHostSelect();
        } else if (newState == 2) {
            this.statusText = "加载页面";
            AppController.getInstance().reconnect();
        } else if (newState != 3) {
            return;
        }

        this.state = newState;
    }

    /**
     * Both actions apply only in state 2; the key lists are the shared ones that start() fills.
     */
    public final void keyPressed(int keyCode) {
        if (TextUtils.containsInt(ScrollableScreen.leftKeyCodes, keyCode)) {
            if (this.state == 2) {
                AppController.getInstance().showProxySettings();
            }
        } else if (TextUtils.containsInt(ScrollableScreen.rightKeyCodes, keyCode) && this.state == 2) {
            AppController.getInstance().exitApp();
        }

    }

    public final void pointerPressed(int x, int y) {
    }

    /**
     * Any exception in a tick is caught so the caller keeps ticking.
     */
    public final void tick() {
        try {
            if (running) {
                if (this.state == 0 || this.state == 2) {
                    Repainter.requestRepaint(this);
                }

                long now = System.currentTimeMillis();
                // Example: if lastInputTime is T, the timeout fires at T + 25000; this method
                // neither resets lastInputTime nor clears timedOut, so each later tick repeats the
                // retry while the conditions hold.
                if (this.lastInputTime != -1L && now - this.lastInputTime >= (long) this.timeoutMillis) {
                    this.timedOut = true;
                    if (!this.stopped && this.httpTurn) {
                        AppController.getInstance().retryNextHost();
                    }
                }

                this.animOffset = this.animOffset + 8;
                if (this.animOffset > 100) {
                    this.animOffset = 0;
                }
            }
        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * Clearing stopped and running together halts animation, repaint requests and host retries in
     * tick().
     */
    public final void stop() {
        this.running = false;
        this.stopped = true;
        // Detaching from RenderThread.splash keeps the render thread from driving this canvas after
        // stop.
        RenderThread.splash = null;
    }

    /**
     * 开始运行，进行相关初始化操作
     */
    public final void start() {
        // The render thread is created and started only once and then shared through AppState.
        if (AppState.renderThread == null) {
            AppState.renderThread = new RenderThread();
            AppState.renderThread.start();
        }

        // Registering as splash and setting running come before controller initialization, so
        // ticks can animate while it runs.
        RenderThread.splash = this;
        this.running = true;
        AppController controller = AppController.initInstance(this);
        // Shared soft-key lists are filled only if empty, so codes set earlier keep priority over
        // those detected here.
        if (ScrollableScreen.leftKeyCodes == null) {
            ScrollableScreen.leftKeyCodes = this.leftSoftKeys;
        }

        if (ScrollableScreen.rightKeyCodes == null) {
            ScrollableScreen.rightKeyCodes = this.rightSoftKeys;
        }

        String hostSetShow = controller.getSetting("sys-hostset-show");
        String httpTurnSetting = controller.getSetting("sys-http-turn");
        if (httpTurnSetting != null && httpTurnSetting.equals("true")) {
            this.httpTurn = true;
        }
        this.repaint();
        // Host selection is shown unless "sys-hostset-show" is exactly "false"; a missing setting
        // also selects state 1.
        if (hostSetShow == null || !hostSetShow.equals("false")) {
            this.setState(1);
        } else {
            this.setState(2);
        }

    }

    public final void keyRepeated(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * The touch zones lie in a strip of font height plus 3 pixels above the 98% line, each as wide
     * as a two-character sample plus 4 pixels at its corner.
     */
    public final void pointerReleased(int x, int y) {
        int keyAreaHeight = TextUtils.fontHeight(this.font) + 3;
        if (y > this.screenHeight * 98 / 100 - keyAreaHeight && x < TextUtils.stringWidth(this.font, "某某") + 4) {
            // The touch is turned into the first left or right key code and goes through
            // keyPressed, so the state 2 check still applies.
            this.keyPressed(ScrollableScreen.leftKeyCodes[0]);
        } else if (y > this.screenHeight * 98 / 100 - keyAreaHeight && x > this.screenWidth - TextUtils.stringWidth(this.font, "某某") - 4) {
            this.keyPressed(ScrollableScreen.rightKeyCodes[0]);
        }

    }

    public final void pointerDragged(int x, int y) {
    }

    public final void sizeChanged(int width, int height) {
    }

    /**
     * A candidate code is kept when it is not bound to a game action or its key name contains
     * "soft"; if no candidate survives, all three are used.
     */
    private void initSoftKeys() {
        if (this.leftSoftKeys == null) {
            ObjectList keys = new ObjectList();
            if (!this.isActionKey(-6) || this.getKeyLabel(-6).indexOf("soft") >= 0) {
                keys.add(new Integer(-6));
            }

            if (!this.isActionKey(-21) || this.getKeyLabel(-21).indexOf("soft") >= 0) {
                keys.add(new Integer(-21));
            }

            if (!this.isActionKey(21) || this.getKeyLabel(21).indexOf("soft") >= 0) {
                keys.add(new Integer(21));
            }

            int count = keys.size();
            if (count > 0) {
                int[] codes = new int[count];
                for (int i = 0; i < count; ++i) {
                    codes[i] = (Integer) keys.get(i);
                }

                this.leftSoftKeys = codes;
            } else {
                this.leftSoftKeys = new int[]{-6, -21, 21};
            }
        }

        if (this.rightSoftKeys == null) {
            ObjectList keys = new ObjectList();
            if (!this.isActionKey(-7) || this.getKeyLabel(-7).indexOf("soft") >= 0) {
                keys.add(new Integer(-7));
            }

            if (!this.isActionKey(-22) || this.getKeyLabel(-22).indexOf("soft") >= 0) {
                keys.add(new Integer(-22));
            }

            if (!this.isActionKey(22) || this.getKeyLabel(22).indexOf("soft") >= 0) {
                keys.add(new Integer(22));
            }

            int count = keys.size();
            if (count > 0) {
                int[] codes = new int[count];
                for (int i = 0; i < count; ++i) {
                    codes[i] = (Integer) keys.get(i);
                }

                this.rightSoftKeys = codes;
                return;
            }

            this.rightSoftKeys = new int[]{-7, -22, 22};
        }
    }

    /**
     * Returns the trimmed, lowercased key name, an empty string if getKeyName throws, and null
     * unchanged if it returns null.
     */
    private String getKeyLabel(int keyCode) {
        String label = "";

        try {
            if ((label = this.getKeyName(keyCode)) != null) {
                label = label.trim().toLowerCase();
            }
        } catch (Exception e) {
        }

        return label;
    }

    // 判断按键码是否对应某个游戏动作键（DOWN、UP、LEFT、RIGHT、FIRE）
    private boolean isActionKey(int keyCode) {
        // Any exception from getKeyCode counts as no game action.
        try {
            if (this.getKeyCode(Canvas.DOWN) == keyCode) {
                return true;
            }

            if (this.getKeyCode(Canvas.UP) == keyCode) {
                return true;
            }

            if (this.getKeyCode(Canvas.LEFT) == keyCode) {
                return true;
            }

            if (this.getKeyCode(Canvas.RIGHT) == keyCode) {
                return true;
            }

            if (this.getKeyCode(Canvas.FIRE) != keyCode) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
