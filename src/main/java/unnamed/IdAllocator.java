/*
 * Hands out ids from a shared counter, wrapping it to 0 at maxValue and skipping rejected ids;
 * e.g. counter 5 with id 5 rejected returns 6.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

final class IdAllocator {
    static long nextAvailableId(AtomicLong counter, long maxValue, Predicate2<Long> availablePredicate) {
        while (true) {
            long currentId = counter.getAndIncrement();
            if (currentId >= maxValue) {
                counter.set(0);
                continue;
            }

            if (availablePredicate.isIdAvailable(currentId)) {
                return currentId;
            }
        }
    }
}
