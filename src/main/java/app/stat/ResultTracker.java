package app.stat;

/**
 * Counts the WNS responses by their result.
 */
public class ResultTracker {
    private static int hits;
    private static int misses;

    public static synchronized void recordHit() {
        hits++;
    }

    public static synchronized void recordMiss() {
        misses++;
    }
}
