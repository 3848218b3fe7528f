// Stand-in for the Tencent WNS SDK's push-register data (com.tencent.wns.ipc.d_2, obfuscated h); it travels as a Bundle.
package com.tencent.wns.ipc.d_2;

import android.os.Bundle;

public class h {
    private static final String ACK = "ack";
    private static final String DEVICE_ID = "device.id";
    private static final String PUSH_FLAGS = "push.flags";

    private final Bundle data;

    public h(Bundle data) {
        this.data = data;
    }

    // ack: register the device for pushes (true) or cancel the registration (false)
    public h(boolean ack, String deviceId, int pushFlags) {
        this(new Bundle());
        data.putBoolean(ACK, ack);
        data.putString(DEVICE_ID, deviceId);
        data.putInt(PUSH_FLAGS, pushFlags);
    }

    public boolean a() {
        return data.getBoolean(ACK);
    }

    // the device's id
    public String b() {
        return data.getString(DEVICE_ID);
    }

    // which pushes the device takes
    public int c() {
        return data.getInt(PUSH_FLAGS);
    }

    public Bundle e() {
        return data;
    }
}
