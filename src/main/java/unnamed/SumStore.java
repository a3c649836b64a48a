/*
 * Running long sums grouped into buckets: each bucket holds named totals. add and get always touch
 * two sum keys together under the bucket's own lock, so a pair such as sum and count is read and
 * written as one. The store lock only guards the bucket map, so different buckets update without
 * blocking each other.
 */
package unnamed;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

@Deprecated
class SumStore {
    private final Object lock = new Object();
    private Map<String, SumBucket> buckets = new HashMap<>();

    void add(String bucketKey, String sumKey1, long value1, String sumKey2, long value2) {
        SumBucket bucket = null;
        synchronized (lock) {
            bucket = buckets.get(bucketKey);
            if (bucket == null) {
                bucket = new SumBucket();
                buckets.put(bucketKey, bucket);
            }
        }
        // Called outside the store lock; the bucket has its own lock, and buckets are never
        // removed, so the reference stays valid.
        bucket.add(sumKey1, value1, sumKey2, value2);
    }

    Pair<Long, Long> get(String bucketKey, String sumKey1, String sumKey2) {
        SumBucket bucket;
        synchronized (lock) {
            bucket = buckets.get(bucketKey);
        }
        // Null when the bucket was never created; otherwise a Pair whose members are null for keys
        // never added.
        return bucket != null ? bucket.get(sumKey1, sumKey2) : null;
    }

    static class SumBucket {
        private final Object lock = new Object();
        private Map<String, Long> sums = new HashMap<>();

        private SumBucket() {
        }

        void add(String sumKey1, long value1, String sumKey2, long value2) {
            synchronized (lock) {
                addValue(sumKey1, value1);
                addValue(sumKey2, value2);
            }
        }

        Pair<Long, Long> get(String sumKey1, String sumKey2) {
            synchronized (lock) {
                Long value1 = getValue(sumKey1);
                Long value2 = getValue(sumKey2);
                return new Pair<Long, Long>(value1, value2);
            }
        }

        private void addValue(String sumKey, long value) {
            // A null key skips that half, so add can update a single sum.
            if (sumKey == null) {
                return;
            }

            Long existing = sums.get(sumKey);
            // Plain long addition that wraps on overflow; an existing 5 plus 3 stores 8.
            Long updated = existing != null ? value + existing : value;
            sums.put(sumKey, updated);
        }

        private Long getValue(String sumKey) {
            if (sumKey == null) {
                return null;
            }

            Long existing = sums.get(sumKey);
            return existing;
        }
    }
}
