package app.stat;

import android.content.Context;

import com.tencent.wns.data.Client;

/**
 * Statistics record of the configured WNS client. No statistics are collected.
 */
public class ClientRecorder {
    public static void record(Context context, Client client) {
    }
}
