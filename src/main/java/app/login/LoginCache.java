package app.login;

import com.tencent.wns.data.B2Ticket;

import java.util.HashMap;
import java.util.Map;

/**
 * The login tickets of this process, by account (the uid as text).
 */
public class LoginCache {
    private static final Map<String, B2Ticket> tickets = new HashMap<>();

    // whether the account holds a ticket issued for uid
    public static synchronized boolean hasTicket(String account, long uid) {
        B2Ticket ticket = tickets.get(account);
        return ticket != null && ticket.b() == uid;
    }

    /**
     * Keeps the ticket of uid; with replace false a ticket already held stays. A null ticket
     * keeps nothing.
     */
    public static synchronized void saveTicket(long uid, B2Ticket ticket, boolean replace) {
        String account = String.valueOf(uid);
        if (ticket != null && (replace || !tickets.containsKey(account))) {
            tickets.put(account, ticket);
        }
    }

    // the ticket of uid, null when none
    public static synchronized B2Ticket getTicket(long uid) {
        return tickets.get(String.valueOf(uid));
    }

    public static synchronized void removeTicket(long uid) {
        tickets.remove(String.valueOf(uid));
    }
}
