/*
 * Exercises Tokenizer, a pull reader over a Reader. step() returns an event code, and name(),
 * text() and attr() read the current event. In the tests, 1 is the end of input, 2 a start tag, 3
 * an end tag and 4 text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;

public class TokenizerTest {

    @Test
    public void attributesAreFoundByLongThenShortNameElseTheDefault() {
        Tokenizer parser = new Tokenizer(new StringReader(
                "<a href=\"q.hsml?code=1&x=2\" cl=\"fc\" vb=\"false\" h=\"12\" tk=\"-3\" c=\"yes\" id=\"long\" i=\"short\"/>"));
        assertEquals(2, parser.step());
        assertEquals("a", parser.name());
        // an unescaped & in a URL is taken as it is
        assertEquals("q.hsml?code=1&x=2", parser.attr("href", "hf"));
        assertEquals("fc", parser.attr("class", "cl"));
        // The long name is tried first, so id wins over i.
        assertEquals("long", parser.attr("id", "i"));
        // With neither name present and no default, the result is null.
        assertNull(parser.attr("tip", null));
        assertEquals("none", parser.attr("tip", "tp", "none"));
        // "false" is read as false against a default of true, and "yes" is read as true.
        assertFalse(parser.attr("visible", "vb", true));
        assertTrue(parser.attr("cache", "c", true));
        assertEquals(12, parser.attr("height", "h", 10));
        // tk="-3" yields the default 1, not -3.
        assertEquals(1, parser.attr("thickness", "tk", 1));
        assertEquals(7, parser.attr("maxsize", "ms", 7));
        assertEquals("fc", parser.attributes().lookup("class", "cl"));
        // lookup also finds an attribute when given its short name alone.
        assertEquals("short", parser.attributes().lookup("i", null));
    }

    @Test
    public void emptyTagsOpenAndCloseAndTextIsEmptyOutsideText() {
        Tokenizer parser = new Tokenizer(new StringReader(
                "<hsml><!-- c --><text/><text>a &amp; b\n&#20013;</text></hsml>"));
        // The comment is skipped: the first step is <hsml>, the second <text/>.
        assertEquals(2, parser.step());
        assertEquals(2, parser.step());
        assertEquals("text", parser.name());
        // text() is empty for a tag event.
        assertEquals("", parser.text());
        // The empty tag <text/> also gives an end event of its own.
        assertEquals(3, parser.step());
        assertEquals("text", parser.name());
        assertEquals(2, parser.step());
        assertEquals(4, parser.step());
        assertEquals(4, parser.eventType());
        // Entities are decoded: &amp; becomes & and &#20013; becomes U+4E2D, and the newline is
        // kept.
        assertEquals("a & b\n\u4e2d", parser.text());
        assertEquals(3, parser.step());
        assertEquals(3, parser.step());
        // After the closing </text> and </hsml>, step() reports the end of input.
        assertEquals(1, parser.step());
    }
}
