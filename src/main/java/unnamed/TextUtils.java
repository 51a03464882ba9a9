/*
 * Static text, number, byte and color helpers for a MIDP user interface. Character widths and font
 * heights for the three system font sizes are measured once, on first use, into lookup tables;
 * charWidth, stringWidth, fontHeight and wrapText all read those tables instead of asking the font
 * again. The rest of the class is stateless conversion: splitting, encoding and parsing strings,
 * formatting fixed-point amounts, reading little-endian integers, unwrapping headed byte streams,
 * and building colors and gradients. formatRomanNumeral and randomInRange keep shared static state
 * (a digit stack and one Random), set up in the static initializer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtils {
	/**
	 * Line heights per font size; they stay zero until initFontMetrics has run, and are taken from
	 * the bold fonts.
	 */
	private static byte heightSmall = 0;
	private static byte heightMedium = 0;
	private static byte heightLarge = 0;
	/**
	 * Width tables have 257 entries: indexes 0 to 255 hold each character's measured width, and
	 * index 256 holds one wide character's width, used for every character above 255.
	 */
	private static byte[] smallWidths = null;
	private static byte[] mediumWidths = null;
	private static byte[] largeWidths = null;
	private static byte[] boldSmallWidths = null;
	private static byte[] boldMediumWidths = null;
	private static byte[] boldLargeWidths = null;
	
	// Both empty, so no line-breaking rules are applied.
	private static final char[] lineStartForbidden = {};
	private static final char[] lineEndForbidden = {};
	
	/**
	 * Indexed by character code below 256; true marks characters that urlEncode copies without
	 * percent-encoding.
	 */
	private static boolean[] urlSafe;
	/**
	 * Hex digit lookups indexed by a nibble value 0 to 15, so that urlEncode can turn a byte into
	 * two characters without formatting calls.
	 */
	private static char[] upperHexDigits = new char[16];
	private static char[] lowerHexDigits = new char[16];
	
	static {
		// Digits 0 to 9 map to '0'..'9', and 10 to 15 map to 'A'..'F' or 'a'..'f' by adding an
		// offset from the letter.
		for (int i = 0; i < 10; i++) {
			upperHexDigits[i] = (char) (i + (int) '0');
			lowerHexDigits[i] = (char) (i + (int) '0');
		}
		for (int i = 10; i < 16; i++) {
			upperHexDigits[i] = (char) (i + (int) 'A' - 10);
			lowerHexDigits[i] = (char) (i + (int) 'a' - 10);
		}
		// Letters, digits and the four marks "-_.*" pass through unchanged; space is also marked
		// safe because urlEncode turns it into '+' rather than "%20".
		TextUtils.urlSafe = new boolean[256];
		for (int i = 0; i < TextUtils.urlSafe.length; i++) {
			TextUtils.urlSafe[i] = false;
		}
		for (int i = (int) 'a'; i <= (int) 'z'; i++) {
			TextUtils.urlSafe[i] = true;
		}
		for (int i = (int) 'A'; i <= (int) 'Z'; i++) {
			TextUtils.urlSafe[i] = true;
		}
		for (int i = (int) '0'; i <= (int) '9'; i++) {
			TextUtils.urlSafe[i] = true;
		}
		TextUtils.urlSafe[(int) ' '] = true;
		TextUtils.urlSafe[(int) '-'] = true;
		TextUtils.urlSafe[(int) '_'] = true;
		TextUtils.urlSafe[(int) '.'] = true;
		TextUtils.urlSafe[(int) '*'] = true;

		TextUtils.numeralUnits = new char[][] {            
									
		};
		TextUtils.upperCaseLetters = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
		// Scratch stack for formatRomanNumeral, which pushes four digits and pops all of them
		// again, so digitCount is back to zero after each call.
		TextUtils.digitStack = new int[10];
		TextUtils.digitCount = 0;
		TextUtils.random = new Random();
		
		// Lookup from lower-case color name to a hex string for parseColor; the lookup is
		// case-sensitive, so "Black" is not found.
		TextUtils.colorNames = new HashMap();
		TextUtils.colorNames.put("aqua",    "");
		TextUtils.colorNames.put("black",   "000000");
		TextUtils.colorNames.put("blue",    "");
		TextUtils.colorNames.put("fuchsia", "");
		TextUtils.colorNames.put("gray",    "");
		TextUtils.colorNames.put("green",   "");
		TextUtils.colorNames.put("lime",    "");
		TextUtils.colorNames.put("maroon",  "");
		TextUtils.colorNames.put("navy",    "");
		TextUtils.colorNames.put("olive",   "");
		TextUtils.colorNames.put("orange",  "");
		TextUtils.colorNames.put("purple",  "");
		TextUtils.colorNames.put("red",     "");
		TextUtils.colorNames.put("silver",  "");
		TextUtils.colorNames.put("teal",    "");
		TextUtils.colorNames.put("white",   "ffffff");
		TextUtils.colorNames.put("yellow",  "");
	}
	
	/**
	 * Fills every table once; the null check on smallWidths makes later calls return at once. Each
	 * width is cast to byte, so a glyph wider than 127 pixels would wrap to a negative value.
	 * Heights are read from the bold fonts and are shared by plain and bold text.
	 */
	private static void initFontMetrics() {
		if (TextUtils.smallWidths != null) {
			return;
		}
		
		TextUtils.smallWidths = new byte[257];
		TextUtils.mediumWidths = new byte[257];
		TextUtils.largeWidths = new byte[257];
		Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		// a wide character per font size; its width stands for every character above 255
		String replacement = "中中中";
		for (int i = 0; i < 256; i++) {
			TextUtils.smallWidths[i] = (byte)smallFont.charWidth((char)i);
			TextUtils.mediumWidths[i] = (byte)mediumFont.charWidth((char)i);
			TextUtils.largeWidths[i] = (byte)largeFont.charWidth((char)i);
		}
		TextUtils.smallWidths[256] = (byte)smallFont.charWidth(replacement.charAt(0));
		TextUtils.mediumWidths[256] = (byte)mediumFont.charWidth(replacement.charAt(1));
		TextUtils.largeWidths[256] = (byte)largeFont.charWidth(replacement.charAt(2));

		TextUtils.boldSmallWidths = new byte[257];
		TextUtils.boldMediumWidths = new byte[257];
		TextUtils.boldLargeWidths = new byte[257];
		Font boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		Font boldMediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		Font boldLargeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		for (int i = 0; i < 256; i++) {
			TextUtils.boldSmallWidths[i] = (byte)boldSmallFont.charWidth((char)i);
			TextUtils.boldMediumWidths[i] = (byte)boldMediumFont.charWidth((char)i);
			TextUtils.boldLargeWidths[i] = (byte)boldLargeFont.charWidth((char)i);
		}
		TextUtils.boldSmallWidths[256] = (byte)boldSmallFont.charWidth(replacement.charAt(0));
		TextUtils.boldMediumWidths[256] = (byte)boldMediumFont.charWidth(replacement.charAt(1));
		TextUtils.boldLargeWidths[256] = (byte)boldLargeFont.charWidth(replacement.charAt(2));
		
		heightSmall = (byte)boldSmallFont.getHeight();
		heightMedium = (byte)boldMediumFont.getHeight();
		heightLarge = (byte)boldLargeFont.getHeight();
	}
	
	/**
	 * Picks the table by the font's size and bold flag and indexes it by character code; a null
	 * font or any size other than small, medium or large gives 0, and characters from 256 up all
	 * get the entry at index 256.
	 */
	public static byte charWidth(Font font, char ch) {
		if (!(font != null)) {
			return 0;
		}
		initFontMetrics();

		int size = font.getSize();
		boolean bold = font.isBold();
		byte[] metrics;
		
		if (size == Font.SIZE_SMALL) {
			metrics = (!bold) ? TextUtils.smallWidths : TextUtils.boldSmallWidths;
		}
		else if (size == Font.SIZE_MEDIUM) {
			metrics = (!bold) ? TextUtils.mediumWidths : TextUtils.boldMediumWidths;
		}
		else if (size == Font.SIZE_LARGE) {
			metrics = (!bold) ? TextUtils.largeWidths : TextUtils.boldLargeWidths;
		}
		else {
			return 0;
		}
		
		if (ch >= (char)0 && ch < (char)256) {
			return metrics[(int)ch];
		}
		else {
			return metrics[256];
		}
	}
	
	/**
	 * Sums charWidth over each character, so its result follows the cached tables and not the
	 * font's own measure; a null string is 0 wide, and a null font makes every character 0 wide.
	 */
	public static int stringWidth(Font font, String string) {
		if (!(string != null)) {
			return 0;
		}

		int result = 0;
		for (int i = 0; i < string.length(); i++) {
			result += charWidth(font, string.charAt(i));
		}
		return result;
	}
	
	/**
	 * Returns the cached height for the font's size whatever its style, or 0 for a null font or an
	 * unknown size.
	 */
	public static int fontHeight(Font font) {
		if (!(font != null)) {
			return 0;
		}
		initFontMetrics();

		int size = font.getSize();
		if (size == Font.SIZE_SMALL) {
			return TextUtils.heightSmall;
		}
		else if (size == Font.SIZE_MEDIUM) {
			return TextUtils.heightMedium;
		}
		else if (size == Font.SIZE_LARGE) {
			return TextUtils.heightLarge;
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Linear scan of the forbidden list; with the empty arrays above it always returns false.
	 */
	private static boolean isLineStartForbidden(char ch) {
		for (int i = 0, count = TextUtils.lineStartForbidden.length; i < count; i++) {
			if (ch == TextUtils.lineStartForbidden[i]) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean isLineEndForbidden(char ch) {
		for (int i = 0, count = TextUtils.lineEndForbidden.length; i < count; i++) {
			if (ch == TextUtils.lineEndForbidden[i]) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Breaks text into lines no wider than firstLineFree pixels for the first line and
	 * restLineFree for later lines, using the plain width tables (bold is ignored, and any size
	 * other than large or medium is measured as small). CR or LF ends a line, and empty lines are
	 * dropped. The first-line width stays in force until the first break made for width, not for a
	 * newline.
	 */
	public static String[] wrapText(String string, Font font, int firstLineFree, int restLineFree) {
		if (!(string != null)) {
			return null;
		}
		// When restLineFree is zero or less, or the string has at most one character, it is
		// returned whole as a single line, newlines included.
		if (!(restLineFree > 0 && string.length() > 1)) {
			return (new String[] { string });
		}
		initFontMetrics();
		
		byte[] charFreeMetrics;
		byte freeChar;
		if (font.getSize() == Font.SIZE_LARGE) {
			charFreeMetrics = TextUtils.largeWidths;
			freeChar = TextUtils.largeWidths[256];
		}
		else if (font.getSize() == Font.SIZE_MEDIUM) {
			charFreeMetrics = TextUtils.mediumWidths;
			freeChar = TextUtils.mediumWidths[256];
		}
		else {
			charFreeMetrics = TextUtils.smallWidths;
			freeChar = TextUtils.smallWidths[256];
		}
		int dispWidth;
		ObjectList warped = new ObjectList();
		boolean wrapFirstLine = true;
		int currentDispWidth = 0;
		StringBuffer sb = new StringBuffer();
		char[] chars = string.toCharArray();
		for (int count = chars.length, i = 0; i < count; ) {
			// A CR LF pair gives one line break, since the second character finds the buffer empty
			// and adds nothing.
			if (chars[i] == 0x0D || chars[i] == 0x0A) {
				if (sb.length() != 0) {
					warped.add(sb.toString());
				}
				currentDispWidth = 0;
				sb.delete(0, sb.length());
				i++;
				continue;
			}

			// Only ASCII characters use their own table entry; every other character, Latin-1
			// included, is charged the wide width from index 256.
			if (chars[i] >= 0 && chars[i] < 128) {
				currentDispWidth += charFreeMetrics[(int)chars[i]];
			}
			else {
				currentDispWidth += freeChar;
			}
			
			dispWidth = restLineFree;
			if (wrapFirstLine) {
				dispWidth = firstLineFree;
			}
			// The character that overflowed is not appended and i is not advanced, so after the
			// line is stored and the width reset, the same character is measured again as the
			// first of the next line.
			if (currentDispWidth > dispWidth) {
			    int oi = i;
			    String backup = sb.toString();
			    // Steps back over characters that may not begin or end a line, trimming them off
			    // the buffer; if trimming empties the line, the untrimmed line is kept and the
			    // break stays at the overflowing character.
			    while (i != 0 && (TextUtils.isLineStartForbidden(chars[i]) || TextUtils.isLineEndForbidden(chars[i - 1]))) {
			    	i--;
			    	if (sb.length() > 0) {
			    		sb.deleteCharAt(sb.length() - 1);
			    	}			    	
			        if (sb.length() == 0)
			        {
			            warped.add(backup);
			            i = oi;
			            break;
			        }
			    }
				if (sb.length() != 0) {
					warped.add(sb.toString());
				}
				currentDispWidth = 0;
				sb.delete(0, sb.length());
				wrapFirstLine = false;
			}
			else {
				sb.append(chars[i]);
				i++;
			}
		}
		if (sb.length() != 0) {
			warped.add(sb.toString());
		}
		
		String[] lines = new String[warped.size()];
		for (int count = warped.size(), i = 0; i < count; i++) {
			lines[i] = (String)warped.get(i);
		}
		return lines;
	}
	
	/**
	 * Splits at each occurrence of splitter and trims every piece; null or empty input gives null,
	 * and a missing splitter gives the whole string. A trailing splitter adds no empty piece,
	 * because the loop ends when start reaches the end, but a leading one does: ",a" gives "" and
	 * "a".
	 */
	public static String[] splitText(String splitter, String string) {
		if (!(string != null && string.length() != 0)) {
			return null;
		}
		if (!(splitter != null && splitter.length() > 0)) {
			return (new String[] { string });
		}
		
		ObjectList splitList = new ObjectList();
		for (int start = 0; start < string.length();) {
			int splitterPos = string.indexOf(splitter, start);
			if (splitterPos < 0) {
				splitterPos = string.length();
			}
			splitList.add(string.substring(start, splitterPos).trim());
			start = splitterPos + splitter.length();
		}
		
        String[] splits = new String[splitList.size()];
        for (int i = 0; i < splitList.size(); i++) {
            splits[i] = (String)splitList.get(i);
        }
        return (splits);
	}
	
	/**
	 * Like splitText, but once limit - 1 pieces are taken, the rest of the string becomes the last
	 * piece: "a:b:c" with limit 2 gives "a" and "b:c". A limit of 1 or less returns the whole
	 * string as one piece.
	 */
	public static String[] splitTextLimit(String splitter, String string, int limit) {
		if (!(string != null && string.length() != 0)) {
			return null;
		}
		if (!(splitter != null && splitter.length() > 0)) {
			return (new String[] { string });
		}
		
		ObjectList splitList = new ObjectList();
		int previous_split = 0;
		int splitterPos = 0;
		int numofsplits = 0;
		for (int start = 0; start < string.length();) {
			splitterPos = string.indexOf(splitter, start);
			if (splitterPos < 0 || numofsplits+1 >= limit) {
				splitterPos = string.length();
			}
			splitList.add(string.substring(start, splitterPos).trim());
			start = splitterPos + splitter.length();
			numofsplits++;
		}
		
        String[] splits = new String[splitList.size()];
        for (int i = 0; i < splitList.size(); i++) {
            splits[i] = (String)splitList.get(i);
        }
        return (splits);
	}
	
	/**
	 * Splits like splitText, but when leftParenthesis comes before the next splitter, the search
	 * for the splitter starts at the next rightParenthesis. For example, "f(a,b),c" split on ","
	 * with "(" and ")" gives "f(a,b)" and "c", because the comma at index 3 lies before the ')' at
	 * 5.
	 */
	public static String[] splitTextBetween(String splitter, String leftParenthesis, String rightParenthesis, String string) {
		if (!(string != null && string.length() != 0)) {
			return null;
		}
		if (!(splitter != null && splitter.length() > 0)) {
			return (new String[] { string });
		}
		
		boolean ignoreNext = false;
		ObjectList splitList = new ObjectList();
		int previous_split = 0;
		int splitterPos = 0;
		for (int start = 0; start < string.length();) {
			if (leftParenthesis != null && rightParenthesis != null 
			&& string.indexOf(leftParenthesis, start) >= 0 && string.indexOf(rightParenthesis, start) > 0
			&& string.indexOf(leftParenthesis, start) < string.indexOf(splitter, start)) {
				ignoreNext = true;
			}
			if (ignoreNext) {
				ignoreNext = false;
				splitterPos = string.indexOf(splitter, string.indexOf(rightParenthesis, start));
			}
			else {
				splitterPos = string.indexOf(splitter, start);
			}
			if (splitterPos < 0) {
				splitterPos = string.length();
			}
			splitList.add(string.substring(start, splitterPos).trim());
			start = splitterPos + splitter.length();
		}
		
        String[] splits = new String[splitList.size()];
        for (int i = 0; i < splitList.size(); i++) {
            splits[i] = (String)splitList.get(i);
        }
        return (splits);
	}
	
	/**
	 * Counts occurrences that do not overlap ("aaa" holds "aa" once); null arguments give -1. An
	 * empty searchFor advances by one character and matches at each position: "abc" gives 3.
	 */
	public static int countOccurrences(String string, String searchFor) {
		if (!(string != null && searchFor != null)) {
			return -1;
		}
		
		int matches = 0;
		for (int start = 0; start < string.length();) {
			int pos = string.indexOf(searchFor, start);
			if (pos < 0) {
				pos = string.length();
				break;
			}
			matches++;
			start = pos + Math.max(searchFor.length(), 1);
		}
		
		return (matches);
	}
	
	/**
	 * Returns the index of the slashCount-th '/' counted from the end, where 0 and 1 both mean the
	 * last one: for "a/b/c", 2 gives 1. It returns -1 for null, a negative count or too few
	 * slashes.
	 */
	public static int findSlashFromEnd(String string, int slashID, int slashCount) {
		if (!(string != null && slashCount >= 0)) {
			return -1;
		}

		char chars[] = string.toCharArray();
		for (int slashPos = chars.length - 1; slashPos >= 0; slashPos--) {
			if (chars[slashPos] == '/') {
				if (slashCount <= 1) {
					return slashPos;
				}
				slashCount--;
			}
		}
		return -1;
	}
	
	/**
	 * Puts the separator after every element, the last one included: "," with {"a","b"} gives
	 * "a,b,". A null or empty array or a null separator gives "".
	 */
	public static String join(String separator, String[] strings) {
		if (!(strings != null && strings.length > 0 && separator != null)) {
			return "";
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < strings.length; i++) {
			result.append(strings[i]);
			result.append(separator);
		}
		return (result.toString());
	}
	
	/**
	 * Replaces every occurrence, not overlapping, scanning left to right from the end of each
	 * match; a null or empty searchFor returns the input unchanged, since an empty pattern would
	 * match at the same place forever.
	 */
	public static String replaceAll(String string, String searchFor, String replacement) {
		if (!(string != null && searchFor != null && searchFor.length() > 0)) {
			return string;
		}
		StringBuffer result = new StringBuffer();
		int start = 0;
		for (int pos = string.indexOf(searchFor); pos >= 0; pos = string.indexOf(searchFor, start)) {
			result.append(string.substring(start, pos));
			result.append(replacement);
			start = pos + searchFor.length();
		}
		result.append(string.substring(start));
		return (result.toString());
	}
	
	/**
	 * Only ASCII 'A' to 'Z' are changed; setting bit 0x20 turns each into its lower-case letter,
	 * and other characters pass through.
	 */
	public static String toLowerCase(String string) {
		if (!(string != null)) {
			return null;
		}
		char chars[] = string.toCharArray();
		for (int i = chars.length - 1; i >= 0; i--) {
			if (chars[i] >= 'A' && chars[i] <= 'Z') {
				chars[i] |= 32;
			}
		}
		return (new String(chars));
	}
	
	/**
	 * Reads at most bufferLength bytes, taken from the "cli-buffersize" setting or 10000 by
	 * default, and stops when the buffer is full or the stream ends; longer input is cut off. A
	 * read error ends the loop and keeps what was read so far, and reading nothing gives null. A
	 * non-numeric setting throws NumberFormatException out of this method, since parseInt is
	 * outside the try.
	 */
	public static byte[] readAll(InputStream stream) {
		if (!(stream != null)) {
			return null;
		}
		int bufferLength;
		String bufferLengthStr = AppController.getInstance().getSetting("cli-buffersize");
		if (!(bufferLengthStr != null)) {
			bufferLength = 10000;
		}
		else {
			bufferLength = Integer.parseInt(bufferLengthStr);
		}
		byte[] buffer = new byte[bufferLength];
		int allRead = 0;
		try {
			int read = 0;
			while ((read = stream.read(buffer, allRead, bufferLength - allRead)) != -1) {
				if ((allRead += read) < bufferLength) {
					continue;
				}
				break;
			}
		}
		catch (Exception e) {
			;
		}
		if (allRead <= 0) {
			return null;
		}
		byte[] result = new byte[allRead];
		System.arraycopy(buffer, 0, result, 0, allRead);
		System.gc();
		return (result);
	}
	
	/**
	 * Form-style URL encoding: safe characters are copied, space becomes '+', and every other
	 * character is encoded in the given charset with each byte written as %XX in upper-case hex,
	 * so "a b&" gives "a+b%26". An unsupported charset returns the input unchanged, and a null
	 * string is treated as empty.
	 */
	public static String urlEncode(String string, String charset) {
		String result = "";
		String converted = (string != null) ? string : "";
		
		boolean changed = false;
		StringBuffer out = new StringBuffer(converted.length());
		ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
		
		OutputStreamWriter writer;
		try {
			writer = new OutputStreamWriter(bos, charset);
		}
		catch (Exception e) {
			return (converted);
		}
		
		boolean writerClosed = false;
		for (int i = 0; i < converted.length(); i++) {
			char c = converted.charAt(i);
			if (c >= 0 && c < 256 && TextUtils.urlSafe[(int)c]) {
				if (c == ' ') {
					c = '+';
					changed = true;
				}
				out.append(c);
				writerClosed = true;
			}
			else {
				try {
					// A fresh writer over the same byte buffer is made for the first unsafe
					// character after any safe one, so a run of unsafe characters shares one
					// writer.
					if (writerClosed) {
						writer = new OutputStreamWriter(bos, charset);
						writerClosed = false;
					}
					writer.write(c);
					// A high surrogate followed by a low surrogate is written as a pair in the
					// same call, so that the encoder sees the whole code point, for example four
					// UTF-8 bytes, instead of two lone halves.
					if (c >= 0xd800 && c <= 0xdbff) {
						if (i + 1 < converted.length()) {
							int d = (int)converted.charAt(i + 1);
							if (d >= 0xdc00 && d <= 0xdfff) {
								writer.write(d);
								i++;
							}
						}
					}
					writer.flush();
				}
				catch (IOException e) {
					// On an encoding error the partial bytes are thrown away and that character is
					// left out of the output.
					bos.reset();
					continue;
				}
				
				byte[] ba = bos.toByteArray();
				for (int j = 0; j < ba.length; j++) {
					out.append('%');
					out.append(TextUtils.upperHexDigits[(ba[j] >> 4) & 0xF]);
					out.append(TextUtils.upperHexDigits[(ba[j]) & 0xF]);
				}
				bos.reset();
				changed = true;
			}
		}
		// When nothing was rewritten, the input string itself is returned and not the copy.
		result = changed ? out.toString() : converted;
		
		return (result);
	}
	
	/**
	 * Accepts only 0-9, A-F and a-f. Bytes come from the platform default charset; non-ASCII bytes
	 * that come out negative fail the first test.
	 */
	public static boolean isHexString(String string) {
		if (!(string != null && string.length() > 0)) {
			return false;
		}
		byte[] bytes = string.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] < (int)'0') {
				return false;
			}
			if (bytes[i] > (int)'9' && bytes[i] < (int)'A') {
				return false;
			}
			if (bytes[i] > (int)'F' && bytes[i] < (int)'a') {
				return false;
			}
			if (bytes[i] > (int)'f') {
				return false;
			}
		}
		return true;
	}
	
	public static boolean isDigits(String string) {
		if (!(string != null && string.length() > 0)) {
			return false;
		}
		byte[] bytes = string.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] < (int)'0') {
				return false;
			}
			if (bytes[i] > (int)'9') {
				return false;
			}
		}
		return true;
	}

    /**
     * Expects exactly eight digits: the first four give the year, the next two the month and the
     * last two the day. The calendar uses GMT+8, and hour, minute and second keep the current
     * time. Calendar is lenient by default, so an out-of-range month or day rolls into the next
     * period rather than throwing; getTime forces the fields to be computed.
     */
    public static Calendar parseDate(String dateString) {
        if (!isDigits(dateString) || dateString.length() != 8) return null;
        int mdatei = Integer.parseInt(dateString);
        int year = mdatei / 10000;
        int month = (mdatei - year * 10000) / 100;
        int day = mdatei - year * 10000 - month * 100;
        System.out.println("year:" + year + " month:" + month + " day:" + day);

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        try {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month - 1);
            cal.set(Calendar.DATE, day);
            cal.getTime();
        } catch (Exception exc) {
            return null;
        }
        return cal;
    }

	public static boolean isBinaryString(String string) {
		if (!(string != null && string.length() > 0)) {
			return false;
		}
		byte[] bytes = string.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] < (int)'0') {
				return false;
			}
			if (bytes[i] > (int)'1') {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Decompresses the whole buffer through InflaterStream in 1 KB reads; if reading fails, the
	 * trace is printed and null is returned.
	 */
	public static byte[] inflate(byte[] buffer)	{
		byte[] msg = null;
		try	{
			ByteArrayInputStream bytesInputStream = new ByteArrayInputStream(buffer);
			InflaterStream str = new InflaterStream(bytesInputStream);
			byte[] b = new byte[1024];
			int bytesRead=0;
			ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();
			while ((bytesRead = str.read(b, 0, b.length)) != -1)
				bytesOutputStream.write(b, 0, bytesRead);
			msg = bytesOutputStream.toByteArray();
			bytesOutputStream.flush();
			bytesOutputStream.close();
			str.close();
			bytesInputStream.close();
		}
		catch	(IOException e)	{
			e.printStackTrace();
		}
		return msg;
	}
	
	/**
	 * Looks at the first four bytes. If the first three differ from HeaderCheckedStream.MAGIC, or
	 * only the fourth differs and it is not WRAPPED_MAGIC's fourth byte, the data counts as raw;
	 * wrapped data is also returned as given. Only a full MAGIC match is copied out through
	 * HeaderCheckedStream, which then reads from just after the four header bytes already taken.
	 * An error while copying gives null.
	 */
	public static byte[] unwrapStream(byte[] stream) throws IOException {
		if (stream == null) {
			return null;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(stream);
		byte[] bytes = new byte[4];
		try {
			bais.read(bytes);
		}
		catch (Exception e) {
			;
		}
		
		byte bytecompare = 0;
		byte imageraw = 1;
		byte imagewrapped = 2;
		int recognized = bytecompare;
		for (int i = 2; i >= 0; i--) {
			if (bytes[i] != HeaderCheckedStream.MAGIC[i]) {
				recognized = imageraw;
			}
		}
		if (recognized == bytecompare){
			if (bytes[3] != HeaderCheckedStream.MAGIC[3]) {
				if (bytes[3] == HeaderCheckedStream.WRAPPED_MAGIC[3]) {
					recognized = imagewrapped;
				}
				else {
					recognized = imageraw;
				}
			}
		}
		if (recognized == imageraw || recognized == imagewrapped) {
			bais.close();
			return stream;
		}
		
		InputStream objstream;
		objstream = null;
		if (recognized == bytecompare) {
			objstream = new HeaderCheckedStream(bais);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		try {
			int r;
			while ((r = objstream.read(buffer)) != -1) {
				baos.write(buffer, 0, r);
			}
		}
		catch (Exception e) {
			return null;
		}

		byte[] unwrapped = baos.toByteArray();
		bais.close();
		if (objstream != null) {
			objstream.close();
		}
		baos.close();
		System.gc();
		return (unwrapped);
	}	
	/**
	 * Splits an int into four bytes; 0x01020304 gives {1,2,3,4} big-endian and {4,3,2,1}
	 * little-endian.
	 */
	public static byte[] intToBytes(int mal, boolean bigEndian) {
		byte[] bo = new byte[4];
		bo[bigEndian ? 0 : 3] = (byte) (mal >>> 24);
		bo[bigEndian ? 1 : 2] = (byte) (mal >> 16);
		bo[bigEndian ? 2 : 1] = (byte) (mal >> 8);
		bo[bigEndian ? 3 : 0] = (byte) mal;
		return bo;
	}	
	/**
	 * Each byte is masked with 0xFF before shifting so that its sign bit does not spread into
	 * higher bytes; the shifted fields do not overlap, so adding them is the same as OR-ing them.
	 */
	public static int bytesToInt(byte[] bo, boolean bigEndian) {
		int malo;
		if ( bigEndian ) {
			malo = ( (0xFF & bo[0] ) << 24 ) + ( (0xFF & bo[1] ) << 16 ) + ( (0xFF & bo[2] ) << 8 )  + ( (0xFF & bo[3] ) );
		} else {
			malo = ( (0xFF & bo[3] ) << 24 ) + ( (0xFF & bo[2] ) << 16 ) + ( (0xFF & bo[1] ) << 8 )  + ( (0xFF & bo[0] ) );
		}
		return malo;
	} 
	/**
	 * Appends "param=value" with '?' when the base has none (a '?' at index 0 is not counted),
	 * with nothing extra when it ends in '?', and with '&' otherwise. Value is added as given, and
	 * a null or empty param or value returns the base unchanged.
	 */
	public static String addQueryParam(String base, String param, String value) {
		if (!(base != null && param != null && value != null && param.length() > 0 && value.length() > 0)) {
			return base;
		}
		String newUrl;
		if (base.indexOf('?') > 0) {
			if (base.endsWith("?")) {
				newUrl = base + param + "=" + value;
			}
			else {
				newUrl = base + "&" + param + "=" + value;
			}
		}
		else {
			newUrl = base + "?" + param + "=" + value;
		}
		return (newUrl);
	}
	/**
	 * Only a plain run of ASCII digits is parsed, so a sign or spaces fall back to defaultValue; a
	 * digit string beyond int range still throws NumberFormatException.
	 */
	public static int parseIntOr(String value, int defaultValue) {
		if (value != null && TextUtils.isDigits(value)) {
			return (Integer.parseInt(value));
		}
		return (defaultValue);
	}
	/**
	 * Matches exactly "true" or "false", case-sensitive; anything else gives the default.
	 */
	public static boolean parseBoolOr(String value, boolean defaultValue) {
		if (value != null) {
			if (value.equals("true")) {
				return true;
			}
			else if (value.equals("false")) {
				return false;
			}
		}
		return (defaultValue);
	}
	public static InputStream openResource(String url) {
		if (url != null && url.startsWith("file://")) {
			String res = url.substring(6);
			try {
				// through a class of the program: on the host JVM Object's class sees only the JDK's resources
				InputStream resource = TextUtils.class.getResourceAsStream(res);
				return (resource);
			}
			catch (Exception e) {
				return null;
			}
		}
		return null;
	}
	private static char[][] numeralUnits;
	public static char[] upperCaseLetters;
	/**
	 * Splits the number into four decimal digits, pushed least significant first and popped most
	 * significant first, so row i of numeralUnits is used for the i-th digit from the thousands
	 * down. Within a row, index 1 is the unit, index 2 the five and index 3 the next unit up: 4 is
	 * unit+five, 6 to 8 is five plus units, and 9 is unit+next.
	 */
	public static String formatRomanNumeral(int integer, boolean addPoint) {
		if (!(integer >= 0 && integer <= 4000)) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		
		for (int r, i = 0; i < 4; i++) {
			r = integer % 10;
			TextUtils.digitStack[TextUtils.digitCount++] = r;
			integer /= 10;
		}
		for (int n, i = 0; i < 4; i++) {
			n = TextUtils.digitStack[--TextUtils.digitCount];
			if (n != 0) {
				if (n <= 3) {
					for (int j = 1; j <= n; j++) {
						buffer.append(TextUtils.numeralUnits[i][1]);
					}
				}
				else if (n == 4) {
					buffer.append(TextUtils.numeralUnits[i][1]);
					buffer.append(TextUtils.numeralUnits[i][2]);
				}
				else if (n == 5) {
					buffer.append(TextUtils.numeralUnits[i][2]);
				}
				else if (n <= 8) {
					buffer.append(TextUtils.numeralUnits[i][2]);
					for (int j = 6; j <= n; j++) {
						buffer.append(TextUtils.numeralUnits[i][1]);
					}
				}
				else {
					buffer.append(TextUtils.numeralUnits[i][1]);
					buffer.append(TextUtils.numeralUnits[i][3]);
				}
			}
		}
		buffer.append('.');
		
		return (buffer.toString());
	}
	private static int[] digitStack;
	private static int digitCount;
	/**
	 * Draws only horizontal or vertical lines; endpoints are first put in order, and a diagonal
	 * pair draws nothing. drawRGB is called with scanlength 0, so every row reads the same pixels
	 * from offset 0: one array as long as the longer side is enough for both directions. The alpha
	 * byte of color is honored, since processAlpha is true.
	 */
	public static void drawStraightLine(int color, int startX, int startY, int endX, int endY, Graphics graphics) {
		if (endY < startY) {
			int tmpy = endY;
			endY = startY;
			startY = tmpy;
		}
		if (endX < startX) {
			int tmpx = startX;
			startX = endX;
			endX = tmpx;
		}
		if (startX != endX && startY != endY) {
			return;
		}
		
		int width = (endX - startX);
		if (width == 0) {
			width = 1;
		}
		int height = (endY - startY);
		if (height == 0) {
			height = 1;
		}
		int[] smRgb = new int[Math.max(width, height)];
		for (int i = 0; i < smRgb.length; i++) {
			smRgb[i] = color;
		}
		graphics.drawRGB(smRgb, 0, 0, startX, startY, width, height, true);
	}
	/**
	 * Keeps alpha and replaces each color channel c with 255 - c: 0xFF102030 becomes 0xFFEFDFCF.
	 */
	public static int invertColor(int color) {
		int aVal = color & 0xFF000000;
		int rVal = ((color & 0x00FF0000) >> 16);
		int gVal = ((color & 0x0000FF00) >> 8);
		int bVal = (color & 0x000000FF);
		int newColor = 0x00000000;
		newColor = aVal | ((255-rVal) << 16) | ((255-gVal) << 8) | (255-bVal);
		return (newColor);
	}
	/**
	 * Interpolates each ARGB channel in 8.8 fixed point: the start and per-step delta are scaled
	 * by 256 and only the integer part is masked into place. Red 0 to 255 over 3 steps gives a
	 * delta of 32640, so step 1 holds 0x7F80 and shows 127, and step 2 holds 0xFF00 and shows 255.
	 * Because the delta is truncated, the last entry can fall short of rgb2.
	 */
	public static final int[] gradient(int rgb1,int rgb2,int nSteps) {
	    int[] output = new int[nSteps];
	    int steps = output.length;
	    if (steps==0) {
	    }
	    else if (steps==1) {
	        output[0] = rgb1;
	    }
	    else {
	        int a1=(rgb1>>>24);
	        int r1=(rgb1>>>16)&0xFF, g1=(rgb1>>>8)&0xFF, b1=rgb1&0xFF;
	        int a2=(rgb2>>>24);
	        int r2=(rgb2>>>16)&0xFF, g2=(rgb2>>>8)&0xFF, b2=rgb2&0xFF;
	        int deltaA=(a2-a1)<<8, deltaR=(r2-r1)<<8, deltaG=(g2-g1)<<8, deltaB=(b2-b1)<<8;
	        int shAlpha = a1<<8,shRed = r1<<8, shGreen = g1<<8, shBlue = b1<<8;
	        deltaA /= (steps-1);
	        deltaR /= (steps-1);
	        deltaG /= (steps-1);
	        deltaB /= (steps-1);
	        output[0] = rgb1;
	        for (int i=1; i<steps; ++i) {
	            shAlpha += deltaA;
	            shRed += deltaR;
	            shGreen += deltaG;
	            shBlue += deltaB;
	            output[i] = shAlpha << 16&0xFF000000
	                | (shRed << 8)&0xFF0000
	                | shGreen&0x00FF00
	                | shBlue>>>8;
	        }
	    }
	    return output;
	}	
    public static final void scaleArray(int[] input,int oldW,int oldH,int newW,int newH,int[] output) {
        /* each output pixel is copied from a single source pixel, without
         * averaging. */
        int resultPos = 0;
        int y = 0;
        int pos = 0;
        int o_len = input.length, r_len = output.length;
        // Scale factors are source pixels per output pixel times 100, so resizing 4 wide to 8 wide
        // gives x_scale 50, and output column 3 reads source column 1. A zero newW or newH throws
        // ArithmeticException.
        int y_scale = (oldH * 100) / newH;
        int x_scale = (oldW * 100) / newW;
        for (int i = 0; i < r_len; i++) {
            pos = i % newW;
            y = i / newW;
            resultPos = ((y * y_scale) / 100) * oldW
                      + (pos * x_scale) / 100;
            // Clamping keeps rounding, or an output array larger than newW * newH, from reading
            // past either end of input.
            if (resultPos >= o_len)
                resultPos = o_len - 1;
            if (resultPos < 0)
                resultPos = 0;
            output[i] = input[resultPos];
        }
    }
	private static Random random;
	/**
	 * Shifting right by one clears the sign bit so the remainder is never negative; the result
	 * lies in min..max inclusive, for example 3..5 for min 3 and max 5.
	 */
	public static int randomInRange(int min, int max) {
		int r;
		r = (random.nextInt() >>> 1) % (max + 1 - min) + min;
		if (r < min) {
			r = min;
		}
		if (r > max) {
			r = max;
		}
		return r;
	}
	public static boolean containsInt(int[] array, int value) {
		if (array == null) {
			return false;
		}
		for (int v : array) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}
	public static String formatTime(long milliseconds) {
		// shifted to UTC+8, wrapped to one day
		long adjustedMillis = (milliseconds + 28800000L) % 86400000L;
		// After the shift, 0 ms gives 08:00; hour and minute are each zero-padded to two digits.
		int hour = (int) (adjustedMillis / 3600000L);
		int minute = (int) ((adjustedMillis % 3600000L) / 60000L);
		String hourStr;
		String minuteStr;
		if (hour < 10) {
			hourStr = new StringBuffer().append("0").append(hour).toString();
		}
		else {
			hourStr = new StringBuffer().append("").append(hour).toString();
		}
		if (minute < 10) {
			minuteStr = new StringBuffer().append("0").append(minute).toString();
		}
		else {
			minuteStr = new StringBuffer().append("").append(minute).toString();
		}
		String str = new StringBuffer().append(hourStr).append(":").append(minuteStr).toString();
		return (str);
	}
	/**
	 * Reads four bytes little-endian; the last mask is a long, so the top byte does not
	 * sign-extend and the result is from 0 to 2^32 - 1.
	 */
	public static long readLongLE(byte[] data, int offset) {
		long result = ((data[offset++] & 0xff) 
				| ((data[offset++] << 8) & 0xff00) 
				| ((data[offset++] << 16) & 0xff0000) 
				| ((data[offset] << 24) & 0xff000000L));
		return result;
	} 
	/**
	 * Bytes {0x34, 0x12} give 0x1234; the cast keeps only 16 bits, so a high byte of 0x80 or more
	 * gives a negative short.
	 */
	public static short readShortLE(byte[] data, int offset) {
		return (short) ((data[offset++] & 0xff) | ((data[offset] << 8) & 0xff00));
	} 
	/**
	 * Same byte order as readLongLE but kept in an int, so a top byte of 0x80 or more gives a
	 * negative result.
	 */
	public static int readIntLE(byte[] data, int offset) {
		int result = ((data[offset++] & 0xff) 
				| ((data[offset++] << 8) & 0xff00) 
				| ((data[offset++] << 16) & 0xff0000) 
				| ((data[offset] << 24) & 0xff000000));
		return result;
	} 
	/**
	 * Copies len bytes from offset, decodes them as UTF-8 and trims; if UTF-8 is not supported,
	 * the platform default charset is used.
	 */
	public static String decodeUtf8(byte[] data, int offset, int len) {
		byte[] ba = new byte[len];
		for (int i = 0; i < len; i++) {
			ba[i] = data[offset + i];
		}
		String reason;
		try {
			reason = new String(ba, "UTF-8").trim();
		}
		catch (Exception e) {
			reason = new String(ba).trim();
		}
		return reason;
	} 
	/**
	 * Formats a value in thousandths: with threeDecimals, 12345 gives "12.345"; otherwise it is
	 * rounded to two decimals by adding 5, so 12345 gives "12.35". Zero, or a two-decimal value
	 * with magnitude under 10, gives "--".
	 */
	public static String formatPrice(long size, boolean kiloPrecision, boolean threeDecimals) {
		if (size == 0) {
			return "--";
		}
		if (!threeDecimals && size / 10 == 0) {
			return "--";
		}
		String sizeUpper = new String("");
		// When the magnitude is under 1000, size / 1000 is 0 and loses the sign, so "-" is added
		// by hand: -500 with three decimals gives "-0.500".
		if (size < 0 && size / 1000 == 0) {
			sizeUpper = new StringBuffer().append(sizeUpper).append("-").toString();
		}
		long sizeLower;
		if (!threeDecimals) {
			if (size >= 0) {
				size += 5;
			}
			else {
				size -= 5;
			}
		}
		sizeUpper = new StringBuffer().append(sizeUpper).append(size / 1000).append(".").toString();
		if (size < 0) {
			sizeLower = 0 - size;
		}
		else {
			sizeLower = size;
		}
		// Zero-padding for the fraction: one '0' below 100, and in three-decimal mode a second
		// below 10, so 12005 gives "12.005". In two-decimal mode 12055 rounds to 12060 and gives
		// "12.06".
		if (sizeLower % 1000 < 100) {
			sizeUpper = new StringBuffer().append(sizeUpper).append("0").toString();
		}
		String result;
		if (threeDecimals) {
			if ((sizeLower % 1000) < 10 && (sizeLower % 1000) >= 0) {
				sizeUpper = new StringBuffer().append(sizeUpper).append("0").toString();
			}
			result = new StringBuffer().append(sizeUpper).append(new String(new StringBuffer().append(sizeLower % 1000).append("").toString())).toString();
		}
		else {
			result = new StringBuffer().append(sizeUpper).append(new String(new StringBuffer().append((sizeLower / 10)%100).append("").toString())).toString();
		}
		return result;
	}
	
	/**
	 * Formats hundredths as a percent with two decimals: 1234 gives "12.34%" and -5 gives
	 * "-0.05%", with the sign added by hand when the whole part is 0; zero gives "--%".
	 */
	public static String formatPercent(long percent) {
		if (percent == 0) {
			return "--%";
		}
		StringBuffer retusb = new StringBuffer();
		if (percent < 0 && percent / 100 == 0) {
			retusb.append('-');
		}
		
		retusb.append(percent / 100);
		retusb.append('.');
		
		long decim;
		if (percent < 0) {
			decim = 0 - percent;
		}
		else {
			decim = percent;
		}
		if ((decim % 100) < 10) {
			retusb.append('0');
		}
		retusb.append(decim % 100);
		retusb.append('%');
		
		return (retusb.toString());
	}

	/**
	 * Above 100 000 000 the value is shown in units of 10^8 with two decimals (123456789 gives
	 * "1.23"); above 1 000 000 it is divided by 10 000 with no decimals (5000000 gives "500");
	 * smaller values are shown as they are.
	 */
	public static String formatLargeNumber(long size) {
		if (size == 0) {
			return "--";
		}		
		StringBuffer sb = new StringBuffer();
		if (size > 100000000) {
			sb.append(size / 100000000)
					.append('.');
			if( ((size / 1000000) % 100) < 10 ) 
				sb.append('0');
			sb.append((size / 1000000) % 100)
					.append(new String());
		} else if (size > 1000000) {
			sb.append(size / 10000).append(new String());
		} else {
			sb.append(size);
		}
		return sb.toString();
	}
	
	/**
	 * Divides by 10 first, then shows units of 10^7 or 10^4 with two zero-padded decimals: 1234567
	 * scales to 123456, which gives "12.34". Smaller scaled values are shown whole.
	 */
	public static String formatLargeNumberScaled(long size) {
		if (size == 0) {
			return "--";
		}		
		StringBuffer sb = new StringBuffer();
		long sizescaled = size / 10;
		if (sizescaled > 10000000) {
			sb.append(sizescaled / 10000000)
					.append('.');
			long biggest = ((sizescaled / 100000) % 100);
			if( biggest < 10 ) 
				sb.append('0');
			sb.append(biggest)
					.append(new String());
		} else if (sizescaled > 10000) {
			sb.append(sizescaled / 10000)
					.append('.');
			long biggest = ((sizescaled / 100) % 100);
			if( biggest < 10 ) 
				sb.append('0');
			sb.append(biggest)
					.append(new String());
		} else {
			sb.append(sizescaled)
					.append(new String());
		}
		return sb.toString();
	}	
	
	/**
	 * Shows a value in ten-thousandths with four zero-padded decimals: 12345 gives "1.2345" and 5
	 * gives "0.0005".
	 */
	public static String formatTenThousandths(int size) {
		StringBuffer buffer = new StringBuffer();
		if (size >= 10000) {
			buffer.append(size / 10000);
			buffer.append('.');
			size = size % 10000;
		}
		else {
			buffer.append("0.");
		}
		if (size >= 1000) {
			buffer.append(size);
		}
		else if (size >= 100) {
			buffer.append('0');
			buffer.append(size);
		}
		else if (size >= 10) {
			buffer.append('0');
			buffer.append('0');
			buffer.append(size);
		}
		else {
			buffer.append('0');
			buffer.append('0');
			buffer.append('0');
			buffer.append(size);
		}
		return (buffer.toString());
	}
    private static HashMap colorNames;
    /**
     * Accepts "#" followed by hex digits, or a name from colorNames; more than six digits are cut
     * to the first six, so "#ff000080" gives 0xFF0000. A parsed color has a zero alpha byte, while
     * null or unparsable input gives opaque white 0xFFFFFFFF.
     */
    public static int parseColor(String colorName) {
    	if (colorName == null) {
    		return (0xFFFFFFFF);
    	}
    	
    	String colorStr;
    	if (!colorName.startsWith("#")) {
    		colorStr = (colorName != null) ? ((String) TextUtils.colorNames.get(colorName)) : null;
    	}
    	else {
    		colorStr = colorName.substring(1);
    	}
    	if (colorStr != null && TextUtils.isHexString(colorStr)) {
    		if (colorStr.length() > 6) {
    			colorStr = colorStr.substring(0, 6);
    		}
    		int result = Integer.parseInt(colorStr, 16);
    		return (result);
    	}
    	
        return (0xFFFFFFFF);
    }
    /**
     * Shows a value in thousandths with three decimals before truncateDecimal shortens it: 12345
     * gives "12.345". Zero gives "--", and a negative value is formatted as its magnitude behind a
     * '-'.
     */
    public static String formatMilli(int value, int precision) {
        if (value == 0) {
            return "--";
        }
        if (value > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(value / 1000);
            sb.append('.');
            sb.append((value % 1000) / 100);
            sb.append((value % 100) / 10);
            sb.append((value % 10));
            String str = sb.toString();
            str = TextUtils.truncateDecimal(str, precision);
            return (str);
        }
        return (new StringBuffer().append("-").append(TextUtils.formatMilli(-value, precision)).toString());
    }
    /**
     * Shortens a decimal string to about precision characters by dropping fraction digits; a
     * precision of zero or less, or null, returns the input. With "12.345", precision 4 gives
     * "12.3", and precision 3 gives "12", because a lone trailing dot is removed together with the
     * digit before the cut.
     */
    public static String truncateDecimal(String decimalString, int precision) {
        if (precision > 0 && decimalString != null) {
            int length = decimalString.length();
            if (length <= precision) {
                return (decimalString);
            }

            if (decimalString.indexOf('.') >= 0) {
                int dotLength = length - decimalString.indexOf('.');
                int left = dotLength;
                if (left > (length - precision)) {
                    left = (length - precision);
                }
                // Cutting one character fewer than the whole fraction would leave the dot at the
                // end, so the dot is cut as well.
                if (left == dotLength - 1) {
                    left = dotLength;
                }
                decimalString = decimalString.substring(0, length - left);
            }
            
            length = decimalString.length();
            // A whole number that is still too long is divided by 10 000, or by 10^8 above 10 000
            // 000, with a few fraction digits, and truncated again with one less precision:
            // "123456" at precision 3 becomes "12.345", and then "12".
            if (length > precision && TextUtils.isDigits(decimalString)) {
                StringBuffer sb = new StringBuffer();
                int value = Integer.parseInt(decimalString);
                if (value > 10000000) {
                    sb.append(value / 100000000);
                    sb.append('.');
                    sb.append((value % 10000000) / 1000000);
                    sb.append((value % 1000000) / 100000);
                    sb.append((value % 100000) / 10000);
                    decimalString = TextUtils.truncateDecimal(sb.toString(), precision - 1) + "";
                }
                else if (value > 1000) {
                    sb.append(value / 10000);
                    sb.append('.');
                    sb.append((value % 10000) / 1000);
                    sb.append((value % 1000) / 100);
                    sb.append((value % 100) / 10);
                    decimalString = TextUtils.truncateDecimal(sb.toString(), precision - 1) + "";
                }
            }
        }
        return (decimalString);
    }
}
