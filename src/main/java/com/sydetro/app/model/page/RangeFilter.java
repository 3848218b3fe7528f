package com.sydetro.app.model.page;

class RangeFilter implements TimeFilter {
    private long end;

    /**
     * Only the instant start + length is tested; start 1000 with length 500 checks 1500.
     */
    public RangeFilter(long start, long length) {
        end = start+length;
    }

    // accepts items that exist at start + length; an end <= 0 means still open
    @Override
    public boolean accepts(long start, long end) {
        return this.end>=start && (end<=0 || this.end<=end);
    }
}
