package app.codec;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.Charset;

/**
 * Decodes WNS payloads, which the server writes as UTF-8 JSON.
 */
public class ProtoDecoder {
    private static final Gson gson = new Gson();

    // payload as an instance of cls, null when it is empty or not one
    public static Object decode(Class<?> cls, byte[] payload) {
        if (payload == null || payload.length == 0) {
            return null;
        }
        try {
            return gson.fromJson(new String(payload, Charset.forName("UTF-8")), cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
