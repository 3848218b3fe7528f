/*
 * Reuses CmdAddLine's inherited Cmd payload, and its TypeCmd hides the parent's.
 */
package com.sydetro.app.util.protocol;

public class CmdAddLinePoint extends CmdAddLine {

    // type cmd
    public static final String TypeCmd = "cmd.add_line_point";
}
