/*
 * One entry of a Session records list, decoded by Gson; the replay field is read from the JSON key
 * record, and issucc maps to the boolean isSucc.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SessionRecord {
    @Expose
    @SerializedName("index")
    private int index;

    @Expose
    @SerializedName("issucc")
    private boolean isSucc;

    @Expose
    @SerializedName("record")
    private SessionReplay replay;

    public int getIndex() {
        return index;
    }

    public boolean isSucc() {
        return isSucc;
    }

    public SessionReplay getReplay() {
        return replay;
    }
}
