package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * A message in the manner of an LCDUI Alert: an optional image over the text, shown on top of the
 * screen it came from (the alert style lays it over that screen). It goes back there once its
 * timeout has run out or, without one, when a command is chosen; until other commands are added
 * it offers "确定" for that.
 */
public class AlertScreen extends ScrollableScreen implements CommandListener {
    /**
     * One shared instance, so addCommand can tell the default apart from other commands by
     * identity.
     */
    private static final Command dismissCommand = new Command("确定", Command.OK, 1);

    protected final AlertType type;
    /** How long the alert stays, in milliseconds; 0 or less keeps it until a command. */
    private int timeout;
    /**
     * Set in showNotify, so the timeout counts from when the alert is really on screen, not from
     * the call to show().
     */
    private long shownAt;
    private Display display;
    private Displayable returnTo;

    public AlertScreen(final String title, final String text, final Image image, final AlertType type) {
        this(title, text, image, type, Theme.alertStyle);
    }

    public AlertScreen(final String title, final String text, final Image image, final ItemStyle style) {
        this(title, text, image, null, style);
    }

    public AlertScreen(final String title, final String text, final Image image, final AlertType type, final ItemStyle style) {
        super(title, style, true);
        this.type = type;
        if (image != null) {
            // Added before the text, which places the image above it.
            this.content.add(new ScrollItem(null, image, 0, null));
        }
        if (text != null) {
            this.content.add(new StringItem(null, text, Theme.textStyle));
        }
        this.addCommand(AlertScreen.dismissCommand);
        super.setCommandListener(this);
    }

    public final void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    /**
     * Shows the alert; it goes back to next, or with none to the screen shown now.
     */
    public static void show(final Display display, final AlertScreen alert, Displayable next) {
        if (next == null) {
            next = Repainter.current(display);
        }
        // The display and return target are set before the alert is shown, so a command or tick
        // arriving at once still finds somewhere to go back to.
        alert.display = display;
        alert.returnTo = next;
        if (alert.type != null) {
            alert.type.playSound(display);
        }
        Repainter.show(display, alert);
    }

    /**
     * A command of the caller's own takes the place of the default "确定".
     */
    public void addCommand(final Command command) {
        if (command != AlertScreen.dismissCommand) {
            super.removeCommand(AlertScreen.dismissCommand);
        }
        super.addCommand(command);
    }

    public void commandAction(final Command command, final Displayable displayable) {
        this.dismiss();
    }

    /**
     * Goes back to the screen the alert was shown over; only the first call does.
     */
    protected final void dismiss() {
        final Displayable next = this.returnTo;
        if (next == null) {
            return;
        }
        // Cleared before the switch, so a timeout tick and a command that both call dismiss switch
        // screens only once.
        this.returnTo = null;
        Repainter.show(this.display, next);
    }

    public void showNotify() {
        super.showNotify();
        this.shownAt = System.currentTimeMillis();
    }

    /**
     * The render thread steps the screen on show; the alert leaves once its time is up.
     */
    public void tick(final long now, final Bounds bounds) {
        super.tick(now, bounds);
        // The returnTo check stops a tick from dismissing again after a command has already done
        // so.
        if (this.timeout > 0 && this.returnTo != null && now - this.shownAt >= this.timeout) {
            this.dismiss();
        }
    }
}
