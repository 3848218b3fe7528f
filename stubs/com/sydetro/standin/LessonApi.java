// Part of the stand-in server (see StandInServer): lessons, visible to their teacher, students and creator.
package com.sydetro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class LessonApi {
    static void register(StandInServer server) {
        final Store store = server.store();
        server.api("lesson_get_lesson", (caller, req) -> {
            String id = StandInServer.string(req, "id");
            JsonObject lesson = id == null ? null : store.lessons.get(id);
            if (lesson == null) {
                throw new ApiException(-8, "no such lesson");
            }
            if (!store.takesPart(lesson, caller.uid)) {
                throw new ApiException(-15, "not a lesson of this user");
            }
            return store.lessonView(lesson, Store.now());
        });
        server.api("lesson_get_lessons", (caller, req) -> getLessons(store, caller, req));
    }

    /**
     * Filters: begin_time <= lesson begin < end_time, subject / status in the lists, flag sharing
     * a bit with one in the list (an empty list filters nothing), mobile of a user taking part. order 0 by begin ascending, 1
     * descending; then offset and limit. next is the offset after this page.
     */
    private static Object getLessons(Store store, Caller caller, JsonObject req) throws ApiException {
        long now = Store.now();
        boolean descending = StandInServer.descending(req);
        JsonElement from = StandInServer.opt(req, "begin_time");
        JsonElement to = StandInServer.opt(req, "end_time");
        String mobile = StandInServer.string(req, "mobile");
        JsonObject member = mobile == null ? null : store.userByMobile(mobile);

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject lesson : store.lessons.values()) {
            long begin = lesson.get("begin_time").getAsLong();
            if (!store.takesPart(lesson, caller.uid)
                    || from != null && begin < from.getAsLong()
                    || to != null && begin >= to.getAsLong()
                    || !listHas(req, "subject", store.subject(lesson))
                    || !listHas(req, "status", store.status(lesson, now))
                    || !flagMatches(req, store.flag(lesson, now))
                    || mobile != null && (member == null || !store.takesPart(lesson, member.get("uid").getAsInt()))) {
                continue;
            }
            found.add(lesson);
        }
        Comparator<JsonObject> byBegin = Comparator.comparingLong(l -> l.get("begin_time").getAsLong());
        Collections.sort(found, descending ? byBegin.reversed() : byBegin);

        int[] window = window(req, found.size());
        int offset = window[0];
        int end = window[1];
        JsonArray lessons = new JsonArray();
        for (JsonObject lesson : found.subList(offset, end)) {
            lessons.add(store.lessonView(lesson, now));
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", found.size());
        page.addProperty("next", end);
        page.add("lessons", lessons);
        return page;
    }

    // {offset, end} of the page that the request's offset and limit ask for
    static int[] window(JsonObject req, int size) {
        JsonElement offsetValue = StandInServer.opt(req, "offset");
        JsonElement limitValue = StandInServer.opt(req, "limit");
        int offset = Math.min(size, Math.max(0, offsetValue == null ? 0 : offsetValue.getAsInt()));
        int end = limitValue == null ? size : Math.min(size, offset + Math.max(0, limitValue.getAsInt()));
        return new int[]{offset, end};
    }

    // true when the request has no such list (or an empty one) or the list holds value
    static boolean listHas(JsonObject req, String key, long value) {
        JsonElement list = StandInServer.opt(req, key);
        if (list == null || list.getAsJsonArray().size() == 0) {
            return true;
        }
        for (JsonElement e : list.getAsJsonArray()) {
            if (e.getAsLong() == value) {
                return true;
            }
        }
        return false;
    }

    private static boolean flagMatches(JsonObject req, long flag) {
        JsonElement list = StandInServer.opt(req, "flag");
        if (list == null || list.getAsJsonArray().size() == 0) {
            return true;
        }
        for (JsonElement e : list.getAsJsonArray()) {
            if ((e.getAsLong() & flag) != 0) {
                return true;
            }
        }
        return false;
    }
}
