/*
 * Lets listed third-party apps query and insert through one URI pattern, handing the work to a
 * helper that runs under this provider's own binder identity. query and insert each check the
 * calling uid first: one of its packages must be in LEGAL_CALLER. mLegalCallerCache and
 * mCallingUid speed up that check by remembering the last accepted uid and its package. The
 * caller's identity is cleared only after that check and is restored in finally. Null URIs,
 * refused callers and unmatched URIs get a placeholder: a one-column MatrixCursor with no rows, or
 * Uri.EMPTY.
 */
package com.huawei.gallery.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MeetimeUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class GalleryProviderForThird extends ContentProvider {
    public static final String AUTHORITY = "com.huawei.gallery.providerforthird";

    private static final String TAG = LogTags.getAppTag("GalleryProviderForThird");
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final Set<String> LEGAL_CALLER = new GalleryProviderForThirdLegalCallerSet();

    private static final int QUERY_MEETIME = 1;

    /**
     * Package names already accepted for mCallingUid; cleared whenever a different uid is checked.
     */
    private Set<String> mLegalCallerCache = new CopyOnWriteArraySet<String>();

    private int mCallingUid;

    static {
        // The '*' matches any single path segment, so only a URI with exactly one segment after
        // the fixed prefix maps to QUERY_MEETIME.
        URI_MATCHER.addURI(AUTHORITY, "meetime/*", QUERY_MEETIME);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (uri == null) {
            return new MatrixCursor(new String[] {""});
        }

        if (!isIdentityLegal(Binder.getCallingUid())) {
            GalleryLog.error(TAG, "Identity check failed");
            return new MatrixCursor(new String[] {""});
        }

        // With the caller's identity cleared, permission checks inside the helper see this app
        // instead of the caller; the finally block restores the token even when the helper throws.
        long token = Binder.clearCallingIdentity();
        try {
            switch (URI_MATCHER.match(uri)) {
                case QUERY_MEETIME:
                    // Returns null, not the placeholder cursor, when the helper yields an empty
                    // Optional.
                    return MeetimeUtils.query(getContext(), uri, selectionArgs).orElse(null);
                default:
                    break;
            }
        } finally {
            Binder.restoreCallingIdentity(token);
        }

        return new MatrixCursor(new String[] {""});
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri == null) {
            return Uri.EMPTY;
        }

        if (!isIdentityLegal(Binder.getCallingUid())) {
            GalleryLog.error(TAG, "Identity check failed");
            return Uri.EMPTY;
        }

        long token = Binder.clearCallingIdentity();
        try {
            switch (URI_MATCHER.match(uri)) {
                case QUERY_MEETIME:
                    return MeetimeUtils.insert(getContext(), uri, values);
                default:
                    break;
            }
        } finally {
            Binder.restoreCallingIdentity(token);
        }

        return Uri.EMPTY;
    }

    /**
     * Example: uid A owning a package in LEGAL_CALLER passes its first call, which caches that
     * package and stores A in mCallingUid; the next call from A hits the cache. A call from uid B
     * first empties the cache, so B must pass LEGAL_CALLER on its own.
     */
    private boolean isIdentityLegal(int uid) {
        if (getContext() == null) {
            GalleryLog.error(TAG, "Context is null");
            return false;
        }

        PackageManager pm = getContext().getPackageManager();
        if (pm == null) {
            GalleryLog.error(TAG, "getPackageManager failed");
            return false;
        }

        // getPackagesForUid returns null for a uid with no packages, and such a uid is refused.
        String[] packageNames = pm.getPackagesForUid(uid);
        if (packageNames == null) {
            GalleryLog.error(TAG, "packageName is null");
            return false;
        }

        if (mCallingUid != uid) {
            mLegalCallerCache.clear();
        }

        for (String packageName : packageNames) {
            if (mLegalCallerCache.contains(packageName)) {
                return true;
            }

            if (LEGAL_CALLER.contains(packageName)) {
                mLegalCallerCache.add(packageName);
                mCallingUid = uid;
                return true;
            }
        }

        GalleryLog.debug(TAG, "illegal caller, uid = " + uid);
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
