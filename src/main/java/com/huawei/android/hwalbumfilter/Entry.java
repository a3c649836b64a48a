/*
 * Describes one app's cache directory as a row. getKey derives a string bucket id from the
 * directory, and getValues builds ContentValues with the app name, the directory, type 1 and the
 * directory's integer bucket id. Each field has its own ready flag that only setAppName and
 * setCacheDir set, so isReady is true only after both setters have run, even when values came in
 * through the two-argument constructor.
 */
package com.huawei.android.hwalbumfilter;

import android.content.ContentValues;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.MyPrinter;

public class Entry implements KVEntry {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getGarbageAlbumTag("Entry"));
    private static final int READY = 1;
    private static final int UNREADY = 0;
    public String appName;
    private int mAppNameState;
    private int mCacheDirStatus;
    public String cacheDir;

    public Entry(String appName, String cacheDir) {
        this.mAppNameState = 0;
        this.mCacheDirStatus = 0;
        this.appName = appName;
        this.cacheDir = cacheDir;
    }

    public Entry() {
        this("", "");
        // Leaves both fields null and both flags unready, so callers must fill the entry through
        // the setters.
        clear();
    }

    public String toString() {
        return this.appName + ", cacheDir : " + this.cacheDir;
    }

    public void setAppName(String appName) {
        this.appName = appName;
        this.mAppNameState = READY;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        this.mCacheDirStatus = READY;
    }

    public boolean isReady() {
        if (this.mAppNameState == READY && this.mCacheDirStatus == READY) {
            return true;
        }
        // A not-ready entry is logged as an error with its current values before false is
        // returned.
        LOG.e("entry style not right ! " + toString());
        return false;
    }

    public String getKey() {
        return GalleryUtils.getBucketIdByString(this.cacheDir);
    }

    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("app_name", this.appName);
        values.put("cache_dir", this.cacheDir);
        values.put("type", Integer.valueOf(1));
        values.put("relative_bucket_id", Integer.valueOf(GalleryUtils.getBucketId(this.cacheDir)));
        return values;
    }

    private void clear() {
        this.mAppNameState = UNREADY;
        this.mCacheDirStatus = UNREADY;
        this.appName = null;
        this.cacheDir = null;
    }
}
