package unnamed;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import standin.StandIn;

/**
 * The MIDlet running in MicroEmulator's headless mode, in the tests' own JVM and class loader,
 * started once per JVM (RMS in memory). A recorder notes every screen that becomes current, so a
 * test can also see screens that were shown only for a moment, like the splash.
 */
final class Phone {
    /**
     * The emulator's negative codes for navigation and soft keys; type() sends characters' own
     * codes instead.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Filled by the recorder thread and copied by shown(), both under this list's lock.
     */
    private static final List<Displayable> shown = new ArrayList<Displayable>();
    private static boolean started;
    private static StandIn server;
    private static int port;

    private Phone() {
    }

    /** Starts the MIDlet unless it runs already; returns after its startApp. */
    static synchronized void start() {
        // Synchronized with the flag, so only the first caller starts the MIDlet.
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
                        // current() throws until a MIDlet and a display exist; the loop just tries
                        // again.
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
                        // Polls every 2 ms; a screen on show for less than that may go unrecorded.
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // A daemon, so it never keeps the JVM alive after the tests.
        recorder.setDaemon(true);
        recorder.start();
        // --usesystemclassloader keeps the program in the tests' class loader, so statics such as
        // AppController's are the ones the tests read; --rms memory gives each JVM an empty record
        // store.
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--rms", "memory",
                "com.wellebex.me.midlet.Parser"});
    }

    /** The server stand-in, started once on free loopback ports: HTTP on port(), its socket service on port() + 1,
     *  a second host on port() + 2. */
    static synchronized StandIn server() {
        while (server == null) {
            try {
                // Port 0 asks the system for a free port; between close and start another process
                // may take it, hence the loop.
                ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                port = probe.getLocalPort();
                probe.close();
                // Three ports from port on are needed, so port must be at most 65532; above that
                // server stays null and the loop asks again.
                server = port < 65533 ? StandIn.start(port) : null;
            } catch (IOException taken) {
                // one of the three ports is in use: another try
            }
        }
        return server;
    }

    static int port() {
        server();
        return port;
    }

    /** A loopback port nobody listens on: a site that is down. */
    static int deadPort() {
        try {
            ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            probe.close();
            // After close, getLocalPort still returns the port it was bound to.
            return probe.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in's entry in the site lists: ip:http port:socket port:label:context:path. */
    static String host() {
        return "127.0.0.1:" + port() + ":" + (port() + 1) + ":本地:/app:/";
    }

    /** Points the program at a site through its settings, as a user's site choice does: the three site lists and
     *  the chosen site (sys-last-choice, which the program copies to sys-curhost). */
    static void pointAt(final String sites, final String current) {
        onUi(new Runnable() {
            public void run() {
                AppController controller = controller();
                // All three lists get the same site, so whichever one the program reads holds it.
                controller.setSetting("sys-cm-iplist", sites, true);
                controller.setSetting("sys-ct-iplist", sites, true);
                controller.setSetting("sys-uni-iplist", sites, true);
                controller.setSetting("sys-last-choice", current, true);
            }
        });
    }

    /** On the site page, moves the focus down to "下一步" and presses the centre key on it. */
    static void next() {
        ScrollableScreen page = (ScrollableScreen) waitForTitle("站点选择", 10000);
        // At most 20 presses; FIRE then goes to whatever has the focus.
        for (int i = 0; i < 20 && !(page.content.getFocusedItem() instanceof ButtonItem); i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Starts the program and the stand-in, points the program at the stand-in, passes the site page ("下一步")
     *  and returns the server's start page; once per JVM, later calls return the page on show. */
    static ScrollableScreen connect() {
        start();
        // A page other than the site page is on show, so the program is connected already.
        if (current() instanceof ScrollableScreen && !"站点选择".equals(current().getTitle())) {
            return (ScrollableScreen) current();
        }
        waitForTitle("站点选择", 10000);
        pointAt(host(), host());
        next();
        // the splash comes back to connect after the site page; the start page follows it
        return (ScrollableScreen) waitForTitle("掌上证券", 15000);
    }

    static AppController controller() {
        start();
        return AppController.getInstance();
    }

    static Display display() {
        // The current MIDlet, so after restart() this is the new instance.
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

    /** Waits until the screen is on show again; fails after the time. */
    static void waitFor(Displayable screen, long millis) {
        for (long end = System.currentTimeMillis() + millis; current() != screen; pause(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(describe(screen) + " not on show, but " + describe(current()));
            }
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
        // Returns only after both key events have been handled.
        sync();
    }

    /** The item that has the focus on the screen on show, inside groups too; null if none. */
    static Item focused() {
        Displayable now = current();
        Item item = now instanceof ScrollableScreen ? ((ScrollableScreen) now).getFocusedItem() : null;
        // Goes down through nested Containers and WidgetContainers to the innermost item with the
        // focus.
        while (item instanceof Container && ((Container) item).getFocusedItem() != null
                || item instanceof WidgetContainer && ((WidgetContainer) item).focused != null) {
            item = item instanceof Container ? ((Container) item).getFocusedItem() : ((WidgetContainer) item).focused;
        }
        return item;
    }

    /** Moves the focus with the down key (then up, from the end) to the item with the id, or the link or button
     *  with the text; fails if none has it. */
    static Item focus(String id) {
        Item[] items = ((ScrollableScreen) current()).content.getItems();
        int target = 0;
        int now = 0;
        for (int i = 0; i < items.length; i++) {
            // target is the top-level item holding the id, now the one holding the focus; they
            // choose the direction to press first.
            target = find(new Item[] {items[i]}, id) != null ? i : target;
            for (Item inner = focused(); inner != null; inner = inner.parent) {
                now = inner == items[i] ? i : now;
            }
        }
        // Tries the nearer direction first, then the other, so an item behind the focus is still
        // reached.
        for (int key : target < now ? new int[] {UP, DOWN} : new int[] {DOWN, UP}) {
            Item last = null;
            // Each direction gives up after 60 presses or after 6 presses in a row that leave the
            // focus where it was, as at the end of the page.
            for (int i = 0, same = 0; i < 60 && same < 6; i++) {
                Item item = focused();
                for (Item outer = item; outer != null; outer = outer.parent) {
                    // A focused child inside a group with the id or text counts as a match, and
                    // the group is returned.
                    if (id.equals(outer.getId()) || id.equals(text(outer))) {
                        return outer;
                    }
                }
                same = item == last ? same + 1 : 0;
                last = item;
                press(key);
            }
        }
        throw new AssertionError("no item \"" + id + "\" to focus on " + describe(current()) + ", focus on " + text(focused()));
    }

    /** Types the keys, one press each: digits, '*' and '#' (letters come from the digit keys, as on a phone). */
    static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            // The char widens to its own code: '2' sends 50, '#' 35 and '*' 42.
            press(keys.charAt(i));
        }
    }

    /** Touches the screen at x, y and lets go. */
    static void tap(int x, int y) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y);
        sync();
    }

    /** Opens the page menu with the left soft key and picks the entries, down a submenu for each further label. */
    static void menu(String... path) {
        press(LEFT_SOFT);
        // menuBar is read from the screen's fields since it has no getter.
        Container menu = (Container) field(current(), "menuBar");
        for (int level = 0; level < path.length; level++) {
            Item entry = menu.getFocusedItem();
            for (int i = 0; i < 20 && !path[level].equals(text(entry)); i++) {
                press(DOWN);
                entry = menu.getFocusedItem();
            }
            if (!path[level].equals(text(entry))) {
                throw new AssertionError("no menu entry " + path[level]);
            }
            press(FIRE);
            // The next level's entries are looked for in the submenu of the entry just picked.
            menu = (Container) field(entry, "subMenu");
        }
    }

    /** The item with the id (or the text) on the screen on show, inside groups too; null if none. */
    static Item item(String id) {
        return find(((ScrollableScreen) current()).content.getItems(), id);
    }

    private static Item find(Item[] items, String id) {
        for (int i = 0; items != null && i < items.length; i++) {
            // Depth first: a match inside a group is returned rather than the group itself.
            Item inner = items[i] instanceof Container ? find(((Container) items[i]).getItems(), id)
                    : items[i] instanceof WidgetContainer ? find(((WidgetContainer) items[i]).getChildren(), id) : null;
            if (id.equals(items[i].getId()) || id.equals(text(items[i])) || inner != null) {
                return inner != null ? inner : items[i];
            }
        }
        return null;
    }

    /** Waits until the line (text item) with the id on the screen on show reads the text, and returns it. */
    static Displayable waitForLine(String id, String text, long millis) {
        long end = System.currentTimeMillis() + millis;
        String now = null;
        while (System.currentTimeMillis() < end) {
            Item line = current() instanceof ScrollableScreen ? item(id) : null;
            // now keeps the last text read, for the failure message.
            if (line != null && text.equals(now = text(line))) {
                return current();
            }
            pause(20);
        }
        throw new AssertionError("line " + id + " reads " + now + ", not " + text + ", on " + describe(current()));
    }

    /** A field of the object, private ones too (what the screen holds but shows no getter for). */
    static Object field(Object object, String name) {
        // getDeclaredField sees only a class's own fields, so the superclasses are searched in
        // turn.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The text a link, button or line shows; null for other items. */
    static String text(Item item) {
        return item instanceof HyperlinkItem ? ((HyperlinkItem) item).getText() : item instanceof ButtonItem
                ? ((ButtonItem) item).text : item instanceof StringItem ? ((StringItem) item).getText() : null;
    }

    /** Runs an action script (e.g. "forward(/app/x.hsml)") through the controller on the UI thread. */
    static void run(final String action) {
        onUi(new Runnable() {
            public void run() {
                // Goes by reflection, so it also reaches the controller loaded anew by restart().
                call("executeAction", action);
            }
        });
    }

    /** Waits until the input events sent before have been handled. */
    private static void sync() {
        // Events are handled in order on the UI thread, so this empty runnable runs only after the
        // keys queued before it.
        onUi(new Runnable() {
            public void run() {
                // the events before this one have been handled
            }
        });
    }

    /** Runs the code on the UI thread and waits for it. */
    static void onUi(final Runnable code) {
        start();
        final Throwable[] failure = new Throwable[1];
        final Object done = new Object();
        // The lock is taken before callSerially, so the notify cannot come before wait releases
        // it.
        synchronized (done) {
            display().callSerially(new Runnable() {
                public void run() {
                    try {
                        code.run();
                    } catch (Throwable e) {
                        failure[0] = e;
                    }
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            try {
                // After 10 s this returns even if the code has not run yet.
                done.wait(10000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (failure[0] != null) {
            // The failure is thrown again on the calling thread, so the test fails there.
            throw new AssertionError(failure[0]);
        }
    }

    /** Starts the program again, as the phone does after it exited (or was killed): the same record store, and the
     *  program's classes loaded afresh, so no static state carries over. From then on the program runs in that new
     *  class loader: reach it through screens, keys, run() and setting() (controller() no longer does). */
    static void restart() {
        URL classes = AppController.class.getProtectionDomain().getCodeSource().getLocation();
        // Classes of these two packages are loaded anew from the same location; all others come
        // from the parent, so emulator classes stay shared.
        ClassLoader fresh = new URLClassLoader(new URL[] {classes}, Phone.class.getClassLoader()) {
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null && (name.startsWith("unnamed.") || name.startsWith("com.wellebex."))) {
                    loaded = findClass(name);
                }
                return loaded != null ? loaded : super.loadClass(name, resolve);
            }
        };
        try {
            // startMidlet is private in Common; the same MIDletAccess keeps the same record store.
            Method start = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
            start.setAccessible(true);
            start.invoke(MIDletBridge.getMicroEmulator(), fresh.loadClass("com.wellebex.me.midlet.Parser"),
                    MIDletBridge.getMIDletAccess());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a public method of the running program's controller, in whichever class loader it runs. */
    static Object call(String method, Object... args) {
        try {
            ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            // AppController is loaded from the running MIDlet's class loader; the class literal
            // would name the copy in the first loader.
            Object controller = loader.loadClass("unnamed.AppController").getMethod("getInstance").invoke(null);
            for (Method m : controller.getClass().getMethods()) {
                // The first public method with that name and number of arguments is taken;
                // argument types are not compared.
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    return m.invoke(controller, args);
                }
            }
            throw new AssertionError("no " + method);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A stored setting of the running program, as saved (traffic counters in bytes). */
    static String setting(String key) {
        return (String) call("getSettingValue", key, false);
    }

    static String describe(Displayable screen) {
        // A null screen reads as "nothing" in failure messages.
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
