/*
 * Keeps the board's pages in display order together with an index by page id, and routes each page
 * and graphic change by id to the right BoardPage. Every public method but noGraphicInRange is
 * synchronized on the manager, and that one only calls a synchronized method, so page state is
 * read and changed under one lock. Changes naming an unknown page or graphic are dropped, and
 * reads of one return null, false or an empty list. getPage and getPageInRange hand out filtered
 * copies rather than stored pages.
 */
package com.sydetro.app.model.page;

import android.graphics.Bitmap;

import com.a.a.d_2;
import com.a.a.e_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageManager {
    private static final d_2 LOG = e_2.a(PageManager.class.getSimpleName()).a();

    /**
     * addPage and insertPage put a page into both; reorderPages rebuilds only the list, so a page
     * it leaves out stays in the index and still counts as existing for addPage and finishGraphic,
     * but can no longer be an insertPage anchor or appear in getPageInfos.
     */
    private ArrayList<BoardPage> pages = new ArrayList<>();
    /**
     * Keyed by page id (getId()).
     */
    private HashMap<String, BoardPage> pagesById = new HashMap<>();

    /**
     * Replaces the stored page's graphics with those of the argument, keeping its name, times and
     * snapshot; a page not yet known is ignored rather than added.
     */
    public synchronized void updatePage(BoardPage page) {
        BoardPage p = getPageById(page.getId());
        if (p != null) {
            p.setGraphics(page.getGraphics());
        }
    }

    /**
     * Each info shares its page's Snapshot, so bitmaps set later through setPageBitmap show in
     * infos already returned.
     */
    public synchronized ArrayList<PageInfo> getPageInfos() {
        ArrayList<PageInfo> infos = new ArrayList<>();
        for (BoardPage page : pages) {
            infos.add(page.toInfo());
        }
        return infos;
    }

    public synchronized List<String> findGraphicsIntersecting(String id, List<BoardPoint> points) {
        BoardPage page = getPageById(id);
        if (page == null) {
            return new ArrayList<>();
        }
        return page.findIntersecting(points);
    }

    public synchronized void setPageBitmap(String id, Bitmap bitmap) {
        BoardPage page = getPageById(id);
        if (page != null) {
            page.setBitmap(bitmap);
        }
    }

    /**
     * Rebuilds the display order from pids; pages not listed stay in the id index, and ids not
     * known here (yet) are skipped.
     */
    public synchronized void reorderPages(List<String> pids) {
        pages = new ArrayList<>();
        for (String pid : pids) {
            BoardPage page = pagesById.get(pid);
            if (page != null) {
                pages.add(page);
            }
        }
    }

    public synchronized void reorderGraphics(String pid, List<String> gids) {
        BoardPage page = pagesById.get(pid);
        if (page == null) {
            LOG.d("non exist page(%s)", pid);
            return;
        }
        page.reorderGraphics(gids);
    }

    public synchronized void addPage(BoardPage page) {
        // A duplicate id is rejected before either structure is touched, so the list and the index
        // keep matching.
        if (getPageById(page.getId()) != null) {
            LOG.d("exist page(%s)", page.getId());
            return;
        }
        pages.add(page);
        pagesById.put(page.getId(), page);
    }

    public synchronized void insertPage(String anchor, boolean before, BoardPage page) {
        if (getPageById(page.getId()) != null) {
            LOG.d("exist page(%s)", page.getId());
            return;
        }

        // With no pages the anchor is not consulted and the page becomes the only one; otherwise
        // anchor must be non-null, since equals is called on it.
        if (pages.size() == 0) {
            pages.add(page);
            pagesById.put(page.getId(), page);
        } else {
            int index = -1;
            for (int i = 0; i < pages.size(); ++i) {
                BoardPage p = pages.get(i);
                if (anchor.equals(p.getId())) {
                    index = i;
                    break;
                }
            }

            // An anchor missing from the display list drops the insert entirely, so the page is
            // added nowhere.
            if (index < 0) {
                LOG.d("non exist page(%s)", anchor);
                return;
            }

            if (before) {
                pages.add(index, page);
                pagesById.put(page.getId(), page);
            } else {
                // With pages [A, B] and anchor A, after gives index 1 and [A, P, B]; with anchor B
                // it gives index 2, past the end, so P is appended as [A, B, P].
                ++index;
                if (index >= pages.size()) {
                    pages.add(page);
                    pagesById.put(page.getId(), page);
                } else {
                    pages.add(index, page);
                    pagesById.put(page.getId(), page);
                }
            }
        }
    }

    public synchronized void finishGraphic(String pid, String gid, long time) {
        BoardPage page = getPageById(pid);
        if (page == null) {
            LOG.d("non exist page(%s)", pid);
            return;
        }

        Graphic graphic = page.getGraphic(gid);
        if (graphic == null) {
            LOG.d("non exist graphics(%s)", gid);
            return;
        }

        // Finishing is one-shot inside Graphic.finish, so a repeated call with a later time leaves
        // the first end.
        graphic.finish(time);
    }

    public synchronized void mergeLine(String pid, LineGraphic graphic) {
        BoardPage page = getPageById(pid);
        if (page == null) {
            LOG.d("non exist page(%s)", pid);
            return;
        }
        // An id already used by a plain Graphic makes the cast in getLineGraphic throw
        // ClassCastException. A known line only gains the incoming points after its own, without
        // taking the incoming times or colour; an unknown id stores the incoming object itself.
        LineGraphic g = page.getLineGraphic(graphic.getId());
        if (g == null) {
            page.addGraphic(graphic);
        } else {
            g.addPoints(graphic.getPoints());
        }
    }

    public synchronized boolean hasGraphicInRange(String id, long currentTime, long startOffset, long endOffset) {
        BoardPage page = getPageById(id);
        if (page == null) {
            return false;
        }
        // Compares the page at currentTime + startOffset and currentTime + endOffset: with
        // currentTime 10000 and offsets -2000 and 0, a line started at 9000 and still open is
        // rejected at 8000 and accepted at 10000, so the result is true.
        return page.hasGraphicDiffering(new RangeFilter(currentTime, startOffset), new RangeFilter(currentTime, endOffset));
    }

    public boolean noGraphicInRange(String id, long currentTime, long startOffset, long endOffset) {
        return !hasGraphicInRange(id, currentTime, startOffset, endOffset);
    }

    public synchronized BoardPage getPageInRange(String id, long currentTime, long length) {
        // The returned page is a new object, so changes to its graphic list do not reach the
        // stored page, though plain graphics are the same objects and line points are shared.
        return filterPage(id, new RangeFilter(currentTime, length));
    }

    public synchronized BoardPage getPage(String id) {
        // UnboundedFilter accepts only spans with end <= 0, so the copy holds just the unfinished
        // graphics, each with all its points, since every point check passes end 0.
        return filterPage(id, new UnboundedFilter());
    }

    private BoardPage filterPage(String id, TimeFilter filter) {
        BoardPage page = getPageById(id);
        if (page == null) {
            return null;
        }
        return page.filter(filter);
    }

    private BoardPage getPageById(String id) {
        return pagesById.get(id);
    }
}
