package com.huawei.gallery.photoshare.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.media.database.MergedMedia;

import java.util.List;

/**
 * The receivers that the owner of a shared album invited and that the album does not list as
 * members yet, kept in the gallery database (table no_hw_account) per owner account and shared
 * album, so that the member page can show them until they join.
 */
public class PhotoShareNoHwAccount {
    private static final String TAG = LogTags.getCloudTag("PhotoShareNoHwAccount");
    private static final String TABLE = "no_hw_account";
    private static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();
    private static final String COLUMN_OWNER_ACCOUNT = "ownerAccount";
    private static final String COLUMN_SHARE_ID = "shareId";
    private static final String COLUMN_ACCOUNT = "account";
    private static final String COLUMN_NAME = "name";
    private static final String ALBUM_SELECTION = COLUMN_OWNER_ACCOUNT + " = ? AND " + COLUMN_SHARE_ID + " = ?";

    private final ContentResolver mResolver;

    public PhotoShareNoHwAccount(Context context) {
        mResolver = context.getContentResolver();
    }

    /**
     * Creates the table in the gallery database.
     */
    public static void createOrUpdateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_OWNER_ACCOUNT + " TEXT, " + COLUMN_SHARE_ID + " TEXT, " + COLUMN_ACCOUNT + " TEXT, "
                + COLUMN_NAME + " TEXT)");
    }

    public void insert(String ownerAccount, String shareId, String account, String name) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_OWNER_ACCOUNT, ownerAccount);
        values.put(COLUMN_SHARE_ID, shareId);
        values.put(COLUMN_ACCOUNT, account);
        values.put(COLUMN_NAME, name);
        mResolver.insert(URI, values);
    }

    /**
     * Forgets the receivers of a shared album, those that joined or were removed.
     */
    public void delete(List<ShareReceiverData> receivers, String ownerAccount, String shareId) {
        if (receivers == null) {
            return;
        }
        for (ShareReceiverData receiver : receivers) {
            int count = mResolver.delete(URI, ALBUM_SELECTION + " AND " + COLUMN_ACCOUNT + " = ?",
                    new String[] {ownerAccount, shareId, receiver.getReceiverAcc()});
            GalleryLog.debug(TAG, "delete receiver rows " + count);
        }
    }

    /**
     * Forgets every receiver of a shared album that is gone.
     */
    public void delete(String ownerAccount, String shareId) {
        int count = mResolver.delete(URI, ALBUM_SELECTION, new String[] {ownerAccount, shareId});
        GalleryLog.debug(TAG, "delete album rows " + count);
    }
}
