/*
 * Receive-side "msg.order_page" message giving the current page id and the ordered page ids. Msg
 * is filled only by deserialization.
 */
package com.sydetro.app.util.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MsgOrderPage {

    // type msg
    public static final String TypeMsg = "msg.order_page";

    public static class Msg {
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "current_page")                 private String currentPage;
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "pages")                private ArrayList<String> pages;

        public String getCurrentPage() {return this.currentPage;}
        /**
         * Returns a fresh, unstored empty list when pages is null.
         */
        public ArrayList<String> getPages() {return this.pages == null ? new ArrayList<String>() : this.pages;}

    }
}
