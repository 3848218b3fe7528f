package app.request;

/**
 * Tells the server the uid's ticket is in use and whether the app is in the background.
 */
public class HeartbeatRequest extends Request {
    public HeartbeatRequest(long uid, boolean background) {
        super(uid, "wnscloud.heartbeat", null);
        fields.addProperty("background", background);
    }
}
