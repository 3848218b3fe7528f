// Stand-in for the Tencent WNS SDK's transfer response (com.tencent.wns.ipc.d_2, obfuscated n); it travels as a Bundle.
package com.tencent.wns.ipc.d_2;

import android.os.Bundle;

/**
 * b(int) / j(): the WNS result code; c(int) / a(): the business code; a(String): the message;
 * a(byte[]) / f(): the answer data; b(boolean): whether it came at once; a(boolean): whether it
 * carries a complete answer.
 */
public class n {
    private static final String WNS_CODE = "wns.code";
    private static final String BIZ_CODE = "biz.code";
    private static final String MESSAGE = "message";
    private static final String DATA = "data";
    private static final String AT_ONCE = "at.once";
    private static final String COMPLETE = "complete";

    private final Bundle bundle;

    public n() {
        this(new Bundle());
    }

    // a response sent as e()
    public n(Bundle bundle) {
        this.bundle = bundle;
    }

    public void b(int code) {
        bundle.putInt(WNS_CODE, code);
    }

    public void c(int code) {
        bundle.putInt(BIZ_CODE, code);
    }

    public void a(String message) {
        bundle.putString(MESSAGE, message);
    }

    public void a(byte[] data) {
        bundle.putByteArray(DATA, data);
    }

    public void b(boolean atOnce) {
        bundle.putBoolean(AT_ONCE, atOnce);
    }

    public void a(boolean complete) {
        bundle.putBoolean(COMPLETE, complete);
    }

    public int j() {
        return bundle.getInt(WNS_CODE);
    }

    public int a() {
        return bundle.getInt(BIZ_CODE);
    }

    public byte[] f() {
        return bundle.getByteArray(DATA);
    }

    public Bundle e() {
        return bundle;
    }
}
