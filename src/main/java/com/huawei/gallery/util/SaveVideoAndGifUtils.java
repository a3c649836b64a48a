/*
 * Exports the video part of a live photo either as a standalone MP4 or as an animated GIF, then
 * registers the result with the media store and the gallery database. Each export first calls
 * LivePhotoInfo.updateInfo to choose the source file, byte offset and length. It then writes a
 * timestamped file next to the live photo, builds ContentValues from that file, inserts them into
 * MediaStore and copies the new row into the gallery database by its id. Progress and completion
 * go to a SaveVideoOrGifProgressListener. Cancellation is one static volatile flag shared by both
 * exports and the GIF generator: cancelJob sets it and each export clears it when it starts.
 */
package com.huawei.gallery.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.cinemagraph.CinemaGraphData;
import com.huawei.gallery.cinemagraph.CinemaGraphUtils;
import com.huawei.gallery.gif.GifGenerator;
import com.huawei.gallery.livephoto.LiveUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.LocalSyncToken;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.util.GalleryFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

public class SaveVideoAndGifUtils {
    private static final String TAG = LogTags.getAppTag(SaveVideoAndGifUtils.class.getSimpleName());
    private static final String PREFIX_VID = "VID";
    private static final String PREFIX_GIF = "GIF";
    private static final String TIME_STAMP_NAME = "_yyyyMMdd_HHmmss";
    private static final String POSTFIX_MP4 = ".mp4";
    private static final String POSTFIX_GIF = ".gif";
    private static final String MP4_MIME_TYPE = "video/mp4";
    private static final String GIF_MIME_TYPE = "image/gif";
    private static final String BIG_DATA_ITEM = "SaveAsGIFItem";
    private static final String BIG_DATA_SIZE = "Size";
    private static final String BIG_DATA_SELECTED = "selected";
    private static final long MICRO_TO_MILLI_SECOND = 1000L;
    /**
     * Chunk size of one MiB for the read/write loop in copyVideo.
     */
    private static final int BUF_MAX_SIZE = 1024 * 1024;
    /**
     * Passed as both the maximum width and the maximum height to getScaledFrameAtTime, so each GIF
     * frame fits within a 640 by 640 box.
     */
    private static final int GIF_TARGET_SIZE = 640;
    /**
     * Milliseconds between sampled frames, which gives five frames per second of video.
     */
    private static final int FRAME_TIME_INTERVAL = 200;
    /**
     * Progress weights: each extracted frame adds 4, and each frame has a budget of 5, which
     * leaves the last fifth of the bar for GIF encoding.
     */
    private static final int GENERATE_BITMAP_WEIGHT = 4;
    private static final int GENERATE_GIF_TOTAL_WEIGHT = 5;
    /**
     * The video export reports progress in four steps, driven by sleep.
     */
    private static final int GENERATE_VIDEO_TOTAL = 4;
    /**
     * Milliseconds between those steps, so the whole wait lasts at most two seconds.
     */
    private static final long SLEEP_TIME = 500L;

    /**
     * A single generator is shared by every GIF export, and cancelJob reaches it too.
     */
    private static GifGenerator sGifGenerator = new GifGenerator();
    /**
     * Read by the loops in sleep and getBitmapList and by the checks between steps; it is volatile
     * so that a cancel from another thread is seen.
     */
    private static volatile Boolean sCanceled = false;

    private SaveVideoAndGifUtils() {}

    /**
     * Save live photo video as a new video.
     *
     * @param activity activity context.
     * @param livePhotoInfo live photo's infoes.
     * @param listener callback of progress.
     */
    public static void saveVideo(AbstractGalleryActivity activity, LivePhotoInfo livePhotoInfo,
            SaveVideoOrGifProgressListener listener) {
        // Cleared first so that a cancel left over from an earlier job does not stop this one.
        sCanceled = false;
        if (activity == null || listener == null || livePhotoInfo == null) {
            GalleryLog.debug(TAG, "saveVideo context or listener or livePhotoInfo is null");
            return;
        }
        // Must run before the getters below, because it fills in the real path, offset and length
        // they return.
        livePhotoInfo.updateInfo();
        long videoLength = livePhotoInfo.getVideoLength();
        String filePath = livePhotoInfo.getRealFilePath();
        if (videoLength <= 0 || TextUtils.isEmpty(filePath)) {
            GalleryLog.debug(TAG, "saveVideo get videoOffset is illegal or sourcePath isEmpty");
            return;
        }
        try {
            long videoOffset = livePhotoInfo.getOffset();
            if (videoOffset < 0) {
                GalleryLog.debug(TAG, "offset is illegal.");
                return;
            }
            // Reports 0 of 4 before any work starts.
            listener.progress(0, GENERATE_VIDEO_TOTAL, true);
            File livePhotoFile = new File(livePhotoInfo.getLivePhotoPath());
            // Named VID_ plus the current time and placed in the same directory as the live photo.
            File destinationFile = getDestinationFile(livePhotoFile.getParentFile(), true);
            if (sCanceled) {
                return;
            }
            // A failed copy throws, so the insert below does not run on a broken file.
            copyVideo(filePath, destinationFile.getCanonicalPath(),
                    videoOffset, videoLength);
            listener.startInsert();
            long dateTaken = System.currentTimeMillis();
            ContentValues values = getContentValues(destinationFile, dateTaken, true, livePhotoInfo.getRotation());

            // The row goes to the external video collection; a null result makes insertGalleryDB
            // and requestVideoThumb skip their work.
            Uri mediaProviderData = insertMediaProvider(activity, values, true);
            Optional<Uri> galleryData = insertGalleryDB(activity, mediaProviderData);
            requestVideoThumb(galleryData, activity);
            // Reports progress 1 to 4 across up to four 500 ms pauses. The file and rows already
            // exist during this wait, so a cancel that arrives now removes them in the next step.
            sleep(listener);
            if (sCanceled) {
                deleteVideo(activity, mediaProviderData, destinationFile.getCanonicalPath());
            } else {
                reportAipSaveToVideo(values, livePhotoInfo.getSelected());
            }
            // On cancel the listener receives a null URI and an empty Optional instead of the
            // inserted rows.
            listener.insertCompleted(sCanceled ? null : mediaProviderData,
                    sCanceled ? Optional.empty() : galleryData, true);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException
                | IOException exception) {
            GalleryLog.error(TAG, "saveVideo catch Exception");
        }
    }

    /**
     * Reports only when SIZE holds a Long, which getContentValues stores only after it reads the
     * canonical path; 586 is passed as the event id.
     */
    private static void reportAipSaveToVideo(ContentValues values, int selected) {
        Object videoSize = values.get(MediaStore.MediaColumns.SIZE);
        if (videoSize instanceof Long) {
            reportAipExport(586, "FromPhotoView", (Long) videoSize, selected);
        }
    }

    /**
     * Paces the video export: after each 500 ms pause it reports count of 4, so a full run reports
     * 1, 2, 3 and 4 over about two seconds. A cancel ends the loop before the next pause; an
     * interrupt is logged and the count still advances.
     */
    private static void sleep(SaveVideoOrGifProgressListener listener) {
        int count = 1;
        while (count <= GENERATE_VIDEO_TOTAL && !sCanceled) {
            try {
                Thread.sleep(SLEEP_TIME);
                listener.progress(count, GENERATE_VIDEO_TOTAL, true);
            } catch (InterruptedException exception) {
                GalleryLog.warning(TAG, "sleep 500L exception");
            }
            count++;
        }
    }

    /**
     * Undoes the inserts made by saveVideo: it removes the MediaStore row by its URI, then every
     * gallery row whose DATA column equals the file path.
     */
    private static void deleteVideo(Context context, Uri mediaProviderData, String path) {
        ContentResolver resolver = context.getContentResolver();
        GalleryDatabaseUtils.delete(mediaProviderData, null, null);
        List<GalleryMedia> mediaList = GalleryMediaUtils.query(
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        for (GalleryMedia media : mediaList) {
            media.delete(resolver);
        }
    }

    /**
     * Resolves the new gallery row as a GalleryVideo media item and submits its requestImage(16)
     * job to the activity's thread pool with no callback. It returns early when the Optional is
     * empty or the id cannot be parsed.
     */
    private static void requestVideoThumb(Optional<Uri> galleryData, AbstractGalleryActivity activity) {
        if (!galleryData.isPresent()) {
            return;
        }
        // -1 marks an id that could not be parsed; parseId throws when the last path segment is
        // not a number.
        long id = -1L;
        try {
            id = ContentUris.parseId(galleryData.get());
        } catch (UnsupportedOperationException | NumberFormatException exception) {
            GalleryLog.debug(TAG, "requestVideoThumb  parseId exception");
        }
        if (id == -1) {
            return;
        }
        MediaObject object = activity.getDataManager().getMediaObject(GalleryVideo.VIDEO_PATH.getChild(id))
                .orElse(null);
        if (object instanceof MediaItem) {
            activity.getThreadPool().submit(
                    ((MediaItem) object).requestImage(16), null);
        }
    }

    /**
     * Export live photo's video as a gif file.
     *
     * @param context activity context.
     * @param livePhotoInfo live photo's infoes.
     * @param listener callback of progress.
     */
    public static void saveGif(Context context, LivePhotoInfo livePhotoInfo,
            SaveVideoOrGifProgressListener listener) {
        // Same reset as in saveVideo, because both exports share the flag.
        sCanceled = false;
        if (context == null || listener == null || livePhotoInfo == null) {
            GalleryLog.debug(TAG, "saveGif context or listener or livePhotoInfo is null");
            return;
        }
        livePhotoInfo.updateInfo();
        long videoLength = livePhotoInfo.getVideoLength();
        String filePath = livePhotoInfo.getRealFilePath();
        if (videoLength <= 0 || TextUtils.isEmpty(filePath)) {
            GalleryLog.debug(TAG, "saveGif get videoOffset is illegal or sourcePath isEmpty");
            return;
        }
        // The stream is opened on the resolved source so that its descriptor can feed
        // MediaMetadataRetriever together with the offset and length. It stays open for the rest
        // of the export and closes when the try block exits.
        try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
            long videoOffset = livePhotoInfo.getOffset();
            if (videoOffset < 0) {
                GalleryLog.debug(TAG, "offset is illegal.");
                return;
            }
            // Frames arrive already scaled and rotated, and by the end of this call progress
            // stands at 4 per frame.
            List<Bitmap> bitmapList = getBitmapList(fileInputStream.getFD(), videoOffset,
                    videoLength, listener, livePhotoInfo.getRotation());
            if (sCanceled) {
                return;
            }
            sGifGenerator.setBitmapList(bitmapList);
            File livePhotoFile = new File(livePhotoInfo.getLivePhotoPath());
            File destinationFile = getDestinationFile(livePhotoFile.getParentFile(), false);
            // Generation continues progress from frames*4 toward frames*5; with 5 frames it moves
            // from 20 to 25. A false result means generation failed.
            boolean genRet = sGifGenerator.genGif(destinationFile.getCanonicalPath(),
                    bitmapList.size() * GENERATE_BITMAP_WEIGHT,
                    bitmapList.size() * GENERATE_GIF_TOTAL_WEIGHT, listener);
            // Nothing is inserted when the job was cancelled or generation failed.
            if (sCanceled || !genRet) {
                return;
            }
            listener.startInsert();

            long dateTaken = System.currentTimeMillis();
            // GIF rows get orientation 0 because the frames were already rotated during
            // extraction.
            ContentValues values = getContentValues(destinationFile, dateTaken, false, 0);

            // Unlike saveVideo, insertCompleted gets the results straight away, with no pause,
            // cancel check or thumbnail request after the insert.
            Uri mediaProviderData = insertMediaProvider(context, values, false);
            listener.insertCompleted(mediaProviderData,
                    insertGalleryDB(context, mediaProviderData), false);
            Object gifSize = values.get(MediaStore.MediaColumns.SIZE);
            if (gifSize instanceof Long) {
                // Uses 585 as the event id, compared with 586 for the video export.
                reportAipExport(585, "FromPhotoView", (Long) gifSize, livePhotoInfo.getSelected());
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException
                | IOException exception) {
            GalleryLog.error(TAG, "saveGif catch Exception");
        }
    }

    /**
     * Samples the segment of the descriptor that starts at videoOffset and is videoLength bytes
     * long, taking a frame every 200 ms from time 0 while the time is below the reported duration.
     * It returns an empty list when the duration cannot be read. For example, a 1000 ms clip
     * yields 5 frames with progress total 25, and the counts 4, 8, 12, 16 and 20 are reported as
     * the frames arrive.
     */
    private static List<Bitmap> getBitmapList(FileDescriptor fdObj, long videoOffset,
            long videoLength, SaveVideoOrGifProgressListener listener, int rotation) throws IOException {
        List<Bitmap> bitmapList = new ArrayList<>(10);
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(fdObj, videoOffset, videoLength);
            String timeString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = Utils.parseLongSafely(timeString, 0);
            if (duration == 0) {
                GalleryLog.error(TAG, "duration is 0");
                return bitmapList;
            }
            // Ceiling division: a 1050 ms duration gives (1050 + 199) / 200 = 6 frames, which
            // matches the samples at 0, 200, up to 1000, so the total is 30.
            int frameCount = (int) ((duration + FRAME_TIME_INTERVAL - 1) / FRAME_TIME_INTERVAL);
            int total = frameCount * GENERATE_GIF_TOTAL_WEIGHT;
            int count = 0;
            listener.progress(count, total, false);
            // This holds milliseconds. It is multiplied by 1000 below because
            // getScaledFrameAtTime takes microseconds.
            long timeMs = 0;

            // A cancel stops sampling and returns the frames gathered so far; saveGif checks the
            // flag straight after.
            while (timeMs < duration && !sCanceled) {
                long startTime = System.currentTimeMillis();
                // OPTION_CLOSEST asks for the frame nearest the requested time, not only a sync
                // frame.
                Bitmap bitmap = retriever.getScaledFrameAtTime(timeMs * MICRO_TO_MILLI_SECOND, MediaMetadataRetriever.OPTION_CLOSEST,
                        GIF_TARGET_SIZE, GIF_TARGET_SIZE);
                bitmapList.add(rotateBitmap(bitmap, rotation));
                count += GENERATE_BITMAP_WEIGHT;
                listener.progress(count, total, false);
                GalleryLog.debug(TAG, "getScaledFrame at " + timeMs +
                        " cost time  " + (System.currentTimeMillis() - startTime));
                timeMs = timeMs + FRAME_TIME_INTERVAL;
            }
        }
        return bitmapList;
    }

    /**
     * Second insert step: parses the MediaStore id and copies the matching row into the gallery
     * database through LocalSyncToken with the selection _ID = id on MergedMedia.FILES_URI. It
     * returns empty for a null URI or an id that cannot be parsed.
     */
    private static Optional<Uri> insertGalleryDB(Context context, Uri mediaProviderData) {
        if (mediaProviderData == null) {
            return Optional.empty();
        }
        long id = -1L;
        try {
            id = ContentUris.parseId(mediaProviderData);
        } catch (UnsupportedOperationException | NumberFormatException exception) {
            GalleryLog.debug(TAG, "insertGalleryDB  parseId exception");
        }
        if (id == -1) {
            return Optional.empty();
        }
        return LocalSyncToken.insertGalleryDB(context.getContentResolver(),
                MergedMedia.FILES_URI, BaseColumns._ID + " =?", new String[]{String.valueOf(id)});
    }

    /**
     * Chooses the external video or images collection; the returned URI is passed on as is, and
     * insertGalleryDB handles null.
     */
    private static Uri insertMediaProvider(Context context, ContentValues values, boolean video) {
        return GalleryDatabaseUtils.insert(context.getContentResolver(), video
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Builds MediaStore columns from the written file and returns an empty ContentValues when the
     * canonical path cannot be read. The declared IOException comes from updateVideoInfo.
     */
    private static ContentValues getContentValues(File destinationFile, long dataTaken, boolean video,
            int rotation) throws IOException {
        ContentValues values = new ContentValues();
        String path = null;
        try {
            path = destinationFile.getCanonicalPath();
        } catch (IOException exception) {
            GalleryLog.debug(TAG, "getCanonicalPath IOException");
        }
        if (TextUtils.isEmpty(path)) {
            return values;
        }
        String fileName = destinationFile.getName();
        // The title drops the extension, so VID_<time>.mp4 becomes VID_<time>; a name without the
        // extension is used whole.
        int dotPos = fileName.lastIndexOf(video ? POSTFIX_MP4 : POSTFIX_GIF);
        String title = dotPos < 0 ? fileName : fileName.substring(0, dotPos);
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, destinationFile.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, video ? MP4_MIME_TYPE : GIF_MIME_TYPE);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dataTaken);
        // DATE_TAKEN stays in milliseconds, while the modified and added dates are in seconds; for
        // example, 12345 ms becomes 12.
        long dateSeconds = dataTaken / 1000;
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateSeconds);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateSeconds);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, rotation);
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        // Read from disk after the file was written, so it is the copied or generated byte count,
        // which the export reports send.
        values.put(MediaStore.Images.ImageColumns.SIZE, destinationFile.length());
        values.put(MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC, 0);
        if (video) {
            updateVideoInfo(path, values);
        } else {
            updateGifInfo(path, values);
        }
        return values;
    }

    /**
     * Reads width, height and duration from the written MP4; any value that cannot be parsed
     * becomes 0. The resolution joins the two with a multiplication sign, for example 1920×1080.
     */
    private static void updateVideoInfo(String path, ContentValues values) throws IOException {
        try (MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever()) {
            metadataRetriever.setDataSource(path);
            String widthStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            int width = Utils.parseIntSafely(widthStr, 0);

            String heightStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int height = Utils.parseIntSafely(heightStr, 0);

            String resolution = width + "\u00D7" + height;
            values.put(MediaStore.Video.VideoColumns.WIDTH, width);
            values.put(MediaStore.Video.VideoColumns.HEIGHT, height);
            values.put(MediaStore.Video.VideoColumns.RESOLUTION, resolution);
            String timeString = metadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = Utils.parseLongSafely(timeString, 0);
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }
    }

    /**
     * getImageSizeBound returns the width at index 0 and the height at index 1.
     */
    private static void updateGifInfo(String path, ContentValues values) {
        int[] size = BitmapUtils.getImageSizeBound(path);

        int width = size[0];
        values.put(MediaStore.Images.ImageColumns.WIDTH, width);

        int height = size[1];
        values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
    }

    /**
     * The name is the prefix, the time in the _yyyyMMdd_HHmmss pattern and the extension. A new
     * SimpleDateFormat is made on each call because instances are not thread-safe.
     */
    private static File getDestinationFile(File inputDir, boolean video) {
        String prefix = video ? PREFIX_VID : PREFIX_GIF;
        SimpleDateFormat prefixFormatter = new SimpleDateFormat(TIME_STAMP_NAME);
        String extend = prefixFormatter.format(new Date(System.currentTimeMillis()));
        File file = new File(inputDir, prefix + extend + (video ? POSTFIX_MP4 : POSTFIX_GIF));
        return file;
    }

    /**
     * Copies videoLength bytes starting at videoOffset. For 2.5 MiB it reads up to 1 MiB, 1 MiB
     * and then 0.5 MiB; short reads just repeat with the smaller remainder, and end of file stops
     * early. Both failure kinds are rethrown as IllegalStateException.
     */
    private static void copyVideo(String sourcePath, String destinationPath, long videoOffset,
            long videoLength) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(sourcePath));
            out = new BufferedOutputStream(new FileOutputStream(destinationPath));
            GalleryFileUtils.skip(in, videoOffset);
            byte[] buffer = new byte[BUF_MAX_SIZE];
            int total = (int) videoLength;
            int bytesOnce = Math.min(total, BUF_MAX_SIZE);
            GalleryLog.debug(TAG, "total size: " + total);
            while (total > 0) {
                int n = in.read(buffer, 0, bytesOnce);
                if (n == -1) {
                    break;
                }
                total -= n;
                out.write(buffer, 0, n);
                // The chunk shrinks with the remaining count, so the last read never passes the
                // end of the segment.
                bytesOnce = Math.min(total, BUF_MAX_SIZE);
            }
        } catch (FileNotFoundException e) {
            GalleryLog.error(TAG, "Failed to copy Voice, for wrong fileInfo.");
            throw new IllegalStateException(e);
        } catch (IOException e) {
            GalleryLog.error(TAG, "Failed to copy Voice, for IO.");
            // The output is closed before the partial file is deleted; the finally block closes it
            // again silently.
            Utils.closeSilently(out);
            new File(destinationPath).delete();
            throw new IllegalStateException(e);
        } finally {
            Utils.closeSilently(in);
            Utils.closeSilently(out);
        }
    }

    /**
     *cancel job.
     */
    public static void cancelJob() {
        // Sets the shared flag first, then stops the generator; this affects whichever export is
        // running.
        sCanceled = true;
        sGifGenerator.cancelJob();
    }

    /**
     * interface SaveVideoOrGifProgressListener.
     */
    public interface SaveVideoOrGifProgressListener {
        /**
         * progress.
         *
         * @param count count.
         * @param total total.
         * @param isVideo isVideo.
         */
        void progress(int count, int total, boolean isVideo);

        /**
         * startInsert.
         */
        void startInsert();

        /**
         * insertCompleted.
         *
         * @param isVideo isVideo.
         * @param mediaProviderData mediaProviderData.
         * @param galleryData galleryData.
         */
        void insertCompleted(Uri mediaProviderData, Optional<Uri> galleryData, boolean isVideo);
    }

    /**
     * Returns the input unchanged when it is null or the rotation is zero. Otherwise it returns a
     * new bitmap rotated by that many degrees with filtering, and the original is not recycled
     * here.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        if (bitmap == null || rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Packs the position, the size in bytes and the selected option into JSON and reports it under
     * the given id.
     */
    private static void reportAipExport(int id, String position, long videoLength, int selected) {
        JsonObject json = new JsonObject();
        json.addProperty(BIG_DATA_ITEM, position);
        json.addProperty(BIG_DATA_SIZE, videoLength);
        json.addProperty(BIG_DATA_SELECTED, selected);
        ReportToBigDataUtils.report(id, json.toString());
    }

    /**
     * LivePhotoInfo.
     */
    public static class LivePhotoInfo {
        private String mLivePhotoPath;
        private long mVideoLength;
        private String mCinemaGraphJson;
        private int mRotation;
        private long mOffset;
        private String mRealFilePath;
        private int mSelected;

        public LivePhotoInfo(String livePhotoPath, long videoLength,
                String cinemaGraphJson, int rotation) {
            mLivePhotoPath = livePhotoPath;
            mVideoLength = videoLength;
            mCinemaGraphJson = cinemaGraphJson;
            mRotation = rotation;
        }

        /**
         * update LivePhotoInfo.
         */
        public void updateInfo() {
            // With an empty path nothing changes, so the real path stays null and both exports
            // stop at their empty-path check.
            if (TextUtils.isEmpty(mLivePhotoPath)) {
                GalleryLog.info(TAG, "updateInfo: LivePhotoPath is empty");
                return;
            }
            CinemaGraphData data = CinemaGraphUtils.resolveJson(mCinemaGraphJson).orElse(null);
            if (data != null && data.getSelected() != 0) {
                mSelected = data.getSelected();
                // A value of 1 picks the loop video file and 2 the cinemagraph file; any other
                // non-zero value sets an empty path, which does not exist and so forces the
                // fallback.
                switch (mSelected) {
                    case 1:
                        GalleryLog.info(TAG, "updateInfo: loopVideo selected");
                        mRealFilePath = data.getLoopVideoPath();
                        break;
                    case 2:
                        GalleryLog.info(TAG, "updateInfo: cinemaGraph selected");
                        mRealFilePath = data.getCinemaGraphPath();
                        break;
                    default:
                        GalleryLog.warning(TAG, "updateInfo: unknown index = " + mSelected);
                        mRealFilePath = "";
                }
                File file = new File(mRealFilePath);
                // A separate file is exported whole, from offset 0 for its full length.
                if (file.exists()) {
                    mOffset = 0L;
                    mVideoLength = file.length();
                } else {
                    GalleryLog.warning(TAG, "updateInfo: file not exist, fall back to default");
                    // getVideoOffset gives the embedded video's offset at index 0 and its length
                    // at index 1. mSelected keeps its non-zero value here, so the reports still
                    // carry the chosen option.
                    long[] offsetInfo = LiveUtils.getVideoOffset(mLivePhotoPath);
                    mRealFilePath = mLivePhotoPath;
                    mOffset = offsetInfo[0];
                    mVideoLength = offsetInfo[1];
                }
            } else {
                // Used when the JSON does not resolve or selects nothing; the video embedded in
                // the live photo file is exported.
                GalleryLog.info(TAG, "updateInfo: default selected, update offset and length");
                long[] offsetInfo = LiveUtils.getVideoOffset(mLivePhotoPath);
                mRealFilePath = mLivePhotoPath;
                mOffset = offsetInfo[0];
                mVideoLength = offsetInfo[1];
                mSelected = 0;
            }
        }

        public String getLivePhotoPath() {
            return mLivePhotoPath;
        }

        public long getVideoLength() {
            return mVideoLength;
        }

        public int getRotation() {
            return mRotation;
        }

        public long getOffset() {
            return mOffset;
        }

        public String getRealFilePath() {
            return mRealFilePath;
        }

        public int getSelected() {
            return mSelected;
        }
    }
}
