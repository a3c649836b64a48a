/*
 * Static helpers for OR-ing bit flags, turning collections into ArrayLists, testing arrays and
 * picking one of two values.
 */
package com.huawei.gallery.util.commonutils;

import java.util.ArrayList;
import java.util.Collection;

public final class ComUtils {
    private ComUtils() {}

    /**
     * A null or empty argument list yields 0.
     */
    public static int bitOr(int... ints) {
        if (ints == null) {
            return 0;
        }
        int result = 0;
        for (int i : ints) {
            result |= i;
        }
        return result;
    }

    public static long bitOr(long... longs) {
        if (longs == null) {
            return 0;
        }
        long result = 0;
        for (long l : longs) {
            result |= l;
        }
        return result;
    }

    /**
     * An ArrayList argument is returned as the same instance, so changes to the result show in the
     * caller's collection. Other collections are copied, and null becomes a new empty list.
     */
    public static <T> ArrayList<T> asArrayList(Collection<T> ts) {
        if (ts == null) {
            return new ArrayList<T>(0);
        } else if (ts instanceof ArrayList) {
            return (ArrayList<T>) ts;
        } else {
            return new ArrayList<T>(ts);
        }
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Unlike isEmpty, null gives false here: only a non-null array of length 0 counts.
     */
    public static <T> boolean isZero(T[] array) {
        return array != null && array.length == 0;
    }

    public static int chooseOne(boolean cons, int a, int b) {
        return cons ? a : b;
    }

    public static long chooseOne(boolean cons, long a, long b) {
        return cons ? a : b;
    }

    public static <T> T chooseOne(boolean cons, T a, T b) {
        return cons ? a : b;
    }
}
