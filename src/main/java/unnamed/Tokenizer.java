/*
 * Wraps a kXML2 pull parser over a Reader: callers advance with step and then read the current
 * tag's name, text or attributes. Every checked parser exception becomes a RuntimeException
 * carrying only the exception's text. The typed attr overloads all build on the two-name lookup
 * and return the given default when the value is absent or not accepted.
 */
package unnamed;

import java.io.Reader;

import org.kxml2.io.KXmlParser;

/**
 * HSML的拉取解析器，由kXML2完成解析(宽松模式，容许未转义的&等)。
 * 事件码同XmlPull：1 文档结束，2 开始标签，3 结束标签，4 文本；空元素标签先后给出开始和结束事件。
 * 解析出错时抛出RuntimeException。
 */
public final class Tokenizer {
    private KXmlParser parser = new KXmlParser();

    public Tokenizer(Reader reader) {
        try {
            this.parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            this.parser.setInput(reader);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * 前进到下一个事件，返回其事件码
     */
    public final int step() {
        try {
            return this.parser.next();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public final int eventType() {
        try {
            return this.parser.getEventType();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public final String name() {
        return this.parser.getName();
    }

    /**
     * 文本事件的文本，其他事件为""
     */
    public final String text() {
        String text = this.parser.getText();
        return text == null ? "" : text;
    }

    /**
     * 当前开始标签的全部属性
     */
    public final ParamLookup attributes() {
        // XmlPull's getAttributeCount gives -1 when the current event is not a start tag, so the
        // max turns that into an empty lookup instead of a negative array size.
        int count = Math.max(this.parser.getAttributeCount(), 0);
        // Names and values are interleaved: for a="1" b="2" the array is {a, 1, b, 2}.
        String[] pairs = new String[count * 2];
        for (int i = 0; i < count; i++) {
            pairs[i * 2] = this.parser.getAttributeName(i);
            pairs[i * 2 + 1] = this.parser.getAttributeValue(i);
        }
        return new ParamLookup(count, null, null, pairs);
    }

    /**
     * 属性值：先按全名找，没有时按简写名找(简写名可为null)
     */
    public final String attr(String name, String shortName) {
        String value = this.parser.getAttributeValue(null, name);
        // The short name is tried only when the full name is absent, so when both are present the
        // full name's value wins.
        if (value == null && shortName != null) {
            value = this.parser.getAttributeValue(null, shortName);
        }
        return value;
    }

    public final String attr(String name, String shortName, String defaultValue) {
        String value = this.attr(name, shortName);
        return value == null ? defaultValue : value;
    }

    /**
     * 整数属性，没有或不全是数字时为缺省值
     */
    public final int attr(String name, String shortName, int defaultValue) {
        String value = this.attr(name, shortName);
        if (value == null || value.length() == 0) {
            return defaultValue;
        }
        // Only plain digits pass, so "-5" or " 7" gives the default; a digit string too large for
        // an int, such as "99999999999", still reaches parseInt, which throws
        // NumberFormatException.
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) < '0' || value.charAt(i) > '9') {
                return defaultValue;
            }
        }
        return Integer.parseInt(value);
    }

    /**
     * 布尔属性，不是"true"或"false"时为缺省值
     */
    public final boolean attr(String name, String shortName, boolean defaultValue) {
        String value = this.attr(name, shortName);
        // The match is exact and case-sensitive, so "TRUE" or "1" gives the default.
        if ("true".equals(value)) {
            return true;
        }
        return "false".equals(value) ? false : defaultValue;
    }

    public final void close() {
        // After close, any further call on this tokenizer throws NullPointerException.
        this.parser = null;
    }
}
