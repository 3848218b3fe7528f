// Part of the stand-in server (see StandInServer): the board-state side of the live service behind the Agora channel
// (what the app's BoardSession talks to). It takes part in each lesson channel of the LiveRelay as one more
// PacketManager user (uid 0, never a person of a lesson), decodes the clients' commands with the app's own
// util.packetmanager and util.protocol classes and keeps the channel's board.
package com.sydetro.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydetro.app.util.packetmanager.BinarySender;
import com.sydetro.app.util.packetmanager.PacketListener;
import com.sydetro.app.util.packetmanager.PacketManager;
import com.sydetro.app.util.packetmanager.TextSender;
import com.sydetro.app.util.protocol.CmdAddLine;
import com.sydetro.app.util.protocol.CmdAddLinePoint;
import com.sydetro.app.util.protocol.CmdAddPage;
import com.sydetro.app.util.protocol.CmdAddTag;
import com.sydetro.app.util.protocol.CmdBoardState;
import com.sydetro.app.util.protocol.CmdPageState;
import com.sydetro.app.util.protocol.CmdRemoveGraphics;
import com.sydetro.app.util.protocol.CmdSwitchPage;
import com.sydetro.app.util.protocol.MsgCloseBoard;
import com.sydetro.app.util.protocol.MsgOrderGraphics;
import com.sydetro.app.util.protocol.MsgOrderPage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A lesson channel's board starts from the lesson's stored PPT pages, the first current. The keeper answers
 * cmd.get_state with msg.init_board (pages without their graphics, current page, user_seqs) and cmd.get_page with
 * msg.init_page (the page with its graphics, removed ones carrying remove_time), both echoing client_sid, the
 * user_seqs being each user's last seq the board has applied (reset when the user joins anew). It applies
 * add_line / add_line_point, add_page, remove_graphics and switch_page (the relay itself forwards them to the
 * peers) and sends its own order after a new line (msg.order_graphics) or a page that another user may have placed
 * otherwise (msg.order_page); a tag goes to the lesson's tags. When the lesson's end time has passed it sends
 * msg.close_board. Times in the board are ms.
 */
public class BoardKeeper implements LiveRelay.ChannelWatcher {
    static final int UID = 0;
    // ms within which two users' commands count as sent before either saw the other's
    static final long CONCURRENT = 3000;

    private final Store store;
    private final Timer closer = new Timer("board-close", true);

    private BoardKeeper(Store store) {
        this.store = store;
    }

    public static void register(LiveRelay relay, Store store) {
        relay.addWatcher(new BoardKeeper(store));
    }

    @Override
    public void onChannel(LiveRelay.Channel channel) {
        JsonObject lesson = null;
        List<String> paths = new ArrayList<>();
        synchronized (store) {
            for (JsonObject l : store.lessons.values()) {
                JsonObject session = l.getAsJsonObject("session");
                if (session != null && channel.getName().equals(StandInServer.string(session, "channel"))) {
                    lesson = l;
                }
            }
            JsonObject ppt = lesson == null || !lesson.has("ppt") ? null : store.ppts.get(lesson.get("ppt").getAsString());
            for (JsonElement path : ppt == null ? new JsonArray() : ppt.getAsJsonArray("pages")) {
                if (store.files.containsKey(path.getAsString())) {
                    paths.add(path.getAsString());
                }
            }
        }
        if (lesson != null) {
            // Channels come into being on a client's join, on a daemon thread of the server, so the PacketManager's
            // threads (which take the daemon state of the thread starting them) do not keep the process alive.
            Board board = new Board(channel, lesson, paths);
            channel.addListener(board);
            board.bus.start();
        }
    }

    private class Board implements LiveRelay.FrameListener {
        private final Gson gson = new Gson();
        private final LiveRelay.Channel channel;
        private final JsonObject lesson;
        private final long endMillis;
        private final PacketManager bus = new PacketManager(UID);
        private final List<JsonObject> pages = new ArrayList<>();
        private final Map<Integer, Integer> seqs = new LinkedHashMap<>();
        private String currentPage = "";
        private boolean closed;

        Board(LiveRelay.Channel channel, JsonObject lesson, List<String> paths) {
            this.channel = channel;
            this.lesson = lesson;
            this.endMillis = lesson.get("end_time").getAsLong() * 1000;
            for (String path : paths) {
                String id;
                synchronized (store) {
                    id = store.newId();
                }
                pages.add(page(id, path, lesson.get("teacher").getAsInt(), lesson.get("begin_time").getAsLong() * 1000));
            }
            if (!pages.isEmpty()) {
                currentPage = pages.get(0).get("id").getAsString();
            }
            bus.setBinarySender(new BinarySender() {
                @Override
                public void send(String index, byte[] pkt) {
                    Board.this.channel.sendData(UID, pkt);
                }
            });
            // The keeper sends on the data stream only: a client reads that stream in order, so a reply comes after the
            // command it follows (on the signaling channel it could overtake the sender's data-stream copy).
            bus.setTextSender(new TextSender() {
                @Override
                public void send(String index, String base64) {
                }
            });
            on(CmdBoardState.TypeReq, (user, payload) -> {
                JsonObject res = new JsonObject();
                res.add("client_sid", payload.get("client_sid"));
                res.addProperty("current_page", currentPage);
                res.add("user_seqs", userSeqs());
                JsonArray list = new JsonArray();
                for (JsonObject p : pages) {
                    JsonObject copy = p.deepCopy();
                    copy.add("graphics", new JsonArray());
                    list.add(copy);
                }
                res.add("pages", list);
                bus.send(CmdBoardState.TypeRes, res);
                closeIfEnded();
            });
            on(CmdPageState.TypeReq, (user, payload) -> {
                JsonObject p = find(payload.get("page").getAsString());
                if (p != null) {
                    JsonObject res = new JsonObject();
                    res.add("client_sid", payload.get("client_sid"));
                    res.add("user_seqs", userSeqs());
                    res.add("page", p.deepCopy());
                    bus.send(CmdPageState.TypeRes, res);
                }
            });
            PayloadHandler addLine = (user, payload) -> addLine(user, gson.fromJson(payload, CmdAddLine.Cmd.class));
            on(CmdAddLine.TypeCmd, addLine);
            on(CmdAddLinePoint.TypeCmd, addLine);
            on(CmdAddPage.TypeCmd, (user, payload) -> addPage(user, gson.fromJson(payload, CmdAddPage.Cmd.class)));
            on(CmdRemoveGraphics.TypeCmd, (user, payload) -> {
                CmdRemoveGraphics.Cmd cmd = gson.fromJson(payload, CmdRemoveGraphics.Cmd.class);
                JsonObject p = find(cmd.getPage());
                for (String id : cmd.getGraphics()) {
                    JsonObject g = p == null ? null : findGraphic(p, id);
                    if (g != null && g.get("remove_time").getAsLong() <= 0) {
                        g.addProperty("remove_time", System.currentTimeMillis());
                    }
                }
            });
            on(CmdSwitchPage.TypeCmd, (user, payload) -> {
                String id = gson.fromJson(payload, CmdSwitchPage.Cmd.class).getCurrentPage();
                if (find(id) != null) {
                    currentPage = id;
                }
            });
            on(CmdAddTag.TypeCmd, (user, payload) -> {
                CmdAddTag.Cmd cmd = gson.fromJson(payload, CmdAddTag.Cmd.class);
                synchronized (store) {
                    JsonObject tag = new JsonObject();
                    tag.addProperty("id", store.newId());
                    tag.addProperty("user", user);
                    tag.addProperty("text", cmd.getText());
                    // diff: ms from now back to when the user began choosing it
                    tag.addProperty("create_time", (System.currentTimeMillis() + cmd.getDiff()) / 1000);
                    if (!lesson.has("tags")) {
                        lesson.add("tags", new JsonArray());
                    }
                    lesson.getAsJsonArray("tags").add(tag);
                }
            });
            closer.schedule(new TimerTask() {
                @Override
                public void run() {
                    closeIfEnded();
                }
            }, Math.max(0, endMillis - System.currentTimeMillis()));
        }

        // the handler runs on the PacketManager's dispatch thread, one packet at a time, in each sender's seq order
        private void on(String type, final PayloadHandler handler) {
            bus.addHandler(type, new PacketListener() {
                @Override
                public void onPacket(int fromUser, String msgType, int seq, JsonObject payload) {
                    synchronized (Board.this) {
                        handler.handle(fromUser, payload);
                        seqs.put(fromUser, seq);
                    }
                }
            });
        }

        private void addLine(int user, CmdAddLine.Cmd cmd) {
            JsonObject p = find(cmd.getPage());
            if (p == null) {
                return;
            }
            CmdAddLine.Cmd.Line line = cmd.getLine();
            JsonObject g = findGraphic(p, line.getId());
            if (g == null) {
                g = new JsonObject();
                g.addProperty("id", line.getId());
                g.addProperty("type", "line");
                g.addProperty("creator", user);
                g.addProperty("color", line.getColor());
                g.addProperty("add_time", System.currentTimeMillis());
                g.addProperty("remove_time", 0);
                JsonObject payload = new JsonObject();
                payload.add("points", new JsonArray());
                g.add("payload", payload);
                p.getAsJsonArray("graphics").add(g);
                // Peers drawing at once may hold their lines in another order. It is sent after every new line, so the
                // last order lists every line: a client drops the lines an order does not list from its drawing order.
                JsonObject order = new JsonObject();
                order.add("page", p.get("id"));
                JsonArray ids = new JsonArray();
                for (JsonElement e : p.getAsJsonArray("graphics")) {
                    ids.add(e.getAsJsonObject().get("id"));
                }
                order.add("graphics", ids);
                bus.send(MsgOrderGraphics.TypeMsg, order);
            }
            g.getAsJsonObject("payload").getAsJsonArray("points").addAll(gson.toJsonTree(line.getPoints()).getAsJsonArray());
        }

        private void addPage(int user, CmdAddPage.Cmd cmd) {
            CmdAddPage.Cmd.Page page = cmd.getPage();
            boolean reorder = false;
            if (find(page.getId()) == null) {
                int anchor = -1;
                for (int i = 0; i < pages.size(); i++) {
                    if (pages.get(i).get("id").getAsString().equals(cmd.getPos().getPage())) {
                        anchor = i;
                    }
                }
                boolean before = cmd.getPos().isBefore();
                long now = System.currentTimeMillis();
                // Peers put the page next to the anchor as its sender did, so they hold the same order unless they
                // know no such anchor, or another user's page went to the same place just before (sent before this
                // one arrived there). Only then is the order sent: a client's page strip drops the pages an order
                // does not list, such as one it added itself meanwhile.
                int side = anchor < 0 ? -1 : before ? anchor - 1 : anchor + 1;
                JsonObject neighbour = side >= 0 && side < pages.size() ? pages.get(side) : null;
                reorder = anchor < 0 || neighbour != null && neighbour.get("creator").getAsInt() != user
                        && now - neighbour.get("add_time").getAsLong() < CONCURRENT;
                pages.add(anchor < 0 ? pages.size() : before ? anchor : anchor + 1, page(page.getId(), page.getPath(), user, now));
            }
            if (find(cmd.getCurrentPage()) != null) {
                currentPage = cmd.getCurrentPage();
            }
            if (reorder) {
                JsonObject order = new JsonObject();
                order.addProperty("current_page", currentPage);
                JsonArray ids = new JsonArray();
                for (JsonObject p : pages) {
                    ids.add(p.get("id"));
                }
                order.add("pages", ids);
                bus.send(MsgOrderPage.TypeMsg, order);
            }
        }

        private synchronized void closeIfEnded() {
            if (!closed && System.currentTimeMillis() >= endMillis) {
                closed = true;
                bus.send(MsgCloseBoard.TypeMsg, new MsgCloseBoard.Msg());
            }
        }

        private JsonObject page(String id, String path, int creator, long addTime) {
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("path", path);
            p.add("graphics", new JsonArray());
            p.addProperty("creator", creator);
            p.addProperty("add_time", addTime);
            p.addProperty("remove_time", 0);
            return p;
        }

        private JsonObject find(String id) {
            for (JsonObject p : pages) {
                if (p.get("id").getAsString().equals(id)) {
                    return p;
                }
            }
            return null;
        }

        private JsonObject findGraphic(JsonObject page, String id) {
            for (JsonElement e : page.getAsJsonArray("graphics")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }

        private JsonArray userSeqs() {
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, Integer> e : seqs.entrySet()) {
                JsonObject s = new JsonObject();
                s.addProperty("user", e.getKey());
                s.addProperty("seq", e.getValue());
                list.add(s);
            }
            return list;
        }

        @Override
        public synchronized void onJoined(int uid) {
            // a new session of the user numbers its packets from 0 again
            seqs.remove(uid);
        }

        @Override
        public void onData(int uid, byte[] data) {
            bus.receiveBytes(data);
        }

        @Override
        public void onText(int uid, String text) {
            bus.receiveText(text);
        }
    }

    private interface PayloadHandler {
        void handle(int user, JsonObject payload);
    }
}
