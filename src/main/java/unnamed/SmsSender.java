/*
 * Starts one SmsThread for each send and passes status codes to an optional listener;
 * forwardStatus gives static access to the private notifier.
 */
package unnamed;

public final class SmsSender {
    private ProgressListener listener;

    public SmsSender(ProgressListener listener) {
        this.listener = listener;
    }

    public SmsSender() {
        this.listener = null;
    }

    public final void start(String number, String text) {
        Thread thread = new SmsThread(this, number, text);
        notifyStatus("请等待", 0);
        thread.start();
    }

    private void notifyStatus(String statusDesc, int statusCode) {
        // A null description drops the notice; only the code reaches the listener, and with no
        // listener nothing happens.
        if (statusDesc == null) {
            return;
        }
        if (listener != null) {
            listener.showSendResult(statusCode);
        }
    }

    static void forwardStatus(SmsSender sender, String statusDesc, int statusCode) {
        sender.notifyStatus(statusDesc, statusCode);
    }
}
