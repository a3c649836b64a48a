/*
 * Holds the fields of one story album as plain get and set pairs, with no validation and no link
 * to the database. The dates taken are kept as strings, and the cover and type as ints, exactly as
 * they were set. A field that was never set reads as null for a string and 0 for an int, except
 * the cluster type.
 */
package com.huawei.gallery.feature.story;

public class StoryAlbumInfo {
    private String mStoryAlbumName;
    private int mStoryAlbumScene;
    private String mStoryAlbumMinDateTaken;
    private String mStoryAlbumMaxDateTaken;
    private String mProjectId;
    /**
     * May stay null; getClusterType hides that from readers.
     */
    private ClusterType mClusterType;
    private String mClusterCode;
    private int mCoverId;
    private int mStoryAlbumType;

    public String getStoryAlbumName() {
        return mStoryAlbumName;
    }

    public void setStoryAlbumName(String name) {
        mStoryAlbumName = name;
    }

    public int getStoryAlbumScene() {
        return mStoryAlbumScene;
    }

    public void setStoryAlbumScene(int scene) {
        mStoryAlbumScene = scene;
    }

    public String getStoryAlbumMinDateTaken() {
        return mStoryAlbumMinDateTaken;
    }

    public void setStoryAlbumMinDateTaken(String minDateTaken) {
        mStoryAlbumMinDateTaken = minDateTaken;
    }

    public String getStoryAlbumMaxDateTaken() {
        return mStoryAlbumMaxDateTaken;
    }

    public void setStoryAlbumMaxDateTaken(String maxDateTaken) {
        mStoryAlbumMaxDateTaken = maxDateTaken;
    }

    public void setStoryAlbumProjectId(String projectId) {
        mProjectId = projectId;
    }

    public String getStoryAlbumProjectId() {
        return mProjectId;
    }

    public int getStoryAlbumType() {
        return mStoryAlbumType;
    }

    public void setStoryAlbumType(int type) {
        mStoryAlbumType = type;
    }

    public String getClusterCode() {
        return mClusterCode;
    }

    public void setClusterCode(String clusterCode) {
        mClusterCode = clusterCode;
    }

    public int getCoverId() {
        return mCoverId;
    }

    public void setCoverId(int coverId) {
        mCoverId = coverId;
    }

    public ClusterType getClusterType() {
        // Maps an unset or null cluster type to ClusterType.NONE, so this getter never returns
        // null, while setClusterType(null) still stores null.
        return mClusterType == null ? ClusterType.NONE : mClusterType;
    }

    public void setClusterType(ClusterType clusterType) {
        mClusterType = clusterType;
    }
}
