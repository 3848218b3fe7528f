/*
 * Turns lists of Packet objects into compressed byte fragments and back. For sending, getFragments
 * serialises packets with Gson into a JSON array, compresses it with a zlib Deflater, and slice
 * cuts the bytes into PacketFragment pieces that share one UUID. For receiving, fromBytes takes
 * the whole compressed array, inflates it to UTF-8 JSON and rebuilds each Packet through fromJson.
 * Both directions depend on the JSON keys from_user, msg_type, seq and payload being the same on
 * each side.
 */
package com.sydetro.app.util.packetmanager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

class Packet {
    private static final com.a.a.d_2 xLog = com.a.a.e_2.a(Packet.class.getSimpleName()).a();

    @Expose
    @SerializedName("from_user")
    private int fromUser;
    @Expose
    @SerializedName("msg_type")
    private String msgType;
    @Expose
    @SerializedName("seq")
    private int seq;
    @Expose
    @SerializedName("payload")
    private JsonObject payload;

    /**
     * Serialises content with Gson and parses it again to get a JsonObject, so content must
     * serialise to a JSON object; a string or number gives a primitive, and getAsJsonObject then
     * throws IllegalStateException.
     */
    public Packet(int fromUser, String msgType, int seq, Object content) {
        this.fromUser = fromUser;
        this.msgType = msgType;
        this.seq = seq;
        this.payload = new JsonParser().parse(new Gson().toJson(content)).getAsJsonObject();
    }

    /**
     * Keeps the given object as it is, without a copy, so later changes to it show in this packet.
     */
    public Packet(int fromUser, String msgType, int seq, JsonObject payload) {
        this.fromUser = fromUser;
        this.msgType = msgType;
        this.seq = seq;
        this.payload = payload;
    }

    public int fromUser() {
        return this.fromUser;
    }

    public String msgType() {
        return this.msgType;
    }

    public int seq() {
        return this.seq;
    }

    public JsonObject payload() {
        return this.payload;
    }

    /**
     * Expects the whole compressed array, not a single fragment. If decoding throws
     * DataFormatException, JsonSyntaxException or UnsupportedEncodingException, the exception is
     * caught and an empty list is returned, the same result as for an empty array.
     */
    public static List<Packet> fromBytes(byte[] bytes) {
        List<Packet> list = new ArrayList<>();

        try {
            String s = decompress(bytes);
            JsonArray root = new JsonParser().parse(s).getAsJsonArray();
            if (root.isJsonArray()) {
                JsonArray jaPackets = root.getAsJsonArray();
                for (int i = 0; i < jaPackets.size(); ++i) {
                    Packet packet = fromJson(jaPackets.get(i));
                    if (packet != null) {
                        list.add(packet);
                    }
                }
            }
        } catch (DataFormatException | JsonSyntaxException | UnsupportedEncodingException e) {
            xLog.a("", e);
        }

        return list;
    }

    static List<PacketFragment> getFragments(int maxSize, List<Packet> packets) throws
            UnsupportedEncodingException {
        // Gson writes each Packet under its @SerializedName keys, which are the keys fromJson
        // reads, so a batch produced here can be read back by fromBytes once its fragment data is
        // joined in index order.
        byte[] bytes = compress(new Gson().toJson(packets));
        // All fragments of this call share one random UUID as packetId, while slice gives each
        // fragment its own random id.
        return slice(maxSize, UUID.randomUUID(), bytes);
    }

    /**
     * Each fragment carries the 36-byte header written by PacketFragment.toBytes, so it holds at
     * most maxSize minus 36 data bytes; maxSize must exceed 36 or dataSize is zero or negative.
     * Example: maxSize 100 and 150 bytes give dataSize 64 and count 2, plus 1 for the remainder,
     * so there are fragments of 64, 64 and 22 bytes with indexes 0 to 2. An empty array gives
     * count 0 and no fragments.
     */
    private static List<PacketFragment> slice(int maxSize, UUID uuid, byte[] bytes) {
        List<PacketFragment> fragments = new ArrayList<>();

        int totalSize = bytes.length;
        // 36 bytes is two longs for the UUID plus five ints, matching the header layout in
        // PacketFragment.
        int headSize = 4 * 9; // 4 * 9 byte
        int dataSize = maxSize - headSize;
        int count = totalSize / dataSize;
        if ((totalSize % dataSize) != 0) {
            ++count;
        }

        int remain = totalSize;
        int offset = 0;
        int index = 0;
        while (offset < totalSize) {
            String id = UUID.randomUUID().toString();
            // The last piece takes whatever is left, which may be shorter than dataSize.
            if (remain <= dataSize) {
                fragments.add(new PacketFragment(id, uuid, totalSize, count, index, Arrays.copyOfRange
                        (bytes, offset, offset + remain)));
                offset += remain;
                remain = 0;
            } else {
                fragments.add(new PacketFragment(id, uuid, totalSize, count, index, Arrays.copyOfRange
                        (bytes, offset, offset + dataSize)));
                offset += dataSize;
                remain -= dataSize;
            }
            ++index;
        }

        return fragments;
    }

    /**
     * Reads the four keys directly, without checks; a missing key leads to a NullPointerException,
     * which propagates out of fromBytes because its catch does not cover it.
     */
    private static Packet fromJson(JsonElement jp) {
        JsonObject jo = jp.getAsJsonObject();
        int fromUser = jo.get("from_user").getAsInt();
        String msgType = jo.get("msg_type").getAsString();
        int seq = jo.get("seq").getAsInt();
        JsonObject payload = jo.get("payload").getAsJsonObject();
        return new Packet(fromUser, msgType, seq, payload);
    }

    /**
     * Produces zlib-format output with default Deflater settings, draining it in 1024-byte chunks
     * until finished; the finally block calls end, so the native memory is released even if
     * writing fails.
     */
    private static byte[] compress(String string) throws UnsupportedEncodingException {
        byte[] input = string.getBytes("UTF-8");

        Deflater compresser = new Deflater();
        compresser.reset();
        compresser.setInput(input);
        compresser.finish();

        byte[] compressedData;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            while (!compresser.finished()) {
                int i = compresser.deflate(buf);
                bos.write(buf, 0, i);
            }
            compressedData = bos.toByteArray();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                xLog.a("", e);
            }
            compresser.end();
        }

        return compressedData;
    }

    /**
     * Mirrors compress by inflating in 1024-byte chunks and decoding the result as UTF-8; input
     * that is not in zlib format makes inflate throw DataFormatException.
     */
    private static String decompress(byte[] bytes) throws UnsupportedEncodingException, DataFormatException {
        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(bytes);

        byte[] decompressedData;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buf);
                // truncated or empty input would otherwise loop forever
                if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new DataFormatException("incomplete compressed data");
                }
                bos.write(buf, 0, i);
            }
            decompressedData = bos.toByteArray();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                xLog.a("", e);
            }
            // Called in finally so the native Inflater state is released on every exit path,
            // including the thrown DataFormatException.
            decompresser.end();
        }

        return new String(decompressedData, "UTF-8");
    }
}
