/*
 * Carries everything one HTTP request needs: target, headers, optional POST body, optional proxy
 * and reply callback, plus the caller's tag, the raw URL and the owner.
 */
package unnamed;

/**
 * 一个HTTP请求：由RequestThread按次序发出，应答交给callback
 */
public final class HttpRequest {
    // 请求地址，origin.fullUrl为完整URL
    public ParsedUrl origin;

    // 请求头
    public HashMap headers;

    // POST的数据，为null时用GET
    public byte[] params;

    // WAP网关地址(如http://10.0.0.172:80)，为null时直连
    public String proxy;

    // 应答回调
    public PacketCallback callback;

    // 调用方的标记，不被读取
    public Object tag;

    // 处理前的原始URL
    public String altUrl;

    // 发起请求的对象(页面解析器、控件等)
    public Object owner;

    /**
     * Each argument is stored as given, without checks or copies, so the header map and body array
     * stay shared with the caller.
     */
    public HttpRequest(ParsedUrl origin, HashMap headers, byte[] params, String proxy, PacketCallback callback, Object tag, String altUrl, Object owner) {
        this.origin = origin;
        this.headers = headers;
        this.params = params;
        this.proxy = proxy;
        this.callback = callback;
        this.tag = tag;
        this.altUrl = altUrl;
        this.owner = owner;
    }
}
