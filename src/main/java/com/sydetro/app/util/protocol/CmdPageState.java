/*
 * Request/response pair for one page. Request names the page and client sid under "cmd.get_page".
 * Response, read under "msg.init_page", returns the sid, per-user sequence entries and the Page.
 */
package com.sydetro.app.util.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CmdPageState {

    public static final String TypeReq = "cmd.get_page";

    public static final String TypeRes = "msg.init_page";

    public static class Request {

        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "page")
        private String page;
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "client_sid")
        private String clientSid;

        /**
         * The argument order is the client sid first, then the page.
         */
        public Request(String clientSid, String page) {this.clientSid = clientSid; this.page = page;}
    }

    public static class Response {

        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "client_sid")
        private String clientSid;
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "user_seqs")
        private ArrayList<UserSeq> userSeqs = new ArrayList<>();
        @Expose(serialize = true, deserialize = true)
        @SerializedName(value = "page")
        private Page page;

        public String getClientSid() {return this.clientSid;}

        /**
         * userSeqs gets the same null handling as in CmdBoardState, but getPage returns null when
         * the response carries no page.
         */
        public ArrayList<UserSeq> getUserSeqs() { return userSeqs == null ? new ArrayList<>() : userSeqs; }
        public Page getPage() { return page; }
    }

}
