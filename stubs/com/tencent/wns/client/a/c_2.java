// Stand-in for the Tencent WNS SDK's error-message table (com.tencent.wns.client.a, obfuscated c_2).
package com.tencent.wns.client.a;

public class c_2 {
    // message for a WNS result code
    public static String a(int code) {
        switch (code) {
            case 0:
                return "success";
            case 520:
                return "no secure channel";
            case 536:
                return "illegal arguments";
            case 605:
                return "request not sent";
            case 901:
                return "not supported in quick verification mode";
        }
        return "error " + code;
    }
}
