/*
 * Front end that owns one ImageFrameLoader per data source. setDataSource replaces it and releases
 * the old one on a background thread, and release tears down the current one the same way. Until
 * setDataSource has run, loads are dropped and getters return null. Loads go straight to the
 * current loader on the caller's thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.hvi.ability.util.concurrent.ThreadPoolUtil;

public class LocalFrameLoader {
    ImageFrameLoader imageLoader;
    private ImageFrameLoader.FrameLoaderListener listener;

    public LocalFrameLoader(ImageFrameLoader.FrameLoaderListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) {
        LoggerEx.d("<PREVIEW><FRAME>LocalFrameLoader", "setDataSource path=" + path);
        if (imageLoader != null) {
            // The old loader is handed to the task before the field is overwritten, so the task
            // releases that instance.
            ThreadPoolUtil.backgroundSubmit(new AsyncReleaseTask(this, imageLoader));
        }
        imageLoader = new ImageFrameLoader(listener);
    }

    public void loadFrame(final FrameRequest request, boolean sync, final FrameCallback callback) {
        // Requests need an ImageView because the cache keys come from its context.
        if (request == null || request.getImageView() == null) {
            LoggerEx.w("<PREVIEW><FRAME>LocalFrameLoader", "penddingData not ready, return");
            return;
        }

        if (imageLoader == null) {
            LoggerEx.w("<PREVIEW><FRAME>LocalFrameLoader", "imageLoader not ready, return");
            return;
        }

        // With sync true only cached or saved frames are served; with false the video may be
        // decoded.
        if (sync) {
            imageLoader.loadFrameBitmapByTimeAsync(request, callback);
        } else {
            imageLoader.loadFrameBitmapByTime(request, callback);
        }
    }

    public Bitmap getBitmap(String filePath, int widht, int height, int time, boolean addToCacheSize) {
        if (imageLoader != null) {
            return imageLoader.getBitmap(filePath, widht, height, time, addToCacheSize);
        }
        return null;
    }

    public Bitmap getFirstFrame(String filePath, int widht, int height, int time, Context context) {
        if (imageLoader != null) {
            return imageLoader.getFirstFrame(filePath, widht, height, time, context);
        }
        return null;
    }

    public void release() {
        if (imageLoader == null) {
            return;
        }

        ThreadPoolUtil.backgroundSubmit(new DestroyTask(this));
    }
}
