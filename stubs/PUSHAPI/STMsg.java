// Stand-in for the Tencent WNS SDK's push message (PUSHAPI.STMsg).
package PUSHAPI;

public class STMsg {
    // when the message was sent, ms
    public long b;
    // the message content
    public byte[] e;
}
