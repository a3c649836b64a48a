package com.huawei.gallery.util.commonutils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * List Util.
 *
 */
public class ListUtil {

    private ListUtil() {
    }

    /**
     * Collection to arrayList.
     *
     * @param collection           original Collection
     * @param <T>                  Type of collection
     * @return arrayList
     */
    public static <T> ArrayList<T> asArrayList(Collection<T> collection) {
        // An ArrayList argument is returned as is, not copied, so changes to the result also
        // change the caller's list. Any other collection is copied. Null gives a new empty list.
        if (collection == null) {
            return new ArrayList<T>(0);
        } else if (collection instanceof ArrayList) {
            return (ArrayList<T>) collection;
        } else {
            return new ArrayList<>(collection);
        }
    }

    /**
     * check if list is empty.
     *
     * @param list The list that needs to be detected
     * @param <T>  Type of list
     * @return {@link Boolean#TRUE} when list is empty or null
     */
    public static <T> boolean isEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Null and zero-length arrays are treated alike.
     */
    public static <T> boolean isEmpty(T[] list) {
        return list == null || list.length == 0;
    }


    public static <T> int size(List<T> list) {
        if (isEmpty(list)) {
            return 0;
        }
        return list.size();
    }

    /**
     * Create a ArrayList from one or more object.
     *
     * @param objects one or more object
     * @param <T>     Type of objects
     * @return ArrayList
     */
    public static <T> List<T> createArrayList(T... objects) {
        // A null array gives an immutable empty list. Otherwise the result is a mutable ArrayList.
        if (objects == null) {
            return Collections.emptyList();
        }
        List<T> result = new ArrayList<T>(objects.length);
        for (T item : objects) {
            result.add(item);
        }
        return result;
    }

    /**
     * Covert 2D list to 1D list.
     *
     * @param list 2D list
     * @return The 1D list corresponding to input list
     */
    public static <T> Optional<List<T>> convert2DListTo1DList(List<List<T>> list) {
        // A null or empty outer list gives empty. Null or empty inner lists are skipped, so an
        // outer list holding only those gives a present, empty list.
        if (isEmpty(list)) {
            return Optional.empty();
        }
        List<T> result = new ArrayList<>();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            if (isEmpty(list.get(i))) {
                continue;
            }
            for (T item : list.get(i)) {
                result.add(item);
            }
        }
        return Optional.ofNullable(result);
    }

    /**
     * Determine if the index is out of bounds.
     *
     * @param list List the list to determined
     * @param index index of the list
     * @return true -- this index is out of range of the list or the list is null;
     *        false -- otherwise
     */
    public static <T> boolean indexOutOfRange(List<T> list, int index) {
        if (isEmpty(list)) {
            return true;
        }

        return ((index < 0) || (index >= list.size()));
    }

    /**
     * Create a empty list.
     *
     * @param type type of List
     * @return the empty List
     */
    public static <T> List<T> createEmptyList(T type) {
        // The argument is used only to infer T. Its value is ignored.
        return new ArrayList<>(0);
    }

    /**
     * Checks if the item is in the list.
     *
     * @param source - source list
     * @param item - item to check
     *
     * @return true if item is in list, false otherwise.
     */
    public static <T> boolean contains(List<T> source, T item) {
        return (!isEmpty(source) && source.contains(item));
    }

    /**
     * Check if there is any of d item of contains2.
     *
     * @param contains1 List 1
     * @param contains2 List 2
     * @return true contains d item of contains2 of false don't
     */
    public static <T> boolean containsAnyOfThem(List<T> contains1, List<T> contains2) {
        if (isEmpty(contains1) || isEmpty(contains2)) {
            return false;
        }
        for (T obj : contains2) {
            if (contains1.contains(obj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if there is all d item of contains2.
     *
     * @param contains1 orginal list
     * @param contains2 contains2
     * @return is all contains
     */
    public static <T> boolean containsAllOfThem(List<T> contains1, List<T> contains2) {
        // An empty or null contains2 counts as contained, even when contains1 is null. Duplicates
        // are not counted: [a, a] is contained in [a].
        if (isEmpty(contains2)) {
            return true;
        }
        if (isEmpty(contains1)) {
            return false;
        }
        for (T obj : contains2) {
            if (!contains1.contains(obj)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get sublist of list[0, endPos).
     *
     * @param source source list
     * @param endPos end postion
     * @return new sub list
     */
    public static <T> List<T> subList(List<T> source, int endPos) {
        return subList(source, 0, endPos);
    }

    /**
     * Get sub list.
     *
     * @param source         source
     * @param startPos start postion
     * @param endPos  end postion
     * @return the result list.
     */
    public static <T> List<T> subList(List<T> source, int startPos, int endPos) {
        // An empty source returns an immutable empty list. Otherwise the result is a new list, not
        // a view of source.
        if (isEmpty(source)) {
            return Collections.emptyList();
        }

        // endPos is clamped to the size, but startPos is not. startPos must be >= 0, and startPos
        // >= endPos gives an empty list. Example: size 5, subList(src, 2, 10) copies indices 2..4.
        endPos = Math.min(size(source), endPos);

        List<T> newList = new ArrayList<>();
        for (int i = startPos; i < endPos; i++) {
            newList.add(source.get(i));
        }
        return newList;
    }

    /**
     * Check if two lists equals.
     *
     * @param list1 The first list
     * @param list2 The second list
     * @return {@code boolean} True if the two lists if equals
     */
    public static <T> boolean equals(List<T> list1, List<T> list2) {
        // Null and empty lists compare equal because both have size 0. Elements are compared with
        // list1's element equals(), so a null element in list1 throws NullPointerException.
        int size1 = size(list1);
        int size2 = size(list2);
        if (size1 != size2) {
            return false;
        }
        int count = size(list1);
        for (int i = 0; i < count; i++) {
            if (list1.get(i).equals(list2.get(i))) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Check if two lists are equal.
     * (there is no order requirement, e.g. [1, 2] equals [2, 1])
     *
     * @param list1 first list
     * @param list2 second list
     * @return {@code boolean} True if the two lists if equals
     */
    public static <T> boolean equalsNoOrder(List<T> list1, List<T> list2) {
        // Elements are compared by toString() and occurrence count, not by equals(). [1, 2, 2] and
        // [2, 1, 2] give {1:1, 2:2}, so the result is true. Integer 1 and String "1" count as the
        // same.
        if (isEmpty(list1) && isEmpty(list2)) {
            return true;
        }
        int size1 = size(list1);
        int size2 = size(list2);
        if (size1 != size2) {
            return false;
        }
        Map<String, Integer> countMap1 = getCardinalityMap(list1);
        Map<String, Integer> countMap2 = getCardinalityMap(list2);
        // With equal key counts, matching every key of countMap1 in countMap2 proves the two
        // multisets are the same.
        if (countMap1.size() != countMap2.size()) {
            return false;
        }

        for (String key : countMap1.keySet()) {
            int freq1 = getFreq(key, countMap1);
            int freq2 = getFreq(key, countMap2);
            if (freq1 != freq2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Map the frequency of the elements in the collection.
     *
     * @param collection                 The collection
     * @param <T>                        The type extends the sub collection
     * @return freq map
     */
    private static <T extends Collection<?>> Map<String, Integer> getCardinalityMap(T collection) {
        Map<String, Integer> count = new HashMap<>();
        for (Object obj : collection) {
            // Null is counted under the same key as an element whose toString() is empty.
            String key = obj == null ? "" : obj.toString();
            Integer value = count.get(key);
            if (value == null) {
                count.put(key, 1);
            } else {
                count.put(key, value + 1);
            }
        }
        return count;
    }

    private static int getFreq(String key, Map<String, Integer> freqMap) {
        // A key missing from the map counts as zero.
        Integer count = freqMap.get(key);
        if (count != null) {
            return count;
        }
        return 0;
    }

    /**
     * Get index row by list.
     *
     * @param list -- the list
     * @param index - index
     * @return Object of the list index
     */
    public static <T> Optional<T> getElement(List<T> list, int index) {
        if ((isEmpty(list)) || indexOutOfRange(list, index)) {
            return Optional.empty();
        }

        return Optional.ofNullable(list.get(index));
    }

    /**
     * Add one list into another.
     *
     * @param source - add list into source.
     * @param data - data will be added.
     */
    public static <T> void add(List<T> source, List<T> data) {
        // A null source or empty data makes this a no-op.
        if (source == null || isEmpty(data)) {
            return;
        }

        source.addAll(data);
    }

    /**
     * Split string into array list.
     *
     * @param source - source string that need be split.
     * @param division - division
     * @return array list.
     */
    public static List<String> split(String source, String division) {
        // division is a regular expression, as used by String.split. Trailing empty pieces are
        // dropped, so "a,b,," split on "," gives [a, b].
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(source)) {
            return list;
        }

        if (TextUtils.isEmpty(division)) {
            list.add(source);
            return list;
        }

        String[] values = source.split(division);
        list = new ArrayList(Arrays.asList(values));
        return list;
    }

    /**
     * Find first different element.
     *
     * @param source - source
     * @param newVal - the val that need compare.
     * @return the first different element.
     */
    public static <T> Optional<T> findFirstDifferentElement(List<T> source, List<T> newVal) {
        // Returns the first element of newVal, in newVal order, that source does not contain. A
        // null such element also gives empty, because of ofNullable.
        if (isEmpty(newVal)) {
            return Optional.empty();
        }

        // When source is empty, every element differs, so the first one of newVal is returned.
        if (isEmpty(source)) {
            return getElement(newVal, 0);
        }

        int count = size(newVal);
        for (int i = 0; i < count; ++i) {
            T current = newVal.get(i);
            if (!contains(source, current)) {
                return Optional.ofNullable(current);
            }
        }

        return Optional.empty();
    }

    /**
     * Find Index of this value in list.
     *
     * @param list list
     * @param value value
     * @param <T> T
     * @return -- Index of the list if exist, otherwize -1
     */
    public static <T> int indexOf(List<T> list, T value) {
        // A null value gives -1 without searching, even if the list holds nulls.
        if (isEmpty(list) || value == null) {
            return -1;
        }
        int index = list.indexOf(value);
        return index;
    }

    /**
     * Find first item condition and then set item to target one.
     *
     * @param list      the list to find target index, if none matched index is -1.
     * @param condition what is condition
     * @param result    what is target value.
     * @param <T>        Type of item.
     */
    public static <T> void findFirstAndThenSet(List<T> list, Predicate<T> condition, Supplier<T> result) {
        // Only the first matching item is replaced. The supplier is called only when a match is
        // found.
        if (isEmpty(list)) {
            return;
        }

        if (condition == null || result == null) {
            return;
        }

        int index = -1;
        int count = size(list);
        for (int i = 0; i < count; ++i) {
            T item = list.get(i);
            // get first item that match.
            if (condition.test(item)) {
                index = i;
                break;
            }
        }

        // With no match, index stays -1 and fails the range check.
        if (!indexOutOfRange(list, index)) {
            list.set(index, result.get());
        }
    }

    /**
     * Copy a list of T.
     *
     * @param source    the list to copy.
     * @param <T>       type of value.
     * @return          the copy list of value.
     */
    public static <T> List<T> copyOf(List<T> source) {
        // Shallow copy: always a new mutable list holding the same element references.
        if (isEmpty(source)) {
            return new ArrayList();
        }

        List<T> copy = new ArrayList();
        int count = size(source);
        for (int i = 0; i < count; ++i) {
            copy.add(source.get(i));
        }

        return copy;
    }

    /**
     * Combine two list with condition match.
     *
     * @param list1 -- list1
     * @param test1 -- condition1
     * @param list2 -- list2
     * @param test2 -- condition2
     * @param <T>    -- Type of list1, list2
     * @return -- result list
     */
    public static <T> List<T> combine(List<T> list1, Predicate<T> test1,
                                      List<T> list2, Predicate<T> test2) {
        // 1. initialize size.
        List<T> result = new ArrayList<>(size(list1) + size(list2));

        // 2. check first row
        if (test1 == null) {
            // A null predicate keeps every element of that list. list1's elements come before
            // list2's, and duplicates are kept.
            if (!isEmpty(list1)) {
                result.addAll(list1);
            }
        } else {
            // A null list has size 0, so the loop is skipped.
            int count = size(list1);
            for (int i = 0; i < count; ++i) {
                if (test1.test(list1.get(i))) {
                    result.add(list1.get(i));
                }
            }
        }

        // 3. check second row
        if (test2 == null) {
            if (!isEmpty(list2)) {
                result.addAll(list2);
            }
        } else {
            int count = size(list2);
            for (int i = 0; i < count; ++i) {
                if (test2.test(list2.get(i))) {
                    result.add(list2.get(i));
                }
            }
        }

        return result;
    }

    /**
     * Set item into list in index position.
     *
     * @param list       where to store this value.
     * @param index      in which position will store.
     * @param content    what is content
     * @param <T>        Type of value
     */
    public static <T> void set(List<T> list, int index, T content) {
        // 1. check index is in the range of list.
        if (indexOutOfRange(list, index)) {
            return;
        }

        // 2. check if content is valid.
        if (content == null) {
            // Null content is ignored, so this never stores null into the list.
            return;
        }

        // 3. just set this new content at the index position.
        list.set(index, content);
    }

    /**
     * Remove deplicate item.
     *
     * @param data     what list will be distinct
     * @param <T>      Type of the item
     * @return        the distinct array list
     */
    public static <T> List<T> deduplicateBySet(List<T> data) {
        // LinkedHashSet keeps the first occurrence in its original order: [b, a, b, c] gives [b,
        // a, c]. A null data argument throws NullPointerException.
        return new ArrayList<T>(new LinkedHashSet(data));
    }

    /**
     * Get last element in list.
     *
     * @param data - input data.
     * @param <T> element type.
     * @return last element.
     */
    public static <T> Optional<T> last(List<T> data) {
        // A null or empty list gives index -1, so the result is empty. A null last element is also
        // empty.
        int index = size(data) - 1;
        if (index >= 0) {
            return Optional.ofNullable(data.get(index));
        }

        return Optional.empty();
    }
}
