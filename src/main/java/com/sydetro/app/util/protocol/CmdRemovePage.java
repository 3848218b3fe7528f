/*
 * Gson-mapped "cmd.remove_page" command carrying the page to remove and the current page id. It
 * has no getters, so its fields are read only through serialization.
 */
package com.sydetro.app.util.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CmdRemovePage {

    // type cmd
    public static final String TypeCmd = "cmd.remove_page";

    public static class Cmd {
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "current_page")                   private String currentPage;
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "page")                private String page;

        public Cmd(String currentPage, String page) {
            this.currentPage = currentPage;
            this.page = page;
        }

    }
}
