/*
 * Session as decoded by Gson. The scalar fields id, type, context, ppt and channel sit beside a
 * list of SessionRecord entries. Each entry wraps a SessionReplay, whose audios list holds
 * SessionAudio segments.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Session {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("type")
    private int type;

    @Expose
    @SerializedName("context")
    private String context;

    @Expose
    @SerializedName("ppt")
    private String ppt;

    @Expose
    @SerializedName("channel")
    private String channel;

    /**
     * Null when the JSON has no records key, since Gson leaves the field unset rather than
     * creating an empty list.
     */
    @Expose
    @SerializedName("records")
    private ArrayList<SessionRecord> records;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContext() {
        return context;
    }

    public String getPpt() {
        return ppt;
    }

    public String getChannel() {
        return channel;
    }

    public ArrayList<SessionRecord> getRecords() {
        return records;
    }
}
