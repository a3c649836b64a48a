/*
 * Runs a background loop that reads video records from a data source, computes face features for
 * each video's face rows that have no feature or carry a different algorithm version, and writes
 * them back through batched content provider updates. After a video whose rows were updated or
 * needed no update, it runs portrait clustering for that video and stores the resulting classify
 * types. A shared run-count limit and a story-album photo-count check gate each run. The data
 * source is prepared before the loop and released after it, and the callback then reports either a
 * completed stop or idling.
 */
package com.huawei.vision.server.classify.processor;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.PortraiAssociationData;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryTopFeatures;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.hiai.vision.face.FaceFeatureExtractor;
import com.huawei.vision.server.classify.processor.singlevideodetect.PortraitFeatures;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.common.processor.Processor;
import com.huawei.vision.server.common.processor.ProcessorRunState;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.source.IDataSource;

import java.util.ArrayList;
import java.util.Map;

public class PortraitAssociationProcessor extends Processor {

    private static final String TAG = LogTags.getAppTag(PortraitAssociationProcessor.class.getSimpleName());

    /**
     * Selects the face rows of one hash whose landmarks have length 40 and whose feature is
     * missing or was made by another algorithm version, so rows already holding a current-version
     * feature are not processed again.
     */
    private static final String UPDATE_FEATURE_WHERE_CLAUSE =
            "hash = ? AND landmarks IS NOT NULL AND length(landmarks) == 40 AND (feature IS NULL OR algo_version != ?)";

    /**
     * Column order matters: buildOperation reads group_id at index 0 and face_id at index 1 to
     * target each update.
     */
    private static final String[] UPDATE_FEATURE_PROJECTI0NS = new String[] {
            "group_id",
            "face_id",
            "landmarks",
            "yaw",
            "pitch",
            "roll",
            "feat_poss",
            "times_stamp"
    };

    /**
     * ERROR is returned for an empty hash or path, ALREADY_DONE when no row matches, OK once every
     * row has been walked and batches applied, and STOP when a stop request interrupts the row
     * loop; only OK and ALREADY_DONE lead to clustering.
     */
    private enum UpdateVideoFeatureResult {
        ERROR, ALREADY_DONE, OK, STOP
    }

    public PortraitAssociationProcessor(Context context, IDataSource dataSource, IResultSink resultSink) {
        super(context, dataSource, resultSink);
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    protected Runnable getRunnable() {
        return new PortraiAssociationRunnable();
    }

    private class PortraiAssociationRunnable implements Runnable {

        @Override
        public void run() {
            GalleryLog.debug(TAG, "PortraitAssociationProcessor detect");
            // The limit is checked before the count is incremented, so a run over the limit
            // reports idling without adding to the count.
            if (ProcessorRunState.getInstance().isPortraitProcessOutOfLimit()) {
                GalleryLog.debug(TAG, "PortraiAssociationRunnable out of limit one loop.");
                mCallback.onProcessIdling();
                return;
            }
            // An unprepared processor or a true result from the album count check ends the run
            // through onErrors, before the count is incremented or the data source prepared.
            if (!isPrepared() || DbUtils.isNeedClassifyStoryAlbumPhotoCountBigEnough(mContext)) {
                GalleryLog.error(TAG, "VideoDetectRunnable is not prepared.");
                mCallback.onErrors();
                return;
            }

            ProcessorRunState.getInstance().incrementPortraitProcessCount();
            mDataSource.prepare();

            // The loop ends only on a stop request or a nonzero read state; a fresh data object
            // each round keeps one video's values from leaking into the next.
            for(;;) {
                GalleryLog.debug(TAG, "enter while round");
                if (shouldStop()){
                    GalleryLog.info(TAG, "stop portrait association processor.");
                    break;
                }
                PortraiAssociationData portraiAssociation = new PortraiAssociationData();
                int readState = mDataSource.readData(portraiAssociation);
                if (readState != 0){
                    GalleryLog.debug(TAG, "readData not success, res:" + readState);
                    break;
                }
                UpdateVideoFeatureResult videoFeatureResult =
                        updateEachHashVideoFeature(portraiAssociation);
                GalleryLog.debug(TAG, "updateEachHashVideoFeature result:" + videoFeatureResult);
                // cluster portraits and update the video classify type.
                if (UpdateVideoFeatureResult.OK == videoFeatureResult
                        || UpdateVideoFeatureResult.ALREADY_DONE == videoFeatureResult){
                    Map<String, Integer> managerDataMap = PortraitFeatures.executePortraitCluster(mContext, portraiAssociation, false);
                    DbUtils.updateVideoClassifyType(mContext, managerDataMap);
                }
            }

            // Release happens whichever way the loop ended, and the callback is then chosen by the
            // stop state alone.
            mDataSource.release();

            if (shouldStop()) {
                mCallback.onStopCompleted();
            } else {
                mCallback.onProcessIdling();
            }
        }

        private UpdateVideoFeatureResult updateEachHashVideoFeature(
                final PortraiAssociationData portraiAssociation) {
            final String hash = portraiAssociation.getHash();
            final String videoFilePath = portraiAssociation.getVideoFilePath();
            // The version is read once per video for the query; buildOperation reads it again for
            // each row it writes.
            final int algoVersion = DbUtils.getAlgoFeatureVersion(mContext);
            UpdateVideoFeatureResult result;
            GalleryLog.debug(TAG, "updateEachHashVideoFeature hash:" + hash);
            result = updateVideoFeature(hash, videoFilePath, algoVersion);
            return result;
        }

        private UpdateVideoFeatureResult updateVideoFeature(String hash, String videoFilePath, int algoVersion){
            if (TextUtils.isEmpty(hash) || TextUtils.isEmpty(videoFilePath)) {
                GalleryLog.debug(TAG, "updateVideoFeature failed, invalid hash or it's videoFilePath.");
                return UpdateVideoFeatureResult.ERROR;
            }
            Cursor cursor = null;
            FaceFeatureExtractor faceFeatureExtractor = null;
            // Updates are buffered and applied in batches of at most 100, with the remainder
            // applied after the loop; for 250 rows with usable features the batches are 100, 100
            // and 50.
            ArrayList<ContentProviderOperation> operations = new ArrayList<>(100);

            try {
                cursor = mContext.getContentResolver().query(VideoAiStoryTopFeatures.URI, UPDATE_FEATURE_PROJECTI0NS,
                        UPDATE_FEATURE_WHERE_CLAUSE, new String[]{
                                hash, String.valueOf(algoVersion)
                        }, null);

                // An empty result means every row of this hash is current, so clustering still
                // runs; the finally block still closes the cursor.
                if (cursor == null || cursor.getCount() == 0) {
                    GalleryLog.debug(TAG, "updateVideoFeature invalid query cursor.cursorSize:" +
                            (cursor != null ? cursor.getCount() : 0));
                    return UpdateVideoFeatureResult.ALREADY_DONE;
                }

                faceFeatureExtractor = new FaceFeatureExtractor(mContext);

                // Returning STOP here skips the final flush, so rows buffered since the last full
                // batch are not written and still match the query next time.
                while (cursor.moveToNext()){
                    if (shouldStop()) {
                        GalleryLog.debug(TAG, "updateVideoFeature should stop coz of condition not support!");
                        return UpdateVideoFeatureResult
                                .STOP;
                    }
                    byte[] feature;
                    feature = VideoAiStoryTopFeatures.getSingleTimeFeature(mContext, cursor, videoFilePath, faceFeatureExtractor);

                    buildOperation(cursor, feature, hash, operations);
                    if (operations.size() >= 100) {
                        GalleryLog.debug(TAG, "operations size out of limit, apply it now.");
                        applyBatch(mContext, operations);
                        operations.clear();
                    }
                    GalleryLog.debug(TAG, "operations size:" + operations.size());
                }
            } finally {
                // The extractor and cursor are released on every exit, including the early returns
                // and exceptions.
                if (faceFeatureExtractor != null){
                    faceFeatureExtractor.release();
                }
                Utils.closeSilently(cursor);
            }

            // The last flush runs after the cursor is closed, since it only needs the buffered
            // operations.
            GalleryLog.debug(TAG, "operations size after loop:" + operations.size());
            if (!operations.isEmpty()) {
                GalleryLog.debug(TAG, "Last database operation left, do it now.");
                applyBatch(mContext, operations);
                operations.clear();
            }

            return UpdateVideoFeatureResult.OK;
        }

        private void buildOperation(Cursor cursor, byte[] feature, String hash,
                                    ArrayList<ContentProviderOperation> operations){
            ContentProviderOperation.Builder builder;
            ContentValues values = new ContentValues();
            // An empty feature adds no operation, so that row keeps matching the where clause.
            if (feature.length == 0) {
                //error
                GalleryLog.info(TAG, "video extract features wrong");
                return;
            }
            values.put("feature", feature);
            values.put("algo_version", DbUtils.getAlgoFeatureVersion(mContext));

            builder = ContentProviderOperation.newUpdate(VideoAiStoryTopFeatures.URI);
            builder.withValues(values);
            // Narrows the update to the single face row named by the cursor's group_id and face_id
            // within this hash.
            builder.withSelection("hash = ? AND group_id = ? AND face_id = ?"
                    , new String[] {
                            hash,
                            cursor.getString(0),
                            cursor.getString(1)
                    });
            operations.add(builder.build());

        }

        /**
         * Returns an empty array when there is nothing to apply or when the batch throws; failures
         * are only logged, and the caller ignores the result either way.
         */
        private ContentProviderResult[] applyBatch(Context context, ArrayList<ContentProviderOperation> operations) {
            ContentProviderResult[] results = new ContentProviderResult[0];
            if (operations == null || operations.isEmpty()) {
                GalleryLog.debug(TAG, "applyBatch fail, operations null or is empty");
                return results;
            }
            try {
                results = context.getContentResolver().applyBatch("com.huawei.gallery.provider", operations);
            } catch (RemoteException e) {
                GalleryLog.debug(TAG, "applyBatch remoteException");
            } catch (OperationApplicationException e) {
                GalleryLog.debug(TAG, "applyBatch OperationApplicationException");
            }
            return results;
        }
    }
}
