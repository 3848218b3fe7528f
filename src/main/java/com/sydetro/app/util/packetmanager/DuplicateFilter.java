/*
 * Remembers recently seen ids so that a repeated id can be rejected. Memory stays bounded because
 * the oldest id is evicted once more than 10000 are held.
 */
package com.sydetro.app.util.packetmanager;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * <b>判断id是否已经处理过</b>
 *
 * <p>最多记录capacity个最近的id，超出后按加入顺序丢弃最早的id</p>
 */
class DuplicateFilter {

    private final int capacity;
    /**
     * Keeps ids in insertion order to find the oldest one to evict, while seen holds the same ids
     * for fast lookup.
     */
    private LinkedList<String> order;
    private Set<String> seen;

    public DuplicateFilter() {
        this.capacity = 10000;
        this.order = new LinkedList<String>();
        this.seen = new HashSet<String>();
    }

    /**
     * Returns true when id is already held, and otherwise records it and returns false. For
     * example, adding the 10001st distinct id evicts the first, so that first id reads as new if
     * it comes back.
     */
    public boolean isDuplicate( String id ) {
        boolean duplicate = false;
        if( this.seen.contains(id) ) {
            duplicate = true;
        } else {
            this.order.add(id);
            this.seen.add(id);
            if(this.order.size() > this.capacity) {
                this.seen.remove(this.order.removeFirst());
            }
        }
        return duplicate;
    }
}
