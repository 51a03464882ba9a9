package unnamed;

/**
 * 页面会话回调
 */
final class SessionCallback implements Callback {

    private final AppController controller;

    /**
     * 构造函数
     * @param appController 应用控制器
     */
    SessionCallback(AppController appController) {
        this.controller = appController;
    }

    /**
     * 回调触发
     */
    public final void onTaskDone(Message message) {
        if (message != null) {
            PageInfo pageInfo;
            // Only pages still pending are handled; each is removed so a message is processed only
            // once.
            if ((pageInfo = (PageInfo) AppController.getPendingPages(controller).get(message.payload)) == null) {
                return;
            }

            AppController.getPendingPages(controller).remove(message.payload);
            // While overlays are open the page is shown with the message title, and a pending
            // refresh waits.
            if (pageInfo.page.menuOpen || controller.dialogOpen || controller.keyboardOpen) {
                AppController.showPageWithTitle(controller, message.code, pageInfo);
                return;
            }

            if (pageInfo.refreshPending) {
                // The flag is cleared before the refresh so the refresh runs only once.
                pageInfo.refreshPending = false;
                AppController.getInstance().openUrlInternal(pageInfo.url, (ForwardCipher) null, false, "refresh");
            }
        }

    }
}
