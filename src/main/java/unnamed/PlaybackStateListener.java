package unnamed;

/**
 * Told the position the player has reached, for example once a frame at that position is
 * rendered.
 */
public interface PlaybackStateListener {
    void onPositionChanged(long position);
}
