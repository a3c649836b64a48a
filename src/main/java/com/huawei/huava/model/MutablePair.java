/*
 * Holds two values of independent types that can be replaced after construction, one at a time or
 * together. Equality and the hash code come from both current values, so changing a pair that sits
 * in a hash-based collection changes its hash.
 */
package com.huawei.huava.model;

import java.util.Objects;

public class MutablePair<F, S> {
    private F mFirst;
    private S mSecond;

    public MutablePair(F first, S second) {
        mFirst = first;
        mSecond = second;
    }

    public F getFirst() {
        return mFirst;
    }

    public S getSecond() {
        return mSecond;
    }

    public void setFirst(F first) {
        this.mFirst = first;
    }

    public void setSecond(S second) {
        this.mSecond = second;
    }

    public void setValues(F first, S second) {
        mFirst = first;
        mSecond = second;
    }

    @Override
    public boolean equals(Object obj) {
        // Any MutablePair matches here, whatever its type arguments; a null obj fails instanceof
        // and returns false.
        if (!(obj instanceof MutablePair)) {
            return false;
        }
        MutablePair<?, ?> other = (MutablePair<?, ?>) obj;
        return Objects.equals(mFirst, other.getFirst())
                && Objects.equals(mSecond, other.getSecond());
    }

    @Override
    public int hashCode() {
        // XOR of the two hashes with null counted as 0, so swapped pairs collide: ("a","b") and
        // ("b","a") hash alike.
        return (mFirst == null ? 0 : mFirst.hashCode()) ^ (mSecond == null ? 0 : mSecond.hashCode());
    }

    @Override
    public String toString() {
        return "MutablePair{" + mFirst + ":" + mSecond + "}";
    }
}
