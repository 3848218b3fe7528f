// Stand-in for the Tencent WNS SDK's downstream packet (QMF_PROTOCAL.QmfDownstream): the server's answer to a
// transferred command, decoded from the stand-in server's JSON.
package QMF_PROTOCAL;

public class QmfDownstream {
    // the request's sequence number
    public int a;
    // the server's number of this answer
    public long b;
    // the WNS result code
    public int c;
    // the business code of the command's answer
    public int d;
    // the command's answer data
    public byte[] f;
    // the message of the command's answer
    public String h;
    // the uid the answer is for
    public long i;
}
