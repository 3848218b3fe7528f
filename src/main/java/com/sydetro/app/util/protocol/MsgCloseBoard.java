/*
 * Message type "msg.close_board", whose Msg body has no fields.
 */
package com.sydetro.app.util.protocol;

public class MsgCloseBoard {

    // type msg
    public static final String TypeMsg = "msg.close_board";

    public static class Msg {
    }
}
