package app.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A looper thread, started on construction, whose Handler passes every message to the given
 * callback.
 */
public class BizInvoker {
    private final HandlerThread thread;
    private final Handler handler;

    /**
     * @param daemon   whether the thread lets the process end while it runs
     * @param priority the thread's priority as android.os.Process counts it (0 default)
     */
    public BizInvoker(String name, boolean daemon, int priority, Handler.Callback callback) {
        thread = new HandlerThread(name, priority);
        thread.setDaemon(daemon);
        thread.start();
        handler = new Handler(thread.getLooper(), callback);
    }

    public Handler getHandler() {
        return handler;
    }

    public Thread getThread() {
        return thread;
    }
}
