package app.request;

import com.tencent.wns.data.B2Ticket;

/**
 * Asks for the uid's login ticket; the answer is a B2Ticket.
 */
public class TicketRequest extends Request {
    public TicketRequest(long uid, RequestCallback callback) {
        super(uid, "wnscloud.ticket", B2Ticket.class);
        fields.addProperty("uid", uid);
        setCallback(callback);
    }
}
