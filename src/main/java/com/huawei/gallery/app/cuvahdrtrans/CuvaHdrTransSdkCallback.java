/*
 * Receives progress, finish and error events from the platform HDR transcoder for one output file
 * of a batch. It turns them into percentages for either a multi-file or a single-file progress
 * updater. On success it renames the temporary output, inserts it into the media store and the
 * gallery database, and looks up its gallery path in the album. Instances come from the nested
 * Builder, which supplies the context, source URI, output path, cancel flag, updaters and the
 * batch counters. Every path out of onFinish and onError calls
 * CuvaHdrTransSdkWapper.notifyTransObjectContinue, which wakes the thread waiting in doTranscode.
 */
package com.huawei.gallery.app.cuvahdrtrans;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.media.CuvaHdrTranscoderCallback;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.media.MediaScannerClient;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.LocalSyncToken;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.File;
import com.huawei.gallery.view.app.singlephoto.photomenu.PhotoActionUtils;

import java.util.Optional;

public class CuvaHdrTransSdkCallback implements CuvaHdrTranscoderCallback {
    private static final String TAG = "CuvaHdrTransSdkCallback";
    private final Context mContext;
    private final Uri mCurrentUri;
    private String mOutputPath;
    private MediaItem mMediaItem;
    private MediaSet mMediaSet;
    /**
     * Read at the start of onUpdate and again after the database work in onFinish, so cancelling
     * does not undo an insert that has already happened. It is read without a null check, so the
     * builder must receive a JobCancel.
     */
    private volatile CuvaHdrTransController.JobCancel mJobCancel;
    /**
     * Number of batch files finished before this callback's file, as set by the builder. onFinish
     * raises it by one on success, so it also works as the index of the current file.
     */
    private int mCompleteFiles;
    /**
     * Batch size used to spread per-file progress over the whole batch. When it is zero, every
     * percent comes out as 0.
     */
    private int mTotalFiles;
    private CuvaHdrProcessMutiUpdater mMultiUpdater = null;
    private CuvaHdrProcessUpdater mSingleUpdater = null;

    private CuvaHdrTransSdkCallback(Builder builder) {
        mCurrentUri = builder.mCurrentUri;
        mMediaItem = builder.mMediaItem;
        mMediaSet = builder.mMediaSet;
        mOutputPath = builder.mOutputPath;
        mContext = builder.mContext;
        mMultiUpdater = builder.mMultiUpdater;
        mSingleUpdater = builder.mSingleUpdater;
        mCompleteFiles = builder.mCompleteFiles;
        mTotalFiles = builder.mTotalFiles;
        mJobCancel = builder.mJobCancel;
    }

    public void onUpdate(int done, int total) {
        if (mJobCancel.isCancelled()) {
            GalleryLog.debug(TAG, "onUpdate. dialog is canceled.");
            return;
        }
        // A total of zero gives a rate of 0 instead of a division by zero. A rate above 1 is
        // capped, so one file never counts for more than a whole file.
        float rate = total == 0 ? 0.0f : done / (float)total;
        if (rate > 1.0f) {
            rate = 1.0f;
        }

        // Example: done=50, total=100, 1 of 4 files done gives (int)(1.5*100)/4 = 37 percent.
        int percent = mTotalFiles == 0 ? 0 : (int)((rate + mCompleteFiles) * 100) / mTotalFiles;
        update(percent);
    }

    /**
     * The two URIs the SDK passes in are not read, and uri is replaced by the media store insert
     * result. A failed rename or missing output ends the job with finish(null, null, true), unless
     * the job was cancelled.
     */
    public void onFinish(Uri uri, Uri uri2) {
        Path before;
        GalleryLog.debug(TAG, "cuva hdr doTrans call finish. ");
        boolean errorResult = false;
        if (!doPreFileWorks()) {
            if (!mJobCancel.isCancelled()) {
                finish(null, null, true);
            }
            CuvaHdrTransSdkWapper.notifyTransObjectContinue();
            return;
        }

        // A null insert result makes insertGalleryDb return empty, which takes the else branch
        // with a null path and errorResult set to true.
        uri = insertDataBaseItem();
        Optional<Uri> galleryUri = insertGalleryDb(uri);
        if (galleryUri.isPresent() && mMediaSet != null) {
            before = PhotoActionUtils.getTargetPath(mMediaItem, mMediaSet, uri, galleryUri.get(), true);
            // The boolean from findTargetPathInAlbum, or true when no target path was resolved,
            // becomes the notifyFlag passed to finish.
            errorResult = before != null ? PhotoActionUtils.findTargetPathInAlbum(before, mMediaSet, null, false) : true;
        } else {
            GalleryLog.debug(TAG, "galleryUri is null");
            before = null;
            errorResult = true;
        }

        // Runs before the cancel check, so a cancelled job still keeps its inserted rows and its
        // renamed file.
        new MediaScannerClient(mContext, new File(mOutputPath), null);
        if (mJobCancel.isCancelled()) {
            GalleryLog.debug(TAG, "onFinish. dialog is canceled.");
            CuvaHdrTransSdkWapper.notifyTransObjectContinue();
        } else {
            int percent = 0;
            int fileNumber = 0;
            mCompleteFiles = mCompleteFiles + 1;
            fileNumber = mCompleteFiles;
            if (mTotalFiles != 0) {
                // Whole files only. For example, the second file of four gives (2 * 100) / 4 = 50.
                percent = (fileNumber * 100) / mTotalFiles;
            }
            update(percent);
            // Only the file that brings the count up to the total reports finish. Earlier files of
            // a batch only push progress. For example, with a total of 3 and 1 file done before,
            // the count becomes 2 and finish is skipped.
            if (mCompleteFiles == mTotalFiles) {
                finish(before, uri, errorResult);
            }
            CuvaHdrTransSdkWapper.notifyTransObjectContinue();
        }
    }

    /**
     * Strips the temporary ".SDR" suffix by renaming the file, for example "/d/v.mp4.SDR" becomes
     * "/d/v.mp4". It returns false when the file is absent or the rename fails.
     */
    private boolean doPreFileWorks() {
        File outputFile = new File(mOutputPath);
        if (!outputFile.exists()) {
            GalleryLog.debug(TAG, "call finish error, file not exist.");
            return false;
        }
        String outputFilePath = CuvaHdrTransUtils.toOutputFilePath(mOutputPath);
        if (!outputFile.renameTo(new File(outputFilePath))) {
            GalleryLog.error(TAG, "sdrFile rename error.");
            return false;
        }
        // Must be stored before insertDataBaseItem and the scanner client run, because both read
        // mOutputPath for the final name, size and data path.
        this.mOutputPath = outputFilePath;
        return true;
    }

    /**
     * The multi updater takes precedence. When it is null the single updater must be set, because
     * it is called without a check.
     */
    private void update(int process) {
        if (mMultiUpdater != null) {
            mMultiUpdater.setProcess(process, mCompleteFiles, mTotalFiles);
        } else {
            mSingleUpdater.setProcess(process);
        }
    }

    /**
     * The multi updater ignores path and uri. The single updater gets the Path (which may be null)
     * when notifyFlag is true, and the Uri when it is false.
     */
    private void finish(Path path, Uri uri, boolean notifyFlag) {
        if (mMultiUpdater != null) {
            mMultiUpdater.onFinish();
        } else {
            if (notifyFlag) {
                mSingleUpdater.onFinish(path);
            } else {
                mSingleUpdater.onFinish(uri);
            }
        }
    }

    /**
     * Ends the job even for a multi-file batch, where the multi updater's onFinish closes the
     * whole run. It does not check for cancellation, and it still releases the waiting transcode
     * thread.
     */
    public void onError(int errorCode, String errorMessage) {
        GalleryLog.error(TAG, "onError call. doTransCode error. errorCode: " + errorCode + " errorMsg: " + errorMessage);
        finish(null, null, true);
        CuvaHdrTransSdkWapper.notifyTransObjectContinue();
    }

    /**
     * Adds a row to the external video table. The result goes to insertGalleryDb, which treats
     * null as failure.
     */
    private Uri insertDataBaseItem() {
        ContentValues galleryDb = getContentValues(mContext, mCurrentUri);
        Uri externalContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return GalleryDatabaseUtils.insert(mContext.getContentResolver(), externalContentUri, galleryDb);
    }

    /**
     * The title is the file name without its last extension. A leading dot (dot == 0) keeps the
     * whole name. Example: "clip_SDR.mp4" gives "clip_SDR". _display_name receives the file name.
     */
    private ContentValues getContentValues(Context context, Uri currentUri) {
        ContentValues values = new ContentValues();
        File file = new File(mOutputPath);
        String displayName = file.getName();
        int dot = displayName.lastIndexOf('.');
        String title = dot > 0 ? displayName.substring(0, dot) : displayName;
        values.put("title", title);
        values.put("_display_name", displayName);
        values.put("_data", file.getAbsolutePath());
        values.put("_size", Long.valueOf(file.length()));
        // The date taken is the moment of insertion, not the source video's date.
        values.put("datetaken", Long.valueOf(System.currentTimeMillis()));

        // Adds only duration and orientation, which do not collide with the keys set above. Those
        // two values come from the source video.
        values.putAll(getOriginalContentValues(context, currentUri));

        return values;
    }

    /**
     * Returns empty values when the cursor is null, when no row matches, or when any exception is
     * thrown. The new video is then inserted without these columns. try-with-resources closes the
     * cursor.
     */
    private ContentValues getOriginalContentValues(Context context, Uri currentUri) {
        String[] columns = new String[]{"duration", "orientation"};
        ContentValues values = new ContentValues();
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(currentUri, columns, null, null, null)) {
            if (cursor == null) {
                return values;
            }
            if (cursor.moveToNext()) {
                int duration = cursor.getInt(0);
                int orientation = cursor.getInt(1);
                values.put("duration", duration);
                values.put("orientation", orientation);
            }
        } catch (CursorIndexOutOfBoundsException sqlE) {
            GalleryLog.error(TAG, "querySourceFromContentResolver exception SQLException");
        } catch (Exception e) {
            GalleryLog.error(TAG, "querySourceFromContentResolver exception");
        }
        return values;
    }

    private Optional<Uri> insertGalleryDb(Uri uri) {
        if (uri == null) {
            return Optional.empty();
        }
        // The numeric id is the last path segment of the media store URI. It selects the matching
        // _id row to copy into the merged gallery files table.
        long id = ContentUris.parseId(uri);
        return LocalSyncToken.insertGalleryDB(mContext.getContentResolver(), MergedMedia.FILES_URI, "_id = ?",
                new String[] {String.valueOf(id)});
    }

    /**
     * Fields are package-private and copied unchanged by build(), with no validation. Counters
     * left unset default to 0.
     */
    public static class Builder {
        Context mContext;
        Uri mCurrentUri;
        MediaItem mMediaItem;
        MediaSet mMediaSet;
        String mOutputPath;
        CuvaHdrTransController.JobCancel mJobCancel;
        CuvaHdrProcessMutiUpdater mMultiUpdater = null;
        CuvaHdrProcessUpdater mSingleUpdater = null;
        int mCompleteFiles;
        int mTotalFiles;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContentUri(Uri uri) {
            mCurrentUri = uri;
            return this;
        }

        public Builder setMediaItem(MediaItem mediaItem) {
            mMediaItem = mediaItem;
            return this;
        }

        public Builder setMediaSet(MediaSet mediaSet) {
            mMediaSet = mediaSet;
            return this;
        }

        public Builder setOutputPath(String path) {
            mOutputPath = path;
            return this;
        }

        public Builder setMultiUpdater(CuvaHdrProcessMutiUpdater updater) {
            mMultiUpdater = updater;
            return this;
        }

        public Builder setSingleUpdater(CuvaHdrProcessUpdater updater) {
            mSingleUpdater = updater;
            return this;
        }

        public Builder setJobCancel(CuvaHdrTransController.JobCancel jobCancel) {
            mJobCancel = jobCancel;
            return this;
        }

        /**
         * Files already finished before this one. Passing 0 marks the first file of a batch.
         */
        public Builder setCompleteFiles(int completeFiles) {
            mCompleteFiles = completeFiles;
            return this;
        }

        public Builder setTotalFiles(int totalFiles) {
            mTotalFiles = totalFiles;
            return this;
        }

        public CuvaHdrTransSdkCallback build() {
            return new CuvaHdrTransSdkCallback(this);
        }
    }
}
