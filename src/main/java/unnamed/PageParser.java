/*
 * Turns a downloaded markup page into live screen objects. parse re-encodes the bytes into the app
 * charset and hands them to a Tokenizer. parseDocument then walks the events and sends every start
 * and end tag to handleTag, which knows each element by a long or a short name. A container
 * element pushes a fresh child list and its attributes with pushState; nested elements are
 * appended to the top list by addElement; the closing handler pops both and builds one widget or
 * one Object[] record for its parent. Closing body or tabbody moves the collected Items onto
 * currentPage and installs its commands. While the page is open, handlers share the style sheet
 * and the link, form, paragraph, class and tree stacks, and release later closes the streams and
 * drops those stacks.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.xmlpull.v1.XmlPullParser;

/**
 * One instance serves one parse. release() sets childStack, attrStack and several other working
 * lists to null, so any container tag in a later parse on the same instance would fail in
 * pushState. commandStack, formList, commandRegistry and the public result fields stay readable.
 */
public final class PageParser {
	/**
	 * Supplies settings, file reads, cookies, marquee storage and the listeners wired into every
	 * built widget. It is replaced on each parse call and reached from outside through
	 * getAppContext.
	 */
	private AppController context = null;

	private Tokenizer parser;

	/**
	 * Binary payload handed in with the page. fs, kl and fund skip decoding when it is null, and
	 * tradeex passes it as it is to OrderForm.parseTradeData.
	 */
	private byte[] dataBlock;

	/**
	 * Marker payload for the fs and kl charts. When it is non-null, each such chart gets a fresh
	 * QuoteDecoder that decodes it; otherwise the chart's markers are set to null.
	 */
	private byte[] extraData;

	/**
	 * Screen being built, set when body or tabbody opens. br, marquee and time check it for null.
	 * fs and kl dereference it when they first create their charts, and fund and the info-marquee
	 * handlers always do, so those elements work only once a body or tabbody is open.
	 */
	public ScrollableScreen currentPage = null;

	/**
	 * Stack of child lists, one per open container element. pushState adds a list, addElement
	 * appends to the top one, and the closing handler takes it back with popChildren; its depth
	 * must match attrStack's.
	 */
	private ObjectList childStack = new ObjectList();

	/**
	 * Attributes of each open container element, pushed and popped in step with childStack. This
	 * lets a closing handler read the attributes of its own start tag even after the tokenizer has
	 * moved on.
	 */
	private ObjectList attrStack = new ObjectList();

	/**
	 * Attribute sets of the open a elements. Text, tx and img met while this stack is non-empty
	 * become HyperlinkItems that use the href/hf and onclick/oc of the innermost one.
	 */
	private ObjectList linkStack = new ObjectList();

	/**
	 * One list per closed cmd element, holding its visible entries. parseDocument pops the top
	 * list at the next end tag that is not a command element and attaches it to the last item
	 * added; applyPending uses whatever remains when the page closes.
	 */
	private ObjectList commandStack = new ObjectList();

	/**
	 * Attributes of the open p elements, so that the closing tag can repeat the class lookup made
	 * when it opened.
	 */
	private ObjectList paragraphStack = new ObjectList();

	/**
	 * Style rules inherited from enclosing p elements with a known class, innermost last.
	 * resolveStyle applies them before an element's own classes, so the element's own rules
	 * override them.
	 */
	private ObjectList classStack = new ObjectList();

	/**
	 * Null outside a tree element. Inside one, entry 0 is the TreeView and the following entries
	 * are the chain of open treeitem StringItems; the last one is the parent for the next child.
	 */
	private ObjectList treeStack;

	/**
	 * Every form opened on the page, in document order, with the fields registered to it. Entries
	 * stay here after the form closes.
	 */
	protected ObjectList formList = new ObjectList();

	/**
	 * Forms currently open, innermost last. addElement adds each FormField to all of them, and
	 * decryptValue takes the code of the innermost one.
	 */
	private ObjectList formStack = new ObjectList();

	/**
	 * Map from rule name to StyleRule, filled by style elements and read by findStyle. It can be
	 * the very same object as the static cachedStyleSheet.
	 */
	private HashMap styleSheet = new HashMap();

	/**
	 * Null unless parse caught an exception. In that case it holds a fixed message, and whatever
	 * was built before the failure stays in the other fields.
	 */
	public String errorMessage = null;

	/**
	 * The reader chain over the buffered page is kept in fields so that release can close it once
	 * parsing is over.
	 */
	private InputStreamReader reader = null;

	private ByteArrayInputStream byteStream = null;

	private DataInputStream dataStream = null;

	/**
	 * Loop guard for parseDocument, set to true at the start of each run.
	 */
	private boolean parsing = false;

	/**
	 * Root element values: cache defaults to "true", and redirect, pagebase, cacheid and onload
	 * are copied here as raw strings by the hs/hsml start tag.
	 */
	public String cacheFlag = "true";

	public String redirectUrl = null;

	public String pageBase = null;

	public String cacheId = null;

	public String onLoadScript = null;

	/**
	 * Title from the head element, applied by applyTitle when body or tabbody opens. A head that
	 * comes after the body start tag therefore has no effect on that screen.
	 */
	private String pendingTitle = null;

	private ItemStyle titleStyle = null;

	/**
	 * Scratch map used while key elements are handled. It is rebuilt from keyNames on each open,
	 * then flattened back into keyNames/keyActions and set to null on close.
	 */
	private HashMap keyMap;

	/**
	 * Key bindings kept as parallel lists: the key name at index i triggers the action at index i,
	 * and dispatchKey walks them in order.
	 */
	protected ObjectList keyNames;

	protected ObjectList keyActions;

	/**
	 * Shared by every instance. It holds the URL whose parsed sheet is in cachedStyleSheet, so a
	 * later page asking for the same URL reuses the map instead of reading and parsing the file
	 * again.
	 */
	private static String lastCacheKey = "";

	private static HashMap cachedStyleSheet = null;

	/**
	 * Command metadata arrays that made it onto the page menu or the tab bar, each parent before
	 * its sub-commands. Other classes reach it through getCommandRegistry.
	 */
	private ObjectList commandRegistry = new ObjectList();

	/**
	 * Theme of the first body screen parsed while this field was null; that is the only place it
	 * is assigned.
	 */
	public static ItemStyle rootStyle = null;

	/**
	 * Static snapshots of keyNames/keyActions, taken each time body or tabbody opens. They are
	 * cleared first, so bindings from the previous page do not remain.
	 */
	protected static ObjectList savedKeyNames = new ObjectList();

	protected static ObjectList savedKeyActions = new ObjectList();

	/**
	 * Set by applyTitle when the head title equals one fixed caption.
	 */
	public boolean isFavoritesPage = false;

	/**
	 * Commands marked touch. registerCommands moves them here, and flushCommands turns them into
	 * tab-bar shortcuts and nulls the list again.
	 */
	private ObjectList pendingCommands = null;

	/**
	 * Set once an fs or fund element has been built on this page.
	 */
	public boolean hasFundChart = false;

	/**
	 * Reused across pages and instances. The first fs element creates it with the screen size at
	 * that time; after that only its id, name, code, quote data and markers change.
	 */
	private static StockChart timeShareChart;

	/**
	 * Set once a kl element has been built on this page.
	 */
	public boolean hasKLine = false;

	/**
	 * Shared K-line chart. The first kl element creates and styles it, and later kl elements reset
	 * it.
	 */
	private static IndicatorChart kLineChart;

	/**
	 * Last session cookie in name=value form, also handed to context.storeCookie.
	 */
	private String sessionCookie = null;

	/**
	 * Name-to-value pairs from param elements. The map is created on the first one and stays null
	 * when the page has none.
	 */
	public HashMap params = null;

	/**
	 * Single add-or-remove command built by the stockcode element. A later stockcode replaces it,
	 * and applyPending puts it on the page menu and clears the field.
	 */
	private Object[] pendingCommand = null;

	/**
	 * URL from the rf/redirect element, distinct from redirectUrl, which the root element sets.
	 */
	public String redirectTarget = null;

	/**
	 * Scratch map reused by resolveStyle to merge rule properties; it is cleared on every call.
	 */
	private HashMap styleCache;

	/**
	 * Buffers the whole stream, converts it to AppController.charset and runs parseDocument. Null
	 * input returns at once with nothing changed. Any exception, whether from conversion or from
	 * any handler, ends the parse and sets errorMessage, and the results built so far are kept.
	 */
	public final void parse(InputStream input, AppController context,
			byte[] dataBlock, byte[] extraData) {
		if (input == null) {
			return;
		}
		System.gc();
		this.context = context;
		this.dataBlock = dataBlock;
		this.extraData = extraData;
		byte[] bytes = TextUtils.readAll(input);

		reader = null;

		byteStream = null;

		dataStream = null;

		try {
			// Page bytes are treated as UTF-8. For any other charset they are decoded as UTF-8 and
			// re-encoded, so the InputStreamReader below, which decodes with
			// AppController.charset, gets bytes in the charset it expects.
			if (!AppController.charset.equals("UTF-8")
					&& !AppController.charset.equals("utf-8")) {
				bytes = new String(bytes, "UTF-8")
						.getBytes(AppController.charset);
			}
			if (bytes == null) {
				return;
			}
			byteStream = new ByteArrayInputStream(bytes);

			dataStream = new DataInputStream(byteStream);

			reader = new InputStreamReader(dataStream, AppController.charset);

			// Wraps the reader in the Tokenizer whose step, eventType, name, text and attr calls
			// drive every handler below.
			parser = new Tokenizer(reader);

			parseDocument();
			return;
		} catch (Exception ex) {
			errorMessage = "解析出错";
			return;
		}
	}

	/**
	 * Closes the stream chain and the tokenizer, then drops the working stacks, the style sheet,
	 * the key map and the data block. A failing close skips the remaining closes, but the
	 * tokenizer reference is still dropped. Output fields such as currentPage, formList and
	 * commandRegistry are left in place.
	 */
	public final void release() {
		try {
			if (reader != null) {
				reader.close();
				reader = null;
			}
			if (byteStream != null) {
				byteStream.close();
				byteStream = null;
			}
			if (dataStream != null) {
				dataStream.close();
				dataStream = null;
			}
			if (parser != null) {
				parser.close();
				parser = null;
			}
		} catch (Exception ex) {
			parser = null;
		}
		parser = null;
		childStack = null;
		attrStack = null;
		paragraphStack = null;
		classStack = null;
		treeStack = null;
		formStack = null;
		styleSheet = null;
		styleSheet = null;
		linkStack = null;
		pendingTitle = null;
		titleStyle = null;
		keyMap = null;
		dataBlock = null;
		System.gc();
	}

	/**
	 * Pulls events until END_DOCUMENT or until parsing is cleared. Start and end tags go to
	 * handleTag. After any end tag other than a command element, a pending command list is
	 * attached to the newest item. Text outside tx elements becomes link or string items.
	 */
	private void parseDocument() {
		parsing = true;
		// Setting parsing to false also stops the loop.
		while (parser.step() != XmlPullParser.END_DOCUMENT && parsing) {
			// The event type is captured before handleTag runs. The tx and style handlers advance
			// the tokenizer themselves, and the checks below still test this captured type, so
			// text they consumed is not turned into items a second time.
			int type = parser.eventType();
			if (type == XmlPullParser.START_TAG) {
				handleTag(parser.name(), true);
			}
			if (type == XmlPullParser.END_TAG) {
				String tagName = parser.name();
				handleTag(tagName, false);
				// attach the commands collected by a closed <cmd> to the
				// most recently added item of the current children list
				if (!tagName.equals("command") && !tagName.equals("cmd")) {
					// The command list pushed by the last closed cmd is consumed here, by the next
					// end tag that is not itself a command element. It goes to whatever is last in
					// the current child list after this end tag's handler ran; if that is not an
					// Item, the list is popped and dropped.
					if (commandStack != null && commandStack.size() > 0) {
						Object last;
						if ((last = ((ObjectList) childStack.last()).last()) != null
								&& last instanceof Item) {
							Item item = (Item) last;
							ObjectList commands = (ObjectList) commandStack.last();
							commandStack.removeAt(commandStack.size() - 1);
							if (commands.size() > 0) {
								for (int i = 0; i < commands.size(); i++) {
									Object[] cmd = (Object[]) commands.get(i);
									if (item != null && cmd != null
											&& cmd[0].equals("cmd")) {
										// resolveStyle writes the command's class into the shared
										// Theme.itemSelectedStyle object in place, and that object
										// is then handed to the command item.
										ItemStyle style = Theme.itemSelectedStyle;
										resolveStyle(null, style, (String) cmd[3]);
										Command menuCommand = new Command(
												(String) cmd[4], Command.SCREEN, 20);
										// An entry with a sub-command list gets a parent
										// CommandItem and one attached Command per sub-entry, and
										// cmd[8] ends up holding the last Command made for the
										// entry. An empty sub-list adds nothing, and a null one
										// adds a plain command.
										if (cmd[2] == null) {
											item.addCommand(menuCommand);
											cmd[8] = menuCommand;
										} else {
											ObjectList subCommands = (ObjectList) cmd[2];
											if (subCommands.size() > 0) {
												CommandItem parentItem = item
														.addCommandItem(menuCommand, style);
												for (int j = 0; j < subCommands.size(); j++) {
													Command subCommand = new Command(
															(String) ((Object[]) subCommands.get(j))[4],
															Command.SCREEN, 20);
													item.attachCommand(subCommand,
															parentItem, style);
													cmd[8] = subCommand;
												}
											}
										}
									}
								}
								// Installed in front of the item's existing command listener,
								// which becomes its delegate. It receives the whole list,
								// including entries that did not produce a Command.
								MenuItemListener listener = new MenuItemListener(
										this, commands);
								listener.delegate = item.getCommandListener();
								item.setListener(listener);
							}
						} else {
							commandStack.removeAt(commandStack.size() - 1);
						}
					}
				}
			}
			String text;
			// Text outside a tx element becomes a link HyperlinkItem when it sits inside an open <a>.
			// Otherwise it is split on newlines into one StringItem per non-empty line.
			if (type == XmlPullParser.TEXT && (text = parser.text().trim()) != null
					&& text.length() > 0) {
				if (linkStack.size() > 0) {
					ParamLookup linkAttrs = (ParamLookup) linkStack.last();
					HyperlinkItem link;
					// ObjectPool.take returns a recycled instance of the given kind, or null. A
					// recycled item must be reset and restyled before use, because it still holds
					// its previous state.
					if ((link = (HyperlinkItem) ObjectPool.getInstance().take((byte) 7)) == null) {
						link = new HyperlinkItem(text, linkAttrs.lookup("href", "hf"),
								Theme.getInstance().getLinkStyle());
					} else {
						link.reset();
						link.applyStyle(Theme.getInstance().getLinkStyle());
						link.text = text;
						link.url = linkAttrs.lookup("href", "hf");
					}
					// The a element's onclick script is stored in the link's title field, and
					// href/hf goes in url.
					link.title = linkAttrs.lookup("onclick", "oc");
					link.listener = context;
					resolveStyle(link, link.getStyle(), null);
					addElement(link);
					// Skips the line-splitting branch below, so text inside a link stays one
					// HyperlinkItem even when it spans several lines.
					continue;
				}
				// Text outside a link is split on newlines and blank pieces are skipped:
				// "Open\n\nHigh" yields two StringItems, "Open" and "High".
				String[] lines = TextUtils.splitText("\n", text);
				for (int i = 0; i < lines.length; i++) {
					if (lines[i] != null && lines[i].length() > 0) {
						StringItem item;
						if ((item = (StringItem) ObjectPool.getInstance().take((byte) 9)) == null) {
							item = new StringItem(null, lines[i], Theme
									.getInstance().createSpacerStyle());
						} else {
							item.reset();
							item.applyStyle(Theme.getInstance()
									.createSpacerStyle());
							item.setText(lines[i]);
						}
						addElement(item);
					}
				}
			}
		}
	}

	/**
	 * Dispatches one tag by name. Most elements accept a long and a short spelling, and names that
	 * match nothing are ignored. Leaf elements act on the start tag only. Container elements call
	 * pushState on open and, on close, pop their children and attributes to build one widget or
	 * one Object[] record for the parent list.
	 */
	private void handleTag(String tag, boolean isOpen) {
		if (tag.equals("hs") || tag.equals("hsml")) {
			if (isOpen) {
				// Only the start tag of the root element matters here; cache defaults to "true"
				// when absent.
				cacheFlag = parser.attr("cache", "c", "true");
				redirectUrl = parser.attr("redirect", "r");
				pageBase = parser.attr("pagebase", "pb");
				cacheId = parser.attr("cacheid", "cid");
				onLoadScript = parser.attr("onload", "on");
			}
		} else if (tag.equals("tx") || tag.equals("text")) {
			if (isOpen) {
				// Attributes are read before step(), because afterwards the tokenizer stands on
				// the text event and the start tag's attributes are no longer current.
				String id = parser.attr("id", "id");
				boolean visible = parser.attr("visible", "vb", true);
				String classes = parser.attr("class", "cl");
				String tip = parser.attr("tip", "tip");
				try {
					parser.step();
				} catch (Exception e) {
				}
				String text;
				// An empty element yields no item. The tx end tag that follows is handled by the
				// main loop, where tx does nothing on close.
				if ((text = parser.text().trim()) == null || text.length() <= 0) {
					return;
				}
				// Inside an a element, the text becomes a HyperlinkItem that carries the element's
				// id, tip, visibility and classes and is then made non-selectable. Otherwise a
				// StringItem carries them.
				if (linkStack.size() > 0) {
					ParamLookup linkAttrs = (ParamLookup) linkStack.last();
					HyperlinkItem link;
					if ((link = (HyperlinkItem) ObjectPool.getInstance().take((byte) 7)) == null) {
						link = new HyperlinkItem(text, linkAttrs.lookup("href", "hf"),
								Theme.getInstance().getLinkStyle());
					} else {
						link.reset();
						link.applyStyle(Theme.getInstance().getLinkStyle());
						link.text = text;
						link.url = linkAttrs.lookup("href", "hf");
					}
					link.setVisible(visible);
					link.title = linkAttrs.lookup("onclick", "oc");
					link.setId(id);
					link.setTip(tip);
					link.listener = context;
					link.applyStyle(resolveStyle(link, link.getStyle(), classes));
					addElement(link);
					link.setSelectable(false);
					return;
				}
				StringItem item;
				if ((item = (StringItem) ObjectPool.getInstance().take((byte) 9)) == null) {
					item = new StringItem(null, text, Theme.getInstance()
							.createSpacerStyle());
				} else {
					item.reset();
					item.applyStyle(Theme.getInstance().createSpacerStyle());
					item.setText(text);
				}
				item.setVisible(visible);
				item.setId(id);
				item.setTip(tip);
				item.applyStyle(resolveStyle(item, item.getStyle(), classes));
				addElement(item);
			}
		} else if (tag.equals("a")) {
			if (isOpen) {
				// The attribute set of each a is kept until its end tag. The pop is guarded, so a
				// stray </a> does nothing.
				linkStack.add(parser.attributes());
			} else {
				if (linkStack.size() > 0) {
					linkStack.removeAt(linkStack.size() - 1);
				}
			}
		} else if (tag.equals("cmd") || tag.equals("command")) {
			if (isOpen) {
				// Each ci inside adds one Object[] record to the list pushed here. On close, touch
				// entries are moved out to pendingCommands, and of the rest only those whose
				// visible flag is true are pushed onto commandStack. Example: A with touch, B
				// plain and C with visible=false give pendingCommands [A] and a commandStack top
				// of [B].
				pushState(new ObjectList(), parser.attributes());
			} else {
				ObjectList commands = popChildren();
				ParamLookup attrs = popAttrs();
				registerCommands(commands);
				attrs.lookup("id", null);
				ObjectList visibleCommands = new ObjectList();
				for (int i = 0; i < commands.size(); i++) {
					Object cmd;
					if ((cmd = commands.get(i)) instanceof Object[]
							&& ((Object[]) cmd)[0].equals("cmd")
							&& ((Object[]) cmd)[7].equals(new Boolean(true))) {
						visibleCommands.add(cmd);
					}
				}
				commandStack.add(visibleCommands);
			}
		} else if (tag.equals("ci") || tag.equals("commanditem")) {
			handleCommandItem(isOpen);
		} else if (tag.equals("hd") || tag.equals("head")) {
			// The head's children are discarded. Only its title and class survive, kept until body
			// or tabbody opens.
			if (isOpen) {
				pushState(new ObjectList(), parser.attributes());
			} else {
				popChildren();
				ParamLookup attrs = popAttrs();
				String title = attrs.lookup("title", "t");
				String classes = attrs.lookup("class", "cl");
				ItemStyle headStyle = Theme.getInstance().createHeadStyle();
				resolveStyle(null, headStyle, classes);
				pendingTitle = title;
				titleStyle = headStyle;
				// The class may set a font, but the small theme font is forced afterwards.
				titleStyle.font = Theme.smallFont;
			}
		} else if (tag.equals("sy") || tag.equals("style")) {
			handleStyle(isOpen);
		} else if (tag.equals("by") || tag.equals("body")) {
			handleBody(isOpen);
		} else if (tag.equals("img")) {
			if (isOpen) {
				String src = parser.attr("src", null);
				String id = parser.attr("id", null);
				String classes = parser.attr("class", "cl");
				String tip = parser.attr("tip", null);
				boolean cache = parser.attr("cache", "c", false);
				if (linkStack.size() > 0) {
					ParamLookup linkAttrs = (ParamLookup) linkStack.last();
					HyperlinkItem link;
					if ((link = (HyperlinkItem) ObjectPool.getInstance().take((byte) 7)) == null) {
						link = new HyperlinkItem((Image) null, linkAttrs.lookup("href",
								"hf"), Theme.getInstance().getLinkStyle());
					} else {
						link.reset();
						link.applyStyle(Theme.getInstance().getLinkStyle());
						link.icon = null;
						link.url = linkAttrs.lookup("href", "hf");
					}
					link.title = linkAttrs.lookup("onclick", "oc");
					link.setId(id);
					link.setTip(tip);
					link.listener = context;
					link.applyStyle(resolveStyle(link, link.getStyle(), classes));
					loadImage(link, src, cache);
					link.setSelectable(false);
					addElement(link);
					return;
				}
				ScrollItem image;
				if ((image = (ScrollItem) ObjectPool.getInstance().take((byte) 8)) == null) {
					image = new ScrollItem(null, null, 0, "Image...", Theme
							.getInstance().createSpacerStyle());
				} else {
					image.reset();
					image.applyStyle(Theme.getInstance().createSpacerStyle());
					image.setImage((Image) null);
				}
				image.setId(id);
				image.setTip(tip);
				image.applyStyle(resolveStyle(image, image.getStyle(), classes));
				loadImage(image, src, cache);
				addElement(image);
			}
		} else if (tag.equals("bt") || tag.equals("button")) {
			// Buttons take their picture from img with caching on and wire context as the command
			// and event listener. onclick is kept as a script string.
			if (isOpen) {
				boolean visible = parser.attr("visible", "vb", true);
				String id = parser.attr("id", null);
				String classes = parser.attr("class", "cl");
				String text = parser.attr("caption", "cp");
				String image = parser.attr("img", null);
				String tip = parser.attr("tip", null);
				String onClick = parser.attr("onclick", "oc");
				String onFocus = parser.attr("onfocus", "of");
				String onBlur = parser.attr("onlosefocus", "lf");
				ButtonItem item;
				if ((item = (ButtonItem) ObjectPool.getInstance().take((byte) 3)) == null) {
					item = new ButtonItem(text, Theme.getInstance().createAccentStyle());
				} else {
					item.reset();
					item.applyStyle(Theme.getInstance().createAccentStyle());
					item.text = text;
				}
				item.setId(id);
				item.setVisible(visible);
				item.setTip(tip);
				item.onClick = onClick;
				item.listener = context;
				item.applyStyle(resolveStyle(item, item.getStyle(), classes));
				item.focusScript = onFocus;
				item.loseFocusScript = onBlur;
				item.commandListener = context;
				item.eventListener = context;
				loadImage(item, image, true);
				addElement(item);
			}
		} else if (tag.equals("ed") || tag.equals("edit")) {
			handleEdit(isOpen);
		} else if (tag.equals("rb") || tag.equals("radiobox")) {
			if (isOpen) {
				String text = parser.attr("caption", "cp");
				String value = parser.attr("value", "v");
				boolean visible = parser.attr("visible", "vb", true);
				String id = parser.attr("id", null);
				String classes = parser.attr("class", "cl");
				String tip = parser.attr("tip", null);
				boolean encrypt;
				// The encrypt flag is stored in item.encrypt. The value is decoded with the
				// innermost open form's encrypt code, so the form tag must enclose the field.
				if ((encrypt = parser.attr("encrypt", "e", false)) && value != null) {
					value = decryptValue(value);
				}
				// Radio boxes and check boxes are plain ChoiceItems added to the current list. An
				// enclosing cg collects them as its options; elsewhere they stand alone.
				ChoiceItem item = new ChoiceItem(text, null, Choice.EXCLUSIVE, Theme
						.getInstance().createFocusStyle());
				item.encrypt = encrypt;
				item.setId(id);
				item.setValue(value);
				item.setTip(tip);
				item.setVisible(visible);
				item.applyStyle(resolveStyle(item, item.getStyle(), classes));
				addElement(item);
			}
		} else if (tag.equals("ckb") || tag.equals("checkbox")) {
			if (isOpen) {
				String text = parser.attr("caption", "cp");
				String value = parser.attr("value", "v");
				boolean visible = parser.attr("visible", "vb", true);
				String id = parser.attr("id", null);
				String classes = parser.attr("class", "cl");
				String tip = parser.attr("tip", null);
				boolean encrypt;
				if ((encrypt = parser.attr("encrypt", "e", false)) && value != null) {
					value = decryptValue(value);
				}
				// Same as the radiobox branch except that it uses Choice.MULTIPLE.
				ChoiceItem item = new ChoiceItem(text, null, Choice.MULTIPLE, Theme
						.getInstance().createFocusStyle());
				item.encrypt = encrypt;
				item.setId(id);
				item.setTip(tip);
				item.setVisible(visible);
				item.setValue(value);
				item.applyStyle(resolveStyle(item, item.getStyle(), classes));
				addElement(item);
			}
		} else if (tag.equals("cg") || tag.equals("choicegroup")) {
			handleChoiceGroup(isOpen);
		} else if (tag.equals("op") || tag.equals("option")) {
			if (isOpen) {
				String caption = parser.attr("caption", "cp");
				String value = parser.attr("value", "v");
				String image = parser.attr("img", null);
				// Option record layout: [0] "option", [1] value, [2] caption, [3] image URL. cmb
				// and gridmenu read these records.
				Object[] option = new Object[4];
				option[0] = "option";
				option[1] = value;
				option[2] = caption;
				option[3] = image;
				addElement(option);
			}
		} else if (tag.equals("ta") || tag.equals("table")) {
			handleTable(isOpen);
		} else if (tag.equals("sta") || tag.equals("simpletable")) {
			handleSimpleTable(isOpen);
		} else if (tag.equals("td")) {
			if (isOpen) {
				// A td becomes an Object[8] cell record: [2] class, [3] text, [4] onclick, [5]
				// name, [7] column class, with the other slots null. Only a first child that is a
				// StringItem supplies the text; its string is copied and the item is returned to
				// ObjectPool, and any other children are dropped.
				pushState(new ObjectList(), parser.attributes());
			} else {
				ObjectList children = popChildren();
				ParamLookup attrs = popAttrs();
				String cellName = attrs.lookup("name", "n");
				String classes = attrs.lookup("class", "cl");
				String onClick = attrs.lookup("onclick", "oc");
				String text = "";
				String columnClass = attrs.lookup("classcolum", "clm");
				Object first;
				if (children != null && children.size() > 0
						&& (first = children.get(0)) instanceof StringItem) {
					text = ((StringItem) first).getText();
					ObjectPool.getInstance().release(first);
				}
				Object[] cell = new Object[8];
				cell[2] = classes;
				cell[5] = cellName;
				cell[4] = onClick;
				cell[3] = text;
				cell[7] = columnClass;
				addElement(cell);
			}
		} else if (tag.equals("tcd")) {
			if (isOpen) {
				// A tcd wraps its first child, whatever widget it is, as ["tcd", child], or as
				// ["tcd", null] when empty. tablecontainer uses these records as grid cells.
				pushState(new ObjectList(), parser.attributes());
			} else {
				ObjectList children = popChildren();
				popAttrs();
				Object[] item = new Object[2];
				item[0] = "tcd";
				if (children != null && children.size() > 0) {
					item[1] = children.get(0);
				} else {
					item[1] = null;
				}
				addElement(item);
			}
		} else if (tag.equals("th") || tag.equals("tch")) {
			handleTableHead(isOpen);
		} else if (tag.equals("tr") || tag.equals("tcr")) {
			handleTableRow(isOpen);
		} else if (tag.equals("tci")) {
			if (isOpen) {
				// Column record ["tci", class, name, width], collected by an enclosing tc.
				String classes = parser.attr("class", "cl");
				String columnName = parser.attr("name", "n");
				String width = parser.attr("width", "w");
				Object[] item = new Object[4];
				item[0] = "tci";
				item[1] = classes;
				item[2] = columnName;
				item[3] = width;
				addElement(item);
			}
		} else if (tag.equals("tc")) {
			handleTableCell(isOpen);
		} else if (tag.equals("nbr") || tag.equals("nobr")) {
			handleNoBreak(isOpen);
		} else if (tag.equals("ul")) {
			handleList(isOpen);
		} else if (tag.equals("p")) {
			if (isOpen) {
				String classes = parser.attr("class", "cl");
				// Only a class that names a known rule is pushed on classStack, and the whole
				// attribute counts as one key here: class="a,b" looks up a rule named "a,b". The
				// end tag repeats the same findStyle test to decide whether to pop, so both ends
				// must see the same sheet for classStack to stay balanced.
				paragraphStack.add(parser.attributes());
				StyleRule entry;
				if (classes != null && classes.length() > 0
						&& (entry = findStyle(classes)) != null) {
					classStack.add(entry);
				}
			} else {
				ParamLookup attrs = (ParamLookup) paragraphStack.last();
				paragraphStack.removeAt(paragraphStack.size() - 1);
				String classes;
				if ((classes = attrs.lookup("class", "cl")) != null
						&& classes.length() > 0 && findStyle(classes) != null) {
					classStack.removeAt(classStack.size() - 1);
				}
			}
		} else if (tag.equals("br")) {
			if (isOpen) {
				// Adds a Spacer of the given height, default 10. Its width is the sys-screenw
				// setting when that is all digits, otherwise the page view width. No Spacer is
				// added before a page exists.
				int height = parser.attr("height", "h", 10);
				int width = 10;
				String screenWidth;
				if ((screenWidth = AppController.getInstance().getSetting(
						"sys-screenw")) != null && TextUtils.isDigits(screenWidth)) {
					width = Integer.parseInt(screenWidth);
				} else if (currentPage != null) {
					width = currentPage.getViewWidth();
				}
				if (currentPage != null) {
					addElement(new Spacer(width, height));
				}
			}
		} else if (tag.equals("msg") || tag.equals("newmsg")) {
			if (isOpen) {
				// Passing the string "newmsg" as the target makes setImage store the picture in
				// the static ScrollableScreen.menuIcon instead of in a widget.
				loadImage("newmsg", parser.attr("src", null), false);
			}
		} else if (tag.equals("key")) {
			handleKey(isOpen);
		} else if (tag.equals("hr")) {
			if (isOpen) {
				// Horizontal rule drawn as a FillBar of fixed length 500 and the given thickness,
				// default 1.
				int thickness = parser.attr("thickness", "tk", 1);
				String id = parser.attr("id", null);
				String classes = parser.attr("class", "cl");
				FillBar item = new FillBar(500, thickness, 0, Theme
						.getInstance().createSpacerStyle());
				item.setId(id);
				item.applyStyle(resolveStyle(item, item.getStyle(), classes));
				addElement(item);
			}
		} else if (tag.equals("cmb") || tag.equals("combobox")) {
			handleComboBox(isOpen);
		} else if (tag.equals("tab")) {
			handleTab(isOpen);
		} else if (tag.equals("ty") || tag.equals("tabbody")) {
			handleTabBody(isOpen);
		} else if (tag.equals("pg") || tag.equals("page")) {
			if (isOpen) {
				// A page becomes ["page", id, caption, children, action, marquee]. tab and tabbody
				// turn each such record into one tab.
				pushState(new ObjectList(), parser.attributes());
			} else {
				ObjectList children = popChildren();
				ParamLookup attrs = popAttrs();
				String id = attrs.lookup("id", "id");
				String caption = attrs.lookup("caption", "cp");
				String action = attrs.lookup("action", "a");
				String marquee = attrs.lookup("marquee", "m");
				Object[] page = new Object[6];
				page[0] = "page";
				page[1] = id;
				page[2] = caption;
				page[3] = children;
				page[4] = action;
				page[5] = marquee;
				addElement(page);
			}
		} else if (tag.equals("f") || tag.equals("form")) {
			if (isOpen) {
				// Opening pushes a new UrlRequest onto both formList and formStack; addElement
				// registers the fields added while it is open.
				String formName = parser.attr("name", "n");
				String action = parser.attr("action", "a");
				String id = parser.attr("id", null);
				String value = parser.attr("value", "v");
				String method = parser.attr("method", "md");
				String encryptCode;
				// The form's encrypt code is also stored globally in
				// AppController.cachedHost, so the last form opened wins there.
				AppController.cachedHost = encryptCode = parser.attr(
						"encryptcode", "ec", "20081229");
				UrlRequest form = new UrlRequest(formName, action, id, value,
						method, new ObjectList(), encryptCode);
				formList.add(form);
				formStack.add(form);
			} else {
				// Only formStack is popped; the form stays in formList.
				if (formStack.size() > 0) {
					formStack.removeAt(formStack.size() - 1);
				}
			}
		} else if (tag.equals("gm") || tag.equals("grilmenu")
				|| tag.equals("gridmenu")) {
			handleGridMenu(isOpen);
		} else if (tag.equals("loginstatus") || tag.equals("ls")) {
			if (isOpen) {
				// Points at an ImageGrid registered earlier by a gridmenu under gid, which is
				// "null" when the attribute is absent in both places. path and iconpath may be
				// "#system.<key>": substring(8) drops the eight-character prefix, so
				// "#system.sys-icon" reads setting "sys-icon", and a missing setting gives an
				// empty path.
				int index = parser.attr("id", null, -1);
				String path;
				if ((path = parser.attr("path", null)) != null
						&& path.indexOf("#system.") >= 0) {
					String key;
					if ((key = path.substring(8)) != null) {
						String value;
						if ((value = AppController.getInstance().getSetting(key)) != null) {
							path = value;
						} else {
							path = "";
						}
					} else {
						path = "";
					}
				}
				String gid = parser.attr("gid", null, "null");
				String iconPath;
				if ((iconPath = parser.attr("iconpath", null)) != null
						&& iconPath.indexOf("#system.") >= 0) {
					String key;
					if ((key = iconPath.substring(8)) != null) {
						String value;
						if ((value = AppController.getInstance().getSetting(key)) != null) {
							iconPath = value;
						} else {
							iconPath = "";
						}
					} else {
						iconPath = "";
					}
				}
				try {
					// large screens use the big icon set
					if (context != null
							&& context.currentPage != null
							&& context.currentPage.screen != null
							&& (context.currentPage.screen.getHeight() > 400
									|| context.currentPage.screen.getWidth() > 400)
							&& path.indexOf("file://skin/skin1/images/icon") >= 0) {
						path = new StringBuffer()
								.append("file://skin/skin1/images/big/")
								.append(path.substring(path.lastIndexOf('/') + 1))
								.toString();
					}
					// Both files are read before gid and index are checked. A null overlay clears
					// the slot's overlay, and any exception is printed and the tag ignored.
					byte[] imageData = context.readFile(path);
					byte[] overlayData = context.readFile(iconPath);
					ImageGrid grid = (ImageGrid) context.imageGrids.get(gid);
					// Needs a grid already registered in imageGrids under gid, usually by a
					// gridmenu, and a 1-based index. Index 1 updates slot 0.
					if (gid == null || grid == null || index < 0) {
						return;
					}
					if (imageData != null) {
						grid.setImage(Image.createImage(imageData, 0,
								imageData.length), index - 1);
					}
					if (overlayData == null) {
						grid.clearOverlay(index - 1);
						return;
					}
					grid.setOverlay(Image.createImage(overlayData, 0,
							overlayData.length), index - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (tag.equals("sv") || tag.equals("save")) {
			if (isOpen) {
				String key = parser.attr("name", "n");
				String value = parser.attr("value", "v");
				String mode;
				// mode defaults to "all". Only mode "file" passes false as the third argument and
				// returns early. Every other mode passes true and, for sys-fontsize, also applies
				// the new size through Theme.setFontSize.
				if ((mode = parser.attr("mode", "m")) == null) {
					mode = "all";
				}
				if (mode.equals("file")) {
					context.setSetting(key, value, false);
					return;
				}
				context.setSetting(key, value, true);
				if (key.equals("sys-fontsize")) {
					Theme.getInstance();
					Theme.setFontSize(value);
				}
			}
		} else if (tag.equals("fs")) {
			if (isOpen) {
				String stockName = parser.attr("name", "n");
				String stockCode = parser.attr("code", "c");
				String id = parser.attr("id", "id");
				String type = parser.attr("type", "t");
				String lastClosePrice = parser.attr("lastcloseprice", "lcp");
				String markerUrl = parser.attr("murl", "");
				// Touch commands collected so far are placed on the tab bar before the chart is
				// added.
				flushCommands();
				if (timeShareChart == null) {
					timeShareChart = new StockChart(currentPage.getViewWidth() - 3,
							currentPage.getFreeHeight() - 5, new RecordParser(),
							new QuoteDecoder());
					// The size queries above lay the page out; clearing laidOut makes it lay out
					// again once the chart is in.
					currentPage.laidOut = false;
				}
				StockChart chart = timeShareChart;
				// The shared chart is relabelled for this page with this element's id, name and
				// code.
				chart.setId(id);
				chart.name = stockName;
				chart.code = stockCode;
				if (type != null && TextUtils.isDigits(type)) {
					// The type only updates interval when it is all digits. The parse below still
					// calls Integer.parseInt(type) on its own, and any failure is swallowed,
					// leaving the chart without quote data.
					chart.interval = (short) Integer.parseInt(type);
				}
				byte[] block = null;
				if (dataBlock != null) {
					block = dataBlock;
				}
				try {
					if (block != null) {
						chart.getQuote().parse(block,
								(short) Integer.parseInt(type), lastClosePrice);
						chart.getQuote().computeLabels();
					}
				} catch (Exception e) {
				}
				if (extraData != null) {
					chart.setMarkers(new QuoteDecoder());
					chart.getMarkers().decode(extraData, markerUrl, chart);
				} else {
					chart.setMarkers((QuoteDecoder) null);
				}
				addElement(chart);
				hasFundChart = true;
			}
		} else if (tag.equals("kl") || tag.equals("kline")) {
			if (isOpen) {
				String stockName = parser.attr("name", "n");
				String stockCode = parser.attr("code", "c");
				String period = parser.attr("type", "t", "2");
				String markerUrl = parser.attr("murl", "");
				if (!TextUtils.isDigits(period)) {
					period = "2";
				}
				String id = parser.attr("id", null);
				String classes = parser.attr("clase", "cl");
				flushCommands();
				// Only a newly created chart gets the chart theme style plus the classes. Later kl
				// elements call reset() on the existing chart and do not restyle it.
				if (kLineChart == null) {
					IndicatorChart chart = kLineChart = new IndicatorChart(
							currentPage.getViewWidth() - 3,
							currentPage.getFreeHeight() - 6, new StockData(),
							new QuoteDecoder());
					chart.applyStyle(Theme.getInstance().createChartStyle());
					kLineChart.applyStyle(resolveStyle(kLineChart,
							kLineChart.getStyle(), classes));
					currentPage.laidOut = false;
				} else {
					kLineChart.reset();
				}
				IndicatorChart chart = kLineChart;
				chart.setId(id);
				chart.name = stockName;
				chart.code = stockCode;
				byte[] block = null;
				if (dataBlock != null) {
					block = dataBlock;
				}
				try {
					// Indicators are computed only when the parse produced at least one record.
					// Any failure leaves the chart as reset.
					if (block != null) {
						StockData data = chart.getData();
						Integer.parseInt(period);
						data.parse(block);
						if (chart.getData().getCount() > 0) {
							chart.getData().computeIndicators();
						}
					}
				} catch (Exception e) {
				}
				if (extraData != null) {
					chart.setMarkers(new QuoteDecoder());
					chart.getMarkers().decode(extraData, markerUrl, chart);
				} else {
					chart.setMarkers((QuoteDecoder) null);
				}
				addElement(chart);
				hasKLine = true;
			}
		} else if (tag.equals("fund") || tag.equals("fd")) {
			if (isOpen) {
				String id = parser.attr("id", "id");
				String classes = parser.attr("class", "cl");
				String type = parser.attr("mode", "m");
				int mode = 0;
				// mode "zx" selects view mode 1 and anything else selects 0. A fresh FundChartView
				// is built for every fund element, sized to the current page.
				if (type != null && type.equals("zx")) {
					mode = 1;
				}
				FundChartView item = new FundChartView(
						currentPage.getViewWidth() - 3,
						currentPage.getFreeHeight() - 2, (short) mode,
						new FundData());
				item.applyStyle(resolveStyle(item, item.getStyle(), classes));
				item.setId(id);
				byte[] block = null;
				if (dataBlock != null) {
					block = dataBlock;
				}
				try {
					if (block != null) {
						item.fund.load(block);
					}
				} catch (Exception e) {
				}
				addElement(item);
				hasFundChart = true;
			}
		} else if (tag.equals("add")) {
			if (isOpen) {
				String stock = parser.attr("stock", null);
				String fund = parser.attr("fund", null);
				// Each non-null code is added for AppController.currentCode, under type stock or
				// fund, only when it is not yet present.
				if (stock != null) {
					context.addCodeIfAbsent(AppController.currentCode, stock,
							"stock");
				}
				if (fund != null) {
					context.addCodeIfAbsent(AppController.currentCode, fund,
							"fund");
				}
			}
		} else if (tag.equals("sc") || tag.equals("stockcode")) {
			if (isOpen) {
				String code = parser.attr("code", "c");
				String addAction = parser.attr("addaction", "a");
				String deleteAction = parser.attr("delaction", "d");
				String type = parser.attr("stocktype", "st", "stock");
				// Builds a command record in the ci layout: no class, touch false, visible true
				// and an empty sub-list. If the code is already in the user's list, the record
				// carries delaction and the removal captions; otherwise it carries addaction and
				// the adding captions.
				boolean exists = AppController.containsCode(
						AppController.currentCode, code, type);
				Object[] cmd = new Object[9];
				cmd[0] = "cmd";
				cmd[3] = null;
				cmd[6] = new Boolean(false);
				cmd[7] = new Boolean(true);
				cmd[2] = new ObjectList(0);
				if (exists) {
					cmd[1] = deleteAction;
					cmd[4] = "删除自选";
					cmd[5] = "删";
				} else {
					cmd[1] = addAction;
					cmd[4] = "添加自选";
					cmd[5] = "添";
				}
				pendingCommand = cmd;
			}
		} else if (tag.equals("se") || tag.equals("session")) {
			if (isOpen) {
				String key = parser.attr("name", "n");
				String value = parser.attr("value", "v");
				// Example: name="sid" and value="42" store "sid=42".
				sessionCookie = (new StringBuffer()).append(key).append("=")
						.append(value).toString();
				context.storeCookie(sessionCookie);
			}
		} else if (tag.equals("te") || tag.equals("tree")) {
			if (isOpen) {
				// A tree is not a container on childStack. treeStack starts with the TreeView,
				// treeitems hang themselves on it as they open, and on close the TreeView is added
				// to the current child list.
				String id = parser.attr("id", null);
				String classes = parser.attr("class", "cl");
				String tip = parser.attr("tip", null);
				String onFocus = parser.attr("onfocus", "of");
				String onBlur = parser.attr("onlosefocus", "lf");
				TreeView item = new TreeView(null, Theme.getInstance()
						.createScrollIconStyle());
				item.setId(id);
				item.setTip(tip);
				item.focusScript = onFocus;
				item.loseFocusScript = onBlur;
				item.commandListener = context;
				item.eventListener = context;
				item.applyStyle(resolveStyle(item, item.getStyle(), classes));
				treeStack = new ObjectList();
				treeStack.add(item);
			} else {
				addElement(treeStack.first());
				treeStack = null;
			}
		} else if (tag.equals("tei") || tag.equals("treeitem")) {
			handleTreeItem(isOpen);
		} else if (tag.equals("param")) {
			if (isOpen) {
				// A pair is skipped only when both name and value are absent.
				String key = parser.attr("name", "n");
				String value = parser.attr("value", "v");
				if (key != null || value != null) {
					if (params == null) {
						params = new HashMap();
					}
					params.put(key, value);
				}
			}
		} else if (tag.equals("des")) {
			if (isOpen) {
				// type "sn" stores the value in setting sys-encrypt-sn and in
				// AppController.encryptSn; "dn", the default, sets AppController.version.
				// decryptValue uses both as keys.
				String type = parser.attr("type", "t", "dn");
				String value = parser.attr("value", "v");
				if (type.equals("sn") && value != null) {
					context.setSetting("sys-encrypt-sn", value, true);
					AppController.encryptSn = value;
				} else if (type.equals("dn") && value != null) {
					AppController.version = value;
				}
			}
		} else if (tag.equals("su") || tag.equals("saveuser")) {
			if (isOpen) {
				// Sets AppController.currentCode, which add, autodown and stockcode use as the
				// list owner.
				String user = parser.attr("name", "n");
				AppController.setCurrentCode(user);
			}
		} else if (tag.equals("ad") || tag.equals("autodown")) {
			if (isOpen) {
				String code = parser.attr("code", "c");
				// Unlike add, this calls context.addCode with no existence check; type defaults to
				// stock.
				String type = parser.attr("type", "t", "stock");
				context.addCode(AppController.currentCode, type, code);
			}
		} else if (tag.equals("mq") || tag.equals("marquee")) {
			if (isOpen) {
				// Shows the stored text for id, or defaultstr when none is stored, as the page's
				// scrolling text. It also registers the page under id so a later marqueeupdate can
				// reach it. Both id and the text fall back to fixed strings.
				String id = parser.attr("id", "null");
				String defaultText = parser.attr("defaultstr", "欢迎使用炒股软件");
				String stored = context.getMarqueeText(id);
				ScrollableScreen page;
				if (stored == null) {
					if (currentPage != null) {
						currentPage.setScrollText(defaultText);
						currentPage.marqueeText = defaultText;
					}
					page = currentPage;
				} else {
					if (currentPage != null) {
						currentPage.setScrollText(stored);
						currentPage.marqueeText = stored;
					}
					page = currentPage;
				}
				context.putMarqueePage(id, page);
			}
		} else if (tag.equals("imq") || tag.equals("infomarquee")) {
			handleInfoMarquee(isOpen);
		} else if (tag.equals("imqd") || tag.equals("infomarqueeUpdate")) {
			handleInfoMarqueeUpdate(isOpen);
		} else if (tag.equals("mqd") || tag.equals("marqueeupdate")) {
			if (isOpen) {
				// Stores the new text for id and, when a page was registered under that id,
				// updates its scrolling text at once.
				String id = parser.attr("id", null);
				String text = parser.attr("str", null);
				if (id != null && text != null) {
					context.putMarqueeText(id, text);
					Object target;
					if ((target = context.getMarqueePage(id)) != null
							&& target instanceof ScrollableScreen) {
						((ScrollableScreen) target).setScrollText(text);
					}
				}
			}
		} else if (tag.equals("ti") || tag.equals("time")) {
			String value;
			// value is taken as milliseconds since the epoch and must be all digits; otherwise
			// nothing happens.
			if (isOpen && (value = parser.attr("value", null)) != null
					&& TextUtils.isDigits(value)) {
				StatusBar status = new StatusBar(null);
				status.setDate(new Date(Long.parseLong(value)));
				if (currentPage != null) {
					currentPage.setStatusBar(status);
					return;
				}
				new ContainerScreen("").setStatusBar(status);
			}
		} else if (tag.equals("rf") || tag.equals("redirect")) {
			if (isOpen) {
				redirectTarget = parser.attr("url", null);
			}
		} else if (tag.equals("hostset")) {
			if (isOpen) {
				// save "true" turns save-on-select on, any other non-empty value turns it off, and
				// an absent value leaves the screen's default.
				String id = parser.attr("id", null);
				String save = parser.attr("save", null);
				ServerSelectScreen item = new ServerSelectScreen(false, (byte) 0);
				if (id != null && id.length() > 0) {
					item.setId(id);
				}
				if (save != null && save.length() > 0) {
					if (save.equals("true")) {
						item.setSaveOnSelect(true);
					} else {
						item.setSaveOnSelect(false);
					}
				}
				addElement(item);
			}
		} else if (tag.equals("tradeex")) {
			handleTradeEx(isOpen);
		} else if (tag.equals("tac") || tag.equals("tablecontainer")) {
			handleTableContainer(isOpen);
		} else if (tag.equals("affiximg")) {
			if (isOpen) {
				String url = parser.attr("durl", null);
				addElement(new AffixImageItem(url));
			}
		}
	}

	/**
	 * On open, keyMap is seeded with the existing bindings and the action is bound to every
	 * comma-separated code in keycode (default "all"): keycode="1,2" with action="go" adds
	 * "1"→"go" and "2"→"go". A later binding for the same code replaces the earlier one, and an
	 * empty action binds nothing. On close the map is copied back into fresh keyNames/keyActions
	 * lists, in the map's key order.
	 */
	private void handleKey(boolean isOpen) {
		if (isOpen) {
			if (keyMap == null) {
				keyMap = new HashMap();
			}
			if (keyNames != null && keyNames.size() > 0) {
				for (int i = 0; i < keyNames.size(); i++) {
					keyMap.put(keyNames.get(i), keyActions.get(i));
				}
			}
			String keyCodes = parser.attr("keycode", "kd", "all");
			String action;
			if ((action = parser.attr("action", "a")) != null
					&& action.length() > 0) {
				String[] codes = TextUtils.splitText(",", keyCodes);
				for (int i = 0; i < codes.length; i++) {
					if (codes[i] != null && codes[i].trim().length() > 0) {
						keyMap.put(codes[i], action);
					}
				}
				return;
			}
			return;
		}
		Object[] keys = keyMap.keys();
		ObjectList names = new ObjectList();
		ObjectList actions = new ObjectList();
		for (int i = 0; i < keys.length; i++) {
			names.add(keys[i]);
			actions.add(keyMap.get(keys[i]));
		}
		keyNames = new ObjectList();
		keyActions = new ObjectList();
		for (int i = 0; i < names.size(); i++) {
			keyNames.add(names.get(i));
			keyActions.add(actions.get(i));
		}
		keyMap = null;
	}

	/**
	 * Loads rules from href and from the element's inline text. If href resolves to the URL
	 * remembered in lastCacheKey, the cached sheet is used and the element's content is skipped
	 * unread.
	 */
	private void handleStyle(boolean isOpen) {
		if (isOpen) {
			String href = parser.attr("href", "hf");
			String url = context.appendSessionCookie(href);
			boolean cache = parser.attr("cache", "c", false);
			HashMap sheet = null;
			if (url != null && url.equals(lastCacheKey)) {
				sheet = cachedStyleSheet;
			}
			if (sheet != null && sheet instanceof HashMap) {
				// This instance now shares the static map, so rules from later style elements on
				// this page are added to the cached sheet as well.
				styleSheet = sheet;
				// skip to the end of the style element
				try {
					do {
						parser.step();
					} while ((parser.eventType() != XmlPullParser.END_TAG || parser.name() == null
							|| !parser.name().equals("style")
							&& !parser.name().equals("sy"))
							&& parser.eventType() != XmlPullParser.END_DOCUMENT);
					return;
				} catch (Exception e) {
					return;
				}
			}
			// The external file is read as UTF-8 whatever the page charset is. Read or decode
			// failures leave the text empty.
			String text = "";
			if (url != null && url.length() > 0) {
				byte[] input = null;
				try {
					input = context.readFile(url);
				} catch (Exception e) {
				}
				try {
					if (input != null && input.length > 0) {
						text = new String(input, "UTF-8");
					}
				} catch (Exception e) {
				}
			}
			// A newline separates the file text from the inline text. Inline text events are
			// trimmed and appended with no separator, so rules must sit on separate lines within
			// the text; each line is parsed as one rule.
			String rulesText = (new StringBuffer()).append(text).append('\n')
					.toString();
			try {
				while (true) {
					parser.step();
					if (parser.eventType() == XmlPullParser.END_TAG
							&& parser.name() != null
							&& (parser.name().equals("style") || parser.name()
									.equals("sy")) || parser.eventType() == XmlPullParser.END_DOCUMENT) {
						break;
					}
					String str;
					if (parser.eventType() == XmlPullParser.TEXT
							&& ((str = parser.text().trim()) != null && str
									.length() > 0)) {
						rulesText = (new StringBuffer()).append(rulesText)
								.append(str).toString();
					}
				}
			} catch (Exception e) {
			}
			if (rulesText.length() > 0) {
				String[] rules = TextUtils.splitText("\n", rulesText);
				for (int i = 0; i < rules.length; i++) {
					StyleRule entry;
					if ((entry = parseStyleRule(rules[i])) != null
							&& entry.name != null) {
						styleSheet.put(entry.name, entry);
					}
				}
			}
			// Caching happens only when cache is true and the URL differs from the current key.
			// The whole sheet of this page becomes the cached one, including rules from earlier
			// style elements.
			if (cache && !lastCacheKey.equals(url) && styleSheet != null) {
				lastCacheKey = url;
				cachedStyleSheet = styleSheet;
			}
		}
	}

	/**
	 * Parses one line of the form name{key:value;key:value}; "red{fc:ff0000;fs:bold}" gives rule
	 * red with fc and fs. The value is everything after the first colon, and text after } is
	 * ignored. A line with no braces, or with a declaration that lacks a colon, throws inside and
	 * returns null, which drops the whole rule.
	 */
	private StyleRule parseStyleRule(String text) {
		if (text != null && text.trim().length() > 0) {
			try {
				String name = text.substring(0, text.indexOf("{")).trim();
				String[] declarations = TextUtils.splitText(";", text.substring(
						text.indexOf("{") + 1, text.indexOf("}")));
				if (name == null || declarations == null) {
					return null;
				}
				StyleRule rule = new StyleRule(this, name);
				for (int i = 0; i < declarations.length; i++) {
					String str;
					if ((str = declarations[i].trim()).length() > 0) {
						String key = str.substring(0, str.indexOf(":")).trim();
						String value = str.substring(str.indexOf(":") + 1).trim();
						rule.properties.put(key, value);
					}
				}
				return rule;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Adds one command record to the page menu, and its sub-commands under it by recursion.
	 * meta[8] is set to the new Command before the checks, so it is filled even for entries that
	 * are then skipped: those with neither action nor sub-commands, and those whose visible flag
	 * is false. Added entries are recorded in commandRegistry, each parent before its children.
	 */
	private void addPageCommand(ScrollableScreen page, Command parent,
			Object[] meta) {
		if (page != null && meta != null && meta[0].equals("cmd")) {
			ItemStyle style = Theme.itemSelectedStyle;
			resolveStyle(null, style, (String) meta[3]);
			Command menuCommand = new Command((String) meta[4], Command.ITEM, 20);
			meta[8] = menuCommand;
			if (parent != null) {
				if ((meta[1] == null || ((String) meta[1]).length() <= 0)
						&& (meta[2] == null || ((ObjectList) meta[2]).size() <= 0)) {
					return;
				}
				if (meta[7].equals(new Boolean(false))) {
					return;
				}
				page.replaceCommandWithStyle(menuCommand, parent, style);
			} else {
				if ((meta[1] == null || ((String) meta[1]).length() <= 0)
						&& (meta[2] == null || ((ObjectList) meta[2]).size() <= 0)) {
					return;
				}
				if (meta[7].equals(new Boolean(false))) {
					return;
				}
				page.addCommandWithStyle(menuCommand, style);
			}
			commandRegistry.add(meta);
			for (int i = 0; i < ((ObjectList) meta[2]).size(); i++) {
				addPageCommand(page, menuCommand,
						(Object[]) ((ObjectList) meta[2]).get(i));
			}
			return;
		}
	}

	private void handleBody(boolean isOpen) {
		if (isOpen) {
			String classes = parser.attr("class", "cl");
			// A recycled screen is cleared, emptied when it is a ContainerScreen, and given the
			// border theme again. In both cases the current key bindings are first copied into the
			// static saved lists.
			currentPage = (ScrollableScreen) ObjectPool.getInstance().take((byte) 0);
			if (currentPage == null) {
				savedKeyNames.clear();
				savedKeyActions.clear();
				copyList(keyNames, savedKeyNames);
				copyList(keyActions, savedKeyActions);
				currentPage = new PageScreen(this, "", Theme.getInstance()
						.createBorderStyle());
			} else {
				savedKeyNames.clear();
				savedKeyActions.clear();
				copyList(keyNames, savedKeyNames);
				copyList(keyActions, savedKeyActions);
				currentPage.clearState();
				if (currentPage instanceof ContainerScreen) {
					((ContainerScreen) currentPage).clearContent();
					((ContainerScreen) currentPage).reset();
				}
				currentPage.setTheme(Theme.getInstance().createBorderStyle());
			}
			// Classes on body style the screen theme. The first theme produced while rootStyle is
			// null is kept there.
			currentPage.setTheme(resolveStyle(currentPage,
					currentPage.getTheme(), classes));
			if (rootStyle == null) {
				rootStyle = currentPage.getTheme();
			}
			applyTitle(currentPage);
			// The onload script goes in through setTag and the onunload script through
			// setFormName.
			currentPage.setTag(parser.attr("onload", "on"));
			currentPage.setFormName(parser.attr("onunload", "un"));
			currentPage.setEventListener(context);
			currentPage.setCommandListener(context);
			currentPage.keyListener = context;
			// Everything inside body collects in this list until the end tag.
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		// On close, only Item entries become widgets, and only on a ContainerScreen; records such
		// as stray option or cell arrays are dropped. Page commands from applyPending come before
		// the touch shortcuts from flushCommands.
		ObjectList children = popChildren();
		popAttrs();
		if (children != null && children.size() > 0
				&& currentPage instanceof ContainerScreen) {
			for (int i = 0; i < children.size(); i++) {
				Object current;
				if ((current = children.get(i)) instanceof Item) {
					((ContainerScreen) currentPage).addWidget((Item) current);
				}
			}
		}
		applyPending();
		flushCommands();
	}

	private void applyTitle(ScrollableScreen page) {
		// Does nothing without a head title. A title equal to one fixed caption also marks the
		// page as the favourites page.
		if (pendingTitle != null) {
			page.setTitle(pendingTitle, null);
			if (pendingTitle != null && pendingTitle.equals("我的自选")) {
				isFavoritesPage = true;
			}
		}
	}

	/**
	 * The stockcode command goes first; then only the first list left on commandStack becomes page
	 * commands, and clear discards any further lists. Finally a MenuCommandHandler is put in front
	 * of the page's current command listener, so that listener must already be set.
	 */
	private void applyPending() {
		if (pendingCommand != null) {
			addPageCommand(currentPage, null, pendingCommand);
			pendingCommand = null;
		}
		if (commandStack.size() > 0) {
			ObjectList commands;
			if ((commands = (ObjectList) commandStack.get(0)) != null
					&& commands.size() > 0) {
				for (int i = 0; i < commands.size(); i++) {
					addPageCommand(currentPage, null, (Object[]) commands.get(i));
				}
			}
			commandStack.clear();
		}
		MenuCommandHandler handler = new MenuCommandHandler(this);
		handler.delegate = currentPage.getCommandListener();
		currentPage.setCommandListener(handler);
	}

	private void handleList(boolean isOpen) {
		if (isOpen) {
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		ObjectList children = popChildren();
		ParamLookup attrs = popAttrs();
		// type defaults to disc. disc, circle, square, decimal, lower-roman, upper-roman,
		// lower-alpha, upper-alpha and none map to bullet types 0 to 8, and an unknown name stays
		// 0.
		String id = attrs.lookup("id", "id");
		String type;
		if ((type = attrs.lookup("type", "t")) == null) {
			type = "disc";
		}
		String classes = attrs.lookup("class", "cl");
		String startNumber = attrs.lookup("startnumber", "sn");
		BulletList list = new BulletList();
		list.applyStyle(Theme.getInstance().getListStyle());
		list.setId(id);
		int bulletType = 0;
		if (type.equals("disc")) {
			bulletType = 0;
		} else if (type.equals("circle")) {
			bulletType = 1;
		} else if (type.equals("square")) {
			bulletType = 2;
		} else if (type.equals("decimal")) {
			bulletType = 3;
			// Only decimal lists honour startnumber: "5" passes offset 4 to setOffset, which
			// receives n - 1.
			if (startNumber != null && TextUtils.isDigits(startNumber)) {
				list.setOffset(Integer.parseInt(startNumber) - 1);
			}
		} else if (type.equals("lower-roman")) {
			bulletType = 4;
		} else if (type.equals("upper-roman")) {
			bulletType = 5;
		} else if (type.equals("lower-alpha")) {
			bulletType = 6;
		} else if (type.equals("upper-alpha")) {
			bulletType = 7;
		} else if (type.equals("none")) {
			bulletType = 8;
		}
		list.setBulletType(bulletType);
		list.applyStyle(resolveStyle(list, list.getStyle(), classes));
		// Only StringItem and HyperlinkItem children become list entries, and anything else inside the
		// list is dropped.
		for (int i = 0; i < children.size(); i++) {
			Object current;
			if ((current = children.get(i)) instanceof StringItem
					|| current instanceof HyperlinkItem) {
				list.addChild((Item) current);
			}
		}
		addElement(list);
	}

	/**
	 * Takes pendingCommands and nulls the field first, so each touch command becomes a tab-bar
	 * shortcut only once. The shortcut label is the simple caption, or else the first character of
	 * the caption: caption "Buy" with no simple caption gives "B".
	 */
	private void flushCommands() {
		if (pendingCommands != null && pendingCommands.size() > 0) {
			ObjectList commands = pendingCommands;
			pendingCommands = null;
			for (int i = 0; i < commands.size(); i++) {
				Object item;
				if ((item = commands.get(i)) instanceof Object[]) {
					Object[] meta = (Object[]) item;
					ItemStyle style = resolveStyle(null,
							Theme.createHighlightStyle(), (String) meta[1]);
					CommandItem shortcut = null;
					if (meta[5] != null && ((String) meta[5]).length() > 0) {
						shortcut = new CommandItem(new Command((String) meta[5],
								Command.ITEM, 20), null, style);
					} else if (meta[4] != null && ((String) meta[4]).length() > 0) {
						shortcut = new CommandItem(new Command(((String) meta[4])
								.substring(0, 1), Command.ITEM, 20), null, style);
					}
					currentPage.addTab(shortcut);
					if (meta != null) {
						commandRegistry.add(meta);
					}
				}
			}
		}
	}

	/**
	 * Walks the list and every nested sub-list, moving cmd records whose touch flag is true into
	 * pendingCommands. Then, at each level of recursion, every pending record is removed from the
	 * list being scanned. A touch record's own sub-list is still scanned.
	 */
	private void registerCommands(ObjectList children) {
		if (children != null && children.size() > 0) {
			if (pendingCommands == null) {
				pendingCommands = new ObjectList();
			}
			for (int i = 0; i < children.size(); i++) {
				Object item;
				if ((item = children.get(i)) instanceof Object[]
						&& ((Object[]) item)[0].equals("cmd")) {
					Object[] cmd = (Object[]) item;
					if (cmd[6].equals(Boolean.TRUE)) {
						pendingCommands.add(cmd);
					}
					registerCommands((ObjectList) cmd[2]);
				}
			}
			for (int i = 0; i < pendingCommands.size(); i++) {
				children.remove(pendingCommands.get(i));
			}
			return;
		}
	}

	/**
	 * Builds a command record: [0] "cmd", [1] action, [2] list of nested ci records, [3] class,
	 * [4] caption, [5] simple caption, [6] touch flag (default false), [7] visible flag (default
	 * true), [8] the Command created later. Only Object[] children become sub-commands.
	 */
	private void handleCommandItem(boolean isOpen) {
		if (isOpen) {
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		ObjectList children = popChildren();
		ParamLookup attrs = popAttrs();
		attrs.lookup("id", "id");
		String classes = attrs.lookup("class", "cl");
		String caption = attrs.lookup("caption", "cp");
		String shortCaption = attrs.lookup("simple", "sp");
		String action = attrs.lookup("action", "a");
		boolean touch = TextUtils.parseBoolOr(attrs.lookup("touch", "th"), false);
		boolean visible = TextUtils.parseBoolOr(attrs.lookup("visible", "vb"), true);
		Object[] cmd = new Object[9];
		cmd[0] = "cmd";
		cmd[1] = action;
		cmd[3] = classes;
		cmd[4] = caption;
		cmd[5] = shortCaption;
		cmd[6] = new Boolean(touch);
		cmd[7] = new Boolean(visible);
		cmd[8] = null;
		ObjectList subCommands = new ObjectList();
		for (int i = 0; i < children.size(); i++) {
			Object current;
			if ((current = children.get(i)) instanceof Object[]) {
				subCommands.add(current);
			}
		}
		cmd[2] = subCommands;
		addElement(cmd);
	}

	/**
	 * Decodes with the innermost open form's code plus AppController.encryptSn and
	 * AppController.version, which des elements set. When formStack.last() is null, the form has
	 * no code, or the value is empty, the value comes back unchanged.
	 */
	private String decryptValue(String value) {
		if (formStack.last() != null && value != null && value.length() > 0) {
			String encryptCode;
			if ((encryptCode = ((UrlRequest) formStack.last()).appKey) != null) {
				return decryptText(value, AppController.encryptSn,
						AppController.version, encryptCode);
			}
			return value;
		}
		return value;
	}

	/**
	 * Decodes an encoded string with the three given keys.
	 */
	private static String decryptText(String input, String key1, String key2,
			String key3) {
		// Null or empty input is returned as it is. Otherwise the RequestSigner result replaces
		// the input, and any exception keeps the input.
		if (input != null && input.length() > 0) {
			String decoded = input;
			try {
				decoded = new RequestSigner(key1, key2, key3, input).sign();
			} catch (Exception e) {
			}
			return decoded;
		}
		return input;
	}

	/**
	 * keySource 0 uses fixed built-in keys, and 1 uses AppController.sn1 to sn3. method 0 picks
	 * ForwardCipher and 1 picks XorBase64Cipher. Any other combination, an empty input or a
	 * failure returns the input unchanged.
	 */
	private static String translateText(String input, int keySource,
			int method) {
		if (input != null && input.length() > 0) {
			String decoded = input;
			try {
				if (keySource == 0) {
					if (method == 0) {
						decoded = ForwardCipher.decrypt(input, "20100817",
								"20100827", "20100901");
					} else if (method == 1) {
						decoded = XorBase64Cipher.decrypt("20100817",
								"20100827", "20100901", input);
					}
				} else if (keySource == 1) {
					if (method == 0) {
						decoded = ForwardCipher.decrypt(input, AppController.sn1,
								AppController.sn2, AppController.sn3);
					} else if (method == 1) {
						decoded = XorBase64Cipher.decrypt(AppController.sn1,
								AppController.sn2, AppController.sn3, input);
					}
				}
			} catch (Exception e) {
			}
			return decoded;
		}
		return input;
	}

	/**
	 * Builds a TextEditor from an edit element. Several attributes are kept in fields named for
	 * other things: labellength in columnCount, limit in constraint, dynamicencrypt in minWidth,
	 * enmethod in maxWidth, encrypt in focusLocked, staticcrypt in signValue, and the field name
	 * in hintText.
	 */
	private void handleEdit(boolean isOpen) {
		if (isOpen) {
			String label = parser.attr("label", "l");
			String fieldName = parser.attr("name", "n");
			String visible = parser.attr("visible", "vb");
			int maxSize = parser.attr("maxsize", "ms", 20);
			String id = parser.attr("id", "id");
			String value = parser.attr("value", "v");
			String classes = parser.attr("class", "cl");
			String tip = parser.attr("tip", "tip");
			String maxValue = parser.attr("maxvalue", "mv");
			String type = parser.attr("type", "t");
			String mode = parser.attr("mode", "m");
			String defaultMode = parser.attr("defmode", "dm");
			String onChange = parser.attr("onchange", "ch");
			String onBlur = parser.attr("onlosefocus", "lf");
			String onFocus = parser.attr("onfocus", "of");
			boolean encrypt = parser.attr("encrypt", "e", false);
			boolean staticCrypt = parser.attr("staticcrypt", null, false);
			String limit = parser.attr("limit", "limit");
			int labelLength = parser.attr("labellength", "ll", 4);
			boolean focusable = parser.attr("focusable", "fa", true);
			boolean simplified = parser.attr("simplifiedjug", "sj", false);
			int dynamicEncrypt = parser.attr("dynamicencrypt", "de", -1);
			int encryptMethod = parser.attr("enmethod", "et", -1);

			TextEditor field;
			if ((field = (TextEditor) ObjectPool.getInstance().take((byte) 13)) == null) {
				field = new TextEditor(label, null, maxSize, 0, Theme
						.getInstance().createCheckStyle());
			} else {
				// After reset(), a recycled editor gets its label, max length, constraints 0 and
				// visible=true set explicitly.
				field.reset();
				field.applyStyle(Theme.getInstance().createCheckStyle());
				field.setLabel(label);
				field.setMaxLength(maxSize);
				field.setConstraints(0);
				field.setVisible(true);
			}
			field.setFocusable(focusable);
			field.simplified = simplified;
			field.columnCount = labelLength;
			field.constraint = limit;
			field.minWidth = dynamicEncrypt;
			field.maxWidth = encryptMethod;
			field.focusLocked = encrypt;
			field.signValue = staticCrypt;
			// A date field gets constraint 1, TextField.EMAILADDR in MIDP.
			if (type != null && type.equals("pwd")) {
				field.setConstraints(TextField.PASSWORD);
			} else if (type != null && type.equals("num")) {
				field.setConstraints(TextField.NUMERIC);
			} else if (type != null && type.equals("date")) {
				field.setConstraints(1);
			}
			// mode lists input modes separated by |, so "abc|123" gives modeCycle [0, 2]. The
			// first one becomes the input mode unless defmode is given, in which case defmode
			// wins.
			if (mode != null) {
				String[] modeNames = TextUtils.splitText("|", mode);
				int[] modes = new int[modeNames.length];
				for (int i = 0; i < modeNames.length; i++) {
					modes[i] = inputModeIndex(modeNames[i]);
				}
				field.modeCycle = modes;
				if (defaultMode == null && modes.length > 0) {
					field.setInputMode(modes[0]);
				}
			}
			if (defaultMode != null) {
				field.setInputMode(inputModeIndex(defaultMode));
			}
			int inputType;
			// Input modes 0, 1 and 2 all set keyboardMode 3; the native mode 3 leaves it as it
			// was.
			if ((inputType = field.getInputMode()) != 0 && inputType != 1) {
				if (inputType == 2) {
					field.keyboardMode = 3;
				}
			} else {
				field.keyboardMode = 3;
			}
			field.setId(id);
			field.hintText = fieldName;
			field.setTip(tip);
			if (visible != null && visible.equals("false")) {
				field.setVisible(false);
			}
			if (value != null) {
				// A value of "#system.<key>" is replaced by that setting, or by "" when the
				// setting is unset.
				if (value.indexOf("#system.") >= 0) {
					String key;
					if ((key = value.substring(8)) != null) {
						String stored;
						if ((stored = AppController.getInstance().getSetting(key)) != null) {
							value = stored;
						} else {
							value = "";
						}
					} else {
						value = "";
					}
				}
				// Choice of decoding: dynamicencrypt 0 or 1 uses translateText with enmethod as
				// the method. Otherwise staticcrypt uses decryptText with fixed keys, else encrypt
				// uses the form code through decryptValue, else the value is taken as it is. The
				// default dynamicencrypt of -1 therefore never reaches translateText.
				if (dynamicEncrypt != 0 && dynamicEncrypt != 1) {
					if (staticCrypt) {
						value = decryptText(value, "20090101", "20090102",
								"20090103");
					} else if (encrypt) {
						value = decryptValue(value);
					}
				} else {
					value = translateText(value, dynamicEncrypt, encryptMethod);
				}
				field.setContent(value);
				// initialValue keeps the decoded starting content.
				field.initialValue = value;
			}
			if (maxValue != null) {
				field.maxValue = maxValue;
			}
			field.changeAction = onChange;
			field.changeListener = context;
			field.loseFocusScript = onBlur;
			field.focusScript = onFocus;
			field.commandListener = context;
			field.eventListener = context;
			field.applyStyle(resolveStyle(field, field.getStyle(), classes));
			addElement(field);
		}
	}

	/**
	 * Maps input mode names: "abc" to 0, "ABC" to 1, "123" to 2, "native" to 3; anything else
	 * gives 0.
	 */
	private static int inputModeIndex(String name) {
		if (name.equals("abc")) {
			return 0;
		}
		if (name.equals("ABC")) {
			return 1;
		}
		if (name.equals("123")) {
			return 2;
		}
		if (name.equals("native")) {
			return 3;
		}
		return 0;
	}

	/**
	 * Children are th and tr records. A leading th supplies the headings and zero widths; the grid
	 * then has one row per remaining child and as many columns as the first data row has cells, so
	 * a th plus three tr of two cells gives a 3 by 2 grid. Only tr records fill cells, but every
	 * child advances the row index. An empty table adds nothing.
	 */
	private void handleSimpleTable(boolean isOpen) {
		if (isOpen) {
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		ObjectList rows = popChildren();
		ParamLookup attrs = popAttrs();
		if (rows.size() <= 0) {
			return;
		}
		String id = attrs.lookup("id", null);
		String classes = attrs.lookup("class", "cl");
		SimpleTable item;
		if ((item = (SimpleTable) ObjectPool.getInstance().take((byte) 12)) == null) {
			item = new SimpleTable(null, Theme.getInstance().getSimpleTableStyle());
		} else {
			item.reset();
			item.applyStyle(Theme.getInstance().getSimpleTableStyle());
		}
		item.setId(id);
		boolean hasColumnHeaders = false;
		if (rows.get(0) instanceof Object[]
				&& ((Object[]) rows.get(0))[0].equals("th")) {
			ObjectList headCells = (ObjectList) ((Object[]) rows.get(0))[2];
			String[] headings = new String[headCells.size()];
			int[] columnWidths = new int[headCells.size()];
			for (int i = 0; i < headings.length; i++) {
				headings[i] = (String) ((Object[]) headCells.get(i))[3];
				columnWidths[i] = 0;
			}
			item.setHeaders(headings);
			item.columnWidths = columnWidths;
			hasColumnHeaders = true;
		}
		int startRow = 0;
		StringGrid grid;
		if (hasColumnHeaders) {
			int rowCount = 0;
			int columnCount = 0;
			if (rows.size() > 1) {
				rowCount = rows.size() - 1;
				columnCount = ((ObjectList) ((Object[]) rows.get(1))[3]).size();
			}
			grid = new StringGrid(rowCount, columnCount);
			startRow = 1;
		} else {
			grid = new StringGrid(rows.size(),
					((ObjectList) ((Object[]) rows.get(0))[3]).size());
		}
		item.setGrid(grid);
		int rowIndex = 0;
		for (int i = startRow; i < rows.size(); i++, rowIndex++) {
			Object[] row;
			if ((row = (Object[]) rows.get(i))[0].equals("tr")) {
				ObjectList cells = (ObjectList) row[3];
				for (int j = 0; j < cells.size(); j++) {
					item.setCell(j, rowIndex, (String) ((Object[]) cells.get(j))[3]);
				}
			}
		}
		// Split points are set only when the table reports mode 2 before styling; the mode is then
		// forced to 0.
		if (item.getMode() == 2) {
			item.setSplitPoints(new int[] { 36, 64 }, true);
		}
		item.applyStyle(resolveStyle(item, item.getStyle(), classes));
		item.setMode(0);
		addElement(item);
	}

	/**
	 * Children are tc column records, a th holding tcd widgets, and tr rows of tcd widgets; a
	 * later tc or th replaces an earlier one. The GridModel takes its width from the first row, so
	 * longer rows lose their extra cells and shorter ones leave gaps.
	 */
	private void handleTableContainer(boolean isOpen) {
		if (isOpen) {
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		ObjectList tree = popChildren();
		ParamLookup attrs = popAttrs();
		if (tree.size() <= 0) {
			return;
		}
		String id = attrs.lookup("id", null);
		String classes = attrs.lookup("class", "cl");
		ObjectList columnClasses = null;
		ObjectList columnWidths = null;
		ObjectList headerItems = null;
		ObjectList rowList = new ObjectList();
		int count = tree.size();
		for (int i = 0; i < count; i++) {
			Object current;
			if ((current = tree.get(i)) instanceof Object[]) {
				Object[] metadata = (Object[]) current;
				if (metadata[0].equals("tc")) {
					ObjectList columns;
					if ((columns = (ObjectList) metadata[1]) != null) {
						int columnCount = columns.size();
						columnClasses = new ObjectList();
						columnWidths = new ObjectList();
						for (int j = 0; j < columnCount; j++) {
							Object[] column;
							if ((column = (Object[]) columns.get(j))[0].equals("tci")) {
								columnClasses.add(column[1]);
								columnWidths.add(column[3]);
							}
						}
					}
				} else if (metadata[0].equals("th")) {
					ObjectList cells;
					if ((cells = (ObjectList) metadata[2]) != null) {
						int cellCount = cells.size();
						headerItems = new ObjectList();
						for (int j = 0; j < cellCount; j++) {
							Object[] cell;
							if ((cell = (Object[]) cells.get(j))[0].equals("tcd")) {
								headerItems.add(cell[1]);
							}
						}
					}
				} else {
					ObjectList cells;
					if (metadata[0].equals("tr")
							&& (cells = (ObjectList) metadata[3]) != null) {
						int cellCount = cells.size();
						ObjectList rowItems = new ObjectList();
						for (int j = 0; j < cellCount; j++) {
							Object[] cell;
							if ((cell = (Object[]) cells.get(j))[0].equals("tcd")) {
								rowItems.add(cell[1]);
							}
						}
						rowList.add(rowItems);
					}
				}
			}
		}
		GridModel gridItem = null;
		if (rowList.size() > 0) {
			int rowNum = rowList.size();
			int columnNum = ((ObjectList) rowList.get(0)).size();
			gridItem = new GridModel(columnNum, rowNum);
			for (int i = 0; i < rowNum; i++) {
				ObjectList row;
				int cellCount = (row = (ObjectList) rowList.get(i)).size();
				for (int j = 0; j < columnNum && j < cellCount; j++) {
					gridItem.set(j, i, (Item) row.get(j));
				}
			}
		}
		// Widths come from the tci width attribute with a trailing % dropped, so "30%" gives 30,
		// and non-numeric widths stay 0. A column's alignment comes from findAlign on its class
		// and stays 0 when it has none.
		int[] widths = null;
		int[] alignments = null;
		if (columnWidths != null && columnWidths.size() >= 0) {
			int columnCount;
			widths = new int[columnCount = columnWidths.size()];
			alignments = new int[columnCount];
			for (int i = 0; i < columnCount; i++) {
				String width;
				if ((width = (String) columnWidths.get(i)) != null
						&& width.endsWith("%")) {
					width = width.substring(0, width.length() - 1);
				}
				if (TextUtils.isDigits(width)) {
					widths[i] = TextUtils.parseIntOr(width, 30);
				}
				String columnClass;
				if ((columnClass = (String) columnClasses.get(i)) != null
						&& columnClass.length() > 0) {
					alignments[i] = findAlign(columnClass);
				}
			}
		}
		Item[] items = null;
		// Header widgets from the th are passed as they are; with no th, items stays null.
		if (headerItems != null && headerItems.size() >= 0) {
			int itemCount;
			items = new Item[itemCount = headerItems.size()];
			for (int i = 0; i < itemCount; i++) {
				items[i] = (Item) headerItems.get(i);
			}
		}
		GridView item = new GridView(gridItem, Theme.getInstance()
				.getTableStyle());
		item.id = id;
		item.applyStyle(resolveStyle(item, item.getStyle(), classes));
		item.setHeaderCells(items);
		item.setColumnPercents(widths);
		item.setCellAlignments(alignments);
		addElement(item);
	}

	/**
	 * Builds a TableView from th and tr records. When the first child is a th, it supplies the
	 * headings, field names from the cell names, per-column alignment and header colours. A th
	 * whose texts are all empty gives no heading row but still counts as the head. Every other
	 * child is a data row, and the first data row sets the column count.
	 */
	private void handleTable(boolean isOpen) {
		if (isOpen) {
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		ObjectList tree = popChildren();
		ParamLookup attrs = popAttrs();
		if (tree.size() <= 0) {
			return;
		}
		String collock = attrs.lookup("collock", "ck");
		String id = attrs.lookup("id", null);
		String classes = attrs.lookup("class", "cl");
		String focus = attrs.lookup("focus", "f");
		String onFocus = attrs.lookup("onfocus", "of");
		String onBlur = attrs.lookup("onlosefocus", "lf");
		String prevPage = attrs.lookup("uppage", "up");
		String nextPage = attrs.lookup("downpage", "dw");
		boolean headLock = TextUtils.parseBoolOr(attrs.lookup("headlock", "hk"),
				false);
		boolean view3 = TextUtils.parseBoolOr(attrs.lookup("view3", null), false);
		int pageSize = TextUtils.parseIntOr(attrs.lookup("columnnum", "cn"), -1);
		ObjectList eventNames = new ObjectList();
		ObjectList eventRows = new ObjectList();
		ObjectList eventColumns = new ObjectList();
		String[] headings = null;
		String[] rowNames = null;
		String[] columnClasses = null;
		int[] alignments = null;
		int[] headerColors = null;
		boolean hasHead = false;
		if (tree.get(0) instanceof Object[]
				&& ((Object[]) tree.get(0))[0].equals("th")) {
			ObjectList headCells = (ObjectList) ((Object[]) tree.get(0))[2];
			headings = new String[headCells.size()];
			rowNames = new String[headCells.size()];
			columnClasses = new String[headCells.size()];
			alignments = new int[headCells.size()];
			headerColors = new int[headCells.size()];
			for (int i = 0; i < headings.length; i++) {
				Object[] cell = (Object[]) headCells.get(i);
				headings[i] = (String) cell[3];
				rowNames[i] = (String) cell[5];
				String cellClass = (String) cell[2];
				String columnClass = (String) cell[7];
				columnClasses[i] = columnClass;
				// Alignment uses the column class when set, otherwise the cell class, otherwise
				// the table class. The header colour tries the cell class and then the table
				// class, and is -1 when neither has a font colour.
				if (cellClass == null) {
					cellClass = classes;
				}
				if (columnClass == null) {
					alignments[i] = findAlign(cellClass);
				} else {
					alignments[i] = findAlign(columnClass);
				}
				int color;
				if ((color = findFontColor((String) cell[2])) < 0) {
					color = findFontColor(classes);
				}
				if (color >= 0) {
					headerColors[i] = color;
				} else {
					headerColors[i] = -1;
				}
			}
			boolean allEmpty = true;
			for (int i = 0; i < headings.length; i++) {
				if (headings[i].length() > 0) {
					allEmpty = false;
				}
			}
			// With all headings empty the array becomes null, yet hasHead stays true, so the th is
			// still skipped as a data row.
			if (allEmpty) {
				headings = null;
			}
			hasHead = true;
		}
		String[][] values;
		if (hasHead) {
			if (tree.size() > 1) {
				ObjectList cells = (ObjectList) ((Object[]) tree.get(1))[3];
				values = new String[tree.size() - 1][cells.size()];
			} else {
				values = new String[0][headings.length];
			}
		} else {
			ObjectList cells = (ObjectList) ((Object[]) tree.get(0))[3];
			values = new String[tree.size()][cells.size()];
		}
		TableModel model = new TableModel(values, null, headings);
		if (hasHead) {
			model.setFieldNames(rowNames);
			model.setColumnAlignments(alignments);
		}
		for (int i = 0; i < values.length; i++) {
			Object[] row;
			if (hasHead) {
				row = (Object[]) tree.get(i + 1);
			} else {
				row = (Object[]) tree.get(i);
			}
			ObjectList cells = (ObjectList) row[3];
			// Clicks are recorded in parallel lists: a row onclick with column -1, and a cell
			// onclick with its column index.
			if (row[2] != null) {
				eventNames.add(row[2]);
				eventRows.add(new Integer(i));
				eventColumns.add(new Integer(-1));
			}
			values[i] = new String[cells.size()];
			for (int j = 0; j < values[i].length; j++) {
				Object[] cell;
				if ((cell = (Object[]) cells.get(j))[4] != null) {
					eventNames.add(cell[4]);
					eventRows.add(new Integer(i));
					eventColumns.add(new Integer(j));
				}
				// cell class, then column class, then row class, then table class
				int color = -1;
				if (cell[2] != null) {
					color = findFontColor((String) cell[2]);
				}
				if (color < 0 && columnClasses != null && columnClasses[j] != null) {
					color = findFontColor(columnClasses[j]);
				}
				if (color < 0 && row[1] != null && ((String) row[1]).length() > 0) {
					color = findFontColor((String) row[1]);
				}
				if (color < 0 && classes != null) {
					color = findFontColor(classes);
				}
				// Last fallback, used only under skin-5: the colour of a rule named textfc.
				if (color < 0 && AppController.defaultSkin.equals("skin-5")) {
					color = findFontColor("textfc");
				}
				if (color >= 0) {
					// The colour is stored on the model per cell, at column j and row i.
					model.setIntValue(j, i, color);
				}
				values[i][j] = (String) cell[3];
			}
		}
		model.setValues(values);
		TableView item;
		if ((item = (TableView) ObjectPool.getInstance().take((byte) 6)) == null) {
			if (focus != null && focus.equals("false")) {
				item = new TableView(false, headings, model, Theme.getInstance()
						.getTableStyle());
			} else {
				item = new TableView(headings, model, Theme.getInstance()
						.getTableStyle());
			}
		} else {
			item.reset();
			item.applyStyle(Theme.getInstance().getTableStyle());
			item.setModel(model);
		}
		item.headerColors = headerColors;
		item.prevEventName = prevPage;
		item.nextEventName = nextPage;
		item.headerLocked = headLock;
		item.setId(id);
		// When collock is all digits, that many leading columns are frozen.
		if (TextUtils.isDigits(collock)) {
			item.setFrozenColumns(Integer.parseInt(collock));
		}
		// view3 shows three columns per page when there are more than three headings or, without
		// headings, when the first of several rows has more than three cells. A positive columnnum
		// overrides either.
		if (headings != null) {
			if (headings.length > 3 && view3) {
				item.pageSize = 3;
			}
		} else if (values.length > 1 && values[0].length > 3 && view3) {
			item.pageSize = 3;
		}
		if (pageSize > 0) {
			item.pageSize = pageSize;
		}
		item.applyStyle(resolveStyle(item, item.getStyle(), classes));
		if (eventNames.size() > 0) {
			int[] rows = new int[eventNames.size()];
			int[] columns = new int[eventNames.size()];
			String[] events = new String[eventNames.size()];
			for (int i = 0; i < eventNames.size(); i++) {
				rows[i] = ((Integer) eventRows.get(i)).intValue();
				columns[i] = ((Integer) eventColumns.get(i)).intValue();
				events[i] = (String) eventNames.get(i);
			}
			item.eventActions = events;
			// eventRows holds the row of each event, eventColumns its column, -1 for a row-wide onclick.
			item.eventRows = rows;
			item.eventColumns = columns;
		}
		item.focusScript = onFocus;
		item.loseFocusScript = onBlur;
		item.commandListener = context;
		item.eventListener = context;
		item.cellListener = context;
		item.rowListener = context;
		// Page listeners are set only when uppage or downpage names an event.
		if (prevPage != null) {
			item.prevPageListener = context;
		}
		if (nextPage != null) {
			item.nextPageListener = context;
		}
		addElement(item);
	}

	/**
	 * A tc becomes ["tc", list of its Object[] children], normally tci column records; other
	 * children are dropped.
	 */
	private void handleTableCell(boolean isOpen) {
		if (isOpen) {
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		ObjectList children = popChildren();
		popAttrs();
		Object[] item = new Object[2];
		item[0] = "tc";
		item[1] = new ObjectList();
		if (children != null && children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				Object current;
				if ((current = children.get(i)) instanceof Object[]) {
					((ObjectList) item[1]).add(current);
				}
			}
		}
		addElement(item);
	}

	/**
	 * A th or tch becomes ["th", class, list of its Object[] children], which are td cell records
	 * or tcd widget wrappers.
	 */
	private void handleTableHead(boolean isOpen) {
		if (isOpen) {
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		ObjectList children = popChildren();
		ParamLookup attrs = popAttrs();
		String classes = attrs.lookup("class", "cl");
		Object[] item = new Object[3];
		item[0] = "th";
		item[1] = classes;
		item[2] = new ObjectList();
		if (children != null && children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				Object current;
				if ((current = children.get(i)) instanceof Object[]) {
					((ObjectList) item[2]).add(current);
				}
			}
		}
		addElement(item);
	}

	/**
	 * A tr or tcr becomes ["tr", class, onclick, list of its Object[] children]. Widgets placed
	 * directly in a row are dropped, so in a tablecontainer they must be wrapped in tcd.
	 */
	private void handleTableRow(boolean isOpen) {
		if (isOpen) {
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		ObjectList children = popChildren();
		ParamLookup attrs = popAttrs();
		String classes = attrs.lookup("class", "cl");
		String onClick = attrs.lookup("onclick", "oc");
		Object[] item = new Object[4];
		item[0] = "tr";
		item[1] = classes;
		item[2] = onClick;
		item[3] = new ObjectList();
		if (children != null && children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				Object current;
				if ((current = children.get(i)) instanceof Object[]) {
					((ObjectList) item[3]).add(current);
				}
			}
		}
		addElement(item);
	}

	/**
	 * Builds a ChoiceList from the ChoiceItems inside. The caption may be "#system.<key>", read
	 * from settings, or "#memory.<key>", read through context.getStoredValue. Both prefixes are
	 * eight characters long, so "#memory.lastcode" looks up "lastcode", and a missing value leaves
	 * no caption.
	 */
	private void handleChoiceGroup(boolean isOpen) {
		if (isOpen) {
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		ObjectList children = popChildren();
		ParamLookup attrs = popAttrs();
		String text = attrs.lookup("caption", "cp");
		String groupName = attrs.lookup("name", "n");
		String value = attrs.lookup("value", "v");
		String classes = attrs.lookup("class", "cl");
		String visible = attrs.lookup("visible", "vb");
		String id = attrs.lookup("id", null);
		String mode = attrs.lookup("mode", "m");
		String onChange = attrs.lookup("onchange", "ch");
		String onFocus = attrs.lookup("onfocus", "of");
		String onBlur = attrs.lookup("onlosefocus", "lf");
		boolean encrypt = TextUtils.parseBoolOr(attrs.lookup("encrypt", "e"), false);
		String dynamicEncrypt = attrs.lookup("dynamicencrypt", "de");
		String encryptMethod = attrs.lookup("enmethod", "et");
		int methodValue = -1;
		int dynamicValue = -1;
		// dynamicencrypt and enmethod count only when they are all digits; otherwise they stay -1.
		if (TextUtils.isDigits(dynamicEncrypt)) {
			dynamicValue = Integer.parseInt(dynamicEncrypt);
		}
		if (TextUtils.isDigits(encryptMethod)) {
			methodValue = Integer.parseInt(encryptMethod);
		}
		if (text != null) {
			if (text.indexOf("#system.") >= 0) {
				String key;
				if ((key = text.substring(8)) != null) {
					String stored;
					if ((stored = AppController.getInstance().getSetting(key)) != null) {
						text = stored;
					} else {
						text = null;
					}
				} else {
					text = null;
				}
			} else if (text.indexOf("#memory.") >= 0) {
				String key;
				if ((key = text.substring(8)) != null) {
					String stored;
					if ((stored = context.getStoredValue(key)) != null) {
						text = stored;
					} else {
						text = null;
					}
				} else {
					text = null;
				}
			}
		}
		ChoiceList item;
		if (mode != null && mode.equals("multiple")) {
			item = new ChoiceList(text, Choice.MULTIPLE, Theme.getInstance()
					.getChoiceGroupStyle());
		} else {
			item = new ChoiceList(text, Choice.EXCLUSIVE, Theme.getInstance()
					.getChoiceGroupStyle());
		}
		// The method and key source are kept on the item as maxIndex and minIndex, and
		// the encrypt flag as cyclic, so the values can be encoded again on submit.
		item.maxIndex = methodValue;
		item.minIndex = dynamicValue;
		item.cyclic = encrypt;
		for (int i = 0; i < children.size(); i++) {
			Object current;
			if ((current = children.get(i)) instanceof ChoiceItem) {
				item.appendItem((ChoiceItem) current);
			}
		}
		item.setId(id);
		item.label = groupName;
		if (value != null) {
			if (value.indexOf("#system.") >= 0) {
				String key;
				if ((key = value.substring(8)) != null) {
					String stored;
					if ((stored = AppController.getInstance().getSetting(key)) != null) {
						value = stored;
					} else {
						value = "";
					}
				} else {
					value = "";
				}
			}
			// The starting value is decoded like an edit field's, but without the static-key
			// option; then the option whose text matches is selected.
			if (dynamicValue != 0 && dynamicValue != 1) {
				if (encrypt && value != null) {
					value = decryptValue(value);
				}
			} else {
				value = translateText(value, dynamicValue, methodValue);
			}
			item.selectByText(value);
		}
		item.applyStyle(resolveStyle(item, item.getStyle(), classes));
		if (visible != null && visible.equals("false")) {
			item.setVisible(false);
		}
		item.changeAction = onChange;
		item.focusScript = onFocus;
		item.loseFocusScript = onBlur;
		item.commandListener = context;
		item.eventListener = context;
		item.changeListener = context;
		addElement(item);
	}

	/**
	 * Every child is read as a page record for its caption, so a tab should contain only page
	 * elements. selectedpageid is compared with each page id and selects the matching index, and
	 * each page's widgets go into its tab.
	 */
	private void handleTab(boolean isOpen) {
		if (isOpen) {
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		ObjectList children = popChildren();
		ParamLookup attrs = popAttrs();
		String selectedId = attrs.lookup("selectedpageid", "sg");
		String visible = attrs.lookup("visible", "vb");
		String id = attrs.lookup("id", null);
		String classes = attrs.lookup("class", "cl");
		String tip = attrs.lookup("tip", null);
		String[] captions = new String[children.size()];
		for (int i = 0; i < children.size(); i++) {
			captions[i] = (String) ((Object[]) children.get(i))[2];
		}
		TabGroup item = new TabGroup(null, captions, null, Theme
				.getInstance().getTabStyle());
		item.setId(id);
		item.setTip(tip);
		if (visible != null && visible.equals("false")) {
			item.setVisible(false);
		}
		for (int i = 0; i < children.size(); i++) {
			Object[] page = (Object[]) children.get(i);
			ObjectList pageItems = (ObjectList) page[3];
			if (page[0].equals("page")) {
				if (selectedId != null && page[1].equals(selectedId)) {
					item.setSelectedPage(i);
				}
				for (int j = 0; j < pageItems.size(); j++) {
					item.addPageItem(i, (Item) pageItems.get(j));
				}
			}
		}
		item.applyStyle(resolveStyle(item, item.getStyle(), classes));
		addElement(item);
	}

	/**
	 * Opening makes a TabScreen, recycled or new, the current page, and snapshots the current key
	 * bindings first as body does. The state is pushed before the attributes are read, which works
	 * because the tokenizer has not moved. Unlike body, rootStyle is not touched.
	 */
	private void handleTabBody(boolean isOpen) {
		if (isOpen) {
			pushState(new ObjectList(), parser.attributes());
			String classes = parser.attr("class", "cl");
			String onLoad = parser.attr("onload", "on");
			String onUnload = parser.attr("onunload", "un");
			TabScreen tabScreen;
			if ((tabScreen = (TabScreen) ObjectPool.getInstance().take((byte) 10)) == null) {
				savedKeyNames.clear();
				savedKeyActions.clear();
				copyList(keyNames, savedKeyNames);
				copyList(keyActions, savedKeyActions);
				tabScreen = new PageTabScreen(this, null, Theme.getInstance()
						.getTabStyle());
			} else {
				savedKeyNames.clear();
				savedKeyActions.clear();
				copyList(keyNames, savedKeyNames);
				copyList(keyActions, savedKeyActions);
				tabScreen.clearState();
				tabScreen.clearContent();
				tabScreen.reset();
				tabScreen.setTheme(Theme.getInstance().createBorderStyle());
				tabScreen.getTheme();
			}
			tabScreen.setTag(onLoad);
			tabScreen.setFormName(onUnload);
			tabScreen.setEventListener(context);
			tabScreen.setTheme(resolveStyle(tabScreen, tabScreen.getTheme(),
					classes));
			tabScreen.setCommandListener(context);
			tabScreen.keyListener = context;
			currentPage = tabScreen;
			applyTitle(currentPage);
			return;
		}
		// On close, captions and marquee labels come from page children only, while
		// setSelectedTab, tabActions and addTabItem use the index among all children; the two line
		// up when every child is a page. turnpage="false" turns page turning off.
		ObjectList children = popChildren();
		ParamLookup attrs = popAttrs();
		String selectedId = attrs.lookup("selectedpageid", "sg");
		String turnPageAttr = attrs.lookup("turnpage", null);
		boolean turnPage = true;
		if (turnPageAttr != null && turnPageAttr.equals("false")) {
			turnPage = false;
		}
		// Nothing is built when the current page is not a TabScreen, and the popped children are
		// discarded.
		if (!(currentPage instanceof TabScreen)) {
			return;
		}
		ObjectList captions = new ObjectList();
		ObjectList marquees = new ObjectList();
		for (int i = 0; i < children.size(); i++) {
			if (((Object[]) children.get(i))[0].equals("page")) {
				captions.add(((Object[]) children.get(i))[2]);
				marquees.add(((Object[]) children.get(i))[5]);
			}
		}
		String[] tabCaptions = new String[captions.size()];
		String[] tabLabels = new String[marquees.size()];
		for (int i = 0; i < captions.size(); i++) {
			tabCaptions[i] = (String) captions.get(i);
			tabLabels[i] = (String) marquees.get(i);
		}
		((TabScreen) currentPage).setTabs(tabCaptions, null);
		((TabScreen) currentPage).setTabMarquees(tabLabels);
		String[] actions = new String[children.size()];
		for (int i = 0; i < children.size(); i++) {
			Object[] page = (Object[]) children.get(i);
			if (page[0].equals("page")) {
				ObjectList pageItems = (ObjectList) page[3];
				if (selectedId != null && page[1].equals(selectedId)) {
					((TabScreen) currentPage).setSelectedTab(i);
				}
				actions[i] = (String) page[4];
				if (pageItems != null && pageItems.size() > 0) {
					for (int j = 0; j < pageItems.size(); j++) {
						((TabScreen) currentPage).addTabItem(i,
								(Item) pageItems.get(j));
					}
				}
			}
		}
		((TabScreen) currentPage).listener = context;
		((TabScreen) currentPage).tabActions = actions;
		((TabScreen) currentPage).setTurnPage(turnPage);
		// Here the tab-bar shortcuts are added before the page menu commands, the reverse of the
		// order body uses.
		flushCommands();
		applyPending();
	}

	/**
	 * Replaces target's contents with source's. A null source or target leaves target untouched,
	 * not even cleared, and target is returned either way.
	 */
	protected static ObjectList copyList(ObjectList source, ObjectList target) {
		if (source != null && target != null) {
			target.clear();
			for (int i = 0; i < source.size(); i++) {
				target.add(source.get(i));
			}
			return target;
		}
		return target;
	}

	/**
	 * A treeitem is attached to the tree as soon as it opens: directly under the TreeView at the
	 * top level, otherwise under the open treeitem that is last on treeStack. Its own state is
	 * pushed so that non-treeitem content inside it, such as tx, can be attached under it on
	 * close.
	 */
	private void handleTreeItem(boolean isOpen) {
		if (isOpen) {
			String text = parser.attr("caption", "cp");
			String id = parser.attr("id", null);
			parser.attr("state", null);
			String classes = parser.attr("class", "cl");
			String tip = parser.attr("tip", null);
			StringItem item = new StringItem(null, text, Theme.getInstance()
					.getTreeItemStyle());
			item.setId(id);
			item.setTip(tip);
			item.applyStyle(resolveStyle(item, item.getStyle(), classes));
			Item parent;
			if ((parent = (Item) treeStack.last()) instanceof TreeView) {
				((TreeView) parent).addChild(item);
			} else {
				((TreeView) treeStack.first()).attachChild(parent, item);
			}
			treeStack.add(item);
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		ObjectList children = popChildren();
		popAttrs();
		for (int i = 0; i < children.size(); i++) {
			((TreeView) treeStack.first()).attachChild((Item) treeStack.last(),
					(Item) children.get(i));
		}
		// The TreeView at index 0 is never popped here; the tree end tag takes it from there.
		if (treeStack.size() > 1) {
			treeStack.removeAt(treeStack.size() - 1);
		}
	}

	/**
	 * Builds a DropdownList from option records. The value goes through the same #system lookup
	 * and decoding as a choice group, then selects the option with matching text. showmode
	 * defaults to 2; a non-numeric showmode throws NumberFormatException, which ends the whole
	 * parse with errorMessage set.
	 */
	private void handleComboBox(boolean isOpen) {
		if (isOpen) {
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		ObjectList children = popChildren();
		ParamLookup attrs = popAttrs();
		String boxName = attrs.lookup("name", "n");
		String id = attrs.lookup("id", null);
		String classes = attrs.lookup("class", "cl");
		String caption = attrs.lookup("caption", "cp");
		String tip = attrs.lookup("tip", null);
		String find = attrs.lookup("find", "fd");
		String mode = attrs.lookup("mode", "m");
		String showMode = attrs.lookup("showmode", "sm");
		int choiceType = Choice.IMPLICIT;
		if (mode != null && mode.equals("multiple")) {
			choiceType = Choice.MULTIPLE;
		}
		String onChange = attrs.lookup("onchange", "ch");
		String value = attrs.lookup("value", "v");
		String onFocus = attrs.lookup("onfocus", "of");
		String onBlur = attrs.lookup("onlosefocus", "lf");
		boolean encrypt = TextUtils.parseBoolOr(attrs.lookup("encrypt", "e"), false);
		String dynamicEncrypt = attrs.lookup("dynamicencrypt", "de");
		String encryptMethod = attrs.lookup("enmethod", "et");
		int methodValue = -1;
		int dynamicValue = -1;
		if (TextUtils.isDigits(dynamicEncrypt)) {
			dynamicValue = Integer.parseInt(dynamicEncrypt);
		}
		if (TextUtils.isDigits(encryptMethod)) {
			methodValue = Integer.parseInt(encryptMethod);
		}
		if (value != null && value.indexOf("#system.") >= 0) {
			String key;
			if ((key = value.substring(8)) != null) {
				String stored;
				if ((stored = AppController.getInstance().getSetting(key)) != null) {
					value = stored;
				} else {
					value = "";
				}
			} else {
				value = "";
			}
		}
		if (dynamicValue != 0 && dynamicValue != 1) {
			if (encrypt) {
				value = decryptValue(value);
			}
		} else {
			value = translateText(value, dynamicValue, methodValue);
		}
		DropdownList item;
		if (find != null && find.equals("true")) {
			item = new DropdownList(caption, "请选择", Theme.getInstance()
					.createDisabledStyle());
		} else {
			item = new DropdownList(caption, "请选择", Theme.getInstance()
					.createDisabledStyle());
		}
		// Fields with other names hold the decoding setup: pendingIndex gets the enmethod value,
		// selectedIndex the dynamicencrypt value, and checked the encrypt flag.
		item.pendingIndex = methodValue;
		item.selectedIndex = dynamicValue;
		item.checked = encrypt;
		item.setId(id);
		item.name = boxName;
		item.setTip(tip);
		if (showMode == null) {
			item.setMode(2);
		} else {
			item.setMode(Integer.parseInt(showMode));
		}
		if (children != null && children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				Object current;
				if ((current = children.get(i)) instanceof Object[]
						&& ((Object[]) current)[0].equals("option")) {
					Object[] option = (Object[]) current;
					// Each option becomes a ChoiceItem of type Choice.IMPLICIT, or MULTIPLE for
					// mode multiple, with its value and, when given, an icon.
					ChoiceItem choice = new ChoiceItem((String) option[2], null,
							choiceType, Theme.getInstance().createFocusStyle());
					choice.setValue((String) option[1]);
					if (option[3] != null) {
						loadImage(choice, (String) option[3], true);
					}
					item.addItem(choice);
				}
			}
		}
		if (value != null) {
			item.selectByText(value);
		}
		item.changeAction = onChange;
		item.focusScript = onFocus;
		item.loseFocusScript = onBlur;
		item.commandListener = context;
		item.eventListener = context;
		item.changeListener = context;
		item.applyStyle(resolveStyle(item, item.getStyle(), classes));
		addElement(item);
	}

	/**
	 * Builds an OrderForm from the attributes and dataBlock. price always goes through
	 * resolveSystemValue, so only a "#system.<key>" reference yields a value and anything else
	 * becomes "". amount is resolved only when it starts with that prefix. Here the encryption
	 * numbers default to 0, not to -1 as in edit.
	 */
	private void handleTradeEx(boolean isOpen) {
		if (isOpen) {
			String qtUrl = parser.attr("qturl", null);
			String tradeUrl = parser.attr("turl", null);
			String code = parser.attr("code", null);
			String price = resolveSystemValue(parser.attr("pirce", null));
			String amount;
			if ((amount = parser.attr("amount", null)) != null && amount.indexOf("#system.") == 0) {
				amount = resolveSystemValue(amount);
			}
			String minSize = parser.attr("minsize", null);
			String maxSize = parser.attr("maxsize", null);
			String type = parser.attr("type", null);
			String sendReq = parser.attr("sendreq", "sr");
			String sendReqTrade = parser.attr("sendreq", "srt");
			String visible = parser.attr("visible", "vb");
			String comboDefault = parser.attr("cbodef", null);
			int dynamicEncrypt = parser.attr("dynamicencrypt", "de", 0);
			int encryptMethod = parser.attr("enmethod", "et", 0);
			boolean encrypt = parser.attr("encrypt", "e", false);
			boolean staticCrypt = parser.attr("staticcrypt", "stc", false);

			OrderForm item = new OrderForm();
			item.quoteUrl = qtUrl;
			item.tradeUrl = tradeUrl;
			item.codeValue = code;
			item.priceValue = price;
			item.amountValue = amount;
			item.minSize = minSize;
			item.maxSize = maxSize;
			item.type = type;
			item.sendReq = sendReq;
			item.sendReqTrade = sendReqTrade;
			// visible and cbodef are kept in maskBits and savedState.
			item.maskBits = visible;
			item.savedState = comboDefault;
			item.parseTradeData(dataBlock);
			item.setTradeData(item.tradeData);
			item.encrypt = encrypt;
			item.staticCrypt = staticCrypt;
			item.dynamicEncrypt = dynamicEncrypt;
			item.encryptMethod = encryptMethod;
			addElement(item);
		}
	}

	/**
	 * Groups the children into one ItemGroup. Every child is cast to Item, so a non-Item child
	 * throws and ends the parse. Items whose itemType is not 1, 3, 4, 5 or 8 are dropped.
	 * keytag="true" lets left and right move focus.
	 */
	private void handleNoBreak(boolean isOpen) {
		if (isOpen) {
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		ObjectList children = popChildren();
		ParamLookup attrs = popAttrs();
		String keyTag = attrs.lookup("keytag", null);
		ItemGroup group = new ItemGroup();
		if (keyTag != null && keyTag.equals("true")) {
			group.leftRightMoveFocus = true;
		}
		for (int i = 0; i < children.size(); i++) {
			Item item;
			if ((item = (Item) children.get(i)).itemType == 5
					|| item.itemType == 1 || item.itemType == 3
					|| item.itemType == 4 || item.itemType == 8) {
				group.addChild(item);
			}
		}
		addElement(group);
	}

	/**
	 * Builds an ImageGrid from option records and registers it in context.imageGrids under gid
	 * ("null" when absent) for loginstatus to update. Images, values and captions are collected
	 * separately and nulls are skipped, so an option that lacks one shifts the later entries of
	 * that array. The values become the grid labels.
	 */
	private void handleGridMenu(boolean isOpen) {
		if (isOpen) {
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		ObjectList children = popChildren();
		ParamLookup attrs = popAttrs();
		String id = attrs.lookup("id", null);
		String gid = attrs.lookup("gid", null);
		String classes = attrs.lookup("class", "cl");
		String defaultSelection = attrs.lookup("defsel", "ds");
		int selectedIndex = 0;
		if (defaultSelection != null && TextUtils.isDigits(defaultSelection)) {
			selectedIndex = Integer.parseInt(defaultSelection);
		}
		String[] labels = null;
		Image[] images = null;
		if (children != null && children.size() > 0) {
			ObjectList imageUrls = new ObjectList();
			ObjectList values = new ObjectList();
			ObjectList captions = new ObjectList();
			for (int i = 0; i < children.size(); i++) {
				Object current;
				if ((current = children.get(i)) instanceof Object[]
						&& ((Object[]) current)[0].equals("option")) {
					if (((Object[]) current)[3] != null) {
						imageUrls.add(((Object[]) current)[3]);
					}
					if (((Object[]) current)[1] != null) {
						values.add(((Object[]) current)[1]);
					}
					if (((Object[]) current)[2] != null) {
						captions.add(((Object[]) current)[2]);
					}
				}
			}
			if (imageUrls.size() <= 0 && captions.size() <= 0
					&& values.size() <= 0) {
				return;
			}
			if (imageUrls.size() > 0) {
				String[] urls = new String[imageUrls.size()];
				images = new Image[imageUrls.size()];
				for (int i = 0; i < urls.length; i++) {
					urls[i] = (String) imageUrls.get(i);
					loadImage(images, urls[i], false, i);
				}
			}
			if (values.size() > 0) {
				labels = new String[values.size()];
				for (int i = 0; i < labels.length; i++) {
					labels[i] = (String) values.get(i);
				}
			}
			if (captions.size() > 0) {
				String[] captionTexts = new String[captions.size()];
				for (int i = 0; i < captionTexts.length; i++) {
					captionTexts[i] = (String) captions.get(i);
				}
			}
			ImageGrid item = new ImageGrid(images, Theme.getInstance()
					.getGridMenuStyle());
			if (gid == null) {
				gid = "null";
			}
			context.imageGrids.put(gid, item);
			item.setId(id);
			item.labels = labels;
			item.listener = context;
			// defsel is checked against the number of children, not the number of images; an
			// out-of-range value selects 0.
			if (selectedIndex < 0 || selectedIndex >= children.size()) {
				selectedIndex = 0;
			}
			item.setSelectedIndex(selectedIndex);
			item.setImages(images);
			item.applyStyle(resolveStyle(item, item.getStyle(), classes));
			addElement(item);
			return;
		}
	}

	/**
	 * Info marquees are cached in AppController.sharedCache by id. If the id is already cached,
	 * that marquee is reused and this element's links are ignored; otherwise the HyperlinkItems
	 * inside become a new marquee, which is cached. Either way it becomes the page's table, with
	 * tableMode true only when it has entries.
	 */
	private void handleInfoMarquee(boolean isOpen) {
		if (isOpen) {
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		ObjectList children = popChildren();
		ParamLookup attrs = popAttrs();
		String id = attrs.lookup("id", "null");
		InfoMarquee item = new InfoMarquee();
		if (AppController.sharedCache.containsKey(id)) {
			InfoMarquee cached = (InfoMarquee) AppController.sharedCache
					.get(id);
			currentPage.table = cached;
			if (cached.getItemCount() > 0) {
				currentPage.tableMode = true;
				return;
			}
			currentPage.tableMode = false;
			return;
		}
		item.clear();
		item.applyStyle(Theme.marqueeStyle);
		item.id = id;
		for (int i = 0; i < children.size(); i++) {
			Object current;
			if ((current = children.get(i)) instanceof HyperlinkItem) {
				item.addItem((HyperlinkItem) current);
			}
		}
		AppController.sharedCache.put(id, item);
		currentPage.table = item;
		if (children.size() > 0) {
			currentPage.tableMode = true;
			return;
		}
		currentPage.tableMode = false;
	}

	/**
	 * Always rebuilds the marquee for id from the links inside and replaces the cache entry. The
	 * current page switches to it only when its table carries the same id.
	 */
	private void handleInfoMarqueeUpdate(boolean isOpen) {
		if (isOpen) {
			pushState(new ObjectList(), parser.attributes());
			return;
		}
		ObjectList children = popChildren();
		ParamLookup attrs = popAttrs();
		String id = attrs.lookup("id", "null");
		InfoMarquee item = new InfoMarquee();
		item.clear();
		item.applyStyle(Theme.marqueeStyle);
		item.id = id;
		for (int i = 0; i < children.size(); i++) {
			Object current;
			if ((current = children.get(i)) instanceof HyperlinkItem) {
				item.addItem((HyperlinkItem) current);
			}
		}
		if (AppController.sharedCache.containsKey(id)) {
			AppController.sharedCache.remove(id);
		}
		AppController.sharedCache.put(id, item);
		if (currentPage.table != null && currentPage.table.id.equals(id)) {
			currentPage.table = item;
			if (children.size() > 0) {
				currentPage.tableMode = true;
				return;
			}
			currentPage.tableMode = false;
		}
	}

	/**
	 * Pushes in step with attrStack; every pushState must be matched by popChildren and popAttrs
	 * in the closing handler.
	 */
	private void pushState(ObjectList children, ParamLookup attrs) {
		childStack.add(children);
		attrStack.add(attrs);
	}

	/**
	 * Appends to the innermost open child list. With no open container, such as after the body has
	 * closed, the item is dropped.
	 */
	private void addElement(Object item) {
		if (item != null && childStack.size() > 0) {
			((ObjectList) childStack.last()).add(item);
			// form fields are also registered with every open form
			if (item instanceof FormField && formStack.size() > 0) {
				for (int i = 0; i < formStack.size(); i++) {
					UrlRequest form = (UrlRequest) formStack.get(i);
					Item field = (Item) item;
					if (form.fields != null && field != null) {
						form.fields.add(field);
					}
				}
			}
			return;
		}
	}

	/**
	 * Returns null when nothing is open.
	 */
	private ObjectList popChildren() {
		if (childStack.size() > 0) {
			ObjectList result = (ObjectList) childStack.last();
			childStack.removeAt(childStack.size() - 1);
			return result;
		}
		return null;
	}

	private ParamLookup popAttrs() {
		if (attrStack.size() > 0) {
			ParamLookup result = (ParamLookup) attrStack.last();
			attrStack.removeAt(attrStack.size() - 1);
			return result;
		}
		return null;
	}

	/**
	 * Exact lookup by rule name; returns null when there is no sheet or no name.
	 */
	private StyleRule findStyle(String name) {
		if (styleSheet != null && name != null) {
			return (StyleRule) styleSheet.get(name);
		}
		return null;
	}

	/**
	 * Applies the inherited p rules and then each comma-separated own class to style in place, and
	 * returns the same object. Example: an inherited fc:red with class "b" defining fc:blue and
	 * fi:large ends with blue, large text. Unknown class names are skipped, and once any property
	 * is applied, a given Item is made non-selectable.
	 */
	private ItemStyle resolveStyle(Object item, ItemStyle style, String classes) {
		if (style == null) {
			return null;
		}
		// Nothing to merge, so the style is returned untouched.
		if (classStack.size() == 0 && (classes == null || classes.length() <= 0)) {
			return style;
		}
		ObjectList rules = new ObjectList();
		for (int i = 0; i < classStack.size(); i++) {
			rules.add(classStack.get(i));
		}
		if (classes != null && classes.length() > 0) {
			String[] names = TextUtils.splitText(",", classes);
			for (int i = 0; i < names.length; i++) {
				StyleRule entry;
				if ((entry = findStyle(names[i])) != null) {
					rules.add(entry);
				}
			}
		}
		if (style != null) {
			if (styleCache == null) {
				styleCache = new HashMap();
			} else {
				styleCache.clear();
			}
			// later rules override earlier ones
			for (int i = 0; rules != null && i < rules.size(); i++) {
				StyleRule rule = (StyleRule) rules.get(i);
				Object[] keys = rule.properties.keys();
				for (int j = 0; j < keys.length; j++) {
					String key = (String) keys[j];
					styleCache.put(key, rule.get(key));
				}
			}
			if (styleCache.size() > 0) {
				Object[] keys = styleCache.keys();
				for (int i = 0; i < keys.length; i++) {
					String key = (String) keys[i];
					applyStyle(style, key, (String) styleCache.get(key));
				}
				if (item != null && item instanceof Item) {
					((Item) item).setSelectable(false);
				}
			}
		}
		return style;
	}

	private void applyStyle(ItemStyle target, String name, String value) {
		if (target == null || name == null || value == null) {
			return;
		}
		// Each property has a long name and a short alias. font-style/fs combines words, so "bold
		// underline" gives STYLE_BOLD | STYLE_UNDERLINED. Font properties start from the default
		// font when the style has none, and an unknown size or face word leaves the font as it
		// was.
		if (name.startsWith("font") || name.equals("fs") || name.equals("fi")
				|| name.equals("ff") || name.equals("fc")) {
			if (name.startsWith("font-style") || name.equals("fs")) {
				int style = Font.STYLE_PLAIN;
				if (value.indexOf("italic") >= 0) {
					style = Font.STYLE_ITALIC;
				}
				if (value.indexOf("bold") >= 0) {
					style |= Font.STYLE_BOLD;
				}
				if (value.indexOf("underline") >= 0) {
					style |= Font.STYLE_UNDERLINED;
				}
				if (target.font == null) {
					target.font = Font.getDefaultFont();
				}
				target.font = Font.getFont(target.font.getFace(), style,
						target.font.getSize());
			} else if (name.startsWith("font-size") || name.equals("fi")) {
				int size = -1;
				if (value.equals("large")) {
					size = Font.SIZE_LARGE;
				} else if (value.equals("medium")) {
					size = Font.SIZE_MEDIUM;
				} else if (value.equals("small")) {
					size = Font.SIZE_SMALL;
				}
				if (target.font == null) {
					target.font = Font.getDefaultFont();
				}
				if (size != -1) {
					target.font = Font.getFont(target.font.getFace(),
							target.font.getStyle(), size);
				}
			} else if (name.startsWith("font-face") || name.equals("ff")) {
				int face = -1;
				if (value.equals("system")) {
					face = Font.FACE_SYSTEM;
				} else if (value.equals("monospace")) {
					face = Font.FACE_MONOSPACE;
				} else if (value.equals("proportional")) {
					face = Font.FACE_PROPORTIONAL;
				}
				if (target.font == null) {
					target.font = Font.getDefaultFont();
				}
				if (face != -1) {
					target.font = Font.getFont(face, target.font.getStyle(),
							target.font.getSize());
				}
			} else if (name.startsWith("font-color") || name.equals("fc")) {
				// Negative parseColor results are ignored.
				int color = TextUtils.parseColor(value);
				if (color >= 0) {
					target.fontColor = color;
				}
			}
		} else if (name.startsWith("text-indent") || name.equals("ti")) {
			// text-indent needs all digits. It is stored under key 20086 in the style's
			// keys/values arrays, written inline the same way setStyleProperty does it.
			if (TextUtils.isDigits(value)) {
				if (target.keys == null) {
					target.keys = new short[] { 20086 };
					target.values = new Object[] { new Integer(
							Integer.parseInt(value)) };
					return;
				}
				for (int i = 0; target.keys != null && i < target.keys.length; i++) {
					if (target.keys[i] == 20086) {
						target.values[i] = new Integer(Integer.parseInt(value));
						return;
					}
				}
				short[] keys = new short[target.keys.length + 1];
				System.arraycopy(target.keys, 0, keys, 0, target.keys.length);
				keys[keys.length - 1] = 20086;
				target.keys = keys;
				Object[] values = new Object[target.values.length + 1];
				System.arraycopy(target.values, 0, values, 0,
						target.values.length);
				values[values.length - 1] = new Integer(Integer.parseInt(value));
				target.values = values;
			}
		} else if (name.startsWith("background") || name.equals("bc")
				|| name.equals("bi") || name.equals("br")) {
			// background-color replaces any background with a ColorFill. background-image reuses
			// an existing ImageFill or creates one, then loads the picture into it.
			if (name.startsWith("background-color") || name.equals("bc")) {
				int color = TextUtils.parseColor(value);
				if (color >= 0) {
					target.background = new ColorFill(color);
				}
			} else if (name.startsWith("background-image") || name.equals("bi")) {
				if (target.background != null
						&& target.background instanceof ImageFill) {
					if (target.background instanceof ImageFill) {
						loadImage(target.background, value, true);
					} else {
						target.background = new ImageFill((Image) null, 1);
						loadImage(target.background, value, true);
					}
				} else {
					target.background = new ImageFill((Image) null, 1);
					loadImage(target.background, value, true);
				}
			} else if (name.startsWith("background-repeat") || name.equals("br")) {
				// background-repeat maps tile to 1 and stretch to 2, and anything else to 1. On a
				// background that is not an ImageFill, it swaps in an ImageFill with no image that
				// keeps the old mode and depth.
				int mode = 1;
				if (value.equals("tile")) {
					mode = 1;
				} else if (value.equals("stretch")) {
					mode = 2;
				}
				if (target.background == null) {
					target.background = new ImageFill("", mode);
					return;
				}
				if (target.background instanceof ImageFill) {
					((ImageFill) target.background).stretch = mode;
					return;
				}
				Renderable fill = new ImageFill("", mode);
				fill.mode = target.background.mode;
				fill.depth = target.background.depth;
				target.background = fill;
			}
		} else if (name.startsWith("align") || name.equals("an")) {
			// Matching is by substring and left is tested first, so "center-left" gives LEFT. With
			// no match the anchor is unchanged.
			int align = -1;
			if (value.indexOf("left") >= 0) {
				align = Graphics.LEFT;
			} else if (value.indexOf("right") >= 0) {
				align = Graphics.RIGHT;
			} else if (value.indexOf("center") >= 0) {
				align = Graphics.HCENTER;
			}
			if (align != -1) {
				target.anchor = align;
			}
		} else if (name.startsWith("border") || name.equals("brw")
				|| name.equals("brs") || name.equals("brsc")
				|| name.equals("brc")) {
			// border-width creates a BorderPaint with colour 0 if none exists. border-style round
			// rebuilds it as a RoundBorderPaint with corner sizes 5 and 5, keeping colour and
			// width. border-color creates a width-1 border when needed.
			if (name.startsWith("border-width") || name.equals("brw")) {
				if (TextUtils.isDigits(value)) {
					int width = Integer.parseInt(value);
					if (target.border != null) {
						target.border.width = width;
						return;
					}
					target.border = new BorderPaint(0, width);
				}
			} else if (name.startsWith("border-style") || name.equals("brs")) {
				if (target.border == null) {
					target.border = new BorderPaint(0, 1);
				}
				if (value.equals("round")) {
					target.border = new RoundBorderPaint(target.border.color,
							target.border.width, 5, 5);
					return;
				}
				if (value.equals("rect")) {
					target.border = new BorderPaint(target.border.color,
							target.border.width);
				}
			} else if (name.startsWith("border-color") || name.equals("brc")) {
				int color = TextUtils.parseColor(value);
				if (color >= 0) {
					if (target.border == null) {
						target.border = new BorderPaint(0, 1);
					}
					target.border.color = color;
				}
			}
		} else if (name.startsWith("table") || name.equals("thc")
				|| name.equals("toc") || name.equals("tec")
				|| name.equals("tcb") || name.equals("tlc")
				|| name.equals("tsc") || name.equals("tvl")
				|| name.equals("trc") || name.equals("trb")
				|| name.equals("thl") || name.equals("thfc")
				|| name.equals("trt") || name.equals("trlc")) {
			// Table properties go into the style's key table. table-row-type "line" sets key 99 to
			// null and any other word sets it to a fixed ColorFill; table-row-cbg also writes key
			// 99, so whichever comes last wins. table-head-color and table-head-fcolor share key
			// 92 in the same way.
			if (name.equals("table-vertical-line") || name.equals("tvl")) {
				boolean visible = false;
				if (value.equals("true")) {
					visible = true;
				}
				setStyleProperty(target, (short) 97, new Boolean(visible));
			} else if (name.equals("table-row-type") || name.equals("trt")) {
				if (!value.equals("line")) {
					setStyleProperty(target, (short) 99, new ColorFill(0xFF0000));
					return;
				}
				setStyleProperty(target, (short) 99, null);
			} else if (name.equals("table-row-choice") || name.equals("trc")) {
				boolean visible = false;
				if (value.equals("true")) {
					visible = true;
				}
				setStyleProperty(target, (short) 20817, new Boolean(visible));
			} else if (name.equals("table-horizontal-line") || name.equals("thl")) {
				boolean visible = false;
				if (value.equals("true")) {
					visible = true;
				}
				setStyleProperty(target, (short) 96, new Boolean(visible));
			} else if (name.equals("table-row-cbg") || name.equals("trb")) {
				int color = TextUtils.parseColor(value);
				if (color >= 0) {
					setStyleProperty(target, (short) 99, new ColorFill(color));
				}
			} else {
				int key = -1;
				if (name.startsWith("table-head-color") || name.equals("thc")) {
					key = 92;
				} else if (name.startsWith("table-row-line-color")
						|| name.equals("trlc")) {
					key = 100;
				} else if (name.equals("table-head-fcolor") || name.equals("thfc")) {
					key = 92;
				} else if (name.startsWith("table-odd-color")
						|| name.equals("toc")) {
					key = 20085;
				} else if (name.startsWith("table-even-color")
						|| name.equals("tec")) {
					key = 20084;
				} else if (name.startsWith("table-cell-bc") || name.equals("tcb")) {
					key = 20813;
				} else if (name.startsWith("table-line-color")
						|| name.equals("tlc")) {
					key = 95;
				} else if (name.startsWith("table-scroll-color")
						|| name.equals("tsc")) {
					key = 98;
				}
				int color;
				if (key != -1 && (color = TextUtils.parseColor(value)) >= 0) {
					setStyleProperty(target, (short) key, new Integer(color));
				}
			}
		} else if (name.startsWith("line-type") || name.equals("lp")) {
			// Only "dashed" gives line type 1; every other value gives 0.
			int lineType = 0;
			if (value.equals("dashed")) {
				lineType = 1;
			}
			setStyleProperty(target, (short) 20820, new Integer(lineType));
		} else if (name.startsWith("focus") || name.startsWith("foc-")) {
			// key 1 holds the focused-state style
			ItemStyle focusStyle = null;
			for (int i = 0; target.keys != null && i < target.keys.length; i++) {
				if (target.keys[i] == 1) {
					focusStyle = (ItemStyle) target.values[i];
					break;
				}
			}
			// Example: "focus-fc" drops six characters to "fc" and "foc-fc" drops four. The
			// property is then applied to the focused-state style, and ignored when the style has
			// none.
			if (focusStyle != null) {
				if (name.startsWith("focus")) {
					applyStyle(focusStyle, name.substring(6), value);
					return;
				}
				if (name.startsWith("foc-")) {
					applyStyle(focusStyle, name.substring(4), value);
				}
			}
		} else if (name.startsWith("status") || name.equals("sbc")
				|| name.equals("sfc") || name.equals("sfs")) {
			// status-fsize and menu-fsize default to SIZE_SMALL for any word other than large or
			// medium.
			if (name.startsWith("status-bgc") || name.equals("sbc")) {
				int color = TextUtils.parseColor(value);
				if (color >= 0) {
					setStyleProperty(target, (short) 20831, new Integer(color));
				}
			} else if (name.startsWith("status-fcolor") || name.equals("sfc")) {
				int color = TextUtils.parseColor(value);
				if (color >= 0) {
					setStyleProperty(target, (short) 20832, new Integer(color));
				}
			} else if (name.startsWith("status-fsize") || name.equals("sfs")) {
				int size = Font.SIZE_SMALL;
				if (value.equals("large")) {
					size = Font.SIZE_LARGE;
				} else if (value.equals("medium")) {
					size = Font.SIZE_MEDIUM;
				}
				setStyleProperty(target, (short) 20833, Font.getFont(
						Font.FACE_SYSTEM, Font.STYLE_PLAIN, size));
			}
		} else if (name.startsWith("menu") || name.equals("mbc")
				|| name.equals("mfc") || name.equals("mfs")) {
			if (name.startsWith("menu-bgc") || name.equals("mbc")) {
				int color = TextUtils.parseColor(value);
				if (color >= 0) {
					setStyleProperty(target, (short) 20088, new ColorFill(color));
				}
			} else if (name.startsWith("menu-fcolor") || name.equals("mfc")) {
				int color = TextUtils.parseColor(value);
				if (color >= 0) {
					setStyleProperty(target, (short) 20841, new Integer(color));
				}
			} else if (name.startsWith("menu-fsize") || name.equals("mfs")) {
				int size = Font.SIZE_SMALL;
				if (value.equals("large")) {
					size = Font.SIZE_LARGE;
				} else if (value.equals("medium")) {
					size = Font.SIZE_MEDIUM;
				}
				setStyleProperty(target, (short) 20842, Font.getFont(
						Font.FACE_SYSTEM, Font.STYLE_PLAIN, size));
			}
		} else if (name.equals("ul-bgc") || name.equals("uc")) {
			// ul-bgc writes the same key as status-bgc.
			int color = TextUtils.parseColor(value);
			if (color >= 0) {
				setStyleProperty(target, (short) 20831, new Integer(color));
			}
		} else if (name.equals("title-unline-show") || name.equals("tus")) {
			// Only the literal values true and false are accepted.
			if (value.equals("true") || value.equals("false")) {
				boolean underline = true;
				if (value.equals("false")) {
					underline = false;
				}
				setStyleProperty(target, (short) 20836, new Boolean(underline));
			}
		} else if (name.equals("title-unline-color") || name.equals("tuc")) {
			int color = TextUtils.parseColor(value);
			if (color >= 0) {
				setStyleProperty(target, (short) 20834, new Integer(color));
			}
		} else {
			// Any other name goes to applyGridFocusBorder, which ignores everything except its own
			// property.
			applyGridFocusBorder(target, name, value);
		}
	}

	/**
	 * Handles gril-foc-brc/gfbrc. If the style has a focused-state style, the property is applied
	 * to that one instead, recursively, so the RoundFocusFrame lands on the innermost style that
	 * has no focused-state entry. A colour that parseColor rejects does nothing.
	 */
	private void applyGridFocusBorder(ItemStyle target, String name, String value) {
		if (!name.equals("gril-foc-brc") && !name.equals("gfbrc")) {
			return;
		}
		int color;
		if ((color = TextUtils.parseColor(value)) >= 0) {
			ItemStyle focusStyle = null;
			for (int i = 0; target.keys != null && i < target.keys.length; i++) {
				if (target.keys[i] == 1) {
					focusStyle = (ItemStyle) target.values[i];
					break;
				}
			}
			if (focusStyle != null) {
				applyStyle(focusStyle, name, value);
				return;
			}
			setStyleProperty(target, (short) 20880, new RoundFocusFrame(-1,
					color, 1));
			return;
		}
	}

	/**
	 * Treats keys and values as a small parallel map: an existing key has its value replaced,
	 * otherwise both arrays grow by one. Example: keys [1, 92] plus key 97 become [1, 92, 97].
	 */
	private static void setStyleProperty(ItemStyle target, short key, Object value) {
		if (target.keys == null) {
			target.keys = new short[] { key };
			target.values = new Object[] { value };
			return;
		}
		for (int i = 0; target.keys != null && i < target.keys.length; i++) {
			if (target.keys[i] == key) {
				target.values[i] = value;
				return;
			}
		}
		short[] keys = new short[target.keys.length + 1];
		System.arraycopy(target.keys, 0, keys, 0, target.keys.length);
		keys[keys.length - 1] = key;
		target.keys = keys;
		Object[] values = new Object[target.values.length + 1];
		System.arraycopy(target.values, 0, values, 0, target.values.length);
		values[values.length - 1] = value;
		target.values = values;
	}

	/**
	 * Looks up each comma-separated class in order. The first rule that defines font-color, or
	 * else fc, decides, and its parsed colour is returned even if negative. Returns -1 when no
	 * rule has a colour.
	 */
	private int findFontColor(String classes) {
		String[] names;
		if ((names = TextUtils.splitText(",", classes)) == null) {
			return -1;
		}
		for (int i = 0; i < names.length; i++) {
			StyleRule entry;
			if ((entry = findStyle(names[i])) != null) {
				String color;
				if ((color = entry.get("font-color")) == null) {
					color = entry.get("fc");
				}
				if (color != null) {
					return TextUtils.parseColor(color);
				}
			}
		}
		return -1;
	}

	/**
	 * Alignment values are Graphics anchors. Left is the default.
	 */
	private int findAlign(String classes) {
		// The first rule with align, or else an, decides. Unlike applyStyle, the value must equal
		// right or center exactly; anything else, including "center-left", gives LEFT.
		String[] names;
		if ((names = TextUtils.splitText(",", classes)) == null) {
			return Graphics.LEFT;
		}
		for (int i = 0; i < names.length; i++) {
			StyleRule entry;
			if ((entry = findStyle(names[i])) != null) {
				int align = Graphics.LEFT;
				String alignName;
				if ((alignName = entry.get("align")) == null) {
					alignName = entry.get("an");
				}
				if (alignName != null) {
					if (alignName.equals("right")) {
						align = Graphics.RIGHT;
					} else if (alignName.equals("center")) {
						align = Graphics.HCENTER;
					}
					return align;
				}
			}
		}
		return Graphics.LEFT;
	}

	/**
	 * Single-image form: writes into slot 0 when the target is an array.
	 */
	private void loadImage(Object target, String url, boolean cached) {
		loadImage(target, url, cached, 0);
	}

	private void loadImage(Object target, String url, boolean cached, int index) {
		if (url != null && url.length() > 0) {
			String resolved;
			if ((resolved = context.resolveUrl(url)).startsWith("file://")) {
				try {
					// large screens use the big icon set
					if (currentPage != null
							&& (currentPage.getHeight() > 400 || currentPage
									.getWidth() > 400)
							&& resolved.indexOf("file://%sys-images%/icon") >= 0) {
						resolved = new StringBuffer()
								.append("file://%sys-images%/big/")
								.append(resolved.substring(resolved.lastIndexOf('/') + 1))
								.toString();
					}
					byte[] data;
					if ((data = context.readFile(resolved)) != null
							&& data.length > 0) {
						setImage(target, data, index);
						return;
					}
					loadImage(target, "file://%sys-images%/error.png", cached,
							index);
					return;
				} catch (Exception e) {
					return;
				}
			}
			if (resolved.startsWith("http://")) {
				Object lock = new Object();
				HashMap headers = new HashMap();
				headers.put("Connection", "keep-alive");
				headers.put("Accept", "*/*");
				// Connection type net uses no proxy. wap picks one of two fixed gateway proxies,
				// depending on whether sys-curhost appears in sys-ct-iplist. Any other type also
				// leaves the proxy null.
				String proxy = null;
				if (context.getSetting("sys-connecttype").equals("net")) {
					proxy = null;
				} else if (context.getSetting("sys-connecttype").equals("wap")) {
					String ipList = context.getSetting("sys-ct-iplist");
					String host = context.getSetting("sys-curhost");
					if (ipList != null && ipList.indexOf(host) >= 0) {
						proxy = "http://10.0.0.200:80";
					} else {
						proxy = "http://10.0.0.172:80";
					}
				}
				ImageLoadCallback callback = new ImageLoadCallback(this, target,
						cached, index);
				HttpRequest request = new HttpRequest(new ParsedUrl(resolved),
						headers, null, proxy, callback, lock, null, this);
				context.loader.schedule(request);
			}
			return;
		}
	}

	/**
	 * Accepts a ready Image or encoded bytes, then sets the picture on the first matching kind of
	 * target. The string "newmsg" fills the static menu icon, and an Image[] gets the picture at
	 * index. Other targets and null inputs are ignored.
	 */
	private static void setImage(Object target, Object source, int index) {
		if (source != null && target != null) {
			Image image = null;
			if (source instanceof Image) {
				image = (Image) source;
			} else if (source instanceof byte[]) {
				image = Image.createImage((byte[]) source, 0,
						((byte[]) source).length);
			}
			if (image == null) {
				return;
			}
			if (target instanceof ScrollItem) {
				((ScrollItem) target).setImage(image);
				return;
			}
			if (target instanceof HyperlinkItem) {
				((HyperlinkItem) target).setIcon(image);
				return;
			}
			if (target instanceof ImageFill) {
				((ImageFill) target).setImage(image);
				return;
			}
			if (target instanceof ChoiceItem) {
				((ChoiceItem) target).setIcon(image);
				return;
			}
			if (target instanceof ButtonItem) {
				((ButtonItem) target).setIcon(image);
				return;
			}
			if (target instanceof IconItem) {
				((IconItem) target).setIcon(image);
				return;
			}
			if (target instanceof String) {
				if (target.equals("newmsg")) {
					ScrollableScreen.menuIcon = image;
					return;
				}
			} else if (target instanceof Image[]) {
				((Image[]) target)[index] = image;
			}
			return;
		}
	}

	/**
	 * Returns the setting named by what follows the eight-character "#system." prefix, or "" when
	 * that setting is unset. A null value, or one without the prefix, also gives "".
	 */
	private static String resolveSystemValue(String value) {
		if (value == null) {
			return "";
		}
		if (value.indexOf("#system.") >= 0) {
			String key;
			if ((key = value.substring(8)) != null) {
				String stored;
				if ((stored = AppController.getInstance().getSetting(key)) != null) {
					return stored;
				}
				return "";
			}
			return "";
		}
		return "";
	}

	/**
	 * Runs the first binding, in list order, that matches the key and returns true; returns false
	 * when none matches or either list is null. Digits, * and # match key codes. Direction names
	 * and fire match the game action unless the key is the digit that also maps to it, so pressing
	 * 2 as UP matches a "2" binding but not "up". An "all" binding matches any key, so placed
	 * early it hides later ones.
	 */
	static boolean dispatchKey(PageParser pageParser, int keyCode,
			int gameAction, ObjectList keys, ObjectList actions) {
		if (keys != null && actions != null) {
			for (int i = 0; i < keys.size(); i++) {
				String key = (String) keys.get(i);
				String action = (String) actions.get(i);
				if (key != null && action != null) {
					if (key.equals("1") && keyCode == Canvas.KEY_NUM1) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("2") && keyCode == Canvas.KEY_NUM2) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("3") && keyCode == Canvas.KEY_NUM3) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("4") && keyCode == Canvas.KEY_NUM4) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("5") && keyCode == Canvas.KEY_NUM5) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("6") && keyCode == Canvas.KEY_NUM6) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("7") && keyCode == Canvas.KEY_NUM7) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("8") && keyCode == Canvas.KEY_NUM8) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("9") && keyCode == Canvas.KEY_NUM9) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("0") && keyCode == Canvas.KEY_NUM0) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("*") && keyCode == Canvas.KEY_STAR) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("#") && keyCode == Canvas.KEY_POUND) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("up") && gameAction == Canvas.UP
							&& keyCode != Canvas.KEY_NUM2) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("down") && gameAction == Canvas.DOWN
							&& keyCode != Canvas.KEY_NUM8) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("left") && gameAction == Canvas.LEFT
							&& keyCode != Canvas.KEY_NUM4) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("right") && gameAction == Canvas.RIGHT
							&& keyCode != Canvas.KEY_NUM6) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("fire") && gameAction == Canvas.FIRE
							&& keyCode != Canvas.KEY_NUM5) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
					if (key.equals("all")) {
						pageParser.context.runKeyAction(action, keyCode, gameAction);
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Static, package-visible accessors that give other classes access to this instance's private
	 * command registry, its context and its image loading.
	 */
	static ObjectList getCommandRegistry(PageParser pageParser) {
		return pageParser.commandRegistry;
	}

	static AppController getAppContext(PageParser pageParser) {
		return pageParser.context;
	}

	static void loadImageFor(PageParser pageParser, Object target, String url,
			boolean cached, int index) {
		pageParser.loadImage(target, url, cached, index);
	}

	static void setImageFor(PageParser pageParser, Object target,
			Object source, String url, boolean cached, int index) {
		// Hands the picture straight to setImage for the given target and index.
		setImage(target, source, index);
	}
}
