/*
 * Callback receiving fromUser, msgType, seq and payload, the same four fields a Packet holds.
 */
package com.sydetro.app.util.packetmanager;

import com.google.gson.JsonObject;

public interface PacketListener {
    void onPacket(int fromUser, String msgType, int seq, JsonObject payload);
}
