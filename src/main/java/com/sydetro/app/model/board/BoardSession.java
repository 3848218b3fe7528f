/*
 * Keeps a shared whiteboard's local page store in step with a server over a message bus and
 * reports changes to the UI through a DataCallback. Local actions send a command and apply the
 * same change to the store at once. Incoming packets are parsed with Gson and routed into the same
 * local helpers. init must run first: it starts the engine, registers handlers, asks for the board
 * state and starts the LineBuffer thread. The board state creates a PageLoader thread that fetches
 * page contents with cmd.get_page. Each page state replays recorded lines whose sequence is newer
 * than the server's per-user sequence, and release stops both threads.
 */
package com.sydetro.app.model.board;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sydetro.app.model.board.preload.ImageLoader;
import com.sydetro.app.model.board.preload.PagePreloader;
import com.sydetro.app.model.board.preload.ResultCallback;
import com.sydetro.app.model.page.BoardPage;
import com.sydetro.app.model.page.LineGraphic;
import com.sydetro.app.model.page.PageInfo;
import com.sydetro.app.model.page.PageManager;
import com.sydetro.app.model.page.BoardPoint;
import com.sydetro.app.util.agora.AgoraConfig;
import com.sydetro.app.util.agora.AgoraEngine;
import com.sydetro.app.util.packetmanager.PacketListener;
import com.sydetro.app.util.protocol.CmdAddLine;
import com.sydetro.app.util.protocol.CmdAddPage;
import com.sydetro.app.util.protocol.CmdAddTag;
import com.sydetro.app.util.protocol.CmdBoardState;
import com.sydetro.app.util.protocol.CmdPageState;
import com.sydetro.app.util.protocol.CmdRemoveGraphics;
import com.sydetro.app.util.protocol.CmdRemovePage;
import com.sydetro.app.util.protocol.CmdSwitchPage;
import com.sydetro.app.util.protocol.Graphics;
import com.sydetro.app.util.protocol.MsgCloseBoard;
import com.sydetro.app.util.protocol.MsgOrderGraphics;
import com.sydetro.app.util.protocol.MsgOrderPage;
import com.sydetro.app.util.protocol.Page;
import com.sydetro.app.util.protocol.PayloadLine;
import com.sydetro.app.util.protocol.UserSeq;
import com.a.a.d_2;
import com.a.a.e_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Extends PagePreloader and uses its getStore, deliver and preloadAround for all page data; it
 * overrides onPageBitmapLoaded so the shown page is refreshed when its content finishes loading.
 */
public class BoardSession extends PagePreloader {
    private static final d_2 LOG = e_2.a(BoardSession.class.getSimpleName()).a();

    private AgoraConfig config;
    private DataCallback dataCallback;

    /**
     * Replaced in the constructor by the config's id; it is stamped on every local line and page
     * and tags this client's own PendingLine entries.
     */
    private int userId = 0;
    /**
     * A fresh random id per instance, sent with cmd.get_state and cmd.get_page; board and page
     * state responses carrying another clientSid are dropped, so only replies to this session's
     * own requests are applied.
     */
    private String clientSid = UUID.randomUUID().toString();
    /**
     * Empty until a board state, switch or page insert sets it; every refresh, add and removal by
     * the user targets this id.
     */
    private String currentPageId = "";

    private AgoraEngine agora;
    /**
     * Created only when a board state arrives, in onBoardState; onPageState and requestPagesAround
     * call it from then on.
     */
    private PageLoader pageLoader;

    /**
     * Created in init only after the engine initialized with code 0.
     */
    private LineBuffer lineBuffer;

    // Lines recently sent or received, together with the sequence number they carried.
    // When a page state arrives whose sequence for the line's user is older than the line,
    // the line is added to the page again.
    private LinkedList<PendingLine> pendingLines;

    /**
     * Only stores configuration and hands a new PageManager to the base class; no network work
     * starts until init.
     */
    public BoardSession(ImageLoader imageLoader, ResultCallback resultCallback, AgoraConfig config, DataCallback dataCallback) {
        super(new PageManager(), imageLoader, resultCallback);
        this.config = config;
        this.userId = config.getUserId();
        this.dataCallback = dataCallback;
    }

    /**
     * Returns the engine's initialize code. Handlers, the state request, the buffer thread and
     * pendingLines are set up only when that code is 0.
     */
    public int init() {
        int rescode = 0;
        agora = new AgoraEngine(config);
        rescode = agora.initialize();
        if (rescode !=0) {
            LOG.d("init agora failed, rescode = %d", rescode);
        } else {
            // Each handler turns the JsonObject back into JSON text and parses it into a typed
            // protocol class with Gson, then passes the sender and sequence number on.
            agora.getMessageBus().addHandler("msg.init_board", new PacketListener() {
                @Override
                public void onPacket(int user, String topic, int seq, JsonObject payload) {
                    Gson gson = new Gson();
                    CmdBoardState.Response response = gson.fromJson(gson.toJson(payload), CmdBoardState.Response.class);
                    onBoardState(user, seq, response);
                }
            });

            agora.getMessageBus().addHandler("msg.init_page", new PacketListener() {
                @Override
                public void onPacket(int user, String topic, int seq, JsonObject payload) {
                    Gson gson = new Gson();

                    CmdPageState.Response response = gson.fromJson(gson.toJson(payload), CmdPageState.Response.class);
                    onPageState(user, seq, response);
                }
            });

            agora.getMessageBus().addHandler("cmd.add_line", new PacketListener() {
                @Override
                public void onPacket(int user, String topic, int seq, JsonObject payload) {
                    Gson gson = new Gson();
                    CmdAddLine.Cmd cmd = gson.fromJson(gson.toJson(payload), CmdAddLine.Cmd.class);
                    onAddLine(user, seq, cmd);
                }
            });

            // Parsed into the same CmdAddLine.Cmd as cmd.add_line and sent to onAddLine, so both
            // topics merge a line into the store the same way.
            agora.getMessageBus().addHandler("cmd.add_line_point", new PacketListener() {
                @Override
                public void onPacket(int user, String topic, int seq, JsonObject payload) {
                    Gson gson = new Gson();
                    CmdAddLine.Cmd cmd = gson.fromJson(gson.toJson(payload), CmdAddLine.Cmd.class);
                    onAddLine(user, seq, cmd);
                }
            });

            agora.getMessageBus().addHandler("cmd.add_page", new PacketListener() {
                @Override
                public void onPacket(int user, String topic, int seq, JsonObject payload) {
                    Gson gson = new Gson();
                    CmdAddPage.Cmd cmd = gson.fromJson(gson.toJson(payload), CmdAddPage.Cmd.class);
                    onAddPage(user, seq, cmd);
                }
            });

            agora.getMessageBus().addHandler("cmd.remove_graphics", new PacketListener() {
                @Override
                public void onPacket(int user, String topic, int seq, JsonObject payload) {
                    Gson gson = new Gson();
                    CmdRemoveGraphics.Cmd cmd = gson.fromJson(gson.toJson(payload), CmdRemoveGraphics.Cmd.class);
                    onRemoveGraphics(user, seq, cmd);
                }
            });


            agora.getMessageBus().addHandler("cmd.remove_page", new PacketListener() {
                @Override
                public void onPacket(int user, String topic, int seq, JsonObject payload) {
                    Gson gson = new Gson();
                    CmdRemovePage.Cmd cmd = gson.fromJson(gson.toJson(payload), CmdRemovePage.Cmd.class);
                    onRemovePage(user, seq, cmd);
                }
            });

            agora.getMessageBus().addHandler("cmd.switch_page", new PacketListener() {
                @Override
                public void onPacket(int user, String topic, int seq, JsonObject payload) {
                    Gson gson = new Gson();
                    CmdSwitchPage.Cmd cmd = gson.fromJson(gson.toJson(payload), CmdSwitchPage.Cmd.class);
                    onSwitchPage(user, seq, cmd);
                }
            });


            // Does nothing beyond the LOG call; incoming tags change neither the store nor the UI.
            agora.getMessageBus().addHandler("cmd.add_tag", new PacketListener() {
                @Override
                public void onPacket(int user, String topic, int seq, JsonObject payload) {
                    Gson gson = new Gson();
                    CmdAddTag.Cmd cmd = gson.fromJson(gson.toJson(payload), CmdAddTag.Cmd.class);
                    LOG.b("addTag: user = %d, text = %s, diff = %d", user, cmd.getText(), cmd.getDiff());
                }
            });

            agora.getMessageBus().addHandler("msg.close_board", new PacketListener() {
                @Override
                public void onPacket(int user, String topic, int seq, JsonObject payload) {
                    Gson gson = new Gson();
                    MsgCloseBoard.Msg msg = gson.fromJson(gson.toJson(payload), MsgCloseBoard.Msg.class);
                    onCloseBoard(user, seq, msg);
                }
            });

            agora.getMessageBus().addHandler("msg.order_graphics", new PacketListener() {
                @Override
                public void onPacket(int user, String topic, int seq, JsonObject payload) {
                    Gson gson = new Gson();
                    MsgOrderGraphics.Msg msg = gson.fromJson(gson.toJson(payload), MsgOrderGraphics.Msg.class);
                    onOrderGraphics(user, seq, msg);
                }
            });

            agora.getMessageBus().addHandler("msg.order_page", new PacketListener() {
                @Override
                public void onPacket(int user, String topic, int seq, JsonObject payload) {
                    Gson gson = new Gson();
                    MsgOrderPage.Msg msg = gson.fromJson(gson.toJson(payload), MsgOrderPage.Msg.class);
                    onOrderPage(user, seq, msg);
                }
            });
            // Ask the server for the current board state.
            agora.getMessageBus().send("cmd.get_state", new CmdBoardState.Request(clientSid));
            // From here the buffer thread flushes buffered points every 100 ms.
            lineBuffer = new LineBuffer();
            lineBuffer.start();
            // Shared by the buffer thread and the packet handlers; every access goes through this
            // object's monitor, in addPendingLine and in onPageState.
            pendingLines = new LinkedList<PendingLine>();
        }
        return rescode;
    }

    /**
     * Stops the loader and then the buffer thread, each join waiting up to one sleep period, then
     * destroys the engine. The null checks let this run after a failed init or before any board
     * state. Always returns 0.
     */
    public int release() {
        if (pageLoader !=null) {
            pageLoader.stop();
        }
        if (lineBuffer !=null) {
            lineBuffer.stop();
        }
        if (agora !=null) {
            agora.destroy();
        }
        return 0;
    }

    /**
     * Returns -1 when init never created an engine, otherwise the engine's own result.
     */
    public int muteAudio(boolean muted) {
        if (agora == null) {
            LOG.b("agora is null");
            return -1;
        }
        return agora.setMuted(muted);
    }


    //---------------from view model, send command actions


    public void addPoint(String lineId, long color, BoardPoint point) {
        // The same timestamp dates both the copied point and the graphic, so the local copy drops
        // the point's own time.
        long addTime = System.currentTimeMillis();
        // Buffer the point to be sent to the server and show it locally right away.
        lineBuffer.add(lineId, color, point);
        // Each call hands the store a one-point LineGraphic under the same lineId; mergeLine
        // receives these points one at a time as the stroke is drawn.
        List<BoardPoint> single = new LinkedList<BoardPoint>();
        single.add(new BoardPoint(point.getX(), point.getY(), addTime));
        LineGraphic line = new LineGraphic(lineId,userId,color, addTime, 0, single);
        addGraphicsLocal(currentPageId, line);
    }

    /**
     * Only sent; this client's store is not changed.
     */
    public void addTag(String tag, int value) {
        CmdAddTag.Cmd cmd = new CmdAddTag.Cmd(tag, value);
        agora.getMessageBus().send("cmd.add_tag", cmd);
    }

    public void addPage(String path, boolean before) {
        // The page id is created here, so the command and the local insert share it before the
        // server replies.
        String id = UUID.randomUUID().toString();
        long addTime = System.currentTimeMillis();

        CmdAddPage.Cmd.Page newPage = new CmdAddPage.Cmd.Page(id,path);
        CmdAddPage.Cmd.Pos pos = new CmdAddPage.Cmd.Pos(before, currentPageId);
        CmdAddPage.Cmd cmd = new CmdAddPage.Cmd(id,newPage,pos);
        agora.getMessageBus().send("cmd.add_page", cmd);
        BoardPage page = new BoardPage(id, path, userId, addTime, 0);
        // The new id is passed as the page to show, so the inserting client switches to the new
        // page at once.
        addPageLocal(id, currentPageId ,before, page);
    }

    /**
     * The graphics to erase are those the store finds intersecting the eraser points on the
     * current page. The same id list is sent and then marked removed locally, and an empty list is
     * still sent.
     */
    public void removeGraphics(List<BoardPoint> points) {
        List<String> graphics = getStore().findGraphicsIntersecting(currentPageId, points);
        CmdRemoveGraphics.Cmd cmd = new CmdRemoveGraphics.Cmd(currentPageId, graphics);
        agora.getMessageBus().send("cmd.remove_graphics", cmd);
        removeGraphicsLocal(currentPageId, graphics);
    }

    /**
     * The page is shown locally right after sending, without waiting for any reply.
     */
    public void switchPage(String pageId) {
        CmdSwitchPage.Cmd cmd = new CmdSwitchPage.Cmd(pageId);
        agora.getMessageBus().send("cmd.switch_page", cmd);
        showPage(pageId);
    }

    //---------------PacketListeners: msg from network then send to page


    private void onBoardState(int user, int seq, CmdBoardState.Response res) {
        if (!clientSid.equals(res.getClientSid())) {
            LOG.d("clientSid = %s, res.clientSid = %s", clientSid, res.getClientSid());
            return;
        }
        List<String> pages = new LinkedList<String>();
        List<PageInfo> items = new LinkedList<PageInfo>();
        for (Page page : res.getPages()) {
            BoardPage p = new BoardPage(page.getId(), page.getPath(), page.getCreator(), page.getAddTime(), page.getRemoveTime());
            getStore().addPage(p);
            items.add(p.toInfo());
            pages.add(p.getId());
        }
        int i = 0;
        for (PageInfo item : items) {
            LOG.b("onBoardState: page[%d]: pageId = %s, path = %s", i, item.getId(), item.getName());
            i++;
        }
        // The loader's queue follows the response's page order, so background loading walks the
        // board from first page to last.
        pageLoader = new PageLoader(pages);
        pageLoader.start();
        if (dataCallback != null) {
            dataCallback.onPagesLoaded(items);
        }
        showPage(res.getCurrentPage());
    }

    /**
     * Replaces the stored page with the server's copy, marks it loaded so the loader stops
     * requesting it, and re-adds local work the copy may lack. That work is recorded lines newer
     * than the per-user sequences and the unsent buffer batch. It refreshes only when this is the
     * shown page.
     */
    private void onPageState(int user, int seq, CmdPageState.Response res) {
        if (!clientSid.equals(res.getClientSid())) {
            LOG.d("clientSid = %s, res.clientSid = %s", clientSid, res.getClientSid());
            return;
        }
        Page page = res.getPage();
        String pageId = page.getId();
        LOG.b("onPageState: pageId = %s", pageId);
        BoardPage p = new BoardPage(page.getId(), page.getPath(), page.getCreator(), page.getAddTime(), page.getRemoveTime());
        // Only graphics carrying a line payload are kept; any other graphic is left out of the
        // rebuilt page.
        for (Graphics graphic : page.getGraphics()) {
            PayloadLine line = graphic.getLine();
            if (line != null) {
                p.addGraphic(new LineGraphic(graphic.getId(), graphic.getCreator(), graphic.getColor(), graphic.getAddTime(), graphic.getRemoveTime(),fromPoints(line.getPoints())));
            }
        }
        getStore().updatePage(p);

        // Also removes the page from the in-flight map, so reloadStale stops retrying it.
        pageLoader.markLoaded(pageId);
        // Add back any lines that are newer than this page state.
        ArrayList<UserSeq> seqs = res.getUserSeqs();
        // Locks the same monitor as addPendingLine, so the buffer thread cannot append to the list
        // during this loop.
        synchronized (this) {
            for (PendingLine pendingLine : pendingLines) {
                pendingLine.onSeqUpdate(pageId, seqs);
            }
        }

        // Points still in the buffer have not been sent yet, so the server's copy cannot hold
        // them; emit lays them back over the fresh state.
        lineBuffer.emit(pageId);

        if (pageId.equals(currentPageId )) {
            refreshCurrentPage();
        }
    }

    /**
     * The time stored is this client's receive time, not the sender's. The line is credited to the
     * sending user and also recorded with its sequence number so a later, older page state cannot
     * wipe it out.
     */
    private void onAddLine(int user, int seq, CmdAddLine.Cmd cmd) {
        long addTime = System.currentTimeMillis();
        CmdAddLine.Cmd.Line line = cmd.getLine();
        addGraphicsLocal(cmd.getPage(),
                new LineGraphic(line.getId(), user, line.getColor(), addTime,0,fromPoints(line.getPoints())));

        // Remember the line with its sequence number in case an older page state arrives later.
        addPendingLine(new PendingLine(user, seq, cmd.getPage(), line.getId(), line.getColor(), fromPoints(line.getPoints())));
    }

    private void onAddPage(int user, int seq, CmdAddPage.Cmd cmd) {
        long addTime = System.currentTimeMillis();
        CmdAddPage.Cmd.Page p = cmd.getPage();
        CmdAddPage.Cmd.Pos pos = cmd.getPos();
        // The command's current page becomes the page to show after insertion, so a remote page
        // add also moves this client to that page.
        addPageLocal(cmd.getCurrentPage(), pos.getPage(), pos.isBefore(), new BoardPage(p.getId(),p.getPath(),user ,addTime ,0));
    }

    private void onRemoveGraphics(int user, int seq, CmdRemoveGraphics.Cmd cmd) {
        removeGraphicsLocal(cmd.getPage(), cmd.getGraphics());
    }

    private void onRemovePage(int user, int seq, CmdRemovePage.Cmd msg) {
    }

    private void onSwitchPage(int user, int seq, CmdSwitchPage.Cmd msg) {
        // Remote switches are applied locally, so all clients follow the page that was switched
        // to.
        showPage(msg.getCurrentPage());
    }

    private void onCloseBoard(int user, int seq, MsgCloseBoard.Msg msg) {
        // A board close only raises onReset on the UI callback; threads and the engine keep
        // running until release.
        notifyBoardClosed();
    }

    private void onOrderGraphics(int user, int seq, MsgOrderGraphics.Msg msg) {
        reorderGraphics(msg.getPage(), msg.getGraphics());
    }

    private void onOrderPage(int user, int seq, MsgOrderPage.Msg msg) {
        // The reorder message also names the page to show, which is applied after the store is
        // reordered.
        reorderPages(msg.getCurrentPage(), msg.getPages());
    }


    //---------------1 add action, 2 change local store, 3 notify ui---------

    private void addGraphicsLocal(String pageId, LineGraphic graphic) {
        getStore().mergeLine(pageId, graphic);
        if (pageId.equals(currentPageId)) {
            refreshCurrentPage();
        }
    }

    /**
     * Inserts relative to basePageId, before or after it, tells the UI, then shows pageId. For
     * local adds that is the new page, and for remote adds it is the sender's current page.
     */
    private void addPageLocal(String pageId, String basePageId, boolean before, BoardPage page){
        getStore().insertPage(basePageId, before, page);
        if (dataCallback != null) {
            dataCallback.onPageInserted(basePageId, before, page.toInfo());
        }
        setCurrentPage(pageId);
    }


    private void showPage(String pageId) {
        setCurrentPage(pageId);
    }

    private void removeGraphicsLocal(String pageId, List<String> graphics) {
        // One removal time is shared by every graphic in the list, so a single erase stroke ends
        // them all together.
        long removeTime = System.currentTimeMillis();
        for (String graphicId : graphics) {
            getStore().finishGraphic(pageId, graphicId, removeTime);
        }
        if (pageId.equals(currentPageId)) {
            refreshCurrentPage();
        }
    }

    private void notifyBoardClosed() {
        if (dataCallback != null) {
            dataCallback.onReset();
        }
    }

    private void reorderGraphics(String pageId, List<String> graphics) {
        getStore().reorderGraphics(pageId, graphics);
        if (pageId.equals(currentPageId)) {
            refreshCurrentPage();
        }
    }

    /**
     * pages is the full new order, applied to the store before the current page is set and the UI
     * is told.
     */
    private void reorderPages(String pageId, List<String> pages) {
        getStore().reorderPages(pages);

        setCurrentPage(pageId);
        if (dataCallback != null) {
            dataCallback.onPagesReordered(pages);
        }
    }

    //-----------NotifyPage ---show lines, show all pageItems---

    private void setCurrentPage(String pageId) {
        // onCurrentPageChanged fires only when the page changes, but the page is refreshed on every call.
        if (!currentPageId.equals(pageId)) {
            currentPageId = pageId;
            if (dataCallback != null) {
                dataCallback.onCurrentPageChanged(currentPageId);
            }
        }
        refreshCurrentPage();
    }

    /**
     * After the stored page is delivered, nearby pages are preloaded and requested. Their arrival
     * leads to further refreshes through onPageBitmapLoaded and onPageState.
     */
    private void refreshCurrentPage() {
        // Delivers first, so the UI sees the current content before any preload or network request
        // begins.
        deliver(getStore().getPage(currentPageId));
        preloadAround(currentPageId);

        requestPagesAround(currentPageId);
    }

    /**
     * Finds the page's index by linear search and asks the loader for it and up to three pages on
     * each side. Example with 10 pages: index 1 gives i = max(0, -2) = 0 and n = min(4, 9) = 4, so
     * pages 0 to 4; index 8 gives 5 to 9. An id not in the list requests nothing.
     */
    private void requestPagesAround(String pageId) {
        ArrayList<PageInfo> pages = getStore().getPageInfos();
        int i = 0;
        int index = -1;
        for (PageInfo p : pages) {
            if (pageId.equals(p.getId())) {
                index = i;
                break;
            }
            i++;
        }
        if (index >= 0) {
            // Request up to three pages on each side of the given one.
            i = Math.max(0, index - 3);
            int n = Math.min(index + 3, pages.size() - 1);
            for (; i <= n; i++) {
                // requestPage skips loaded and in-flight pages, so repeated refreshes send little
                // traffic.
                pageLoader.requestPage(pages.get(i).getId());
            }
        }
    }

    // Called by the base class when a page has finished loading.
    @Override
    protected void onPageBitmapLoaded(String pageId) {
        // The page just loaded is redrawn only when it is the one shown.
        LOG.b("onLoaded, pageId = %s", pageId);
        if (pageId.equals(currentPageId )) {
            refreshCurrentPage();
        }
    }

    //--------------PageLoader requests page contents from the server (cmd.get_page)

    private class PageLoader {
        // All pages known to this loader.
        private Set<String> allPages = new HashSet<String>();

        // Queue of pages that haven't been requested yet.
        private LinkedList<String> pendingPages = new LinkedList<String>();

        // Pages that have been requested from the server but haven't received a response yet.
        private Map<String, PageRequest> loadingPages = new HashMap<String, PageRequest>();

        // Pages that have been loaded and don't need to be requested again.
        private Set<String> loadedPages = new HashSet<String>();

        /**
         * Set by start, so stop must follow start.
         */
        private Thread thread = null;
        /**
         * Volatile so that stop, called on another thread, is seen by the loader loop.
         */
        private volatile boolean running;

        /**
         * Every page starts both known and queued; allPages is filled only here, so it is the
         * fixed set of pages this loader will ever request.
         */
        public PageLoader(List<String> items) {
            allPages.addAll(items);
            pendingPages.addAll(items);
        }

        public void start() {
            running = true;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            });
            thread.start();
        }

        /**
         * Clears the flag and waits for the loop, which notices it after its current sleep of up
         * to 200 ms.
         */
        public  void stop() {
            running = false;
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.a("", e);
            }
        }

        /**
         * Lets nearby pages jump the queue: the request is sent at once and the id leaves the
         * queue so loadNext will not send it again. Ids outside allPages, loaded ones and
         * in-flight ones are ignored.
         */
        public synchronized  void requestPage(String pageId) {
            if (!allPages.contains(pageId)) {
                return;
            }
            if (loadedPages.contains(pageId)) {
                // This page is already loaded. There's no reason to reload it.
                return;
            }
            if (loadingPages.containsKey(pageId)) {
                // This page is being loaded. Make sure we don't load it again.
                return;
            }
            agora.getMessageBus().send("cmd.get_page", new CmdPageState.Request(clientSid, pageId));
            pendingPages.remove(pageId);
            loadingPages.put(pageId, new PageRequest(pageId));
            LOG.b("loadGraphics: page = %s", pageId);
        }

        /**
         * Called from onPageState for every page state that passes the clientSid check, whether or
         * not a request for it is still open.
         */
        public synchronized void markLoaded(String pageId) {
            loadingPages.remove(pageId);
            loadedPages.add(pageId);
        }


        /**
         * Every 200 ms, while any request is in flight only stale ones are resent; otherwise the
         * next queued page is requested. The background queue so advances only when nothing is in
         * flight, one page per step, though requestPage can add more in-flight pages alongside.
         */
        private void loop() {
            while (isRunning()) {
                synchronized (this) {
                    if (loadingPages.size() > 0) {
                        reloadStale();
                    } else {
                        loadNext();
                    }
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    LOG.a("", e);
                }
            }
        }

        /**
         * Takes the head of the queue, so queued pages go out in board order.
         */
        private void loadNext() {
            if (pendingPages.size() == 0) {
                // No more pending pages. Nothing to load.
                return;
            }

            // Kick off a request for the next pending page.
            String pageId = pendingPages.removeFirst();
            agora.getMessageBus().send("cmd.get_page", new CmdPageState.Request(clientSid, pageId));
            loadingPages.put(pageId, new PageRequest(pageId));
            LOG.b("startGraphics: page = %s", pageId);
        }

        /**
         * A request counts as stale once more than 60000 ms have passed since it was sent.
         * Example: sent at t = 0 and checked at t = 60200, it is resent and its timer restarts;
         * checked at t = 59800, it waits.
         */
        private void reloadStale() {
            long now = System.currentTimeMillis();
            List<String> stale = new LinkedList<String>();
            for (PageRequest request : loadingPages.values()) {
                // Find any requests that haven't received a response after 60sec.
                // These are assumed to have failed and should be retried.
                if (now - request.requestTime > 60000) {
                    stale.add(request.pageId);
                }
            }
            for (String pageId : stale) {
                // Send a fresh request and reset the request time on the PageRequest.
                agora.getMessageBus().send("cmd.get_page", new CmdPageState.Request(clientSid, pageId));
                // The new PageRequest replaces the old entry and so restarts the 60-second timer
                // for that page.
                loadingPages.put(pageId, new PageRequest(pageId));
                LOG.b("reloadGraphics: page = %s", pageId);
            }
        }

        private boolean isRunning() { return running; }

        /**
         * Holds when a page request was last sent, which reloadStale compares to the clock.
         */
        private class PageRequest {
            String pageId;
            long requestTime;

            public PageRequest(String pageId) {
                this.pageId = pageId;
                this.requestTime = System.currentTimeMillis();
            }
        }
    }



    //---------------LineBuffer addPoint to send over network

    private class LineBuffer {
        /**
         * Starts true, and start sets it again before the thread begins.
         */
        private volatile boolean running = true;
        private Thread thread = null;
        /**
         * The page captured when a batch starts, so points sent later in the batch go to that page
         * even if the user switches pages meanwhile.
         */
        private String batchPageId = "";
        private String lineId = "";
        private long lineColor = 0;
        /**
         * Points of one line gathered between flushes; sendBatch clears the list after each send.
         */
        private List<BoardPoint> points = new ArrayList<>();

        public LineBuffer() {
        }

        /**
         * Flushes every 100 ms, so one stroke goes out as several cmd.add_line commands with the
         * same lineId, each holding about 100 ms of points.
         */
        public void start() {
            running = true;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRunning()) {
                        try {
                            flushLocked();
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            LOG.a("", e);
                        }
                    }
                }
            });
            thread.start();
        }

        public void stop() {
            try {
                running = false;
                thread.join();
            } catch (InterruptedException e) {
                LOG.a("", e);
            }
        }

        /**
         * A point for the line already being batched is appended; any other line first sends the
         * open batch, then starts a new one. Example: A1, A2 then B1 sends [A1, A2] and leaves
         * [B1]. After a flush lineId is empty, so the next point of the same line starts a fresh
         * batch and captures the current page again.
         */
        public synchronized void add(String lineId, long lineColor, BoardPoint point) {
            if (this.lineId.equals(lineId)) {
                appendLocal(point);
            } else {
                sendBatch();
                startBatch(lineId, lineColor, point);
            }
        }

        /**
         * Synchronized like add and emit, so a timed flush never interleaves with a point being
         * added to the shared list.
         */
        private synchronized void flushLocked() {
            sendBatch();
        }

        private void appendLocal(BoardPoint point) {
            points.add(point);
        }

        /**
         * points is empty here, since sendBatch clears it or had nothing to send, so the new batch
         * starts with just this point.
         */
        private void startBatch(String lineId, long lineColor, BoardPoint point) {
            batchPageId = currentPageId;
            this.lineId = lineId;
            this.lineColor = lineColor;
            points.add(point);
        }

        /**
         * Sends nothing when empty. The sequence number returned by send is recorded with the
         * line, and PendingLine copies the points, so the clear below does not empty it. The reset
         * fields make the next add start a new batch.
         */
        private void sendBatch() {
            if (points.size() == 0) {
                return;
            }

            CmdAddLine.Cmd cmd = new CmdAddLine.Cmd(batchPageId, new CmdAddLine.Cmd.Line(lineId,lineColor,toPoints(points)));
            int seq = agora.getMessageBus().send("cmd.add_line", cmd);

            // Keep track of this pending line so we can match up sequences.
            addPendingLine(new PendingLine(userId, seq, batchPageId, lineId, lineColor, points));

            batchPageId = "";
            lineId = "";
            lineColor = 0;
            points.clear();
        }

        /**
         * Re-adds the unsent batch only when it belongs to the page whose state just arrived;
         * points of other pages are left alone.
         */
        private synchronized void emit(String pageId) {
            if (pageId.equals(batchPageId )) {
                if (points.size() >0) {
                    LineGraphic g = new LineGraphic(lineId, userId, lineColor,System.currentTimeMillis(),0,points);
                    addGraphicsLocal(this.batchPageId, g);
                }
            }
        }

        private boolean isRunning() { return running; }
    }

    /**
     * Synchronized on the session, the lock onPageState holds while it loops. The list is capped
     * at 1200 entries, dropping the oldest first, so a page state that arrives after 1200 newer
     * lines can no longer restore the oldest one.
     */
    private synchronized void addPendingLine(PendingLine pendingLine) {
        pendingLines.add(pendingLine);
        if (pendingLines.size() > 1200) {
            pendingLines.removeFirst();
        }
    }



    /**
     * A line with the user and sequence number it was sent or received with, kept so it can be
     * laid back over a page state that predates it.
     */
    private class PendingLine {
        private int userId;
        private int seq;
        private String pageId;
        private String lineId;
        private long color;
        private List<BoardPoint> points;

        /**
         * Copies the points into its own list, because the buffer clears its list right after
         * sending.
         */
        public PendingLine(int userId, int seq, String pageId, String lineId, long color, List<BoardPoint> points) {
            this.userId = userId;
            this.seq = seq;
            this.pageId = pageId;
            this.lineId = lineId;
            this.color = color;
            this.points = new LinkedList<BoardPoint>();
            this.points.addAll(points);
        }

        /**
         * Restores the line only on its own page and only when the state's sequence for its user
         * is below the line's. Example: a line sent with seq 42 and a state listing seq 40 for
         * that user gives 40 < 42, so it is re-added; 42 or more adds nothing. Only the first
         * entry for the user is checked, and no entry for the user adds nothing.
         */
        public void onSeqUpdate(String pageId, List<UserSeq> seqs) {
            if (pageId.equals(this.pageId )) {
                for (UserSeq userSeq : seqs) {
                    if (userSeq.getUser() == userId) {
                        if (userSeq.getSeq() < seq) {
                            LineGraphic g = new LineGraphic(this.lineId,userId,color,System.currentTimeMillis(), 0, this.points);
                            addGraphicsLocal(this.pageId, g);
                        }
                        break;
                    }
                }
            }
        }
    }


}
