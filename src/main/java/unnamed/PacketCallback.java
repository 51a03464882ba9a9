package unnamed;

/**
 * 网络应答回调，在加载线程中调用
 * status: 0 处理中，100 完成(error不为null表示出错)，101 需要重发，-1 失败(error为原因)
 */
public interface PacketCallback {
    /**
     * Runs on the loading thread. The next queued request waits until this returns.
     */
    void onResponse(HttpRequest request, int status, byte[] data, String contentType, String error);
}
