package unnamed;

/**
 * 页面信息数据类
 */
public final class PageInfo {
    protected ObjectList nodes;
    protected String url;
    protected String host;
    protected String cacheMode = "true";
    protected ColorMap vars;
    public ScrollableScreen screen;
    protected String pageId;
    protected boolean autoRefresh = false;
    protected boolean primaryTag = false;
    protected boolean secondaryTag = false;
    protected boolean tertiaryTag = false;
    protected String redirectUrl = null;
    protected ObjectList globalKeys;
    protected ObjectList globalValues;

    public PageInfo(AppController controller) {
    }

    /**
     * 按名称查找子节点
     */
    protected final UrlRequest findForm(String name) {
        // A null name or list yields null; the first node with an equal name is returned, so
        // duplicate names return the first.
        if (name != null && this.nodes != null) {
            for (int i = 0; i < this.nodes.size(); ++i) {
                if (((UrlRequest) this.nodes.get(i)).name != null &&
                        ((UrlRequest) this.nodes.get(i)).name.equals(name)) {
                    return (UrlRequest) this.nodes.get(i);
                }
            }
            return null;
        } else {
            return null;
        }
    }
}
