package unnamed;

/**
 * Touch phases of the frame strip: a long press that pauses playback, its release, and dragging
 * while the strip can not scroll.
 */
public interface DragCallback {
    /**
     * The long press fired.
     */
    void onPause();

    /**
     * The finger was lifted or the touch cancelled.
     */
    void onResume();

    /**
     * The finger moved.
     */
    void onDrag();
}
