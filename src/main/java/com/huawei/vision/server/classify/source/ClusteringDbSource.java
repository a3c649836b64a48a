/*
 * Feeds face clustering with data read from the gallery database. prepare loads every face not yet
 * clustered as FaceInfo, plus counts of new unclustered faces and unclassified images. readData
 * then pages through already clustered faces tag by tag, alongside the full unclustered list.
 * getUnclusteredFaceInfos hands out the unclustered list whole in force mode or in slices
 * otherwise, with mTagIndex and mFaceIndex as cursors that release and prepare reset. Static
 * helpers convert face rows to FaceInfo and build face group info from stored tag centers.
 */
package com.huawei.vision.server.classify.source;

import android.content.Context;
import android.database.Cursor;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.gallery.feature.galleryvision.basemodel.TagFile;
import com.huawei.gallery.feature.galleryvision.utils.DataConvert;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.hiai.vision.visionkit.face.FaceGroupInfo;
import com.huawei.vision.server.classify.ClusteringData;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.common.FaceInfo;
import com.huawei.vision.server.common.source.DbSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusteringDbSource extends DbSource<ClusteringData> {
    private static final String TAG = "ClusteringDbSource";

    private static final int CLUSTER_MAX_NEW_FACE_NUM = 200;

    private static final int CLUSTER_TAG_NUM_MAX = 100;

    private static final int CLUSTER_MAX_ONE_LOOP = 3000;

    /**
     * Filled by prepare and cleared by release; readData and force mode pass this same list object
     * out, so callers share it.
     */
    private final List<FaceInfo> mUnclusteredFaceInfos = new ArrayList<>();

    /**
     * Count taken from the database, separate from the loaded list size; it drives
     * allFacesClustered and hasEnoughUnclusteredData.
     */
    private int mUnclusteredNewFaceNum;

    private int mUnclassifiedImageNum;

    /**
     * Index of the first clustered tag to read next; readData moves it forward by the number of
     * tags returned.
     */
    private int mTagIndex = 0;

    private int mFaceIndex = 0;

    public ClusteringDbSource(Context context) {
        super(context);
    }

    public boolean allFacesClustered() {
        return mUnclusteredNewFaceNum <= 0;
    }

    public boolean hasEnoughUnclusteredData() {
        // Force mode clusters whatever is pending; otherwise at least 200 new unclustered faces
        // are needed.
        if (mIsForceMode) {
            return true;
        } else {
            return mUnclusteredNewFaceNum >= CLUSTER_MAX_NEW_FACE_NUM;
        }
    }

    public boolean hasUnclassifiedImage() {
        return mUnclassifiedImageNum > 0;
    }

    @Override
    public void cleanTask() {
        DbUtils dbUtils = mDbUtils;
        dbUtils.cleanDeletedRecord();
        mDbUtils.cleanFaceRecord();
        mDbUtils.cleanTagRecord();
    }

    public List<FaceInfo> getUnclusteredFaceInfos(boolean isForceMode, int faceNum) {
        // Before prepare, or after release, an empty list is returned instead of the loaded faces.
        if (!mIsDataPrepared) {
            GalleryLog.warning(TAG, "getUnclusteredFaceInfos data unprepared");
            return new ArrayList<>();
        }
        if (isForceMode) {
            return mUnclusteredFaceInfos;
        } else {
            List<FaceInfo> infos = new ArrayList<>();
            // The slice ends at the smaller of mFaceIndex + faceNum and the list size: with 250
            // faces and faceNum 100, calls return 100, 100 and 50 faces, then empty lists until
            // prepare or release resets mFaceIndex.
            int endindex = mFaceIndex + faceNum < mUnclusteredFaceInfos.size()
                    ? mFaceIndex + faceNum
                    : mUnclusteredFaceInfos.size();
            for (int curridx = mFaceIndex; curridx < endindex; curridx++) {
                infos.add(mUnclusteredFaceInfos.get(curridx));
            }
            mFaceIndex += infos.size();
            return infos;
        }
    }

    @Override
    public void prepare() {
        // release runs first so a repeated prepare does not append the faces a second time and
        // both cursors start at 0.
        release();
        List<FaceFile> unclusteredFaceFiles = mDbUtils
                .allClusterQueryUnClusteredFaceFileData(mIsForceMode);
        mTagIndex = 0;
        for (int faceIdx = 0, size = unclusteredFaceFiles.size(); faceIdx < size; faceIdx++) {
            FaceInfo faceInfo = buildFaceInfo(unclusteredFaceFiles.get(faceIdx));
            mUnclusteredFaceInfos.add(faceInfo);
        }
        mUnclusteredNewFaceNum = DbUtils.getCountFaceUnCluster(mContext);
        mUnclassifiedImageNum = DbUtils.getUnclassifiedImageCount(mContext);
        GalleryLog.info(TAG, "mUnclusteredNewFaceNum = " + mUnclusteredNewFaceNum
                + ", mUnclassifiedImageNum = " + mUnclassifiedImageNum + ", unclusteredTotalFace = "
                + unclusteredFaceFiles.size());
        mIsDataPrepared = true;
    }

    @Override
    public void release() {
        mUnclusteredFaceInfos.clear();
        mTagIndex = 0;
        mFaceIndex = 0;
        mIsDataPrepared = false;
    }

    @Override
    public int readData(ClusteringData data) {
        // Return codes: -3 for null data, -5 before prepare, -2 when no unclustered face exists,
        // -1 when this page is the last one and 0 when more clustered tags may remain.
        if (data == null) {
            return -3;
        }
        if (!mIsDataPrepared) {
            GalleryLog.warning(TAG, "readData data unprepared.");
            return -5;
        }
        if (mUnclusteredFaceInfos.size() == 0) {
            GalleryLog.info(TAG, "No unclustered data");
            return -2;
        }
        HashMap<String, List<FaceFile>> clusteredFacesData = new HashMap<>();
        // Passes the tag cursor, the 100-tag page size and the 3000-face limit; the map is filled
        // with faces grouped per tag key, and the return value is taken as the face count.
        int totalFaceNum = mDbUtils.queryClusteredData(mTagIndex, CLUSTER_TAG_NUM_MAX,
                clusteredFacesData, CLUSTER_MAX_ONE_LOOP);
        int clsTagNum = clusteredFacesData.size();
        mTagIndex += clsTagNum;
        HashMap<String, List<FaceInfo>> clsData = convert2FaceInfo(clusteredFacesData);
        GalleryLog.info(TAG, "readData: clustered face num = " + totalFaceNum
                + ", clustered tag num = " + clsTagNum + ", tag index = " + mTagIndex);
        data.setUnclusteredFaceInfos(mUnclusteredFaceInfos);
        data.setClusteredFaceInfos(clsData);
        data.setClusteredTagNum(clsTagNum);
        data.setClusteredFaceNum(totalFaceNum);
        data.setTagIndex(mTagIndex);
        // A page below both limits is taken as the last: 80 tags with 1500 faces returns -1, while
        // a full 100 tags or 3000 faces returns 0, so the caller reads again from the advanced
        // mTagIndex.
        if (totalFaceNum < CLUSTER_MAX_ONE_LOOP && clsTagNum < CLUSTER_TAG_NUM_MAX) {
            return -1;
        }
        return 0;
    }

    private static FaceInfo buildFaceInfo(FaceFile faceFile) {
        FaceInfo faceInfo = new FaceInfo();
        faceInfo.setFaceId(faceFile.getFaceId());
        faceInfo.setFeatures(faceFile.getFeatures());
        faceInfo.setHash(faceFile.getHash());
        faceInfo.setFeatPoss(faceFile.getFeatPoss());
        faceInfo.setBodyFeatures(faceFile.getBodyFeatures());
        faceInfo.setPitch(faceFile.getPitch());
        faceInfo.setRoll(faceFile.getRoll());
        faceInfo.setYaw(faceFile.getYaw());
        faceInfo.setTotalFace(faceFile.getTotalFace());
        return faceInfo;
    }

    public static HashMap<String, List<FaceInfo>> convert2FaceInfo(
            Map<String, List<FaceFile>> cltdata) {
        HashMap<String, List<FaceInfo>> result = new HashMap<>();
        // A null map gives an empty result; otherwise every tag key keeps its faces in the same
        // order.
        if (cltdata == null) {
            GalleryLog.debug(TAG, "convert2FaceInfo cltdata is null");
            return result;
        }
        Set<Map.Entry<String, List<FaceFile>>> entrySet = cltdata.entrySet();
        for (Map.Entry<String, List<FaceFile>> data: entrySet) {
            List<FaceFile> currentTagFaceFiles = data.getValue();
            int size = currentTagFaceFiles.size();
            List<FaceInfo> faceInfos = new ArrayList<>();
            for (int idx = 0; idx < size; idx++) {
                FaceInfo faceInfo = buildFaceInfo(currentTagFaceFiles.get(idx));
                faceInfos.add(faceInfo);
            }
            result.put(data.getKey(), faceInfos);
        }
        return result;
    }

    public static List<FaceInfo> convert2FaceInfo(List<FaceFile> unclusterdata) {
        if (unclusterdata == null) {
            return new ArrayList<>(0);
        }
        List<FaceInfo> faceInfos = new ArrayList<>(unclusterdata.size());
        for (int idx = 0, size = unclusterdata.size(); idx < size; idx++) {
            FaceInfo faceInfo = buildFaceInfo(unclusterdata.get(idx));
            faceInfos.add(faceInfo);
        }
        return faceInfos;
    }

    public static HashMap<Integer, FaceGroupInfo> getClusteredData(Context context,
            HashMap<Integer, String> faceIdsMapTagId) {
        HashMap<Integer, FaceGroupInfo> faceGroupInfoHashMap = new HashMap<>();
        if (context == null || faceIdsMapTagId == null) {
            return faceGroupInfoHashMap;
        }
        try (Cursor cursor = context.getContentResolver().query(TagFile.URI,
                TagFile.getProjection(), "center_features is NOT NULL AND LENGTH(center_features) != 0 ",
                null, null)) {
            if (cursor == null) {
                return faceGroupInfoHashMap;
            }
            while (cursor.moveToNext()) {
                String tagStr = cursor
                        .getString(cursor.getColumnIndex("tag_id"));
                // The group id is the absolute hash of the tag id; Integer.MIN_VALUE has no
                // positive counterpart and stays negative. Tags whose hashes map to the same id
                // overwrite each other in both maps.
                int groupId = tagStr.hashCode() == Integer.MIN_VALUE ? Integer.MIN_VALUE
                        : Math.abs(tagStr.hashCode());
                // The tag is recorded here before the feature length check, so tags skipped below
                // still appear in faceIdsMapTagId.
                faceIdsMapTagId.put(groupId, tagStr);
                byte[] centerFeatures = cursor
                        .getBlob(cursor.getColumnIndex("center_features"));
                float[] featureArray = DataConvert.getFloat(centerFeatures);
                // Center features must decode to exactly 256 floats; any other length is reported
                // and the tag gets no group info.
                if (featureArray.length != 256) {
                    GalleryLog.warnToDfs("VISION_SERVICE", TAG,
                            "wrong center Features, tagId:" + tagStr);
                    continue;
                }
                // The face count of a group is the number of face rows carrying this tag id, which
                // costs one extra query per tag.
                int faceNum = GalleryDatabaseUtils.queryCount(context.getContentResolver(),
                        FaceFile.URI, "tag_id = ?", new String[] {
                                tagStr
                        });
                FaceGroupInfo faceGroupInfo = new FaceGroupInfo();
                faceGroupInfo.setFaceNum(faceNum);
                faceGroupInfo.setGroupId(groupId);
                faceGroupInfo.setCenterFeature(DataConvert.getListFromArray(featureArray));
                faceGroupInfoHashMap.put(groupId, faceGroupInfo);

            }
        }
        return faceGroupInfoHashMap;
    }
}
