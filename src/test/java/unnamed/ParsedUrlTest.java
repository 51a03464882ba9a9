/*
 * Tests how ParsedUrl splits an http URL into host, port and file, keeping path parameters and the
 * query in file and the whole input as fullUrl.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParsedUrlTest {

    @Test
    public void splitsHostPortAndFile() {
        ParsedUrl url = new ParsedUrl("http://127.0.0.1:8080/app/q.hsml;jsessionid=A?code=600000");
        assertEquals("127.0.0.1", url.host);
        assertEquals(8080, url.port);
        assertEquals("/app/q.hsml;jsessionid=A?code=600000", url.file);
        assertEquals("http://127.0.0.1:8080/app/q.hsml;jsessionid=A?code=600000", url.fullUrl);

        ParsedUrl bare = new ParsedUrl("http://quote.example");
        assertEquals("quote.example", bare.host);
        // With no port given it falls back to 80, and with no path the file is "/".
        assertEquals(80, bare.port);
        assertEquals("/", bare.file);

        // a query right after the host still gives a file that starts with "/"
        ParsedUrl query = new ParsedUrl("http://h:81?a=1");
        assertEquals("h", query.host);
        assertEquals(81, query.port);
        assertEquals("/?a=1", query.file);
    }
}
