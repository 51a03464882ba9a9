/*
 * Background thread that downloads a URL and sends the result either to one target (an image item
 * or a quote decoder) or down the page display path. Before the blocking download it stores a new
 * token in the controller, a callback token for targets or a page token for pages, and records the
 * session in the active download map. After the download it acts only if its token is still the
 * current one, so a newer request of the same kind makes this result stale. Page data is parsed
 * with a new PageParser, given a host and shown. A refresh is reissued through the refresh action
 * while a menu, dialog or keyboard is open, and failures alert only for non-refresh runs.
 */
package unnamed;

import java.io.ByteArrayInputStream;

/**
 * 下载线程类
 * 处理页面下载和显示
 */
final class DownloadThread extends Thread {
    private final AppController controller;
    private final Object target;
    private final String url;
    private final String action;
    private final String altUrl;
    private final String openMode;

    DownloadThread(AppController controller, Object target, String url, String action, String altUrl, String openMode) {
        super();
        this.controller = controller;
        this.target = target;
        this.url = url;
        this.action = action;
        this.altUrl = altUrl;
        this.openMode = openMode;
    }

    /**
     * 线程运行逻辑
     */
    public final void run() {
        // Only one of the two tokens gets set; the other stays null, so identity checks on the
        // wrong kind always fail.
        Object pageToken = null;
        Object callbackToken = null;
        // 创建下载会话令牌
        Object session;
        // Image items and quote decoders are tracked with the callback token, separately from page
        // loads that use the page token.
        if (this.target != null && (this.target instanceof AffixImageItem || this.target instanceof QuoteDecoder)) {
            session = callbackToken = AppController.setCallbackToken(this.controller, new Object());
        } else {
            session = pageToken = AppController.setPageToken(this.controller, new Object());
        }

        AppController.getActiveDownloads(this.controller).put(session, new ParsedUrl(this.url).fullUrl);

        // 获取服务器地址
        String[] hosts;
        // The host string is colon-separated and the download uses parts 0 and 2, so it needs at
        // least three parts; "h:x:p" gives "h" and "p".
        if (this.controller.currentPage != null && this.controller.currentPage.host != null) {
            hosts = TextUtils.splitText(":", this.controller.currentPage.host);
        } else {
            hosts = this.controller.getHosts();
        }

        String requestUrl;
        // Appends the marker with "&" when a query already exists: "page?id=1" becomes
        // "page?id=1&X-hs-type=2", while "page" becomes "page?X-hs-type=2".
        if (this.url.indexOf("?") >= 0) {
            requestUrl = this.url + "&X-hs-type=2";
        } else {
            requestUrl = this.url + "?X-hs-type=2";
        }

        // 执行下载
        byte[] data = NetworkClient.getInstance().download(hosts[0], hosts[2], requestUrl);
        // Target downloads end in this block and never reach the page path; a replaced callback
        // token means the result is discarded.
        if (this.target != null) {
            if (this.target instanceof QuoteDecoder) {
                if (callbackToken != null && callbackToken == AppController.getCallbackToken(this.controller)) {
                    QuoteDecoder quote = (QuoteDecoder) this.target;
                    // The decoder reads the client's stored response data rather than the returned
                    // bytes, so it runs even when data is null.
                    quote.decode(NetworkClient.getInstance().getResponseData(), "", quote.chart);
                }
                return;
            }
            if (this.target instanceof AffixImageItem) {
                if (callbackToken != null && callbackToken == AppController.getCallbackToken(this.controller)) {
                    // A null download, or any exception from setImage, falls back to the bundled
                    // error image; if reading that file fails too, setImage receives null.
                    try {
                        if (data != null) {
                            // 显示下载的图片
                            ((AffixImageItem) this.target).setImage(data);
                            return;
                        }
                        // 显示错误图片
                        byte[] errorImage = null;
                        try {
                            errorImage = AppController.getInstance().readFile("file://%sys-images%/error.png");
                        } catch (Exception e) {
                        }
                        ((AffixImageItem) this.target).setImage(errorImage);
                        return;
                    } catch (Exception e) {
                        byte[] errorImage = null;
                        try {
                            errorImage = AppController.getInstance().readFile("file://%sys-images%/error.png");
                        } catch (Exception e1) {
                        }
                        ((AffixImageItem) this.target).setImage(errorImage);
                        return;
                    }
                }
                return;
            }
        }

        AppController.getActiveDownloads(this.controller).remove(session);
        // A null or empty body goes to the failure branch at the end of the method.
        if (data != null && data.length > 0) {
            byte[] responseKey = NetworkClient.getInstance().getResponseKey();
            byte[] responseData = NetworkClient.getInstance().getResponseData();
            // The refresh is dropped after hiding the progress alert when the current page matches
            // neither the URL nor the alternate URL.
            if (this.action.equals("refresh")) {
                if (!this.controller.currentPage.url.equals(this.url) && !this.controller.currentPage.url.equals(this.altUrl)) {
                    if (this.controller.currentPage != null && this.controller.currentPage.screen != null) {
                        this.controller.currentPage.screen.hideAlert();
                    }
                    return;
                }

                // The page is not replaced under an open overlay; issuing the refresh action again
                // lets the refresh be attempted later.
                if (this.controller.currentPage.screen.menuOpen || this.controller.dialogOpen || this.controller.keyboardOpen) {
                    if (this.controller.currentPage != null && this.controller.currentPage.screen != null) {
                        this.controller.currentPage.screen.hideAlert();
                    }
                    this.controller.executeAction("refresh(#system.sys-refresh)");
                    return;
                }
            }

            // 校验会话是否有效
            if (AppController.getPageToken(this.controller) != null && pageToken == AppController.getPageToken(this.controller)) {
                PageParser parser = new PageParser();
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                PageInfo pageInfo;
                if ((pageInfo = AppController.parsePageFor(this.controller, parser, stream, this.url, responseKey, responseData)) != null) {
                    // Host priority: the page base from the parsed content, then the six saved
                    // HSML parts joined by colons (cleared after use so they apply once), then the
                    // current page's host, then the sys-curhost setting.
                    if (parser.pageBase != null) {
                        pageInfo.host = parser.pageBase;
                    } else if (AppController.getHsmlParts(this.controller) != null) {
                        pageInfo.host = AppController.getHsmlParts(this.controller)[0] + ":" + AppController.getHsmlParts(this.controller)[1] + ":" + AppController.getHsmlParts(this.controller)[2] + ":" + AppController.getHsmlParts(this.controller)[3] + ":" + AppController.getHsmlParts(this.controller)[4] + ":" + AppController.getHsmlParts(this.controller)[5];
                        AppController.clearHsmlParts(this.controller, (String[]) null);
                    } else if (this.controller.currentPage != null && this.controller.currentPage.host != null) {
                        pageInfo.host = this.controller.currentPage.host;
                    } else {
                        pageInfo.host = this.controller.getSetting("sys-curhost");
                    }

                    // Checked again because parsing takes time and a newer page request may have
                    // replaced the token meanwhile.
                    if (AppController.getPageToken(this.controller) != null && pageToken == AppController.getPageToken(this.controller)) {
                        if (this.controller.currentPage != null && this.controller.currentPage.screen != null) {
                            this.controller.currentPage.screen.hideAlert();
                        }

                        // The overlay check is repeated after parsing, since a menu, dialog or
                        // keyboard may have opened while it ran.
                        if (this.action.equals("refresh") && (this.controller.currentPage.screen.menuOpen || this.controller.dialogOpen || this.controller.keyboardOpen)) {
                            this.controller.executeAction("refresh(#system.sys-refresh)");
                            return;
                        }

                        if (pageInfo != null) {
                            if (pageToken == AppController.getPageToken(this.controller)) {
                                // Only the "new" open mode passes true; any other mode passes
                                // false.
                                AppController.showPageFor(this.controller, pageInfo, this.openMode.equals("new"));
                            }
                        } else if (!this.action.equals("refresh")) {
                            AppController.showAlertFor(this.controller, "提示信息",
                                    "暂时没有内容，请稍后再试。\r\n");
                        }

                        parser.release();
                        return;
                    }
                    return;
                }

                // 解析失败
                try {
                    stream.close();
                } catch (Exception e) {
                }

                parser.release();
                return;
            }
            return;
        }

        // 下载失败
        if (!this.action.equals("refresh") && AppController.getPageToken(this.controller) != null && AppController.getPageToken(this.controller) == pageToken) {
            if (this.controller.currentPage != null && this.controller.currentPage.screen != null) {
                this.controller.currentPage.screen.hideAlert();
            }
            if (NetworkClient.getInstance().getLastError() != null) {
                AppController.showAlertFor(this.controller, "提示信息", NetworkClient.getInstance().getLastError());
                return;
            }
            AppController.showAlertFor(this.controller, "提示信息",
                    "网络繁忙，请稍后再试。\r\n");
        }
    }
}
