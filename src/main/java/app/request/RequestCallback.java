package app.request;

/**
 * The answer to a request. processId is the uid the request was made for.
 */
public interface RequestCallback {
    /**
     * @param data        the decoded answer, null when it has none or cannot be decoded
     * @param immediately whether the answer came at once, in the exchange of the request
     */
    void onSuccess(long processId, int code, Object data, boolean immediately);

    /**
     * Answer data that came by itself, not as the answer of an exchange.
     */
    void onData(long processId, boolean fromQueue, byte[] content);

    void onFailure(long processId, int code, String message);
}
