// Stand-in for the Tencent WNS SDK's result listener of the service (com.tencent.wns.ipc, obfuscated a_2).
package com.tencent.wns.ipc;

import android.os.Bundle;
import android.os.RemoteException;

public interface a_2 {
    // receives a result as its Bundle (see com.tencent.wns.ipc.d_2.n)
    void a(Bundle result) throws RemoteException;
}
