/*
 * Checks OrderedPacketQueue with packets that differ only in seq: a packet with a lower seq that
 * arrives late must not stop the packets after it from coming out.
 */
package com.sydetro.app.util.packetmanager;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PacketRulesTest {
    /**
     * Every packet gets the same first argument, command and empty body, so seq is the only
     * difference between them.
     */
    private static List<Packet> packets(int... seqs) {
        List<Packet> packets = new ArrayList<>();
        for (int seq : seqs) {
            packets.add(new Packet(7, "cmd.add_line", seq, new JsonObject()));
        }
        return packets;
    }

    @Test
    public void aLatePacketDoesNotHoldBackTheNextInOrder() {
        OrderedPacketQueue queue = new OrderedPacketQueue();
        queue.push(packets(5, 6));
        queue.push(packets(3));
        queue.push(packets(7));
        List<Integer> seqs = new ArrayList<>();
        for (Packet packet : queue.poll(0)) {
            seqs.add(packet.seq());
        }
        // 3 comes out where it arrived and 7 still follows it. The queue neither holds 7 back
        // waiting for a gap nor re-sorts the packets to 3,5,6,7.
        assertEquals(Arrays.asList(5, 6, 3, 7), seqs);
    }
}
