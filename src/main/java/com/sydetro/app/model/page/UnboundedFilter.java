/*
 * Ignores start and accepts only open spans, those with end <= 0.
 */
package com.sydetro.app.model.page;

class UnboundedFilter implements TimeFilter {
    @Override
    public boolean accepts(long start, long end) {
        return end <= 0;
    }
}
