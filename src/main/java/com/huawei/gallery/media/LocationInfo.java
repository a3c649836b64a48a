package com.huawei.gallery.media;

/**
 * A named place near a photo (a point or area of interest, or a business area) with its
 * categories, from big to small. Stored as JSON in t_location_analyze, so the field names are the
 * JSON keys.
 */
public class LocationInfo {
    private String title;
    private String bigCategory;
    private String midCategory;
    private String subCategory;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBigCategory() {
        return bigCategory;
    }

    public void setBigCategory(String bigCategory) {
        this.bigCategory = bigCategory;
    }

    public String getMidCategory() {
        return midCategory;
    }

    public void setMidCategory(String midCategory) {
        this.midCategory = midCategory;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }
}
