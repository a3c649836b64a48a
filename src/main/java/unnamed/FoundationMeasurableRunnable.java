package unnamed;

/**
 * <pre>
 *     Measure the basic task of inspection
 * </pre>
 */
public interface FoundationMeasurableRunnable extends Runnable {
    /**
     * Obtain runnable ID for tracking testing
     *
     * @return long runnableId
     */
    long getId();

    /**
     * Record submission time
     */
    void recordSubmitTime();

    /**
     * Number of records submitted with queue
     *
     * @param num int
     */
    void recordQueueNum(int num);
}
