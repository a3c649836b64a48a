/*
 * Mutable pair of ints, both zero by default, whose two values are replaced together through
 * setFirstSecond; the class is marked deprecated.
 */
package com.huawei.gallery.data;

@Deprecated
public class TwoNumbers {
    private int mFirst;
    private int mSecond;

    public TwoNumbers() {
        this(0, 0);
    }

    public TwoNumbers(int first, int second) {
        this.mFirst = first;
        this.mSecond = second;
    }

    public void setFirstSecond(int first, int second) {
        this.mFirst = first;
        this.mSecond = second;
    }

    public int getFirst() {
        return mFirst;
    }

    public int getSecond() {
        return mSecond;
    }
}
