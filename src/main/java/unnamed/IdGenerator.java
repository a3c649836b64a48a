/*
 * Returns the next counter value below max that the filter accepts, wrapping the counter to 0.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

final class IdGenerator {
    static long generateId(AtomicLong counter, long max, ValueFilter<Long> valueCheck) {
        while (true) {
            long value = counter.getAndIncrement();
            // Example: with max 10 and the counter at 10, the counter resets to 0 and the next
            // pass tries 0.
            if (value >= max) {
                counter.set(0);
                continue;
            }

            if (valueCheck.accept(value)) {
                return value;
            }
        }
    }
}
