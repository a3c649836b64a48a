package com.huawei.huava.util;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

/**
 * Re-Architecture 集合工具类
 */
public class GalleryMapUtils {
    private static final String TAG = LogTags.getStoryTag("GalleryMapUtils");

    private GalleryMapUtils() {
    }

    /**
     * 根据key获取value
     *
     * @param map 集合
     * @param key key
     * @param <K> key为任意数据类型
     * @param <V> value为任意数据类型
     * @return value
     */
    public static <K, V> Optional<V> getValue(Map<K, V> map, K key) {
        // A null key returns empty without calling map.get, so maps that reject null keys are
        // never asked.
        if (GalleryMapUtils.isEmpty(map)) {
            return Optional.empty();
        }
        if (key == null) {
            return Optional.empty();
        } else {
            return Optional.ofNullable(map.get(key));
        }
    }

    /**
     * 获取Map最大值
     *
     * @param map 集合
     * @param <K> key为任意数据类型
     * @param <V> value为Number及其子类
     * @return 最大值
     */
    public static <K, V extends Number> Optional<Number> getMaxValue(Map<K, V> map) {
        if (GalleryMapUtils.isEmpty(map)) {
            return Optional.empty();
        }
        // Arrays.sort uses natural order here, so the values must all be one Comparable Number
        // type.
        Number[] array = map.values().toArray(new Number[0]);
        if (array.length < 1) {
            GalleryLog.error(TAG, "array.length less than 1");
            return Optional.empty();
        }
        Arrays.sort(array);
        return Optional.of(array[array.length - 1]);
    }

    /**
     * 获取Map最大值的key
     *
     * @param map Map集合
     * @param <K> key为任意数据类型
     * @param <V> value为Number及其子类
     * @return 最大值的key
     */
    public static <K, V extends Number> Optional<K> getMaxValueKey(Map<K, V> map) {
        if (GalleryMapUtils.isEmpty(map)) {
            return Optional.empty();
        }
        ArrayList<Map.Entry<K, V>> lists = new ArrayList<>(map.entrySet());
        // Sorts descending by doubleValue, so fractions are kept: 2.7 sorts before 2.1. The
        // sort is stable, so ties keep map iteration order.
        lists.sort((o1, o2) -> Double.compare(o2.getValue().doubleValue(), o1.getValue().doubleValue()));
        if (ListUtil.size(lists) < 1) {
            GalleryLog.error(TAG, "list.size less than 1");
            return Optional.empty();
        }
        return Optional.of(lists.get(0).getKey());
    }

    /**
     * 判断map是否为空
     *
     * @param map Map集合
     * @param <K> key为任意数据类型
     * @param <V> value为任意数据类型
     * @return 是否为空
     */
    public static <K, V> boolean isEmpty(Map<K, V> map) {
        // Logs an error for every null or empty map, including calls from size and getValue that
        // treat this as a plain check.
        if (map == null || map.isEmpty()) {
            GalleryLog.error(TAG, "map is empty");
            return true;
        }
        return false;
    }

    /**
     * 获取Map大小
     *
     * @param map Map集合
     * @param <K> key为任意数据类型
     * @param <V> value为任意数据类型
     * @return 大小
     */
    public static <K, V> int size(Map<K, V> map) {
        // A null map counts as size 0.
        if (isEmpty(map)) {
            return 0;
        }
        return map.size();
    }

    /**
     * Map中key对应的value是否为不空
     *
     * @param map Map集合
     * @param key key
     * @param <K> key为任意数据类型
     * @param <V> value为任意数据类型
     * @return 是否为不空
     */
    public static <K, V> boolean valueNotNull(Map<K, V> map, K key) {
        if (isEmpty(map)) {
            GalleryLog.error(TAG, "valueNotNull() ma is empty");
            return false;
        }
        // Also false when the key is present but mapped to null.
        return map.get(key) != null;
    }
}
