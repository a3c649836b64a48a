/*
 * Exposes the clone handlers through a content provider. call() tries the backup handler first and
 * asks the restore handler only when the backup result is an empty bundle. openFile hands file
 * requests to the restore handler. Query, insert, update, delete and getType are inert stubs that
 * return null, an empty string or zero.
 */
package com.huawei.gallery.fullclone.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.huawei.gallery.util.SafeBundle;

public class FullCloneDataProvider extends ContentProvider {
    @Override
    public Bundle call(String method, String stage, Bundle extras) {
        SafeBundle safeBundle = new SafeBundle(extras);
        Bundle backupResult = FullCloneBackupHandler.handle(
                getContext(), method, stage, safeBundle);
        // A non-empty backup result returns at once. Calls such as backup_start with stage
        // "backup" return empty and so also reach the restore handler, which ignores that stage.
        if (!backupResult.isEmpty()) {
            return backupResult;
        }
        Bundle restoreResult = FullCloneRestoreHandler.handle(
                getContext(), method, stage, safeBundle);
        if (!new SafeBundle(restoreResult).isEmpty()) {
            return restoreResult;
        }
        return new Bundle();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Returns null for any uri other than the rename_files path, or when the file cannot be
        // prepared.
        return FullCloneRestoreHandler.handleFiles(getContext(), uri, mode);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
