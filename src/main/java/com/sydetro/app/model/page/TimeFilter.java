/*
 * Tests a start/end span; RangeFilter and UnboundedFilter treat end <= 0 as open.
 */
package com.sydetro.app.model.page;

interface TimeFilter {
    boolean accepts(long start, long end);
}
