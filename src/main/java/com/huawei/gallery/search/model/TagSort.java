/*
 * Counts how often each tag value is added and returns the distinct values ordered from most to
 * least frequent. String values and long values are counted in separate maps and lists; each list
 * holds a value once, on its first addition, while its map holds the running count. getValues
 * returns the string ranking whenever any string was added, and otherwise the numeric ranking
 * formatted as decimals.
 */
package com.huawei.gallery.search.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts tag values and sorts them so that the values added most often come first.
 */
public class TagSort {

    private List<String> mValues = new ArrayList<String>(10);
    /**
     * Count per distinct string; every string in mValues has an entry, which the comparator relies
     * on when it unboxes the count.
     */
    private Map<String, Integer> mValueMap = new HashMap<String, Integer>(10);
    private Map<Long, Integer> mNumberValueMap = new HashMap<Long, Integer>(10);
    private List<Long> mNumberValues = new ArrayList<Long>(10);
    public TagSort() {
    }

    public List<String> getValues() {
        if (mValues.size() == 0) {// When got a long value, use this branch
            // Collections.sort is stable, so values with equal counts keep the order in which they
            // were first added.
            Collections.sort(mNumberValues, new TagNumberComparator(mNumberValueMap));
            List<String> numberValues = new ArrayList<String>(mNumberValues.size());
            for (Long item : mNumberValues) {
                // Each number is read as hundredths: 1234 becomes 12.34 and 5 becomes 0.05,
                // rounded half up to two places.
                BigDecimal bigDecimal = new BigDecimal((item * 1.0) / 100.0);
                numberValues.add(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            }
            return numberValues;
        } else {// When got a string value, use this branch
            // Sorts the internal list in place and returns it itself; for additions a, b, b the
            // result is [b, a].
            Collections.sort(mValues, new TagValueComparator(mValueMap));
        }
        return mValues;
    }

    public void addValue(long value) {
        // Zero is never counted, so it never appears in the ranking.
        if (value == 0) {
            return;// invalid value, return directly
        }
        Integer times = mNumberValueMap.get(value);
        if (times == null) {
            mNumberValueMap.put(value, 1);
            mNumberValues.add(value);
        } else {
            mNumberValueMap.put(value, times + 1);
        }
    }

    public void addValue(String value) {
        if (value == null || value.isEmpty()) {// check validity of the value
            return;
        }
        Integer times = mValueMap.get(value);
        if (times == null) {
            mValueMap.put(value, 1);
            mValues.add(value);
        } else {
            mValueMap.put(value, times + 1);
        }
    }

    // When got a long value, use this comparator
    private static class TagNumberComparator implements Serializable, Comparator<Long> {
        private static final long serialVersionUID = -4696503876949024400L;

        private Map<Long, Integer> map;

        TagNumberComparator(Map<Long, Integer> map) {
            this.map = map;
        }

        @Override
        public int compare(Long arg0, Long arg1) {
            // Returns -1 when the first value has the higher count, giving descending order by
            // count.
            if (map.get(arg0) > map.get(arg1)) {
                return -1;
            } else if (map.get(arg0) < map.get(arg1)) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    // When got a string value, use this comparator
    private static class TagValueComparator implements Serializable, Comparator<String> {
        private static final long serialVersionUID = 2392679963157450505L;
        private Map<String, Integer> map;

        TagValueComparator(Map<String, Integer> map) {
            this.map = map;
        }

        @Override
        public int compare(String arg0, String arg1) {
            if (map.get(arg0) > map.get(arg1)) {
                return -1;
            } else if (map.get(arg0) < map.get(arg1)) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
