/*
 * Request/response pair for the whole board state. Request sends only the client sid under
 * "cmd.get_state". Response, read under "msg.init_board", carries the sid, the current page,
 * per-user sequence entries and all pages.
 */
package com.sydetro.app.util.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CmdBoardState {

    public static final String TypeReq = "cmd.get_state";

    public static final String TypeRes = "msg.init_board";

    /**
     * Has only the implicit no-argument constructor and no setters, so its fields are filled only
     * by deserialization.
     */
    public static class Response {
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "client_sid")
        private String clientSid;
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "current_page")                   private String currentPage;
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "user_seqs")
        private ArrayList<UserSeq> userSeqs = new ArrayList<>();
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "pages")
        private ArrayList<Page> pages = new ArrayList<>();

        public String getClientSid() {return this.clientSid;}

        public String getCurrentPage() {return this.currentPage;}

        /**
         * Never returns null. A null field yields a fresh empty list that is not stored back, so
         * adding to it leaves the response unchanged.
         */
        public ArrayList<UserSeq> getUserSeqs() { return userSeqs == null ? new ArrayList<>() : userSeqs; }
        public ArrayList<Page> getPages() { return pages == null ? new ArrayList<>() : pages; }
    }

    public static class Request {
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "client_sid")
        private String clientSid;

        public Request(String clientSid) {this.clientSid = clientSid;}
    }
}
