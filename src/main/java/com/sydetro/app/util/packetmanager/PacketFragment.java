/*
 * One slice of a compressed packet batch, convertible to a 36-byte big-endian header followed by
 * its data, or to Base64 of that. toBytes and fromBytes preserve packetId, totalSize, count, index
 * and data, but the string id is never written, so a decoded fragment has an empty id. fromBytes
 * returns null instead of throwing when the header does not fit the buffer.
 */
package com.sydetro.app.util.packetmanager;

import android.support.annotation.Nullable;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

class PacketFragment {
    private static final com.a.a.d_2 log = com.a.a.e_2.a(PacketFragment.class.getSimpleName()).a();
    private String id;
    private UUID packetId;
    private int totalSize;
    private int count;
    private int index;
    private byte[] data;

    public PacketFragment(String id, UUID packetId, int totalSize, int count, int index, byte[] data) {
        this.id = id;
        this.packetId = packetId;
        this.totalSize = totalSize;
        this.count = count;
        this.index = index;
        // Copies the input, so the caller may reuse its buffer afterwards; getData, however,
        // returns this internal array.
        this.data = Arrays.copyOfRange(data, 0, data.length);
    }

    public PacketFragment(UUID packetId, int totalSize, int count, int index, byte[] data) {
        this("", packetId, totalSize, count, index, data);
    }

    public String getId() {
        return this.id;
    }

    public UUID getPacketId() {
        return packetId;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    public int getDataSize() {
        return this.data.length;
    }

    public byte[] getData() {
        return this.data;
    }

    /**
     * NO_WRAP keeps the output on one line, with no newline characters.
     */
    public String toBase64() {
        return Base64.encodeToString(toBytes(), Base64.NO_WRAP);
    }

    public byte[] toBytes() {
        int headSize = 4 * 9; // 4 * 9 byte
        byte[] bytes = new byte[headSize + data.length];

        // Wrapping with length headSize limits the buffer to the header region, so the puts cannot
        // reach the data area that is copied in below.
        ByteBuffer head = ByteBuffer.wrap(bytes, 0, headSize);
        head.order(ByteOrder.BIG_ENDIAN);
        head.putLong(packetId.getMostSignificantBits());
        head.putLong(packetId.getLeastSignificantBits());
        head.putInt(totalSize);
        head.putInt(count);
        head.putInt(index);
        head.putInt(data.length);
        // Stores headSize as the data offset so fromBytes can locate the data; with 22 data bytes,
        // the array is 58 long, and offset 36 plus size 22 equals 58.
        head.putInt(headSize);

        System.arraycopy(data, 0, bytes, headSize, data.length);

        return bytes;
    }

    public static PacketFragment fromBase64(String base64) {
        // Base64.DEFAULT decoding also accepts the single-line NO_WRAP output of toBase64.
        return fromBytes(Base64.decode(base64, Base64.DEFAULT));
    }

    @Nullable
    public static PacketFragment fromBytes(byte[] bytes) {
        PacketFragment fragment = null;

        int headSize = 4 * 9; // 4 * 9 byte
        if (bytes.length < headSize) {
            log.d("unvalid buffer, bufsize = %d", bytes.length);
        } else {
            ByteBuffer head = ByteBuffer.wrap(bytes, 0, headSize);
            head.order(ByteOrder.BIG_ENDIAN);
            long part1 = head.getLong();
            long part2 = head.getLong();
            UUID packetId = new UUID(part1, part2);
            int totalSize = head.getInt();
            int count = head.getInt();
            int index = head.getInt();
            int dataSize = head.getInt();
            int dataOffset = head.getInt();

            // Rejects a buffer whose length differs from offset plus size, such as a truncated
            // one; totalSize, count and index are accepted as read, without checks.
            if ((dataOffset + dataSize) != bytes.length) {
                log.d("unvalid buffer, bufSize = %d, dataOffset = %d, dataSize = %d", bytes.length, dataOffset,
                        dataSize);
            } else {
                byte[] data = Arrays.copyOfRange(bytes, dataOffset, dataOffset + dataSize);
                fragment = new PacketFragment(packetId, totalSize, count, index, data);
            }
        }

        return fragment;
    }
}
