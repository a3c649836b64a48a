/*
 * Maps garbage album rows to NickEntry objects from the nick_name and nick_dir columns, and skips
 * any row where either value is empty.
 */
package com.huawei.android.hwalbumfilter;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.gallery.media.GalleryDatabaseUtils;

import java.util.Optional;

final class NickEntryQuery implements GalleryDatabaseUtils.QueryContent<NickEntry> {
    static final int INDEX_NICK_DIR = 1;
    static final int INDEX_NICK_NAME = 0;

    NickEntryQuery() {
    }

    public Uri getUri() {
        return GarbageAlbum.URI;
    }

    public String[] getProjections() {
        return new String[]{"nick_name", "nick_dir"};
    }

    public Optional<NickEntry> createObjectByCursor(Cursor cursor) {
        if (cursor == null) {
            return Optional.empty();
        }
        // Index 0 is nick_name and 1 is nick_dir, per getProjections, the same values as
        // INDEX_NICK_NAME and INDEX_NICK_DIR.
        String nickName = cursor.getString(0);
        String nickDir = cursor.getString(1);
        if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(nickDir)) {
            return Optional.empty();
        }
        return Optional.ofNullable(new NickEntry(nickName, nickDir));
    }
}
