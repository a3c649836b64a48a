/*
 * Null-tolerant helpers for lists and arrays. A null list or array is treated as empty, so callers
 * can skip null checks. The isEmpty overloads back size, indexOutOfRange and contains. Unlike
 * those, createArrayList and convert2DListTo1DList return null for null input, and
 * convert2DListTo1DList also returns null for an empty outer list, rather than an empty list.
 */
package com.huawei.gallery.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListUtil {
    public static <T> ArrayList<T> asArrayList(Collection<T> arr) {
        if (arr == null) {
            return new ArrayList<T>(0);
        }
        // An argument that is already an ArrayList is returned as the same object, not copied, so
        // changes to the result also change the argument.
        return arr instanceof ArrayList ? (ArrayList<T>) arr : new ArrayList<T>(arr);
    }

    public static <T> boolean isEmpty(final List<T> list) {
        return (list == null) ? true : list.isEmpty();
    }

    public static <T> int size(final List<T> arr) {
        return isEmpty(arr) ? 0 : arr.size();
    }

    public static <T> boolean isEmpty(final T[] arr) {
        return (arr == null) ? true : (arr.length == 0);
    }

    public static <T> List<T> createArrayList(final T... elements) {
        if (elements == null) {
            return null;
        }
        final ArrayList<T> list = new ArrayList<T>(elements.length);
        for (final T element : elements) {
            list.add(element);
        }
        return list;
    }

    public static <T> List<T> convert2DListTo1DList(final List<List<T>> lists) {
        if (ListUtil.isEmpty(lists)) {
            return null;
        }
        final List<T> result = new ArrayList<T>();
        final int size = lists.size();
        for (int i = 0; i < size; ++i) {
            // Inner lists are iterated without a null check, so a null inner list throws
            // NullPointerException. Example: [[1,2],[3]] gives [1,2,3].
            for (final T element : lists.get(i)) {
                result.add(element);
            }
        }
        return result;
    }

    public static <T> boolean indexOutOfRange(final List<T> source, final int index) {
        // A null or empty list reports every index as out of range, including 0.
        if (isEmpty(source)) {
            return true;
        }
        return index < 0 || index >= source.size();
    }

    public static <T> List<T> createEmptyList(final T dummy) {
        return new ArrayList<T>(0);
    }

    public static <T> boolean contains(final List<T> source, final T target) {
        return isEmpty(source) ? false : source.contains(target);
    }
}
