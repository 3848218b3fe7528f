// Stand-in for the Agora signaling SDK's API (io.agora.AgoraAPI), only the members AgoraEngine uses; the
// implementation is AgoraAPIOnlySignal. Callbacks come on the stand-in's own threads.
package io.agora;

public abstract class AgoraAPI {
    public abstract void callbackSet(CallBack callBack);

    /** Checks account and token with the relay; answers onLoginSuccess or onLoginFailed. */
    public abstract void login(String appId, String account, String token, int uid, String deviceID);

    public abstract void logout();

    /** Needs a login; answers onChannelJoined or onChannelJoinFailed. */
    public abstract void channelJoin(String channelID);

    public abstract void channelLeave(String channelID);

    /** Sends text to the channel's other members; what the relay refuses is dropped. */
    public abstract void messageChannelSend(String channelID, String msg, String msgID);

    public static class CallBack {
        public void onLoginSuccess(int uid, int fd) {
        }

        public void onLoginFailed(int ecode) {
        }

        public void onLogout(int ecode) {
        }

        public void onChannelJoined(String channelID) {
        }

        public void onChannelJoinFailed(String channelID, int ecode) {
        }

        public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
        }

        /** A joined channel's connection was lost (ecode 1). */
        public void onError(String name, int ecode, String desc) {
        }
    }
}
