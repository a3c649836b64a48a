/*
 * Holds a nickname and its directory as one garbage album row. It works the same way as Entry:
 * setters mark each field as set, isReady needs both, getValues builds the insert row, and getKey
 * gives the bucket id of nickDir.
 */
package huawei.android.hwalbumfilter;

import android.content.ContentValues;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.MyPrinter;

public class NickEntry implements KVEntry {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getGarbageAlbumTag("Entry"));

    String nickName;

    String nickDir;

    /**
     * Is 0 until setNickName runs and 1 after it; isReady also requires nickDirStatus to be 1.
     */
    private int nickNameState = 0;

    private int nickDirStatus = 0;

    public NickEntry(String nickName, String nickDir) {
        this.nickName = nickName;
        this.nickDir = nickDir;
    }

    /**
     * The fields end up null with both states at 0, because clear() overwrites the empty strings
     * passed to the delegated constructor.
     */
    public NickEntry() {
        this("", "");
        clear();
    }

    public String toString() {
        return nickName + ", nickDir : " + nickDir;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        nickNameState = 1;
    }

    public void setNickDir(String nickDir) {
        this.nickDir = nickDir;
        nickDirStatus = 1;
    }

    /**
     * Logs and returns false unless both setters have been called.
     */
    public boolean isReady() {
        if (nickNameState == 1 && nickDirStatus == 1) {
            return true;
        } else {
            LOG.e("entry style not right ! " + this.toString());
            return false;
        }
    }

    private void clear() {
        nickNameState = 0;
        nickDirStatus = 0;
        nickName = null;
        nickDir = null;
    }

    /**
     * The bucket id of nickDir is the key getNickEntry matches against, so the directory is what
     * is looked up, not the name.
     */
    @Override
    public String getKey() {
        return GalleryUtils.getBucketIdByString(nickDir);
    }

    /**
     * The column names must match the QueryNickEntry projection so that inserted rows can be read
     * back.
     */
    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(GarbageAlbum.NICK_NAME, nickName);
        values.put(GarbageAlbum.NICK_DIR, nickDir);
        return values;
    }

}
