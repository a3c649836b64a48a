/*
 * Keeps running sums per bucket on top of SumStore, pairing each sum with a count key raised by
 * one on every add so an integer average can be read back.
 */
package unnamed;

import android.util.Pair;

@Deprecated
public final class CountStore extends SumStore {
    public void add(String bucketKey, String sumKey, long value) {
        String countKey = "count::" + sumKey;
        add(bucketKey, sumKey, value, countKey, 1);
    }

    public long getAverage(String bucketKey, String sumKey) {
        String countKey = "count::" + sumKey;
        Pair<Long, Long> results = get(bucketKey, sumKey, countKey);
        // Integer division: three adds of 4, 3 and 3 give sum 10 and count 3, so the result is 3;
        // -1 comes back when the bucket or the sum key has never been added to.
        return results != null && results.first != null && results.second != null ? results.first / results.second : -1;
    }
}
