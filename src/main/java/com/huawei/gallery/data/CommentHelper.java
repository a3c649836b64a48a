package com.huawei.gallery.data;

import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Reads and writes a photo's user comment. The comment lives in the EXIF UserComment tag of a JPEG
 * file; the gallery database keeps a copy in the description column.
 */
public class CommentHelper {
    private static final String TAG = LogTags.getAppTag("CommentHelper");
    private static final String MIME_TYPE_JPEG = "image/jpeg";

    private CommentHelper() {
    }

    /**
     * Only JPEG photos carry a comment.
     */
    public static boolean isSupportComment(String mimeType) {
        return mimeType != null && MIME_TYPE_JPEG.equals(mimeType.toLowerCase(Locale.ROOT));
    }

    /**
     * The comment of a file: the stored description when there is one, else what the file's EXIF
     * holds; "" when neither has one.
     */
    public static String getComment(String filePath, String description) {
        if (!TextUtils.isEmpty(description)) {
            return description;
        }
        CommentInfo info = readComment(filePath);
        return (info == null || info.getContent() == null) ? "" : info.getContent();
    }

    /**
     * A comment that came as text (from the database or another device), not from a file.
     */
    public static CommentInfo parseComment(String content) {
        CommentInfo info = new CommentInfo();
        info.setContent(content);
        return info;
    }

    /**
     * Reads the comment from the file's EXIF; null when the file cannot be read.
     */
    public static CommentInfo readComment(String filePath) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            return null;
        }
        try {
            ExifInterface exif = new ExifInterface(filePath);
            CommentInfo info = new CommentInfo();
            info.setFilePath(filePath);
            info.setContent(exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
            info.setSupportByExif(true);
            return info;
        } catch (IOException e) {
            GalleryLog.warning(TAG, "readComment failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes the comment into the item's file. Returns whether it was saved.
     */
    public static boolean writeComment(MediaItem item, CommentInfo info) {
        if (item == null || info == null || !isSupportComment(item.getMimeType())) {
            return false;
        }
        String filePath = item.getFilePath();
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            return false;
        }
        try {
            ExifInterface exif = new ExifInterface(filePath);
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, info.getContent());
            exif.saveAttributes();
            return true;
        } catch (IOException e) {
            GalleryLog.warning(TAG, "writeComment failed: " + e.getMessage());
            return false;
        }
    }
}
