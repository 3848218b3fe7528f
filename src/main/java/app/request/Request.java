package app.request;

import com.google.gson.JsonObject;

/**
 * A WNS command of one uid, sent by RequestDispatcher: its fields go as a JSON object and the
 * answer's data is decoded into the answer type (none when null).
 */
public class Request {
    private final long uid;
    private final String command;
    private final Class<?> answerType;
    protected final JsonObject fields = new JsonObject();
    private int timeout = 60 * 1000;
    private byte priority = 5;
    private RequestCallback callback;

    public Request(long uid, String command, Class<?> answerType) {
        this.uid = uid;
        this.command = command;
        this.answerType = answerType;
    }

    public long getUid() {
        return uid;
    }

    public String getCommand() {
        return command;
    }

    public Class<?> getAnswerType() {
        return answerType;
    }

    public JsonObject getFields() {
        return fields;
    }

    public int getTimeout() {
        return timeout;
    }

    // ms, 0 for none
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public byte getPriority() {
        return priority;
    }

    // 1 (lowest) to 10, as a thread's priority
    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public RequestCallback getCallback() {
        return callback;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }
}
