/*
 * Maps an absolute audio time to the page shown at that time in the recorded session.
 */
package com.sydetro.app.model.replay;

import com.a.a.d_2;
import com.a.a.e_2;
import com.sydetro.app.util.protocol.ReplayInfo.PageTimeline;

import java.util.ArrayList;
import java.util.List;

class PageIndex {

    private final static d_2 logger = e_2.a(PageIndex.class.getSimpleName()).a();

    ArrayList<PageTimeline> pageTimelines = new ArrayList<>();

    public PageIndex(List<PageTimeline> pages) {
        pageTimelines.addAll(pages);

        for (PageTimeline page : pages) {
            logger.b("beginTime = %d, endTime = %d, page = %s",
                    page.getBeginTime(), page.getEndTime(), page.getPage());
        }
    }

    /**
     * Scans from the last entry back and returns the page of the first entry found whose begin
     * time is at or before the position. End times are ignored, so a page stays current until a
     * later entry begins. Before every entry the result is an empty string.
     */
    String getPageAt(long position) {
        String pageId = "";

        for (int i = pageTimelines.size() - 1; i >= 0; i--) {
            PageTimeline timeline = pageTimelines.get(i);
            if (position >= timeline.getBeginTime()) {
                pageId = timeline.getPage();
                break;
            }
        }

        return pageId;
    }
}
