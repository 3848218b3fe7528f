/*
 * Turns Observable notifications into typed callbacks. update accepts only android.os.Message
 * data, picks the handler by msg.what, and takes its arguments from arg1, arg2 and the
 * "event.extra" and "event.extra2" Bundle entries. Subclasses implement all twelve abstract
 * handlers.
 */
package app.wns;

import android.os.Message;

import app.log.Logger;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * WnsObserver将被观察者Wns传递的消息做回调
 * 对于消息传递的发起者Wns，WnsObserver就相对于被通知这一方，
 * 实现更新方法，随着被观察者的状态改变而做相关处理
 */
public abstract class WnsObserver implements Observer {
    @Override
    public void update(Observable observable, Object data) {
        // Data that is not a Message, null included, is only logged at level 4 and then dropped.
        if (data == null || !(data instanceof Message)) {
            Logger.log(4, "WnsObserver", "recv notify  data invalid " + data, null);
            return;
        }

        Message msg = (Message) data;
        // peekData returns null instead of creating a Bundle, so each read below has a fallback.
        // The class loader is set first so the Bundle can unparcel the app's own classes, such as
        // the Serializable map read for event 1.
        if (msg.peekData() != null) {
            msg.peekData().setClassLoader(getClass().getClassLoader());
        }

        int eventId = msg.what;
        int arg1 = msg.arg1;
        int arg2 = msg.arg2;

        //做回调
        switch (eventId) {
            case 9://Wns消息
                onMessage(arg1, msg.peekData() != null ? msg.peekData().getString("event.extra") : null);
                break;
            // The default label sits mid-switch but still catches only ids that match no case,
            // e.g. what 3 goes to onRawMessage with the whole Message.
            default://原始消息
                onRawMessage(msg);
                break;
            case 11:
                onDataNotify(msg.arg1, msg.peekData() == null ? null : msg.peekData().getString("event.extra")
                        , msg.peekData() != null ? msg.peekData().getString("event.extra2") : null);
                break;
            case 6:
                onResult(arg1, arg2);
                break;
            case 4:
                onStatus(arg1);
                break;
            case 7:
                // Without a Bundle, numbers default to 0L and strings to null, except this
                // controller argument, which defaults to "".
                onTransfer(msg.peekData() == null ? 0L : msg.peekData().getLong("event.extra"),
                        arg1, msg.peekData() == null ? "" : msg.peekData().getString("event.extra2"));
                break;
            case 14:
                onReady();
                break;
            case 8:
                onProgress(arg1, msg.peekData() != null ? msg.peekData().getLong("event.extra") : 0L);
                break;
            case 1:
                // The raw cast is unchecked, so a Serializable under "event.extra" that is not a
                // Map throws ClassCastException here.
                onExtraMap(msg.peekData() != null ? (Map) msg.peekData().getSerializable("event.extra") : null);
                break;
            case 10:
                onTick(msg.peekData() != null ? msg.peekData().getLong("event.extra") : 0L);
                break;
            case 5:
                onErrorCode(msg.peekData() != null ? msg.peekData().getString("event.extra") : null, arg1);
                break;
            case 13:
                onCountEvent(msg.peekData() != null ? msg.peekData().getLong("event.extra") : 0L, arg1);
                break;
        }
    }

    /**
     * Wns服务就绪的回调
     */
    public abstract void onReady();

    /**
     * Wns链接状态改变的回调
     *
     * @param status 状态
     */
    public abstract void onStatus(int status);

    /**
     * 回调客户端应用层命令的返回结果
     *
     * @param cmd    命令
     * @param result 返回结果
     */
    public abstract void onResult(int cmd, int result);

    /**
     * 收到部分结果
     */
    public abstract void onProgress(int cmd, long seqno);

    public abstract void onMessage(int cmd, String msg);

    public abstract void onDataNotify(int type, String data, String extra);

    public abstract void onTick(long uptime);

    public abstract void onCountEvent(long minutes, int count);

    public abstract void onTransfer(long bytes, int total, String controller);

    /**
     * Receives every Message whose what is not one of the handled ids 1, 4–11, 13 or 14.
     */
    public abstract void onRawMessage(Message msg);

    public abstract void onErrorCode(String type, int code);

    public abstract void onExtraMap(Map extra);
}
