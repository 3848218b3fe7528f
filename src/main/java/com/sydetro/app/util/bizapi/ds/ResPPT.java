/*
 * Slide set decoded by Gson from JSON; id, url, name and state are filled but have no accessor
 * here, so only the list of ResPPTPage entries is readable.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResPPT {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("state")
    private int state;

    @Expose
    @SerializedName("pages")
    private ArrayList<ResPPTPage> pages;


    public ArrayList<ResPPTPage> getPages() {
        return pages;
    }
}
