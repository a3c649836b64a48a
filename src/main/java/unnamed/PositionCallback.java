/*
 * Single-method callback that receives a position as a long.
 */
package unnamed;

public interface PositionCallback {
    void onPosition(long position);
}
