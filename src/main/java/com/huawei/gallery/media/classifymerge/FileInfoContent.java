/*
 * Turns gallery media rows at a caller-given URI into ClassifyFileDataAdapter objects, reading
 * them with GalleryMediaConstants' projection.
 */
package com.huawei.gallery.media.classifymerge;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.gallery.data.ClassifyFileDataAdapter;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaConstants;
import com.huawei.gallery.photoshare.cloudsdk.CloudDataConverter;
import com.huawei.gallery.photoshare.homestorage.HdcDataConverter;

import java.util.Optional;

public final class FileInfoContent implements GalleryDatabaseUtils.QueryContent<ClassifyFileDataAdapter> {
    private Uri mUri;

    FileInfoContent(Uri uri) {
        mUri = uri;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public String[] getProjections() {
        return GalleryMediaConstants.getProjections();
    }

    @Override
    public Optional<ClassifyFileDataAdapter> createObjectByCursor(Cursor cursor) {
        if (cursor == null) {
            return Optional.empty();
        }
        GalleryMedia media = new GalleryMedia(cursor);
        ClassifyFileDataAdapter fileInfo;
        // A non-empty uniqueId in the cloud values puts the cloud converter's result in the first
        // adapter argument; otherwise HdcDataConverter's result goes in the second, and the other
        // argument is null.
        if (!TextUtils.isEmpty(media.getCloudValues()
                .getAsString("uniqueId"))) {
            fileInfo = new ClassifyFileDataAdapter(CloudDataConverter.getFileInfo(media.getValues()),
                    null);
        } else {
            fileInfo = new ClassifyFileDataAdapter(null,
                    HdcDataConverter.getFileInfo(media.getValues()));
        }
        // Columns are looked up by name, so the projection must include thumbType and
        // local_media_id; getColumnIndex gives -1 for a missing column.
        fileInfo.setThumbType(cursor.getInt(cursor.getColumnIndex(
                "thumbType")));
        fileInfo.setLocalMediaId(cursor.getInt(cursor.getColumnIndex(
                "local_media_id")));
        // Always present once the cursor is non-null.
        return Optional.ofNullable(fileInfo);
    }
}
