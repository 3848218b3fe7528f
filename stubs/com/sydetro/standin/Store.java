// Part of the stand-in server (see StandInServer): its state in memory, loaded from data.json.
package com.sydetro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users (ResUser fields), lesson types (LessonType fields plus "subject" 1-9), lessons (ResLesson
 * fields, "type" as a type id, "cancel" present when cancelled; status and the join flag are
 * computed per read), sessions and verify codes. Times are unix seconds, durations minutes.
 * Callers hold the lock of the store while they use it (StandInServer does for every API call).
 */
public class Store {
    static final long JOIN_BEFORE = 10 * 60;

    static class Code {
        String code;
        long issued;
        long expires;
        boolean used;
    }

    final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final Map<Integer, JsonObject> lessonTypes = new HashMap<>();
    final Map<String, JsonObject> lessons = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    // orders (ResOrder fields) and account ledger entries (see AccountApi), "at" placed as create_time
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final List<JsonObject> ledger = new ArrayList<>();
    // uploaded file paths -> the uid each was issued to (filled by the upload slots)
    final Map<String, Integer> uploads = new HashMap<>();
    // stored files by path ("/ppt/blank.png"): those listed under "files" in the data, loaded from files/<path>
    // beside data.json; uploads may add theirs. Served by FileApi.
    final Map<String, byte[]> files = new HashMap<>();
    // PPTs by id: {"id", "name", "pages": [page image paths]}
    final Map<String, JsonObject> ppts = new HashMap<>();
    final SecureRandom random = new SecureRandom();

    /**
     * Lesson begin times in the data are {"day": d, "minute": m} (m minutes after midnight, d days
     * after the start day, local time) or {"from_now": m} (m minutes from the start minute);
     * end_time follows from duration. Orders and ledger entries give their time the same way
     * under "at".
     */
    static Store load(Reader data, long startMillis) {
        JsonObject root = JsonParser.parseReader(data).getAsJsonObject();
        Store store = new Store();
        for (JsonElement e : root.getAsJsonArray("users")) {
            store.users.put(e.getAsJsonObject().get("uid").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("lesson_types")) {
            store.lessonTypes.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        Calendar startDay = Calendar.getInstance();
        startDay.setTimeInMillis(startMillis);
        startDay.set(Calendar.HOUR_OF_DAY, 0);
        startDay.set(Calendar.MINUTE, 0);
        startDay.set(Calendar.SECOND, 0);
        startDay.set(Calendar.MILLISECOND, 0);
        long startMinute = startMillis / 60000 * 60;
        for (JsonElement e : root.getAsJsonArray("lessons")) {
            JsonObject lesson = e.getAsJsonObject();
            long beginTime = place(lesson.remove("begin").getAsJsonObject(), startDay, startMinute);
            lesson.addProperty("begin_time", beginTime);
            lesson.addProperty("end_time", beginTime + lesson.get("duration").getAsLong() * 60);
            store.lessons.put(lesson.get("id").getAsString(), lesson);
        }
        for (JsonElement e : root.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            order.addProperty("create_time", place(order.remove("at").getAsJsonObject(), startDay, startMinute));
            store.orders.put(order.get("id").getAsString(), order);
        }
        for (JsonElement e : root.getAsJsonArray("ledger")) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.has("at")) {
                entry.addProperty("create_time", place(entry.remove("at").getAsJsonObject(), startDay, startMinute));
            }
            store.ledger.add(entry);
        }
        for (JsonElement e : root.getAsJsonArray("ppts")) {
            store.ppts.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("files")) {
            store.files.put(e.getAsString(), resource("files" + e.getAsString()));
        }
        return store;
    }

    // a time written as lesson begins are (see load), in unix seconds
    private static long place(JsonObject at, Calendar startDay, long startMinute) {
        if (at.has("from_now")) {
            return startMinute + at.get("from_now").getAsLong() * 60;
        }
        Calendar day = (Calendar) startDay.clone();
        day.add(Calendar.DATE, at.get("day").getAsInt());
        day.add(Calendar.MINUTE, at.get("minute").getAsInt());
        return day.getTimeInMillis() / 1000;
    }

    private static byte[] resource(String name) {
        try (InputStream in = Store.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("com/sydetro/standin/" + name + " is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String newId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        return id.toString();
    }

    Caller caller(String sid) {
        Integer uid = sid == null ? null : sessions.get(sid);
        JsonObject user = uid == null ? null : users.get(uid);
        return user == null ? null : new Caller(sid, uid, user.get("role").getAsInt());
    }

    JsonObject userByMobile(String mobile) {
        for (JsonObject user : users.values()) {
            if (user.has("mobile") && user.get("mobile").getAsString().equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    boolean takesPart(JsonObject lesson, int uid) {
        if (lesson.get("teacher").getAsInt() == uid || lesson.get("creator").getAsInt() == uid) {
            return true;
        }
        for (JsonElement student : lesson.getAsJsonArray("students")) {
            if (student.getAsInt() == uid) {
                return true;
            }
        }
        return false;
    }

    int subject(JsonObject lesson) {
        return lessonTypes.get(lesson.get("type").getAsInt()).get("subject").getAsInt();
    }

    // cancelled 5; before begin 2; running 3; ended 4
    int status(JsonObject lesson, long now) {
        if (lesson.has("cancel")) {
            return 5;
        }
        if (now >= lesson.get("end_time").getAsLong()) {
            return 4;
        }
        return now >= lesson.get("begin_time").getAsLong() ? 3 : 2;
    }

    // the stored flag bits, plus bit 0 (join) in the last 10 minutes before begin
    long flag(JsonObject lesson, long now) {
        long flag = lesson.has("flag") ? lesson.get("flag").getAsLong() : 0;
        if (status(lesson, now) == 2 && now >= lesson.get("begin_time").getAsLong() - JOIN_BEFORE) {
            flag |= 1;
        }
        return flag;
    }

    // the lesson as ResLesson reads it at time now
    JsonObject lessonView(JsonObject lesson, long now) {
        JsonObject view = lesson.deepCopy();
        view.addProperty("status", status(lesson, now));
        view.addProperty("flag", flag(lesson, now));
        JsonObject type = lessonTypes.get(lesson.get("type").getAsInt()).deepCopy();
        type.remove("subject");
        view.add("type", type);
        return view;
    }

    JsonArray userViews(Iterable<Integer> uids) {
        JsonArray result = new JsonArray();
        for (int uid : uids) {
            JsonObject user = users.get(uid);
            if (user != null) {
                result.add(user.deepCopy());
            }
        }
        return result;
    }
}
