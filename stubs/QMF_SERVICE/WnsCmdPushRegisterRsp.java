// Stand-in for the Tencent WNS SDK's push-register answer (QMF_SERVICE.WnsCmdPushRegisterRsp).
package QMF_SERVICE;

public class WnsCmdPushRegisterRsp {
    // the push token the server issued
    public String b;
}
