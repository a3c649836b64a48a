/*
 * Decodes each chosen burst photo into a bitmap no larger than MAX_FRAME_SIZE on its longer side,
 * hands the decoded frames in list order to GifGenerator, and writes the result into the first
 * photo's folder. execute returns 1 only after the GIF is written and a scan of it is requested.
 * It returns 0 when no photo decodes or generation fails.
 */
package com.huawei.gallery.burst;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.gif.GifGenerator;
import com.huawei.gallery.util.SaveVideoAndGifUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Makes one animated GIF of the chosen burst photos, in their order, beside the burst as
 * "<label>_<time>.gif".
 */
class BurstToGifAction extends BurstAction {
    private static final String TAG = LogTags.getAppTag("BurstToGifAction");
    private static final int MAX_FRAME_SIZE = 640;

    BurstToGifAction(GalleryContext context) {
        super(context);
    }

    @Override
    int execute(List<MediaItem> items) {
        List<Bitmap> frames = new ArrayList<>();
        for (MediaItem item : items) {
            // A photo that can't be decoded gives null and is skipped, so the GIF can have fewer
            // frames than items.
            Bitmap frame = decodeFrame(item.getFilePath());
            if (frame != null) {
                frames.add(frame);
            }
        }
        if (frames.isEmpty()) {
            return 0;
        }
        // Folder and label come from the first item even when that photo failed to decode. items
        // is non-empty here because frames is non-empty.
        File first = new File(items.get(0).getFilePath());
        File target = new File(first.getParentFile(), String.format(Locale.ROOT, "%s_%d.gif",
                getLabel(first.getName()), System.currentTimeMillis()));
        GifGenerator generator = new GifGenerator();
        generator.setBitmapList(frames);
        boolean isDone = generator.genGif(target.getPath(), 0, frames.size(),
                new SaveVideoAndGifUtils.SaveVideoOrGifProgressListener() {
                    @Override
                    public void progress(int count, int total, boolean isVideo) {
                        GalleryLog.debug(TAG, "frame " + count + " of " + total);
                    }

                    @Override
                    public void startInsert() {
                    }

                    @Override
                    public void insertCompleted(Uri mediaProviderData, Optional<Uri> galleryData, boolean isVideo) {
                    }
                });
        if (!isDone) {
            return 0;
        }
        // The scan runs only after genGif reports success, so a failed run never asks for a scan.
        scan(target.getPath());
        return 1;
    }

    private static Bitmap decodeFrame(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles until the longer side fits, for example 4000x3000: 4000, then
        // 2000, then 1000, then 500, which is at most 640, so inSampleSize is 8 and the frame
        // decodes at about 500x375.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_FRAME_SIZE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
