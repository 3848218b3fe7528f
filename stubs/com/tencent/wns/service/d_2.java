// Stand-in for the Tencent WNS SDK's service (com.tencent.wns.service, obfuscated d_2): it hosts the account servant
// (the app's own app.biz.BizServant) of the user and hands results to their listeners.
package com.tencent.wns.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import app.biz.BizServant;

import com.tencent.wns.ipc.a_2;
import com.tencent.wns.ipc.d_2.n;

/**
 * The hosted servant's state is saved (its toString) whenever it reports a change with j(), and a
 * servant asked for again by the same uid comes back from it with BizServant.recover.
 */
public class d_2 {
    private static final String PREFS = "wns.service";
    private static final String SAVED = "servant";

    private BizServant servant;

    // the servant of uid: the hosted one, else the saved one recovered, else a new one
    public synchronized BizServant servant(long uid) {
        if (servant == null || servant.getUserId() != uid) {
            SharedPreferences prefs = prefs();
            String saved = prefs == null ? null : prefs.getString(SAVED, null);
            BizServant recovered = saved != null && saved.startsWith(uid + ";") ? BizServant.recover(this, saved) : null;
            servant = recovered != null ? recovered : BizServant.create(this, uid, false);
        }
        return servant;
    }

    // the hosted servant, null before any
    public synchronized BizServant servant() {
        return servant;
    }

    // the hosted servant's state changed: save it
    public void j() {
        BizServant hosted = servant();
        SharedPreferences prefs = prefs();
        if (hosted != null && prefs != null) {
            prefs.edit().putString(SAVED, hosted.toString()).apply();
        }
    }

    // fills result with the codes and message and hands it to listener
    public static void a(n result, int code, int bizCode, String message, a_2 listener) {
        if (listener == null) {
            return;
        }
        result.b(code);
        result.c(bizCode);
        result.a(message);
        try {
            listener.a(result.e());
        } catch (RemoteException e) {
            Log.w("WnsService", "result of " + code + " not delivered", e);
        }
    }

    private static SharedPreferences prefs() {
        Context context = com.tencent.base.a_2.a();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
