/*
 * Gson-mapped "cmd.add_page" command. Cmd carries the current page id, the new page's id and path,
 * and a Pos that places it before or after another page.
 */
package com.sydetro.app.util.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CmdAddPage {

    // type cmd
    public static final String TypeCmd = "cmd.add_page";

    public static class Cmd {

        public static class Page {
            @Expose(serialize = true, deserialize = true)
            @SerializedName(value = "id")   private String id;
            @Expose(serialize = true, deserialize = true)
            @SerializedName(value = "path")                    private String path;

            public Page(String id, String path) {
                this.id = id;
                this.path = path;
            }

            public String getId() {return this.id;}
            public String getPath() {return this.path;}
        }

        /**
         * Gives the new page's place relative to the page whose id is held in page.
         */
        public static class Pos {
            @Expose(serialize = true, deserialize = true)
            @SerializedName(value = "ref")               private String ref; // "before" / "after"
            @Expose(serialize = true, deserialize = true)
            @SerializedName(value = "page")              private String page;

            /**
             * The flag is kept as the text "before" or "after" in ref.
             */
            public Pos(boolean isBefore, String page) {
                this.ref = isBefore ? "before" : "after";
                this.page = page;
            }

            public String getRef() {return this.ref;}
            public String getPage() {return this.page;}

            /**
             * Any ref other than "before", including "after", reads as false. A null ref, such as
             * from JSON lacking the key, throws NullPointerException.
             */
            public boolean isBefore() {return this.ref.equals("before");}
        }

        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "current_page")                   private String currentPage;
        /**
         * The type is the nested Cmd.Page, not the package's top-level Page class.
         */
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "page")                            private Cmd.Page page;
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "pos")                             private Cmd.Pos pos;

        public Cmd(String currentPage, Page page, Pos pos) {
            this.currentPage = currentPage;
            this.page = page;
            this.pos = pos;
        }

        public Cmd.Page getPage() {return this.page;}
        public Cmd.Pos getPos() {return this.pos;}

        public String getCurrentPage() {return this.currentPage;}

    }
}
