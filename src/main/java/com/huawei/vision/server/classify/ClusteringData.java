package com.huawei.vision.server.classify;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.hiai.vision.visionkit.face.FaceClusterConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceInfoGroup;
import com.huawei.vision.server.common.FaceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * classification clustering data
 */
public class ClusteringData {
    private static final String UNDERLINE = "_";
    private static final String TAG = "ClusteringData";

    /**
     * Unclustered faces go into group -1 in getConfiguration; clustered faces are keyed by tag
     * string and get a numeric group id from that tag's hashCode.
     */
    private List<FaceInfo> mUnclusteredFaceInfos;
    private Map<String, List<FaceInfo>> mClusteredFaceInfos;
    /**
     * One configuration instance is reused; getConfiguration clears its groups before refilling
     * it.
     */
    private FaceClusterConfiguration mConfiguration = new FaceClusterConfiguration();
    private Map<Integer, String> mGroupTags = new HashMap<>();

    // faceId after hashCode and its groupId
    private Map<String, String> mFaceGroupIds = new HashMap<>();

    // faceId after hashCode, hashCode and real faceId
    private Map<String, String> mHashcodeHashfaceidstr = new HashMap<>();
    private int mClusteredTagNum;
    private int mClusteredFaceNum;
    private int mTagIndex;

    /**
     * set clustered faceInfo
     *
     * @param tempClusteredFaceInfos clustering face infos
     */
    public void setClusteredFaceInfos(Map<String, List<FaceInfo>> tempClusteredFaceInfos) {
        mClusteredFaceInfos = tempClusteredFaceInfos;
    }

    /**
     * set group tag
     *
     * @param tempGroupTags group tags
     */
    public void setGroupTags(HashMap<Integer, String> tempGroupTags) {
        mGroupTags = tempGroupTags;
    }

    public Map<Integer, String> getClusteredTags() {
        return mGroupTags;
    }

    /**
     * get mHashcodestr
     *
     * @return map hashcode hash_faceid
     */
    public Map<String, String> getHashcodeMap() {
        return mHashcodeHashfaceidstr;
    }

    /**
     * get groupId from hashCode face id
     *
     * @param key hashcode
     * @return groupid
     */
    public String getGroupIdFromFaceId(String key) {
        // Returns an empty string when the hashed face id was never loaded by setFaceGroupid.
        return mFaceGroupIds.containsKey(key) ? mFaceGroupIds.get(key) : "";
    }

    /**
     * set unclustered face
     *
     * @param tempUnclusteredFaceInfos clustering face infos
     */
    public void setUnclusteredFaceInfos(List<FaceInfo> tempUnclusteredFaceInfos) {
        mUnclusteredFaceInfos = tempUnclusteredFaceInfos;
    }

    /**
     * @param tempUnclusteredFaceInfos clustering face infos
     */
    public void setPortraitUnclusteredFaceInfos(List<FaceInfo> tempUnclusteredFaceInfos) {
        // A null or empty list returns early and keeps the previous unclustered list, unlike
        // setUnclusteredFaceInfos, which stores whatever it is given.
        if (ListUtil.isEmpty(tempUnclusteredFaceInfos)) {
            return;
        }
        mUnclusteredFaceInfos = tempUnclusteredFaceInfos;
        int size = mUnclusteredFaceInfos.size();
        for (int i = 0; i < size; i++) {
            FaceInfo tempFaceInfo = mUnclusteredFaceInfos.get(i);
            // The caller's FaceInfo objects are changed in place. The new id is String.valueOf of
            // the int hashCode of hash + "_" + old faceId, so it may be negative. This is the same
            // scheme as setFaceGroupid, so both sides produce matching ids.
            String hash = tempFaceInfo.getHash();
            GalleryLog.debug(TAG, "setPortraitUnclusteredFaceInfos hash:" + hash);
            // change old face id to new face id
            String face_id = String.valueOf((hash + UNDERLINE + tempFaceInfo.getFaceId()).hashCode());
            tempFaceInfo.setFaceId(face_id);
            // update new faceinfo
            mUnclusteredFaceInfos.get(i).setFaceId(face_id);
        }
    }

    /**
     * read faceGroup faceid
     *
     * @param faceFileList face file list
     */
    public void setFaceGroupid(List<FaceFile> faceFileList) {
        // Both maps are cleared even when the list is null, so a null list leaves no lookups at
        // all.
        mFaceGroupIds.clear();
        mHashcodeHashfaceidstr.clear();
        if (faceFileList != null) {
            int size = faceFileList.size();
            for (int i = 0; i < size; i++) {
                // Each FaceFile gets the hashed face id written back. Two entries whose
                // "hash_faceid" strings share a hashCode collapse into one key, and the later
                // groupId and string overwrite the earlier ones.
                String hash = faceFileList.get(i).getHash();
                GalleryLog.debug(TAG, "setFaceGroupid hash:" + hash);
                String groupid = faceFileList.get(i).getGroupId();
                String faceid = faceFileList.get(i).getFaceId();
                // change old faceid to new faceid
                String face_id = String.valueOf((hash + UNDERLINE + faceid).hashCode());
                // updata new faceid
                faceFileList.get(i).setFaceId(face_id);
                // mFaceGroupIds contains the faceid after hashCode and groupid
                mFaceGroupIds.put(face_id, groupid);
                // mHashcodeHashfaceidstr contains the hash_faceid and face_id after hashCode
                mHashcodeHashfaceidstr.put(face_id, hash + UNDERLINE + faceid);
            }
        }
    }

    /**
     * Builds one vision-kit group, converting every face in list order.
     */
    private FaceInfoGroup getFaceGroup(int groupId, List<FaceInfo> groupFaces) {
        FaceInfoGroup group = new FaceInfoGroup();
        group.setGroupId(groupId);
        List<com.huawei.hiai.vision.visionkit.face.FaceInfo> faceArray = new ArrayList<>();
        int groupSize = groupFaces.size();
        for (int i = 0; i < groupSize; i++) {
            faceArray.add(getFeatureSet(groupFaces.get(i)));
        }
        group.setFaceInfos(faceArray);
        return group;
    }

    /**
     * The String face id is parsed to int, with 0 as the default passed in. Hashed ids come from
     * int hashCodes, so they fit. Features must not be null, since their length is read directly.
     */
    private com.huawei.hiai.vision.visionkit.face.FaceInfo getFeatureSet(FaceInfo sourceFaceInfo) {
        com.huawei.hiai.vision.visionkit.face.FaceInfo tempFaceInfo =
                new com.huawei.hiai.vision.visionkit.face.FaceInfo();
        tempFaceInfo.setRoll(sourceFaceInfo.getRoll());
        tempFaceInfo.setPitch(sourceFaceInfo.getPitch());
        tempFaceInfo.setYaw(sourceFaceInfo.getYaw());
        tempFaceInfo.setFeatPoss(sourceFaceInfo.getFeatPoss());
        String faceId = sourceFaceInfo.getFaceId();
        tempFaceInfo.setFaceId(Utils.parseIntSafely(faceId, 0));
        // set feature
        float[] features = sourceFaceInfo.getFeatures();
        List<Float> tempFacetures = new ArrayList<>(features.length);
        for (int i = 0; i < features.length; i++) {
            tempFacetures.add(features[i]);
        }
        // change float array to List<Float>
        tempFaceInfo.setFaceFeature(tempFacetures);
        // No body feature is sent; only the face feature list is used.
        tempFaceInfo.setBodyFeature(null);
        return tempFaceInfo;
    }

    /**
     * generate face clustering configuration
     *
     * @return face configuration
     */
    public FaceClusterConfiguration getConfiguration() {
        // Without this clear, each call would append duplicate groups to the reused configuration.
        mConfiguration.clearGroups();

        // add unknown
        if (mUnclusteredFaceInfos != null) {
            FaceInfoGroup faceInfoGroup = getFaceGroup(-1, mUnclusteredFaceInfos);
            mConfiguration.addFaceInfoGroup(faceInfoGroup);
            GalleryLog.debug(TAG, "add group groupId=-1, size="
                    + mUnclusteredFaceInfos.size());
        }

        // add clustered
        if (mClusteredFaceInfos != null) {
            for (Map.Entry<String, List<FaceInfo>> entry : mClusteredFaceInfos.entrySet()) {
                String key = entry.getKey();
                List<FaceInfo> value = entry.getValue();
                int hashCode = key.hashCode();
                // Math.abs(Integer.MIN_VALUE) is still Integer.MIN_VALUE, so that one value stays
                // negative. Every other key maps to a value of 0 or more, so a clustered id can
                // never be -1. Keys with hashCodes -5 and 5 both get group 5.
                if (hashCode == Integer.MIN_VALUE) {
                    hashCode = Integer.MIN_VALUE;
                } else {
                    hashCode = Math.abs(key.hashCode());
                }
                GalleryLog.debug(TAG, "add group groupId=" + hashCode + ", size=" + value.size());
                // Maps the numeric group id back to the tag string. This map is never cleared
                // here, so entries build up across calls, and two keys with the same group id keep
                // only the last tag.
                mGroupTags.put(hashCode, key);
                FaceInfoGroup faceInfoGroup = getFaceGroup(hashCode, value);
                mConfiguration.addFaceInfoGroup(faceInfoGroup);
            }
        }
        return mConfiguration;
    }

    /**
     * get clustered tag number
     *
     * @return tag number
     */
    public int getClusteredTagNum() {
        return mClusteredTagNum;
    }

    /**
     * set clustered tag number
     *
     * @param tagNum tag number
     */
    public void setClusteredTagNum(int tagNum) {
        mClusteredTagNum = tagNum;
    }

    /**
     * clustered faces number
     *
     * @return face number
     */
    public int getClusteredFaceNum() {
        return mClusteredFaceNum;
    }

    /**
     * clustered faces number
     *
     * @param faceNum face number
     */
    public void setClusteredFaceNum(int faceNum) {
        mClusteredFaceNum = faceNum;
    }

    /**
     * set tag index
     *
     * @param tagIndex index
     */
    public void setTagIndex(int tagIndex) {
        mTagIndex = tagIndex;
    }

    /**
     * get tag index
     *
     * @return index
     */
    public int getTagIndex() {
        return mTagIndex;
    }
}
