/*
 * Static helpers that OR together long flags, return a collection as an ArrayList, test for a
 * non-null empty array, and pick one of two values by a boolean.
 */
package com.huawei.gallery.util;

import java.util.ArrayList;
import java.util.Collection;

public final class ComUtils {

    public static long bitOr(long... vs) {
        // A null varargs array or no arguments yields 0; bitOr(1, 4) gives 5.
        if (vs == null) return 0L;
        long value = 0L;
        for (long v : vs) {
            value |= v;
        }
        return value;
    }

    public static <T> ArrayList<T> asArrayList(Collection<T> collection) {
        if (collection == null) {
            return new ArrayList<T>(0);
        }
        // An existing ArrayList is returned itself, so writes through the result change the
        // caller's list.
        if (collection instanceof ArrayList<?>) {
            return (ArrayList<T>) collection;
        }
        return new ArrayList<T>(collection);
    }

    public static <T> boolean isZero(T[] args) {
        // A null array counts as not empty here.
        return args == null ? false : args.length == 0;
    }

    public static int chooseOne(boolean preconditions, int one, int two) {
        return preconditions ? one : two;
    }

    public static <T> T chooseOne(boolean preconditions, T one, T two) {
        return preconditions ? one : two;
    }
}
