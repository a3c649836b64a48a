/*
 * Carries a batch query's outcome: the produced rows and a count that stays -1 until set.
 * setRowResult keeps the given list itself without copying, and getRowResult returns that same
 * list.
 */
package com.huawei.huava.model.query;

import java.util.ArrayList;
import java.util.List;

public class QueryResultSet<T> {
    private int mCount;
    private List<T> mRowResult;

    public QueryResultSet() {
        this.mCount = -1;
        this.mRowResult = new ArrayList<>(0);
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public void setRowResult(List<T> rowResult) {
        this.mRowResult = rowResult;
    }

    public int getCount() {
        return this.mCount;
    }

    public List<T> getRowResult() {
        return this.mRowResult;
    }
}
