package unnamed;

/**
 * Read-only view of a clock. Implementations define the units and the state codes.
 */
public interface Clock {
    /**
     * get the current position of the clock
     */
    long getPosition();

    /**
     * get the total duration of this clock
     */
    long getDuration();

    /**
     * get the current state of the clock
     */
    int getState();
}
