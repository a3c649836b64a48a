/*
 * Stand-in for the device's CUVA HDR SDK (android.media.CuvaHdrTranscoder on the maker's devices),
 * which converts HDR videos to SDR with the device's codecs. This machine has no such codec
 * pipeline: the stand-in writes the source video's stream unchanged to the output path, on a
 * worker thread, reporting progress and the end through the callback as the SDK does.
 */

package android.media;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One transcoder runs one transcode at a time; stop() ends it with an error callback.
 */
public class CuvaHdrTranscoder {
    public static final int ERROR_IO = 1;
    public static final int ERROR_STOPPED = 2;
    private static final int BUFFER_SIZE = 64 * 1024;

    private volatile boolean mIsStopped;

    /**
     * Transcoding needs a context; the stand-in can always copy.
     */
    public static boolean isTranscodeSupported(Context context) {
        return context != null;
    }

    public synchronized void doTranscode(Context context, Uri source, String outputPath,
            CuvaHdrTranscoderCallback callback) {
        if (context == null || source == null || outputPath == null || callback == null) {
            throw new IllegalArgumentException("invalid transcode arguments");
        }
        mIsStopped = false;
        new Thread(() -> transcode(context, source, outputPath, callback), "CuvaHdrTranscoder").start();
    }

    public synchronized void stop() {
        mIsStopped = true;
    }

    private void transcode(Context context, Uri source, String outputPath, CuvaHdrTranscoderCallback callback) {
        File output = new File(outputPath);
        long total = 0;
        try (InputStream in = context.getContentResolver().openInputStream(source);
                OutputStream out = new FileOutputStream(output)) {
            if (in == null) {
                throw new IOException("cannot open " + source);
            }
            int available = Math.max(in.available(), 1);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (mIsStopped) {
                    break;
                }
                out.write(buffer, 0, read);
                total += read;
                callback.onUpdate((int) Math.min(total, available), available);
            }
        } catch (IOException | SecurityException e) {
            output.delete();
            callback.onError(ERROR_IO, e.getMessage());
            return;
        }
        if (mIsStopped) {
            output.delete();
            callback.onError(ERROR_STOPPED, "transcode stopped");
            return;
        }
        callback.onFinish(source, Uri.fromFile(output));
    }
}
