// Stand-in for the Agora voice SDK's event handler (io.agora.rtc.IRtcEngineEventHandler), only the callbacks
// AgoraEngine overrides; RtcEngine calls them on its relay reader thread.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    /** This client is in the channel under uid. */
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /** Another member is in the channel (also each one already there when this client joins). */
    public void onUserJoined(int uid, int elapsed) {
    }

    /** reason 0: left; 1: dropped. */
    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    /** Data-stream bytes another member sent with sendStreamMessage. */
    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }

    /** A refused join (the relay's code: 109 key expired, 110 invalid key) or a lost connection (1). */
    public void onError(int err) {
    }
}
