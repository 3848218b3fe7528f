/*
 * Gson-mapped "cmd.switch_page" command whose only field is the page to switch to.
 */
package com.sydetro.app.util.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CmdSwitchPage {

    // type cmd
    public static final String TypeCmd = "cmd.switch_page";

    public static class Cmd {
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "current_page")                private String currentPage;

        /**
         * The argument is stored as currentPage and sent under the "current_page" key.
         */
        public Cmd(String page) {
            this.currentPage = page;
        }

        public String getCurrentPage() {return this.currentPage;}
    }
}
