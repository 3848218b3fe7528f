/*
 * Callback the send thread uses to emit each fragment as base64 text, with the fragment id passed
 * as index.
 */
package com.sydetro.app.util.packetmanager;

public interface TextSender {
    void send( String index, String base64 );
}
