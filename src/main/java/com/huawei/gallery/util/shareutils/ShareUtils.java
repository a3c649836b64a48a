/*
 * Builds the Intent the gallery hands to the system share flow from a MediaInfoExtractor
 * selection, and answers small questions about items being shared. generateIntentForShare checks
 * its inputs and hands off to TvUtils when ProductShape.isHomeVision() holds. Otherwise it builds
 * a common intent carrying counts, size and content-provider URIs, then fills it in one of three
 * ways: album share or item share when the extractor reports massive support, or a legacy path
 * that puts every URI in the intent. Whether the share package supports massive share is read once
 * from its manifest metadata and cached in static flags set by init. The item and album paths
 * stash the selection through ShareHelper under a key that is also written into the intent.
 */
package com.huawei.gallery.util.shareutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.InstantShareUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.data.MediaInfoExtractor;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.TvUtils;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ShareUtils {
    public static final String CALLED_FROM_GALLERY = "called-from-gallery";
    public static final String CALLED_WHEN_SCREEN_LOCKED = "called-when-screen-locked";
    public static final int DATABASE_VERSION = 8;
    /**
     * Same value as the literal 500 threshold in updateIntentForItemShare, above which item URIs
     * are left out of the intent.
     */
    public static final int DIRECT_SHARE_LIMIT = 500;
    public static final String DISPLAY_ID = "display-id";
    public static final int DISTRIBUTE_SHARE_LIMIT = 400;
    public static final String HW_SHARE_PACKAGE_NAME = "com.huawei.android.instantshare";
    public static final int HOME_VISION_SHARE_LIMIT = 500;
    private static final String KEY_ALBUM_ITEMS_COUNT_URI = "KEY_ALBUM_ITEMS_COUNT_URI";
    private static final String KEY_ALBUM_ITEMS_URI = "KEY_ALBUM_ITEMS_URI";
    public static final String KEY_ALBUM_SHARE_KEY = "KEY_ALBUM_SHARE_KEY";
    public static final String KEY_IS_ALBUM_SHARE = "KEY_IS_ALBUM_SHARE";
    public static final String KEY_IS_DISTRIBUTE_SHARE = "KEY_IS_DISTRIBUTE_SHARE";
    public static final String KEY_IS_URI_SHARE = "KEY_IS_URI_SHARE";
    private static final String KEY_ITEM_MIME_TYPE_LIST = "KEY_ITEM_MIME_TYPE_LIST";
    private static final String KEY_ITEM_ORIENTATION_LIST = "KEY_ITEM_ORIENTATION_LIST";
    public static final String KEY_MAX_SHARE_COUNT = "KEY_MAX_SHARE_COUNT";
    public static final String KEY_MEDIA_SET_PATH = "KEY_MEDIA_SET_PATH";
    private static final String KEY_SELECTED_ALBUMS_URI = "KEY_SELECTED_ALBUMS_URI";
    private static final String KEY_SELECTED_COUNT = "KEY_SELECTED_COUNT";
    private static final String KEY_SELECTED_IMAGE_COUNT = "KEY_SELECTED_IMAGE_COUNT";
    private static final String KEY_SELECTED_ITEMS_URI = "KEY_SELECTED_ITEMS_URI";
    private static final String KEY_SELECTED_ITEM_ADDRESS = "KEY_SELECTED_ITEM_ADDRESS";
    private static final String KEY_SELECTED_SIZE = "KEY_SELECTED_SIZE";
    private static final String KEY_SELECTED_VIDEO_COUNT = "KEY_SELECTED_VIDEO_COUNT";
    public static final String MASSIVE_SHARE_METADATA_KEY = "hwshare.support_massive_files";
    public static final int SHARE_LIMIT_EXCEED_NUM = 25000;
    private static final String TAG = LogTags.getAppTag(ShareUtils.class.getSimpleName());
    /**
     * Read without a lock in isMassiveShareSupported and set only inside the synchronized init, so
     * a true value means the metadata lookup has already run once.
     */
    private static volatile boolean sIsInitialized = false;
    /**
     * Written before the volatile sIsInitialized is set, so a thread that sees that flag as true
     * also sees this value.
     */
    private static boolean sIsMassiveShareSupported = false;

    private ShareUtils() {
    }

    /**
     * A null context returns before the flag is set, so a later call tries again. A missing share
     * package leaves support false but still marks the lookup as done, so it is never retried.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        // The trace section begins after the null check, so every beginSection here is paired with
        // the endSection below.
        TraceControllerUtils.beginSection("ShareUtils.init");
        if (!sIsInitialized) {
            GalleryLog.debug(TAG, "init: " + context);
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(HW_SHARE_PACKAGE_NAME, PackageManager.GET_META_DATA);
                // All three checks must pass: a metadata bundle exists, the key is present, and
                // its boolean value is true. A key holding a non-boolean reads as the false
                // default.
                sIsMassiveShareSupported = applicationInfo.metaData != null && applicationInfo.metaData.containsKey(MASSIVE_SHARE_METADATA_KEY) && applicationInfo.metaData.getBoolean(MASSIVE_SHARE_METADATA_KEY, false);
            } catch (PackageManager.NameNotFoundException e) {
                GalleryLog.debug(TAG, "Failed to get share package info");
            }
            sIsInitialized = true;
        }
        TraceControllerUtils.endSection();
    }

    /**
     * Album share support is tied to the same cached metadata flag as massive share.
     */
    public static boolean isAlbumShareSupported(Context context) {
        return isMassiveShareSupported(context);
    }

    public static boolean isMassiveShareSupported(Context context) {
        // Fast path without a lock. init re-checks the flag under its own lock, so two racing
        // callers still do the lookup only once.
        if (!sIsInitialized) {
            init(context);
        }
        return sIsMassiveShareSupported;
    }

    /**
     * A null item fails both instanceof tests and falls into the empty-string branch.
     * GalleryMediaItem is tested first, so any item matching both types takes that branch.
     */
    public static String getUniqueId(MediaItem mediaItem) {
        if (mediaItem instanceof GalleryMediaItem) {
            GalleryMediaItem galleryMediaItem = (GalleryMediaItem) mediaItem;
            // Falls back to the numeric HDC id, turned into a string, when the unique id is null.
            return galleryMediaItem.getUniqueId() != null ? galleryMediaItem.getUniqueId() : String.valueOf(galleryMediaItem.getHdcUniqueId());
        } else if (!(mediaItem instanceof PhotoShareMediaItem)) {
            GalleryLog.debug(TAG, "invalid share mediaItem " + mediaItem);
            return "";
        } else {
            return mediaItem.getFileInfo().getFileId();
        }
    }

    public static Optional<Intent> generateIntentForShare(Context context, ActionManager.Params params, MediaInfoExtractor mediaInfoExtractor) {
        GalleryLog.debug(TAG, "generateIntentForShare");
        // Returns an empty Optional instead of throwing, so callers must handle that case.
        if (context == null || mediaInfoExtractor == null || params == null) {
            GalleryLog.debug(TAG, "invalid params, do nothing");
            return Optional.empty();
        } else if (mediaInfoExtractor.getTotalCount() == 0) {
            GalleryLog.debug(TAG, "shareUris is empty, do nothing");
            return Optional.empty();
        } else if (ProductShape.isHomeVision()) {
            return TvUtils.dealWithShareAction(mediaInfoExtractor.getSelectedItems());
        } else {
            Intent generateCommonShareIntent = generateCommonShareIntent(context, params, mediaInfoExtractor);
            // The extractor's own flag, not the cached package flag, decides between the new paths
            // and the legacy path.
            if (mediaInfoExtractor.isMassiveSupported()) {
                if (mediaInfoExtractor.isAlbumShare()) {
                    updateIntentForAlbumShare(context, generateCommonShareIntent, mediaInfoExtractor);
                } else {
                    updateIntentForItemShare(context, generateCommonShareIntent, mediaInfoExtractor);
                }
                return Optional.of(generateCommonShareIntent);
            }
            updateIntentForOldVersion(context, generateCommonShareIntent, mediaInfoExtractor);
            return Optional.of(generateCommonShareIntent);
        }
    }

    /**
     * Adds the extras and provider grants that every non-TV share uses, before the action and type
     * are set. Flag 3 is read plus write, per Android's FLAG_GRANT_* values, and is used for the
     * selected-items and selected-albums URIs. The other three URIs get read only (1). All grants
     * go to the fixed internal app package.
     */
    private static Intent generateCommonShareIntent(Context context, ActionManager.Params params, MediaInfoExtractor mediaInfoExtractor) {
        Intent intent = new Intent();
        // Boxed to Long so the count is stored as a long extra, not an int.
        intent.putExtra(KEY_SELECTED_COUNT, Long.valueOf(mediaInfoExtractor.getTotalCount()));
        intent.putExtra(KEY_SELECTED_SIZE, mediaInfoExtractor.getTotalSize());
        intent.putExtra(KEY_SELECTED_ITEMS_URI, InstantShareUtils.SELECTED_ITEMS_URI.toString());
        context.grantUriPermission("com.huawei.android.internal.app", InstantShareUtils.SELECTED_ITEMS_URI, 3);
        intent.putExtra(KEY_SELECTED_ALBUMS_URI, InstantShareUtils.SELECTED_ALBUMS_URI.toString());
        context.grantUriPermission("com.huawei.android.internal.app", InstantShareUtils.SELECTED_ALBUMS_URI, 3);
        intent.putExtra(KEY_ALBUM_ITEMS_COUNT_URI, InstantShareUtils.KEY_ALBUM_ITEMS_COUNT_URI.toString());
        context.grantUriPermission("com.huawei.android.internal.app", InstantShareUtils.KEY_ALBUM_ITEMS_COUNT_URI, 1);
        intent.putExtra(KEY_ALBUM_ITEMS_URI, InstantShareUtils.KEY_ALBUM_ITEMS_URI.toString());
        context.grantUriPermission("com.huawei.android.internal.app", InstantShareUtils.KEY_ALBUM_ITEMS_URI, 1);
        intent.putExtra(KEY_SELECTED_ITEM_ADDRESS, InstantShareUtils.KEY_SELECT_ITEMS_ADDRESS_URI.toString());
        context.grantUriPermission("com.huawei.android.internal.app", InstantShareUtils.KEY_SELECT_ITEMS_ADDRESS_URI, 1);
        // Defaults to false when the key is absent. When present, the value is cast straight to
        // Boolean.
        intent.putExtra(KEY_IS_DISTRIBUTE_SHARE, params.containsKey(KEY_IS_DISTRIBUTE_SHARE) ? ((Boolean) params.get(KEY_IS_DISTRIBUTE_SHARE)).booleanValue() : false);
        // Album shares return here without a media set path. updateIntentForAlbumShare uses its
        // own time-based key instead.
        if (mediaInfoExtractor.isAlbumShare()) {
            return intent;
        }
        MediaSet mediaSet = (MediaSet) params.get("media-set-obj");
        if (mediaSet == null) {
            return intent;
        }
        // An explicit path in params wins. Otherwise the media set is encoded with the current
        // time, which updateIntentForItemShare then reuses as the stash key.
        intent.putExtra(KEY_MEDIA_SET_PATH, params.containsKey(KEY_MEDIA_SET_PATH) ? (String) params.get(KEY_MEDIA_SET_PATH) : ShareHelper.encodeMediaSetPath(ShareHelper.Scene.MEDIA, mediaSet, System.currentTimeMillis()));
        return intent;
    }

    private static void updateIntentForOldVersion(Context context, Intent intent, MediaInfoExtractor mediaInfoExtractor) {
        // Assumes the URI and MIME type lists line up with the total count, so index 0 exists when
        // the count is 1.
        if (mediaInfoExtractor.getTotalCount() == 1) {
            intent.setAction("android.intent.action.SEND").setType(mediaInfoExtractor.getMimeTypeList().get(0));
            intent.putExtra("android.intent.extra.STREAM", mediaInfoExtractor.getUriList().get(0));
            GalleryLog.debug(TAG, "shareUris[0]:" + mediaInfoExtractor.getUriList().get(0));
        } else {
            // With more than one item the action is SEND_MULTIPLE and the type is the shared
            // wildcard from getMimeType. Every URI goes into the stream extra, however many there
            // are.
            intent.setAction("android.intent.action.SEND_MULTIPLE").setType(getMimeType(mediaInfoExtractor));
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", new ArrayList(mediaInfoExtractor.getUriList()));
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Must run after the action and type are set, because grantReadPermission resolves
        // receivers by matching this intent.
        grantReadPermission(context, intent, mediaInfoExtractor.getUriList());
        GalleryLog.debug(TAG, "grantReadPermission cost " + (System.currentTimeMillis() - currentTimeMillis));
        intent.putStringArrayListExtra(KEY_ITEM_MIME_TYPE_LIST, new ArrayList(mediaInfoExtractor.getMimeTypeList()));
        intent.putIntegerArrayListExtra(KEY_ITEM_ORIENTATION_LIST, new ArrayList(mediaInfoExtractor.getRotationList()));
    }

    private static void updateIntentForAlbumShare(Context context, Intent intent, MediaInfoExtractor mediaInfoExtractor) {
        // No MIME type is set here. The receiver finds the albums through the stash key instead of
        // through stream extras.
        intent.setAction("android.intent.action.SEND");
        intent.putExtra(KEY_IS_ALBUM_SHARE, true);
        long currentTimeMillis = System.currentTimeMillis();
        // The same millisecond value is used both as the intent key and for the stash, which ties
        // the two together.
        intent.putExtra(KEY_ALBUM_SHARE_KEY, String.valueOf(currentTimeMillis));
        ShareHelper.stashSelectedAlbums(context, currentTimeMillis, mediaInfoExtractor);
    }

    private static void updateIntentForItemShare(Context context, Intent intent, MediaInfoExtractor mediaInfoExtractor) {
        // A single item is sent as SEND with its own MIME type and gets direct read grants, as in
        // the legacy path.
        if (mediaInfoExtractor.getTotalCount() == 1) {
            intent.setAction("android.intent.action.SEND").setType(mediaInfoExtractor.getMimeTypeList().get(0));
            intent.putExtra("android.intent.extra.STREAM", mediaInfoExtractor.getUriList().get(0));
            GalleryLog.debug(TAG, "shareUris[0]:" + mediaInfoExtractor.getUriList().get(0));
            grantReadPermission(context, intent, mediaInfoExtractor.getUriList());
        } else {
            intent.setAction("android.intent.action.SEND_MULTIPLE").setType(getMimeType(mediaInfoExtractor));
            // Up to 500 items carry their URIs, types and rotations in the intent. For 501 or
            // more, for example 600, no stream extra is set, no grants are made, and empty lists
            // are sent, so the receiver must rely on the stashed list.
            if (mediaInfoExtractor.getTotalCount() <= 500) {
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", new ArrayList(mediaInfoExtractor.getUriList()));
                intent.putStringArrayListExtra(KEY_ITEM_MIME_TYPE_LIST, new ArrayList(mediaInfoExtractor.getMimeTypeList()));
                intent.putIntegerArrayListExtra(KEY_ITEM_ORIENTATION_LIST, new ArrayList(mediaInfoExtractor.getRotationList()));
                grantReadPermission(context, intent, mediaInfoExtractor.getUriList());
            } else {
                intent.putStringArrayListExtra(KEY_ITEM_MIME_TYPE_LIST, new ArrayList());
                intent.putIntegerArrayListExtra(KEY_ITEM_ORIENTATION_LIST, new ArrayList());
            }
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        // Reuses the media set path set by generateCommonShareIntent when present, otherwise the
        // current time. The result is both the stash key and the KEY_MEDIA_SET_PATH extra written
        // below.
        String stringExtra = safeIntent.hasExtra(KEY_MEDIA_SET_PATH) ? safeIntent.getStringExtra(KEY_MEDIA_SET_PATH) : String.valueOf(System.currentTimeMillis());
        ArrayList arrayList = new ArrayList();
        int totalCount = mediaInfoExtractor.getTotalCount();
        for (int i = 0; i < totalCount; i++) {
            Uri uri = mediaInfoExtractor.getUriList().get(i);
            // Null or empty URIs are stored as Uri.EMPTY's string rather than skipped, so the
            // stashed list stays index-aligned with getSelectedItems().
            if (uri == null || uri == Uri.EMPTY) {
                uri = Uri.EMPTY;
                GalleryLog.debug(TAG, "invalid uri for: " + mediaInfoExtractor.getSelectedItems().get(i).getId());
            }
            arrayList.add(uri.toString());
        }
        ShareHelper.stashSelectedItems(context, stringExtra, arrayList, mediaInfoExtractor.getSelectedItems());
        intent.putExtra(KEY_SELECTED_IMAGE_COUNT, mediaInfoExtractor.getImageCount());
        intent.putExtra(KEY_SELECTED_VIDEO_COUNT, mediaInfoExtractor.getVideoCount());
        intent.putExtra(KEY_MEDIA_SET_PATH, stringExtra);
        // The excluded album id is only attached when the selection contains photo-share items.
        if (mediaInfoExtractor.hasPhotoShare()) {
            intent.putExtra("exclude-path", mediaInfoExtractor.getExcludeAlbumId());
        }
    }

    private static String getMimeType(MediaInfoExtractor mediaInfoExtractor) {
        return (mediaInfoExtractor.getVideoCount() == 0 || mediaInfoExtractor.getImageCount() == 0) ? mediaInfoExtractor.getVideoCount() == 0 ? "image/*" : "video/*" : "*/*";
    }

    /**
     * Grants read access on every URI to every package whose activity resolves for the intent, so
     * the intent's action and type must already be set. The cost is packages times URIs: for
     * example 10 handlers and 500 URIs make 5000 grant calls.
     */
    private static void grantReadPermission(Context context, Intent intent, List<Uri> list) {
        if (context == null || intent == null || list == null) {
            GalleryLog.debug(TAG, "invalid params");
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, 0);
        if (queryIntentActivities != null && queryIntentActivities.size() != 0) {
            for (ResolveInfo resolveInfo : queryIntentActivities) {
                String packageName = resolveInfo.activityInfo.packageName;
                for (Uri uri : list) {
                    // Null URIs and URIs whose authority is "media" are skipped and get no grant
                    // here.
                    if (!(uri == null || "media".equals(uri.getAuthority()))) {
                        try {
                            // Uses the application context. Each failure is caught and logged, so
                            // one bad grant does not stop the rest.
                            context.getApplicationContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (NullPointerException e) {
                            GalleryLog.debug(TAG, "grantUriPermission server NullPointerException error");
                        } catch (Exception e) {
                            GalleryLog.debug(TAG, "grantUriPermission server other error");
                        }
                    }
                }
            }
            GalleryLog.debug(TAG, "grantReadPermission cost " + (System.currentTimeMillis() - currentTimeMillis));
        }
    }

    public static boolean isSupportedOptimization(MediaSet mediaSet) {
        // True only for these two album types. Any other MediaSet, including null, gives false.
        return mediaSet instanceof GalleryCommonVirtualAlbum ? true : mediaSet instanceof GalleryEntityAlbum;
    }

    public static long getMediaItemSize(MediaItem mediaItem) {
        if (mediaItem == null) {
            return 0;
        }
        FileData fileInfo = mediaItem.getFileInfo();
        // Prefers the size from FileData when the item has one, otherwise uses the item's own
        // size. A null item counts as 0.
        return fileInfo == null ? mediaItem.getSize() : fileInfo.getSize();
    }

    /**
     * Returns a two-slot array: media type 2 is counted in slot 0 and type 4 in slot 1. Null
     * entries and other types are ignored, and a null or empty list gives {0, 0}.
     */
    public static int[] getImageAndVideoCount(List<? extends MediaObject> list) {
        int[] iArr = {0, 0};
        if (list == null || list.isEmpty()) {
            return iArr;
        }
        for (MediaObject mediaObject : list) {
            if (mediaObject != null) {
                int mediaType = mediaObject.getMediaType();
                if (mediaType == 2) {
                    iArr[0] = iArr[0] + 1;
                }
                if (mediaType == 4) {
                    iArr[1] = iArr[1] + 1;
                }
            }
        }
        return iArr;
    }
}
