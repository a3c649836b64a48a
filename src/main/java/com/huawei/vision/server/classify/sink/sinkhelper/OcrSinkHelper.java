/*
 * Collects OCR text results keyed by image hash and writes them in batched content provider
 * operations. For each pending output, flush adds an insert of the hash and text into the OCR
 * result table. It also adds an update that sets search_data_status to 32 on the matching gallery
 * media row. The list is applied whenever it reaches 100 operations and once more at the end,
 * before the pending map is cleared.
 */
package com.huawei.vision.server.classify.sink.sinkhelper;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.ProviderURI;
import com.huawei.gallery.media.OcrResult;
import com.huawei.vision.server.classify.sink.dataoutput.OcrDataOutput;
import com.huawei.vision.server.common.DbUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class OcrSinkHelper {

    private static final String TAG = LogTags.getAppTag("OcrResultSink");

    private static final int MAX_OPERATION_NUM = 100;

    /**
     * Value written to search_data_status once OCR text has been stored for an image.
     */
    private static final int RAW_OCR_TEXT = 32;

    /**
     * Gallery media table, addressed by appending the gallery_media path segment to the merge URI.
     */
    private static final Uri URI_GALLERY_MEDIA = ProviderURI.MERGE_URI.buildUpon()
            .appendPath("gallery_media").build();

    private final HashMap<String, OcrDataOutput> mOcrDataOutput = new HashMap<>();

    private Context mContext;

    public OcrSinkHelper(Context context) {
        mContext = context;
    }

    public void put(String hash, OcrDataOutput ocrDataOutput) {
        mOcrDataOutput.put(hash, ocrDataOutput);
    }

    public void flush() {
        if (mOcrDataOutput.isEmpty()) {
            return;
        }
        GalleryLog.debug(TAG, "begin flush ocr info.");
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(MAX_OPERATION_NUM);
        Collection<OcrDataOutput> ocrDataOutputValues = mOcrDataOutput.values();
        for (OcrDataOutput ocrDataOutputValue : ocrDataOutputValues) {
            buildOperations(operations, ocrDataOutputValue);
            // Each output adds two operations, so with 120 pending outputs batches go out after
            // the 50th and 100th outputs and the remaining 40 operations go in the final call.
            if (operations.size() >= MAX_OPERATION_NUM) {
                DbUtils.applyBatchWithClear(mContext, operations);
            }
        }
        GalleryLog.debug(TAG,
                "updateSearchStatus for RAW_OCR_TEXT set SEARCH_DATA_STATUS to :" + RAW_OCR_TEXT);
        DbUtils.applyBatchWithClear(mContext, operations);
        mOcrDataOutput.clear();
        GalleryLog.debug(TAG, "end flush ocr info.");
    }

    /**
     * The insert comes before the status update for the same hash, and both land in the same batch
     * because the size check runs only after an output's two operations are added.
     */
    private void buildOperations(ArrayList<ContentProviderOperation> operations,
            OcrDataOutput ocrDataOutput) {
        // 1.insert ocr result
        insertOcrResult(operations, ocrDataOutput);
        // 2.update search status code
        updateSearchStatus(operations, ocrDataOutput);
    }

    private void insertOcrResult(ArrayList<ContentProviderOperation> operations,
            OcrDataOutput ocrDataOutput) {
        String hash = ocrDataOutput.getHash();
        ContentValues values = new ContentValues();
        values.put(ColumnName.HASH, hash);
        values.put(ColumnName.OCR_TEXT, ocrDataOutput.getOcrText());
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(OcrResult.URI);
        builder.withValues(values);
        operations.add(builder.build());
    }

    private void updateSearchStatus(ArrayList<ContentProviderOperation> operations,
            OcrDataOutput multiDetectOutput) {
        // mark search data status as RAW_OCR_TEXT
        String hash = multiDetectOutput.getHash();
        ContentValues values = new ContentValues();

        values.put("hash", hash);
        // Only rows whose hash equals this output's hash are updated; the hash column is also
        // rewritten with the same value.
        values.put("search_data_status", RAW_OCR_TEXT);
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(URI_GALLERY_MEDIA);
        builder.withValues(values);
        // update GalleryMedia search_data_status column where hash matches
        builder.withSelection("hash =?", new String[] {
                hash
        });

        operations.add(builder.build());
    }

    /**
     * Column names for the OCR result insert; the status update uses the literal hash column name
     * instead.
     */
    public interface ColumnName {
        String HASH = "hash";

        String OCR_TEXT = "ocr_text";
    }

}
