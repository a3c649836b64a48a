/*
 * Supplies face feature extraction with one image at a time from the faces whose features are
 * still missing. prepare loads a map from file path to those faces and snapshots its keys into an
 * array. Each readData call fills the data object for the path at mCurrentIndex, including the
 * decoded bitmap when one can be built, then moves on to the next path.
 */
package com.huawei.vision.server.classify.source;

import android.content.Context;
import android.graphics.Point;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.vision.server.classify.FeatureExtractData;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.common.source.DbSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeatureExtractDbSource extends DbSource<FeatureExtractData> {
    private static final String TAG = "FeatureExtractDbSource";

    private HashMap<String, List<FaceFile>> mJobMap;

    private String[] mPathArray;

    private int mCurrentIndex = 0;

    public FeatureExtractDbSource(Context context) {
        super(context);
    }

    @Override
    public void prepare() {
        reset();
        mJobMap = DbUtils.queryNoExtractFeatureFace(mContext);
        mPathArray = new String[mJobMap.size()];
        mJobMap.keySet().toArray(mPathArray);
        mIsDataPrepared = true;
    }

    @Override
    public void release() {
        reset();
        mCodecEngine.deleteCacheFiles();
    }

    @Override
    public int readData(FeatureExtractData data) {
        if (data == null) {
            return -3;
        }
        if (!mIsDataPrepared) {
            GalleryLog.warning(TAG, "readData data unprepared.");
            return -5;
        }
        // An empty job also marks the source unprepared, so later calls return -5 until prepare
        // runs again.
        if (mJobMap == null || mJobMap.size() == 0) {
            GalleryLog.info(TAG, "No data to process");
            mIsDataPrepared = false;
            return -2;
        }
        // -1 means every path has been handed out; reset or prepare start again at index 0.
        if (mCurrentIndex >= mJobMap.size()) {
            GalleryLog.info(TAG, "No more data.");
            return -1;
        }
        if (mPathArray == null || mPathArray.length == 0) {
            GalleryLog.warning(TAG, "FeatureExtractDbSource pathArray is null");
            return -3;
        }
        String path = mPathArray[mCurrentIndex];
        GalleryLog.debug(TAG, "readData");
        List<FaceFile> faceFileList = mJobMap.get(path);
        int faceNum = faceFileList.size();
        Point[][] faceLandmarks = new Point[faceNum][];
        String hash = null;
        String[] faceIds = new String[faceNum];
        for (int faceIdx = 0; faceIdx < faceNum; faceIdx++) {
            FaceFile faceFile = faceFileList.get(faceIdx);
            // The hash passed to buildImageData is the first face's, while data.setHash runs on
            // each pass and ends holding the last face's hash.
            if (hash == null) {
                hash = faceFile.getHash();
            }
            faceLandmarks[faceIdx] = faceFile.getLandmarks();
            data.setHash(faceFile.getHash());
            faceIds[faceIdx] = faceFile.getFaceId();
        }
        data.setFilePath(path);
        data.setFaceNum(faceNum);
        data.setFacePoints(faceLandmarks);
        data.setFaceIds(faceIds);
        // If no image can be built, the bitmap is left as it was and the index still advances.
        buildImageData(path, hash, 0).ifPresent(image -> {
            data.setBitmap(image.getBitmap());
        });
        mCurrentIndex++;
        return 0;
    }

    protected void reset() {
        if (mJobMap != null) {
            // Each face list is emptied before the map itself is cleared.
            for (Map.Entry<String, List<FaceFile>> info : mJobMap.entrySet()) {
                info.getValue().clear();
            }
            mJobMap.clear();
        }
        mCurrentIndex = 0;
        mIsDataPrepared = false;
    }
}
