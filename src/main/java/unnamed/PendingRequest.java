package unnamed;

/**
 * 待处理请求
 */
public final class PendingRequest {
    // 动作 (refresh/new 等)
    public String action = "";

    // 对应的请求
    public HttpRequest request = null;

    /**
     * The wait flag of enqueueRequest; the response path passes it on when a request is resent.
     */
    public boolean wait = true;

    /**
     * 构造函数
     */
    public PendingRequest(AppController controller, String aAction, HttpRequest aRequest, boolean aWait) {
        this.action = aAction;
        this.request = aRequest;
        this.wait = aWait;
    }
}
