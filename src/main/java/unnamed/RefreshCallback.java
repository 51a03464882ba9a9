package unnamed;

/**
 * 页面定时刷新回调
 */
final class RefreshCallback implements Callback {

    /**
     * Owner of the table of pages waiting to be refreshed.
     */
    private final AppController controller;

    /**
     * 构造函数
     * @param appController 应用控制器
     */
    RefreshCallback(AppController appController) {
        this.controller = appController;
    }

    /**
     * 回调触发
     */
    public final void onTimeout(Message message) {
        // A null message does nothing.
        if (message != null) {
            PageInfo pageInfo;
            // Only pages still pending are handled; each is removed so a message is processed only
            // once.
            if ((pageInfo = (PageInfo) AppController.getRefreshPages(controller).get(message.payload)) == null) {
                return;
            }

            AppController.getRefreshPages(controller).remove(message.payload);
            // While overlays are open the refresh is scheduled again after the same delay, so a
            // pending refresh waits.
            if (pageInfo.screen.menuOpen || controller.dialogOpen || controller.keyboardOpen) {
                AppController.scheduleRefreshFor(controller, message.delay, pageInfo);
                return;
            }

            // A page without autoRefresh is only taken out of the pending table. It is not
            // reloaded.
            if (pageInfo.autoRefresh) {
                // The flag is cleared before the refresh so the refresh runs only once.
                pageInfo.autoRefresh = false;
                AppController.getInstance().openUrlInternal(pageInfo.url, null, false, "refresh");
            }
        }

    }
}
