/*
 * Callback the send thread uses to emit each fragment's bytes, with the fragment id passed as
 * index.
 */
package com.sydetro.app.util.packetmanager;

/**
 * <p>客户端实现该接口，发送Fragment的二进制数据</p>
 */
public interface BinarySender {
    void send( String index, byte[] pkt );
}
