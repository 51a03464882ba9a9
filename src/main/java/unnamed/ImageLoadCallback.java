/*
 * Response callback for one image request that passes the image to PageParser for the stored
 * target and slot, carrying the retry flag through. Status 100 with bytes sets the image; status
 * 100 with an empty or null body, or status -1, loads the skin's error image instead. Any other
 * status is ignored.
 */
package unnamed;

/**
 * 图片加载回调
 */
final class ImageLoadCallback implements PacketCallback {

    private final PageParser parser;
    private final Object target;
    private final boolean retry;
    private final int slot;

    /**
     * 构造函数
     */
    ImageLoadCallback(PageParser pageParser, Object target, boolean retry, int slot) {
        this.parser = pageParser;
        this.target = target;
        this.retry = retry;
        this.slot = slot;
    }

    /**
     * 图片响应处理
     */
    public final void onResponse(HttpRequest request, int status, byte[] data, String contentType, String error) {
        if (status == 100) {
            if (data != null && data.length > 0) {
                // 设置图片
                PageParser.setImageFor(this.parser, this.target, data, null, this.retry, this.slot);
                return;
            }
            // 使用默认错误图片
            PageParser.loadImageFor(this.parser, this.target, "file://skin/skin1/images/error.png", this.retry, this.slot);
        } else if (status == -1) {
            PageParser.loadImageFor(this.parser, this.target, "file://skin/skin1/images/error.png", this.retry, this.slot);
        }
    }
}
