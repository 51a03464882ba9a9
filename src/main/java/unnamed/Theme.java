/*
 * Builds and hands out the program's look: colors chosen once from the stored skin setting, fonts,
 * and ItemStyle objects that bundle spacing numbers, a text color, a font, fills and nested
 * styles. The static initializer runs first. It picks the colors, tells the chart and table
 * classes when a skin setting exists, then builds the shared static styles from those colors. The
 * private constructor, reached through getInstance, builds more shared styles. The create methods
 * build new styles on each call from the current colors, fonts and AppController.defaultSkin, and
 * loadImage keeps an optional image cache.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Theme {
	/**
	 * Fixed at SIZE_SMALL for the life of the class; setFontSize never changes it, unlike
	 * currentSmallFont.
	 */
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Public and mutable; styles built before a change keep the old value, while create methods
	 * called after it read the new one.
	 */
	public static int fontColor;
	public static int backgroundColor;
	private static int borderColor;
	public static final ItemStyle blankStyle;
	/**
	 * Copy of fontColor taken right after the skin block, so list and title styles use the skin's
	 * text color even if fontColor is later reassigned.
	 */
	private static int cachedFontColor;
	public static final ItemStyle textStyle;
	public static final ItemStyle highlightTextStyle;
	public static final ItemStyle borderTextStyle;
	public static final ItemStyle bgStyle;
	public static final ItemStyle menuStyle;
	public static final ItemStyle itemSelectedStyle;
	public static final ItemStyle headerStyle;
	public static final ItemStyle dividerStyle;
	private static ItemStyle inputStyle;
	public static final ItemStyle inputFocusStyle;
	public static final ItemStyle alertStyle;
	public static final ItemStyle scrollStyle;
	public static final Command confirmCommand;
	public static final Command cancelCommand;
	private static ItemStyle okStyle;
	public static ItemStyle cancelStyle;
	public static ItemStyle dialogStyle;
	public static ItemStyle blankBorderStyle;
	public static final ItemStyle marqueeStyle;
	/**
	 * Set by the first getInstance call and returned on every later call.
	 */
	private static Theme instance;
	/**
	 * setFontSize replaces this and underlineFont; the create methods read it on each call, so
	 * they pick up the new size.
	 */
	public static Font currentSmallFont;
	public static Font currentLargeFont;
	/**
	 * Created only when the first image is stored with caching on; until then loadImage skips the
	 * lookup.
	 */
	private HashMap imageCache;

	private static Font underlineFont;
	private static Font boldFont;
	private static ItemStyle menuRowStyle;
	private static ItemStyle itemStyle;
	private static ItemStyle tabStyle;
	private static ItemStyle checkStyle;
	private static ItemStyle listStyle;
	private static ItemStyle frameStyle;
	private static ItemStyle linkStyle;
	private static ItemStyle simpleTableStyle;
	private static ItemStyle treeItemStyle;
	public static final ItemStyle frameAccentStyle;
	private ItemStyle insetStyle;
	private ItemStyle listRowStyle;
	private static Font symbolFont;
	private static ItemStyle blankAltStyle;
	private ItemStyle bodyStyle;
	private ItemStyle titleStyle;
	private ItemStyle choiceGroupStyle;
	private ItemStyle tableStyle;
	public static final Font digitMetricFont;

	static {
		// Defaults used when no skin setting is stored. warnColor and hintColor get no default
		// here, so without a setting they keep the int default 0.
		fontColor = 0xffffff;
		backgroundColor = 0x091023;
		borderColor = 0x96d7ff;
		currentSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		currentLargeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		underlineFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);

		digitMetricFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		digitMetricFont.charWidth('\u56fd');

		int[] digitWidths = new int[] {
				digitMetricFont.charWidth('0'),
				digitMetricFont.charWidth('1'),
				digitMetricFont.charWidth('2'),
				digitMetricFont.charWidth('3'),
				digitMetricFont.charWidth('4'),
				digitMetricFont.charWidth('5'),
				digitMetricFont.charWidth('6'),
				digitMetricFont.charWidth('7'),
				digitMetricFont.charWidth('8'),
				digitMetricFont.charWidth('9')
		};

		digitMetricFont.charWidth('.');

		focusColor = 0x696969;
		selectColor = 0;
		shadowColor = 0;
		highlightColor = 0x4f4f4f;
		accentColor = 0xffffff;
		foregroundColor = 0xffffff;

		try {
			// a stored skin setting overrides the default colors
			String skinName;
			// AppController.defaultSkin is set before applySkin and before the equals chain, so
			// both see the stored name. A null setting skips the whole block, leaving the defaults
			// and skipping the refresh calls.
			if ((skinName = AppController.getInstance().getSettingValue("sys-skin", true)) != null) {
				AppController.defaultSkin = skinName;
				ScrollableScreen.applySkin();

				if (AppController.defaultSkin.equals("skin-2")) {
					fontColor = 0x091023;
					backgroundColor = 0xffffff;
					shadowColor = 0xf1f1f1;
					focusColor = 0x993300;
					selectColor = 0x96d7ff;
					highlightColor = 0xffcc99;
					accentColor = 0xffcc99;
					warnColor = 0xffb300;
					hintColor = 0xffe28b;
					foregroundColor = 0xffffff;
				} else if (AppController.defaultSkin.equals("skin-3")) {
					fontColor = 0x091023;
					backgroundColor = 0xffffff;
					shadowColor = 0xf1f1f1;
					focusColor = 0x9dbae5;
					selectColor = 0x0;
					highlightColor = 0xffcc99;
					accentColor = 0x9dbae5;
					borderColor = 0x0;
					warnColor = 0x2f5fd0;
					hintColor = 0xa9bceb;
					foregroundColor = 0xffffff;
				} else if (AppController.defaultSkin.equals("skin-4")) {
					fontColor = 0x091023;
					backgroundColor = 0xffffff;
					shadowColor = 0xcccccc;
					focusColor = 0xcd0000;
					selectColor = 0xffffff;
					highlightColor = 0xffcc99;
					accentColor = 0xcd0000;
					borderColor = 0x0;
					warnColor = 0xe41a1a;
					hintColor = 0xfb9999;
					foregroundColor = 0xffffff;
				} else if (AppController.defaultSkin.equals("skin-5")) {
					// Unlike the other branches, this one leaves backgroundColor alone, so skin-5
					// keeps the default 0x091023 background with white text.
					System.out.println("skin:black");
					fontColor = 0xffffff;
					shadowColor = 0x000000;
					focusColor = 0x696969;
					selectColor = 0x96d7ff;
					highlightColor = 0xffcc99;
					accentColor = 0xffffff;
					borderColor = 0x96d7ff;
					warnColor = 0xe41a1a;
					hintColor = 0xfb9999;
					foregroundColor = 0xffffff;
				} else {
					// Any other non-null skin name falls here: a light background (0xf4f5fa) with
					// black text.
					fontColor = 0x000000;
					backgroundColor = 0xf4f5fa;
					shadowColor = 0xcccccc;
					focusColor = 0x000000;
					selectColor = 0xffffff;
					highlightColor = 0x4f4f4f;
					accentColor = 0x000000;
					warnColor = 0xffb300;
					hintColor = 0xffe28b;
					foregroundColor = 0xffffff;
				}

				// These refresh calls run only when a skin setting exists, and only after all the
				// color fields hold that skin's values.
				StockChart.resetBackground();
				IndicatorChart.resetColor();
				FundChartView.setBackgroundColor();
				TextTheme.refreshColors();
				TableView.applySkinColors();
			}
		} catch (Exception e) {
			// Any exception from reading the setting, applying the skin or the refresh calls is
			// printed and swallowed. Colors keep whatever was assigned before the throw; if
			// applySkin throws, defaultSkin is already set but the colors stay at their defaults.
			e.printStackTrace();
		}

		// Each of these styles copies the color values as they stand now, so later changes to
		// fontColor or backgroundColor do not reach them.
		blankStyle = new ItemStyle(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, fontColor, currentSmallFont, null, null, null, null);
		textStyle = new ItemStyle(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, fontColor, currentSmallFont, new ColorFill(backgroundColor), null, null, null);
		highlightTextStyle = new ItemStyle(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, Theme.foregroundColor, currentSmallFont, null, null, null, null);
		borderTextStyle = new ItemStyle(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, fontColor, currentSmallFont, new ColorFill(backgroundColor), null, null, null);
		bgStyle = new ItemStyle(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, borderColor, currentSmallFont, null, null, null, null);
		// menuRowStyle is built before menuStyle because menuStyle nests it in its object array;
		// building it later would leave that slot null.
		menuRowStyle = new ItemStyle(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 516, borderColor, smallFont, AccentFill.create(), null, null, null);
		menuStyle = new ItemStyle(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 516, 16777215, smallFont, AccentFill.create(), null, new short[] { 1 }, new Object[] { menuRowStyle });
		// The skin-adjusted font colour is captured here so the instance constructor and later list
		// styles reuse the same value.
		cachedFontColor = fontColor;
		// Bold at the size currentSmallFont has during class setup (small). setFontSize does not
		// rebuild it, and the constructor's list styles reuse it.
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, currentSmallFont.getSize());

		// Reads the skin-adjusted selectColor and focusColor. With skin-4 this gives text 0xffffff
		// on a 0xcd0000 fill; with no stored skin, text 0 on a 0x696969 fill.
		ItemStyle contentStyle = new ItemStyle(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2052, Theme.selectColor, digitMetricFont, new ColorFill(Theme.focusColor), null, null, null);

		itemStyle = contentStyle;
		itemSelectedStyle = new ItemStyle(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2052, fontColor, digitMetricFont, null, null, new short[] { 1 }, new Object[] { contentStyle });
		// The fill is shadowColor and the BorderPaint uses fontColor. With no stored skin that is
		// a 0 fill with a 0xffffff BorderPaint.
		headerStyle = new ItemStyle(0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 4, fontColor, digitMetricFont, new ColorFill(Theme.shadowColor), new BorderPaint(fontColor, 1), null, null);

		new ColorSpec(0x111111, false);
		marqueeStyle = new ItemStyle(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 4, 0x111111, smallFont, new ColorFill(new ColorSpec(0xc0c0c0, false)), new GradientSpec(0xaaeeeeee, 0x22222222, 2, 1), new short[] { 307, 309 }, new Object[] { new Integer(5), ItemStyle.TRUE });

		dividerStyle = new ItemStyle(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, currentSmallFont, new ColorFill(0xaeaeae), null, null, null);

		// tabStyle is created first so linkStyle can nest it.
		tabStyle = new ItemStyle(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, borderColor, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL), null, new ShadowSpec(borderColor, 1), null, null);
		linkStyle = new ItemStyle(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 4, fontColor, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL), null, null, new short[] { 1 }, new Object[] { tabStyle });

		new ColorSpec(0x1e5556, false);
		inputStyle = new ItemStyle(0, 0, 0, 4, 1, 1, 1, 1, 1, 1, 2048, 0x1e5556, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, currentSmallFont.getSize()), new ColorFill(0xffffff), null, null, null);
		// inputStyle, built just above, is nested here; its own text color is fixed at 0x1e5556
		// whatever the skin.
		inputFocusStyle = new ItemStyle(0, 0, 0, 4, 1, 1, 1, 1, 1, 1, 2048, fontColor, currentSmallFont, new ColorFill(0xdedede), null, new short[] { 1 }, new Object[] { inputStyle });

		alertStyle = new ItemStyle(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5155, fontColor, currentSmallFont, null, null, new short[] { 116, 20836 }, new Object[] { ItemStyle.TRUE, new Boolean(true) });

		new ColorSpec(0x808080, false);
		simpleTableStyle = new ItemStyle(1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1, 0x808080, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 0), null, null, new short[] { 209 }, new Object[] { ItemStyle.FALSE });
		// The numeric Font arguments are the MIDP constants FACE_PROPORTIONAL, STYLE_PLAIN and
		// SIZE_SMALL; the trailing byte selects a different ItemStyle constructor from the other
		// calls.
		scrollStyle = new ItemStyle(5, 2, 2, 2, 1, 1, 1, 1, 1, 1, 2564, 0x888844, Font.getFont(64, 0, 8), null, null, null, null, (byte) 0);

		new ColorSpec(0x0, false);
		checkStyle = new ItemStyle(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1, 0, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 0), null, new DashSpec(0xaa0000, 1), new short[] { 209 }, new Object[] { ItemStyle.FALSE });

		new ItemStyle(0, 0, 0, 0, 10, 10, 10, 10, 10, 10, 3, fontColor, currentSmallFont, new ColorFill(new ColorSpec(0xFFFFFF, false)), null, new short[] { 209, 5, 4, 1 }, new Object[] { ItemStyle.FALSE, "equal", new Integer(5), checkStyle });

		// Type 4 is Command.OK. Its priority 2 is lower than the cancel command's 3, so the
		// platform treats confirm as the more important command when placing them.
		confirmCommand = new Command("确定", 4, 2);
		cancelCommand = new Command("取消", Command.CANCEL, 3);
		okStyle = new ItemStyle(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2048, fontColor, currentSmallFont, null, null, new short[] { 20811, 20820, 20089 }, new Object[] { new Boolean(true), new Integer(0), new Integer(0xff0000) });
		// okStyle is built on the previous line so it is non-null when nested here.
		cancelStyle = new ItemStyle(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2048, fontColor, currentSmallFont, null, null, new short[] { 1 }, new Object[] { okStyle });
		new ColorSpec(0x111111, false);
		listStyle = new ItemStyle(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 4, 0x111111, boldFont, new ColorFill(new ColorSpec(0xEEEEEE, false)), null, null, null);
		// listFontColor is the skin-adjusted font colour captured in cachedFontColor above.
		int listFontColor = cachedFontColor;
		new ColorSpec(cachedFontColor, false);
		// Nests listStyle, built just above, while its own text color comes from the skin-adjusted
		// copy.
		treeItemStyle = new ItemStyle(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 4, listFontColor, boldFont, null, null, new short[] { 1 }, new Object[] { listStyle });
		frameStyle = new ItemStyle(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2052, fontColor, null, null, null, null, null);
		// The fill uses highlightColor after the skin is applied; frameStyle, nested here, was
		// built on the line before.
		frameAccentStyle = new ItemStyle(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2052, fontColor, null, new ColorFill(Theme.highlightColor), null, new short[] { 1 }, new Object[] { frameStyle });

		// Also used by the constructor's body, table and title styles, so it has to be set here
		// before any instance exists.
		symbolFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		new ColorSpec(0, false);
		dialogStyle = new ItemStyle(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5160, 0, symbolFont, new ColorFill(0x0db3fd), null, new short[] { 116 }, new Object[] { new Boolean(true) });
		blankAltStyle = new ItemStyle(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, fontColor, currentSmallFont, null, null, null, null);
		// Nests blankAltStyle, which was assigned on the previous line.
		blankBorderStyle = new ItemStyle(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, fontColor, currentSmallFont, null, null, new short[] { 1 }, new Object[] { blankAltStyle });
	}

	/**
	 * Private, so instances come only from getInstance; it reads cachedFontColor and boldFont,
	 * which the static block has already set.
	 */
	private Theme() {
		// Shared by every style that getListStyle returns.
		insetStyle = new ItemStyle(0, 0, 0, 0, 2, 2, 0, 0, 4, 4, 0, 0, null, null, null, null, null);

		new ColorSpec(0x111111, false);
		// The literal 1118481 is 0x111111, the same value the ColorSpec above is built with.
		listRowStyle = new ItemStyle(0, 0, 0, 0, 0, 0, 2, 2, 0, 0, 4, 1118481, boldFont, null, null, null, null);

		// This reads cachedFontColor, so the title row follows the skin chosen during class
		// initialization, not any later change.
		int listTitleFontColor = cachedFontColor;
		new ColorSpec(cachedFontColor, false);
		choiceGroupStyle = new ItemStyle(0, 0, 0, 0, 0, 0, 2, 2, 0, 0, 4, listTitleFontColor, boldFont, null, null, new short[] { 1 }, new Object[] { listRowStyle });

		// bodyStyle is created before tableStyle, which nests it; its key and value arrays are
		// empty rather than null.
		bodyStyle = new ItemStyle(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, symbolFont, new FrameSpec(0x999999, 0xeeeeee, 0x888888, 1), null, new short[] { }, new Object[] { });
		tableStyle = new ItemStyle(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, symbolFont, new FrameSpec(0x999999, 0xeeeeee, 0x888888, 1), null, new short[] { 1 }, new Object[] { bodyStyle });
		// Uses fontColor as it stands when the instance is created, not the cached copy used by
		// choiceGroupStyle.
		titleStyle = new ItemStyle(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 4, fontColor, symbolFont, new FrameSpec(0xc0f8ff, 0xeeeeee, 0x888888, 1), null, new short[] { 144 }, new Object[] { new Integer(20) });

		new ItemStyle(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 8196, 0, Font.getDefaultFont(), new ColorFill(0x999999), null, null, null, (byte) 0);

		new ItemStyle(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 4, fontColor, symbolFont, new FrameSpec(0xc0f8ff, 0xeeeeee, 0x888888, 1), null, new short[] { 1, 144 }, new Object[] { titleStyle, new Integer(20) });
	}

	/**
	 * These skin colors are assigned in the static block above, which Java allows before the
	 * declarations. Only the create methods and styles built after that block read them.
	 */
	private static int accentColor;
	private static int foregroundColor;
	private static int focusColor;
	private static int selectColor;
	private static int shadowColor;
	private static int highlightColor;
	private static int warnColor;
	private static int hintColor;

	public static Theme getInstance() {
		// Builds the instance on the first call, which triggers the constructor's style setup.
		if (instance == null) instance = new Theme();
		return instance;
	}

	/**
	 * These getters hand out the one style object built when Theme was set up, so a change made to
	 * it (as class styling does) reaches every later element given the same style.
	 */
	public final ItemStyle getLinkStyle() {
		return linkStyle;
	}

	public final ItemStyle getTreeItemStyle() {
		return treeItemStyle;
	}

	public final ItemStyle getSimpleTableStyle() {
		return simpleTableStyle;
	}

	public final ItemStyle getChoiceGroupStyle() {
		return choiceGroupStyle;
	}

	public final ItemStyle getTableStyle() {
		return tableStyle;
	}

	/**
	 * Each call builds new objects from the current fontColor and currentLargeFont, so skin
	 * or font changes show up in styles created afterwards.
	 */
	public static ItemStyle createHighlightStyle() {
		// The outer and nested styles are built separately with the same values, so the caller
		// gets two distinct objects.
		return new ItemStyle(2, 2, 0, 0, 1, 1, 2, 2, 2, 2, 4, fontColor, currentLargeFont, null, null, new short[] { 1 }, new Object[] { new ItemStyle(2, 2, 0, 0, 1, 1, 2, 2, 2, 2, 4, fontColor, Theme.currentLargeFont, null, null, null, null) });
	}

	public static ItemStyle createHeadStyle() {
		// Fill is warnColor. With no stored skin that is 0; with skin-3 it is 0x2f5fd0. The bold
		// font takes currentSmallFont's size, so it follows setFontSize.
		return new ItemStyle(0, 0, 0, 0, 6, 4, 0, 0, 3, 3, 0, 0, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, currentSmallFont.getSize()), new ColorFill(warnColor), new BorderPaint(0x0, 1), null, null);
	}

	public static ItemStyle createSubtitleStyle() {
		// Same layout as createHeadStyle, but the fill is hintColor and the bold font takes
		// currentLargeFont's size.
		return new ItemStyle(0, 0, 0, 0, 6, 4, 0, 0, 3, 3, 0, 0, Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_BOLD, currentLargeFont.getSize()), new ColorFill(hintColor), new BorderPaint(0x0, 1),
				null, null);
	}

	public static ItemStyle createLargePlainStyle() {
		return new ItemStyle(0, 0, 0, 0, 6, 4, 0, 0, 3, 3, 0, 0, Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, currentLargeFont.getSize()), null, null, null, null);
	}

	/**
	 * A cached image is returned whether or not cache is true; the flag only decides whether a
	 * fresh load is stored. Uncached loads create a new Image each call.
	 */
	public final Image loadImage(String path, boolean cache) throws IOException {
		Image image;
		if (imageCache != null && (image = (Image) imageCache.get(path)) != null) {
			return image;
		}
		// If createImage throws IOException, the exception propagates and nothing is cached for
		// that path.
		Image loaded = Image.createImage(path);
		if (cache) {
			if (imageCache == null) {
				imageCache = new HashMap();
			}
			imageCache.put(path, loaded);
		}
		return loaded;
	}

	// switches the small fonts to the size named by the setting; unknown names leave them as they are
	public static void setFontSize(String sizeName) {
		// Null or the small-size name gives SIZE_SMALL; "中字体" gives SIZE_MEDIUM and "大字体" gives
		// SIZE_LARGE. Face and style come from the current fonts, so only the size changes. Static
		// styles built earlier keep their old fonts.
		if (sizeName != null && !sizeName.equals("小字体")) {
			if (sizeName.equals("中字体")) {
				currentSmallFont = Font.getFont(currentSmallFont.getFace(), currentSmallFont.getStyle(), Font.SIZE_MEDIUM);
				underlineFont = Font.getFont(underlineFont.getFace(), underlineFont.getStyle(), Font.SIZE_MEDIUM);
				return;
			}
			if (sizeName.equals("大字体")) {
				currentSmallFont = Font.getFont(currentSmallFont.getFace(), currentSmallFont.getStyle(), Font.SIZE_LARGE);
				underlineFont = Font.getFont(underlineFont.getFace(), underlineFont.getStyle(), Font.SIZE_LARGE);
			}
			return;
		}
		currentSmallFont = Font.getFont(currentSmallFont.getFace(), currentSmallFont.getStyle(), Font.SIZE_SMALL);
		underlineFont = Font.getFont(underlineFont.getFace(), underlineFont.getStyle(), Font.SIZE_SMALL);
	}

	public static ItemStyle createSpacerStyle() {
		// Differs from createChartStyle only in its third and fourth arguments being 1 instead of
		// 0.
		return new ItemStyle(0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 0, fontColor, currentSmallFont, null, null, null, null);
	}

	public static ItemStyle createChartStyle() {
		return new ItemStyle(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, fontColor, currentSmallFont, null, null, null, null);
	}

	public final ItemStyle createSelectedItemStyle() {
		// Outer and nested styles carry identical values, so the two states look the same unless
		// the caller changes one of them.
		return new ItemStyle(
				0,
				0,
				0,
				0,
				2,
				2,
				1,
				1,
				1,
				4,
				2048,
				fontColor,
				currentSmallFont,
				null,
				null,
				new short[] { 1 },
				new Object[] { new ItemStyle(
												0,
												0,
												0,
												0,
												2,
												2,
												1,
												1,
												1,
												4,
												2048,
												fontColor,
												currentSmallFont,
												null,
												null,
												null,
												null) });
	}

	private static ItemStyle createDefaultSkinStyle() {
		// Used only by createIconStyle, as its nested style.
		return new ItemStyle(4, 0, 0, 0, 2, 2, 1, 1, 1, 1, 0, fontColor, currentSmallFont, null, new BorderPaint(0, 1), null, null);
	}

	public final ItemStyle createIconStyle() {
		// The skin-2 branch and the fallback pass the same values, so every skin gets the same
		// icon style. Like every defaultSkin test here, it needs AppController.defaultSkin to be
		// non-null.
		if (AppController.defaultSkin.equals("skin-2"))
			return new ItemStyle(4, 0, 0, 0, 2, 2, 1, 1, 1, 1, 0, fontColor, currentSmallFont, null, new BorderPaint(0, 1), new short[] { 1 }, new Object[] { createDefaultSkinStyle() });
		return new ItemStyle(4, 0, 0, 0, 2, 2, 1, 1, 1, 1, 0, fontColor, currentSmallFont, null, new BorderPaint(0, 1), new short[] { 1 }, new Object[] { createDefaultSkinStyle() });
	}

	public final ItemStyle createFocusStyle() {
		// The outer style uses fontColor; the nested one switches to borderColor text and a
		// BorderPaint in 0xffd400.
		return new ItemStyle(
				1,
				1,
				1,
				1,
				1,
				1,
				1,
				1,
				1,
				1,
				2048,
				fontColor,
				currentSmallFont,
				null,
				null,
				new short[] { 1 },
				new Object[] { new ItemStyle(
											  0,
											  0,
											  0,
											  0,
											  1,
											  1,
											  1,
											  1,
											  1,
											  1,
											  2048,
											  borderColor,
											  currentSmallFont,
											  null,
											  new BorderPaint(0xffd400, 1),
											  null, null) });
	}

	public final ItemStyle createDisabledStyle() {
		// Both levels use borderColor text; only the nested one adds a 0x707070 fill.
		return new ItemStyle(
				0,
				0,
				0,
				0,
				1,
				1,
				1,
				1,
				1,
				1,
				2048,
				borderColor,
				currentSmallFont,
				null,
				null,
				new short[] { 1 },
				new Object[] { new ItemStyle(
											  0,
											  0,
											  0,
											  0,
											  1,
											  1,
											  1,
											  1,
											  1,
											  1,
											  2048,
											  borderColor,
											  currentSmallFont,
											  new ColorFill(
											  0x707070), null,
											  null, null) });
	}

	public static ItemStyle createBorderStyle() {
		// The fill reads backgroundColor at call time. For skin-2, that gives a 0xffffff fill with
		// 0x091023 text.
		return new ItemStyle(0, 0,
				0, 0, 0, 4, 0, 0, 0, 0, 0, fontColor, currentSmallFont,
				new ColorFill(backgroundColor), null, null, null);
	}

	private static ItemStyle createAccentSkinStyle() {
		// Every branch uses red 0xff0000 text; only the fill depends on the skin, and skin-5 uses
		// AccentFill instead of a plain color.
		if (AppController.defaultSkin.equals("skin-2"))
			return new ItemStyle(1, 0, 2, 0, 1, 1, 1, 1, 1, 1, 516, 0xff0000, currentSmallFont, new ColorFill(0x993300), null, null, null);
		if (AppController.defaultSkin.equals("skin-3"))
			return new ItemStyle(1, 0, 2, 0, 1, 1, 1, 1, 1, 1, 516, 0xff0000, currentSmallFont, new ColorFill(0x6798c9), null, null, null);
		if (AppController.defaultSkin.equals("skin-4"))
			return new ItemStyle(1, 0, 2, 0, 1, 1, 1, 1, 1, 1, 516, 0xff0000, currentSmallFont, new ColorFill(0xfb5757), null, null, null);
		if (AppController.defaultSkin.equals("skin-5"))
			return new ItemStyle(1, 0, 2, 0, 1, 1, 1, 1, 1, 1, 516, 0xff0000, currentSmallFont, AccentFill.create(), null, null, null);
		return new ItemStyle(1, 0, 2, 0, 1, 1, 1, 1, 1, 1, 516, 0xff0000, currentSmallFont, new ColorFill(0x212325), null, null, null);
	}

	public final ItemStyle createAccentStyle() {
		// Each branch pairs white text on a skin fill with a nested createAccentSkinStyle result
		// on the same fill. For skin-3, both use 0x6798c9; the outer has 0xffffff text and the
		// nested 0xff0000. Unknown skins get 0x212325.
		if (AppController.defaultSkin.equals("skin-2"))
			return new ItemStyle(1, 0, 2, 0, 1, 1, 1, 1, 1, 1, 516, 0xffffff, currentSmallFont, new ColorFill(0x993300), null, new short[] { 1 }, new Object[] { createAccentSkinStyle() });
		if (AppController.defaultSkin.equals("skin-3"))
			return new ItemStyle(1, 0, 2, 0, 1, 1, 1, 1, 1, 1, 516, 0xffffff, currentSmallFont, new ColorFill(0x6798c9), null, new short[] { 1 }, new Object[] { createAccentSkinStyle() });
		if (AppController.defaultSkin.equals("skin-4"))
			return new ItemStyle(1, 0, 2, 0, 1, 1, 1, 1, 1, 1, 516, 0xffffff, currentSmallFont, new ColorFill(0xfb5757), null, new short[] { 1 }, new Object[] { createAccentSkinStyle() });
		if (AppController.defaultSkin.equals("skin-5"))
			return new ItemStyle(1, 0, 2, 0, 1, 1, 1, 1, 1, 1, 516, 0xffffff, currentSmallFont, AccentFill.create(), null, new short[] { 1 }, new Object[] { createAccentSkinStyle() });
		return new ItemStyle(1, 0, 2, 0, 1, 1, 1, 1, 1, 1, 516, 0xffffff, currentSmallFont, new ColorFill(0x212325), null, new short[] { 1 }, new Object[] { createAccentSkinStyle() });
	}

	public final ItemStyle createCheckStyle() {
		// The two levels differ only in the BorderPaint: color 0 with 2 for the outer, 0xffb300
		// with 3 for the nested one.
		return new ItemStyle(4, 4, 2, 2, 2, 0, 0, 0, 0, 0, 2048, 0,
				currentSmallFont, new ColorFill(0xffffff), new BorderPaint(0, 2),
				new short[] { 1 },
				new Object[] {
				new ItemStyle(4, 4, 2, 2, 2, 0, 0, 0, 0, 0, 2048, 0,
						currentSmallFont, new ColorFill(0xffffff), new BorderPaint(0xffb300, 3), null, null) });
	}

	public final ItemStyle createOutlineStyle() {
		// The nested style passes 0 where the outer passes 2 in the sixth argument; all other
		// values match.
		return new ItemStyle(2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 2048, 0,
				currentSmallFont, new ColorFill(0xffffff), null, new short[] { 1 },
				new Object[] {
				new ItemStyle(2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 2048, 0, currentSmallFont, new ColorFill(0xffffff), null, null, null)
		});
	}

	public final ItemStyle getTabStyle() {
		// The outer style is the same for every skin; only the nested fill changes: 0xffcc99 for
		// skin-2, 0x9dbae5 for skin-3, 0xcc0000 for skin-4, and 0x777777 for skin-5 and all
		// others.
		if (AppController.defaultSkin.equals("skin-2")) {
			return new ItemStyle(1, 4, 1, 0, 0, 0, 0, 0, 0, 0, 2052, fontColor, currentSmallFont, null, null, new short[] { 1 }, new Object[] {
					new ItemStyle(1, 4, 1, 0, 0, 0, 0, 0, 0, 0, 2052, borderColor, currentSmallFont, new ColorFill(0xffcc99), null, null, null) });
		} else if (AppController.defaultSkin.equals("skin-3")) {
			return new ItemStyle(1, 4, 1, 0, 0, 0, 0, 0, 0, 0, 2052, fontColor, currentSmallFont, null, null, new short[] { 1 }, new Object[] {
					new ItemStyle(1, 4, 1, 0, 0, 0, 0, 0, 0, 0, 2052, borderColor, currentSmallFont, new ColorFill(0x9dbae5), null, null, null) });
		} else if (AppController.defaultSkin.equals("skin-4")) {
			return new ItemStyle(1, 4, 1, 0, 0, 0, 0, 0, 0, 0, 2052, fontColor, currentSmallFont, null, null, new short[] { 1 }, new Object[] {
					new ItemStyle(1, 4, 1, 0, 0, 0, 0, 0, 0, 0, 2052, borderColor, currentSmallFont, new ColorFill(0xcc0000), null, null, null) });
		} else {
			return new ItemStyle(1, 4, 1, 0, 0, 0, 0, 0, 0, 0, 2052, fontColor, currentSmallFont, null, null, new short[] { 1 }, new Object[] {
					new ItemStyle(1, 4, 1, 0, 0, 0, 0, 0, 0, 0, 2052, borderColor, currentSmallFont, new ColorFill(0x777777), null, null, null) });
		}
	}

	public final ItemStyle createArrowStyle() {
		// The nested style repeats the image paths and integer values of the outer one, so both
		// carry the same arrow images.
		ItemStyle focusedStyle = new ItemStyle(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2068, fontColor, currentSmallFont, null, null, new short[] { 102, 103, 153, 154 }, new Object[] { "/arrowU.png", "/arrowD.png", new Integer(1), new Integer(1) });
		return new ItemStyle(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2068, fontColor, currentSmallFont, null, null, new short[] { 1, 102, 103, 153, 154 }, new Object[] { focusedStyle, "/arrowU.png", "/arrowD.png", new Integer(1), new Integer(1) });
	}

	/**
	 * Every list style nests the same insetStyle instance, which this Theme instance created in
	 * its constructor.
	 */
	public final ItemStyle getListStyle() {
		// Each call returns a new outer style, but all of them share one nested insetStyle object.
		return new ItemStyle(0, 0, 0, 0, 2, 2, 0, 0, 4, 4, 0, 0, null, null, null, new short[] { 1 }, new Object[] {
				insetStyle
		});
	}

	public final ItemStyle createShadowStyle() {
		// The nested style has white 0xffffff text on a 0x707070 fill, independent of the skin.
		return new ItemStyle(
				0,
				0,
				0,
				0,
				1,
				1,
				1,
				1,
				1,
				1,
				0,
				fontColor,
				currentSmallFont,
				null,
				null,
				new short[] { 1 },
				new Object[] { new ItemStyle(
											  0,
											  0,
											  0,
											  0,
											  1,
											  1,
											  1,
											  1,
											  1,
											  1,
											  0,
											  0xffffff,
											  currentSmallFont,
											  new ColorFill(
											  0x707070), null,
											  null, null) });
	}

	public static ItemStyle createScrollIconStyle() {
		// The two image paths are always the skin1 files, whatever skin is active.
		return new ItemStyle(10, 0, 0, 0, 1, 1, 1, 1, 1, 1,
				2048, fontColor, currentSmallFont, null, null,
				new short[] { 0xFF, 0xFE }, new Object[] { "/skin/skin1/images/del.png",
				"/skin/skin1/images/add.png" });
	}

	/**
	 * The nested focus frame takes accentColor as it stands at call time.
	 */
	public final ItemStyle getGridMenuStyle() {
		return new ItemStyle(
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2051, fontColor, currentSmallFont, null, null, new short[] { 1 }, new Object[] { new ItemStyle(
				32,
				30,
				5,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				fontColor,
				digitMetricFont,
				null,
				null,
				new short[] { 20880 },
				new Object[] { new FocusFrame(-1, accentColor, 1) }) });
	}

	public static ItemStyle createSeparatorStyle() {
		new ColorSpec(0x111111, false);
		// The text color 0x111111 is fixed, so the separator ignores the skin.
		return new ItemStyle(0, 0, 0, 0, 12, 2, 2, 2, 2, 2, 2052, 0x111111, currentSmallFont, null, null, null, null);
	}

	public final ItemStyle createHintStyle() {
		// The nested style takes borderColor text on a fixed 0xEEEEEE fill; the outer uses
		// fontColor with no fill.
		return new ItemStyle(
				0,
				0,
				0,
				0,
				1,
				1,
				1,
				1,
				1,
				1,
				2052,
				fontColor,
				currentSmallFont,
				null,
				null,
				new short[] { 1 },
				new Object[] { new ItemStyle(
											  0,
											  0,
											  0,
											  0,
											  1,
											  1,
											  1,
											  1,
											  1,
											  1,
											  2052,
											  borderColor,
											  currentSmallFont,
											  new ColorFill(
											  0xEEEEEE), null,
											  null, null) });
	}
}
