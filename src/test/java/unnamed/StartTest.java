/*
 * Follows the program's first start in the emulated phone. The first test starts the phone and
 * checks that the splash canvas and then the site page are shown, and what the page holds. The
 * second test reuses that running phone to reopen the site page with opensetpage().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order makes aFirst… run before theSite…, and only the first calls Phone.start().
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void aFirstStartShowsTheSplashThenTheSiteSelectionPage() {
        Phone.start();
        ScrollableScreen page = (ScrollableScreen) Phone.waitForTitle("站点选择", 10000);
        List<Displayable> shown = Phone.shown();
        // The first screen ever shown must be the splash; describe() gives the failure message.
        assertTrue(Phone.describe(shown.get(0)), shown.get(0) instanceof LoadingCanvas);
        assertEquals(page, shown.get(1));
        // the show/hide choice for next time, the operator and site lists, and the button on
        Item[] items = page.content.getItems();
        assertTrue(items[1] instanceof ChoiceList);
        assertTrue(items[3] instanceof ServerSelectScreen);
        assertEquals("下一步", ((ButtonItem) items[items.length - 1]).text);
    }

    @Test
    public void theSitePageOpensWithNoSiteListConfigured() {
        Displayable first = Phone.waitForTitle("站点选择", 10000);
        Phone.pointAt("", "");
        Phone.run("opensetpage()");
        // The new page need not be on show at once, so this waits up to 250 × 20 ms = 5 s for the
        // current screen to change.
        for (int i = 0; i < 250 && Phone.current() == first; i++) {
            Phone.pause(20);
        }
        Item[] items = ((ScrollableScreen) Phone.waitForTitle("站点选择", 5000)).content.getItems();
        assertTrue(Phone.current() != first && items[items.length - 1] instanceof ServerSelectScreen);
    }
}
