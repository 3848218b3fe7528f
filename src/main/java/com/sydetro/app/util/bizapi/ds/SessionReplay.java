/*
 * Replay data inside a SessionRecord, decoded by Gson: an action string plus the audios list of
 * SessionAudio entries, which is null when absent.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SessionReplay {
    @Expose
    @SerializedName("action")
    private String action;

    // 音频分段信息
    @Expose
    @SerializedName("audios")
    private ArrayList<SessionAudio> audios;

    public String getAction() {
        return action;
    }

    public ArrayList<SessionAudio> getAudios() {
        return audios;
    }
}
