/*
 * Holds one app-name and cache-directory pair that can be written as a row of the garbage album
 * table. Rows read back from that table use the two-argument constructor. The no-argument
 * constructor starts empty and is filled by the two setters. getKey turns the cache directory into
 * the bucket id that GarbageAlbum uses as its map key.
 */
package huawei.android.hwalbumfilter;

import android.content.ContentValues;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.MyPrinter;

public class Entry implements KVEntry {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getGarbageAlbumTag("Entry"));

    /**
     * Package-private because GarbageAlbum reads appName directly for its tips and names.
     */
    String appName;
    String cacheDir;

    /**
     * Is 0 until setAppName runs and 1 after it; isReady checks this together with cacheDirStatus.
     */
    private int appNameState = 0;

    private int cacheDirStatus = 0;

    public Entry(String appName, String cacheDir) {
        this.appName = appName;
        this.cacheDir = cacheDir;
    }

    /**
     * clear() runs after the delegation, so a default entry ends up with null fields and both
     * states at 0 rather than holding empty strings.
     */
    public Entry() {
        this("", "");
        clear();
    }

    public String toString() {
        return appName + ", cacheDir : " + cacheDir;
    }

    public void setAppName(String appName) {
        this.appName = appName;
        appNameState = 1;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        cacheDirStatus = 1;
    }

    /**
     * Returns true only after both setters have been called; otherwise it logs the entry and
     * returns false.
     */
    public boolean isReady() {
        if (appNameState == 1 && cacheDirStatus == 1) {
            return true;
        } else {
            LOG.e("entry style not right ! " + this.toString());
            return false;
        }
    }

    /**
     * Column keys are the GarbageAlbum constants, so the row matches the projection that
     * QueryEntry reads back.
     */
    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(GarbageAlbum.APP_NAME, appName);
        values.put(GarbageAlbum.CACHE_DIR, cacheDir);
        return values;
    }

    private void clear() {
        appNameState = 0;
        cacheDirStatus = 0;
        appName = null;
        cacheDir = null;
    }

    /**
     * The key comes from cacheDir, not appName, so getEntry can look an entry up by bucket path.
     */
    @Override
    public String getKey() {
        return GalleryUtils.getBucketIdByString(cacheDir);
    }
}
