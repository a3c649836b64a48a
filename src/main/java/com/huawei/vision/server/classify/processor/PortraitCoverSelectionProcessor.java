/*
 * Chooses beauty-rated faces for portrait covers: it reads records holding a bitmap and stored
 * fractional face bounds, scales those bounds to the bitmap's pixel size, asks the face detector
 * to rate the faces, and hands one output per record to the result sink. Records with no bitmap,
 * no faces, a nonzero rating code or no rated faces get an output marked unsuccessful. init
 * prepares the data source and creates the detector before the loop; finish releases the detector,
 * flushes the sink and picks the callback from the stop state and the final read state.
 */
package com.huawei.vision.server.classify.processor;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.face.FaceDetector;
import com.huawei.hiai.vision.visionkit.common.BoundingBox;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceDetectConfiguration;
import com.huawei.vision.model.FaceBounder;
import com.huawei.vision.server.classify.PortraitCoverData;
import com.huawei.vision.server.classify.PortraitCoverResult;
import com.huawei.vision.server.classify.sink.dataoutput.PortraitCoverOutput;
import com.huawei.vision.server.common.processor.Processor;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.source.IDataSource;

import java.util.ArrayList;
import java.util.List;

public class PortraitCoverSelectionProcessor extends Processor {
    private static final String TAG = LogTags.getAppTag(PortraitCoverSelectionProcessor.class.getSimpleName());

    /**
     * Created anew in init for each run and released in finish, so it is only valid between those
     * two calls.
     */
    private FaceDetector mFaceDetector;

    public PortraitCoverSelectionProcessor(Context context, IDataSource dataSource, IResultSink resultSink) {
        super(context, dataSource, resultSink);
        GalleryLog.debug(TAG, "PortraitCoverSelectionProcessor created");
    }

    @Override
    protected Runnable getRunnable() {
        return new PortraitCoverRunnable();
    }

    private class PortraitCoverRunnable implements Runnable {

        private PortraitCoverRunnable() {
        }

        @Override
        public void run() {
            int readState;
            int nthRound = 0;
            GalleryLog.debug(TAG, "begin" + this.toString());
            // Start is reported before the prepared check, so an unprepared run reports start and
            // then an error.
            mCallback.onStartCompleted();
            if (!isPrepared()) {
                GalleryLog.error(TAG, "PortraitCoverSelectionProcessor is not prepared.");
                mCallback.onErrors();
                return;
            }

            init();
            PortraitCoverData portraitCover;
            // The loop has no stop check of its own; it ends only when a read returns a nonzero
            // state.
            do {
                portraitCover = new PortraitCoverData();
                readState = mDataSource.readData(portraitCover);
                if (readState == 0) {
                    GalleryLog.info(TAG, "PortraitCoverSelectionProcessor the " + nthRound + "th picture");
                    nthRound++;
                    PortraitCoverOutput result = new PortraitCoverOutput();
                    result.setHash(portraitCover.getHash());
                    result.setFaceIds(portraitCover.getFaceIds());
                    // In this do-while(true), continue goes straight to the next read; the failing
                    // record has already been given an unsuccessful output.
                    if (!isBitmapInitSuccess(portraitCover, result)) {
                        continue;
                    }
                    List<Face> faces = buildFaceInfo(portraitCover);
                    if (!isFacesInitSuccess(faces, result)) {
                        continue;
                    }
                    VisionImage image = VisionImage.fromBitmap(portraitCover.getBitmap());
                    ArrayList<Face> beautyFaces = new ArrayList<>(faces.size());
                    // The detector fills beautyFaces, and a return code of zero is treated as
                    // success.
                    int recodeRating = mFaceDetector.detectFaceRating(image, faces, beautyFaces, null);

                    GalleryLog.info(TAG, "PortraitCoverSelection result:" + recodeRating);
                    if (recodeRating != 0) {
                        GalleryLog.info(TAG, "PortraitCoverSelection failed, hash:" + portraitCover.getHash());
                        result.setSuccess(false);
                        mResultSink.setResult(result);
                        continue;
                    }
                    initResultWithNewFaceBounder(portraitCover, result, beautyFaces);
                } else {
                    GalleryLog.info(TAG, "read data failed.");
                    break;
                }
            } while (true);
            // readState is always nonzero here, because a failed read is the only way out of the
            // loop.
            finish(readState);
            GalleryLog.info(TAG, "PortraitCover Selection end, " + nthRound + " face(s) processed.");
        }
    }

    private void init() {
        mDataSource.prepare();
        FaceDetectConfiguration faceDetectConfiguration = new FaceDetectConfiguration.Builder().
                setProcessMode(1).
                build();
        faceDetectConfiguration.setFaceType(1);
        mFaceDetector = new FaceDetector(mContext);
        mFaceDetector.setConfiguration(faceDetectConfiguration);
    }

    private boolean isBitmapInitSuccess(PortraitCoverData portraitCover, PortraitCoverOutput result) {
        if (portraitCover.getBitmap() == null) {
            GalleryLog.info(TAG, "current bitmap is null.");
            result.setSuccess(false);
            mResultSink.setResult(result);
            return false;
        }
        return true;
    }

    private boolean isFacesInitSuccess(List<Face> faces, PortraitCoverOutput result) {
        if (faces.isEmpty()) {
            GalleryLog.info(TAG, "current picture's face is null.");
            result.setSuccess(false);
            mResultSink.setResult(result);
            return false;
        }
        return true;
    }

    private void finish(int readState) {
        mFaceDetector.release();
        mResultSink.flush();
        if (shouldStop()) {
            GalleryLog.debug(TAG, "PortraitCover onStopCompleted");
            mCallback.onStopCompleted();
        } else if (readState == -2) {
            GalleryLog.debug(TAG, "PortraitCover onProcessIdling");
            mCallback.onProcessIdling();
        } else {
            GalleryLog.debug(TAG, "PortraitCover onProcessDone");
            mCallback.onProcessDone();
        }
    }

    /**
     * Height and width come from the beauty rectangle's edges, so the log shows the rated box
     * rather than the input box.
     */
    private void logResult(String hash, List<Face> resultFace) {
        int count = resultFace.size();
        for (int i = 0;i < count; i++) {
            GalleryLog.debug(TAG, "hash:" + hash + ", x:" + resultFace.get(i).getFaceRectBeauty().left + ", y:" + resultFace.get(i).getFaceRectBeauty().bottom
                    + ", after Height:" + (resultFace.get(i).getFaceRectBeauty().bottom - resultFace.get(i).getFaceRectBeauty().top) + ", width:"
                    + (resultFace.get(i).getFaceRectBeauty().right - resultFace.get(i).getFaceRectBeauty().left) + ", score:"
                    + resultFace.get(i).getScore());
        }
    }

    /**
     * Each stored fraction is multiplied by the bitmap size and truncated: for a 4000x3000 bitmap
     * with scaleX 0.25, scaleY 0.1, scaleWidth 0.2 and scaleHeight 0.3, the box gets 1000, 300,
     * 800 and 900. The record's own Face objects are updated in place and returned, so it needs at
     * least faceNum faces and bounders and a non-null bitmap, which the caller checks first. A
     * face count of zero gives an empty list, which the caller treats as failure.
     */
    private List<Face> buildFaceInfo(PortraitCoverData portraitCover) {
        if (portraitCover == null || portraitCover.getFaceNum() == 0) {
            return new ArrayList<>();
        }
        int faceNum = portraitCover.getFaceNum();
        List<Face> faces = portraitCover.getFaces();
        int srcHeight = portraitCover.getBitmap().getHeight();
        int srcWidth = portraitCover.getBitmap().getWidth();
        for (int i = 0;i < faceNum;i ++) {
            float scaleX = portraitCover.getFaceBounders().get(i).getScaleX();
            float scaleY = portraitCover.getFaceBounders().get(i).getScaleY();
            int x = (int) (scaleX * srcWidth);
            int y = (int) (scaleY * srcHeight);
            int afterWidth = (int) (srcWidth * portraitCover.getFaceBounders().get(i).getScaleWidth());
            int afterHeight = (int) (srcHeight * portraitCover.getFaceBounders().get(i).getScaleHeight());
            BoundingBox boundingBox = new BoundingBox(x, y, afterWidth, afterHeight);
            Face face = faces.get(i);
            face.setFaceRect(boundingBox);
        }
        return faces;
    }

    /**
     * A successful output carries the original fractional bounders, the rated faces and the source
     * bitmap size; an empty rating result is reported as unsuccessful instead.
     */
    private void initResultWithNewFaceBounder(PortraitCoverData portraitCover, PortraitCoverOutput result, List<Face> beautyFaces) {
        if (portraitCover == null || portraitCover.getBitmap() == null || beautyFaces.isEmpty()) {
            GalleryLog.warning(TAG, "detectFaceRating failed for result is null");
            result.setSuccess(false);
            mResultSink.setResult(result);
            return;
        }
        result.setSuccess(true);
        result.setFaceBounders(portraitCover.getFaceBounders());
        GalleryLog.debug(TAG, "width-height:" + portraitCover.getBitmap().getWidth() + "-" + portraitCover.getBitmap().getHeight());
        logResult(portraitCover.getHash(), beautyFaces);
        PortraitCoverResult portraitCoverResult = new PortraitCoverResult(portraitCover.getFaceNum());
        portraitCoverResult.setBeautyFace(beautyFaces);
        result.setPortraitCoverResult(portraitCoverResult);
        Bitmap srcBitmap = portraitCover.getBitmap();
        result.setSrcWidth(srcBitmap.getWidth());
        result.setSrcHeight(srcBitmap.getHeight());
        mResultSink.setResult(result);
    }
}
