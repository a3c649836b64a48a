/*
 * Collects aesthetic results keyed by image hash and writes them to the gallery media data in
 * batched content provider operations. Callers put outputs during processing and later call flush.
 * flush turns each pending output into one score update. It applies the batch whenever it reaches
 * the size limit, applies the rest, and then empties the pending map.
 */
package com.huawei.vision.server.classify.sink.sinkhelper;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.vision.server.classify.sink.dataoutput.AestheticDataOutput;
import com.huawei.vision.server.common.DbUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class AestheticSinkHelper {

    private static final String TAG = LogTags.getAppTag("AestheticSinkHelper");

    private static final int MAX_OPERATION_NUM = 100;

    /**
     * Pending outputs keyed by hash; putting a second output for the same hash replaces the first,
     * so only the latest score for an image is written.
     */
    private final HashMap<String, AestheticDataOutput> mAestheticDataOutput = new HashMap<>();

    private Context mContext;

    public AestheticSinkHelper(Context context) {
        mContext = context;
    }

    public void put(String hash, AestheticDataOutput aestheticDataOutput) {
        mAestheticDataOutput.put(hash, aestheticDataOutput);
    }

    // update aestheticScore to GalleryMedia, all updates are flushed in batches
    public void flush() {
        // With nothing pending, flush returns before logging or touching the database.
        if (mAestheticDataOutput.isEmpty()) {
            return;
        }
        GalleryLog.debug(TAG, "begin flush aesthetic info.");
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(MAX_OPERATION_NUM);
        Collection<AestheticDataOutput> aestheticDataOutputValues = mAestheticDataOutput.values();
        for (AestheticDataOutput aestheticDataOutput : aestheticDataOutputValues) {
            buildOperations(operations, aestheticDataOutput);
            // Each output adds exactly one operation, so with 250 pending outputs the list is
            // handed to applyBatchWithClear after the 100th and 200th outputs, and the last 50 go
            // in the final call below.
            if (operations.size() >= MAX_OPERATION_NUM) {
                DbUtils.applyBatchWithClear(mContext, operations);
            }
        }
        DbUtils.applyBatchWithClear(mContext, operations);
        mAestheticDataOutput.clear();
        GalleryLog.debug(TAG, "end flush aesthetic info.");
    }

    private void buildOperations(ArrayList<ContentProviderOperation> operations,
            AestheticDataOutput aestheticDataOutput) {
        // 1.update score
        updateAestheticScore(operations, aestheticDataOutput);
    }

    private void updateAestheticScore(ArrayList<ContentProviderOperation> operations,
            AestheticDataOutput aestheticDataOutput) {
        ContentProviderOperation updateAestheticScore = DbUtils.buildUpdateAestheticScore(
                aestheticDataOutput.getHash(), aestheticDataOutput.getAestheticScore(),
                aestheticDataOutput.getAesPro());
        operations.add(updateAestheticScore);
    }
}
