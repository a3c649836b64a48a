package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the running average of the delays reported for each analyzer name and point.
 */
public class DelayConcentrator {
    private final Map<String, long[]> sums = new HashMap<>();

    /**
     * Adds one delay to the average of name and point.
     */
    public synchronized void addDelay(String name, String point, long delay) {
        long[] sum = sums.get(key(name, point));
        if (sum == null) {
            sum = new long[2];
            sums.put(key(name, point), sum);
        }
        sum[0] += delay;
        sum[1]++;
    }

    /**
     * The average delay, or -1 when none was reported.
     */
    public synchronized long getAverageDelay(String name, String point) {
        long[] sum = sums.get(key(name, point));
        return sum == null || sum[1] == 0 ? -1L : sum[0] / sum[1];
    }

    private static String key(String name, String point) {
        return name + "#" + point;
    }
}
