package unnamed;

/**
 * 页面信息数据类
 */
public final class PageInfo {
    protected ObjectList nodes;
    protected String url;
    protected String host;
    protected String defaultHost = "true";
    protected ColorMap source;
    public ScrollableScreen page;
    protected String title;
    protected boolean refreshPending = false;
    protected boolean secure = false;
    protected boolean clearCache = false;
    protected boolean sticky = false;
    protected String redirect = null;
    protected ObjectList sideNodes;
    protected ObjectList extraNodes;

    public PageInfo(AppController controller) {
    }

    /**
     * 按名称查找子节点
     */
    protected final UrlRequest findNode(String name) {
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
