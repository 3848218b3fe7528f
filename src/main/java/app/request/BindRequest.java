package app.request;

/**
 * Binds bindUid to the uid for pushes ("wnscloud.bind"), or drops the binding ("wnscloud.unbind").
 */
public class BindRequest extends Request {
    public BindRequest(long uid, String bindUid, String cmd, int timeoutMs) {
        super(uid, cmd, null);
        fields.addProperty("bind_uid", bindUid);
        setTimeout(timeoutMs);
    }
}
