package unnamed;

public final class TaskRunner {
    private ProgressListener listener;

    public TaskRunner(ProgressListener listener) {
        this.listener = listener;
    }

    public TaskRunner() {
        this.listener = null;
    }

    public final void start(String key, String plain) {
        Thread thread = new TaskThread(this, key, plain);
        notifyStatus("请等待", 0);
        thread.start();
    }

    private void notifyStatus(String statusDesc, int statusCode) {
        if (statusDesc == null) {
            return;
        }
        if (listener != null) {
            listener.showSendResult(statusCode);
        }
    }

    static void forwardStatus(TaskRunner runner, String statusDesc, int statusCode) {
        runner.notifyStatus(statusDesc, statusCode);
    }
}
