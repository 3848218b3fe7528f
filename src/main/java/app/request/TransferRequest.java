package app.request;

import QMF_PROTOCAL.QmfDownstream;

/**
 * Registers the device for pushes to the uid (ack), or cancels the registration. The answer is a
 * QmfDownstream whose data, on a register, is the WnsCmdPushRegisterRsp with the new push token.
 */
public class TransferRequest extends Request {
    public TransferRequest(long uid, boolean ack, int timeoutMs, RequestCallback callback, short scene, String bindUid,
                           String deviceId, int pushFlags) {
        super(uid, "wnscloud.push.register", QmfDownstream.class);
        fields.addProperty("ack", ack);
        fields.addProperty("scene", scene);
        fields.addProperty("bind_uid", bindUid);
        fields.addProperty("device_id", deviceId);
        fields.addProperty("push_flags", pushFlags);
        setTimeout(timeoutMs);
        setCallback(callback);
    }
}
