/*
 * Adds seeking to a position on top of a frame source.
 */
package unnamed;

interface FrameSeekable extends FrameSource {

    void seekToPosition(long position);
}
