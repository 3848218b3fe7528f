/*
 * A line stroke made of ordered, timed points. filter keeps a copy holding only the points
 * accepted by time, differs compares two time windows first for the whole line and then point by
 * point, and intersects tests another polyline of board points against the stroke. Hit testing
 * samples both segments into points about 0.01 apart and reports a hit when any pair lies within
 * 0.02 of each other.
 */
package com.sydetro.app.model.page;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LineGraphic extends Graphic {
    /**
     * getPoints returns this list itself, so points added later through addPoints, as
     * PageManager.mergeLine does, show up to any holder of it.
     */
    private LinkedList<BoardPoint> points = new LinkedList<>();

    @Override
    public Graphic filter(TimeFilter filter) {
        return filterCopy(filter);
    }

    public LineGraphic(String id, int creator, long color, long start, long end, List<BoardPoint> points) {
        // The kind is fixed to "line"; the given points are appended to this graphic's own list,
        // while the point objects themselves are shared.
        super(id, creator, "line", color, start, end);
        addPoints(points);
    }

    public List<BoardPoint> getPoints() {
        return points;
    }

    public void addPoints(List<BoardPoint> points) {
        this.points.addAll(points);
    }

    public void addPoint(BoardPoint point) {
        points.add(point);
    }

    @Override
    public boolean differs(TimeFilter f1, TimeFilter f2) {
        // both filters accept or both reject the line itself
        if (f1.accepts(getStart(), getEnd()) == f2.accepts(getStart(), getEnd())) {
            // then, if both show it, any point accepted by only one filter makes a difference
            for (BoardPoint point : points) {
                // Point times are passed with end 0, an open span, so a RangeFilter ending at 1500
                // accepts a point at 1200 and rejects one at 1600, while UnboundedFilter accepts
                // every point.
                if (f1.accepts(getStart(), getEnd()) && f1.accepts(point.getTime(), 0) != f2.accepts(point.getTime(), 0)) {
                    return true;
                }
            }

            // it's the same
            return false;
        }
        return true;
    }

    /**
     * Keeps id, creator, colour and times, but only the accepted points; the point objects are shared, not
     * copied.
     */
    public LineGraphic filterCopy(TimeFilter filter) {
        LineGraphic copy = new LineGraphic(getId(), getCreator(), getColor(), getStart(), getEnd(), new LinkedList<BoardPoint>());
        for (BoardPoint point : points) {
            // End 0 again marks the point as open, so only its time is weighed against the filter.
            if (filter.accepts(point.getTime(), 0)) {
                copy.addPoint(point);
            }
        }
        return copy;
    }

    @Override
    public boolean intersects(List<BoardPoint> others) {
        // Walks others as consecutive segments; with fewer than two points there is no segment, so
        // the result is false.
        BoardPoint first = null;
        for (BoardPoint point : others) {
            if (first == null) {
                first = point;
            } else {
                if (crossesSegment(first, point)) {
                    return true;
                }
                first = point;
            }
        }
        return false;
    }

    private boolean crossesSegment(BoardPoint first, BoardPoint second) {
        // An empty stroke has no segment and gives false; a one-point stroke becomes a zero-length
        // segment so a dot can still be hit.
        if (points.size() != 1) {
            BoardPoint prev = null;
            for (BoardPoint point : points) {
                if (prev == null) {
                    prev = point;
                } else {
                    if (segmentsIntersect(first, second, prev, point)) {
                        return true;
                    }
                    prev = point;
                }
            }
            return false;
        } else {
            BoardPoint point = points.get(0);
            return segmentsIntersect(first, second, point, point);
        }
    }

    private boolean segmentsIntersect(BoardPoint firstStart, BoardPoint firstEnd, BoardPoint secondStart, BoardPoint secondEnd) {
        // Interpolate both line segments, then look for a pair of
        // points closer than a small distance.
        List<BoardPoint> first = interpolate(firstStart, firstEnd);
        List<BoardPoint> second = interpolate(secondStart, secondEnd);
        for (BoardPoint point : first) {
            for (BoardPoint other : second) {
                float dx = other.getX() - point.getX();
                float dy = other.getY() - point.getY();
                double dist = Math.sqrt(dx * dx + dy * dy);
                // Samples lie at most 0.01 apart along each axis and 0.02 is the touching
                // distance, so strokes passing within 0.02 without crossing are reported too;
                // every pair is compared, so cost grows with the product of the two sample counts.
                if (dist <= 0.02f) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<BoardPoint> interpolate(BoardPoint first, BoardPoint second) {
        float fdx = second.getX() - first.getX();
        float fdy = second.getY() - first.getY();
        // The count is the larger axis span divided by 0.01, truncated, plus one: from (0, 0) to
        // (0.1, 0.03) that is about 11 in x and 4 in y, so 11 samples with equal steps in both
        // axes. A zero-length segment gives one sample, the start point.
        int cx = (int) Math.abs(fdx / 0.01f) + 1;
        int cy = (int) Math.abs(fdy / 0.01f) + 1;
        if (cx > cy) {
            cy = cx;
        } else {
            cx = cy;
        }
        float dx = fdx / cx;
        float dy = fdy / cx;
        float x = first.getX();
        float y = first.getY();

        List<BoardPoint> result = new ArrayList<>();
        // Samples run from i = 0 to cx - 1, so they start at first and stop one step short of
        // second; they carry time 0 and serve only the distance test.
        for (int i = 0; i < cx; ++i) {
            result.add(new BoardPoint(x + dx * i, y + dy * i));
        }
        return result;
    }
}
