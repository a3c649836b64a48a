/*
 * Exposes a single private static Clock through getClock; the field starts as null and nothing in
 * this class assigns it.
 */
package unnamed;

public class ClockProvider {
    private static Clock clock = null;

    public static Clock getClock() {
        return ClockProvider.clock;
    }
}
