/*
 * Holds the state of one displayed page: its forms, URL, host, screen, variables and flags that
 * the display and refresh code read. findForm returns the first UrlRequest in forms whose name
 * equals the given one, and null when the name or list is null or nothing matches.
 */
package unnamed;

/**
 * 页面信息数据类
 */
public final class PageInfo {
    protected ObjectList forms;
    protected String url;
    protected String host;
    /**
     * Kept as a string, "true" by default, not as a boolean.
     */
    protected String cacheMode = "true";
    protected HashMap vars;
    public ScrollableScreen screen;
    protected String pageId;
    protected boolean autoRefresh = false;
    protected boolean isFavoritesPage = false;
    protected boolean hasFundChart = false;
    protected boolean hasKLine = false;
    protected String redirectUrl = null;
    protected ObjectList keyNames;
    protected ObjectList keyActions;

    public PageInfo(AppController controller) {
    }

    /**
     * 按名称查找表单
     */
    protected final UrlRequest findForm(String name) {
        if (name != null && this.forms != null) {
            for (int i = 0; i < this.forms.size(); ++i) {
                if (((UrlRequest) this.forms.get(i)).name != null &&
                        ((UrlRequest) this.forms.get(i)).name.equals(name)) {
                    return (UrlRequest) this.forms.get(i);
                }
            }
            return null;
        } else {
            return null;
        }
    }
}
