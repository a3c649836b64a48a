/*
 * Static helpers for a gallery video-analysis feature: reading /proc/stat, reading the vision
 * switch setting, copying arrays, preparing face tracks, applying content provider batches,
 * loading joined tracks stored per video hash, and grabbing cover frames to write into a bitmap
 * file cache. Track preparation first copies the caller's VideoTrack list. extractTracks then
 * sorts the copies and trims them to about three minutes of summed duration, while joinTracks
 * merges neighbours separated by at most one second, through printVideoTrackInfo. Cover extraction
 * runs findCoverRect to choose face frames, fetches those frames with MediaMetadataRetriever, and
 * the resulting VideoCoverData is written out by flushBitmapToFile or flushSingleBitmap.
 * getJoinedData first reads the group ids for a hash, then queries joined tracks once per id.
 */
package com.huawei.gallery.feature.galleryvision.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoCoverData;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoTimeTracks;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryJoinedTracksColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videofiledatabase.VideoBitmapFileCache;
import com.huawei.gallery.feature.galleryvision.basemodel.videofiledatabase.VideoProcessJoinData;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.util.RandomAccessFile;
import com.huawei.hiai.vision.visionkit.common.BoundingBox;
import com.huawei.hiai.vision.visionkit.video.VideoFaceGroup;
import com.huawei.hiai.vision.visionkit.video.VideoFrame;
import com.huawei.hiai.vision.visionkit.video.VideoTrack;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Holds only static members and no mutable state; the private constructor keeps it from being
 * instantiated.
 */
public class Utils {
    public static final String COLUMN_VISION_SWITCH_STATUS = "switchStatus";
    /**
     * Number of cover frames taken per person; getCoverBitmap asks findCoverRect for this many
     * frames and rejects any other count.
     */
    public static final int COVER_NUM_PER_PERSON = 2;
    /**
     * Timestamps in this class are in microseconds, so this is one second; it is also the largest
     * gap printVideoTrackInfo still merges across.
     */
    public static final int MICRO_SECONDS_ONE_SECOND = 1000000;

    private static final String TAG = "Utils";

    private static final int DEFAULT_MAP_SIZE = 16;
    private static final int DEFAULT_LIST_SIZE = 10;
    private static final int DEFAULT_BUILDER_SIZE = 16;

    /**
     * Summed track duration limit for extractTracks: 180,000,000 + 999,999 = 180,999,999
     * microseconds, just under 181 seconds.
     */
    private static final int MAX_TRACK_TIMESTAMP = 180000000 + (MICRO_SECONDS_ONE_SECOND - 1);

    /**
     * findCoverRect divides by two to find horizontal centers, and by four to put the reference
     * point a quarter of the way down the frame.
     */
    private static final int RECT_DIVISOR_TWO = 2;
    private static final int RECT_DIVISOR_FOUR = 4;

    /**
     * URI queried by hasBatchClassifyPermission; the row it returns is read under
     * COLUMN_VISION_SWITCH_STATUS.
     */
    private static final Uri VISION_SWITCH_STATUS_URI = Uri.withAppendedPath(GalleryProvider.BASE_URI,
            "open_api/share_perference/vision_switch");

    private Utils(){}

    /**
     * Collects /proc/stat one line at a time, ending each with the platform line separator; on an
     * IOException it returns whatever was gathered before the failure, and the file is closed in
     * every case.
     */
    public static String readProcStat() {
        GalleryLog.debug(TAG, "readProcStat E");
        String lineSeparator = System.getProperty("line.separator");
        StringBuilder procInfo = new StringBuilder(DEFAULT_BUILDER_SIZE);
        RandomAccessFile statFile = null;
        try {
            statFile = new RandomAccessFile("/proc/stat", "r");
            String line;

            // Reading stops once readLine returns null or an empty line.
            do {
                line = statFile.readLine();
                procInfo.append(line).append(lineSeparator);
            } while (line != null && line.length() > 0);
        } catch (IOException e) {
            GalleryLog.error(TAG, "readProcStat " + e);
        } finally {
            closeSilently(statFile);
        }
        GalleryLog.debug(TAG, "readProcStat X");
        return procInfo.toString();
    }

    /**
     * Null is a no-op; an IOException is logged as an error and any other Throwable, Errors
     * included, is logged as a warning and swallowed, which keeps a close failure from replacing
     * an exception already in flight in a caller's finally block.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            GalleryLog.error(TAG, "close Closeable failed");
        } catch (Throwable t) {
            GalleryLog.warning(TAG, "close fail.");
        }
    }

    /**
     * Same contract as closeSilently, applied to releasing a FileLock.
     */
    public static void releaseSilently(FileLock lock) {
        if (lock == null) {
            return;
        }
        try {
            lock.release();
        } catch (IOException e) {
            GalleryLog.error(TAG, "release FileLock failed");
        } catch (Throwable t) {
            GalleryLog.warning(TAG, "release fail.");
        }
    }

    /**
     * Reads the switch flag from the first row of the provider query; it is true only when that
     * cell parses as "true" with Boolean.parseBoolean (case-insensitive), so a null context, a
     * null cursor, no rows, any other value or an SQLException all give false.
     */
    public static boolean hasBatchClassifyPermission(Context context) {
        if (context == null) {
            return false;
        }

        Cursor cursor = null;
        boolean status = false;
        try {
            cursor = context.getContentResolver().query(
                    VISION_SWITCH_STATUS_URI, new String[] {COLUMN_VISION_SWITCH_STATUS},
                    null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                status = Boolean.parseBoolean(
                        cursor.getString(cursor.getColumnIndex(COLUMN_VISION_SWITCH_STATUS)));
            }
            return status;
        } catch (SQLException e) {
            GalleryLog.warning(TAG, "query vision analyze switch status, SQLException.");
            return false;
        } finally {
            // The cursor is closed here after the return value has already been computed, on both
            // the normal and the SQLException path.
            closeSilently(cursor);
        }
    }

    /**
     * The value comes from shared preferences and defaults to false when the key was never
     * written.
     */
    public static boolean getVisionSwitchStatus(Context context) {
        return SharePreferenceUtils.getBoolean(context,
                "use-discover-record",
                "key-has-started-to-use-discover-with-turing", false);
    }

    /**
     * Wraps the preference flag in a one-row, one-column cursor whose column name matches the one
     * hasBatchClassifyPermission parses; a null context gives an empty Optional.
     */
    public static Optional<MatrixCursor> getVisionSwitchCursor(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        MatrixCursor matrixCursor = new MatrixCursor(new String[] { COLUMN_VISION_SWITCH_STATUS });
        matrixCursor.addRow(new Object[]{getVisionSwitchStatus(context)});
        return Optional.of(matrixCursor);
    }

    /**
     * Shallow row-by-row copy: a null or zero-length outer array returns null, and every row must
     * be non-null.
     */
    public static <T> T[][] copy2DArray(T[][] src) {
        if (src == null || src.length == 0) {
            GalleryLog.debug(TAG, "GalleryUtils copy2DArray fail, src null");
            return null;
        }
        int height = src.length;
        int width = src[0].length;
        T[][] dest = null;
        // The runtime class of src is T[][], so its component type is T[] and that type's
        // component type is T; this lets the method build a correctly typed array despite erasure.
        Class<?> classType = src.getClass().getComponentType();
        if (classType != null && classType.getComponentType() != null) {
            // The width of row 0 only sizes the placeholder rows; each is then replaced by a clone
            // of its source row, so ragged rows keep their own lengths and the element objects
            // themselves are shared with src.
            dest = (T[][]) Array.newInstance(classType.getComponentType(), height, width);
            for (int index = 0; index < src.length; index++) {
                dest[index] = src[index].clone();
            }
        }
        return dest;
    }

    /**
     * Unlike copy2DArray, null or empty input yields a 0x0 array instead of null; rows are cloned
     * the same way, so ragged input keeps each row's length.
     */
    public static int[][] copyInt2DArray(int[][] src) {
        if (src == null || src.length == 0) {
            GalleryLog.debug(TAG, "GalleryUtils copyInt2DArray fail, src null");
            return (int[][]) Array.newInstance(int.class, 0, 0);
        }
        int height = src.length;
        int width = src[0].length;
        int[][] dest = (int[][]) Array.newInstance(int.class, height, width);
        for (int index = 0; index < src.length; index++) {
            dest[index] = src[index].clone();
        }
        return dest;
    }

    /**
     * Returns new track objects sorted by start timestamp and trimmed by
     * pickThreeMinuteLongTracks; the caller's list is left untouched, and null input gives an
     * empty list rather than null.
     */
    public static List<VideoTrack> extractTracks(List<VideoTrack> tracks) {
        if (tracks == null) {
            GalleryLog.debug(TAG, "extractTracks passed tracks is null.");
            return new ArrayList<>();
        }
        long startTime = System.currentTimeMillis();
        List<VideoTrack> newTracks = copyTracks(tracks);
        // Collections.sort is stable, so tracks with equal start timestamps keep their input
        // order; pairs involving a null track compare as equal.
        Collections.sort(newTracks, (VideoTrack track1, VideoTrack track2) -> {
            if (track1 == null || track2 == null) {
                return 0;
            }
            return Long.compare(track1.getStartFrameTimestamp(), track2.getStartFrameTimestamp());
        });
        // The result may be a subList view backed by newTracks rather than a separate list.
        List<VideoTrack> result = pickThreeMinuteLongTracks(newTracks);
        GalleryLog.debug(TAG, "extractTracks execute time:"
                + (System.currentTimeMillis() - startTime) + "ms");
        return result;
    }

    /**
     * Unlike extractTracks, null input returns null. Tracks are compared in the order given, with
     * no sort first, and merging happens on copies, so the caller's VideoTrack objects keep their
     * original end timestamps.
     */
    public static ArrayList<VideoTrack> joinTracks(List<VideoTrack> tracks) {
        if (tracks == null) {
            GalleryLog.debug(TAG, "joinTracks passed tracks is null.");
            return null;
        }
        long startTime = System.currentTimeMillis();

        List<VideoTrack> newTracks = copyTracks(tracks);
        // This call also merges neighbouring copies in place and removes the absorbed ones from
        // newTracks, so the result below is copied only after merging.
        printVideoTrackInfo(newTracks);
        ArrayList<VideoTrack> joinedTracks = new ArrayList<>(DEFAULT_LIST_SIZE);
        joinedTracks.addAll(newTracks);
        GalleryLog.debug(TAG, "joinTrack execute time:"
                + (System.currentTimeMillis() - startTime) + "ms");
        return joinedTracks;
    }

    /**
     * Builds one new VideoTrack per input entry, carrying id, type, frame numbers, timestamps and
     * frames; later end-timestamp changes therefore touch only the copies. Entries must be
     * non-null.
     */
    private static List<VideoTrack> copyTracks(List<VideoTrack> tracks) {
        List<VideoTrack> newTracks = new ArrayList<>(tracks.size());
        int size = tracks.size();
        for (int i = 0; i < size; i++) {
            VideoTrack newTrack = new VideoTrack();
            VideoTrack originalTrack = tracks.get(i);
            newTrack.setTrackId(originalTrack.getTrackId());
            newTrack.setTrackType(originalTrack.getTrackType());
            newTrack.setStartFrameNumber(originalTrack.getStartFrameNumber());
            newTrack.setEndFrameNumber(originalTrack.getEndFrameNumber());
            newTrack.setStartFrameTimestamp(originalTrack.getStartFrameTimestamp());
            newTrack.setEndFrameTimestamp(originalTrack.getEndFrameTimestamp());
            newTrack.setFrames(originalTrack.getFrames());
            newTracks.add(newTrack);
        }
        return newTracks;
    }

    // Cuts the list after the track at which the summed duration reaches the limit.
    private static List<VideoTrack> pickThreeMinuteLongTracks(List<VideoTrack> tracks) {
        // Example: durations of 100 s, 60 s, 30 s and 10 s give running totals of 100, 160 and 190
        // s; 190 s is the first to reach the 180,999,999 µs limit, at index 2, so cutPos is 2 and
        // the first three tracks are kept.
        long timestamp = 0;
        int cutPos = -1;
        int size = tracks.size();
        for (int i = 0; i < size; i++) {
            VideoTrack track = tracks.get(i);
            timestamp += (track.getEndFrameTimestamp() - track.getStartFrameTimestamp());
            if (timestamp >= MAX_TRACK_TIMESTAMP) {
                cutPos = i;
                break;
            }
        }
        // If the limit is never reached, or is first reached at the last track, nothing would be
        // dropped, so the list is returned as is.
        if ((cutPos >= 0) && (cutPos < tracks.size() - 1)) {
            GalleryLog.debug(TAG, "return new cut track list.");
            return tracks.subList(0, cutPos + 1);
        }
        return tracks;
    }

    /**
     * Walks from the last track down, so that removing an index never shifts the entries still to
     * visit and a merged track can merge again with its predecessor. A pair merges when next
     * starts no more than one second after prev ends, overlaps included; prev then takes next's
     * end timestamp and next is dropped.
     */
    private static void printVideoTrackInfo(List<VideoTrack> tracks) {
        for (int index = tracks.size() - 1; index >= 0; index--) {
            VideoTrack next = tracks.get(index);
            if (index > 0) {
                VideoTrack prev = tracks.get(index - 1);
                long endFrameTimestamp = prev.getEndFrameTimestamp();
                // Example: A[0, 2 s], B[2.5 s, 4 s] and C[4.8 s, 6 s]: C joins B (gap 0.8 s), so B
                // ends at 6 s; then B joins A (gap 0.5 s), leaving one track [0, 6 s].
                if (next.getStartFrameTimestamp() - prev.getEndFrameTimestamp()
                        <= MICRO_SECONDS_ONE_SECOND) {
                    GalleryLog.debug(TAG,
                            String.format(Locale.ROOT,
                                    "merge trace%s[%s,%s] to trace%s[%s,%s]. next"
                                            + ".getEndTime() + 1000000 =%s, start:%s",
                                    next.getTrackId(), next.getStartFrameTimestamp(),
                                    endFrameTimestamp == -1 ? next.getEndFrameTimestamp()
                                            : endFrameTimestamp, prev.getTrackId(),
                                    prev.getStartFrameTimestamp(), prev.getEndFrameTimestamp(),
                                    prev.getEndFrameTimestamp() + MICRO_SECONDS_ONE_SECOND,
                                    next.getStartFrameTimestamp()));
                    prev.setEndFrameTimestamp(next.getEndFrameTimestamp());
                    tracks.remove(index);
                } else {
                    GalleryLog.debug(TAG,
                            String.format(Locale.ROOT, "cant't merge trace%s[%s,%s] to trace%s[%s"
                                            + ",%s]. next.getEndTime() + 1000000 =%s, start:%s",
                                    next.getTrackId(), next.getStartFrameTimestamp(),
                                    endFrameTimestamp == -1 ? next.getEndFrameTimestamp()
                                            : endFrameTimestamp, prev.getTrackId(),
                                    prev.getStartFrameTimestamp(), prev.getEndFrameTimestamp(),
                                    prev.getEndFrameTimestamp() + MICRO_SECONDS_ONE_SECOND,
                                    next.getStartFrameTimestamp()));
                }
            }
        }
    }

    /**
     * Returns true only when applyBatch on the gallery provider completes without any exception.
     * Null or empty operations, or a null context, return false without touching the list.
     */
    public static final boolean executeApplyBatch(ArrayList<ContentProviderOperation> operations,
                                                  Context context) {
        if (operations == null || operations.isEmpty()) {
            GalleryLog.debug(TAG, "applyBatch operations is null");
            return false;
        }
        if (context == null) {
            GalleryLog.debug(TAG, "applyBatch context is null");
            return false;
        }
        boolean success = false;
        try {
            context.getContentResolver().applyBatch("com.huawei.gallery.provider", operations);
            success = true;
        } catch (RemoteException ex) {
            GalleryLog.error(TAG, "execute data operation failed for RemoteException");
        } catch (OperationApplicationException ex) {
            GalleryLog.error(TAG, "execute data operation failed for OperationApplicationException");
        } catch (SQLException ex) {
            GalleryLog.error(TAG, "execute data operation failed");
        } catch (Exception e) {
            GalleryLog.error(TAG, "applyBatch exception");
        } finally {
            // The caller's list is emptied after every attempt, successful or not, so it can be
            // refilled for the next batch; failed operations are not kept for a retry.
            operations.clear();
        }
        return success;
    }

    /**
     * Returns null when the hash has no group ids; otherwise it pairs the ids with a map from each
     * id to its joined tracks.
     */
    public static VideoProcessJoinData getJoinedData(Context context, String hash) {
        ArrayList<Integer> groupIds = getVideoAiStoryGroupIds(context, hash);
        if (groupIds == null || groupIds.isEmpty()) {
            GalleryLog.debug(TAG, "getJoinedData but groupIds is null");
            return null;
        }
        Map<Integer, List<VideoTimeTracks>> joinMap = getVideoJoinedTracks(context, hash,
                groupIds);
        return new VideoProcessJoinData(joinMap, groupIds);
    }

    /**
     * A null context or a null cursor gives an empty list; if an exception occurs while reading,
     * the ids read so far are returned, so a partial result is possible.
     */
    public static ArrayList<Integer> getVideoAiStoryGroupIds(Context context, String hash) {
        if (context == null) {
            GalleryLog.debug(TAG, "getVideoAiStoryGroupIds null context.");
            return new ArrayList<>(0);
        }
        Cursor cursor = null;
        ArrayList<Integer> groupIds = new ArrayList<>(DEFAULT_LIST_SIZE);
        try {
            cursor = context.getContentResolver().query(VideoAiStoryColumn.URI,
                    new String[]{"groupId"}, "hash = ?", new String[]{hash}, null);
            if (cursor == null) {
                GalleryLog.debug(TAG, "getVideoAiStoryGroupIds query failed, cursor is null");
                return new ArrayList<>();
            }
            while (cursor.moveToNext()) {
                // Column 0 is groupId, the only column in the projection.
                groupIds.add(cursor.getInt(0));
            }
            return groupIds;
        } catch (SQLException ex) {
            GalleryLog.error(TAG, "query video ai story groupId failed");
            return groupIds;
        } catch (Exception e) {
            GalleryLog.error(TAG, "getVideoAiStoryGroupIds exception");
            return groupIds;
        } finally {
            closeSilently(cursor);
        }
    }

    /**
     * Issues one joined-tracks lookup per group id; a duplicate id repeats the lookup and
     * overwrites the same map key, and a null id list gives an empty map.
     */
    public static Map<Integer, List<VideoTimeTracks>> getVideoJoinedTracks(
            Context context, String hash, ArrayList<Integer> groupIds) {
        Map<Integer, List<VideoTimeTracks>> joinedTracksMap = new HashMap<>(DEFAULT_MAP_SIZE);
        if (groupIds == null) {
            return joinedTracksMap;
        }
        int count = groupIds.size();
        for (int i = 0; i < count; i++) {
            List<VideoTimeTracks> joinedTracks = VideoAiStoryJoinedTracksColumn.getJoinedTracks(
                    context, hash, groupIds.get(i));
            joinedTracksMap.put(groupIds.get(i), joinedTracks);
        }
        return joinedTracksMap;
    }

    /**
     * Grabs the frame nearest to timestamp, which MediaMetadataRetriever takes in microseconds,
     * and pairs it with the cache path for fileName and no face rectangle. Any exception leaves
     * the result null, and the retriever is released in every case.
     */
    public static VideoCoverData getCoverBitmap(Context context, String videoPath,
                                                String fileName, long timestamp) {
        MediaMetadataRetriever retriever = null;
        VideoCoverData coverData = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime(timestamp,
                    MediaMetadataRetriever.OPTION_CLOSEST);
            coverData = new VideoCoverData(VideoBitmapFileCache.getAbsoluteBmpFilePath(context,
                    VideoBitmapFileCache.getSingleBitmapFilePath(fileName)), bitmap, null,
                    timestamp);
        } catch (IllegalArgumentException ex) {
            GalleryLog.error(TAG, "set media meta data failed");
        } catch (Exception ex) {
            GalleryLog.error(TAG, "getCoverBitmap singleVideo exception:");
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException e) {
                    GalleryLog.warning(TAG, "retriever release failed");
                }
            }
        }
        return coverData;
    }

    /**
     * Returns exactly COVER_NUM_PER_PERSON covers for one person, or an empty list, never null, on
     * any failure.
     */
    public static ArrayList<VideoCoverData> getCoverBitmap(Context context, String videoPath,
                                                           ArrayList<VideoTrack> tracks,
                                                           String fileName, int peopleId) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String strVideoWidth = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // Missing or unparsable dimensions become 0, which makes findCoverRect return an empty
            // array and this method return an empty list.
            int videoWidth = com.android.gallery3d.common.Utils.parseIntSafely(strVideoWidth, 0);
            String strVideoHeight = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int videoHeight = com.android.gallery3d.common.Utils.parseIntSafely(strVideoHeight, 0);
            VideoFrame[] faceFrames = findCoverRect(tracks, videoWidth, videoHeight,
                    COVER_NUM_PER_PERSON);
            if (faceFrames.length != COVER_NUM_PER_PERSON) {
                GalleryLog.warning(TAG, "can't find cover");
                return new ArrayList<>();
            }
            ArrayList<VideoFrame> list = new ArrayList<>(Arrays.asList(faceFrames));
            ArrayList<VideoCoverData> coverDataList = new ArrayList<>(COVER_NUM_PER_PERSON);
            for (int index = 0; index < COVER_NUM_PER_PERSON; index++) {
                BoundingBox box = list.get(index).getFace().getFaceRect();
                // BoundingBox stores left, top, width and height, while Rect wants right and
                // bottom, so width and height are added to the origin; a box at (100, 50) of 80x60
                // becomes Rect(100, 50, 180, 110).
                Rect rect = new Rect(box.getLeft(), box.getTop(), box.getLeft() + box.getWidth(),
                        box.getTop() + box.getHeight());
                long timestamp = list.get(index).getTimestamp();
                Bitmap bitmap = retriever.getFrameAtTime(timestamp,
                        MediaMetadataRetriever.OPTION_CLOSEST);
                coverDataList.add(
                        new VideoCoverData(VideoBitmapFileCache.getAbsoluteBmpFilePath(context,
                        VideoBitmapFileCache.getFilePath(fileName, peopleId, index)), bitmap, rect,
                        timestamp));
            }
            return coverDataList;
        } catch (IllegalArgumentException ex) {
            GalleryLog.error(TAG, "get cover bitmap failed");
        } catch (Exception ex) {
            GalleryLog.error(TAG, "getCoverBitmap exception");
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException e) {
                    GalleryLog.warning(TAG, "retriever release failed");
                }
            }
        }
        return new ArrayList<>();
    }

    // Keeps the last frames whose face center came closer to the reference point (center x, upper quarter y).
    public static VideoFrame[] findCoverRect(
            ArrayList<VideoTrack> tracks, int width, int height, int count) {
        // Returns an empty array for null tracks, a zero count, or a zero width or height;
        // otherwise the array always has count slots.
        if (tracks == null) {
            GalleryLog.debug(TAG, "findCoverRect null tracks.");
            return new VideoFrame[0];
        }
        if (count == 0 || width == 0 || height == 0) {
            GalleryLog.debug(TAG, "invalid count is zero");
            return new VideoFrame[0];
        }
        // The reference point is (width/2, height/4), and the starting threshold is its squared
        // distance from the origin: for 1920x1080 the reference is (960, 270) and the threshold is
        // 960² + 270² = 994,500.
        int centerX = width / RECT_DIVISOR_TWO;
        int centerY = height / RECT_DIVISOR_FOUR;
        int maxDis = centerX;
        int maxDisY = centerY;
        int size = tracks.size();
        VideoFrame[] highQualityFrames = new VideoFrame[count];
        for (int trackIndex = 0; trackIndex < size; trackIndex++) {
            List<VideoFrame> faceFrames = tracks.get(trackIndex).getFrames();
            int faceCount = faceFrames.size();
            for (int faceIndex = 0; faceIndex < faceCount; faceIndex++) {
                VideoFrame frame = faceFrames.get(faceIndex);
                // The first frame examined fills every slot, so when fewer frames are accepted
                // than there are slots, the earlier slots hold that first frame.
                if (highQualityFrames[0] == null) {
                    Arrays.fill(highQualityFrames, frame);
                }

                BoundingBox box = frame.getFace().getFaceRect();
                int cx = box.getLeft() + box.getWidth() / RECT_DIVISOR_TWO - centerX;
                int cy = box.getTop() + box.getHeight() / RECT_DIVISOR_TWO - centerY;
                // A face box at left 900, top 200, sized 100x100, has center (950, 250), offset
                // (-10, -20) and squared distance 500 < 994,500, so it is accepted and the
                // threshold drops to 500. Each later frame must beat the last accepted one, and
                // signs vanish in the squares.
                if (cx * cx + cy * cy < maxDis * maxDis + maxDisY * maxDisY) {
                    // Shifting left drops the oldest slot and puts the newest, closest frame last.
                    for (int j = 0; j < count - 1; ++j) {
                        highQualityFrames[j] = highQualityFrames[j + 1];
                    }
                    highQualityFrames[count - 1] = frame;
                    maxDis = cx;
                    maxDisY = cy;
                }
            }
        }
        return highQualityFrames;
    }

    /**
     * Hands the covers' bitmaps, in list order, to a cache for this folder and person and writes
     * them out; null or empty input does nothing.
     */
    public static void flushBitmapToFile(
            Context context, ArrayList<VideoCoverData> coverData, String folderId, int peopleId) {
        if (coverData == null || coverData.size() == 0) {
            GalleryLog.debug(TAG, "flushBitmapToFile coverData is null or empty");
            return;
        }
        ArrayList<Bitmap> bitmaps = new ArrayList<>(coverData.size());
        int size = coverData.size();
        for (int i = 0; i < size; i++) {
            bitmaps.add(coverData.get(i).getBitmap());
        }
        VideoBitmapFileCache fileCache =
                new VideoBitmapFileCache(context, folderId, peopleId);
        fileCache.setBitmap(bitmaps);
        fileCache.flush();
    }

    /**
     * Writes one cover bitmap under singleMd5; null data or an empty key does nothing.
     */
    public static void flushSingleBitmap(
            Context context, VideoCoverData coverData, String singleMd5) {
        if (coverData == null || TextUtils.isEmpty(singleMd5)) {
            GalleryLog.debug(TAG, "invalid input parameters");
            return;
        }
        VideoBitmapFileCache fileCache = new VideoBitmapFileCache(
                context, coverData.getBitmap(), singleMd5);
        fileCache.flushSingle();
    }

    /**
     * Packs each point as two ints, x then y, in 8 bytes; two points give a 16-byte array, with
     * the first point at offsets 0 and 4 and the second at 8 and 12. Byte order is whatever
     * DataConvert.intToByteArray writes.
     */
    public static byte[] putPoints(Point[] points) {
        byte[] result = new byte[points.length * 2 * 4];
        int sx = 0;
        for (Point p : points) {
            DataConvert.intToByteArray(p.x, result, sx);
            DataConvert.intToByteArray(p.y, result, sx + 4);
            sx += 8;
        }

        return result;
    }

    /**
     * Uses the first track of the first group as the type for all groups; -1 signals an empty
     * group list or an empty track list in that first group.
     */
    public static int getGroupsTrackType(List<VideoFaceGroup> groups) {
        if (GalleryUtils.listIsEmpty(groups)) {
            GalleryLog.debug(TAG, "groups is null or empty! ");
            return -1;
        }
        VideoFaceGroup videoFaceGroup = groups.get(0);
        if (GalleryUtils.listIsEmpty(videoFaceGroup.getTracks())) {
            GalleryLog.debug(TAG, "getTracks is null or empty! ");
            return -1;
        }
        VideoTrack videoTrack = videoFaceGroup.getTracks().get(0);
        GalleryLog.debug(TAG, "group track type: " + videoTrack.getTrackType());
        return videoTrack.getTrackType();
    }

    /**
     * Returns the provider results, or an empty array on invalid input, a RemoteException or an
     * OperationApplicationException. Unlike executeApplyBatch, other exceptions such as
     * SQLException propagate, and the list is left intact.
     */
    public static ContentProviderResult[] applyOperationsBatch(
                                                Context context,
                                                ArrayList<ContentProviderOperation> operations) {
        ContentProviderResult[] results = new ContentProviderResult[]{};
        if (context == null || operations == null || operations.isEmpty()) {
            GalleryLog.debug(TAG, "applyBatch fail, operations null or is empty");
            return results;
        }
        try {
            results = context.getContentResolver().applyBatch("com.huawei.gallery.provider",
                    operations);
        } catch (RemoteException ex) {
            GalleryLog.debug(TAG, "applyBatch remoteException:" + ex.getMessage());
        } catch (OperationApplicationException ex) {
            GalleryLog.debug(TAG, "applyBatch OperationApplicationException:" + ex.getMessage());
        }
        return results;
    }
}
