/*
 * Gson-mapped "cmd.remove_graphics" command naming a page and the ids of the graphics to remove
 * from it.
 */
package com.sydetro.app.util.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CmdRemoveGraphics {

    // type cmd
    public static final String TypeCmd = "cmd.remove_graphics";

    public static class Cmd {
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "page")               private String       page;
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "graphics")           private ArrayList<String> graphics;

        /**
         * Copies the ids into a new list, so the caller may change its list afterwards without
         * affecting the command. graphics must not be null.
         */
        public Cmd(String page, List<String> graphics) {
            this.page = page;
            this.graphics = new ArrayList<String>();
            this.graphics.addAll(graphics);
        }

        public String getPage() {return this.page;}
        public List<String> getGraphics() {return this.graphics;}
    }
}
