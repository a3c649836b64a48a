/*
 * Lucene priority queue of TermStats whose top and pop order run from highest document frequency
 * to lowest.
 */
package com.huawei.gallery.search.model;

import org.apache.lucene.util.PriorityQueue;

// PriorityQueue for ordering terms by TermStats.docFreq:
public class TermStatsQueue extends PriorityQueue<TermStats> {
    public TermStatsQueue(int count) {
        super(count);
    }

    @Override
    protected boolean lessThan(TermStats termInfoA, TermStats termInfoB) {
        // Non-null entries count as less than null ones, so null entries come out last; two nulls
        // compare equal.
        if (termInfoA != null && termInfoB != null) {
            return termInfoA.getDocFreq() > termInfoB.getDocFreq();
        } else if (termInfoA == termInfoB) {
            return false;
        } else if (termInfoA != null) {
            return true;
        } else {
            return false;
        }
    }
}
