/*
 * Classifies videos pulled from a data source by running a label detector on each eligible file
 * and passing the detected category to a result sink. Files that fail the eligibility check
 * instead get a negative type written straight to the video label table. The base class runs the
 * LabelDetectRunnable returned by getRunnable. That runnable creates the detector and reads one
 * VideoFileInfo at a time until a stop request or a non-zero read code. It then releases the
 * detector and reports through a callback chosen by why the loop ended. stop() may run on another
 * thread and reaches the detector through the volatile field.
 */
package com.huawei.vision.server.classify.processor;

import android.content.ContentValues;
import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoFileParseResult;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoLabelColumn;
import com.huawei.gallery.feature.galleryvision.utils.VisionVideoHelper;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.hiai.vision.image.detector.LabelDetector;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.image.detector.Label;
import com.huawei.hiai.vision.visionkit.image.detector.LabelConfiguration;
import com.huawei.vision.server.classify.sink.dataoutput.VideoTypeOutput;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.common.VideoFileInfo;
import com.huawei.vision.server.common.processor.Processor;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.source.IDataSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoLabelDetectProcessor extends Processor {
    /**
     * Negative type ids mark files that got no real category: -3 for a null path, -2 for an
     * ineligible file, and -1 when the detector yielded no label.
     */
    private static final int VIDEO_NULL_PATH = -3;

    private static final int VIDEO_TYPE_FAILED = -1;

    private static final int VIDEO_TYPE_INVAILID = -2;

    private static final String TAG = LogTags.getAppTag("VideoLabelDetectProcessor");

    /**
     * Volatile because the worker thread assigns it in run() while stop() reads it from another
     * thread.
     */
    volatile LabelDetector mLabelDetector;

    public VideoLabelDetectProcessor(Context context, IDataSource datasource, IResultSink resultSink) {
        super(context, datasource, resultSink);
    }

    @Override
    public void stop() {
        super.stop();
        GalleryLog.debug(TAG, "stopThread:" + Thread.currentThread().toString());

        // local copy, the detector is replaced by the worker thread
        LabelDetector labelDetector = mLabelDetector;
        if (labelDetector == null) {
            GalleryLog.debug(TAG, "stop mLabelDetector is null");
            return;
        }
        labelDetector.stopDetect();
    }

    @Override
    protected Runnable getRunnable() {
        return new LabelDetectRunnable();
    }

    /**
     * Builds a fresh configuration limited to one detect type and applies it before every
     * detection, so each video is detected with the same setting; only logs if the detector does
     * not exist yet.
     */
    private void configDetecor() {
        if (mLabelDetector != null) {
            List<Integer> typeList = new ArrayList<Integer>();
            LabelConfiguration labelConfiguration = new LabelConfiguration();
            // detect type used for video theme detection
            typeList.add(327692);
            labelConfiguration.setDetectTypes(typeList);
            mLabelDetector.setLabelConfiguration(labelConfiguration);
        } else {
            GalleryLog.error(TAG, "configDetecor invalid label detector.");
        }
    }

    /**
     * A too-long or ineligible file is stored as -2 and a null path as -3; any other non-OK result
     * is only logged, so that file gets no row at all.
     */
    private void processExceptionBranch(VideoFileParseResult parseResult, VideoFileInfo videoFileInfo) {
        if (parseResult == VideoFileParseResult.TOO_LONG_DURATION
                || parseResult == VideoFileParseResult.INELIGIBLE_PATH) {
            GalleryLog.debug(TAG, "Invalid videoFileinfo.");
            insertLabelData(mContext, videoFileInfo, VIDEO_TYPE_INVAILID);
        } else if (parseResult == VideoFileParseResult.NULL_PATH) {
            GalleryLog.debug(TAG, "null videofile filePath.");
            insertLabelData(mContext, videoFileInfo, VIDEO_NULL_PATH);
        } else {
            GalleryLog.error(TAG, "parseResult error.");
        }
    }

    /**
     * Writes through the content resolver directly, so rows for rejected files never pass through
     * the result sink; does nothing if context or info is null.
     */
    private void insertLabelData(Context context, VideoFileInfo videoFileInfo, int type) {
        if (context == null || videoFileInfo == null) {
            GalleryLog.debug(TAG, "InsertLabelData failed. Invalid context or videoFileInfo.");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("hash", videoFileInfo.getHash());
        values.put("_data", videoFileInfo.getPath());
        values.put("type_id", type);
        GalleryDatabaseUtils.insert(context.getContentResolver(), VideoLabelColumn.URI, values);
    }

    private class LabelDetectRunnable implements Runnable {
        @Override
        public void run() {
            // When this check fails the runnable reports onErrors and never creates a detector, so
            // no release is needed.
            if (!isPrepared() || DbUtils.isNeedClassifyStoryAlbumPhotoCountBigEnough(mContext)) {
                GalleryLog.error(TAG, "return for story album or LabelDetectRunnable is not prepared.");
                mCallback.onErrors();
                return;
            }
            mDataSource.prepare();
            // The detector is created after the data source is prepared and released once after
            // the loop, whichever way the loop ends.
            mLabelDetector = new LabelDetector(mContext);
            int resultCode = 0;
            while (true) {
                GalleryLog.debug(TAG, "Enter while iterator.");
                if (shouldStop()) {
                    GalleryLog.debug(TAG, "Stop videoDetect.");
                    break;
                }

                // A new info object per pass keeps fields of the previous file from carrying over.
                VideoFileInfo videoFileInfo = new VideoFileInfo();
                resultCode = mDataSource.readData(videoFileInfo);
                GalleryLog.debug(TAG, "datasource readData result : " + resultCode);
                // readData returns 0 when a file was read
                if (resultCode != 0) {
                    GalleryLog.debug(TAG, "readData to VideoFileInfo error.");
                    break;
                }
                VideoFileParseResult parseResult =
                        VisionVideoHelper.checkVideoTypeData(videoFileInfo.getPath(), videoFileInfo.getDuration());
                if (parseResult == VideoFileParseResult.OK) {
                    configDetecor();
                    Video video = new Video();
                    String prefix = "content://com.huawei.gallery.provider/open_api/file/";
                    // The detector is given the file path appended to a provider URI prefix, not a
                    // plain filesystem path.
                    video.setPath(prefix + videoFileInfo.getPath());
                    JSONObject jsonResult = mLabelDetector.detectVideoTheme(video, null);
                    GalleryLog.info(TAG, "detectVideoTheme result is not null:" + ((jsonResult != null) ? "true"
                            : "false"));
                    Label label = mLabelDetector.convertResult(jsonResult);
                    VideoTypeOutput videoTypeOutput = new VideoTypeOutput();
                    videoTypeOutput.setHash(videoFileInfo.getHash())
                                   .setFilePath(videoFileInfo.getPath())
                                   .setVideoType((label == null) ? VIDEO_TYPE_FAILED : label.getCategory());
                    mResultSink.setResult(videoTypeOutput);
                    // Flushing after each result writes every video's type before the next read.
                    mResultSink.flush();
                } else {
                    processExceptionBranch(parseResult, videoFileInfo);
                }
            }
            mLabelDetector.release();
            // A stop request takes priority over the read code: if the loop broke on shouldStop,
            // onStopCompleted is reported even when the last read code was -2. A read code of -2
            // gives onProcessIdling; any other non-zero code gives onProcessDone.
            if (shouldStop()) {
                mCallback.onStopCompleted();
            } else if (resultCode == -2) {
                mCallback.onProcessIdling();
            } else {
                mCallback.onProcessDone();
            }
        }
    }
}
