// Stand-in for the Tencent WNS SDK's login ticket (com.tencent.wns.data.B2Ticket), decoded from the stand-in server's JSON.
package com.tencent.wns.data;

public class B2Ticket {
    private long uid;
    private String ticket;

    // the ticket, sent with every later request of its uid
    public String a() {
        return ticket;
    }

    // the uid the ticket was issued for
    public long b() {
        return uid;
    }
}
