/*
 * Writes one video semantic analysis result into the gallery provider. setResult keeps the latest
 * output, and flush turns it into one batch of ContentProviderOperations chosen by its detect
 * result type: 0 for done, 1 for partial, 2 for failed. For a partial result flush first saves
 * partial data. For a done result it clears that saved data after the batch runs. Done and partial
 * results replace the hash's rows in both semantic tables, insert label rows capped at fifty,
 * stamp matching media rows and query a key-value URI with earliest label timestamps. A failed
 * result records only a status row with a retry count.
 */
package com.huawei.vision.server.classify.sink;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.google.gson.Gson;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoSemanticAnalysisColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoSemanticColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videoenums.VisionProcessStatus;
import com.huawei.gallery.feature.galleryvision.utils.JavaMapUtils;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.hiai.vision.visionkit.video.VideoLabel;
import com.huawei.hiai.vision.visionkit.video.VideoLabelContents;
import com.huawei.hiai.vision.visionkit.video.VideoSemantic;
import com.huawei.hiai.vision.visionkit.video.VideoTimeInterval;
import com.huawei.vision.server.classify.processor.VideoSemanticProcessor;
import com.huawei.vision.server.classify.sink.dataoutput.VideoSemanticOutput;
import com.huawei.vision.server.common.VideoFileInfo;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.sink.ResultSink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Works on a single output at a time: each flush reads whatever setResult stored last.
 */
public class VideoSemanticProcessResultSink extends ResultSink<VideoSemanticOutput> {
    /**
     * Path segment appended to GalleryProvider.BASE_URI to build VIDEO_SEMANTIC_KV_WRITE, which
     * insertKvData queries.
     */
    public static final String VIDEO_SEMANTIC_URI_TAG = "video_semantic_uri_tag";

    private static final String TAG = LogTags.getAppTag(VideoSemanticProcessResultSink.class.getSimpleName());
    /**
     * Labels whose category equals this value are skipped entirely, producing neither analysis
     * rows nor track-map entries.
     */
    private static final int DEFAULT_CATEGORY = -2;
    /**
     * At most this many analysis rows are inserted per video; beyond it, rows are sorted by
     * sub_label_prob descending and the rest are dropped.
     */
    private static final int MAX_VIDEO_LABEL_CONTENT_SIZE = 50;
    private static final Uri VIDEO_SEMANTIC_KV_WRITE = Uri
            .withAppendedPath(GalleryProvider.BASE_URI, VIDEO_SEMANTIC_URI_TAG);
    /**
     * Null until setResult is called, in which case flush returns without touching the provider.
     */
    private VideoSemanticOutput mVideoSemanticOutput;

    public VideoSemanticProcessResultSink(Context context) {
        super(context);
    }

    @Override
    public void setResult(VideoSemanticOutput result) {
        GalleryLog.debug(TAG, "VideoSemantic setResult");
        mVideoSemanticOutput = result;
    }

    @Override
    public void flush() {
        GalleryLog.debug(TAG, "flush start");
        if (mVideoSemanticOutput == null) {
            GalleryLog.debug(TAG, "flush output is empty");
            return;
        }
        // Partial data is saved before the batch is built, and cleanup runs after it. The apply
        // result is only logged, so clearProcessCache runs whether or not the batch succeeded.
        saveProcessCache();
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // buildOperations also issues the key-value query in insertKvData, so that write happens
        // before the batch is applied.
        buildOperations(operations);
        GalleryLog.debug(TAG, "flush Success : " + Utils.executeApplyBatch(operations, mContext));
        clearProcessCache();
        GalleryLog.debug(TAG, "flush ok");
    }

    private void saveProcessCache() {
        if (mVideoSemanticOutput == null) {
            GalleryLog.error(TAG, "saveProcessCache output is empty");
            return;
        }

        // detect result type 1: partial result
        if (mVideoSemanticOutput.getDetectResultType() != 1) {
            return;
        }

        VideoFileInfo fileInfo = mVideoSemanticOutput.getVideoFileInfo();
        VideoSemantic videoSemantic = mVideoSemanticOutput.getVideoSemantic();

        if (fileInfo == null || videoSemantic == null) {
            GalleryLog.error(TAG, "saveProcessCache data is empty");
            return;
        }
        final String hash = fileInfo.getHash();
        // An empty Optional means the partial data could not be stored. That is only logged, and
        // flush still goes on to write the rows.
        final Optional<?> data =
                VideoSemanticOutput.savePartialData(mContext, videoSemantic, hash);
        if (!data.isPresent()) {
            GalleryLog.error(TAG, "build partial data failed");
        }
    }

    private void clearProcessCache() {
        if (mVideoSemanticOutput == null) {
            GalleryLog.error(TAG, "clearProcessCache output is empty");
            return;
        }

        // detect result type 0: done
        if (mVideoSemanticOutput.getDetectResultType() != 0) {
            // Only a finished result removes saved partial data; partial and failed results leave
            // it in place.
            return;
        }

        // A done output that carries no partial data had nothing cached, so nothing is cleared.
        if (mVideoSemanticOutput.getPartialData() == null) {
            return;
        }

        VideoSemanticOutput.clearPartialData(mContext, mVideoSemanticOutput.getVideoFileInfo());
    }

    private void buildOperations(ArrayList<ContentProviderOperation> operations) {
        GalleryLog.debug(TAG, "build operation start");
        if (mVideoSemanticOutput == null) {
            GalleryLog.error(TAG, "buildOperations output is empty");
            return;
        }
        VideoFileInfo fileInfo = mVideoSemanticOutput.getVideoFileInfo();
        VideoSemantic videoSemantic = mVideoSemanticOutput.getVideoSemantic();
        if (fileInfo == null || videoSemantic == null) {
            GalleryLog.error(TAG, "build videoFileInfo or videoSemantic is empty");
            return;
        }
        final String hash = fileInfo.getHash();
        // An empty hash would make every delete, insert and update selection meaningless, so no
        // operations are built and the batch is empty.
        if (TextUtils.isEmpty(hash)) {
            GalleryLog.error(TAG, "build hash is empty");
            return;
        }
        switch (mVideoSemanticOutput.getDetectResultType()) {
            case 0:
                buildDoneOperations(operations, videoSemantic, hash, fileInfo.getPath());
                break;
            case 1:
                buildPartialOperations(operations, videoSemantic, hash, fileInfo.getPath());
                break;
            case 2:
                buildFailedOperations(operations, fileInfo);
                break;
            // Unknown result types add nothing, so flush applies an empty batch.
            default:
                break;
        }
    }

    /**
     * Differs from the partial path only in the status value written (0 here, 1 there). Both use
     * the four-argument overload with a retry count of 0.
     */
    private void buildDoneOperations(
            ArrayList<ContentProviderOperation> operations, VideoSemantic videoSemantic, String hash, String path) {
        GalleryLog.debug(TAG, "build done operation start");
        buildClearOperations(operations, hash);
        buildVideoSemanticOperations(operations, hash, 0);
        buildVideoSemanticAnalysisOperations(operations, videoSemantic, hash, path);
        buildSearchDataStatusOperations(operations, hash);
    }

    private void buildPartialOperations(ArrayList<ContentProviderOperation> operations, VideoSemantic videoSemantic,
            String hash, String path) {
        GalleryLog.debug(TAG, "build partial operation start");
        buildClearOperations(operations, hash);
        buildVideoSemanticOperations(operations, hash, 1);
        buildVideoSemanticAnalysisOperations(operations, videoSemantic, hash, path);
        buildSearchDataStatusOperations(operations, hash);
    }

    /**
     * Replaces the status row and drops the hash's analysis rows without inserting new ones or
     * touching media rows. The retry count comes from the previous status row.
     */
    private void buildFailedOperations(
            ArrayList<ContentProviderOperation> operations, VideoFileInfo videoFileInfo) {
        GalleryLog.debug(TAG, "build failed operation start");
        final Optional<ContentValues> videoSemanticData = VideoSemanticColumn.getVideoSemantic(mContext, videoFileInfo);
        int retryTime;
        if (videoSemanticData.isPresent()) {
            ContentValues lastVideoSemantic = videoSemanticData.get();
            // Example: a previous row with retry_times 2 and the current algo_version leads to 3
            // being written. If algo_version differs, or there is no previous row, the count
            // starts at 0 and 1 is written.
            retryTime = lastVideoSemantic.containsKey("retry_times")
                    ? lastVideoSemantic.getAsInteger("retry_times")
                    : 0;
            // retry count restarts when the algorithm version has changed
            retryTime = lastVideoSemantic.containsKey("algo_version")
                    && lastVideoSemantic.getAsInteger("algo_version")
                            != VideoSemanticProcessor.getAlgoVersion()
                            ? 0
                            : retryTime;
        } else {
            retryTime = 0;
        }
        final String hash = videoFileInfo.getHash();
        // The hash was already checked as non-empty in buildOperations before this path was
        // chosen.
        buildClearOperations(operations, hash);
        buildVideoSemanticOperations(operations, hash, 2, retryTime + 1);
    }

    /**
     * Deleting by hash before inserting keeps one status row per hash and only the newest analysis
     * rows. The deletes are added first, so they run before the inserts in the same batch.
     */
    private void buildClearOperations(ArrayList<ContentProviderOperation> operations, String hash) {
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(VideoSemanticColumn.URI);
        builder.withSelection("hash = ? ", new String[] { hash });
        operations.add(builder.build());

        builder = ContentProviderOperation.newDelete(VideoSemanticAnalysisColumn.URI);
        builder.withSelection("hash = ? ", new String[] { hash });
        operations.add(builder.build());
    }

    private void buildVideoSemanticOperations(
            ArrayList<ContentProviderOperation> operations, String hash, int status) {
        buildVideoSemanticOperations(operations, hash, status, 0);
    }

    private void buildVideoSemanticOperations(
            ArrayList<ContentProviderOperation> operations, String hash, int status, int retryTimes) {
        ContentValues value = new ContentValues();
        value.put("hash", hash);
        value.put("status", status);
        value.put("retry_times", retryTimes);
        // Storing the current algorithm version lets buildFailedOperations reset the retry count
        // when the version changes.
        value.put("algo_version", VideoSemanticProcessor.getAlgoVersion());
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(VideoSemanticColumn.URI);
        builder.withValues(value);
        operations.add(builder.build());
    }

    private void buildVideoSemanticAnalysisOperations(
            ArrayList<ContentProviderOperation> operations, VideoSemantic videoSemantic, String hash, String path) {
        final List<VideoLabel> videoLabels = videoSemantic.getVideoLabels();
        // With no labels, neither analysis rows nor key-value data are written, although the
        // status row and media update are still built.
        if (videoLabels == null || videoLabels.isEmpty()) {
            GalleryLog.debug(TAG, "videoLabels is empty");
            return;
        }
        List<ContentValues> videoLabelContents = new ArrayList<>();
        // Maps keys of the form "category"+id, "subC"+id and "subLabel"+id to the earliest begin
        // timestamp seen for that key across all label contents.
        Map<String, Integer> trackMap = new HashMap<>();
        for (VideoLabel videoLabel : videoLabels) {
            if (videoLabel == null) {
                GalleryLog.debug(TAG, "videoLabel is null");
                continue;
            }
            final List<VideoLabelContents> videoLabelContentsList = videoLabel.getVideoLabelContents();
            if (videoLabelContentsList == null || videoLabelContentsList.isEmpty()) {
                GalleryLog.debug(TAG, "videoLabelContents is empty");
                continue;
            }
            final int category = videoLabel.getCategory();
            if (category == DEFAULT_CATEGORY) {
                GalleryLog.debug(TAG, "videoLabel is default and continue");
                continue;
            }
            for (VideoLabelContents videoLabelContent : videoLabelContentsList) {
                if (videoLabelContent == null) {
                    GalleryLog.debug(TAG, "videoLabelContents is null");
                    continue;
                }
                final ContentValues values = new ContentValues();
                values.put("hash", hash);
                // Category and sub-category fields come from the enclosing label and repeat on
                // each of its content rows; the sub_label fields come from the individual content.
                values.put("category_id", videoLabel.getCategory());
                values.put("confidence_probability", videoLabel.getProbability());
                values.put("sub_category", videoLabel.getSubCategory());
                values.put("sub_confidence_prob", videoLabel.getSubProbability());
                values.put("sub_label", videoLabelContent.getLabelId());
                values.put("sub_label_prob", videoLabelContent.getProbability());
                values.put("sub_label_type", videoLabelContent.getLabelType());

                final List<VideoTimeInterval> videoTimeIntervals = videoLabelContent.getVideoTimeIntervals();
                // The interval list is stored as Gson JSON text; a null list is serialized as the
                // text null.
                values.put("tracks", new Gson().toJson(videoTimeIntervals));
                videoLabelContents.add(values);
                insertMap(trackMap, videoTimeIntervals,
                        videoLabel.getCategory(), videoLabel.getSubCategory(), videoLabelContent.getLabelId());
            }
        }
        // The key-value query runs here, while the batch is still being built, so it does not
        // depend on the batch succeeding.
        insertKvData(path, trackMap);
        filterAndBuildContents(operations, videoLabelContents);
    }

    /**
     * Reduces the intervals to their smallest begin timestamp and offers it for three keys. Each
     * insertOrUpdate call gets a predicate that is true when its second argument is lower than its
     * first.
     */
    private void insertMap(Map<String, Integer> map, List<VideoTimeInterval> videoTimeIntervals,
        int category, int subCategory, int subLabelId) {
        if (ListUtil.isEmpty(videoTimeIntervals)) {
            return;
        }
        // Starting at Integer.MAX_VALUE lets the first interval always win the min. Example:
        // intervals beginning at 1200 and 300 give 300, which is offered for all three keys.
        int firstTimeStamp = Integer.MAX_VALUE;
        for (int index = 0, size = ListUtil.size(videoTimeIntervals); index < size; index++) {
            firstTimeStamp = Math.min(firstTimeStamp, videoTimeIntervals.get(index).getBeginTimeStamp());
        }
        JavaMapUtils.insertOrUpdate(map, (m1, m2) -> m2 < m1, "category" + category,
            firstTimeStamp);
        JavaMapUtils.insertOrUpdate(map, (m1, m2) -> m2 < m1, "subC" + subCategory,
            firstTimeStamp);
        JavaMapUtils.insertOrUpdate(map, (m1, m2) -> m2 < m1,
            "subLabel" + subLabelId, firstTimeStamp);
        GalleryLog.debug(TAG, "insertMap end.");
    }

    /**
     * Only the distinct timestamp values are sent: keys are dropped and duplicates collapse.
     * Example: category5, subC2 and subLabel9 all at 300 become one argument "300". The path goes
     * in as the selection.
     */
    private void insertKvData(String path, Map<String, Integer> trackMap) {
        if (mContext == null || JavaMapUtils.isEmpty(trackMap)) {
            return;
        }
        Set<String> set = new HashSet<>(JavaMapUtils.size(trackMap));
        for (Map.Entry<String, Integer> entry : trackMap.entrySet()) {
            set.add(String.valueOf(entry.getValue()));
        }
        String[] paths = new String[set.size()];
        int index = 0;
        for (String str : set) {
            paths[index] = str;
            index++;
        }
        Cursor cur = null;
        // The returned cursor is never read; it is closed in finally. Any exception is logged and
        // swallowed, so operation building continues.
        try {
            // the provider writes the key-value data when this uri is queried
            cur = mContext.getContentResolver()
                .query(VIDEO_SEMANTIC_KV_WRITE, null, path, paths, null);
        } catch (SQLiteException sqe) {
            GalleryLog.error(TAG, "sql exception happens.");
        } catch (Exception e) {
            GalleryLog.error(TAG, "sql exception happens.");
        } finally {
            Utils.closeSilently(cur);
        }
    }

    private void filterAndBuildContents(ArrayList<ContentProviderOperation> operations,
        List<ContentValues> videoLabelContents) {
        if (videoLabelContents == null) {
            return;
        }
        GalleryLog.debug(TAG, "videoLabelContents size : " + videoLabelContents.size());
        // The sort reorders the local list in place, newest to oldest by probability. Rows without
        // sub_label_prob count as 0 and sink to the end.
        if (videoLabelContents.size() > MAX_VIDEO_LABEL_CONTENT_SIZE) {
            // keep the entries with the highest sub label probability
            Collections.sort(videoLabelContents, new Comparator<ContentValues>() {
                @Override
                public int compare(ContentValues o1, ContentValues o2) {
                    float probability1 = o1.containsKey("sub_label_prob")
                        ? o1.getAsFloat("sub_label_prob") : 0;
                    float probability2 = o2.containsKey("sub_label_prob")
                        ? o2.getAsFloat("sub_label_prob") : 0;
                    return Float.compare(probability2, probability1);
                }
            });
            // subList is a view of the first fifty sorted rows; only these become insert
            // operations.
            videoLabelContents = videoLabelContents.subList(0, MAX_VIDEO_LABEL_CONTENT_SIZE);
        }
        for (ContentValues videoLabelContent : videoLabelContents) {
            if (videoLabelContent == null) {
                continue;
            }
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(VideoSemanticAnalysisColumn.URI);
            builder.withValues(videoLabelContent);
            operations.add(builder.build());
        }
    }

    private void buildSearchDataStatusOperations(ArrayList<ContentProviderOperation> operations, String hash) {
        ContentValues value = new ContentValues();
        // search_data_status receives the current wall-clock time in milliseconds. Every media row
        // with this hash is updated; if none match, the update changes nothing.
        value.put("search_data_status", System.currentTimeMillis());
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(GalleryMedia.URI);
        builder.withValues(value);
        builder.withSelection("hash =?", new String[] { hash });
        operations.add(builder.build());
    }

    @Override
    public IResultSink setType(int processType) {
        // Type, stage and process status are ignored by this sink. Each setter returns this so
        // calls can still be chained.
        return this;
    }

    @Override
    public IResultSink setStage(int stage) {
        return this;
    }

    @Override
    public IResultSink setProcessStatus(VisionProcessStatus processStatus) {
        return this;
    }
}
