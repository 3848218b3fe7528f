/*
 * Receive-side "msg.order_graphics" message listing a page's graphic ids in order. Msg has no
 * constructor or setters, so only deserialization fills it.
 */
package com.sydetro.app.util.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MsgOrderGraphics {

    // type msg
    public static final String TypeMsg = "msg.order_graphics";

    public static class Msg {
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "page")                    private String page;
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "graphics")                private ArrayList<String> graphics;

        public String getPage() {return this.page;}
        /**
         * A null list yields a fresh empty list that is not stored back.
         */
        public ArrayList<String> getGraphics() {return this.graphics == null ? new ArrayList<String>() : this.graphics;}

    }
}
