/*
 * Builds a paged board from a list of image paths and shows one page at a time. loadAll registers
 * each path as a BoardPage under a fresh random id keyed by its list index, then shows index 0.
 * loadPage turns an index into that id, delivers the stored page and asks the inherited preloader
 * to fetch the pages around it. When a bitmap arrives for the page on screen, the page is
 * delivered again so the image appears. pageIds stays empty until loadAll runs, so loadPage
 * returns -1 before that.
 */
package com.sydetro.app.model.pagecache;

import com.a.a.d_2;
import com.a.a.e_2;
import com.sydetro.app.model.board.preload.ImageLoader;
import com.sydetro.app.model.board.preload.PagePreloader;
import com.sydetro.app.model.board.preload.ResultCallback;
import com.sydetro.app.model.page.BoardPage;
import com.sydetro.app.model.page.PageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PageCache extends PagePreloader {

    private final static d_2 logger = e_2.a(PageCache.class.getSimpleName()).a();

    /**
     * Holds its own list of the given paths; a path's position here becomes its page number for
     * loadPage.
     */
    private ArrayList<String> pagePaths = new ArrayList<>();
    private Map<Integer, String> pageIds = new HashMap<>();
    private String currentPageId = "";

    public PageCache(List<String> pages, ImageLoader imageLoader, ResultCallback resultCallback) {
        super(new PageManager(), imageLoader, resultCallback);

        this.pagePaths.addAll(pages);
    }

    public int loadAll() {
        int rescode = 0;

        // An empty path list gives -1 and registers nothing; otherwise the result is 0.
        if (pagePaths.size() == 0) {
            logger.b("page size is zero");
            rescode = -1;
        } else {
            int i = 0;
            for (String pagePath : pagePaths) {
                // Each call gives indexes 0..n-1 new random ids, and the store receives a new
                // BoardPage per path.
                String pageId = UUID.randomUUID().toString();
                pageIds.put(i++, pageId);
                getStore().addPage(new BoardPage(pageId, pagePath, 0, 0L, 0L));
            }

            // Shows the first page as soon as all pages are registered.
            loadPage(0);
        }

        return rescode;
    }

    public int prepare() {
        int rescode = 0;

        return rescode;
    }

    public int loadPage(int pageNum) {
        int rescode;

        // Any index without an id, including negative ones, gives -1 and leaves the current page
        // as it was.
        if (!pageIds.containsKey(pageNum)) {
            rescode = -1;
            logger.d("non exist page, index = %d", pageNum);
        } else {
            rescode = 0;
            switchPage(pageIds.get(pageNum));
        }

        return rescode;
    }

    private void switchPage(String pageId) {
        this.currentPageId = pageId;
        refresh();
    }

    private void refresh() {
        // Delivery comes before preloading so the requested page is shown first; the preload then
        // starts on its neighbours.
        deliver(getStore().getPage(currentPageId));

        preloadAround(currentPageId);
    }

    @Override
    protected void onPageBitmapLoaded(String pageId) {
        logger.b("onLoaded, pageId = %s", pageId);
        // Bitmaps for preloaded neighbours trigger nothing; only the page on screen is delivered
        // again.
        if (pageId.equals(currentPageId))
            refresh();
    }
}
