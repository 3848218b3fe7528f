/*
 * Drives WnsObserver.update with Android Messages and checks that each message code becomes one
 * typed callback, in order. The callback's arguments come from arg1, arg2 and the Bundle keys
 * event.extra and event.extra2. Each override below appends a readable line to calls, so the whole
 * mapping is checked with one list comparison.
 */
package app.wns;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Message;

import com.sydetro.app.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WnsObserverTest extends AppTestCase {
    /**
     * The log of callback lines in the order they fired; the final assertion compares all of it.
     */
    private final List<String> calls = new ArrayList<>();
    private final WnsObserver observer = new WnsObserver() {
        @Override public void onReady() { calls.add("ready"); }
        @Override public void onStatus(int status) { calls.add("status " + status); }
        @Override public void onResult(int cmd, int result) { calls.add("result " + cmd + " " + result); }
        @Override public void onProgress(int cmd, long seqno) { calls.add("progress " + cmd + " " + seqno); }
        @Override public void onMessage(int cmd, String msg) { calls.add("message " + cmd + " " + msg); }
        @Override public void onDataNotify(int type, String data, String extra) { calls.add("data " + type + " " + data + " " + extra); }
        @Override public void onTick(long uptime) { calls.add("tick " + uptime); }
        @Override public void onCountEvent(long minutes, int count) { calls.add("count " + minutes + " " + count); }
        @Override public void onTransfer(long bytes, int total, String controller) { calls.add("transfer " + bytes + " " + total + " " + controller); }
        @Override public void onRawMessage(Message msg) { calls.add("raw " + msg.what); }
        @Override public void onErrorCode(String type, int code) { calls.add("error " + type + " " + code); }
        @Override public void onExtraMap(Map extra) { calls.add("map " + extra); }
    };

    /**
     * Builds a Message with the given what, arg1 and arg2 plus an optional data Bundle, and passes
     * it to update with a null first argument.
     */
    private void feed(int what, int arg1, int arg2, Bundle data) {
        Message msg = Message.obtain(null, what, arg1, arg2);
        msg.setData(data);
        observer.update(null, msg);
    }

    @Test
    public void eachMessageBecomesItsTypedCallback() {
        Bundle text = new Bundle();
        text.putString("event.extra", "hello");
        text.putString("event.extra2", "x");
        Bundle number = new Bundle();
        number.putLong("event.extra", 42);
        number.putString("event.extra2", "ctl");
        Bundle map = new Bundle();
        HashMap<String, String> extra = new HashMap<>();
        extra.put("k", "v");
        map.putSerializable("event.extra", extra);

        // The expected mapping, traced: 14 is ready, 4 gives status from arg1 (3), and 6 gives
        // result from arg1 and arg2 (7 8). 8 gives progress with arg1 and the long extra (2 42),
        // and 9 gives message with arg1 and the string extra.
        feed(14, 0, 0, null);
        feed(4, 3, 0, null);
        feed(6, 7, 8, null);
        feed(8, 2, 0, number);
        feed(9, 5, 0, text);
        // 11 gives data with arg1, extra and extra2 (1 hello x), 10 gives tick from the long extra
        // (42), and 13 gives count with the long extra and then arg1 (42 6).
        feed(11, 1, 0, text);
        feed(10, 0, 0, number);
        feed(13, 6, 0, number);
        // 7 gives transfer with the long extra, arg1 and extra2 (42 9 ctl). With no Bundle it
        // still fires, using 0 and an empty controller, which yields "transfer 0 1 ".
        feed(7, 9, 0, number);
        feed(7, 1, 0, null);
        // 5 gives error with the string extra as type and arg1 as code, 1 passes the serialized
        // map, and an unknown code (99) reaches onRawMessage.
        feed(5, 404, 0, text);
        feed(1, 0, 0, map);
        feed(99, 0, 0, null);
        // An argument that is not a Message produces no callback, so the expected list ends at
        // "raw 99".
        observer.update(null, "not a message");

        assertEquals(Arrays.asList("ready", "status 3", "result 7 8", "progress 2 42", "message 5 hello", "data 1 hello x",
                "tick 42", "count 42 6", "transfer 42 9 ctl", "transfer 0 1 ", "error hello 404", "map {k=v}", "raw 99"), calls);
    }
}
