/*
 * Gson-mapped "cmd.add_tag" command whose Cmd carries a text string and an int diff. Both are set
 * only through the constructor or by deserialization.
 */
package com.sydetro.app.util.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CmdAddTag {

    // type cmd
    public static final String TypeCmd = "cmd.add_tag";


    public static class Cmd {
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "text")                private String text;
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "diff")                private int diff;

        public Cmd(String text, int diff) {
            this.text = text;
            this.diff = diff;
        }

        public String getText() {return this.text;}
        public int getDiff() {return this.diff;}

    }
}
