/*
 * Common contract for the playback engines: source setup, surface, preparation, transport control,
 * mode-flagged seeking, queries, muting and a SeekCallback listener.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

public interface PlayerEngine {
    void setDataSource2(Context context, Uri uri, String filePath) throws IOException, IllegalArgumentException, IllegalStateException;

    void setSurface(Surface sh) throws IllegalStateException;

    void prepare() throws IOException, IllegalStateException;

    void start2();

    void pause2();

    void stop2();

    boolean finishPreviewFrame();

    long getCurrentPosition2();

    long getDuration2();

    /**
     * Both engines pass flag to the player as the seek mode and record whether it is 0.
     */
    void seekTo3(long msec, int flag);

    int getVideoHeight();

    int getVideoWidth();

    boolean isPlaying();

    void setListener(SeekCallback listener);

    void setMute2(boolean mute);
}
