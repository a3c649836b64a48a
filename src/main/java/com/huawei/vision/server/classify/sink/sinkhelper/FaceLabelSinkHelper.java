/*
 * Collects multi-detection results keyed by image hash and writes faces, image collection rows and
 * category updates for them in batched content provider operations. On flush it first looks up
 * which of the pending hashes already have face rows and image collection rows. It then builds the
 * operations per output, sending the list to applyBatchWithClear whenever 100 or more have built
 * up. If any pending hash already had faces, the face group tag operations from DbUtils are
 * appended to the final batch. The two looked-up hash sets are filled only during flush and are
 * read by the insert helpers.
 */
package com.huawei.vision.server.classify.sink.sinkhelper;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.vision.server.classify.MultiDetectResult;
import com.huawei.vision.server.classify.sink.dataoutput.MultiDetectOutput;
import com.huawei.vision.server.common.DbUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FaceLabelSinkHelper {

    private static final String TAG = LogTags.getAppTag("FaceLabelSinkHelper");

    private static final int MAX_OPERATION_NUM = 100;

    private final HashMap<String, MultiDetectOutput> mHashDetectOutput = new HashMap<>();

    private Context mContext;

    private Set<String> mExistedFaceHashes;

    private Set<String> mExistedImageCollectionHashes;

    public FaceLabelSinkHelper(Context context) {
        mContext = context;
    }

    public void put(String hash, MultiDetectOutput multiDetectOutput) {
        mHashDetectOutput.put(hash, multiDetectOutput);
    }

    public void flush() {
        if (mHashDetectOutput.isEmpty()) {
            GalleryLog.debug(TAG, "mHashDetectOutput isEmpty, flushFaceAndLabel stop");
            return;
        }
        // Both lookups cover only the hashes pending now, so each flush sees the database state at
        // its start; the face lookup is passed null as its first argument.
        mExistedFaceHashes = DbUtils.getExistedFaceHashes(null, mHashDetectOutput.keySet());
        mExistedImageCollectionHashes = DbUtils.getExistedImageCollectionHashes(mContext,
                mHashDetectOutput.keySet());
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(MAX_OPERATION_NUM);
        Collection<MultiDetectOutput> outputValues = mHashDetectOutput.values();
        boolean hasDuplicateFaces = false;
        for (MultiDetectOutput multiDetectOutput : outputValues) {
            if (mExistedFaceHashes != null
                    && mExistedFaceHashes.contains(multiDetectOutput.getHash())) {
                hasDuplicateFaces = true;
            }
            buildOperations(operations, multiDetectOutput);
            // A batch can go past 100, since the check runs only after all operations of one
            // output have been added.
            if (operations.size() >= MAX_OPERATION_NUM) {
                DbUtils.applyBatchWithClear(mContext, operations);
            }
        }
        if (hasDuplicateFaces) {
            operations.addAll(DbUtils.getFaceGroupTagList());
        }
        DbUtils.applyBatchWithClear(mContext, operations);
        mExistedFaceHashes.clear();
        mExistedImageCollectionHashes.clear();
        mHashDetectOutput.clear();
        GalleryLog.debug(TAG, "end flush classify info.");
    }

    /**
     * The order matters: insertFaces may change the category, and updateImageCategoryId reads it
     * afterwards, so moving step 3 earlier would write the old category.
     */
    private void buildOperations(ArrayList<ContentProviderOperation> operations,
            MultiDetectOutput multiDetectOutput) {
        // 1.insert faces to face table
        insertFaces(operations, multiDetectOutput);
        // 2.insert image to imageCollection table
        insertImageCollection(operations, multiDetectOutput);
        // 3.update imageCategoryId to GalleryMedia
        updateImageCategoryId(operations, multiDetectOutput);
    }

    private void insertFaces(ArrayList<ContentProviderOperation> operations,
            MultiDetectOutput multiDetectOutput) {
        String hash = multiDetectOutput.getHash();
        List<FaceFile> existedFaceFile = FaceFile.getFaces(hash);
        ArrayList<ContentProviderOperation> faceOps;
        // A hash that already has face rows gets false as the last argument and a new one gets
        // true; the returned list may be empty.
        if (mExistedFaceHashes != null && mExistedFaceHashes.contains(hash)) {
            GalleryLog.debug(TAG, "updateFaces: duplicate hash=" + hash);
            faceOps = DbUtils.buildInsertFaces(multiDetectOutput, existedFaceFile, false);
        } else {
            faceOps = DbUtils.buildInsertFaces(multiDetectOutput, existedFaceFile, true);
        }
        MultiDetectResult multiDetectResult = multiDetectOutput.getMultiDetectResult();
        int faceNum = multiDetectResult.getFaceNum();
        if (faceOps.size() > 0) {
            operations.addAll(faceOps);
            // mark category as people
            multiDetectResult.setCategory(0);
        } else if (multiDetectResult.getCategory() == 0
                && faceNum > 0) {
            // When no face operation was built but the result claims people with a positive face
            // count, the result is downgraded to category -2 with no faces and zero label
            // probability.
            GalleryLog.warning(TAG,
                    "insertFaces: category is people but no face detected for hash " + hash);
            // reset category
            multiDetectResult.setCategory(-2);
            multiDetectResult.setLabelProb(0.0f); // reset labelProb to 0.0f
            multiDetectResult.setFaceNum(0); // reset faceNum to 0

            // update label info.
            int labelNum = multiDetectResult.getLabelNum();
            // The first label is dropped by shifting the rest down one slot: with labelNum 3 and
            // labels [a, b, c], newLabelNum is 2 and the list becomes [b, c, c], with the last
            // slot left as it was; labelNum 0 or 1 gives 0 and no shift.
            int newLabelNum = labelNum > 1 ? (labelNum - 1) : 0;
            multiDetectResult.setLabelNum(newLabelNum);
            ArrayList labelContents = multiDetectResult.getLabelContent();
            if (!ListUtil.isEmpty(labelContents)) {
                for (int index = 0; index < newLabelNum; ++index) {
                    labelContents.set(index, labelContents.get(index + 1));
                }
                multiDetectResult.setLabelContent(labelContents);
            }
        }
    }

    private void insertImageCollection(ArrayList<ContentProviderOperation> operations,
            MultiDetectOutput multiDetectOutput) {
        String hash = multiDetectOutput.getHash();
        // When the hash already has an image collection row true is passed, otherwise false; an
        // empty Optional adds no operation.
        if (mExistedImageCollectionHashes != null
                && mExistedImageCollectionHashes.contains(hash)) {
            GalleryLog.debug(TAG, "insertImageCollection: duplicate hash=" + hash);
            DbUtils.buildInsertImageCollection(multiDetectOutput, hash, true)
                    .ifPresent(operations::add);
        } else {
            DbUtils.buildInsertImageCollection(multiDetectOutput, hash, false)
                    .ifPresent(operations::add);
        }
    }

    private void updateImageCategoryId(ArrayList<ContentProviderOperation> operations,
            MultiDetectOutput multiDetectOutput) {
        ContentProviderOperation updateImageCategoryId = DbUtils.buildUpdateImageCategoryId(
                multiDetectOutput.getHash(), multiDetectOutput.getMultiDetectResult().getCategory());
        operations.add(updateImageCategoryId);
    }
}
