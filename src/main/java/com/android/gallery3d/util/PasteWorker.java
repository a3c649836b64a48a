package com.android.gallery3d.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.mediaitem.state.MediaItemLocalState;
import com.android.gallery3d.data.mediaitem.state.MediaItemNonExistState;
import com.huawei.gallery.data.SyncedAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The checks a paste (copy, move, recover) makes before a file goes into its target folder: is a
 * file of that name already there, is it the same file, and which gallery records stand for it;
 * plus the listeners that take each finished file of a paste.
 */
public final class PasteWorker {
    private static final String TAG = LogTags.getAppTag("PasteWorker");

    private static final String KEY_SAME_PASTE_TARGET = "key-same-paste-target";

    private static final String SAME_FILE_WHERE = "_data = ? COLLATE NOCASE OR (_display_name = ? COLLATE NOCASE"
            + " AND bucket_id = ?)";

    private static final String HDC_WHERE = " AND hdc_unique_id IS NOT NULL AND hdc_unique_id != 0";

    private PasteWorker() {
    }

    /**
     * Where a pasted file stands: its state at the origin and in the target (MediaItemStater bits).
     */
    public static class ItemState {
        private final byte mOriginalState;
        private final byte mTargetState;

        public ItemState(byte originalState, byte targetState) {
            mOriginalState = originalState;
            mTargetState = targetState;
        }

        public byte getOriginalState() {
            return mOriginalState;
        }

        public byte getTargetState() {
            return mTargetState;
        }
    }

    /**
     * Asked what to do when the target already holds a file of the same name.
     */
    public interface PasteEventHandler {
        /**
         * Returns true to go on with the file, false to skip it.
         */
        boolean onEvent(int eventType, String fileName, Bundle data);
    }

    /**
     * Takes each file of a recycle (delete, recover) as it is done.
     */
    public interface OnCompleteListener {
        void setSyncedAlbums(Set<SyncedAlbum> syncedAlbums);

        boolean isUseBatch(MediaObject obj, Bundle data);

        void onRecycleOperationFileFinished(Context context, MediaObject obj, Bundle data);
    }

    /**
     * Takes each file of a copy, move or recover (type 2, 1, 0) as it is done, and the folder to
     * scan at the end.
     */
    public interface OnBatchCompleteListener {
        void onCopyFileCompleted(int type, Context context, MediaObject mediaObject, Bundle bundle);

        void onNotifyScanFolder(int type, Context context, Bundle bundle);
    }

    /**
     * Tells the handler that the target holds a file of the same name; true goes on with the
     * file. Without a handler the paste goes on.
     */
    public static boolean notifyEventSameNameFile(int eventType, String fileName, Bundle data,
            PasteEventHandler handler) {
        if (handler == null) {
            return true;
        }
        return handler.onEvent(eventType, fileName, data);
    }

    /**
     * The gallery records of the file of that name in the target folder (or in the given bucket);
     * with isHdc only those kept in smart storage.
     */
    public static List<GalleryMedia> getTargetSameFileMediaList(String dstPath, String fileName, Bundle data,
            String bucketId, boolean isHdc) {
        List<GalleryMedia> list = new ArrayList<>();
        if (TextUtils.isEmpty(dstPath) || TextUtils.isEmpty(fileName)) {
            return list;
        }
        String targetPath = new File(dstPath, fileName).getPath();
        String bucket = TextUtils.isEmpty(bucketId) ? String.valueOf(GalleryUtils.getBucketId(dstPath)) : bucketId;
        String where = "(" + SAME_FILE_WHERE + ")" + (isHdc ? HDC_WHERE : "");
        try (Cursor cursor = GalleryDatabaseUtils.query(GalleryMedia.URI, null, where,
                new String[] {targetPath, fileName, bucket}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                list.add(new GalleryMedia(cursor));
            }
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "query same file failed: " + e.getClass().getSimpleName());
        }
        if (!list.isEmpty() && data != null) {
            data.putString(KEY_SAME_PASTE_TARGET, targetPath);
        }
        return list;
    }

    /**
     * The state of the target file for a paste: as sameFileExist, and an existing target is noted
     * in the bundle.
     */
    public static byte getTargetFileStatusForPaste(File targetFile, File srcFile, Bundle data) {
        byte state = sameFileExist(targetFile, srcFile);
        if (data != null && targetFile != null && targetFile.exists()) {
            data.putString(KEY_SAME_PASTE_TARGET, targetFile.getPath());
        }
        return state;
    }

    /**
     * Local state where the target exists and is the same file (as long as the source), local
     * with the same-name-different-file flag where it exists but differs, not-exist otherwise.
     */
    public static byte sameFileExist(File targetFile, File srcFile) {
        if (targetFile == null || !targetFile.exists()) {
            return new MediaItemNonExistState().getState();
        }
        boolean isSameFile = srcFile != null && srcFile.exists() && srcFile.length() == targetFile.length();
        return new MediaItemLocalState().appendPropWithSameNameDiffFile(!isSameFile).getState();
    }
}
