/*
 * Mutable holder for one location analysis row: an id, the poi, aoi and business-area strings,
 * their first variants and the first poi and aoi categories, a status, a version and an insert
 * flag. CODE_ constants name fail, need-analyze and success values. CURRENT_VERSION equals
 * VERSION_10002. Only getPoi and the setters move data in and out, so a new field needs its own
 * accessor pair.
 */
package com.huawei.gallery.media;

public class LocationMediaResult {
    public static final int CODE_FAIL = -1;
    public static final int CODE_NEED_ANALYZE = 0;
    public static final int CODE_SUCCESS = 1;
    public static final int CURRENT_VERSION = 10002;
    public static final int VERSION_10000 = 10000;
    public static final int VERSION_10001 = 10001;
    public static final int VERSION_10002 = 10002;
    private String mAoi;
    private String mBusinessArea;
    private String mFirstAoi;
    private String mFirstAoiCategory;
    private String mFirstBusinessArea;
    private String mFirstPoi;
    private String mFirstPoiCategory;
    private int mId;
    /**
     * Starts at 0, the same value as CODE_NEED_ANALYZE, until setLocationStatus is called.
     */
    private int mLocationStatus;
    private String mPoi;
    /**
     * Starts at 0, below every VERSION_ constant, until setVersion is called.
     */
    private int mVersion;
    /**
     * Defaults to false; unlike the other fields it has no m prefix, and its getter is isInsert().
     */
    private boolean isInsert;

    public int getId() {
        return this.mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getPoi() {
        return this.mPoi;
    }

    public int getLocationStatus() {
        return this.mLocationStatus;
    }

    public void setLocationStatus(int mLocationStatus) {
        this.mLocationStatus = mLocationStatus;
    }

    public void setPoi(String poi) {
        this.mPoi = poi;
    }

    public String getAoi() {
        return this.mAoi;
    }

    public void setAoi(String aoi) {
        this.mAoi = aoi;
    }

    public String getBusinessArea() {
        return this.mBusinessArea;
    }

    public void setBusinessArea(String businessArea) {
        this.mBusinessArea = businessArea;
    }

    public String getFirstAoi() {
        return this.mFirstAoi;
    }

    public void setFirstAoi(String firstAoi) {
        this.mFirstAoi = firstAoi;
    }

    public String getFirstPoi() {
        return this.mFirstPoi;
    }

    public void setFirstPoi(String firstPoi) {
        this.mFirstPoi = firstPoi;
    }

    public String getFirstBusinessArea() {
        return this.mFirstBusinessArea;
    }

    public void setFirstBusinessArea(String firstBusinessArea) {
        this.mFirstBusinessArea = firstBusinessArea;
    }

    public boolean isInsert() {
        return this.isInsert;
    }

    public void setInsert(boolean insert) {
        this.isInsert = insert;
    }

    public int getVersion() {
        return this.mVersion;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

    public String getFirstPoiCategory() {
        return this.mFirstPoiCategory;
    }

    public void setFirstPoiCategory(String firstPoiCategory) {
        this.mFirstPoiCategory = firstPoiCategory;
    }

    public String getFirstAoiCategory() {
        return this.mFirstAoiCategory;
    }

    public void setFirstAoiCategory(String firstAoiCategory) {
        this.mFirstAoiCategory = firstAoiCategory;
    }
}
