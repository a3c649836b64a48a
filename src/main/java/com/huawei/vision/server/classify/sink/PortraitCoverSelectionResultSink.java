/*
 * Buffers portrait-cover analysis outputs and, on flush, turns them into content-provider updates
 * of each face's beauty bounder and beauty score, applied in batches through DbUtils.applyBatch.
 * setResult only queues outputs; flush sends each one through buildOperations, applies a batch
 * once 100 or more operations are pending, writes the remainder and then empties the buffer. A
 * failed output marks every listed face id as "failed" under FaceFile.URI and GalleryFace.URI. A
 * successful output has each beauty rectangle normalised into a "left,top,width,height" string and
 * written per face id. Those same faces are then matched by overlap against same-hash merge
 * records, which get the same values.
 */
package com.huawei.vision.server.classify.sink;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.gallery.feature.galleryvision.basemodel.ProviderURI;
import com.huawei.gallery.feature.galleryvision.basemodel.videoenums.VisionProcessStatus;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.vision.model.FaceBounder;
import com.huawei.vision.server.classify.PortraitCoverResult;
import com.huawei.vision.server.classify.sink.dataoutput.PortraitCoverOutput;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.sink.ResultSink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * PortraitCoverSelection result sink
 *
 */
public class PortraitCoverSelectionResultSink extends ResultSink<PortraitCoverOutput> {
    private static final String TAG = LogTags.getAppTag("PortraitCoverSelectionResultSink");
    /**
     * Batch threshold; it is checked only after all of one output's operations are added, so a
     * single batch can hold more than this many.
     */
    private static final int MAX_OPERATION_NUM = 100;
    /**
     * Divisor applied before storing beauty_score, so a score of 85 is stored as 0.85.
     */
    private static final int MAX_BEAUTY_SCORE = 100;
    /**
     * An analysed face and a merge record count as the same face only when their overlap is
     * strictly above this fraction of the analysed face's area.
     */
    private static final float SAME_FACE_OVERLAP_SCALE = 0.8f;
    /**
     * Written into beauty_bounder in place of coordinates when analysis did not succeed.
     */
    private static final String FAILED_RESULT = "failed";

    /**
     * Pending outputs in arrival order; filled by setResult and emptied only at the end of flush.
     */
    private final List<PortraitCoverOutput> mPortraitCoverOutputs = new ArrayList<>();

    public PortraitCoverSelectionResultSink(Context context) {
        super(context);
    }

    /**
     * These setters return this without storing the argument, so chained calls work but nothing
     * they pass affects what flush writes.
     */
    @Override
    public IResultSink setProcessStatus(VisionProcessStatus status) {
        return this;
    }

    @Override
    public IResultSink setType(int type) {
        return this;
    }

    @Override
    public IResultSink setStage(int stage) {
        return this;
    }

    @Override
    public void setResult(PortraitCoverOutput portraitCoverOutput) {
        // Null outputs are dropped here, so the buffer never holds null.
        if (portraitCoverOutput != null) {
            mPortraitCoverOutputs.add(portraitCoverOutput);
        }
    }

    @Override
    public void flush() {
        super.flush();
        GalleryLog.info(TAG, "PortraitCoverSelectionResultSink flush.");
        // With nothing buffered no database call is made at all.
        if (mPortraitCoverOutputs.isEmpty()) {
            GalleryLog.info(TAG, "PortraitCoverSelection result is empty.");
            return;
        }
        GalleryLog.debug(TAG, "begin flush PortraitCoverSelection result.");

        ArrayList<ContentProviderOperation> operations = new ArrayList<>(MAX_OPERATION_NUM);
        for (int i = 0, size = mPortraitCoverOutputs.size(); i < size; i++) {
            buildOperations(operations, mPortraitCoverOutputs.get(i));
            // Checked once per output, so one output's operations are never split across two
            // batches.
            if (operations.size() >= MAX_OPERATION_NUM) {
                DbUtils.applyBatch(null, operations);
                operations.clear();
            }
        }
        // Writes the leftover operations; the list can be empty when the last output had just
        // triggered a batch.
        DbUtils.applyBatch(null, operations);

        // Clearing after the writes keeps a later flush from applying the same outputs again.
        mPortraitCoverOutputs.clear();
        GalleryLog.debug(TAG, "end flush feature info.");
    }

    private void buildOperations(ArrayList<ContentProviderOperation> operations,
                                 PortraitCoverOutput portraitCoverOutput) {

        if (portraitCoverOutput == null) {
            GalleryLog.info(TAG, "flush PortraitCover failed.");
            return;
        }

        String hash = portraitCoverOutput.getHash();
        String[] faceIds = portraitCoverOutput.getFaceIds();
        // Without face ids there is nothing to key the updates on, so neither the failure nor the
        // success path runs.
        if (faceIds.length == 0) {
            GalleryLog.info(TAG, "buildOperations faceIds is empty.");
            return;
        }
        if (!portraitCoverOutput.isSuccess()) {
            // Each face id gets two "failed" updates, one per URI, matched on hash and face_id.
            for (String faceId : faceIds) {
                buildFailedFaceBounder(operations, FaceFile.URI, hash, faceId);
                buildFailedFaceBounder(operations, GalleryFace.URI, hash, faceId);
            }
        } else {
            PortraitCoverResult portraitCoverResult = portraitCoverOutput.getPortraitCoverResult();
            if (portraitCoverResult == null || portraitCoverResult.getFaceNum() <= 0) {
                GalleryLog.warning(TAG, "write beauty portrait bounder failed for empty result");
                return;
            }
            // The i-th beauty face is paired with faceIds[i] by position, so faceNum must not
            // exceed the face id count or the beauty face list size, or the indexing throws.
            final int faceNum = portraitCoverResult.getFaceNum();
            // Keyed by face id; a repeated id keeps the values of its last occurrence.
            Map<String, String> faceBounderMap = new HashMap<>(faceIds.length);
            Map<String, Float> faceScoreMap = new HashMap<>(faceIds.length);
            for (int i = 0; i < faceNum; i++) {
                // Arguments go in (height, width) order to match buildFaceBounder. A zero source
                // dimension yields an empty bounder, which buildUpdateFaceBounder skips but which
                // still goes into the map.
                String faceBounder = buildFaceBounder(portraitCoverResult.getBeautyFace().get(i),
                        portraitCoverOutput.getSrcHeight(), portraitCoverOutput.getSrcWidth());
                faceBounderMap.put(faceIds[i], faceBounder);
                buildUpdateFaceBounder(operations, hash, faceIds[i], faceBounder,
                        portraitCoverResult.getBeautyFace().get(i).getScore());

                // The raw score is kept here; the division by MAX_BEAUTY_SCORE happens when the
                // values are written.
                faceScoreMap.put(faceIds[i], portraitCoverResult.getBeautyFace().get(i).getScore());
            }
            // The merge pass runs once per output, after all per-face updates for it are queued.
            buildUpdateMergeFaceBounder(operations, portraitCoverOutput, faceBounderMap, faceScoreMap, faceNum);
        }
    }

    private void buildFailedFaceBounder(ArrayList<ContentProviderOperation> operations,
                                        Uri uri, String hash, String faceId) {
        ContentValues values = new ContentValues();
        // Only the bounder is overwritten on failure; any existing beauty_score is left as is.
        values.put("beauty_bounder", FAILED_RESULT);
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
        builder.withValues(values);
        builder.withSelection("hash=? AND face_id=?",
                new String[] { hash, faceId });
        operations.add(builder.build());
    }

    /**
     * build an update of the beauty bounder and beauty score of one face
     *
     * @param operations       batch process list
     * @param hash             picture hash
     * @param faceId           face id
     * @param faceBounder      face position in picture
     * @param beautyScoreTotal beauty score, stored divided by MAX_BEAUTY_SCORE
     */
    public void buildUpdateFaceBounder(ArrayList<ContentProviderOperation> operations, String hash, String faceId,
                                       String faceBounder, float beautyScoreTotal) {
        // Any missing input, including the empty bounder produced for a zero-size source, silently
        // adds no operation.
        boolean isParamsOk = operations != null && !TextUtils.isEmpty(hash)
                && !TextUtils.isEmpty(faceId) && !TextUtils.isEmpty(faceBounder);
        if (!isParamsOk) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("beauty_bounder", faceBounder);
        // For example, a beautyScoreTotal of 73 is stored as 0.73.
        values.put("beauty_score", beautyScoreTotal / MAX_BEAUTY_SCORE);
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(ProviderURI.MERGE_URI.buildUpon().appendPath("face").build());
        builder.withValues(values);
        builder.withSelection("hash=? AND face_id=?",
                new String[] { hash, faceId });
        operations.add(builder.build());
    }

    /**
     * If this batch analysis results match the faces from merge_face table,
     * we should update beauty_score and beauty_bounder of the matched records.
     * When a cloud sync is needed, matched records flagged as such are also
     * marked dirty and cloud.
     */
    public void buildUpdateMergeFaceBounder(ArrayList<ContentProviderOperation> operations,
                                            PortraitCoverOutput portraitCoverOutput, Map<String, String> faceBounderMap,
                                            Map<String, Float> faceScoreMap, int faceNum) {
        if (operations == null || portraitCoverOutput == null || faceBounderMap == null || faceScoreMap == null) {
            return;
        }

        GalleryLog.debug(TAG, "buildUpdateMergeFaceBounder, hash: " + portraitCoverOutput.getHash());
        long before = System.currentTimeMillis();

        // The boolean passed is true only when exactly one face was analysed. In the result, first
        // is the cloud-sync flag and second lists each candidate record's bounder with its own
        // flag.
        Optional<Pair<Boolean, List<Pair<Boolean, FaceBounder>>>> optional =
                DbUtils.querySameHashFaceBounder(portraitCoverOutput.getHash(), faceNum == 1);
        if (!optional.isPresent()) {
            GalleryLog.warning(TAG, "there is no the same hash's face match the condition.");
            return;
        }
        Map<Integer, String> matchedFaceIdMap = new HashMap<>();
        Map<Integer, Boolean> matchStateMap = new HashMap<>();
        Pair<Boolean, List<Pair<Boolean, FaceBounder>>> result = optional.get();
        boolean needUpdateCloudSync = result.first;
        matchMostPossibleSameFace(portraitCoverOutput, result.second, matchedFaceIdMap, matchStateMap);
        // Both maps are filled together, so either both are empty or neither is.
        if (matchedFaceIdMap.isEmpty() || matchStateMap.isEmpty()) {
            GalleryLog.warning(TAG, "current batch the analyzed faces don't match the faces from merge_face, "
                    + "hash: " + portraitCoverOutput.getHash());
            return;
        }

        // Keys are merge_face _id values, so each matched record gets at most one update. Several
        // records may share the same analyzed face id.
        for (Map.Entry<Integer, String> entry : matchedFaceIdMap.entrySet()) {
            Float faceScore = faceScoreMap.get(entry.getValue());
            if (faceScore == null) {
                // A matched face id with no score in this batch produces no update.
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("beauty_bounder", faceBounderMap.get(entry.getValue()));
            values.put("beauty_score", faceScore / MAX_BEAUTY_SCORE);
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(GalleryFace.URI);
            // The lookup is non-null because matchMostPossibleSameFace writes both maps with the
            // same key. Both the batch-wide flag and the record's own flag must be true.
            if (needUpdateCloudSync && matchStateMap.get(entry.getKey())) {
                values.put("dirty", 2);
                values.put("is_cloud", 1);
            }
            builder.withValues(values);
            // Selection is by merge record _id, not by hash and face id as in the per-face update.
            builder.withSelection("_id = ? ", new String[] { String.valueOf(entry.getKey()) });
            operations.add(builder.build());
        }

        long after = System.currentTimeMillis();
        GalleryLog.debug(TAG, "0.update merge_face, cost time: " + (after - before) + "ms.");
    }

    private void matchMostPossibleSameFace(PortraitCoverOutput portraitCoverOutput,
                                           List<Pair<Boolean, FaceBounder>> faceBounderPairs,
                                           Map<Integer, String> matchedFaceIdMap, Map<Integer, Boolean> matchStateMap) {
        // These bounders are indexed in step with faceIds, so the list must have at least as many
        // entries as there are face ids.
        List<FaceBounder> faceBounders = portraitCoverOutput.getFaceBounders();
        if (ListUtil.isEmpty(faceBounders)) {
            GalleryLog.debug(TAG, "hash: " + portraitCoverOutput.getHash()
                    + ", current picture has no face bounders.");
            return;
        }
        String[] faceIds = portraitCoverOutput.getFaceIds();
        for (Pair<Boolean, FaceBounder> pair : faceBounderPairs) {
            // Reset for each merge record, which therefore keeps the analysed face with the
            // highest overlap above the threshold. Overlaps of 0.85 then 0.92 keep the second
            // face; 0.95 then 0.90 keep the first.
            double matchedMaxPercent = 0d;

            for (int i = 0, size = faceIds.length; i < size; i++) {
                // The intersection test must come first, because for boxes apart on both axes the
                // two negative spans in calculateOverlapAreaScale multiply to a positive ratio.
                if (!isFaceAreaOverlap(faceBounders.get(i), pair.second, portraitCoverOutput.getSrcWidth(),
                        portraitCoverOutput.getSrcHeight())) {
                    GalleryLog.debug(TAG, "_id: " + pair.second.getFaceId()
                            + "does not match the face_id: " + faceIds[i]);
                    continue;
                }
                double overlapAreaScale = calculateOverlapAreaScale(faceBounders.get(i), pair.second);
                if (overlapAreaScale > SAME_FACE_OVERLAP_SCALE && overlapAreaScale > matchedMaxPercent) {
                    matchedFaceIdMap.put(pair.second.getFaceId(), faceIds[i]);
                    matchStateMap.put(pair.second.getFaceId(), pair.first);
                    matchedMaxPercent = overlapAreaScale;
                }
            }
        }
    }

    /**
     * Returns intersection area over the analysed face's area in normalised coordinates, so
     * swapping the arguments changes the result. Analysed (0.1,0.1,0.2,0.2) against merge
     * (0.15,0.1,0.2,0.2) gives 0.15×0.2 / 0.04 = 0.75, below the threshold.
     */
    private double calculateOverlapAreaScale(FaceBounder bounderAfterFaceReg, FaceBounder bounderFromMergeFace) {
        double left = Math.max(bounderAfterFaceReg.getScaleX(), bounderFromMergeFace.getScaleX());
        double right =
                Math.min(
                        bounderAfterFaceReg.getScaleX() + bounderAfterFaceReg.getScaleWidth(),
                        bounderFromMergeFace.getScaleX() + bounderFromMergeFace.getScaleWidth());
        double top = Math.max(bounderAfterFaceReg.getScaleY(), bounderFromMergeFace.getScaleY());
        double bottom =
                Math.min(
                        bounderAfterFaceReg.getScaleY() + bounderAfterFaceReg.getScaleHeight(),
                        bounderFromMergeFace.getScaleY() + bounderFromMergeFace.getScaleHeight());
        return ((right - left) * (bottom - top)) / (bounderAfterFaceReg.getScaleWidth()
                * bounderAfterFaceReg.getScaleHeight());
    }

    /**
     * Both boxes are scaled to pixels by the same width and height. RectF.intersects needs strict
     * overlap, so boxes that only touch at an edge, or any boxes when width or height is 0, do not
     * match.
     */
    private boolean isFaceAreaOverlap(FaceBounder bounder1, FaceBounder bounder2, float width, float height) {
        RectF rect1 = new RectF(bounder1.getScaleX() * width, bounder1.getScaleY() * height,
                (bounder1.getScaleX() + bounder1.getScaleWidth()) * width,
                (bounder1.getScaleY() + bounder1.getScaleHeight()) * height);
        RectF rect2 = new RectF(bounder2.getScaleX() * width, bounder2.getScaleY() * height,
                (bounder2.getScaleX() + bounder2.getScaleWidth()) * width,
                (bounder2.getScaleY() + bounder2.getScaleHeight()) * height);

        return RectF.intersects(rect1, rect2);
    }

    private String buildFaceBounder(Face bestFace, float srcHeight, float srcWidth) {
        // A zero dimension would make the division infinite or NaN, so an empty string is returned
        // instead.
        if (srcWidth == 0f || srcHeight == 0f) {
            GalleryLog.info(TAG, "srcHeight or srcWidth is 0.");
            return "";
        }
        Rect faceRect = bestFace.getFaceRectBeauty();
        float faceLeft = faceRect.left / srcWidth;
        float faceTop = faceRect.top / srcHeight;
        float faceWidth = faceRect.width() / srcWidth;
        float faceHeight = faceRect.height() / srcHeight;
        // Locale.ENGLISH keeps '.' as the decimal mark so the commas stay unambiguous field
        // separators. A rect at left 100, top 50, size 200×300 in a 1000×800 source gives
        // "0.1000,0.0625,0.2000,0.3750".
        return String.format(Locale.ENGLISH, "%.4f", faceLeft) + "," + String.format(Locale.ENGLISH, "%.4f", faceTop)
                + "," + String.format(Locale.ENGLISH, "%.4f", faceWidth) + ","
                + String.format(Locale.ENGLISH, "%.4f", faceHeight);
    }
}
