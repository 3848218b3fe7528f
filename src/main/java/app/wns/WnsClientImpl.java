/*
 * Wraps the WNS service for an app. a(Application, creator) builds a Client from the creator's
 * values in both branches; only the branch logged as the main process also tracks foreground and
 * background, sets the debug server and starts the service, while the other branch just hands a
 * checked Client to com.tencent.wns.service.a_2.a. checkClient runs before the Client is recorded
 * or passed on, so a bad value throws before any side effect. Requests go through a(cmd, timeout,
 * buff, retryTimes, callback), which either sends them with sendRequest or answers the callback at
 * once with an error response.
 */
package app.wns;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.env.EnvSetup;
import app.net.UrlResolver;
import app.stat.ClientRecorder;
import app.stat.ResultTracker;

import com.tencent.wns.client.b.f_2;
import com.tencent.wns.data.Client;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wns客户端基类
 */
public class WnsClientImpl extends WnsClientBase implements f_2 {
    private int status = 0;

    //启动Wns客户端
    public void startWns() {
        //启动wns
        startService();
    }

    /**
     * Forwards the reason code unchanged to stopService.
     */
    @Override
    public void a(int reason) {
        stopService(reason);
    }

    //Wns服务调试接口
    public void setDebugServer(String server, int port) {
        // && binds tighter than ||, so a null server passes while the port is within 0..65535; a
        // 300-character host or port 70000 throws before anything is set.
        if (server != null && server.length() > 256 || port < 0 || port > 65535) {
            throw new IllegalArgumentException("host  or port is illegal , host = " + server + ", port=" + port);
        }

        String ip = TextUtils.isEmpty(server) ? null : (server + ":" + port);
        //输出调用信息
        com.tencent.wns.client.c.a_2.c("WnsClient", "Set Debug Server => " + ip);
        //设置调试IP地址
        setDebugIp(ip);

        // setDebugIp always gets the value; it is also pushed as the "wns.debug.ip" config only
        // when the service is already connected.
        if (isServiceConnected()) {
            setConfig("wns.debug.ip", ip);
        }
    }

    @Override
    public URL a(String url) throws MalformedURLException {
        //解析为URL
        return UrlResolver.resolve(url);
    }

    /*配置并启动Wns客户端*/
    public void startClient(int appid, String appVersion, String channelId, boolean isQuickVerification, int whichDns) {
        com.tencent.wns.client.c.a_2.b("WnsClient", "appid=" + appid + ",appVersion=" + appVersion + ",channelId=" + channelId
                + ",isQuickVerification=" + isQuickVerification + ",whichDns=" + whichDns);

        //客户端信息
        Client client = new Client();
        // The non-main-process branch of a(Application, ...) repeats this same setter sequence,
        // including the fixed 7 passed to b, so the two places must change together.
        client.a(appid);
        client.b(appVersion);
        client.c(channelId);
        client.b(7);
        client.a(isQuickVerification);
        client.c(whichDns);
        //检查客户端
        checkClient(client);//对配置的信息进行检查
        //记录客户端信息
        ClientRecorder.record(com.tencent.base.a_2.a(), client);
        //记录在Wns服务中
        com.tencent.wns.service.a_2.a(client);

        initClient(client);
    }

    @Override
    public void a(Application application, com.tencent.wns.client.b.d_2 creator) {
        com.tencent.base.a_2.a(application);
        EnvSetup.setup();

        if (com.tencent.base.a.a_2.a(application)) {
            com.tencent.wns.client.c.a_2.b("WnsClient", "init in main process");

            // registerActivityLifecycleCallbacks exists only from API 14; on older versions no
            // foreground tracking is set up.
            if (Build.VERSION.SDK_INT >= 14) {
                lifecycleRegistered = true;
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        // Passes the flag saved at the last stop, then clears it, so only the
                        // first start after going to background reports true.
                        setForeground(true, background);
                        background = false;
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // The flag is computed before setForeground so that this stop reports the
                        // new state.
                        background = isBackground(activity);
                        setForeground(false, background);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
            }

            //配置Client参数
            startClient(creator.a(), creator.b(), creator.c(), creator.d(), creator.e());
            //设置调试服务器
            setDebugServer(creator.f(), creator.g());
            //启动Wns服务
            startWns();
        } else {
            com.tencent.wns.client.c.a_2.b("WnsClient", "initAndStartWns appid=" + creator.a() + ",appVersion=" + creator.b() + ",channelId=" + creator.c()
                    + ",isQuickVerification=" + creator.d() + ",whichDns=" + creator.e());


            // Same Client setup as startClient, but with no recording, initClient, debug server or
            // startWns.
            Client client = new Client();
            client.a(creator.a());
            client.b(creator.b());
            client.c(creator.c());
            client.b(7);
            client.a(creator.d());
            client.c(creator.e());
            checkClient(client);
            com.tencent.wns.service.a_2.a(client);
        }
    }

    //检查客户端
    private void checkClient(Client client) {
        // A null Client throws; client.d() or client.c() longer than 256 characters throws with
        // the messages shown.
        if (client == null) {
            throw new NullPointerException("Client is null");
        }
        if (client.d() != null && client.d().length() > 256) {
            throw new IllegalArgumentException("app channelId len > 256 bytes");
        }
        if (client.c() != null && client.c().length() > 256) {
            throw new IllegalArgumentException("app version len > 256 bytes");
        }
    }

    /**
     * Returns the key from sendRequest for a valid request; otherwise returns -1 after passing an
     * error response to callback synchronously.
     */
    @Override
    public int a(final String cmd, final int timeout, final byte[] buff,
                 final int retryTimes, final com.tencent.wns.client.b.a_2.a_3 callback) {
        int key = -1;

        // When getClient().f() is true no request is sent: the callback gets code 901 at once, and
        // a null callback makes the call throw instead.
        if (getClient().f()) {
            if (callback == null) {
                throw new IllegalArgumentException("quick verification mode does not support the operation, cmd=" + cmd + ",timeout=" + timeout +
                        ",buff.len=" + (buff != null ? buff.length : null));
            }

            com.tencent.wns.ipc.d_2.n response = new com.tencent.wns.ipc.d_2.n();
            response.b(901);
            response.a(com.tencent.wns.client.a.c_2.a(response.j()));
            callback.a(response);
        } else if (!TextUtils.isEmpty(cmd) && !cmd.trim().startsWith("wnscloud") && !cmd.trim().startsWith("wnstest")
                && (cmd.length() <= 256) && (timeout >= 0) && (buff == null || buff.length <= 512 * 1024)) {
            //命令参数合法
            com.tencent.wns.ipc.d_2.m request = new com.tencent.wns.ipc.d_2.m();
            // Reached only when cmd is non-empty, does not start with "wnscloud" or "wnstest"
            // after trimming and is at most 256 chars, timeout is non-negative, and buff is null
            // or at most 524288 bytes.
            request.a(cmd);
            request.b(timeout);
            request.a(buff);
            request.c(retryTimes);

            com.tencent.wns.ipc.c_2.b_2 callbackImpl = null;
            if (callback != null) {
                callbackImpl = new com.tencent.wns.ipc.c_2.b_2() {
                    @Override
                    public void a(com.tencent.wns.ipc.d_2.m request, com.tencent.wns.ipc.d_2.n response) {
                        // Results are counted only when com.tencent.base.a_2.a() is non-null and
                        // quietMode is explicitly false. Code 5 counts as a hit and any other code
                        // as a miss. The callback runs either way.
                        if (com.tencent.base.a_2.a() != null) {
                            if (quietMode != null && !quietMode) {
                                if (response.a() != 5 && response.a() != 5) {
                                    ResultTracker.recordMiss();
                                } else {
                                    ResultTracker.recordHit();
                                }
                            }
                        }

                        callback.a(response);
                    }
                };
            }

            key = sendRequest(request, callbackImpl);
        } else {
            // Any failed check ends here: cmd "wnstest.ping" or a 600 KB buff gives the callback
            // code 536, or throws if callback is null.
            if (callback == null) {
                throw new IllegalArgumentException("args illegal, cmd=" + cmd + ",timeout=" + timeout +
                        ",buff.len=" + (buff != null ? buff.length : null));
            }

            //构建响应数据
            com.tencent.wns.ipc.d_2.n response = new com.tencent.wns.ipc.d_2.n();
            response.b(536);
            response.a(com.tencent.wns.client.a.c_2.a(response.j()));
            callback.a(response);
        }

        return key;
    }
}
