/*
 * Callback for queued page requests. It finds the PendingRequest whose request equals the
 * responding one and ignores responses with no queued entry, then acts on the status. Status 100
 * removes the entry and either gives trade data to its OrderForm owner or unpacks the body, adds
 * its size to a stored download counter, parses it into a PageInfo, sets a host and shows it.
 * Status 101 requeues the request, and -1 removes it and alerts or reconnects. Refresh responses
 * are dropped when the current page's URL no longer matches, and reissued through the refresh
 * action while a menu, dialog or keyboard is open.
 */
package unnamed;

import java.io.ByteArrayInputStream;

/**
 * 响应处理器
 * 处理网络请求响应和解析结果
 */
final class ResponseHandler implements PacketCallback {

    private final AppController controller;

    /**
     * 构造函数
     * @param appController 应用控制器
     */
    ResponseHandler(AppController appController) {
        this.controller = appController;
    }

    /**
     * 请求响应处理
     */
    public final void onResponse(HttpRequest request, int status, byte[] data, String contentType, String error) {
        PendingRequest pending = null;

        // 遍历待处理请求队列
        for (int i = 0; i < controller.requestQueue.size(); i++) {
            PendingRequest candidate = (PendingRequest) controller.requestQueue.get(i);
            if (request.equals(candidate.request)) {
                pending = candidate;
                break;
            }
        }
        if (pending == null || pending.request == null) {
            return;
        }
        switch (status) {
            case 0:
                // Status 0 leaves the entry queued, so a later response for the same request still
                // finds it.
                return;
            case 100:
                // 处理下载完成的内容
                controller.requestQueue.remove(pending);

                // 刷新操作的特殊处理
                if (pending.action.equals("refresh")) {
                    // 检查菜单、对话框或键盘是否打开
                    if (controller.currentPage.screen.menuOpen || controller.dialogOpen || controller.keyboardOpen) {
                        controller.executeAction("refresh(#system.sys-refresh)");
                        return;
                    }
                    // 验证URL匹配
                    if (!controller.currentPage.url.equals(request.origin.fullUrl) && !controller.currentPage.url.equals(request.altUrl)) {
                        return;
                    }
                }

                // An error with status 100 alerts for normal loads and is dropped silently for
                // refreshes.
                if (error != null) {
                    if (!pending.action.equals("refresh")) {
                        // 页面下载出错
                        AppController.showAlertFor(controller, "提示信息",
                                "当前页面无法打开，请重试，并检查手机信号是否正常，或者退出程序后切换站点后再尝试。");
                    }
                    return;
                }

                // Trade data skips page parsing only when the content type contains "data/x-trade"
                // and the owner is an OrderForm; otherwise it is parsed as a page.
                if (contentType != null && contentType.indexOf("data/x-trade") >= 0 && request.owner != null && request.owner instanceof OrderForm) {
                    // 交易类型数据
                    ((OrderForm) request.owner).parseTradeData(data);
                    if (controller.currentPage != null && controller.currentPage.screen != null) {
                        controller.currentPage.screen.hideAlert();
                    }
                    return;
                }

                // unpackResponse parses the response: it fills slots 0 to 2 with content, response key and response data.
                Object[] parts = new Object[3];
                controller.unpackResponse(contentType, data, parts, request);
                byte[] content = (byte[]) parts[0];
                byte[] responseKey = (byte[]) parts[1];
                byte[] responseData = (byte[]) parts[2];
                if (content != null && content.length > 0) {
                    // 有效内容，解析页面

                    // 累计下载流量统计
                    String downloaded = controller.getStoredValue("brw_down", false);
                    int total = 0;
                    if (downloaded != null && TextUtils.isDigits(downloaded)) {
                        total += Integer.parseInt(downloaded);
                    }
                    total += data.length;
                    controller.putStoredValue("brw_down", "" + total);
                    PageParser parser = new PageParser();
                    ByteArrayInputStream stream = new ByteArrayInputStream(content);

                    // 解析页面内容
                    PageInfo pageInfo;
                    if ((pageInfo = AppController.parsePageFor(controller, parser, stream, request.origin.fullUrl, responseKey, responseData)) != null) {
                        // 设置页面主机
                        if (parser.pageBase != null) {
                            pageInfo.host = parser.pageBase;
                        } else if (AppController.getHsmlParts(controller) != null) {
                            pageInfo.host = AppController.getHsmlParts(controller)[0] + ":" + AppController.getHsmlParts(controller)[1] + ":" + AppController.getHsmlParts(controller)[2] + ":" + AppController.getHsmlParts(controller)[3] + ":" + AppController.getHsmlParts(controller)[4] + ":" + AppController.getHsmlParts(controller)[5];
                            AppController.clearHsmlParts(controller, (String[]) null);
                        } else if (controller.currentPage != null && controller.currentPage.host != null) {
                            pageInfo.host = controller.currentPage.host;
                        } else {
                            pageInfo.host = controller.getSetting("sys-curhost");
                        }

                        // 刷新再处理
                        if (pending.action.equals("refresh")) {
                            if (controller.currentPage.screen.menuOpen || controller.dialogOpen || controller.keyboardOpen) {
                                controller.executeAction("refresh(#system.sys-refresh)");
                                try {
                                    stream.close();
                                } catch (Exception e) {
                                }
                                parser.release();
                                return;
                            }

                            if (!controller.currentPage.url.equals(request.origin.fullUrl) && !controller.currentPage.url.equals(request.altUrl)) {
                                try {
                                    stream.close();
                                } catch (Exception e) {
                                }
                                parser.release();
                                return;
                            }
                        } else if (controller.currentPage != null &&
                                controller.currentPage.screen != null) {
                            // Only non-refresh loads hide the progress alert here.
                            controller.currentPage.screen.hideAlert();
                        }

                        // 清除全局标志
                        if (AppController.enabled) {
                            AppController.enabled = false;
                        }


                        // Checked a final time right before the page is replaced.
                        if (pending.action.equals("refresh")) {
                            if (controller.currentPage.screen.menuOpen || controller.dialogOpen || controller.keyboardOpen) {
                                controller.executeAction("refresh(#system.sys-refresh)");
                                return;
                            }

                            if (!controller.currentPage.url.equals(request.origin.fullUrl) && !controller.currentPage.url.equals(request.altUrl)) {
                                return;
                            }
                        }
                        // 显示页面
                        AppController.showPageFor(controller, pageInfo, pending.action.equals("new"));

                        try {
                            stream.close();
                        } catch (Exception e) {
                        }

                        parser.release();
                    } else {
                        // 解析失败
                        try {
                            stream.close();
                        } catch (Exception e) {
                        }
                        parser.release();
                    }
                    return;
                } else if (!pending.action.equals("refresh")) {
                    // 页面内容为空
                    AppController.showAlertFor(controller, "提示信息",
                            "暂时没有内容，请稍后再试");
                    return;
                } else {
                    return;
                }
            case 101:
                // 重新发送请求
                controller.requestQueue.remove(pending);
                // Resends with the same action, URL, parameters, wait flag and alternate URL, and
                // passes this handler, so the new response returns here.
                controller.enqueueRequest(pending.action, request.origin.fullUrl, request.params, pending.wait, this, request.altUrl, this);
                return;
            case -1:
                // 错误处理
                controller.requestQueue.remove(pending);
                if (error == null) {
                    // With status -1 and no error text, the request is dropped and nothing else happens.
                    break;
                }

                // An error while the splash is still up with host rotation on triggers a reconnect instead of an alert.
                if (AppController.getSplashPage(controller) != null && !AppController.getSplashPage(controller).stopped && AppController.getSplashPage(controller).httpTurn) {
                    controller.reconnect();
                    return;
                } else {
                    // Refresh failures stay silent; only normal loads show the alert.
                    if (!pending.action.equals("refresh")) {
                        AppController.showAlertFor(controller, "提示信息",
                                "当前页面无法打开，请重试，并检查手机信号是否正常，或者退出程序后切换站点后再尝试。");
                    }

                    return;
                }
            default:
                return;
        }

    }
}
