/*
 * Loads faces grouped by file path from DbUtils.queryNoBeautyFace and hands one file's faces to
 * each readData call. prepare copies the map's keys into an array, so each index names the same
 * path for the whole pass. readData fills the output with the face count, hash, landmarks, scaled
 * bounding boxes, face ids and a bitmap, then advances. release empties the face lists and the map
 * and resets the index, and prepare calls it first so that every pass starts at index 0.
 */
package com.huawei.vision.server.classify.source;

import android.content.Context;
import android.graphics.Point;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.vision.model.FaceBounder;
import com.huawei.vision.model.ImageData;
import com.huawei.vision.server.classify.PortraitCoverData;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.common.source.DbSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class PortraitCoverDbSource extends DbSource<PortraitCoverData> {

    private static final String TAG = LogTags.getAppTag("PortraitCoverDbSource");

    private HashMap<String, List<FaceFile>> mJobMap;

    private String[] mPathArray;

    private int mCurrentFaceIndex = 0;

    public PortraitCoverDbSource(Context context) {
        super(context);
    }

    @Override
    public void prepare() {
        release();

        mJobMap = DbUtils.queryNoBeautyFace(mContext);
        mPathArray = new String[mJobMap.size()];
        mJobMap.keySet().toArray(mPathArray);

        mIsDataPrepared = true;
    }

    @Override
    public int readData(PortraitCoverData data) {
        if (data == null) {
            return -3;
        }

        // Returns -2 when prepare has not run or found no paths; -3 is reserved for a null output
        // object.
        boolean jobMapIsEmpty = mJobMap == null || mJobMap.size() == 0;
        boolean pathArrayIsEmpty = mPathArray == null || mPathArray.length == 0;
        if (!mIsDataPrepared || jobMapIsEmpty || pathArrayIsEmpty) {
            GalleryLog.info(TAG, "readData data unprepared.");
            return -2;
        }

        if (mCurrentFaceIndex >= mJobMap.size()) {
            GalleryLog.info(TAG, "No more data.");
            return -1;
        }

        String filepath = mPathArray[mCurrentFaceIndex];
        List<FaceFile> faces = mJobMap.get(filepath);
        int faceNum = faces.size();
        data.setFaceNum(faceNum);
        // The hash is taken from the first face only and used for the whole file.
        String hash = faces.get(0).getHash();
        data.setHash(hash);

        Point[][] points = new Point[faceNum][];
        String[] faceIds = new String[faceNum];
        List<FaceBounder> faceBounders = new ArrayList<>(faceNum);
        // Index i in points, faceIds and faceBounders refers to the same face, so the three stay
        // aligned with the order of the face list.
        for(int i = 0; i < faceNum; i++){
            points[i] = faces.get(i).getLandmarks();
            FaceBounder faceBounder = new FaceBounder();
            faceBounder.setScaleX(faces.get(i).getScaleX());
            faceBounder.setScaleY(faces.get(i).getScaleY());
            faceBounder.setScaleHeight(faces.get(i).getScaleHeight());
            faceBounder.setScaleWidth(faces.get(i).getScaleWidth());
            faceBounders.add(faceBounder);
            faceIds[i] = faces.get(i).getFaceId();
        }

        data.setFaceBounders(faceBounders);
        data.setFaceIds(faceIds);
        data.setFilePath(filepath);
        data.setFacePoints(points);
        // The bitmap is set only when image data could be built; otherwise the caller's object
        // keeps whatever bitmap it already had.
        Optional<ImageData> optionalImageData = buildImageData(filepath, hash, 0);
        if (optionalImageData.isPresent()) {
            data.setBitmap(optionalImageData.get().getBitmap());
        }

        mCurrentFaceIndex++;
        return 0;
    }

    @Override
    public void release() {
        if (mJobMap != null) {
            for (Map.Entry<String, List<FaceFile>> entry : mJobMap.entrySet()) {
                List<FaceFile> faces = entry.getValue();
                faces.clear();
            }
            mJobMap.clear();
        }

        mIsDataPrepared = false;
        mCurrentFaceIndex = 0;
    }
}
