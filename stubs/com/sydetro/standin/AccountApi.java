// Part of the stand-in server (see StandInServer): accounts summed from the ledger, and orders.
package com.sydetro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Ledger entries in the data: {"uid", "from_type", "from_obj"} plus "at" where the time does not
 * follow from what they name. Goods entries (minutes): type 1 names a paid order of the uid, one
 * income per goods of the order at the order's time; types 10 (scheduled: locking + duration),
 * 11 (done: locking - duration, used + duration, at the lesson's end) and 12 (cancelled: locking -
 * duration) name a lesson of the uid, whose lesson type gives the goods. Cash entries (yuan) carry
 * "cash": {total, used, locking}; type 11 names a lesson of the uid and is placed at its end.
 * Every answer covers the caller's own entries and orders only.
 */
class AccountApi {
    /** One change of an account: goods is the goods id, or 0 for the cash account. */
    private static class Move {
        int goods;
        int fromType;
        String fromObj;
        long time;
        double total;
        double used;
        double locking;
        double price;
    }

    static void register(StandInServer server) {
        final Store store = server.store();
        server.api("account_get_account", (caller, req) -> account(store, caller));
        server.api("account_get_account_goods_detail_list", (caller, req) -> goodsDetails(store, caller));
        server.api("account_get_account_cash_detail_list", (caller, req) -> cashDetails(store, caller));
        server.api("order_get_orders", (caller, req) -> orders(store, caller, req));
    }

    // {uid, goods_list: [{goods, total, used, locking}] by goods id, cash: {total, used, locking}}
    private static Object account(Store store, Caller caller) {
        Map<Integer, double[]> goods = new TreeMap<>();
        double[] cash = new double[3];
        for (Move move : moves(store, caller.uid)) {
            double[] sums = move.goods == 0 ? cash : goods.computeIfAbsent(move.goods, g -> new double[3]);
            add(sums, move);
        }
        JsonArray goodsList = new JsonArray();
        for (Map.Entry<Integer, double[]> e : goods.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("goods", e.getKey());
            putSums(item, "", e.getValue(), true);
            goodsList.add(item);
        }
        JsonObject cashView = new JsonObject();
        putSums(cashView, "", cash, false);
        JsonObject result = new JsonObject();
        result.addProperty("uid", caller.uid);
        result.add("goods_list", goodsList);
        result.add("cash", cashView);
        return result;
    }

    /**
     * One {goods, list, use} per goods id, entries in time order. An income's used and locking are
     * the account's used and locking laid on the incomes oldest first; a use entry carries its
     * change and the account after it (total, total_used, total_locking).
     */
    private static Object goodsDetails(Store store, Caller caller) {
        Map<Integer, List<Move>> byGoods = new TreeMap<>();
        for (Move move : moves(store, caller.uid)) {
            if (move.goods != 0) {
                byGoods.computeIfAbsent(move.goods, g -> new ArrayList<>()).add(move);
            }
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<Integer, List<Move>> e : byGoods.entrySet()) {
            double[] sums = new double[3];
            JsonArray uses = new JsonArray();
            List<Move> incomes = new ArrayList<>();
            for (Move move : e.getValue()) {
                add(sums, move);
                if (move.fromType == 1) {
                    incomes.add(move);
                    continue;
                }
                JsonObject use = entry(move);
                use.addProperty("used", (int) move.used);
                use.addProperty("locking", (int) move.locking);
                use.addProperty("total", (int) sums[0]);
                use.addProperty("total_used", (int) sums[1]);
                use.addProperty("total_locking", (int) sums[2]);
                uses.add(use);
            }
            double used = sums[1];
            double locking = sums[2];
            JsonArray list = new JsonArray();
            for (Move move : incomes) {
                double batchUsed = Math.min(move.total, used);
                double batchLocking = Math.min(move.total - batchUsed, locking);
                used -= batchUsed;
                locking -= batchLocking;
                JsonObject income = entry(move);
                income.addProperty("total", (int) move.total);
                income.addProperty("price", move.price);
                income.addProperty("used", (int) batchUsed);
                income.addProperty("locking", (int) batchLocking);
                list.add(income);
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("goods", e.getKey());
            detail.add("list", list);
            detail.add("use", uses);
            result.add(detail);
        }
        return result;
    }

    // cash entries in time order, each with its change and the account after it (account_*)
    private static Object cashDetails(Store store, Caller caller) {
        double[] sums = new double[3];
        JsonArray result = new JsonArray();
        for (Move move : moves(store, caller.uid)) {
            if (move.goods != 0) {
                continue;
            }
            add(sums, move);
            JsonObject detail = entry(move);
            detail.addProperty("total", move.total);
            detail.addProperty("used", move.used);
            detail.addProperty("locking", move.locking);
            putSums(detail, "account_", sums, false);
            result.add(detail);
        }
        return result;
    }

    /**
     * The caller's orders: filters begin_time <= create_time < end_time and status in the list;
     * order 0 by create_time ascending, 1 descending; then offset and limit, as lesson_get_lessons.
     */
    private static Object orders(Store store, Caller caller, JsonObject req) throws ApiException {
        boolean descending = StandInServer.descending(req);
        JsonElement from = StandInServer.opt(req, "begin_time");
        JsonElement to = StandInServer.opt(req, "end_time");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : store.orders.values()) {
            long time = o.get("create_time").getAsLong();
            if (o.get("user").getAsInt() != caller.uid
                    || from != null && time < from.getAsLong()
                    || to != null && time >= to.getAsLong()
                    || !LessonApi.listHas(req, "status", o.get("status").getAsLong())) {
                continue;
            }
            found.add(o);
        }
        Comparator<JsonObject> byTime = Comparator.comparingLong(o -> o.get("create_time").getAsLong());
        Collections.sort(found, descending ? byTime.reversed() : byTime);

        int[] window = LessonApi.window(req, found.size());
        int offset = window[0];
        int end = window[1];
        JsonArray orders = new JsonArray();
        for (JsonObject o : found.subList(offset, end)) {
            orders.add(o.deepCopy());
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", found.size());
        page.addProperty("next", end);
        page.add("orders", orders);
        return page;
    }

    // the uid's ledger entries as account changes, in time order (stable for equal times)
    private static List<Move> moves(Store store, int uid) {
        List<Move> moves = new ArrayList<>();
        for (JsonObject entry : store.ledger) {
            if (entry.get("uid").getAsInt() != uid) {
                continue;
            }
            int fromType = entry.get("from_type").getAsInt();
            String fromObj = entry.get("from_obj").getAsString();
            JsonObject cash = entry.has("cash") ? entry.getAsJsonObject("cash") : null;
            if (fromType == 1 && cash == null) {
                JsonObject order = store.orders.get(fromObj);
                if (order == null || order.get("user").getAsInt() != uid || order.get("status").getAsInt() != 1) {
                    throw new IllegalStateException("ledger: " + fromObj + " is no paid order of " + uid);
                }
                for (JsonElement g : order.getAsJsonArray("goods")) {
                    Move move = move(fromType, fromObj, order.get("create_time").getAsLong());
                    move.goods = g.getAsJsonObject().get("goods").getAsInt();
                    move.total = g.getAsJsonObject().get("total").getAsDouble();
                    move.price = g.getAsJsonObject().get("price").getAsDouble();
                    moves.add(move);
                }
                continue;
            }
            boolean namesLesson = cash == null || fromType == 11;
            JsonObject lesson = namesLesson ? store.lessons.get(fromObj) : null;
            if (namesLesson && (lesson == null || fromType < 10 || fromType > 12 || !store.takesPart(lesson, uid))) {
                throw new IllegalStateException("ledger: " + fromType + "/" + fromObj + " names no lesson of " + uid);
            }
            long time = fromType == 11 ? lesson.get("end_time").getAsLong() : entry.get("create_time").getAsLong();
            Move move = move(fromType, fromObj, time);
            if (cash != null) {
                move.total = cash.get("total").getAsDouble();
                move.used = cash.get("used").getAsDouble();
                move.locking = cash.get("locking").getAsDouble();
            } else {
                move.goods = store.lessonTypes.get(lesson.get("type").getAsInt()).getAsJsonObject("goods").get("id").getAsInt();
                long duration = lesson.get("duration").getAsLong();
                move.used = fromType == 11 ? duration : 0;
                move.locking = fromType == 10 ? duration : -duration;
            }
            moves.add(move);
        }
        Collections.sort(moves, Comparator.comparingLong(m -> m.time));
        return moves;
    }

    private static Move move(int fromType, String fromObj, long time) {
        Move move = new Move();
        move.fromType = fromType;
        move.fromObj = fromObj;
        move.time = time;
        return move;
    }

    private static void add(double[] sums, Move move) {
        sums[0] += move.total;
        sums[1] += move.used;
        sums[2] += move.locking;
    }

    // prefix + total/used/locking; goods accounts count whole minutes
    private static void putSums(JsonObject target, String prefix, double[] sums, boolean minutes) {
        String[] names = {"total", "used", "locking"};
        for (int i = 0; i < 3; i++) {
            if (minutes) {
                target.addProperty(prefix + names[i], (int) sums[i]);
            } else {
                target.addProperty(prefix + names[i], sums[i]);
            }
        }
    }

    private static JsonObject entry(Move move) {
        JsonObject entry = new JsonObject();
        entry.addProperty("from_type", move.fromType);
        entry.addProperty("from_obj", move.fromObj);
        entry.addProperty("create_time", move.time);
        return entry;
    }
}
