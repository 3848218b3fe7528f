package app.wns;

import android.app.Activity;

import app.net.UrlResolver;

import com.tencent.wns.data.Client;
import com.tencent.wns.ipc.c_2.b_2;
import com.tencent.wns.ipc.d_2.m;
import com.tencent.wns.ipc.d_2.n;

import java.util.HashMap;
import java.util.Map;

/**
 * Wns客户端基础：客户端信息、服务配置、前后台状态
 */
public class WnsClientBase {
    protected boolean lifecycleRegistered = false;
    protected boolean background = false;
    // Null until a quiet mode is chosen; only then are results tracked.
    protected Boolean quietMode = null;

    private Client client;
    private final Map<String, String> config = new HashMap<>();
    private int startedActivities = 0;

    /**
     * No WNS service is started yet (the service channel is not written), so the client stays
     * unconnected and isServiceConnected() is false.
     */
    public void startService() {
    }

    public void stopService(int reason) {
    }

    public boolean isServiceConnected() {
        return false;
    }

    //调试地址交给URL解析
    protected void setDebugIp(String ip) {
        UrlResolver.setDebugAddress(ip);
    }

    public void setConfig(String key, String value) {
        config.put(key, value);
    }

    public void initClient(Client client) {
        this.client = client;
    }

    public Client getClient() {
        return client;
    }

    /**
     * Nothing is sent: the service channel does not exist yet. The callback gets error 605 and -1
     * is returned.
     */
    protected int sendRequest(m request, b_2 callback) {
        if (callback != null) {
            n response = new n();
            response.b(605);
            response.a(com.tencent.wns.client.a.c_2.a(605));
            callback.a(request, response);
        }
        return -1;
    }

    // Called with true when an activity starts and false when one stops.
    protected void setForeground(boolean foreground, boolean wasBackground) {
        startedActivities += foreground ? 1 : -1;
    }

    // Asked before the stop is counted: the app goes to background when the stopping activity is
    // the last started one and it is not only being re-created.
    protected boolean isBackground(Activity activity) {
        return startedActivities <= 1 && !activity.isChangingConfigurations();
    }
}
