/*
 * Runs one account's session work on a single invoker thread. Login, bind or unbind, push-register
 * transfers and generic transfers are queued as handler messages or runnables, run on that thread,
 * and submitted to RequestDispatcher with callbacks that report results back to listeners. Most
 * paths first call loginWithTicket, which submits a TicketRequest and blocks up to 90 s on
 * loginLock until onLoginResult sets loginDone and notifies. Bind and register each refuse
 * overlapping calls through a pending flag that the shown exit paths and callbacks clear. The
 * account is written to and read back from a semicolon-separated string of user id, bind uid,
 * ready flag and push token, partly kept in BizSession statics.
 */
package app.biz;

import PUSHAPI.STMsg;

import QMF_PROTOCAL.QmfDownstream;

import QMF_SERVICE.WnsCmdPushRegisterRsp;

import app.thread.BizInvoker;
import app.request.BindRequest;
import app.request.RequestCallback;
import app.request.TicketRequest;
import app.request.TransferRequest;
import app.dispatch.RequestDispatcher;
import app.codec.ProtoDecoder;
import app.login.LoginCache;
import app.config.ConfigManager;
import app.log.Logger;
import app.action.ActionDispatcher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.ipc.d_2.h;
import com.tencent.wns.ipc.d_2.i;
import com.tencent.wns.ipc.d_2.m;
import com.tencent.wns.ipc.d_2.n;
import com.tencent.wns.service.d_2;
import com.tencent.wns.service.e_2;

import java.util.List;

public class BizServant
{
    /**
     * Set while a transfer from executeTransfer is outstanding; a second call in that time is
     * answered with 605 at once instead of waiting.
     */
    private volatile boolean registerPending;
    /**
     * Same guard for bind and unbind requests built by executeBind.
     */
    private volatile boolean bindPending;

    /**
     * Shared by every instance; login reads and sets it under the class lock to choose between
     * action 1 and action 2.
     */
    public static volatile boolean inProgress = false;

    protected d_2 service;
    protected String logTag = "Biz.X";
    protected volatile boolean ready = false;
    protected long userId = 0;
    protected volatile boolean restored = false;
    protected volatile boolean loginDone = false;
    protected volatile LoginState loginState = LoginState.NotDone;
    protected final Object loginLock = new Object();
    /**
     * Time of the last ticket failure with code 2103. It starts 60 s in the past so the very first
     * requestTicket does not sleep.
     */
    private volatile long lastLoginFailTime = -60 * 1000;

    /**
     * The shown code only moves this to Success, when a register transfer returns a reply.
     */
    private static enum LoginState
    {
        NotDone,
        Doing,
        Success,
        Failed,
    }

    /**
     * Runs on the invoker thread and maps message codes: 0 runs loginWithTicket, 1 runs a transfer
     * queued by queueTransfer, 2 runs a bind queued by sendBindRequest. Returning false lets the
     * Handler's own handleMessage also run.
     */
    protected Handler.Callback callback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0: {
                    loginWithTicket();
                    break;
                }
                case 1: {
                    executeTransfer(msg.getData(), (com.tencent.wns.ipc.a_2)msg.obj);
                    break;
                }
                case 2: {
                    executeBind(msg.getData().getString("cmd"), msg.getData().getString("uid"), (com.tencent.wns.ipc.a_2)msg.obj);
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Once true, dispatch, loginWithTicket, transfer, sendMessages and onLoginResult return early
     * without doing work.
     */
    protected volatile boolean closed = false;
    /**
     * Single worker thread whose handler feeds callback; checkThread requires bind, register and
     * ticket logic to run on it.
     */
    protected BizInvoker invoker = new BizInvoker("Wns.Account.Invoker", false, 0, callback);

    /**
     * Rebuilds an account from a split serialised key. restored records whether restoreFrom parsed
     * a positive user id, and init then queues a login.
     */
    public BizServant(d_2 service, String[] params)
    {
        setService(service);
        restored = restoreFrom(params);
        init();
    }

    public BizServant(d_2 service, long uid, boolean ready)
    {
        this(service, uid, ready, false);
    }

    /**
     * The public three-argument form always passes restored=false here.
     */
    private BizServant(d_2 service, long uid, boolean ready, boolean restored)
    {
        setService(service);
        setUserId(uid);
        this.ready = ready;
        this.restored = restored;
        init();
    }

    /**
     * Queues message 0 rather than logging in directly, because loginWithTicket must run on the
     * invoker thread that checkThread enforces.
     */
    private void init()
    {
        scheduleLogin();
    }

    /**
     * Hands the bind to the invoker thread as message 2; command and target uid travel in the
     * Bundle, the listener as msg.obj.
     */
    public void sendBindRequest(final String bindUid, final boolean bind, final com.tencent.wns.ipc.a_2 listener)
    {
            Bundle bd = new Bundle();
            bd.putString("cmd", bind ? "wnscloud.bind" : "wnscloud.unbind");
            bd.putString("uid", bindUid);
            Message msg = invoker.getHandler().obtainMessage(2, listener);
            msg.setData(bd);
            msg.sendToTarget();
    }

    /**
     * Answers listener in every branch: 605 if a bind is already pending or the submit is refused,
     * 520 if no ticket could be obtained, otherwise the request's own result code or error text.
     */
    private void executeBind(String cmd, String uid, final com.tencent.wns.ipc.a_2 listener)
    {
        checkThread();

        if (bindPending)
        {
            d_2.a(new com.tencent.wns.ipc.d_2.c_2(), 605, 0, com.tencent.wns.client.a.c_2.a(605), listener);
            return;
        }

        bindPending = true;

        if (loginWithTicket())
        {
            // Config key RequestTimeout, 60000 ms when unset; the long is narrowed to int.
            int timeout = (int)ConfigManager.getInstance().getConfig().getLong("RequestTimeout", 60 * 1000L);

            BindRequest request = new BindRequest(getUserId(), uid, cmd, timeout);
            request.setPriority((byte) 5);

            // The global bind uid is changed before the request is sent. It is later passed into
            // every TransferRequest and written out by toString.
            if ("wnscloud.bind".equals(cmd))
            {
                BizSession.bindUid = uid;
            }
            else if ("wnscloud.unbind".equals(cmd))
            {
                BizSession.bindUid = "";
            }

            service.j();

            request.setCallback(new RequestCallback()
            {
                @Override
                public void onSuccess(long processId, int code, Object data, boolean immediately)
                {
                    try
                    {
                        d_2.a(new com.tencent.wns.ipc.d_2.c_2(), code, 0, "", listener);
                    }
                    finally
                    {
                        // In finally so the flag clears even when reporting to the listener
                        // throws; otherwise every later bind would be refused with 605.
                        bindPending = false;
                    }
                }

                @Override
                public void onData(long processId, boolean fromQueue, byte[] content)
                {
                }

                @Override
                public void onFailure(long processId, int code, String extra)
                {
                    try
                    {
                        d_2.a(new com.tencent.wns.ipc.d_2.c_2(), code, 0, extra, listener);
                    }
                    finally
                    {
                        bindPending = false;
                    }
                }
            });

            // On a refused submit the flag has to be cleared and 605 reported right here.
            if (!RequestDispatcher.getInstance().submit(request))
            {
                bindPending = false;
                d_2.a(new com.tencent.wns.ipc.d_2.c_2(), 605, 0, com.tencent.wns.client.a.c_2.a(605), listener);
            }
        }
        else {
            bindPending = false;
            d_2.a(new com.tencent.wns.ipc.d_2.c_2(), 520, 0, com.tencent.wns.client.a.c_2.a(520), listener);
        }
    }

    public void queueTransfer(final h transferData, final com.tencent.wns.ipc.a_2 listener)
    {
        Message msg = invoker.getHandler().obtainMessage(1, listener);
        msg.setData(transferData.e());
        msg.sendToTarget();
    }

    /**
     * Register-style transfer: ack from the decoded Bundle is passed to the request, decides
     * whether the reply body is decoded, and becomes the new ready value on success.
     */
    private void executeTransfer(Bundle data, final com.tencent.wns.ipc.a_2 listener)
    {
        checkThread();

        final h td = new h(data);
        final boolean ack = td.a();

        // Only one such transfer may be outstanding; overlapping calls get 605 immediately.
        if (registerPending)
        {
            d_2.a(new i(), 605, 0, com.tencent.wns.client.a.c_2.a(605), listener);
            return;
        }

        registerPending = true;

        if (loginWithTicket())
        {
            int timeout = (int)ConfigManager.getInstance().getConfig().getLong("RequestTimeout", 60 * 1000L);

            TransferRequest request = new TransferRequest(getUserId(), ack, 0, null, (short)0, BizSession.bindUid, td.b(), td.c());
            request.setTimeout(timeout);
            request.setPriority((byte) 5);

            request.setCallback(new RequestCallback()
            {
                @Override
                public void onSuccess(long processID, int resultCode, Object responseObject, boolean immediately)
                {
                    // Cleared first so the next transfer can start even if handling this reply
                    // throws.
                    registerPending = false;

                    if (responseObject != null)
                    {
                        QmfDownstream ds = (QmfDownstream)responseObject;

                        // The reply is decoded only when ack is set, ds.f is non-empty and ds.d is
                        // zero; otherwise the stored push token stays as it was.
                        if (ack && (ds.f != null) && (ds.f.length != 0) &&
                                (ds.d == 0))
                        {
                            WnsCmdPushRegisterRsp rsp = (WnsCmdPushRegisterRsp) ProtoDecoder.decode(WnsCmdPushRegisterRsp.class, ds.f);
                            if (rsp != null && !TextUtils.isEmpty(rsp.b))
                            {
                                // An empty or undecodable token leaves the old token in place and
                                // only logs.
                                BizSession.pushToken = rsp.b;
                            }
                            else
                            {
                                Logger.e(logTag, "decode push register rsp error.");
                            }
                        }

                        loginState = LoginState.Success;

                        // ready takes the value of ack, so a successful transfer with ack false
                        // makes sendMessages return false afterwards.
                        setReady(ack, 0);

                        service.j();

                        d_2.a(new i(), resultCode, 0, "", listener);
                    }
                }

                @Override
                public void onFailure(long processID, int errorCode, String errorString)
                {
                    registerPending = false;
                    d_2.a(new i(), errorCode, 0, errorString, listener);
                }

                @Override
                public void onData(long processID, boolean fromQueue, byte[] data)
                {
                }
            });

            // On a refused submit the flag is cleared and 605 reported here.
            if (!RequestDispatcher.getInstance().submit(request))
            {
                registerPending = false;
                d_2.a(new i(), 605, 0, com.tencent.wns.client.a.c_2.a(605), listener);
            }
        }
        else {
            registerPending = false;
            d_2.a(new i(), 520, 0, com.tencent.wns.client.a.c_2.a(520), listener);
        }
    }

    /**
     * Posts the whole transfer onto the invoker thread so loginWithTicket passes checkThread. If
     * no ticket exists after the login attempt, the listener gets 520 and nothing is sent;
     * otherwise each of the three callbacks fills a new n and passes n.e() to the listener.
     */
    public void transfer(final m request, final com.tencent.wns.ipc.a_2 listener)
    {
        invoker.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!closed)
                {
                    // shouldSkipLogin returns false in this class, so a login attempt, which can
                    // block up to 90 s, runs before each transfer.
                    if (!shouldSkipLogin())
                    {
                        loginWithTicket();
                    }

                    // The ticket cache is checked directly rather than using loginWithTicket's
                    // result, because that call may have been skipped.
                    if (!LoginCache.hasTicket(String.valueOf(getUserId()), getUserId()))
                    {
                        if (listener != null)
                        {
                            try
                            {
                                n downResp = new n();
                                downResp.b(520);
                                downResp.a("尚未建立安全通道");
                                Logger.i(logTag, "END Transfer(V) => " + downResp);
                                listener.a(downResp.e());
                            }
                            catch (RemoteException e)
                            {
                                Logger.w(logTag, "透传回调远端异常", e);
                            }
                        }

                        return;
                    }

                    RequestDispatcher.getInstance().transfer(getUserId(),
                            request.k(),
                            request.b(),
                            request.j(),
                            request.c(),
                            1,
                            request.d(),
                            request.l(),
                            request.n(),
                            new RequestCallback() // RESPONSE CALLBACK
                            {
                                @Override
                                public void onSuccess(long processID, int resultCode, Object responseObject, boolean immediately)
                                {
                                    try
                                    {
                                        // With a null listener the result is dropped without
                                        // logging.
                                        if (listener != null)
                                        {
                                            QmfDownstream dmResp = (QmfDownstream)responseObject;
                                            // A success with no reply object is turned into
                                            // failure 539 through this callback's own onFailure,
                                            // so the listener still gets an answer.
                                            if (dmResp == null)
                                            {
                                                onFailure(processID, 539, "Success But No Data !?");
                                                return;
                                            }

                                            n downResp = new n();
                                            downResp.b(dmResp.c);
                                            downResp.a(dmResp.f);
                                            downResp.c(dmResp.d);
                                            downResp.a(dmResp.h);
                                            downResp.b(immediately);
                                            downResp.a(immediately);
                                            Logger.i(logTag, "END Transfer(S) => " + downResp + "wid:" + dmResp.b +
                                                    "seq:" + dmResp.a + "uid:" + dmResp.i);

                                            listener.a(downResp.e());
                                        }
                                    }
                                    catch (RemoteException e)
                                    {
                                        Logger.w(logTag, "透传回调远端异常", e);
                                    }
                                }

                                @Override
                                public void onData(long processID, boolean fromQueue, byte[] data)
                                {
                                    // Pushed data chunks are reported with result 0 and no error
                                    // text, and fromQueue is passed on.
                                    try
                                    {
                                        if (listener != null)
                                        {
                                            n downResp = new n();
                                            downResp.b(0);
                                            downResp.a(data);
                                            downResp.c(0);
                                            downResp.a((String)null);
                                            downResp.b(fromQueue);
                                            downResp.a(true);
                                            Logger.i(logTag, "END Transfer(V) => " + downResp);

                                            listener.a(downResp.e());
                                        }
                                    }
                                    catch (RemoteException e)
                                    {
                                        Logger.w(logTag, "透传回调远端异常", e);
                                    }
                                }

                                @Override
                                public void onFailure(long processID, int errorCode, String errorString)
                                {
                                    // errorCode and errorString pass through unchanged, with no
                                    // body and both flags false.
                                    try
                                    {
                                        if (listener != null)
                                        {
                                            n downResp = new n();
                                            downResp.b(errorCode);
                                            downResp.a((byte[])null);
                                            downResp.c(0);
                                            downResp.a(errorString);
                                            downResp.b(false);
                                            downResp.a(false);
                                            Logger.w(logTag, "END Transfer(F) => " + downResp);
                                            listener.a(downResp.e());
                                        }
                                    }
                                    catch (RemoteException e)
                                    {
                                        Logger.w(logTag, "透传回调远端异常", e);
                                    }
                                }
                            },
                            request.m());
                }
            }
        });
    }

    /**
     * Reads and sets the flag in one locked step so two concurrent logins cannot both pick action
     * 1.
     */
    public boolean login()
    {
        byte action;
        synchronized (BizServant.class) {
            action = (BizServant.inProgress) ? (byte) 2 : (byte) 1;
            BizServant.inProgress = true;
        }
        return dispatch(action);
    }

    /**
     * Delegates to ActionDispatcher with the invoker handler and this account; after close it
     * returns false without dispatching.
     */
    public boolean dispatch(byte action)
    {
        return !closed ? ActionDispatcher.getInstance().dispatch(action, invoker.getHandler(), this) : false;
    }

    /**
     * Throws if no business type was set. IM and SIMPLE both perform the same dispatcher logout,
     * and any other type is only logged.
     */
    public void logout(boolean tellServer)
    {
        com.tencent.wns.data.a_2.b_2 bt = com.tencent.wns.service.a_2.a().b();
        Logger.i(logTag, "Logout of " + getUserId() + ", tellServer = " + tellServer + ", businessType=" + bt);
        if (bt == null) {
            throw new RuntimeException("must set businessType");
        }

        switch (bt) {
            case IM:
                RequestDispatcher.getInstance().logout(getUserId(), tellServer, true);
                break;
            case SIMPLE:
                RequestDispatcher.getInstance().logout(getUserId(), tellServer, true);
                break;
            default:
                Logger.e(logTag, "unknown business type");
                break;
        }
    }

    /**
     * Message 0 reaches callback, which runs loginWithTicket on the invoker thread.
     */
    public void scheduleLogin()
    {
        invoker.getHandler().sendEmptyMessage(0);
    }

    /**
     * Returns whether a ticket for the current user is cached afterwards. If none is, it submits a
     * ticket request and blocks the invoker thread up to 90 s on loginLock until onLoginResult
     * sets loginDone. loginDone is reset before submitting, so an answer that arrives before the
     * wait is seen and the wait is skipped.
     */
    public boolean loginWithTicket()
    {
        // ignore this invoke
        if (closed) return false;

        checkThread();

        if (!LoginCache.hasTicket(String.valueOf(getUserId()), getUserId()))
        {
            Logger.w(logTag, "BEGIN B2Login for <" + userId + "> ...");
            loginDone = false;
            requestTicket(getUserId());

            if (!loginDone)
            {
                synchronized (loginLock)
                {
                    try {
                        // Rechecked under the lock so a notify between the outer check and wait
                        // cannot be missed. An interrupt or timeout just falls through to the
                        // final ticket check.
                        if (!loginDone) loginLock.wait(90 * 1000);
                    } catch (InterruptedException ex) { }
                }

            }
            else
            {
                Logger.w(logTag, "B2Login Lock Detected, Callback got before Call");
            }
        }

        return LoginCache.hasTicket(String.valueOf(getUserId()), getUserId());
    }

    /**
     * After a 2103 failure, any ticket request within the next 60 s first sleeps out the rest of
     * that window on the invoker thread.
     */
    private void requestTicket(long uid)
    {
        checkThread();

        if ((System.currentTimeMillis() - lastLoginFailTime) < 60 * 1000) {
            try {
                // Example: failure at t=100000 ms and a request at t=130000 ms sleep 60000 -
                // 130000 + 100000 = 30000 ms.
                Thread.sleep(60 * 1000 - System.currentTimeMillis() + lastLoginFailTime);
            } catch (InterruptedException e) { e.printStackTrace(); }
        }

        // Same RequestTimeout setting as bind and transfer, 60000 ms by default.
        int timeout = (int)ConfigManager.getInstance().getConfig().getLong("RequestTimeout", 60 * 1000L);

        TicketRequest request = new TicketRequest(uid, null);
        request.setTimeout(timeout);

        request.setCallback(new RequestCallback()
        {
            @Override
            public void onSuccess(long processID, int resultCode, Object responseObject, boolean immediately)
            {
                // The process id is taken as the user id, which also renames logTag. The ticket is
                // cached before onLoginResult wakes the waiter, so its cache check finds it.
                setUserId(processID);
                LoginCache.saveTicket(processID, (B2Ticket)responseObject, true);
                onLoginResult(resultCode);
                service.j();
            }

            @Override
            public void onFailure(long processID, int errorCode, String errorString)
            {
                // Only code 2103 starts the 60-second backoff; any failure still wakes the waiting
                // login.
                if (errorCode == 2103) {
                    lastLoginFailTime = System.currentTimeMillis();
                    Logger.e(logTag, "set " + lastLoginFailTime);
                }

                onLoginResult(errorCode);
            }

            @Override
            public void onData(long processID, boolean fromQueue, byte[] data)
            {
            }
        });

        RequestDispatcher.getInstance().submit(request);
    }

    /**
     * Guards the methods that touch pending flags and block on login; any other thread gets an
     * IllegalStateException after a warning log.
     */
    private void checkThread()
    {
        if (Thread.currentThread() != invoker.getThread())
        {
            RuntimeException ex = new IllegalStateException("must run on bizInvoker thread");
            Logger.w(logTag, "", ex);
            throw ex;
        }
    }

    public void handleEvent(int eventId, byte action)
    {
        if (closed) return;
    }

    /**
     * Action 7. Like actions 5 and 6 below, it goes through dispatch, so it does nothing once
     * closed.
     */
    public void sendHeartbeat()
    {
        Logger.i(logTag, "heartbeat to update login state");
        dispatch((byte) 7);
    }

    public void notifyForeground()
    {
        Logger.i(logTag, "heartbeat to notify entering foreground");
        dispatch((byte) 5);
    }

    public void notifyBackground()
    {
        Logger.i(logTag, "heartbeat to notify entering background");
        dispatch((byte) 6);
    }

    /**
     * Wakes loginWithTicket whatever retCode is; success is judged there by whether a ticket was
     * cached. Setting loginDone before notifying lets a caller that has not yet reached wait skip
     * it.
     */
    public boolean onLoginResult(int retCode)
    {
        if (closed) return true;

        Logger.i(logTag, "END B2Login of " + getUserId() + ", ret = " + retCode);

        loginDone = true;

        synchronized (loginLock)
        {
            loginLock.notifyAll();
        }
        return true;
    }

    /**
     * Returns false when closed, not ready, or when msgs is null or empty. Otherwise each element,
     * which must be an STMsg or the cast throws, has two fields copied into a new b_2, and the
     * array goes to e_2.a.
     */
    public boolean sendMessages(List msgs)
    {
        if (closed || !isReady()) {
            return false;
        }

        int count = ((msgs == null) ? 0 : msgs.size());
        if (count < 1) return false;

        com.tencent.wns.client.a.b_2[] datas = new com.tencent.wns.client.a.b_2[count];
        for (int i = 0; i < count; i++)
        {
            datas[i] = com.tencent.wns.client.a.b_2.a();
            datas[i].a(((STMsg) msgs.get(i)).b);
            datas[i].a(((STMsg) msgs.get(i)).e);
        }

        e_2.a(datas);

        return true;
    }

    public static boolean isValidKey(String serializeKey)
    {
        return true;
    }

    /**
     * Splits on ';' to undo toString. A null key or any exception gives null, while a key that
     * parses to user id 0 still returns an account with restored false.
     */
    public static BizServant recover(d_2 service, String serializeKey)
    {
        BizServant account;
        try {
            String[] params = serializeKey.split(";");
            account = new BizServant(service, params);
        } catch (Exception e) {
            Logger.w("AbstractBizServant", "BizServant Recovery Failed", e);
            account = null;
        }
        return account;
    }

    /**
     * Writes userId;bindUid;ready;pushToken; with a trailing semicolon, the layout restoreFrom
     * reads. A null bindUid is written as empty. String.split drops trailing empty fields, so
     * 12345;;true;; comes back as three fields and params[3] is skipped.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("").append(getUserId()).append(";");
        sb.append(BizSession.bindUid == null ? "" : BizSession.bindUid).append(";");
        sb.append(ready).append(";");
        sb.append(BizSession.pushToken).append(";");

        return sb.toString();
    }

    public static BizServant create(d_2 service, long uid, boolean ready)
    {
        return new BizServant(service, uid, ready);
    }

    /**
     * Fields are applied in order, so a parse failure part-way leaves the earlier ones set. Fewer
     * than three fields throws, which is logged and returns false; success also needs a user id
     * above 0.
     */
    public boolean restoreFrom(String[] params)
    {
        boolean success = false;
        try {
            setUserId(Long.valueOf(params[0]));
            BizSession.bindUid = params[1];
            ready = Boolean.valueOf(params[2]);
            if (params.length > 3) {
                BizSession.pushToken = params[3];
            }
            success = (getUserId() > 0);
        } catch (Exception e) {
            Logger.w(logTag, "BizServant Recovery Failed", e);
        }
        return success;
    }

    public void setService(d_2 service)
    {
        this.service = service;
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Locked write of ready; isReady reads the volatile field without the lock.
     */
    public void setReady(boolean ready, int serial)
    {
        synchronized (this) {
        this.ready = ready;
        }
    }

    public long getUserId()
    {
        return userId;
    }

    /**
     * Also renames logTag so later log lines carry the new id.
     */
    public void setUserId(long userId)
    {
        this.userId = userId;
        logTag = "Biz." + getUserId();
    }

    public boolean shouldSkipLogin() {
        return false;
    }
}
