package unnamed;

/**
 * Do time converting from Millisecond to frame index.
 */
public interface TimeConverter {
    /**
     * Convert millisecond to frame index.
     */
    int toFrameIndex(long milli);
}
