package com.huawei.gallery.feature.galleryvision.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

/**
 * Null-safe helpers for maps: emptiness and size, ordering by value, and conditional update.
 */
public final class JavaMapUtils {
    private JavaMapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static int size(Map<?, ?> map) {
        return map == null ? 0 : map.size();
    }

    /**
     * A copy of the map ordered by value, largest first; entries with equal values keep their
     * order. A null map gives an empty one.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        Map<K, V> sorted = new LinkedHashMap<>();
        if (map == null) {
            return sorted;
        }
        List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        entries.sort((first, second) -> second.getValue().compareTo(first.getValue()));
        for (Map.Entry<K, V> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }

    /**
     * Puts the value when the key is new, or replaces the stored one when isReplace(stored, value)
     * holds; e.g. (stored, value) -> value < stored keeps the smallest value.
     */
    public static <K, V> void insertOrUpdate(Map<K, V> map, BiPredicate<V, V> isReplace, K key, V value) {
        if (map == null) {
            return;
        }
        V stored = map.get(key);
        if (stored == null || isReplace.test(stored, value)) {
            map.put(key, value);
        }
    }
}
