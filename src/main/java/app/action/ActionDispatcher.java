/*
 * Turns a servant's action byte into work posted to a Handler, so servant calls and heartbeats run
 * on that handler's thread, not the caller's. The shared background flag is written only inside
 * posted runnables and read by heartbeat, which builds a HeartbeatRequest and submits it through
 * RequestDispatcher, logging when it is not sent or fails.
 */
package app.action;

import android.os.Handler;

import app.biz.BizServant;
import app.dispatch.RequestDispatcher;
import app.log.Logger;
import app.request.HeartbeatRequest;
import app.request.RequestCallback;

/**
 * Runs a servant's actions on its invoker's handler: 1 and 2 log in, 5 and 6 tell the server the
 * app went to the foreground or background, 7 sends a heartbeat.
 */
public class ActionDispatcher {
    private static final String TAG = "ActionDispatcher";
    private static final ActionDispatcher instance = new ActionDispatcher();

    /**
     * The last state reported: 6 sets it true, 5 sets it false, 7 leaves it. It is volatile
     * because the singleton serves whatever handlers are passed in, so it may be touched from
     * several threads.
     */
    private volatile boolean background = false;

    public static ActionDispatcher getInstance() {
        return instance;
    }

    // false for an unknown action or when the handler's thread has ended
    public boolean dispatch(final byte action, Handler handler, final BizServant servant) {
        switch (action) {
            case 1:
            case 2:
                return handler.post(new Runnable() {
                    @Override
                    public void run() {
                        servant.loginWithTicket();
                    }
                });
            case 5:
            case 6:
            case 7:
                return handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Action 7 only reports, so a plain heartbeat resends the last state; for
                        // example, after 6 then 7, both heartbeats carry background true.
                        if (action != 7) {
                            background = action == 6;
                        }
                        heartbeat(servant.getUserId());
                    }
                });
        }
        return false;
    }

    private void heartbeat(long uid) {
        // The flag is read after the runnable set it, so the request carries the state of this
        // very action.
        HeartbeatRequest request = new HeartbeatRequest(uid, background);
        request.setCallback(new RequestCallback() {
            @Override
            public void onSuccess(long processId, int code, Object data, boolean immediately) {
            }

            @Override
            public void onData(long processId, boolean fromQueue, byte[] content) {
            }

            @Override
            public void onFailure(long processId, int code, String message) {
                // processId is the uid here, as RequestDispatcher passes it.
                Logger.w(TAG, "heartbeat of " + processId + " failed: " + code + " " + message);
            }
        });
        // submit returns false, with no callback, when no server address is set, so this log is
        // the only trace of such a heartbeat.
        if (!RequestDispatcher.getInstance().submit(request)) {
            Logger.w(TAG, "heartbeat of " + uid + " not sent");
        }
    }
}
