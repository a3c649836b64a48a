/*
 * Holds one nickname and the directory it labels. It is keyed by that directory's bucket id and
 * written as two table columns. An entry is either built whole or built empty and filled through
 * the setters, and isReady reports whether both fields were set.
 */
package com.huawei.android.hwalbumfilter;

import android.content.ContentValues;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.MyPrinter;

public class NickEntry implements KVEntry {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getGarbageAlbumTag("Entry"));
    private static final int READY = 1;
    private static final int UNREADY = 0;
    String nickDir;
    /**
     * The setters store the literal 1, which equals READY.
     */
    private int mNickDirStatus = UNREADY;
    private int mNickNameState = UNREADY;
    String nickName;

    public NickEntry(String name, String dir) {
        this.nickName = name;
        this.nickDir = dir;
    }

    /**
     * Ends with both fields null and both states UNREADY, ready to be filled by the setters.
     */
    public NickEntry() {
        this("", "");
        clear();
    }

    public String toString() {
        return this.nickName + ", nickDir : " + this.nickDir;
    }

    public void setNickName(String name) {
        this.nickName = name;
        this.mNickNameState = 1;
    }

    public void setNickDir(String dir) {
        this.nickDir = dir;
        this.mNickDirStatus = 1;
    }

    /**
     * True only after both setters have run since construction or clear; otherwise logs the entry
     * and returns false.
     */
    public boolean isReady() {
        if (this.mNickNameState == 1 && this.mNickDirStatus == 1) {
            return true;
        }
        LOG.e("entry style not right ! " + toString());
        return false;
    }

    private void clear() {
        this.mNickNameState = UNREADY;
        this.mNickDirStatus = UNREADY;
        this.nickName = null;
        this.nickDir = null;
    }

    public String getKey() {
        return GalleryUtils.getBucketIdByString(this.nickDir);
    }

    /**
     * Only nick_name and nick_dir are written; other table columns stay unset.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(GarbageAlbum.ColumnName.NICK_NAME, this.nickName);
        values.put(GarbageAlbum.ColumnName.NICK_DIR, this.nickDir);
        return values;
    }
}
