package unnamed;

/**
 * 待处理请求
 */
public final class PendingRequest {
    // 动作 (refresh/new 等)
    public String action = "";

    // 对应的请求
    public HttpRequest tag = null;

    /**
     * The response path reads only the action, and sends this flag back when a request is resent.
     */
    public boolean notifyOnError = true;

    /**
     * 构造函数
     */
    public PendingRequest(AppController controller, String aAction, HttpRequest aTag, boolean aNotifyOnError) {
        this.action = aAction;
        this.tag = aTag;
        this.notifyOnError = aNotifyOnError;
    }
}
