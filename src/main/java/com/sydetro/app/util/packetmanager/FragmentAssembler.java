/*
 * Collects the fragments of one packet id until every index from 0 to count-1 is present, then
 * joins their data in index order and parses it into packets. Fragments outside that range, or
 * repeating an index, are set aside. If the summed data size differs from the expected size, or
 * the parse yields nothing, the assembler is marked failed, and assemble then returns an empty
 * list on every call. The creation time lets the owner drop assemblers that never complete.
 */
package com.sydetro.app.util.packetmanager;

import com.a.a.d_2;
import com.a.a.e_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * <b>组合接收到的id类型相同的Fragment</b>
 *
 * <p>如果组合失败，或者负载与头部的length不匹配，则置failed为真，表示这段数据无法解码</p>
 */
class FragmentAssembler {

    private static final d_2 log = e_2.a( FragmentAssembler.class.getSimpleName() ).a();

    private ArrayList<PacketFragment> slots;
    private int count;
    private UUID id;
    private int expectedTotalSize;
    private boolean failed;
    private long createdAt;

    // 存放越界或重复的Fragment，目前不再读取
    private ArrayList<PacketFragment> overflow;

    public FragmentAssembler( UUID id, int size, int count ) {
        this.slots = new ArrayList<PacketFragment>();
        this.overflow = new ArrayList<PacketFragment>();
        this.id = id;
        this.expectedTotalSize = size;
        this.count = Math.max(0, count);
        this.failed = false;
        // 创建时间（秒），用于超时判断
        this.createdAt = System.currentTimeMillis() / 1000;
    }

    public void addFragment(PacketFragment fragment) {
        int index = fragment.getIndex();
        // Only indices in [0, count) that have no fragment yet are kept, so the first fragment for
        // an index wins and slots never exceeds count entries.
        if(index < 0 || index >= this.count) {
            overflow.add(fragment);
            return;
        }
        for (PacketFragment slot : this.slots) {
            if (slot.getIndex() == index) {
                overflow.add(fragment);
                return;
            }
        }
        this.slots.add(fragment);
    }

    List<Packet> assemble() {
        List<Packet> packets = new ArrayList<Packet>();
        if (failed) {
            return packets;
        }
        // Since slots holds distinct valid indices, size equal to count means every position of
        // ordered below gets filled.
        if (this.slots.size() < this.count) {
            return packets;
        }
        PacketFragment[] ordered = new PacketFragment[this.count];
        for (PacketFragment slot : this.slots) {
            ordered[slot.getIndex()] = slot;
        }
        int totalSize = 0;
        for ( int i = 0; i < ordered.length; ++i ) {
            totalSize += ordered[i].getDataSize();
        }
        // 如果数据总长度与头部长度不匹配
        if (totalSize != this.expectedTotalSize) {
            failed = true;
            return packets;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        for ( int i = 0; i < ordered.length; ++i ) {
            // The catch is needed because write(byte[]) declares IOException. A failed write
            // leaves that fragment's bytes out of the stream.
            try {
                stream.write(ordered[i].getData());
            } catch (IOException ex) {
                log.a("", ex);
            }
        }
        packets = Packet.fromBytes( stream.toByteArray() );
        // will not success with this packets
        if(packets.size() == 0) {
            this.failed = true;
        }

        return packets;
    }
    public boolean isExpired() {
        long now = System.currentTimeMillis() / 1000;
        // Both times are truncated to whole seconds, so an assembler created at 100 is first
        // reported expired at 133.
        if( now - this.createdAt > 32 ) {
            return true;
        }
        return false;
    }
}
