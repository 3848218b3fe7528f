/*
 * Decides which board pages need bitmaps around a current page and asks the ImageLoader for them.
 * preloadAround finds the page in the store's ordered list, queues nearby pages that lack a
 * bitmap, and clears the bitmaps of all other pages. A TimedCache throttles repeat requests. Each
 * loaded bitmap is written back into the store and reported to the subclass through
 * onPageBitmapLoaded. Subclasses also get point-conversion helpers and deliver, which passes pages
 * to the ResultCallback.
 */
package com.sydetro.app.model.board.preload;

import android.graphics.Bitmap;

import com.sydetro.app.model.page.BoardPage;
import com.sydetro.app.model.page.BoardPoint;
import com.sydetro.app.model.page.PageInfo;
import com.sydetro.app.model.page.PageManager;
import com.sydetro.app.util.protocol.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class PagePreloader {
    private PageManager store;
    private ImageLoader loader;
    private ResultCallback callback;

    /**
     * Holds the time each page id was last queued; it is only touched inside the synchronized
     * block of preloadAround.
     */
    private TimedCache cache = new TimedCache();

    public PagePreloader(PageManager store, ImageLoader loader,
                         ResultCallback callback) {
        this.store = store;
        this.loader = loader;
        this.callback = callback;
    }

    protected PageManager getStore() {
        return store;
    }

    protected void deliver(BoardPage page) {
        callback.onResult(page);
    }

    /**
     * A linear search finds the id's position; an id not in the list leaves index at -1, and the
     * method then does nothing.
     */
    protected void preloadAround(String id) {
        ArrayList<PageInfo> list = store.getPageInfos();
        Iterator<PageInfo> iterator = list.iterator();
        int position = 0;
        int index = -1;
        while(iterator.hasNext()) {
            PageInfo current = iterator.next();
            if(id.equals(current.getId())) {
                index = position;
                break;
            }
            ++position;
        }
        if(index >= 0) {
            // Preload pages within three positions of the current one, each at most once per minute;
            // bitmaps of pages outside that range are released.
            int current = index;
            // With 10 pages and index 8, min is 5 and max 11 is clamped to 9; with index 1, min -2
            // is clamped to 0.
            int min = current - 3;
            int max = current + 3;
            if(min < 0) min = 0;
            if(max >= list.size()) max = list.size() - 1;

            List<PageInfo> preload = new ArrayList<>();
            // Only the cache checks and bitmap clearing are locked; loader requests are issued
            // after the lock is released.
            synchronized(this) {
                for(int i = 0; i < list.size(); ++i) {
                    PageInfo info = list.get(i);
                    String pid = info.getId();
                    if(i >= min && i <= max) {
                        // The id is remembered before its load finishes, so a repeat call within
                        // the minute does not queue it again.
                        if(!info.getCanvas().hasBitmap() && !cache.isRecent(pid)) {
                            cache.remember(pid);
                            preload.add(info);
                        }
                    } else {
                        // Forgetting the id lets the page be requested at once when the window
                        // moves back over it.
                        store.setPageBitmap(info.getId(), null);
                        cache.forget(pid);
                    }
                }
            }
            if(preload.size() > 0) {
                loadBitmaps(preload);
            }
        }
    }

    /**
     * The page name is passed as the URL; each result is stored under the page id before
     * onPageBitmapLoaded is called.
     */
    private void loadBitmaps(List<PageInfo> pages) {
        for(final PageInfo info : pages) {
            final String id = info.getId();
            String url = info.getName();
            loader.load(id, url, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    store.setPageBitmap(id, bitmap);
                    onPageBitmapLoaded(id);
                }
            });
        }
    }

    protected abstract void onPageBitmapLoaded(String id);

    /**
     * Keeps the input order in a new LinkedList, copying x, y and time; fromPoints does the
     * reverse.
     */
    protected List<Point> toPoints(List<BoardPoint> points) {
        List<Point> list = new LinkedList<>();
        for(BoardPoint point : points) {
            list.add(toPoint(point));
        }
        return list;
    }

    protected List<BoardPoint> fromPoints(List<Point> points) {
        List<BoardPoint> list = new LinkedList<>();
        for(Point point : points) {
            list.add(fromPoint(point));
        }
        return list;
    }

    protected Point toPoint(BoardPoint point) {
        return new Point(point.getX(), point.getY(), point.getTime());
    }

    protected BoardPoint fromPoint(Point point) {
        return new BoardPoint(point.x(), point.y(), point.createTime());
    }

    private static class TimedCache {
        private static class CacheEntry {
            String pageId;
            long time;

            public CacheEntry(String pageId, long time) {
                this.pageId = pageId;
                this.time = time;
            }

            public long getTime() {
                return time;
            }
        }

        private Map<String, CacheEntry> entries = new HashMap<>();

        /**
         * A page stays recent until 60000 ms after remember: remembered at 1000 ms, it is recent
         * up to 60999 ms.
         */
        public boolean isRecent(String pageId) {
            CacheEntry entry = entries.get(pageId);
            if(entry == null) {
                return false;
            } else {
                long current = System.currentTimeMillis();
                long min = 60 * 1000;
                return current < entry.getTime() + min;
            }
        }

        public void remember(String pageId) {
            long current = System.currentTimeMillis();
            entries.put(pageId, new CacheEntry(pageId, current));
        }

        public void forget(String pageId) {
            entries.remove(pageId);
        }
    }

}
