package app.wns;

/**
 * WNS客户端
 */
public class WnsClient extends WnsClientImpl implements com.tencent.wns.client.b.c_2 {

}
