package app.wns;

import android.app.Activity;
import android.os.Bundle;

import app.biz.BizServant;
import app.config.ConfigManager;
import app.net.UrlResolver;

import com.sydetro.app.model.statemanager.StateManager;
import com.tencent.wns.data.Client;
import com.tencent.wns.ipc.a_2;
import com.tencent.wns.ipc.c_2.b_2;
import com.tencent.wns.ipc.d_2.m;
import com.tencent.wns.ipc.d_2.n;
import com.tencent.wns.service.d_2;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wns客户端基础：客户端信息、服务配置、前后台状态
 */
public class WnsClientBase {
    protected boolean lifecycleRegistered = false;
    protected boolean background = false;
    // Null until a quiet mode is chosen; only then are results tracked.
    protected Boolean quietMode = null;

    private Client client;
    private int startedActivities = 0;
    // the WNS service, null while stopped
    private volatile d_2 service;
    private final AtomicInteger lastKey = new AtomicInteger();

    // Starts the WNS service, which hosts the signed-in user's account servant.
    public void startService() {
        if (service == null) {
            service = new d_2();
        }
    }

    public void stopService(int reason) {
        service = null;
    }

    public boolean isServiceConnected() {
        return service != null;
    }

    //调试地址交给URL解析
    protected void setDebugIp(String ip) {
        UrlResolver.setDebugAddress(ip);
    }

    // into the service's settings, which its servants read
    public void setConfig(String key, String value) {
        ConfigManager.getInstance().getConfig().set(key, value);
    }

    public void initClient(Client client) {
        this.client = client;
    }

    public Client getClient() {
        return client;
    }

    /**
     * Hands the command to the signed-in user's servant (uid 0 when nobody is signed in), which
     * sends it once it holds a ticket; the callback gets the server's answer. Returns the request's
     * key. With the service stopped nothing is sent: the callback gets error 605 and -1 is
     * returned.
     */
    protected int sendRequest(final m request, final b_2 callback) {
        d_2 running = service;
        if (running == null) {
            if (callback != null) {
                n response = new n();
                response.b(605);
                response.a(com.tencent.wns.client.a.c_2.a(605));
                callback.a(request, response);
            }
            return -1;
        }
        StateManager.CurrentUser user = StateManager.getInstance().getCurrentUser();
        int key = lastKey.incrementAndGet();
        request.d(key);
        request.n(background);
        request.m(callback == null);
        running.servant(user == null ? 0 : user.getUid()).transfer(request, new a_2() {
            @Override
            public void a(Bundle result) {
                if (callback != null) {
                    callback.a(request, new n(result));
                }
            }
        });
        return key;
    }

    /**
     * Called with true when an activity starts and false when one stops; the second argument tells
     * whether the app comes back from the background or goes to it, which the servant then tells
     * the server.
     */
    protected void setForeground(boolean foreground, boolean wasBackground) {
        startedActivities += foreground ? 1 : -1;
        d_2 running = service;
        BizServant servant = running == null ? null : running.servant();
        if (wasBackground && servant != null) {
            if (foreground) {
                servant.notifyForeground();
            } else {
                servant.notifyBackground();
            }
        }
    }

    // Asked before the stop is counted: the app goes to background when the stopping activity is
    // the last started one and it is not only being re-created.
    protected boolean isBackground(Activity activity) {
        return startedActivities <= 1 && !activity.isChangingConfigurations();
    }
}
