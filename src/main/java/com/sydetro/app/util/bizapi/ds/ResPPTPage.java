/*
 * One entry in a ResPPT pages list, decoded by Gson from the path and state keys and read through
 * getters.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResPPTPage {
    @Expose
    @SerializedName("path")
    private String path;

    @Expose
    @SerializedName("state")
    private int state;

    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }
}
