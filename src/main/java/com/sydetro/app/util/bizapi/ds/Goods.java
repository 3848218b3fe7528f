/*
 * Holds one goods item parsed from a reply with Gson; each field maps to its JSON key through
 * @SerializedName, and @Expose matters only when the Gson instance excludes unannotated fields.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 课程物品
 */

public class Goods {
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("version")
    private int version;
    @Expose
    @SerializedName("display_name")
    private String displayName;
    @Expose
    @SerializedName("desc")
    private String desc;
    @Expose
    @SerializedName("istry")
    private boolean istry;
    @Expose
    @SerializedName("ext_define")
    private Object extDefine;

    // desc 暂不使用

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Returns the parsed istry flag; a missing key leaves it false, since Gson keeps the field's
     * default.
     */
    public boolean istry() {
        return istry;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Object getExtDefine() {
        return extDefine;
    }
}
