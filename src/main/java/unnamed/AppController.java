/*
 * Runs a markup-page browser client as a singleton: it loads settings, fetches and parses pages,
 * keeps page history and runs the page script language. Settings are held in two maps: the static
 * activeSettings, which getSettingValue reads, and savedSettings, which saveRmsState writes to the
 * record store. A URL goes through expandSkinVars and resolveUrl, then by scheme is parsed
 * locally, queued on the RequestThread, sent by a DownloadThread, or passed to the platform.
 * Parsed pages come back as PageInfo, pass through showPage into pageStack and reach the screen in
 * displayPage. Actions from items, keys and commands go to executeAction, which matches on the
 * action's name prefix. initInstance must run once before getInstance returns anything, and
 * release undoes it.
 */
package unnamed;

import com.wellebex.me.midlet.Parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class AppController implements ValueChangeListener, ItemEventListener, KeyHandler, CommandListener, ProgressListener, ItemCommandListener {
   public static String charset = "UTF-8";
   public static String version = "20081229";
   /**
    * Key into stockCodes and fundCodes that picks which watch list the sys-stockcode and
    * sys-fundcode settings read and the delete actions change; set by setCurrentCode and by the
    * ss()/stocksubmit() action.
    */
   public static String currentCode = "defaul";
   public static String cachedHost = null;
   public static String encryptSn = null;
   /**
    * Session strings keyed by "host:port". storeCookie writes them for the URL of the page being
    * parsed, and appendSessionCookie reads them back for every outgoing request to that host and
    * port.
    */
   private HashMap cookieStore = new HashMap();
   /**
    * Marquee tables keyed by table id. When a page is shown again through back or goBack, its
    * screen.table is swapped for the cached one, and tableMode is set from whether that table has
    * items.
    */
   public static HashMap sharedCache = new HashMap();
   private Parser midlet;
   private Command backCommand = new Command("返回", Command.BACK, 1);
   private Command exitCommand = new Command("退出", Command.BACK, 1);
   /**
    * History of cached pages, oldest first. Index 0 is the page that gohome() returns to, so
    * showPage trims at index 1 once more than six entries are held.
    */
   private ObjectList pageStack = new ObjectList(6);
   /**
    * Page whose screen is in use; displayPage is the only place that assigns it, and many actions
    * dereference it without a null check.
    */
   public PageInfo currentPage;
   public static boolean enabled = true;
   private static AppController instance;
   /**
    * Worker that runs scheduled HttpRequests; retryNextHost stops it and starts a fresh one, and
    * release and exitApp stop it.
    */
   public RequestThread loader;
   /**
    * PendingRequest entries for requests handed to the loader, so a new page can cancel pending
    * refreshes and back or a WaitEvent can drop them all.
    */
   public ObjectList requestQueue = new ObjectList();
   public HashMap imageGrids = new HashMap();
   private TickThread tickThread = new TickThread();
   /**
    * Pages awaiting an auto refresh, each under a fresh Object key that travels in the TickThread
    * message, so one page can have several independent entries.
    */
   private HashMap refreshPages = new HashMap();
   public static String defaultSkin = "skin-1";
   /**
    * Record store name prefix taken from the cli-rmsfilename line of config.j2me; it is used only
    * when the cli-rmsfilename setting is absent.
    */
   private String rmsFileName = "";
   /**
    * Six-digit number drawn anew on every construction and published as sys-random; resetapp
    * writes it back after wiping the settings.
    */
   public String randomId = null;
   /**
    * Loading screen shown during start-up; showPage stops it and sets it to null after the first
    * page appears while connecting.
    */
   private LoadingCanvas splashPage = null;
   /**
    * Set by reconnect so that showPage ends the loading screen once, on the first page shown
    * afterwards.
    */
   private boolean connecting = false;
   /**
    * Alternates in retryNextHost: while false the next failure retries the same host with the
    * other connect type; while true it moves on to the next pending host.
    */
   private boolean retrying = false;
   /**
    * Hosts still to try after failures, built once from the three host lists with every entry that
    * contains the last choice left out.
    */
   private ObjectList pendingHosts = null;
   private HashMap skinMap;
   private String[] hsmlParts = null;
   /**
    * Token slots read and written only through the static accessors below; a WaitEvent clears
    * pageToken.
    */
   private Object pageToken = null;
   private Object callbackToken = null;
   private Hashtable activeDownloads = new Hashtable();
   /**
    * URL of the page being parsed, set in parsePage just before parsing so storeCookie can key a
    * session on its host and port.
    */
   private String currentUrl = null;
   private Command switchCommand = new Command("切换", Command.ITEM, 9);
   /**
    * Flags set when a confirm dialog or a code entry screen is opened; onValueChanged clears
    * keyboardOpen when an entry completes.
    */
   public boolean dialogOpen = false;
   public boolean keyboardOpen = false;
   /**
    * Table and value column remembered by deleteAllStocks for the delete page it builds;
    * localDeleteStock later removes rows from that table.
    */
   private TableView deleteTarget = null;
   private String deleteKey = null;
   /**
    * Static map from setting name to an Object[4] whose slots 0 and 1 hold name and value; every
    * getter reads here, so a value written with applyNow false is not visible until it is loaded
    * from the store on the next start.
    */
   private static HashMap activeSettings = new HashMap();
   /**
    * Every setting ever passed to setSetting, whatever applyNow was; saveRmsState persists this
    * map, not activeSettings.
    */
   private HashMap savedSettings = new HashMap();
   /**
    * Value of var-random read at start-up and passed as the key to both ciphers in decryptValue.
    */
   private static String randomKey;
   /**
    * Decrypted forms of the var-snN-encrypted settings, filled by setSetting and initSettings when
    * encMethod is 0 or 1.
    */
   public static String sn1;
   public static String sn2;
   public static String sn3;
   private String verify1;
   private String verify2;
   private String verify3;
   /**
    * Cipher selector from sys-enmethod: 0 and 1 pick a cipher in decryptValue, and -1 means none
    * was set or the value was not a number.
    */
   private int encMethod = -1;
   public static boolean formMd5Check = false;
   /**
    * Values kept for this run only; brw_up and brw_down hold the bytes sent and received since
    * start, which exitApp adds to the stored totals.
    */
   private HashMap storedValues = new HashMap();
   /**
    * Watch lists keyed by list name, each a comma-separated code string with a trailing comma,
    * parsed from settings of the form "name:codes;name:codes;".
    */
   private static HashMap stockCodes = new HashMap();
   private static HashMap fundCodes = new HashMap();
   private HashMap marqueeTexts = new HashMap();
   private HashMap marqueePages = new HashMap();
   /**
    * A value of 2 makes unpackResponse read the framed binary packet layout instead of choosing a
    * format by content type.
    */
   public static int packetMode = 0;

   /**
    * Sets instance before initSettings so static code reached during start-up, such as
    * getActiveSetting for the traffic keys, finds this object, and starts both worker threads
    * before any page can be requested.
    */
   private AppController(LoadingCanvas splash) {
      this.midlet = Parser.instance;
      instance = this;
      this.splashPage = splash;
      this.loader = new RequestThread();
      this.loader.start();
      this.tickThread = new TickThread();
      this.tickThread.start();
      this.initSettings();
      // Like any setSetting call, this goes into both maps but reaches the record store only when
      // saveRmsState runs.
      this.setSetting("path", "hsml", true);
   }

   /**
    * Creates the controller only when none exists; after release has nulled instance, a later call
    * builds a new one, and the static settings maps carry over.
    */
   public static AppController initInstance(LoadingCanvas splash) {
      if(instance == null) {
         instance = new AppController(splash);
      }

      return instance;
   }

   public static AppController getInstance() {
      return instance;
   }

   private void initSettings() {
      AppState.display = Parser.display;
      AppState.midlet = this.midlet;
      // Read before the record store is opened because loadConfig also sets rmsFileName, which
      // serves as the store name when no cli-rmsfilename setting is loaded yet.
      String[] config = this.loadConfig();
      RecordStoreHelper store = new RecordStoreHelper();
      String rmsName;
      if((rmsName = this.getSettingValue("cli-rmsfilename", true)) == null) {
         rmsName = this.rmsFileName;
      }

      store.openStore(rmsName + "param");
      // Record 1 holds an int count followed by that many pairs of UTF strings, name then value,
      // the layout saveRmsState writes; a read error keeps the entries loaded before it.
      try {
         if(store.recordCount() > 0) {
            byte[] data = store.readRecord(1);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int count = in.readInt();

            for(int i = 0; i < count; ++i) {
               Object[] entry = new Object[4];
               entry[0] = in.readUTF();
               entry[1] = in.readUTF();
               activeSettings.put(entry[0], entry);
               this.savedSettings.put(entry[0], entry);
            }
         }
      } catch(Exception e) {
      }

      store.closeStore();
      // Must follow the store read, because the watch lists are parsed from the sys-stockcode and
      // sys-fundcode values that were just loaded.
      reloadStocks();
      // browse-tag@rms marks a store that has been initialised. Only when it is missing are the
      // config.j2me pairs applied and defaults filled, so on later starts stored values win over
      // the config file.
      if(this.getSettingValue("browse-tag@rms", true) == null) {
         this.setSetting("browse-tag@rms", "init", true);

         // config holds name i at index 2i and its value at 2i+1; blank lines leave null pairs,
         // which applySetting ignores.
         for(int i = 0; i < config.length / 2; ++i) {
            this.applySetting(config[i << 1], config[(i << 1) + 1]);
         }

         this.initDefaults();
      }

      this.randomId = "" + TextUtils.randomInRange(100000, 999999);
      this.setSetting("sys-random", this.randomId, true);
      this.loadSkin();
      // Read after the first-run branch because initDefaults is what creates var-random.
      randomKey = this.getSettingValue("var-random", true);
      // Parsed before sn1 is decrypted since decryptValue depends on encMethod; with -1, a
      // non-empty encrypted value decrypts to "" and a missing one leaves sn1 null.
      this.encMethod = TextUtils.parseIntOr(this.getSettingValue("sys-enmethod", true), -1);
      sn1 = this.decryptValue(this.getSettingValue("var-sn1-encrypted", true));
      // Counts every construction, including the first: a missing value parses as 0 and is stored
      // as 1.
      int execCount = TextUtils.parseIntOr(this.getSettingValue("sys-execcount", true), 0);
      ++execCount;
      this.setSetting("sys-execcount", execCount + "", true);
      Theme.getInstance();
      Theme.setFontSize(this.getSettingValue("sys-fontsize", true));
      String screenWidth;
      int width;
      // A stored width replaces the device width only when it is all digits and above 100, so "0"
      // or "000" keeps the real screen size.
      if((screenWidth = this.getSettingValue("sys-screenw", true)) != null && TextUtils.isDigits(screenWidth) && (width = Integer.parseInt(screenWidth)) > 100) {
         if(this.splashPage != null) {
            this.splashPage.screenWidth = width;
         }

         AppState.viewWidth = width;
      }

      String screenHeight;
      int height;
      if((screenHeight = this.getSettingValue("sys-screenh", true)) != null && TextUtils.isDigits(screenHeight) && (height = Integer.parseInt(screenHeight)) > 100) {
         if(this.splashPage != null) {
            this.splashPage.screenHeight = height;
         }

         AppState.viewHeight = height;
      }

      encryptSn = this.getSettingValue("sys-encrypt-sn", true);
      String splashColor;
      if((splashColor = this.getSettingValue("sys-spcolor", true)) != null) {
         if(this.splashPage != null) {
            this.splashPage.textColor = TextUtils.parseColor(splashColor);
         }
      } else if(this.splashPage != null) {
         // Without sys-spcolor the loading text is 16777215, which is 0xFFFFFF, white.
         this.splashPage.textColor = 16777215;
      }

      if(this.getSettingValue("sys-version", true) != null && this.getSettingValue("sys-version", true).length() > 0 && this.splashPage != null) {
         this.splashPage.message = "V" + this.getSettingValue("sys-version", true);
      }

      String marquee;
      // Only the exact value "hide" turns the hint and marquee off; a missing or any other value
      // turns them on.
      if((marquee = this.getSettingValue("sys-marquee", true)) != null && marquee.equals("hide")) {
         ScrollableScreen.hintShown = false;
         InfoMarquee.enabled = false;
      } else {
         ScrollableScreen.hintShown = true;
         InfoMarquee.enabled = true;
      }

      String kline;
      // Only "out" changes the chart layout flags; any other value leaves their defaults.
      if((kline = this.getSettingValue("cli-kline", true)) != null && kline.equals("out")) {
         StockChart.alignLeft = false;
         IndicatorChart.compact = false;
      }

      int color;
      // parseColor's -1 is taken as no colour, so a missing or unreadable menu or marquee colour
      // keeps the static default.
      if((color = TextUtils.parseColor(this.getSettingValue("sys-menu-bc", true))) != -1) {
         ScrollableScreen.titleBarColor = color;
      }

      if((color = TextUtils.parseColor(this.getSettingValue("sys-menu-fc", true))) != -1) {
         ScrollableScreen.titleColor = color;
      }

      if((color = TextUtils.parseColor(this.getSettingValue("sys-menu-lc", true))) != -1) {
         ScrollableScreen.dividerColor = color;
      }

      if((color = TextUtils.parseColor(this.getSettingValue("sys-marquee-bc", true))) != -1) {
         ScrollableScreen.scrollBackColor = color;
      }

      if((color = TextUtils.parseColor(this.getSettingValue("sys-marquee-fc", true))) != -1) {
         ScrollableScreen.scrollTextColor = color;
      }

      formMd5Check = TextUtils.parseBoolOr(this.getSettingValue("sys-form-md5", true), false);
   }

   /**
    * Stops both threads and drops references so the object can be collected; after this
    * getInstance returns null until initInstance runs again.
    */
   public final void release() {
      this.midlet = null;
      this.currentPage = null;
      this.deleteTarget = null;
      instance = null;
      this.imageGrids = null;
      this.splashPage = null;
      if(this.loader != null) {
         this.loader.stop();
         this.loader = null;
      }

      this.requestQueue = null;
      if(this.tickThread != null) {
         this.tickThread.stop();
         this.tickThread = null;
      }

      this.refreshPages = null;
   }

   /**
    * Returns the colon fields of the current host: resolveUrl uses fields 0, 1 and 4 and
    * openInitialPage shows field 3. When sys-curhost is empty it picks a random entry from the cm
    * list, then the ct list, then the uni list, and stores it as sys-last-choice; setSetting
    * copies that to sys-curhost, so later calls reuse the same pick.
    */
   public final String[] getHosts() {
      String host;
      if((host = this.getSettingValue("sys-curhost", true)) == null || host.length() <= 0) {
         String[] list;
         if((list = TextUtils.splitText(",", this.getSettingValue("sys-cm-iplist", true))) != null) {
            host = list[TextUtils.randomInRange(0, list.length - 1)];
         }

         if(host == null) {
            String[] ctList;
            if((ctList = TextUtils.splitText(",", this.getSettingValue("sys-ct-iplist", true))) != null) {
               host = ctList[TextUtils.randomInRange(0, ctList.length - 1)];
            }
         }

         if(host == null) {
            String[] uniList;
            if((uniList = TextUtils.splitText(",", this.getSettingValue("sys-uni-iplist", true))) != null) {
               host = uniList[TextUtils.randomInRange(0, uniList.length - 1)];
            }
         }

         if(host != null) {
            this.setSetting("sys-last-choice", host, true);
         }
      }

      String[] parts;
      if((parts = TextUtils.splitText(":", host)) != null) {
         return parts;
      }

      // Also reached when no host could be found in any list, so callers that index the result get
      // nothing to work with.
      return null;
   }

   /**
    * Marks the attempt so the first page shown afterwards ends the loading screen.
    */
   public final void reconnect() {
      this.connecting = true;
      this.openInitialPage(this.getHosts());
   }

   /**
    * Called after a failed connection. It drops queued requests, replaces the loader and flips the
    * connect type between net and wap. Trace: first failure on host A moves net to wap and retries
    * A; the second moves back to net and tries the next pending host B; the third retries B over
    * wap, and so on until pendingHosts is empty, after which nothing is opened.
    */
   public final void retryNextHost() {
      if(this.requestQueue != null) {
         this.requestQueue = new ObjectList();
      }

      if(this.loader != null) {
         this.loader.stop();
         this.loader = null;
      }

      this.loader = new RequestThread();
      this.loader.start();
      if(this.getSettingValue("sys-connecttype", true).equals("net")) {
         this.setSetting("sys-connecttype", "wap", true);
      } else {
         this.setSetting("sys-connecttype", "net", true);
      }

      // The first failure retries the same host, now over the other connect type.
      if(!this.retrying) {
         this.openInitialPage(this.getHosts());
         this.retrying = true;
         return;
      }

      String lastChoice = this.getSettingValue("sys-last-choice", true);
      if(this.pendingHosts == null) {
         this.pendingHosts = new ObjectList();
         String cmList = this.getSettingValue("sys-cm-iplist", true);
         String ctList = this.getSettingValue("sys-ct-iplist", true);
         String uniList = this.getSettingValue("sys-uni-iplist", true);
         // the list that held the last choice is tried first
         if(cmList.indexOf(lastChoice) >= 0) {
            this.filterHosts(cmList, lastChoice);
            this.filterHosts(ctList, lastChoice);
            this.filterHosts(uniList, lastChoice);
         } else if(ctList.indexOf(lastChoice) >= 0) {
            this.filterHosts(ctList, lastChoice);
            this.filterHosts(cmList, lastChoice);
            this.filterHosts(uniList, lastChoice);
         } else if(uniList.indexOf(lastChoice) >= 0) {
            this.filterHosts(uniList, lastChoice);
            this.filterHosts(cmList, lastChoice);
            this.filterHosts(ctList, lastChoice);
         }
      }

      String[] next;
      // Taking a host also stores it as sys-last-choice, which through setSetting becomes
      // sys-curhost, so getHosts and resolveUrl follow it.
      if(this.pendingHosts.size() > 0) {
         String host = (String)this.pendingHosts.get(0);
         this.pendingHosts.removeAt(0);
         this.setSetting("sys-last-choice", host, true);
         next = TextUtils.splitText(":", host);
      } else {
         next = null;
      }

      if(next != null) {
         this.openInitialPage(next);
         this.retrying = false;
      }
   }

   /**
    * Uses substring matching, so any entry that contains the excluded text is dropped, not only an
    * exact match.
    */
   private void filterHosts(String list, String excluded) {
      String[] hosts = TextUtils.splitText(",", list);

      for(int i = 0; i < hosts.length; ++i) {
         if(hosts[i].indexOf(excluded) < 0) {
            this.pendingHosts.add(hosts[i]);
         }
      }
   }

   /**
    * Shows which transport and host label (field 3) is being tried, then opens sys-initpath when
    * it is non-empty, or else sys-index, as a new page.
    */
   private void openInitialPage(String[] host) {
      this.splashPage.lastInputTime = System.currentTimeMillis();
      String initPath;
      if((initPath = this.getSettingValue("sys-initpath", true)) != null && !initPath.equals("")) {
         if(this.splashPage != null) {
            if(this.getSettingValue("sys-connecttype", true).equals("net")) {
               String service;
               if((service = this.getSettingValue("sys-net-service", true)) != null && service.equals("socket")) {
                  if(host[3] != null && host[3].length() > 0) {
                     this.splashPage.statusText = "socket尝试(" + host[3] + ")...";
                  } else {
                     this.splashPage.statusText = "socket尝试...";
                  }
               } else if(host[3] != null && host[3].length() > 0) {
                  this.splashPage.statusText = "net尝试(" + host[3] + ")...";
               } else {
                  this.splashPage.statusText = "net尝试...";
               }
            } else if(this.getSettingValue("sys-connecttype", true).equals("wap")) {
               if(host[3] != null && host[3].length() > 0) {
                  this.splashPage.statusText = "wap尝试(" + host[3] + ")...";
               } else {
                  this.splashPage.statusText = "wap尝试...";
               }
            } else if(host[3] != null && host[3].length() > 0) {
               this.splashPage.statusText = "初始网络(" + host[3] + ")...";
            } else {
               this.splashPage.statusText = "初始网络...";
            }
         }

         this.openUrl(initPath, null, "new");
         return;
      }

      this.openUrl(this.getSettingValue("sys-index", true), null, "new");
   }

   private String[] loadConfig() {
      String text = "file://config.j2me";
      byte[] data = null;

      try {
         data = this.readFile(text);
      } catch(Exception e) {
      }

      if(data != null && data.length > 0) {
         try {
            text = new String(data, "UTF-8");
         } catch(Exception e) {
         }
      }

      String[] lines;
      if((lines = TextUtils.splitText("\n", text)) == null) {
         return null;
      }

      String[] pairs = new String[lines.length << 1];

      for(int i = 0; i < lines.length; ++i) {
         if(lines[i] != null && lines[i].trim().length() > 0) {
            String key = lines[i].substring(0, lines[i].indexOf(":")).trim();
            String value = lines[i].substring(lines[i].indexOf(":") + 1).trim();
            pairs[i << 1] = key;
            pairs[(i << 1) + 1] = value;
            if(key.equals("cli-rmsfilename")) {
               this.rmsFileName = value.trim();
            }
         }
      }

      return pairs;
   }

   /**
    * Loads the key=value lines of the skin.ini section whose "name {" header matches sys-skin, up
    * to the first line containing "}", into skinMap for expandSkinVars; when the file cannot be
    * read, skinMap stays null and no skin values are expanded.
    */
   private void loadSkin() {
      String text = "file://skin.ini";
      byte[] data = null;

      try {
         data = this.readFile(text);
      } catch(Exception e) {
      }

      if(data == null) {
         return;
      }

      this.skinMap = new HashMap();
      if(data != null && data.length > 0) {
         try {
            text = new String(data, "UTF-8");
         } catch(Exception e) {
         }
      }

      String[] lines;
      if((lines = TextUtils.splitText("\n", text)) == null) {
         return;
      }

      String skin = this.getSettingValue("sys-skin", false);
      boolean inSection = false;

      for(int i = 0; i < lines.length; ++i) {
         if(lines[i] != null && lines[i].trim().length() > 0) {
            if(lines[i].indexOf('{') != -1) {
               String name = lines[i].substring(0, lines[i].indexOf('{')).trim();
               if(name.equals(skin)) {
                  inSection = true;
               }
            } else if(inSection) {
               if(lines[i].indexOf('}') != -1) {
                  return;
               }

               String key = lines[i].substring(0, lines[i].indexOf("=")).trim();
               String value = lines[i].substring(lines[i].indexOf("=") + 1).trim();
               this.skinMap.put(key, value);
            }
         }
      }
   }

   /**
    * Fills only the settings still missing and zeroes the session traffic counters. Device
    * identity is looked up under several system property names in turn, and a missing or
    * non-numeric result is replaced by a fixed placeholder of the same kind.
    */
   private void initDefaults() {
      try {
         if(this.getSettingValue("var-imei", true) == null) {
            String imei;
            if((imei = System.getProperty("imei")) == null) {
               imei = System.getProperty("IMEI");
            }

            if(imei == null) {
               imei = System.getProperty("phone.imei");
            }

            if(imei == null) {
               imei = System.getProperty("com.nokia.mid.imei");
            }

            if(imei == null) {
               imei = System.getProperty("microedition.imei");
            }

            if(imei == null) {
               imei = "0000";
            } else if(!TextUtils.isDigits(imei)) {
               imei = "0000";
            }

            this.setSetting("var-imei", imei, true);
         }
      } catch(Exception e) {
      }

      try {
         if(this.getSettingValue("var-imsi", true) == null) {
            String imsi;
            if((imsi = System.getProperty("imsi")) == null) {
               imsi = System.getProperty("IMSI");
            }

            if(imsi == null) {
               imsi = System.getProperty("phone.imsi");
            }

            if(imsi == null) {
               imsi = System.getProperty("microedition.imsi");
            }

            if(imsi == null) {
               imsi = "1111";
            } else if(!TextUtils.isDigits(imsi)) {
               imsi = "1111";
            }

            this.setSetting("var-imsi", imsi, true);
         }
      } catch(Exception e) {
      }

      if(this.getSettingValue("cli-buffersize", true) == null) {
         this.setSetting("cli-buffersize", "30000", true);
      }

      if(this.getSettingValue("sys-index", true) == null) {
         this.setSetting("sys-index", "file://index.hsml", true);
      }

      // The session counter is reset here even though the stored total just after it is created
      // only when absent.
      this.putStoredValue("brw_up", "0");
      if(this.getSettingValue("sys-sentcounth", true) == null) {
         this.setSetting("sys-sentcounth", "0", true);
      }

      this.putStoredValue("brw_down", "0");
      if(this.getSettingValue("sys-recvcounth", true) == null) {
         this.setSetting("sys-recvcounth", "0", true);
      }

      if(this.getSettingValue("sys-connecttype", true) == null) {
         this.setSetting("sys-connecttype", "net", true);
      }

      if(this.getSettingValue("cli-rmsfilename", true) == null) {
         this.setSetting("cli-rmsfilename", "defrms", true);
      }

      if(this.getSettingValue("sys-client", true) == null) {
         this.setSetting("sys-client", "n5800", true);
      }

      if(this.getSettingValue("sys-encrypt-sn", true) == null) {
         this.setSetting("sys-encrypt-sn", "20081229", true);
      }

      if(this.getSettingValue("sys-flux-rsttime", true) == null) {
         this.setSetting("sys-flux-rsttime", "0", true);
      }

      if(this.getSettingValue("sys-skin", true) == null) {
         this.setSetting("sys-skin", "skin-1", true);
      }

      if(this.getSettingValue("sys-execcount", true) == null) {
         this.setSetting("sys-execcount", "0", true);
      }

      if(this.getSettingValue("var-random", true) == null) {
         // Eight-digit random value, created once per store, which later serves as randomKey for
         // decryption.
         this.setSetting("var-random", "" + TextUtils.randomInRange(10000000, 99999999), true);
      }
   }

   /**
    * Applies one config.j2me pair. sys-connecttype is reduced to "wap" when its value contains wap
    * in any case and to "net" otherwise, and changes to the watch lists reparse stockCodes and
    * fundCodes at once.
    */
   private void applySetting(String key, String value) {
      if(key != null && value != null) {
         if(key.equals("sys-connecttype")) {
            if(value.toLowerCase().indexOf("wap") >= 0) {
               this.setSetting("sys-connecttype", "wap", true);
               return;
            }

            this.setSetting("sys-connecttype", "net", true);
         } else if(key.equals("sys-stockcode")) {
            this.setSetting("sys-stockcode", value, true);
            reloadStocks();
         } else if(key.equals("sys-fundcode")) {
            this.setSetting("sys-fundcode", value, true);
            reloadStocks();
         } else {
            this.setSetting(key, value, true);
         }
      }
   }

   /**
    * For a TextEditor with a completeAction, the action fires once the text reaches the maximum
    * length: a six-character code editor fires on the sixth character, after the page screen is
    * brought back if the entry screen covers it. Otherwise changeAction fires on every change,
    * with the item's name in the action replaced by its value.
    */
   public final void onValueChanged(Item item) {
      if(item instanceof TextEditor) {
         TextEditor editor;
         if((editor = (TextEditor)item).completeAction != null && editor.getText().length() == editor.getMaxLength()) {
            Display display = Parser.display;
            if(this.currentPage.screen != null && display.getCurrent() != this.currentPage.screen) {
               Repainter.show(display, this.currentPage.screen);
            }

            this.executeWithParam(editor.completeAction, editor.getName(), editor.getText());
            this.keyboardOpen = false;
            return;
         }

         if(editor.changeAction != null) {
            this.executeWithParam(editor.changeAction, editor.getName(), editor.getText());
         }
      } else if(item instanceof ChoiceList) {
         ChoiceList list;
         if((list = (ChoiceList)item).changeAction != null) {
            this.executeWithParam(list.changeAction, list.getName(), list.getValue());
         }
      } else {
         DropdownList dropdown;
         if(item instanceof DropdownList && (dropdown = (DropdownList)item).changeAction != null) {
            this.executeWithParam(dropdown.changeAction, dropdown.getName(), dropdown.getValue());
         }
      }
   }

   /**
    * Commands of items that have no listener of their own go to the page's screen.
    */
   public final void onCommand(Command command, Item item) {
      this.commandAction(command, this.currentPage.screen);
   }

   /**
    * Routes item events by type name to the script stored on the event. A HyperlinkItem runs its
    * action and then opens its link as a new page, and focus changes on form fields pass name and
    * value for substitution.
    */
   public final void onEvent(ItemEvent event) {
      if(event.type == null) {
         return;
      }

      if(event.type.equals("HyperlinkItem")) {
         this.executeAction(event.action);
         this.openUrl(event.link, null, "new");
      } else if(event.type.equals("ButtonItem")) {
         this.executeAction(event.action);
      } else if(event.type.equals("ListMenuItem")) {
         this.executeAction(event.action);
      } else if(event.type.equals("List")) {
         this.executeAction(event.listAction);
      } else if(event.type.equals("Onload")) {
         this.executeAction(event.onloadAction);
      } else if(event.type.equals("Onunload")) {
         this.executeAction(event.onunloadAction);
      } else if(event.type.equals("TableCellEvent")) {
         this.executeAction(event.action);
      } else if(event.type.equals("TableRowEvent")) {
         this.executeAction(event.action);
      } else if(event.type.equals("Focus")) {
         if(event.source instanceof FormField) {
            FormField field = (FormField)event.source;

            try {
               this.executeWithParam(((Item)field).focusScript, field.getName(), field.getValue());
            } catch(Exception e) {
               return;
            }
         } else if(event.source instanceof Item) {
            this.executeAction(event.source.focusScript);
         }
      } else if(event.type.equals("Defocus")) {
         if(event.source instanceof FormField) {
            FormField field = (FormField)event.source;

            try {
               this.executeWithParam(((Item)field).loseFocusScript, field.getName(), field.getValue());
            } catch(Exception e) {
               return;
            }
         } else if(event.source instanceof Item) {
            this.executeAction(event.source.loseFocusScript);
         }
      } else if(event.type.equals("WaitEvent")) {
         this.currentPage.autoRefresh = false;
         if(this.requestQueue != null) {
            this.requestQueue.clear();
         }

         if(this.pageToken != null) {
            this.pageToken = null;
         }

         if(this.tickThread != null) {
            this.tickThread.clear();
         }
      } else if(event.type.equals("PageEvent")) {
         this.executeAction(event.listAction);
      } else if(event.type.equals("TabbedForm") && event.link != null && event.link.length() > 0) {
         this.executeAction(event.link);
      }
   }

   public final void openUrl(String url, byte[] body, String action) {
      this.openUrlInternal(url, body, true, action);
   }

   /**
    * Expands skin variables, resolves the URL against the current page or host, then dispatches on
    * scheme. wait shows the loading alert on the current screen first. Any exception ends the call
    * quietly, so a failed open leaves the current page on screen.
    */
   public final void openUrlInternal(String url, byte[] body, boolean wait, String action) {
      if(url != null && url.trim().length() > 0) {
         if(this.currentPage != null) {
            this.currentPage.autoRefresh = false;
         }

         String resolved = this.resolveUrl(this.expandSkinVars(url));
         if(wait && this.currentPage != null && this.currentPage.screen != null) {
            this.currentPage.screen.showAlert(this);
         }

         try {
            if(resolved.startsWith("file://")) {
               try {
                  PageParser pageParser = new PageParser();
                  InputStream in = TextUtils.openResource(resolved);
                  PageInfo page;
                  if((page = this.parsePage(pageParser, in, resolved, null, null)) != null) {
                     if(pageParser.pageBase != null) {
                        page.host = pageParser.pageBase;
                     } else if(this.hsmlParts != null) {
                        page.host = this.hsmlParts[0] + ":" + this.hsmlParts[1] + ":" + this.hsmlParts[2] + ":" + this.hsmlParts[3] + ":" + this.hsmlParts[4] + ":" + this.hsmlParts[5];
                        this.hsmlParts = null;
                     } else if(this.currentPage != null && this.currentPage.host != null) {
                        page.host = this.currentPage.host;
                     } else {
                        page.host = this.getSettingValue("sys-curhost", true);
                     }
                  }

                  if(page != null) {
                     // action "new" pushes the page onto the history, while any other value
                     // replaces the top entry.
                     this.showPage(page, action.equals("new"));
                  }

                  pageParser.release();
                  if(in != null) {
                     in.close();
                  }
               } catch(Exception e) {
                  return;
               }
            } else if(resolved.startsWith("http://")) {
               this.fetchUrl(resolved, body, wait, action, this);
            } else if(resolved.startsWith("hsml://")) {
               String[] parts;
               if((parts = TextUtils.splitTextLimit(":", resolved.substring(7), 6)) != null && parts.length == 6) {
                  this.hsmlParts = parts;
                  this.fetchUrl("http://" + parts[0] + ":" + parts[1] + parts[5], body, wait, action, this);
               }
            } else if(resolved.startsWith("wap://")) {
               String target = resolved.substring(6);

               try {
                  if(this.currentPage != null && this.currentPage.screen != null) {
                     this.currentPage.screen.hideAlert();
                  }

                  this.midlet.platformRequest("http://" + target);
               } catch(ConnectionNotFoundException e) {
                  return;
               }
            } else if(resolved.startsWith("tel://")) {
               // Only an all-digit number is dialled; anything else is ignored.
               String number;
               if(!TextUtils.isDigits(number = resolved.substring(6))) {
                  return;
               }

               try {
                  if(this.currentPage != null && this.currentPage.screen != null) {
                     this.currentPage.screen.hideAlert();
                  }

                  this.midlet.platformRequest("tel:" + number);
               } catch(ConnectionNotFoundException e) {
                  return;
               }
            } else if(resolved.startsWith("sms://")) {
               String number = resolved.substring(6, resolved.indexOf("#"));
               String text = resolved.substring(resolved.indexOf("#") + 1);
               if(TextUtils.isDigits(number)) {
                  (new SmsSender(this)).start(number, text);
                  return;
               }

               this.showAlert("提示信息", "请输入有效手机号码!");
            }
         } catch(Exception e) {
            return;
         }
      }
   }

   public final byte[] readFile(String url) {
      if(url != null && url.trim().length() > 0) {
         String resolved;
         if((resolved = this.resolveUrl(this.expandSkinVars(url))).startsWith("file://")) {
            return TextUtils.readAll(TextUtils.openResource(resolved));
         }

         return null;
      }

      return null;
   }

   /**
    * Result code 3 shows a sent notice and 4 a failure notice, both over the current screen; other
    * codes do nothing.
    */
   public final void showSendResult(int result) {
      if(result == 3) {
         if(this.currentPage != null && this.currentPage.screen != null) {
            this.currentPage.screen.hideAlert();
         }

         AlertScreen alert = new AlertScreen("提示", "短消息发送成功！", null, AlertType.INFO);
         AlertScreen.show(Parser.display, alert, this.currentPage.screen);
         return;
      }

      if(result == 4) {
         if(this.currentPage != null && this.currentPage.screen != null) {
            this.currentPage.screen.hideAlert();
         }

         AlertScreen alert = new AlertScreen("提示", "短消息发送失败！", null, AlertType.INFO);
         AlertScreen.show(Parser.display, alert, this.currentPage.screen);
      }
   }

   /**
    * Applies the URL pipeline: #system values, page variables, resolution, session cookie, then a
    * trailing "?" is dropped. In socket mode over net the request goes to a DownloadThread and
    * bypasses the queue and the sent-bytes count; otherwise it is queued with a ResponseHandler.
    */
   public final void fetchUrl(String url, byte[] body, boolean wait, String action, Object owner) {
      String requestUrl = stripTrailingQuestion(this.appendSessionCookie(this.resolveUrl(this.fillPageVars(this.resolveSystemVars(url)))));
      if(this.currentPage != null) {
         this.currentPage.autoRefresh = false;
      }

      String service;
      if((service = this.getSettingValue("sys-net-service", true)) != null && service.equals("socket")) {
         if(this.getSettingValue("sys-connecttype", true).equals("net")) {
            (new DownloadThread(this, owner, requestUrl, action, url, action)).start();
            return;
         }
      }

      // The original url is passed, and enqueueRequest runs the same pipeline again on it.
      this.enqueueRequest(action, requestUrl, body, wait, new ResponseHandler(this), url, owner);
   }

   /**
    * Builds an HttpRequest with fixed headers and routes it directly for net, or through one of
    * two fixed gateway addresses for wap depending on whether the current host is in the ct list.
    * Only the actions new, update, refresh, file and item-update are scheduled; any other value,
    * or null, sends nothing.
    */
   public final void enqueueRequest(String action, String url, byte[] body, boolean wait, PacketCallback callback, String originalUrl, Object owner) {
      String requestUrl = stripTrailingQuestion(this.appendSessionCookie(this.resolveUrl(this.fillPageVars(this.resolveSystemVars(url)))));
      Object tag = new Object();
      HashMap headers = new HashMap();
      headers.put("Connection", "keep-alive");
      headers.put("Accept", "*/*");
      headers.put("X-hs-type", "2");
      headers.put("Accept-Charset", "*");
      String proxy = null;
      if(this.getSettingValue("sys-connecttype", true).equals("net")) {
         proxy = null;
      } else if(this.getSettingValue("sys-connecttype", true).equals("wap")) {
         String ctList = this.getSettingValue("sys-ct-iplist", true);
         String curHost = this.getSettingValue("sys-curhost", true);
         if(ctList != null && ctList.indexOf(curHost) >= 0) {
            proxy = "http://10.0.0.200:80";
         } else {
            proxy = "http://10.0.0.172:80";
         }
      }

      HttpRequest request = new HttpRequest(new ParsedUrl(requestUrl), headers, body, proxy, callback, tag, originalUrl, owner);
      if(action != null) {
         if(action.equals("new")) {
            int count = this.requestQueue.size();

            // a new page cancels pending auto-refresh requests
            for(int i = 0; i < count; ++i) {
               PendingRequest pending;
               if((pending = (PendingRequest)this.requestQueue.get(i)).action.equals("refresh")) {
                  this.requestQueue.removeAt(i);
                  this.loader.cancel(pending.request);
                  --count;
                  --i;
               }
            }

            this.requestQueue.add(new PendingRequest(this, action, request, wait));
            this.loader.schedule(request);
         } else {
            if(!action.equals("update") && !action.equals("refresh") && !action.equals("file") && !action.equals("item-update")) {
               return;
            }

            this.requestQueue.add(new PendingRequest(this, action, request, wait));
            this.loader.schedule(request);
         }

         // The sent counter grows by the URL length plus the body length: a 40-character URL with
         // a 100-byte body adds 140 bytes to brw_up.
         String sent = this.getStoredValue("brw_up", false);
         int total = 0;
         if(sent != null && TextUtils.isDigits(sent)) {
            total = Integer.parseInt(sent);
         }

         total += requestUrl.length();
         if(body != null) {
            total += body.length;
         }

         this.putStoredValue("brw_up", "" + total);
      }
   }

   String appendSessionCookie(String url) {
      ParsedUrl parsed = new ParsedUrl(url);
      String session = (String)this.cookieStore.get(parsed.host + ":" + parsed.port);
      String result = url;
      if(session != null) {
         String query = null;
         if(url.indexOf("?") >= 0) {
            result = url.substring(0, url.indexOf("?"));
            query = url.substring(url.indexOf("?"));
         } else {
            result = url;
         }

         if(result.indexOf("=") < 0) {
            result = result + ";" + session;
         }

         if(query != null) {
            result = result + query;
         }
      }

      return result;
   }

   /**
    * Replaces each current page variable name found anywhere in the URL with its URL-encoded
    * value; this is plain substring replacement, so a name also matching other text in the URL
    * changes that text too.
    */
   private String fillPageVars(String url) {
      String result = url;
      if(this.currentPage != null && this.currentPage.vars != null && this.currentPage.vars.size() > 0) {
         Object[] keys = this.currentPage.vars.keys();
         int count = keys.length;

         for(int i = 0; i < count; ++i) {
            String key = (String)keys[i];
            result = TextUtils.replaceAll(result, key, TextUtils.urlEncode((String)this.currentPage.vars.get(key), "UTF-8"));
         }
      }

      return result;
   }

   /**
    * Removes the "#..." part and moves any query that follows it back into the URL. Example:
    * "/a.ftl?v=sys-version#system.sys-version" keeps "/a.ftl?v=sys-version", then sys-version is
    * replaced by its encoded setting value. A fragment holding "?x=1" gives base plus "?x=1", and
    * one holding "&y=1" appends "&y=1", or "y=1" when the base ends in "?".
    */
   private String resolveSystemVars(String url) {
      if(url == null) {
         return null;
      }

      String result;
      if(url.indexOf("#") > 0) {
         String base = url.substring(0, url.indexOf("#"));
         String fragment;
         if((fragment = url.substring(url.indexOf("#"))).indexOf("?") > 0) {
            result = base + fragment.substring(fragment.indexOf("?"));
         } else if(fragment.indexOf("&") > 0) {
            String rest = fragment.substring(fragment.indexOf("&") + 1);
            if(base.endsWith("?")) {
               result = base + rest;
            } else {
               result = base + "&" + rest;
            }
         } else {
            result = base;
         }

         // "#system.a;system.b" lists settings whose values are filled into the url
         if(url.indexOf("system", url.indexOf("#")) > 0) {
            String names;
            if((names = url.substring(url.indexOf("system."))).indexOf("?") > 0) {
               names = names.substring(0, names.indexOf("?"));
            } else if(names.indexOf("&") > 0) {
               names = names.substring(0, names.indexOf("&"));
            }

            String[] parts = TextUtils.splitText(";", names);

            for(int i = 0; i < parts.length; ++i) {
               if(parts[i] != null && parts[i].indexOf("system.") >= 0) {
                  String name = parts[i].substring(7);
                  result = TextUtils.replaceAll(result, name, TextUtils.urlEncode(this.getSettingValue(name, true), "UTF-8"));
               }
            }
         }
      } else {
         result = url;
      }

      return result;
   }

   /**
    * Drops one trailing "?", so "/a.ftl?" becomes "/a.ftl", and a URL whose query was emptied
    * carries no bare separator.
    */
   private static String stripTrailingQuestion(String url) {
      String result = url;
      if(url != null && result.endsWith("?")) {
         result = result.substring(0, result.length() - 1);
      }

      return result;
   }

   public final String resolveUrl(String url) {
      if(url == null) {
         return null;
      }

      String[] host;
      if(this.currentPage != null && this.currentPage.host != null) {
         host = TextUtils.splitText(":", this.currentPage.host);
      } else {
         host = this.getHosts();
      }

      if(url.startsWith("/")) {
         url = "http://" + host[0] + ":" + host[1] + url;
      } else if(url.startsWith("./")) {
         url = this.currentPage.url.substring(0, this.currentPage.url.lastIndexOf('/')) + url.substring(1);
      } else if(url.startsWith("../")) {
         String base = this.currentPage.url;
         // Keeps the current URL up to the slash found by counting one more than the number of
         // "../" segments from the end, then appends what follows the last "../", including its
         // slash.
         int end = TextUtils.findSlashFromEnd(base, '/', TextUtils.countOccurrences(url, "../") + 1);
         url = base.substring(0, end) + url.substring(url.lastIndexOf("../") + 2);
      } else if(url.indexOf(':') < 0) {
         if(this.currentPage != null && this.currentPage.url != null && !this.currentPage.url.startsWith("file://")) {
            if(this.currentPage.url.startsWith("http://")) {
               ParsedUrl parsed;
               if((parsed = new ParsedUrl(this.currentPage.url)).host.equals(host[0])) {
                  if(this.currentPage.url.indexOf('?') > 0) {
                     url = this.currentPage.url.substring(0, this.currentPage.url.lastIndexOf('/', this.currentPage.url.indexOf('?')) + 1) + url;
                  } else {
                     url = this.currentPage.url.substring(0, this.currentPage.url.lastIndexOf('/') + 1) + url;
                  }
               } else {
                  url = "http://" + host[0] + ":" + host[1] + host[4] + "/" + url;
               }
            }
         } else {
            url = "http://" + host[0] + ":" + host[1] + host[4] + "/" + url;
         }
      }

      return url;
   }

   public final String expandSkinVars(String url) {
      if(url == null) {
         return null;
      }

      if(url.indexOf('%') == -1) {
         return url;
      }

      int queryStart = url.indexOf('?');
      String query = "";
      String path;
      if(queryStart > 0) {
         path = url.substring(0, url.indexOf('?'));
         query = url.substring(url.indexOf('?'));
      } else {
         path = url;
      }

      boolean endsWithMarker = false;
      if(path.lastIndexOf('%') == path.length() - 1) {
         endsWithMarker = true;
      }

      String[] parts = TextUtils.splitText("%", path);
      String result = "";
      // odd parts are skin variable names enclosed in '%'
      if(endsWithMarker && parts.length % 2 == 0 || !endsWithMarker && parts.length % 2 != 0) {
         for(int i = 0; i < parts.length; ++i) {
            if(i % 2 != 0) {
               String value;
               if(this.skinMap == null) {
                  value = "";
               } else if((value = (String)this.skinMap.get(parts[i])) == null) {
                  value = "";
               }

               result = result + value;
            } else {
               result = result + parts[i];
            }
         }

         url = result + query;
      }

      return url;
   }

   /**
    * Stores the session for the host and port of currentUrl, which is the URL last passed to
    * parsePage, so it must run during or after that page's parse.
    */
   public final void storeCookie(String session) {
      if(this.currentUrl != null && session != null) {
         if(this.cookieStore == null) {
            this.cookieStore = new HashMap();
         }

         ParsedUrl parsed = new ParsedUrl(this.currentUrl);
         this.cookieStore.put(parsed.host + ":" + parsed.port, session);
      }
   }

   /**
    * Parses markup into a PageInfo. A non-blank onload script is run instead, and null is
    * returned. A parse error or missing page yields an empty placeholder page, which showPage then
    * reports as having no content unless it carries a redirect URL.
    */
   private PageInfo parsePage(PageParser pageParser, InputStream in, String url, byte[] responseKey, byte[] responseData) {
      try {
         String bufferSize;
         if((bufferSize = this.getSettingValue("cli-buffersize", true)) != null) {
            // an invalid buffer size skips parsing
            Integer.parseInt(bufferSize);
         }

         this.currentUrl = url;
         pageParser.parse(in, this, responseKey, responseData);
      } catch(Exception e) {
      }

      if(pageParser != null && pageParser.onLoadScript != null && pageParser.onLoadScript.trim().length() > 0) {
         this.executeAction(pageParser.onLoadScript);
         return null;
      }

      if(pageParser != null && pageParser.errorMessage == null && pageParser.currentPage != null) {
         PageInfo page = new PageInfo(this);
         if(pageParser.redirectTarget != null && pageParser.redirectTarget.trim().length() > 0) {
            // A redirect target from the markup is resolved against the page that is still
            // current, so the new page records where it really came from.
            page.url = this.resolveUrl(pageParser.redirectTarget);
         } else {
            page.url = url;
         }

         page.pageId = pageParser.cacheId;
         page.screen = pageParser.currentPage;
         page.forms = pageParser.formList;
         page.cacheMode = pageParser.cacheFlag;
         page.vars = pageParser.params;
         page.isFavoritesPage = pageParser.isFavoritesPage;
         page.hasFundChart = pageParser.hasFundChart;
         page.hasKLine = pageParser.hasKLine;
         page.redirectUrl = pageParser.redirectUrl;
         page.keyNames = pageParser.keyNames;
         page.keyActions = pageParser.keyActions;
         return page;
      }

      PageInfo page = new PageInfo(this);
      page.url = null;
      page.screen = new ContainerScreen("信息提示", PageParser.rootStyle);
      page.forms = null;
      page.cacheMode = "false";
      page.vars = null;
      page.isFavoritesPage = false;
      page.hasFundChart = false;
      page.hasKLine = false;
      if(pageParser != null) {
         page.redirectUrl = pageParser.redirectUrl;
      }

      page.keyNames = null;
      page.keyActions = null;
      return page;
   }

   /**
    * Back stops all refresh work, steps to the previous cached page and returns the current
    * screen's items to ObjectPool. When that page was cached with mode "update", it is fetched
    * again instead of being shown from memory. Exit asks for confirmation through the script, and
    * switch moves a tabbed screen to its next tab.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if(command.equals(this.backCommand)) {
         if(this.currentPage != null) {
            this.currentPage.autoRefresh = false;
         }

         if(this.requestQueue != null) {
            this.requestQueue.clear();
         }

         if(this.tickThread != null) {
            this.tickThread.clear();
         }

         this.refreshPages.clear();
         PageInfo previous;
         // When the current page is the stack top it is popped first; a page that was never cached
         // is not on the stack, so the top itself is where back goes.
         if((previous = (PageInfo)this.pageStack.last()).equals(this.currentPage)) {
            this.pageStack.removeAt(this.pageStack.size() - 1);
            previous = (PageInfo)this.pageStack.last();
         }

         if(previous != null) {
            if(previous.cacheMode.equals("update")) {
               this.openUrl(previous.url, null, "update");
               return;
            }

            ObjectPool.getInstance().releaseItems(this.currentPage.screen.content.getItems());
            ObjectPool.getInstance().release(this.currentPage.screen);
            if(previous.screen.table != null && sharedCache.containsKey(previous.screen.table.id)) {
               previous.screen.table = (InfoMarquee)sharedCache.get(previous.screen.table.id);
               if(previous.screen.table.getItemCount() > 0) {
                  previous.screen.tableMode = true;
               } else {
                  previous.screen.tableMode = false;
               }
            }

            this.displayPage(previous);
         }

         return;
      }

      if(command.equals(this.exitCommand)) {
         this.executeAction("confirm(是否退出应用程序？, exitapp(), )");
         return;
      }

      if(command == this.switchCommand && this.currentPage.screen instanceof TabScreen) {
         ((TabScreen)this.currentPage.screen).nextTab();
      }
   }

   /**
    * Adds the session traffic to the stored totals, recording "2048" plus a session of 1000 bytes
    * as "3048". These values are read with withTraffic false so they stay in bytes, not kilobytes.
    * Afterwards it saves the chart indicator, stops the threads, writes the settings store and
    * exits even if a step failed.
    */
   public final void exitApp() {
      try {
         ObjectPool.getInstance();
         ObjectPool.reset();
         String sessionSent = this.getStoredValue("brw_up", false);
         String totalSent = this.getSettingValue("sys-sentcounth", false);
         int sent = 0;
         if(totalSent != null && TextUtils.isDigits(totalSent)) {
            sent = Integer.parseInt(totalSent);
         }

         if(sessionSent != null && TextUtils.isDigits(sessionSent)) {
            sent += Integer.parseInt(sessionSent);
         }

         this.setSetting("sys-sentcounth", "" + sent, true);
         String sessionReceived = this.getStoredValue("brw_down", false);
         String totalReceived = this.getSettingValue("sys-recvcounth", false);
         int received = 0;
         if(totalReceived != null && TextUtils.isDigits(totalReceived)) {
            received = Integer.parseInt(totalReceived);
         }

         if(sessionReceived != null && TextUtils.isDigits(sessionReceived)) {
            received += Integer.parseInt(sessionReceived);
         }

         this.setSetting("sys-recvcounth", "" + received, true);
         String indicator = null;
         if(IndicatorChart.indicator == 0) {
            indicator = "macd";
         } else if(IndicatorChart.indicator == 1) {
            indicator = "rsi";
         } else if(IndicatorChart.indicator == 2) {
            indicator = "wr";
         } else if(IndicatorChart.indicator == 3) {
            indicator = "kdj";
         } else if(IndicatorChart.indicator == 4) {
            indicator = "psy";
         }

         // An indicator outside 0 to 4, such as BOLL's 5, leaves indicator null, which setSetting
         // ignores, so the previous stored value stays.
         this.setSetting("sys-zhibiao", indicator, true);
         if(this.loader != null) {
            this.loader.stop();
            this.loader = null;
         }

         if(this.tickThread != null) {
            this.tickThread.stop();
            this.tickThread = null;
         }

         this.saveRmsState();
      } catch(Exception e) {
      }

      this.midlet.exit();
   }

   /**
    * Shows a page that has items or a redirect, and updates history first. A new page removes
    * older single-instance pages (favourites, fund chart, K-line, same pageId) and is pushed only
    * with cacheMode true or update, while an updated page replaces the top entry. Back is offered
    * when there is somewhere to go back to, otherwise exit.
    */
   private void showPage(PageInfo page, boolean isNew) {
      if(page == null) {
         return;
      }

      if(page.screen != null && page.screen.content.getItemCount() > 0 || page.redirectUrl != null && page.redirectUrl.length() > 0) {
         // The first entry is never dropped, so gohome() always has its target; with seven entries
         // index 1 is released and removed before the new page is added.
         if(this.pageStack.size() > 6) {
            PageInfo oldest = (PageInfo)this.pageStack.get(1);
            ObjectPool.getInstance().releaseItems(oldest.screen.content.getItems());
            ObjectPool.getInstance().release(oldest.screen);
            this.pageStack.removeAt(1);
         }

         if(isNew) {
            if(page.isFavoritesPage) {
               for(int i = 0; i < this.pageStack.size(); ++i) {
                  if(((PageInfo)this.pageStack.get(i)).isFavoritesPage) {
                     this.pageStack.removeAt(i);
                     break;
                  }
               }
            }

            if(page.hasFundChart) {
               for(int i = 0; i < this.pageStack.size(); ++i) {
                  if(((PageInfo)this.pageStack.get(i)).hasFundChart) {
                     this.pageStack.removeAt(i);
                     break;
                  }
               }
            }

            if(page.hasKLine) {
               for(int i = 0; i < this.pageStack.size(); ++i) {
                  if(((PageInfo)this.pageStack.get(i)).hasKLine) {
                     this.pageStack.removeAt(i);
                     break;
                  }
               }
            }

            if(page.pageId != null) {
               for(int i = 0; i < this.pageStack.size(); ++i) {
                  PageInfo other;
                  if((other = (PageInfo)this.pageStack.get(i)).pageId != null && other.pageId.equals(page.pageId)) {
                     this.pageStack.removeAt(i);
                     break;
                  }
               }
            }

            if(page.cacheMode.equals("true") || page.cacheMode.equals("update")) {
               this.pageStack.add(page);
            }
         } else {
            if(page.pageId != null) {
               // The top entry is left out of the search because it is about to be replaced by
               // this page anyway.
               for(int i = 0; i < this.pageStack.size() - 1; ++i) {
                  PageInfo other;
                  if((other = (PageInfo)this.pageStack.get(i)).pageId != null && other.pageId.equals(page.pageId)) {
                     this.pageStack.removeAt(i);
                     break;
                  }
               }
            }

            if(page.cacheMode.equals("true") || page.cacheMode.equals("update")) {
               if(this.pageStack.size() > 0) {
                  this.pageStack.setAt(this.pageStack.size() - 1, page);
               } else {
                  this.pageStack.add(page);
               }
            }
         }

         if(this.pageStack.size() > 1) {
            page.screen.addCommand(this.backCommand);
         } else if(this.pageStack.size() == 1 && !this.pageStack.get(0).equals(page)) {
            page.screen.addCommand(this.backCommand);
         } else {
            page.screen.addCommand(this.exitCommand);
         }

         if(page.screen instanceof TabScreen && ((TabScreen)page.screen).getTabCount() > 1) {
            page.screen.addCommand(this.switchCommand);
         }

         try {
            this.displayPage(page);
         } catch(Exception e) {
            // A page that fails to display is taken out of history so back never returns to it.
            this.pageStack.remove(page);
         }

         if(this.splashPage != null && this.connecting) {
            this.connecting = false;
            this.splashPage.setState(3);
            this.splashPage.stop();
            this.splashPage = null;
         }

         return;
      }

      this.showAlert("提示信息", "页面没有内容");
   }

   /**
    * Clamps steps so at most the root stays, shows the target page first, then pops and releases
    * the pages above it. With five pages, back(2) shows index 2 and removes indexes 4 and 3; steps
    * 0 only redisplays the top.
    */
   private void goBack(int steps) {
      if(steps >= this.pageStack.size()) {
         steps = this.pageStack.size() - 1;
      }

      PageInfo target;
      if((target = (PageInfo)this.pageStack.get(this.pageStack.size() - 1 - steps)).screen.table != null && sharedCache.containsKey(target.screen.table.id)) {
         target.screen.table = (InfoMarquee)sharedCache.get(target.screen.table.id);
         if(target.screen.table.getItemCount() > 0) {
            target.screen.tableMode = true;
         } else {
            target.screen.tableMode = false;
         }
      }

      this.displayPage(target);

      for(int i = 0; i < steps; ++i) {
         PageInfo top = (PageInfo)this.pageStack.get(this.pageStack.size() - 1);
         ObjectPool.getInstance().releaseItems(top.screen.content.getItems());
         ObjectPool.getInstance().release(top.screen);
         this.pageStack.removeAt(this.pageStack.size() - 1);
      }
   }

   /**
    * Hides the old loading alert and stops its refresh before switching. A page with a redirect
    * never becomes current but opens the redirect instead. Only a ScrollableScreen is put on the
    * display, runs its onload script and installs its key bindings into PageParser's shared lists.
    */
   private void displayPage(PageInfo page) {
      if(this.currentPage != null && this.currentPage.screen != null) {
         this.currentPage.screen.hideAlert();
         this.currentPage.autoRefresh = false;
      }

      if(page != null) {
         if(page.redirectUrl != null && page.redirectUrl.length() > 0) {
            this.openUrl(page.redirectUrl, null, "new");
            return;
         }

         if(page.screen != null) {
            this.currentPage = page;
            if(page.screen instanceof ScrollableScreen) {
               Repainter.show(Parser.display, page.screen);
               if(page.screen.tag != null) {
                  ItemEvent event = new ItemEvent("Form");
                  event.type = "Onload";
                  event.onloadAction = page.screen.tag;
                  this.onEvent(event);
               }

               if(page.keyNames != null && page.keyNames.size() > 0) {
                  PageParser.savedKeyNames.clear();
                  PageParser.savedKeyActions.clear();
                  PageParser.copyList(page.keyNames, PageParser.savedKeyNames);
                  PageParser.copyList(page.keyActions, PageParser.savedKeyActions);
               }
            }
         }
      }
   }

   public final void closeDialog() {
      if(this.currentPage != null && this.currentPage.screen != null) {
         Repainter.show(Parser.display, this.currentPage.screen);
      }
   }

   private void showAlert(String title, String text) {
      if(this.currentPage != null && this.currentPage.screen != null) {
         this.currentPage.screen.hideAlert();
      }

      AlertScreen alert = new AlertScreen(title, text, null, Theme.alertStyle);
      if(this.currentPage != null && this.currentPage.screen != null) {
         AlertScreen.show(Parser.display, alert, this.currentPage.screen);
         return;
      }

      AlertScreen.show(Parser.display, alert, null);
   }

   /**
    * Runs one script action, or a "|"-separated chain, for example
    * "save(file)|alert(done,2,3000)". Each piece gets a closing ")" if it lacks one and loses a
    * leading comma. A single action must end with ")", and is then matched on its short or long
    * name prefix; unknown names do nothing.
    */
   public final void executeAction(String action) {
      if(action == null || action.trim().length() <= 0) {
         return;
      }

      String[] actions;
      if((actions = TextUtils.splitText("|", action)) != null && actions.length > 1) {
         for(int i = 0; i < actions.length; ++i) {
            String single = actions[i];
            if(actions[i].indexOf(")") <= 0) {
               single = single + ")";
            }

            if(actions[i].startsWith(",")) {
               single = single.substring(1);
            }

            this.executeAction(single);
         }

         return;
      }

      if(!action.endsWith(")")) {
         return;
      }

      if(action.startsWith("hide(")) {
         this.hideItems(action);
         return;
      }

      if(action.startsWith("fw(") || action.startsWith("forward(")) {
         this.forward(action);
         return;
      }

      if(action.startsWith("gh(") || action.startsWith("gohome(")) {
         this.goBack(this.pageStack.size() - 1);
         return;
      }

      // Builds the form's URL; a required text field left empty throws "textfield not null.",
      // which shows a prompt. A result ending in ")" is itself an action and is run rather than
      // opened, and post forms send form.body.
      if(action.startsWith("st(") || action.startsWith("submit(")) {
         String formName;
         if(action.startsWith("submit(")) {
            formName = action.substring(7, action.length() - 1);
         } else {
            formName = action.substring(3, action.length() - 1);
         }

         UrlRequest form;
         if(this.currentPage != null && (form = this.currentPage.findForm(formName)) != null) {
            String target = null;

            try {
               target = form.buildUrl();
            } catch(Exception e) {
               if(e.getMessage().equals("textfield not null.")) {
                  this.showAlert("提示", "输入框不能为空");
                  return;
               }
            }

            if(form.method != null && form.method.toLowerCase().equals("post")) {
               if(target.trim().endsWith(")")) {
                  this.executeAction(target);
                  return;
               }

               this.openUrl(target, form.body, "new");
               return;
            }

            if(target.trim().endsWith(")")) {
               this.executeAction(target);
               return;
            }

            this.openUrl(target, null, "new");
         }

         return;
      }

      if(action.startsWith("rs(") || action.startsWith("reset(") || action.startsWith("clear(")) {
         String formName;
         if(action.startsWith("reset(")) {
            formName = action.substring(6, action.length() - 1);
         } else if(action.startsWith("rs(")) {
            formName = action.substring(3, action.length() - 1);
         } else {
            formName = action.substring(6, action.length() - 1);
         }

         if(this.currentPage != null) {
            this.currentPage.findForm(formName).clearValues();
         }

         return;
      }

      // back(n) accepts only all-digit counts; anything else is ignored.
      if(action.startsWith("bk(") || action.startsWith("back(")) {
         String steps;
         if(action.startsWith("back(")) {
            steps = action.substring(5, action.length() - 1);
         } else {
            steps = action.substring(3, action.length() - 1);
         }

         if(TextUtils.isDigits(steps)) {
            this.goBack(Integer.parseInt(steps));
         }

         return;
      }

      // With an interval, the current page reloads on a timer every that many seconds, so "15"
      // schedules 15000 ms. An empty argument reloads the current URL once with action refresh,
      // which replaces the top history entry.
      if(action.startsWith("rf(") || action.startsWith("refresh(")) {
         String interval;
         if(action.startsWith("refresh(")) {
            interval = action.substring(8, action.length() - 1).trim();
         } else {
            interval = action.substring(3, action.length() - 1).trim();
         }

         if(interval != null && interval.length() > 0) {
            // A "#system.name" interval is read from that setting and reduced by substring: a
            // value containing 5 but not 15 becomes 5, then 10, 15 and 30 are checked in that
            // order. The manual-refresh text stops here, and any other non-number is ignored.
            if(interval.indexOf("#system") >= 0) {
               String name = interval.substring(interval.indexOf("system.") + 7);
               if((interval = this.getSettingValue(name, true)) == null) {
                  return;
               }

               if(interval.indexOf("5") >= 0 && interval.indexOf("15") < 0) {
                  interval = "5";
               } else if(interval.indexOf("10") >= 0) {
                  interval = "10";
               } else if(interval.indexOf("15") >= 0) {
                  interval = "15";
               } else if(interval.indexOf("30") >= 0) {
                  interval = "30";
               } else if(interval.equals("手动刷新")) {
                  return;
               }
            }

            if(TextUtils.isDigits(interval)) {
               PageInfo page;
               if(!(page = this.currentPage).autoRefresh) {
                  page.autoRefresh = true;
               }

               this.scheduleRefresh(Integer.parseInt(interval) * 1000, page);
            }

            return;
         }

         if(this.currentPage != null && this.currentPage.url != null) {
            this.openUrlInternal(this.currentPage.url, null, true, "refresh");
         }

         return;
      }

      // update(url) fetches with action update, so showPage puts the result in place of the top
      // history entry instead of pushing it.
      if(action.startsWith("ud(") || action.startsWith("update(")) {
         String target;
         if(action.startsWith("update(")) {
            target = action.substring(7, action.length() - 1);
         } else {
            target = action.substring(3, action.length() - 1);
         }

         this.openUrl(target, null, "update");
         return;
      }

      if(action.startsWith("show(")) {
         this.showItems(action);
         return;
      }

      if(action.startsWith("al(") || action.startsWith("alert(")) {
         String args;
         if(action.startsWith("alert(")) {
            args = action.substring(6, action.length() - 1);
         } else {
            args = action.substring(3, action.length() - 1);
         }

         // alert(text,type,timeout)
         String[] parts;
         if((parts = TextUtils.splitText(",", args)).length == 3 && (parts[1] == null || TextUtils.isDigits(parts[1])) && (parts[2] == null || TextUtils.isDigits(parts[2]))) {
            String text = parts[0];
            // Type 1 or empty is an error alert, 2 info, 3 warning and 4 confirmation; a non-zero
            // third value becomes the alert timeout.
            int kind = Integer.parseInt(parts[1].length() <= 0 ? "1" : parts[1]);
            AlertType type = AlertType.INFO;
            if(kind == 1) {
               type = AlertType.ERROR;
            } else if(kind == 2) {
               type = AlertType.INFO;
            } else if(kind == 3) {
               type = AlertType.WARNING;
            } else if(kind == 4) {
               type = AlertType.CONFIRMATION;
            }

            int timeout = Integer.parseInt(parts[2].length() <= 0 ? "0" : parts[2]);
            AlertScreen alert = new AlertScreen("提示", text, null, type);
            if(timeout != 0) {
               alert.setTimeout(timeout);
            }

            if(this.currentPage != null && this.currentPage.screen != null) {
               AlertScreen.show(Parser.display, alert, this.currentPage.screen);
               return;
            }

            AlertScreen.show(Parser.display, alert, null);
         }

         return;
      }

      if(action.startsWith("cf(") || action.startsWith("confirm(")) {
         String args;
         if(action.startsWith("confirm(")) {
            args = action.substring(8, action.length() - 1);
         } else {
            args = action.substring(3, action.length() - 1);
         }

         // confirm(message,okAction,cancelAction)
         String[] parts;
         // splitTextBetween keeps commas inside parentheses together, so
         // "confirm(Delete?,localdelstock(stock),back())" yields the message and two whole actions
         // for the dialog's OK and back commands.
         if((parts = TextUtils.splitTextBetween(",", "(", ")", args)) != null) {
            String message = null;
            if(parts.length > 0) {
               message = parts[0];
            }

            String okAction;
            if(parts.length >= 2) {
               okAction = parts[1];
            } else {
               okAction = null;
            }

            String cancelAction;
            if(parts.length >= 3) {
               cancelAction = parts[2];
            } else {
               cancelAction = null;
            }

            AlertScreen dialog = new ConfirmAlert(this, "确认提示", message, null, AlertType.CONFIRMATION, Theme.alertStyle, okAction, cancelAction);
            dialog.addCommand(new Command("确定", Command.OK, 1));
            dialog.addCommand(new Command("返回", Command.BACK, 1));
            if(this.currentPage != null && this.currentPage.screen != null) {
               AlertScreen.show(Parser.display, dialog, this.currentPage.screen);
            } else {
               AlertScreen.show(Parser.display, dialog, null);
            }

            this.dialogOpen = true;
         }

         return;
      }

      // When a table, or a table inside the selected tab, has focus, the text "row" in the URL is
      // replaced by the encoded row data followed by "num:<index>;", so selected row 3 appends
      // "num:3;". Without such focus the action acts as forward(url).
      if(action.startsWith("gw(") || action.startsWith("gettablerow(")) {
         String url;
         if(action.startsWith("gettablerow(")) {
            url = action.substring(12, action.length() - 1);
         } else {
            url = action.substring(3, action.length() - 1);
         }

         if(this.currentPage.screen == null || !(this.currentPage.screen.getFocusedItem() instanceof TableView) && !(this.currentPage.screen.getFocusedItem() instanceof TabGroup)) {
            this.forward("forward(" + url + ")");
            return;
         }

         try {
            if(this.currentPage.screen.getFocusedItem() instanceof TableView) {
               String rowIndex = "num:" + ((TableView)this.currentPage.screen.getFocusedItem()).getSelectedIndex() + ";";
               url = TextUtils.replaceAll(url, "row", TextUtils.urlEncode(((TableView)this.currentPage.screen.getFocusedItem()).getRowData() + rowIndex, "UTF-8"));
            } else {
               if(!(this.currentPage.screen.getFocusedItem() instanceof TabGroup)) {
                  return;
               }

               TabGroup tabs;
               Item content;
               if((content = (tabs = (TabGroup)this.currentPage.screen.getFocusedItem()).tabs[tabs.selectedIndex].getContent()) instanceof TableView) {
                  String rowIndex = "num:" + ((TableView)content).getSelectedIndex() + ";";
                  url = TextUtils.replaceAll(url, "row", TextUtils.urlEncode(((TableView)content).getRowData() + rowIndex, "UTF-8"));
               }
            }
         } catch(Exception e) {
         }

         this.openUrl(url, null, "new");
         return;
      }

      // Deletes the settings store and empties both maps without restoring defaults, so every
      // setting reads null until set again; on the next start the missing init marker makes
      // config.j2me and the defaults load afresh.
      if(action.startsWith("cr(") || action.startsWith("clearapp(")) {
         RecordStoreHelper.deleteStore(this.getSettingValue("cli-rmsfilename", true) + "param");
         activeSettings.clear();
         activeSettings = new HashMap();
         this.savedSettings.clear();
         this.savedSettings = new HashMap();
         return;
      }

      // Resets like clearapp but reapplies config.j2me and the defaults at once, keeping connect
      // type, last host choice, run count and the session's random id; any of those that was null
      // stays unset, since setSetting ignores null values.
      if(action.startsWith("ra(") || action.startsWith("resetapp(")) {
         RecordStoreHelper.deleteStore(this.getSettingValue("cli-rmsfilename", true) + "param");
         String connectType = this.getSettingValue("sys-connecttype", true);
         String lastChoice = this.getSettingValue("sys-last-choice", true);
         String execCount = this.getSettingValue("sys-execcount", true);
         activeSettings.clear();
         activeSettings = new HashMap();
         this.savedSettings.clear();
         this.savedSettings = new HashMap();
         this.reloadDefaults();
         this.setSetting("sys-connecttype", connectType, true);
         this.setSetting("sys-last-choice", lastChoice, true);
         this.setSetting("sys-execcount", execCount, true);
         this.setSetting("sys-random", this.randomId, true);
         return;
      }

      if(action.startsWith("sr(") || action.startsWith("saverms(")) {
         this.saveRmsState();
         return;
      }

      // Maps indicator names to chart types: MACD 0, RSI 1, WR 2, KDJ 3, PSY 4 and BOLL 5, the
      // first five matching the names exitApp stores; other names change nothing.
      if(action.startsWith("zb(") || action.startsWith("zhibiao(")) {
         if((action.startsWith("zhibiao(") || action.startsWith("zb(")) && this.currentPage.screen != null && this.currentPage.screen.getFocusedItem() instanceof IndicatorChart) {
            String name;
            if((name = action.substring(action.indexOf("(") + 1, action.length() - 1).trim()) == null) {
               name = "MACD";
            }

            IndicatorChart chart = (IndicatorChart)this.currentPage.screen.getFocusedItem();
            if(name.equals("MACD")) {
               chart.setIndicatorType(0);
               return;
            }

            if(name.equals("PSY")) {
               chart.setIndicatorType(4);
               return;
            }

            if(name.equals("BOLL")) {
               chart.setIndicatorType(5);
               return;
            }

            if(name.equals("KDJ")) {
               chart.setIndicatorType(3);
               return;
            }

            if(name.equals("RSI")) {
               chart.setIndicatorType(1);
               return;
            }

            if(name.equals("WR")) {
               chart.setIndicatorType(2);
            }
         }

         return;
      }

      // Searches the whole item tree of the current screen, moves focus to the item with that id
      // and repaints; an unknown id is ignored.
      if(action.startsWith("fc(") || action.startsWith("focus(")) {
         String id;
         if(action.startsWith("focus(")) {
            id = action.substring(6, action.length() - 1);
         } else {
            id = action.substring(3, action.length() - 1);
         }

         Item item;
         if((item = this.findItem(id, this.currentPage.screen.content.getItems())) != null) {
            this.currentPage.screen.selectItem(item);
            Repainter.requestRepaint(this.currentPage.screen);
         }

         return;
      }

      if(action.startsWith("sf(") || action.startsWith("setfont(")) {
         String size;
         if(action.startsWith("setfont(")) {
            size = action.substring(8, action.length() - 1);
         } else {
            size = action.substring(3, action.length() - 1);
         }

         // Only the three named sizes are accepted, and the chosen one is both stored and applied
         // immediately.
         if(size.equals("小字体") || size.equals("中字体") || size.equals("大字体")) {
            this.setSetting("sys-fontsize", size, true);
            Theme.getInstance();
            Theme.setFontSize(size);
         }

         return;
      }

      // Opens a separate input screen whose CodeInputListener receives the panel and the target
      // action text from the parentheses.
      if(action.startsWith("kp(") || action.startsWith("keyboardinput(")) {
         String target = action.substring(action.indexOf("(") + 1, action.length() - 1);
         ContainerScreen screen = new ContainerScreen(null, Theme.dialogStyle);
         TextInputPanel panel = new TextInputPanel();
         screen.addWidget(panel);
         screen.setCommandListener(new CodeInputListener(this, panel, target));
         Repainter.show(Display.getDisplay(this.midlet), screen);
         this.keyboardOpen = true;
         return;
      }

      if(action.startsWith("exitapp(")) {
         this.exitApp();
         return;
      }

      // Stores the focused form field's name and value. Scope "file" writes only to savedSettings,
      // so the change is persisted but takes effect after a restart; any other scope applies it
      // now as well.
      if(action.startsWith("sa(") || action.startsWith("save(")) {
         String scope;
         if((scope = action.substring(action.indexOf("(") + 1, action.length() - 1)) == null || scope.length() <= 0) {
            scope = "all";
         }

         if(this.currentPage.screen != null && this.currentPage.screen.getFocusedItem() instanceof FormField) {
            FormField field = (FormField)this.currentPage.screen.getFocusedItem();
            String name = field.getName();
            String value = field.getValue();
            if(name != null && value != null) {
               if(scope.equals("file")) {
                  this.setSetting(name, value, false);
                  return;
               }

               this.setSetting(name, value, true);
            }
         }

         return;
      }

      // Works on the first form of the page and its first three text editors. It submits only when
      // the first holds six characters and either it or the second differs from its initial value,
      // filling the template with their encoded values, the focused item id and codechange 1 when
      // the first field changed, else 0.
      if(action.startsWith("sm(") || action.startsWith("specialsubmit(")) {
         String template;
         if(action.startsWith("specialsubmit(")) {
            template = action.substring(14, action.length() - 1);
         } else {
            template = action.substring(3, action.length() - 1);
         }

         UrlRequest form;
         if(this.currentPage != null && (form = (UrlRequest)this.currentPage.forms.get(0)) != null) {
            TextEditor codeField = (TextEditor)form.fields.get(0);
            TextEditor secondField = (TextEditor)form.fields.get(1);
            TextEditor thirdField = (TextEditor)form.fields.get(2);
            if(codeField == null || secondField == null || thirdField == null) {
               return;
            }

            boolean changed = false;
            boolean codeChanged = false;
            if(codeField.getValue().length() == 6) {
               if(!codeField.initialValue.equals(codeField.getValue())) {
                  changed = true;
                  codeChanged = true;
               } else if(!secondField.initialValue.equals(secondField.getValue())) {
                  changed = true;
               }

               if(changed) {
                  String url = TextUtils.replaceAll(template, codeField.getName(), TextUtils.urlEncode(codeField.getValue(), "UTF-8"));
                  url = TextUtils.replaceAll(url, secondField.getName(), TextUtils.urlEncode(secondField.getValue(), "UTF-8"));
                  url = TextUtils.replaceAll(url, thirdField.getName(), TextUtils.urlEncode(thirdField.getValue(), "UTF-8"));
                  url = TextUtils.replaceAll(url, "id", TextUtils.urlEncode(this.currentPage.screen.getFocusedItem().getId(), "UTF-8"));
                  if(codeChanged) {
                     url = TextUtils.replaceAll(url, "codechange", "1");
                  } else {
                     url = TextUtils.replaceAll(url, "codechange", "0");
                  }

                  this.openUrl(url, null, "new");
               }
            }
         }

         return;
      }

      // delmystock(kind,code) removes one code from the current list of that kind; kinds other
      // than stock and fund are ignored.
      if(action.startsWith("ds(") || action.startsWith("delmystock(")) {
         String args;
         if(action.startsWith("delmystock(")) {
            args = action.substring(11, action.length() - 1);
         } else {
            args = action.substring(3, action.length() - 1);
         }

         String[] parts;
         if(!(parts = TextUtils.splitText(",", args))[0].trim().equals("stock")) {
            if(parts[0].trim().equals("fund")) {
               this.removeCode(currentCode, parts[1], "fund");
            }

            return;
         }

         this.removeCode(currentCode, parts[1], "stock");
         return;
      }

      // Reads the code from the named column of the selected row, removes that row from the
      // focused table, or the table in the selected tab, and then removes the code from the saved
      // list of the given kind.
      if(action.startsWith("dl(") || action.startsWith("delmystocklist(")) {
         String args;
         if(action.startsWith("delmystocklist(")) {
            args = action.substring(15, action.length() - 1);
         } else {
            args = action.substring(3, action.length() - 1);
         }

         String[] parts;
         if((parts = TextUtils.splitText(",", args))[0] != null && parts[1] != null) {
            if(this.currentPage.screen != null && (this.currentPage.screen.getFocusedItem() instanceof TableView || this.currentPage.screen.getFocusedItem() instanceof TabGroup)) {
               try {
                  String code = null;
                  if(this.currentPage.screen.getFocusedItem() instanceof TableView) {
                     code = ((TableView)this.currentPage.screen.getFocusedItem()).getSelectedValue(parts[1]);
                     ((TableView)this.currentPage.screen.getFocusedItem()).removeRow(((TableView)this.currentPage.screen.getFocusedItem()).getSelectedIndex());
                  } else {
                     TabGroup tabs;
                     Item content;
                     if(this.currentPage.screen.getFocusedItem() instanceof TabGroup && (content = (tabs = (TabGroup)this.currentPage.screen.getFocusedItem()).tabs[tabs.selectedIndex].getContent()) instanceof TableView) {
                        code = ((TableView)content).getSelectedValue(parts[1]);
                        ((TableView)content).removeRow(((TableView)content).getSelectedIndex());
                     }
                  }

                  if(!parts[0].trim().equals("stock")) {
                     if(parts[0].trim().equals("fund")) {
                        this.removeCode(currentCode, code, "fund");
                     }

                     return;
                  }

                  this.removeCode(currentCode, code, "stock");
               } catch(Exception e) {
                  e.printStackTrace();
               }
            }
         }

         return;
      }

      if(action.startsWith("da(") || action.startsWith("delmystockAll(") || action.startsWith("delmystockall(")) {
         this.deleteAllStocks(action);
         return;
      }

      if(action.startsWith("localdelstock(")) {
         this.localDeleteStock(action);
         return;
      }

      // Passes the argument unresolved to the platform, so it must already be a full address.
      if(action.startsWith("os(") || action.startsWith("opensystembrowser(")) {
         String url;
         if(action.startsWith("opensystembrowser(")) {
            url = action.substring(18, action.length() - 1);
         } else {
            url = action.substring(3, action.length() - 1);
         }

         try {
            if(this.currentPage != null && this.currentPage.screen != null) {
               this.currentPage.screen.hideAlert();
            }

            this.midlet.platformRequest(url);
         } catch(ConnectionNotFoundException e) {
            return;
         }

         return;
      }

      // stocksubmit(x,id) makes the value of the form field with that id the current list key,
      // which selects the watch list that later reads and deletes use.
      if(action.startsWith("ss(") || action.startsWith("stocksubmit")) {
         String args;
         if(action.startsWith("stocksubmit(")) {
            args = action.substring(12, action.length() - 1);
         } else {
            if(!action.startsWith("ss(")) {
               return;
            }

            args = action.substring(3, action.length() - 1);
         }

         String[] parts;
         Item item;
         if((parts = TextUtils.splitText(",", args)) != null && parts.length == 2 && (item = this.findItem(parts[1], this.currentPage.screen.content.getItems())) != null && item instanceof FormField) {
            currentCode = ((FormField)item).getValue();
         }

         return;
      }

      if(action.startsWith("specialforward(")) {
         // specialforward(value?first:second,firstUrl,secondUrl,defaultUrl)
         String[] parts = TextUtils.splitText(",", action.substring(15, action.length() - 1));

         try {
            String current;
            // Example: "#system.sys-connecttype?net:wap,/a,/b,/c" reads sys-connecttype and opens
            // /a for "net", /b for "wap" and /c when the setting is missing; any other value opens
            // nothing.
            if(parts[0].indexOf("#system.") >= 0) {
               String name = parts[0].substring(parts[0].indexOf("system.") + 7, parts[0].indexOf("?"));
               current = this.getSettingValue(name, true);
            } else {
               current = parts[0].substring(0, parts[0].indexOf("?"));
            }

            if(current == null) {
               this.openUrl(parts[3], null, "new");
               return;
            }

            String first = parts[0].substring(parts[0].indexOf("?") + 1, parts[0].indexOf(":"));
            String second = parts[0].substring(parts[0].indexOf(":") + 1);
            if(!current.equals(first)) {
               if(current.equals(second)) {
                  this.openUrl(parts[2], null, "new");
               }

               return;
            }

            this.openUrl(parts[1], null, "new");
         } catch(Exception e) {
         }

         return;
      }

      // Opens the host selection page without the start-up next button, with choices saved to the
      // file only.
      if(action.startsWith("osp(") || action.startsWith("opensetpage")) {
         if(action.startsWith("opensetpage(") || action.startsWith("osp(")) {
            this.showPage(this.buildHostSelect(false), true);
         }

         return;
      }

      // Zeroes the session and stored traffic counters and records the reset time in GMT+8 as
      // year-month-day hour:minute, with fields padded to two digits, so 9 hours 5 minutes reads
      // "09:05".
      if(action.startsWith("rnd(") || action.startsWith("resetnetdata(")) {
         this.putStoredValue("brw_up", "0");
         this.setSetting("sys-sentcounth", "0", true);
         this.putStoredValue("brw_down", "0");
         this.setSetting("sys-recvcounth", "0", true);
         Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
         calendar.setTime(new Date(System.currentTimeMillis()));
         int hour = calendar.get(Calendar.HOUR_OF_DAY);
         int minute = calendar.get(Calendar.MINUTE);
         int month = calendar.get(Calendar.MONTH) + 1;
         int day = calendar.get(Calendar.DAY_OF_MONTH);
         this.setSetting("sys-flux-rsttime", calendar.get(Calendar.YEAR) + "-" + (month > 9 ? "" + month : "0" + month) + "-" + (day > 9 ? "" + day : "0" + day) + " " + (hour > 9 ? "" + hour : "0" + hour) + ":" + (minute > 9 ? "" + minute : "0" + minute), true);
         return;
      }

      // Brings the loading screen back and advances it to state 2, as the start-up host page's
      // next button does.
      if(action.startsWith("splashnext(")) {
         if(this.splashPage != null) {
            Repainter.show(Parser.display, this.splashPage);
            this.splashPage.setState(2);
         }
      }
   }

   /**
    * quickinput(target) opens a six-character code entry that starts with the digit of the key
    * that was pressed; when full, onValueChanged runs the target with the code substituted. Keys
    * other than 0 to 9 start it empty, and every other action goes to executeAction.
    */
   public final void runKeyAction(String action, int keyCode, int gameAction) {
      if(action.startsWith("qp(") || action.startsWith("quickinput")) {
         String target;
         if(action.startsWith("quickinput(")) {
            target = action.substring(11, action.length() - 1);
         } else {
            if(!action.startsWith("qp(")) {
               return;
            }

            target = action.substring(3, action.length() - 1);
         }

         String digit = "";
         if(keyCode == Canvas.KEY_NUM0) {
            digit = "0";
         } else if(keyCode == Canvas.KEY_NUM1) {
            digit = "1";
         } else if(keyCode == Canvas.KEY_NUM2) {
            digit = "2";
         } else if(keyCode == Canvas.KEY_NUM3) {
            digit = "3";
         } else if(keyCode == Canvas.KEY_NUM4) {
            digit = "4";
         } else if(keyCode == Canvas.KEY_NUM5) {
            digit = "5";
         } else if(keyCode == Canvas.KEY_NUM6) {
            digit = "6";
         } else if(keyCode == Canvas.KEY_NUM7) {
            digit = "7";
         } else if(keyCode == Canvas.KEY_NUM8) {
            digit = "8";
         } else if(keyCode == Canvas.KEY_NUM9) {
            digit = "9";
         }

         TextEditor editor = new TextEditor(null, digit, 6, TextField.ANY, Theme.inputFocusStyle);
         editor.hintText = "code";
         editor.completeAction = target;
         editor.changeListener = this;
         editor.padding = new int[]{2, 0};
         editor.setInputMode(2);
         ConfirmDialog dialog = new CodeInputScreen(this, null, Theme.dialogStyle, editor, target);
         dialog.setTitle(null, (Image)null);
         ConfirmDialog.showDialog(Parser.display, dialog, this.currentPage.screen);
         dialog.setEditor(editor);
         Repainter.show(Parser.display, dialog);
         this.keyboardOpen = true;
         return;
      }

      this.executeAction(action);
   }

   /**
    * For navigation actions only, replaces each occurrence of the field name inside the
    * parentheses with the encoded value: forward(/q.ftl?c=kw) with kw set to 12 becomes
    * forward(/q.ftl?c=12). Other actions run unchanged.
    */
   private void executeWithParam(String action, String name, String value) {
      if((action.startsWith("forward(") || action.startsWith("fw(") || action.startsWith("update(") || action.startsWith("ud(") || action.startsWith("gettablerow(") || action.startsWith("gw(")) && name != null && value != null) {
         action = TextUtils.replaceAll(action.substring(0, action.length() - 1), name, TextUtils.urlEncode(value, "UTF-8")) + ")";
      }

      this.executeAction(action);
   }

   /**
    * Takes the comma-separated ids after "hide(" and hides each matching item; ids not found are
    * skipped.
    */
   private void hideItems(String action) {
      String[] ids = TextUtils.splitText(",", action.substring(5, action.length() - 1));

      for(int i = 0; i < ids.length; ++i) {
         Item item;
         if((item = this.findItem(ids[i], this.currentPage.screen.content.getItems())) != null) {
            item.setVisible(false);
         }
      }
   }

   private void showItems(String action) {
      String[] ids = TextUtils.splitText(",", action.substring(5, action.length() - 1));

      for(int i = 0; i < ids.length; ++i) {
         Item item;
         if((item = this.findItem(ids[i], this.currentPage.screen.content.getItems())) != null) {
            item.setVisible(true);
         }
      }
   }

   private void forward(String action) {
      String url;
      if(action.startsWith("forward(")) {
         url = action.substring(8, action.length() - 1);
      } else {
         if(!action.startsWith("fw(")) {
            return;
         }

         url = action.substring(3, action.length() - 1);
      }

      this.openUrl(url, null, "new");
   }

   /**
    * Runs on the generated delete page. The last field of its first form gives the chosen values
    * as a comma list, and for each value the matching rows are removed from the remembered table
    * and the code from the saved list of the given kind.
    */
   private void localDeleteStock(String action) {
      String kind = action.substring(14, action.length() - 1);
      if(this.deleteTarget != null) {
         try {
            UrlRequest form;
            if((form = (UrlRequest)this.currentPage.forms.get(0)) == null) {
               return;
            }

            String[] selected;
            if((selected = TextUtils.splitText(",", ((FormField)form.fields.last()).getValue())) == null) {
               return;
            }

            for(int i = 0; i < selected.length; ++i) {
               String[] column = this.deleteTarget.getColumn(this.deleteKey);

               for(int row = 0; row < column.length; ++row) {
                  if(column[row].equals(selected[i])) {
                     this.deleteTarget.removeRow(row);
                  }
               }

               if(kind.trim().equals("stock")) {
                  this.removeCode(currentCode, selected[i], "stock");
               } else if(kind.trim().equals("fund")) {
                  this.removeCode(currentCode, selected[i], "fund");
               }
            }
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Lists the focused table's caption and value columns as checkboxes on a generated page whose
    * delete button confirms and then runs localdelstock(kind), or goes back. The table and value
    * column are remembered for that call.
    */
   private void deleteAllStocks(String action) {
      String args;
      if(!action.startsWith("delmystockAll(") && !action.startsWith("delmystockall(")) {
         if(!action.startsWith("da(")) {
            return;
         }

         args = action.substring(3, action.length() - 1);
      } else {
         args = action.substring(14, action.length() - 1);
      }

      // args: kind,captionColumn,valueColumn
      String[] parts = TextUtils.splitText(",", args);
      if(this.currentPage.screen != null && (this.currentPage.screen.getFocusedItem() instanceof TableView || this.currentPage.screen.getFocusedItem() instanceof TabGroup)) {
         try {
            String[] captions = null;
            String[] values = null;
            if(this.currentPage.screen.getFocusedItem() instanceof TableView) {
               captions = ((TableView)this.currentPage.screen.getFocusedItem()).getColumn(parts[1]);
               values = ((TableView)this.currentPage.screen.getFocusedItem()).getColumn(parts[2]);
               this.deleteTarget = (TableView)this.currentPage.screen.getFocusedItem();
               this.deleteKey = parts[2];
            } else {
               TabGroup tabs;
               Item content;
               if(this.currentPage.screen.getFocusedItem() instanceof TabGroup && (content = (tabs = (TabGroup)this.currentPage.screen.getFocusedItem()).tabs[tabs.selectedIndex].getContent()) instanceof TableView) {
                  captions = ((TableView)content).getColumn(parts[1]);
                  values = ((TableView)content).getColumn(parts[2]);
                  this.deleteTarget = (TableView)content;
                  this.deleteKey = parts[2];
               }
            }

            if(captions != null && values != null) {
               String markup = "<hsml> <head title=\"删除自选\" class=\"titlebc,titlefc\"><style href=\"file://%sys-css%/styles.css\" cache=\"true\"/></head><body class=\"bi,mbc,mfc,mfs\"><form id=\"aaa\" action=\"null\"><choicegroup name=\"row\" mode=\"multiple\">";

               for(int i = 0; i < captions.length; ++i) {
                  markup = markup + "<checkbox class=\"fc\" value=\"" + values[i] + "\" caption=\"" + captions[i] + "\" />";
               }

               String page = markup + "</choicegroup></form><button caption=\"删除\" onclick=\"confirm(是否删除?,localdelstock(" + parts[0] + "),back())\"/>" + "<command>" + "<commanditem caption=\"删除\" action=\"confirm(是否删除?,localdelstock(" + parts[0] + "),back())\"/>" + "</command>" + "</body>" + "</hsml>";
               PageParser pageParser = new PageParser();
               ByteArrayInputStream in = new ByteArrayInputStream(page.getBytes("UTF-8"));
               PageInfo info = this.parsePage(pageParser, in, null, null, null);
               if(this.currentPage != null && this.currentPage.host != null) {
                  info.host = this.currentPage.host;
               } else {
                  info.host = this.getSettingValue("sys-curhost", true);
               }

               if(info != null) {
                  this.showPage(info, true);
               }

               in.close();
               pageParser.release();
            }
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Depth-first search through Container and WidgetContainer children. Containers themselves are
    * never matched by id, and the first match in document order wins.
    */
   private Item findItem(String id, Item[] items) {
      if(id != null && items != null) {
         for(int i = 0; i < items.length; ++i) {
            if(items[i] instanceof Container) {
               Item found;
               if((found = this.findItem(id, ((Container)items[i]).getItems())) != null) {
                  return found;
               }
            } else if(items[i] instanceof WidgetContainer) {
               Item found;
               if((found = this.findItem(id, ((WidgetContainer)items[i]).getChildren())) != null) {
                  return found;
               }
            } else if(items[i].getId() != null && items[i].getId().equals(id)) {
               return items[i];
            }
         }

         return null;
      }

      return null;
   }

   public final void showHostSelect() {
      this.showPage(this.buildHostSelect(true), true);
   }

   /**
    * Builds the host selection page from inline markup. At start-up the choice is applied and
    * saved immediately and a next button continues the loading screen; from settings it is saved
    * to the file only, with a restart notice.
    */
   private PageInfo buildHostSelect(boolean atStartup) {
      try {
         String markup = "<hsml cache=\"false\"> <head title=\"站点选择\" class=\"titlebc,titlefc\"> <style href=\"file://%sys-css%/styles.css\" cache=\"true\"/> </head> <body class=\"bi,mbc,mfc,mfs\"> <text class=\"textfcs\">下次启动是否隐藏该界面？</text> ";
         if(atStartup) {
            markup = markup + "<choicegroup name=\"sys-hostset-show\" mode=\"exclusive\" value=\"#system.sys-hostset-show\" onchange=\"save()\"> ";
         } else {
            markup = markup + "<choicegroup name=\"sys-hostset-show\" mode=\"exclusive\" value=\"#system.sys-hostset-show\" onchange=\"save(file)|alert(设置成功，重启后生效,2,3000)\"> ";
         }

         markup = markup + "<radiobox caption=\"显示\" value=\"true\"/> <radiobox caption=\"隐藏\" value=\"false\"/> ";
         markup = markup + "</choicegroup> <br/>";
         markup = markup + "<hostset save=\"true\" /> ";
         if(atStartup) {
            markup = markup + "<br/><button caption=\"下一步\" onclick=\"splashnext()\"/>";
         }

         markup = markup + "</body></hsml>";
         PageParser pageParser = new PageParser();
         PageInfo page = this.parsePage(pageParser, new ByteArrayInputStream(markup.getBytes("UTF-8")), null, null, null);
         pageParser.release();
         return page;
      } catch(Exception e) {
         return null;
      }
   }

   public final void showProxySettings() {
      this.showPage(this.buildProxyPage(), true);
   }

   /**
    * Builds the connect type page from the comma list in cli-connecttype-list, or wap and net when
    * it is absent. The choice is saved to the file only and takes effect after a restart.
    */
   private PageInfo buildProxyPage() {
      try {
         String markup = "<hsml cache=\"false\"> <head title=\"代理设置\" class=\"titlebc,titlefc\"> <style href=\"file://%sys-css%/styles.css\" cache=\"true\"/> </head> <body class=\"bi,mbc,mfc,mfs\"> <text class=\"textfcs\">代理设置:</text> <choicegroup name=\"sys-connecttype\" mode=\"exclusive\" value=\"#system.sys-connecttype\" onchange=\"save(file)|alert(代理设置成功，重启后生效,2,0)\"> ";
         String typeList;
         if((typeList = this.getSettingValue("cli-connecttype-list", true)) == null) {
            markup = markup + "<radiobox caption=\"wap\" value=\"wap\"/> <radiobox caption=\"net\" value=\"net\"/> ";
         } else {
            String[] types;
            int count = (types = TextUtils.splitText(",", typeList)).length;

            for(int i = 0; i < count; ++i) {
               markup = markup + "<radiobox caption=\"" + types[i] + "\" value=\"" + types[i] + "\"/> ";
            }
         }

         markup = markup + "</choicegroup> <a onclick=\"opensetpage()\">站点设置</a><text>提示:如果您是首次使用本软件的用户，无法连接网络，请修改此页面的设置并重启软件进行再次尝试。如果问题仍无法解决，请您检查手机的数据接入设置。(非首次使用本软件的用户，可以尝试进入站点设置中切换站点)</text></body></hsml>";
         PageParser pageParser = new PageParser();
         PageInfo page = this.parsePage(pageParser, new ByteArrayInputStream(markup.getBytes("UTF-8")), null, null, null);
         if(this.currentPage != null && this.currentPage.host != null) {
            page.host = this.currentPage.host;
         } else {
            page.host = this.getSettingValue("sys-curhost", true);
         }

         pageParser.release();
         return page;
      } catch(Exception e) {
         return null;
      }
   }

   /**
    * Repeats the first-run branch of initSettings, used after resetapp has wiped the store.
    */
   private void reloadDefaults() {
      String[] config = this.loadConfig();
      this.setSetting("browse-tag@rms", "init", true);

      for(int i = 0; i < config.length / 2; ++i) {
         this.applySetting(config[i << 1], config[(i << 1) + 1]);
      }

      this.initDefaults();
   }

   /**
    * Writes savedSettings in the count-then-pairs layout that initSettings reads, updating record
    * 1 or creating it when the store is empty; errors are swallowed, so a failed write keeps the
    * old record.
    */
   private void saveRmsState() {
      RecordStoreHelper store = new RecordStoreHelper();
      String rmsName;
      if((rmsName = this.getSettingValue("cli-rmsfilename", true)) == null) {
         rmsName = this.rmsFileName;
      }

      store.openStore(rmsName + "param");

      try {
         int count = this.savedSettings.size();
         Object[] keys = this.savedSettings.keys();
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);
         out.writeInt(count);

         for(int i = 0; i < count; ++i) {
            String key = (String)keys[i];
            Object[] entry = (Object[])this.savedSettings.get(key);
            out.writeUTF((String)entry[0]);
            out.writeUTF((String)entry[1]);
         }

         if(store.recordCount() > 0) {
            store.updateRecord(buffer.toByteArray(), 1);
         } else {
            store.appendRecord(buffer.toByteArray());
         }

         out.close();
         buffer.close();
      } catch(Exception e) {
      }

      store.closeStore();
   }

   /**
    * Stores a setting under its name with '_' replaced by '-', so sys_skin and sys-skin are the
    * same entry. applyNow false puts it only in savedSettings. Encrypted sn values are decrypted
    * as they arrive, and sys-last-choice is copied to sys-curhost. Null names or values are
    * ignored.
    */
   public final void setSetting(String key, String value, boolean applyNow) {
      if(key != null && value != null) {
         if(key.indexOf('_') >= 0) {
            key = key.replace('_', '-');
         }

         if(key.equals("var-sn2-encrypted")) {
            if(this.encMethod == 0 || this.encMethod == 1) {
               sn2 = this.decryptValue(value);
            }
         } else if(key.equals("var-sn3-encrypted")) {
            if(this.encMethod == 0 || this.encMethod == 1) {
               sn3 = this.decryptValue(value);
            }
         } else if(key.equals("sys-enmethod")) {
            // sys-enmethod is kept as its parsed number, so text that is not a number is stored as
            // "-1", and var-random is written again from randomKey.
            this.encMethod = TextUtils.parseIntOr(value, -1);
            value = "" + this.encMethod;
            this.setSetting("var-random", randomKey, true);
         }

         Object[] entry = new Object[4];
         entry[0] = key;
         entry[1] = value;
         if(applyNow) {
            activeSettings.put(key, entry);
         }

         this.savedSettings.put(key, entry);
         if(key.equals("sys-last-choice") && value.length() > 0) {
            this.setSetting("sys-curhost", value, applyNow);
            return;
         }

         if(key.equals("var-sn1-encrypted") && (this.encMethod == 0 || this.encMethod == 1)) {
            sn1 = this.decryptValue(value);
         }
      }
   }

   /**
    * Returns null or empty input as given. Any other input is decrypted with the method in
    * encMethod, and "" is returned when no method applies or decryption throws.
    */
   private String decryptValue(String value) {
      if(value != null && value.length() > 0) {
         String plain = "";

         try {
            if(this.encMethod == 0) {
               plain = ForwardCipher.decrypt(value, "20100726", "20100727", randomKey);
            } else if(this.encMethod == 1) {
               plain = XorBase64Cipher.decrypt("20100726", "20100727", randomKey, value);
            }
         } catch(Exception e) {
         }

         return plain;
      }

      return value;
   }

   public final String getSetting(String key) {
      return this.getSettingValue(key, true);
   }

   /**
    * A few names are computed here; all others, and any computed value that comes out null, are
    * read from activeSettings. For sys-stockcode, a current list key with no entry therefore
    * returns the whole stored setting text. withTraffic matters only for the two traffic counters.
    */
   public final String getSettingValue(String key, boolean withTraffic) {
      String value = null;
      if(key == null) {
         return null;
      }

      if(key.indexOf('_') >= 0) {
         key = key.replace('_', '-');
      }

      if(key.equals("sys-stockcode")) {
         value = (String)stockCodes.get(currentCode);
      } else if(key.equals("sys-fundcode")) {
         value = (String)fundCodes.get(currentCode);
      } else if(key.equals("sys-clientver")) {
         value = "2.3.1.11";
      } else if(key.equals("sys-rowscount")) {
         String stored;
         if((stored = getActiveSetting(key, withTraffic)) == null) {
            if(this.currentPage != null) {
               // Rows that fit the screen: with content height 205 and font height 18, (205 - 5) /
               // (18 + 2) gives 10.
               value = "" + (this.currentPage.screen.getContentHeight() - 5) / (TextUtils.fontHeight(Theme.currentSmallFont) + 2);
            } else {
               value = "10";
            }
         } else {
            value = stored;
         }
      } else if(key.equals("sys-screenw")) {
         String stored;
         // A stored width is used unless it is "0" or "000" or missing while a current screen
         // exists, in which case the live screen width is returned.
         if((stored = getActiveSetting(key, withTraffic)) != null && !stored.trim().equals("000") && !stored.trim().equals("0") || this.currentPage == null || this.currentPage.screen == null) {
            value = stored;
         } else {
            value = "" + this.currentPage.screen.getWidth();
         }
      } else if(key.equals("sys-screenh")) {
         String stored;
         if((stored = getActiveSetting(key, withTraffic)) != null && !stored.trim().equals("000") && !stored.trim().equals("0") || this.currentPage == null || this.currentPage.screen == null) {
            value = stored;
         } else {
            value = "" + this.currentPage.screen.getHeight();
         }
      } else if(key.equals("sys-verify")) {
         // Builds the MD5 digests of the three encrypted sn settings, joined by commas, and keeps
         // each in its verify field.
         Md5 md5 = new Md5();
         this.verify1 = md5.digest(this.getSettingValue("var-sn1-encrypted", true));
         this.verify2 = md5.digest(this.getSettingValue("var-sn2-encrypted", true));
         this.verify3 = md5.digest(this.getSettingValue("var-sn3-encrypted", true));
         value = this.verify1 + "," + this.verify2 + "," + this.verify3;
      }

      if(value != null) {
         return value;
      }

      return getActiveSetting(key, withTraffic);
   }

   private static String getActiveSetting(String key, boolean withTraffic) {
      Object[] entry = (Object[])activeSettings.get(key);
      String value = null;
      // traffic counters are stored in bytes and reported in kilobytes
      if(entry != null && (value = (String)entry[1]) != null && withTraffic && (key.equals("sys-sentcounth") || key.equals("sys-recvcounth"))) {
         String session = "";
         if(key.equals("sys-sentcounth")) {
            session = instance.getStoredValue("brw_up", false);
         } else if(key.equals("sys-recvcounth")) {
            session = instance.getStoredValue("brw_down", false);
         }

         // Example: a stored total of 3000 bytes and a session of 2144 give (3000 + 2144) / 1024 =
         // 5; a session value that is not a number leaves only the stored total, 2.
         if(TextUtils.isDigits(session) && TextUtils.isDigits(value)) {
            value = "" + (Integer.valueOf(value).intValue() + Integer.valueOf(session).intValue()) / 1024;
         } else if(TextUtils.isDigits(value)) {
            value = "" + Integer.valueOf(value).intValue() / 1024;
         }
      }

      return value;
   }

   public final String getStoredValue(String key) {
      return this.getStoredValue(key, true);
   }

   /**
    * Returns a value from storedValues; the two session traffic counters are divided by 1024 when
    * inKilobytes is set, so "2500" reads as "2".
    */
   public final String getStoredValue(String key, boolean inKilobytes) {
      if(key != null && key.length() > 0) {
         String value;
         if((value = (String)this.storedValues.get(key)) != null && inKilobytes && (key.equals("brw_up") || key.equals("brw_down")) && TextUtils.isDigits(value)) {
            value = "" + Integer.valueOf(value).intValue() / 1024;
         }

         return value;
      }

      return null;
   }

   /**
    * Empty values are ignored, so a counter can be reset to "0" but never cleared.
    */
   public final void putStoredValue(String key, String value) {
      if(key != null && key.length() > 0 && value != null && value.length() > 0) {
         this.storedValues.put(key, value);
      }
   }

   public static void setCurrentCode(String code) {
      currentCode = code;
   }

   /**
    * Rebuilds both watch list maps from activeSettings: "k1:1,2,;k2:3,;" gives k1 with "1,2," and
    * k2 with "3,". Entries without a colon are dropped, and the first colon separates name from
    * codes.
    */
   private static void reloadStocks() {
      stockCodes.clear();
      String[] stocks;
      if((stocks = TextUtils.splitText(";", getActiveSetting("sys-stockcode", true))) != null) {
         for(int i = 0; i < stocks.length; ++i) {
            if(stocks[i] != null && stocks[i].indexOf(':') >= 0) {
               String entry = stocks[i];
               String key = entry.substring(0, entry.indexOf(':'));
               String codes = entry.substring(entry.indexOf(':') + 1);
               stockCodes.put(key, codes);
            }
         }
      }

      fundCodes.clear();
      String[] funds;
      if((funds = TextUtils.splitText(";", getActiveSetting("sys-fundcode", true))) != null) {
         for(int i = 0; i < funds.length; ++i) {
            if(funds[i] != null && funds[i].indexOf(':') >= 0) {
               String entry = funds[i];
               String key = entry.substring(0, entry.indexOf(':'));
               String codes = entry.substring(entry.indexOf(':') + 1);
               fundCodes.put(key, codes);
            }
         }
      }
   }

   /**
    * Serialises stockCodes back into "name:codes;" form, in the map's key order, and stores it at
    * once.
    */
   private void saveStocks() {
      String value = "";
      Object[] keys;
      int count = (keys = stockCodes.keys()).length;

      for(int i = 0; i < count; ++i) {
         String key = (String)keys[i];
         String codes = (String)stockCodes.get(key);
         value = value + key + ":" + codes + ";";
      }

      this.setSetting("sys-stockcode", value, true);
   }

   private void saveFunds() {
      String value = "";
      Object[] keys;
      int count = (keys = fundCodes.keys()).length;

      for(int i = 0; i < count; ++i) {
         String key = (String)keys[i];
         String codes = (String)fundCodes.get(key);
         value = value + key + ":" + codes + ";";
      }

      this.setSetting("sys-fundcode", value, true);
   }

   /**
    * Replaces a whole list of the given kind and makes sure it ends with a comma, so "1,2" is
    * stored as "1,2,"; null codes become an empty list.
    */
   public final void addCode(String key, String kind, String codes) {
      if(key != null && kind != null) {
         if(codes == null) {
            codes = "";
         }

         if(!codes.endsWith(",") && codes.length() > 0) {
            codes = codes + ",";
         }

         if(kind.equals("stock")) {
            stockCodes.put(key, codes);
            this.saveStocks();
            return;
         }

         if(kind.equals("fund")) {
            fundCodes.put(key, codes);
            this.saveFunds();
         }
      }
   }

   /**
    * True only when the list for that name and kind has an element exactly equal to code.
    */
   public static boolean containsCode(String key, String code, String kind) {
      if(key != null && code != null && kind != null) {
         String[] codes = null;
         if(kind.equals("stock")) {
            codes = TextUtils.splitText(",", (String)stockCodes.get(key));
         } else if(kind.equals("fund")) {
            codes = TextUtils.splitText(",", (String)fundCodes.get(key));
         }

         if(codes == null) {
            return false;
         }

         for(int i = 0; i < codes.length; ++i) {
            if(codes[i] != null && codes[i].equals(code)) {
               return true;
            }
         }

         return false;
      }

      return false;
   }

   /**
    * Appends a code, followed by a comma, to the named list unless an equal element is already
    * there, then saves that kind's lists.
    */
   public final void addCodeIfAbsent(String key, String code, String kind) {
      if(key != null && code != null && code.length() > 0 && kind != null) {
         boolean isStock = true;
         String[] codes;
         if(kind.equals("stock")) {
            codes = TextUtils.splitText(",", (String)stockCodes.get(key));
         } else {
            if(!kind.equals("fund")) {
               return;
            }

            codes = TextUtils.splitText(",", (String)fundCodes.get(key));
            isStock = false;
         }

         if(codes == null) {
            codes = new String[0];
         }

         for(int i = 0; i < codes.length; ++i) {
            if(codes[i].equals(code)) {
               return;
            }
         }

         if(isStock) {
            stockCodes.put(key, TextUtils.join(",", codes) + code + ",");
            this.saveStocks();
            return;
         }

         fundCodes.put(key, TextUtils.join(",", codes) + code + ",");
         this.saveFunds();
      }
   }

   /**
    * Removes only the first matching code. The candidates come from getSettingValue, which follows
    * currentCode, while the result is stored under key. The remaining codes are joined by commas
    * and saved.
    */
   private void removeCode(String key, String code, String kind) {
      if(key != null && code != null && code.length() > 0 && kind != null) {
         String[] codes;
         if(kind.equals("stock")) {
            codes = TextUtils.splitText(",", this.getSettingValue("sys-stockcode", true));
         } else {
            if(!kind.equals("fund")) {
               return;
            }

            codes = TextUtils.splitText(",", this.getSettingValue("sys-fundcode", true));
         }

         if(codes != null && codes.length > 0) {
            for(int i = 0; i < codes.length; ++i) {
               if(codes[i].equals(code)) {
                  String[] rest = new String[codes.length - 1];
                  System.arraycopy(codes, 0, rest, 0, i);
                  System.arraycopy(codes, i + 1, rest, i, codes.length - i - 1);
                  if(kind.equals("stock")) {
                     stockCodes.put(key, TextUtils.join(",", rest));
                     this.saveStocks();
                     return;
                  }

                  if(kind.equals("fund")) {
                     fundCodes.put(key, TextUtils.join(",", rest));
                     this.saveFunds();
                     return;
                  }
                  break;
               }
            }
         }
      }
   }

   /**
    * The star key reloads a remote current page through update(); file pages are left alone and
    * the key is reported unhandled. Key codes 1002 to 1005 open fixed server paths whose settings
    * come from the #system list, and true means the key was consumed.
    */
   public final boolean onKey(int keyCode) {
      if(keyCode == Canvas.KEY_STAR) {
         if(this.currentPage != null && this.currentPage.url != null) {
            if(this.currentPage.url.indexOf("file://") >= 0) {
               return false;
            }

            this.executeAction("update(" + this.currentPage.url + ")");
            return true;
         }

         return false;
      }

      if(keyCode == 1002) {
         this.executeAction("forward(/tzyj_k1/market/index.ftl?code=1A0001,1A0002,1A0003,1B0300,1B0007,1B0011,2A01,2C01,2C02,2C03#system.sys-version;system.sys-client;system.var-first;system.sys-netspeed)");
         return true;
      }

      if(keyCode == 1003) {
         this.executeAction("forward(/tzyj_k1/trade/index.ftl?login_type=stock#system.sys-version;system.sys-client;system.var-account;system.var-branch_no;system.var-input_content;system.var-mobile_no;system.var-mobile_passwd;system.var-first;system.sys-netspeed)");
         return true;
      }

      if(keyCode == 1004) {
         this.executeAction("forward(/tzyj_k1/hotinfo/index.ftl#system.sys-version;system.sys-client;system.var-first;system.sys-netspeed)");
         return true;
      }

      if(keyCode == 1005) {
         this.executeAction("forward(/tzyj_k1/help/default.ftl?#system.sys-version;system.sys-client;system.sys-netspeed)");
         return true;
      }

      return false;
   }

   public final String getMarqueeText(String key) {
      if(key == null) {
         return null;
      }

      return (String)this.marqueeTexts.get(key);
   }

   public final void putMarqueeText(String key, String value) {
      this.marqueeTexts.put(key, value);
   }

   public final Object getMarqueePage(String key) {
      if(key == null) {
         return null;
      }

      return this.marqueePages.get(key);
   }

   /**
    * Null keys or values are not stored.
    */
   public final void putMarqueePage(String key, Object value) {
      if(key != null && value != null) {
         this.marqueePages.put(key, value);
      }
   }

   /**
    * Splits a response into body, header and extra, written to result slots 0, 1 and 2. Outside
    * packet mode 2 the content type picks the layout: zipped markup, a length-prefixed header
    * followed by a wrapped body, combined blocks, or the raw data as body. Any bad length or copy
    * error stops parsing, and whatever was found so far is still written.
    */
   public final void unpackResponse(String contentType, byte[] data, Object[] result, HttpRequest request) {
      byte[] body = null;
      byte[] header = null;
      byte[] extra = null;
      if(contentType != null && data != null && data.length > 0) {
         try {
            if(packetMode != 2) {
               if(contentType.trim().indexOf("x-zip-hsml") >= 0 && data != null) {
                  body = TextUtils.unwrapStream(data);
               } else if(contentType.trim().indexOf("x-kl_hsml") < 0 && contentType.trim().indexOf("x-fs_hsml") < 0 && contentType.trim().indexOf("x-trade-hsml") < 0) {
                  if(contentType.trim().indexOf("x-combine") >= 0) {
                     // blocks of [4-byte length][type byte][payload]
                     int pos = 0;
                     int length = data.length;

                     while(pos < length) {
                        byte[] lengthBytes = new byte[4];
                        System.arraycopy(data, pos, lengthBytes, 0, 4);
                        pos += 4;
                        // The length covers the type byte and the payload, so it must be at least
                        // 1 and no more than what remains; a block with length 6 and type 1 yields
                        // a 5-byte body and moves pos 10 bytes on.
                        int blockLength = checkLength(TextUtils.bytesToInt(lengthBytes, false), 1, length - pos);
                        byte type;
                        if((type = data[pos++]) != 16 && type != 17) {
                           if(type == 1) {
                              body = new byte[blockLength - 1];
                              System.arraycopy(data, pos, body, 0, body.length);
                              pos += body.length;
                              continue;
                           }

                           if(type == 2) {
                              body = new byte[blockLength - 1];
                              System.arraycopy(data, pos, body, 0, body.length);
                              pos += body.length;
                              body = TextUtils.unwrapStream(body);
                              continue;
                           }

                           if(type == 13) {
                              header = new byte[blockLength - 1];
                              System.arraycopy(data, pos, header, 0, header.length);
                              pos += header.length;
                              continue;
                           }

                           if(type == 14) {
                              header = new byte[blockLength - 1];
                              System.arraycopy(data, pos, header, 0, header.length);
                              pos += header.length;
                           }
                           continue;
                        }

                        // Types 16 and 17 keep the whole block including its type byte, which is
                        // why pos steps back one before copying.
                        extra = new byte[blockLength];
                        --pos;
                        System.arraycopy(data, pos, extra, 0, extra.length);
                        pos += extra.length;
                     }
                  } else {
                     body = data;
                  }
               } else {
                  byte[] lengthBytes = new byte[4];
                  System.arraycopy(data, 0, lengthBytes, 0, 4);
                  // For these types the first four bytes give the header length, the header
                  // follows, and everything after it is the wrapped body.
                  header = new byte[checkLength(TextUtils.bytesToInt(lengthBytes, true), 0, data.length - 4)];
                  System.arraycopy(data, 4, header, 0, header.length);
                  int pos = 4 + header.length;
                  body = new byte[data.length - pos];
                  System.arraycopy(data, pos, body, 0, body.length);
                  body = TextUtils.unwrapStream(body);
               }
            } else {
               // 10-byte packet header: type, two shorts, flags, four option bytes
               int length = data.length;
               byte packetType = data[0];
               byte[] firstShort = new byte[2];
               System.arraycopy(data, 1, firstShort, 0, 2);
               TextUtils.readShortLE(firstShort, 0);
               byte[] secondShort = new byte[2];
               System.arraycopy(data, 3, secondShort, 0, 2);
               TextUtils.readShortLE(secondShort, 0);
               byte flags = data[5];
               byte[] options = new byte[4];
               System.arraycopy(data, 6, options, 0, 4);
               byte[] payload = new byte[length - 10];
               System.arraycopy(data, 10, payload, 0, payload.length);
               // Option byte 0 selects how the payload is unpacked: 1 unwraps it and 2 inflates
               // it, with any other value leaving it as received.
               if(options[0] == 1) {
                  payload = TextUtils.unwrapStream(payload);
               } else if(options[0] == 2) {
                  payload = TextUtils.inflate(payload);
               }

               byte kind;
               // Packet type 100 carries its real kind in option byte 3.
               if(packetType == 100) {
                  kind = options[3];
               } else {
                  kind = packetType;
               }

               if(kind == 1 || kind == 2 || kind == 6) {
                  byte[] lengthBytes = new byte[4];
                  System.arraycopy(payload, 0, lengthBytes, 0, 4);
                  body = new byte[checkLength(TextUtils.bytesToInt(lengthBytes, false), 0, payload.length - 4)];
                  System.arraycopy(payload, 4, body, 0, body.length);
               } else if(kind == 80) {
                  int pos = 0;
                  int payloadLength = payload.length;

                  while(pos < payloadLength) {
                     byte[] lengthBytes = new byte[4];
                     System.arraycopy(payload, pos, lengthBytes, 0, 4);
                     pos += 4;
                     int blockLength = checkLength(TextUtils.bytesToInt(lengthBytes, false), 1, payloadLength - pos);
                     byte type;
                     if((type = payload[pos++]) != 16 && type != 17) {
                        if(type == 1) {
                           body = new byte[blockLength - 1];
                           System.arraycopy(payload, pos, body, 0, body.length);
                           pos += body.length;
                           continue;
                        }

                        if(type == 2) {
                           body = new byte[blockLength - 1];
                           System.arraycopy(payload, pos, body, 0, body.length);
                           pos += body.length;
                           continue;
                        }

                        if(type == 13) {
                           header = new byte[blockLength - 1];
                           System.arraycopy(payload, pos, header, 0, header.length);
                           pos += header.length;
                           continue;
                        }

                        if(type == 14) {
                           header = new byte[blockLength - 1];
                           System.arraycopy(payload, pos, header, 0, header.length);
                           pos += header.length;
                        }
                        continue;
                     }

                     extra = new byte[blockLength];
                     --pos;
                     System.arraycopy(payload, pos, extra, 0, extra.length);
                     pos += extra.length;
                  }
               } else {
                  // Kind 18 hands a copy of the payload to the request's owner and returns without
                  // writing result, so the caller's slots keep their earlier contents.
                  if(kind == 18) {
                     byte[] copy = new byte[payload.length];
                     System.arraycopy(payload, 0, copy, 0, copy.length);
                     ((ByteSink)request.owner).write(copy);
                     if(this.currentPage != null && this.currentPage.screen != null) {
                        this.currentPage.screen.hideAlert();
                     }

                     return;
                  }

                  // Other kinds hold a 4-byte header length and the header, then, only when flags
                  // is 2 or 3, a 4-byte body length and the body: a header length of 3 with flags
                  // 2 reads three header bytes and then the body.
                  int pos = 0;
                  byte[] lengthBytes = new byte[4];
                  System.arraycopy(payload, 0, lengthBytes, 0, 4);
                  int headerLength = TextUtils.bytesToInt(lengthBytes, false);
                  pos += 4;
                  if(headerLength > 0) {
                     header = new byte[checkLength(headerLength, 0, payload.length - 4)];
                     System.arraycopy(payload, 4, header, 0, header.length);
                     pos = 4 + header.length;
                  }

                  if(flags == 2 || flags == 3) {
                     byte[] bodyLengthBytes = new byte[4];
                     System.arraycopy(payload, pos, bodyLengthBytes, 0, 4);
                     int bodyLength = TextUtils.bytesToInt(bodyLengthBytes, false);
                     pos += 4;
                     body = new byte[checkLength(bodyLength, 0, payload.length - pos)];
                     System.arraycopy(payload, pos, body, 0, body.length);
                  }
               }
            }
         } catch(Exception e) {
         }
      }

      result[0] = body;
      result[1] = header;
      result[2] = extra;
   }

   /**
    * Throws when the length is outside min to max, which unpackResponse catches to stop parsing
    * before any array copy could run past the data.
    */
   private static int checkLength(int length, int min, int max) {
      if(length < min || length > max) {
         throw new IllegalArgumentException("invalid length: " + length);
      }

      return length;
   }

   /**
    * Each schedule gets a new key object, so the same page can be queued more than once; delay is
    * in milliseconds, and RefreshCallback receives the key in the TickThread message.
    */
   private void scheduleRefresh(int delay, PageInfo page) {
      Object key = new Object();
      this.refreshPages.put(key, page);
      RefreshCallback callback = new RefreshCallback(this);
      this.tickThread.schedule(new Message(callback, delay, key));
   }

   /**
    * Static accessors that let the helper classes built with a controller reach its private fields
    * and methods.
    */
   static Object setCallbackToken(AppController controller, Object token) {
      controller.callbackToken = token;
      return token;
   }

   static Object setPageToken(AppController controller, Object token) {
      controller.pageToken = token;
      return token;
   }

   static Hashtable getActiveDownloads(AppController controller) {
      return controller.activeDownloads;
   }

   static Object getCallbackToken(AppController controller) {
      return controller.callbackToken;
   }

   static Object getPageToken(AppController controller) {
      return controller.pageToken;
   }

   static void showAlertFor(AppController controller, String title, String text) {
      controller.showAlert(title, text);
   }

   static PageInfo parsePageFor(AppController controller, PageParser pageParser, InputStream in, String url, byte[] responseKey, byte[] responseData) {
      return controller.parsePage(pageParser, in, url, responseKey, responseData);
   }

   static String[] getHsmlParts(AppController controller) {
      return controller.hsmlParts;
   }

   static String[] clearHsmlParts(AppController controller, String[] parts) {
      controller.hsmlParts = null;
      return null;
   }

   static void showPageFor(AppController controller, PageInfo page, boolean isNew) {
      controller.showPage(page, isNew);
   }

   static LoadingCanvas getSplashPage(AppController controller) {
      return controller.splashPage;
   }

   static Parser getMidlet(AppController controller) {
      return controller.midlet;
   }

   static void executeWithParamFor(AppController controller, String action, String name, String value) {
      controller.executeWithParam(action, name, value);
   }

   static HashMap getRefreshPages(AppController controller) {
      return controller.refreshPages;
   }

   static void scheduleRefreshFor(AppController controller, int delay, PageInfo page) {
      controller.scheduleRefresh(delay, page);
   }
}
