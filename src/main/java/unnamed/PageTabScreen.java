/*
 * Tab screen that passes keys its superclass leaves unhandled to the parser's key dispatch; the
 * superclass is given a null title.
 */
package unnamed;

final class PageTabScreen extends TabScreen {
    private final PageParser parser;

    PageTabScreen(PageParser parser, String title, ItemStyle style) {
        super(null, style);
        this.parser = parser;
    }

    protected final boolean handleKey(int keyCode, int action) {
        return super.handleKey(keyCode, action)? true : PageParser.dispatchKey(this.parser, keyCode, action, PageParser.savedKeyNames, PageParser.savedKeyActions);
    }
}
