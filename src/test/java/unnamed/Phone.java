package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet running in MicroEmulator's headless mode, in the tests' own JVM and class loader,
 * started once per JVM (RMS in memory). A recorder notes every screen that becomes current, so a
 * test can also see screens that were shown only for a moment, like the splash.
 */
final class Phone {
    private static final List<Displayable> shown = new ArrayList<Displayable>();
    private static boolean started;

    private Phone() {
    }

    /** Starts the MIDlet unless it runs already; returns after its startApp. */
    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        Thread recorder = new Thread() {
            public void run() {
                Displayable last = null;
                while (true) {
                    Displayable now = null;
                    try {
                        now = current();
                    } catch (RuntimeException notYet) {
                        // no MIDlet or display yet
                    }
                    if (now != null && now != last) {
                        synchronized (shown) {
                            shown.add(now);
                        }
                        last = now;
                    }
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        recorder.setDaemon(true);
        recorder.start();
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--rms", "memory",
                "com.wellebex.me.midlet.Parser"});
    }

    static AppController controller() {
        start();
        return AppController.getInstance();
    }

    static Display display() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    /** The screen on show now. */
    static Displayable current() {
        return display().getCurrent();
    }

    /** Every screen that became current since the start, in order. */
    static List<Displayable> shown() {
        synchronized (shown) {
            return new ArrayList<Displayable>(shown);
        }
    }

    /** Waits until a screen of the type is on show, and returns it; fails after the time. */
    static <T extends Displayable> T waitFor(Class<T> type, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            Displayable now = current();
            if (type.isInstance(now)) {
                return type.cast(now);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + type.getSimpleName() + " on show, but " + describe(now));
            }
            pause(20);
        }
    }

    /** Waits until a screen with the title is on show, and returns it; fails after the time. */
    static Displayable waitForTitle(String title, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            Displayable now = current();
            if (now != null && title.equals(now.getTitle())) {
                return now;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no screen \"" + title + "\" on show, but " + describe(now));
            }
            pause(20);
        }
    }

    /** Presses and releases a key on the screen on show, as the phone's keypad does. */
    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        pause(50);
    }

    /** Runs an action script (e.g. "forward(/app/x.hsml)") through the controller on the UI thread. */
    static void run(final String action) {
        final AppController controller = controller();
        final Throwable[] failure = new Throwable[1];
        final Object done = new Object();
        synchronized (done) {
            display().callSerially(new Runnable() {
                public void run() {
                    try {
                        controller.executeAction(action);
                    } catch (Throwable e) {
                        failure[0] = e;
                    }
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            try {
                done.wait(10000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    static String describe(Displayable screen) {
        return screen == null ? "nothing" : screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"";
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
