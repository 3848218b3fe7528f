/*
 * One audio segment in a SessionReplay audios list, decoded from begintime and path; the Java
 * field is spelled beginTime.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SessionAudio {
    @Expose
    @SerializedName("begintime")
    private long beginTime;

    @Expose
    @SerializedName("path")
    private String path;

    public long getBeginTime() {
        return beginTime;
    }

    public String getPath() {
        return path;
    }
}
