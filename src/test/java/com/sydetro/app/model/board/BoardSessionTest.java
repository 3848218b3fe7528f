/*
 * Checks that a board session rebuilds a page from a server page state by keeping the state's
 * lines and re-adding only the local student's lines sent after the seq the state reports as
 * applied. Two PacketManagers act as the server (uid 0) and the student (uid 101), and their
 * binary packets go straight into the session's message bus. The page the session shows is
 * captured through its display callback, and lines() reads ids and point counts from it. The steps
 * must run in order: init, then the board's first page, then the student's lines, then the states.
 */
package com.sydetro.app.model.board;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydetro.app.AppTestCase;
import com.sydetro.app.model.page.Graphic;
import com.sydetro.app.model.page.BoardPage;
import com.sydetro.app.presentation.base.gl.GlPages;
import com.sydetro.app.util.agora.AgoraConfig;
import com.sydetro.app.util.agora.AgoraEngine;
import com.sydetro.app.util.packetmanager.PacketManager;
import com.sydetro.app.util.protocol.CmdAddLine;
import com.sydetro.app.util.protocol.Point;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class BoardSessionTest extends AppTestCase {
    /**
     * The page most recently passed to the session's display callback; the waitUntil conditions
     * poll it while the session sets it.
     */
    private final AtomicReference<BoardPage> shown = new AtomicReference<>();
    /**
     * The session's message bus; it must be set before user() is called, because each user's
     * sender lambda reads it on every send.
     */
    private PacketManager session;

    /** Another user whose packets reach the session as they would over the channel. */
    private PacketManager user(int uid) {
        PacketManager user = new PacketManager(uid);
        // Each binary packet this user sends reaches the session as if it came over the channel,
        // while text packets are dropped.
        user.setBinarySender((index, pkt) -> session.receiveBytes(pkt));
        user.setTextSender((index, text) -> { });
        user.start();
        return user;
    }

    /**
     * One "id:pointCount" entry per graphic of the shown page, in the page's order, for example
     * "first:2".
     */
    private List<String> lines() {
        List<String> ids = new ArrayList<>();
        for (Graphic g : shown.get().getGraphics()) {
            ids.add(g.getId() + ":" + shown.get().getLineGraphic(g.getId()).getPoints().size());
        }
        return ids;
    }

    /**
     * Lets the JSON be written with single quotes: every ' becomes ", so values must not contain
     * an apostrophe.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    /**
     * A two-point line by creator 101, the student, shaped like the student's own lines, so only
     * ids and point counts tell them apart.
     */
    private static String line(String id) {
        return "{'id':'" + id + "','type':'line','creator':101,'color':0,'add_time':1,'remove_time':0,"
                + "'payload':{'points':[{'x':0.1,'y':0.5,'create_time':1},{'x':0.9,'y':0.5,'create_time':2}]}}";
    }

    /** The server's page p with these lines, having applied the student's packets up to seq. */
    private static JsonObject pageState(String sid, int seq, String... lines) {
        // client_sid names this session, and user_seqs says the server has applied student 101's
        // packets up to seq.
        return json("{'client_sid':'" + sid + "','user_seqs':[{'user':101,'seq':" + seq + "}],"
                + "'page':{'id':'p','path':'/ppt/blank.png','graphics':[" + String.join(",", lines) + "]}}");
    }

    @Test
    public void aPageStateGetsBackOnlyTheLinesNewerThanItsSeq() {
        BoardSession board = new BoardSession((id, url, callback) -> { }, shown::set,
                new AgoraConfig().setAppId("YOUR_APP_ID").setUserId(201).setChannel("board-rules"), null);
        assertEquals(0, board.init());
        // Reads private fields by reflection to reach the bus that user() feeds and the sid the
        // server must echo.
        session = ((AgoraEngine) GlPages.read(board, "agora")).getMessageBus();
        String sid = (String) GlPages.read(board, "clientSid");
        PacketManager server = user(0);
        PacketManager student = user(101);
        server.send("msg.init_board", json("{'client_sid':'" + sid + "','current_page':'p','pages':[{'id':'p','path':'/ppt/blank.png'}]}"));
        waitUntil("the board", () -> shown.get() != null && shown.get().getId().equals("p"));
        List<Point> points = Arrays.asList(new Point(0.1f, 0.5f, 1), new Point(0.9f, 0.5f, 2));
        // send returns the packet's sequence number, which later becomes the seq a page state
        // reports as applied.
        int first = student.send("cmd.add_line", new CmdAddLine.Cmd("p", new CmdAddLine.Cmd.Line("first", 0, points)));
        int second = student.send("cmd.add_line", new CmdAddLine.Cmd("p", new CmdAddLine.Cmd.Line("second", 0, points)));
        waitUntil("the student's lines", () -> lines().equals(Arrays.asList("first:2", "second:2")));

        // a state that has applied the first line only: the second is added again
        server.send("msg.init_page", pageState(sid, first, line("first"), line("server")));
        // The state lists first and server; second, which is newer than seq first, is added after
        // the state's lines.
        waitUntil("the older state", () -> lines().equals(Arrays.asList("first:2", "server:2", "second:2")));
        // a state that has applied both already holds the second line, which is not added twice
        server.send("msg.init_page", pageState(sid, second, line("first"), line("second")));
        // The server line is gone because the new state lacks it, and second, already in the
        // state, appears only once.
        waitUntil("the newer state", () -> lines().equals(Arrays.asList("first:2", "second:2")));

        board.release();
        server.stop();
        student.stop();
    }
}
