package com.huawei.gallery.burst;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the chosen burst photos as photos of their own: each is copied beside the burst as
 * "<label>_<n>.JPG", a name that no longer marks it as part of a burst.
 */
class BurstCopyAction extends BurstAction {
    private static final String TAG = LogTags.getAppTag("BurstCopyAction");

    BurstCopyAction(GalleryContext context) {
        super(context);
    }

    @Override
    int execute(List<MediaItem> items) {
        int copied = 0;
        for (MediaItem item : items) {
            File source = new File(item.getFilePath());
            String label = getLabel(source.getName());
            File target;
            int index = 1;
            do {
                target = new File(source.getParentFile(), String.format(Locale.ROOT, "%s_%d.JPG", label, index++));
            } while (target.exists());
            try {
                Files.copy(source.toPath(), target.toPath());
                scan(target.getPath());
                copied++;
            } catch (IOException e) {
                GalleryLog.error(TAG, "copy failed: " + e.getClass().getSimpleName());
            }
        }
        return copied;
    }
}
