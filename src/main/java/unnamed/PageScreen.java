/*
 * Container screen that passes keys its superclass leaves unhandled to the parser's key dispatch,
 * using the key names and actions saved statically on PageParser.
 */
package unnamed;

final class PageScreen extends ContainerScreen {

    private final PageParser parser;

    PageScreen(PageParser parser, String title, ItemStyle style) {
        super(title, style);
        this.parser = parser;
    }

    protected final boolean handleKey(int keyCode, int action) {
        return super.handleKey(keyCode, action)? true : PageParser.dispatchKey(this.parser, keyCode, action, PageParser.savedKeyNames, PageParser.savedKeyActions);
    }
}
