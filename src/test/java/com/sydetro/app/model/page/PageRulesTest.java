/*
 * Checks BoardPage's rules on plain model objects: which open lines an eraser path crosses, which
 * graphics and points a time filter keeps, that updating a stored page with itself keeps its
 * graphics, and when two filters draw differently. line() builds a line graphic with an add time
 * and a remove time. In these tests a remove time of 0 marks a line that is still open.
 */
package com.sydetro.app.model.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PageRulesTest {
    /**
     * start is the line's add time and end its remove time, with 0 meaning not removed.
     */
    private static LineGraphic line(String id, long start, long end, BoardPoint... points) {
        return new LineGraphic(id, 1, 0, start, end, Arrays.asList(points));
    }

    @Test
    public void eraserPathFindsOnlyTheOpenLinesItCrosses() {
        BoardPage page = new BoardPage("p1", "page", 1, 0, 0);
        page.addGraphic(line("crossed", 10, 0, new BoardPoint(0.1f, 0.5f), new BoardPoint(0.9f, 0.5f)));
        page.addGraphic(line("far", 10, 0, new BoardPoint(0.1f, 0.9f), new BoardPoint(0.9f, 0.9f)));
        // It has the same points as crossed, so only its remove time of 20 keeps it out of the
        // results.
        page.addGraphic(line("erased", 10, 20, new BoardPoint(0.1f, 0.5f), new BoardPoint(0.9f, 0.5f)));
        page.addGraphic(line("dot", 10, 0, new BoardPoint(0.3f, 0.3f)));

        // The eraser is vertical at x 0.5 from y 0.1 to 0.7, so it crosses the line at y 0.5 but
        // stops short of the one at y 0.9.
        List<BoardPoint> eraser = Arrays.asList(new BoardPoint(0.5f, 0.1f), new BoardPoint(0.5f, 0.7f));
        assertEquals(Collections.singletonList("crossed"), page.findIntersecting(eraser));
        // A single-point line counts as crossed when the path runs through its point: y 0.3 from x
        // 0.2 to 0.4 passes (0.3, 0.3).
        assertEquals(Collections.singletonList("dot"),
                page.findIntersecting(Arrays.asList(new BoardPoint(0.2f, 0.3f), new BoardPoint(0.4f, 0.3f))));
        // The point lies on crossed, yet a one-point path finds nothing.
        assertTrue("one point is no path", page.findIntersecting(Collections.singletonList(new BoardPoint(0.5f, 0.5f))).isEmpty());
    }

    @Test
    public void timeFilterShowsWhatExistsAtTheInstant() {
        BoardPage page = new BoardPage("p1", "page", 1, 0, 0);
        page.addGraphic(line("drawing", 1000, 0, new BoardPoint(0, 0, 1000), new BoardPoint(0.1f, 0, 1400), new BoardPoint(0.2f, 0, 1600)));
        page.addGraphic(line("removed later", 1000, 2000, new BoardPoint(0, 0.5f, 1000)));
        page.addGraphic(line("removed before", 1000, 1200, new BoardPoint(0, 0.6f, 1000)));
        page.addGraphic(line("not yet drawn", 1600, 0, new BoardPoint(0, 0.7f, 1600)));

        // The results match the instant 1000 + 500 = 1500: the points at 1000 and 1400 stay and
        // the one at 1600 goes; the lines removed at 2000 and 1200 are kept and dropped; the line
        // added at 1600 is dropped.
        BoardPage shown = page.filter(new RangeFilter(1000, 500));
        assertEquals(2, shown.getGraphics().size());
        assertEquals(2, shown.getLineGraphic("drawing").getPoints().size());
        assertTrue(shown.getGraphic("removed later") != null);
        // filter returns a separate page, and the source keeps all three points.
        assertEquals(3, page.getLineGraphic("drawing").getPoints().size());

        // With no time bound every point shows, but the two removed lines are still left out,
        // which leaves drawing and not yet drawn.
        BoardPage open = page.filter(new UnboundedFilter());
        assertEquals(2, open.getGraphics().size());
        assertTrue(open.getGraphic("not yet drawn") != null);
    }

    @Test
    public void aPageUpdatedWithItsOwnGraphicsKeepsThem() {
        PageManager store = new PageManager();
        BoardPage page = new BoardPage("p1", "page", 1, 0, 0);
        page.addGraphic(line("l", 1000, 0, new BoardPoint(0, 0, 1000)));
        store.addPage(page);
        // The very object already stored is passed back in, and graphic l must survive the update.
        store.updatePage(page);
        assertEquals(1, store.getPage("p1").getGraphics().size());
        assertTrue(store.getPage("p1").getGraphic("l") != null);
    }

    @Test
    public void pagesDifferWhenAFilterShowsAnotherPoint() {
        BoardPage page = new BoardPage("p1", "page", 1, 0, 0);
        page.addGraphic(line("l", 1000, 0, new BoardPoint(0, 0, 1000), new BoardPoint(0.1f, 0, 1400)));
        // At 1100 one point shows and at 1500 two, so they differ; at 1500 and 1600 the same two
        // points at 1000 and 1400 show.
        assertTrue(page.hasGraphicDiffering(new RangeFilter(1000, 100), new RangeFilter(1000, 500)));
        assertFalse(page.hasGraphicDiffering(new RangeFilter(1000, 500), new RangeFilter(1000, 600)));
    }
}
