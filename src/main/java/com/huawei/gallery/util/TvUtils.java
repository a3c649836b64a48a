/*
 * Builds and starts TV-side intents and notifications: video playback through the player component
 * named by the MEDIACENTER constants, multi-item sharing through the activity named by the SHARE
 * constants, and notifications for new story albums, new videos and export progress. Every
 * notification goes through sendNotification, which posts on one shared channel and uses its type
 * argument as the notification id, so a later post with the same id replaces the earlier one. It
 * also holds layout constants and a free-space query for external storage.
 */
package com.huawei.gallery.util;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.AlbumDataLoader;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.photos.R;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TvUtils {
    public static final int ALBUM_SET_THUMBNAIL_SIZE = 792;
    private static final int BYTE_UNIT = 1024;
    private static final String CHANNEL_ID = "Gallery";
    private static final String CHANNEL_NAME = "HighLights";
    public static final int EXTERNAL_STORAGE_FREE_LIMIT = 1024;
    public static final String KEY_CIRCLE_LAYOUT = "circle_layout";
    public static final String KEY_FROM_LAUNCHER_DOCKER = "from-launcher-docker";
    public static final String KEY_FROM_NOTIFICATION = "from-notification";
    public static final String KEY_NEED_SHOW_AI_FEATURE_GUIDE = "key-need-show-ai-feature-guide";
    private static final String LOCAL_SCHEME = "local";
    private static final String MEDIACENTER_CLASSNAME = "com.huawei.mediacenter.videoplayer.InternalVideoPlayer";
    private static final String MEDIACENTER_PACKAGENAME = "com.huawei.mediacenter";
    private static final int NEW_VIDEO_NOTIFICATION_ID = 1;
    private static final String SHARE_ACTIVITY_NAME = "com.huawei.android.hwshare.ui.ThirdShareActivity";
    private static final String SHARE_PACKAGE_NAME = "com.huawei.instantshare.tv";
    private static final String SHARE_PARAM_FILE_PATH = "file-path";
    private static final String SHARE_PARAM_GALLERY = "called-from-gallery";
    private static final String SHARE_PARAM_SCREEN = "called-when-screen-locked";
    private static final String STORY_ALBUM_VIEW_ACTION = "com.huawei.gallery.action.VIEW_STORY_ALBUM";
    private static final String SUPPORT_ABILITY = "support_ability";
    private static final String SUPPORT_CONTROL = "support_control";
    private static final String TAG = LogTags.getAppTag("TvUtils");
    public static final int THUMBNAIL_SIZE = 512;
    public static final int TV_GUTTER_BETWEEN_ALBUMS = 24;
    private static final String VIDEO_MIME_TYPE = "video/*";
    private static final int VIDEO_PROGRESS_NOTIFICATION_ID = 2;

    private TvUtils() {
    }

    /**
     * For a RemoteMedia the origin file path is played rather than getFilePath. The path is
     * wrapped in a local URI whose authority is MEDIACENTER_PACKAGENAME; appendPath
     * percent-encodes it as one segment, so its slashes become %2F.
     */
    public static void playTvVideo(Context context, MediaItem item) {
        if (context == null || item == null) {
            GalleryLog.debug(TAG, "context or item is null");
            return;
        }
        String path = item instanceof RemoteMedia ? ((RemoteMedia) item).getOriginFilePath() : item.getFilePath();
        Uri fileUri = new Uri.Builder().scheme(LOCAL_SCHEME).authority(MEDIACENTER_PACKAGENAME).appendPath(path).build();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(MEDIACENTER_PACKAGENAME, MEDIACENTER_CLASSNAME));
        intent.setAction("android.intent.action.VIEW");
        // setDataAndType is needed because calling setData and then setType would clear the data
        // again, and the reverse order would clear the type.
        intent.setDataAndType(fileUri, VIDEO_MIME_TYPE);
        GalleryUtils.startActivityCatchSecurityEx(context, intent);
    }

    /**
     * Uses the same launch path as playTvVideo, but takes a raw file path and adds the
     * SUPPORT_ABILITY extra.
     */
    public static void playTvStoryAlbumVideo(Context context, String filePath) {
        if (context == null || filePath == null) {
            GalleryLog.debug(TAG, "context or item is null");
            return;
        }
        GalleryUtils.startActivityCatchSecurityEx(context, getPlayTvStoryAlbumVideoIntent(filePath));
    }

    /**
     * Shared by playTvStoryAlbumVideo and sendNewVideoNotification: same component, action and URI
     * form as playTvVideo, plus a Bundle under SUPPORT_ABILITY whose SUPPORT_CONTROL flag is true.
     * Callers add any launch flags themselves.
     */
    private static Intent getPlayTvStoryAlbumVideoIntent(String filePath) {
        Uri fileUri = new Uri.Builder().scheme(LOCAL_SCHEME).authority(MEDIACENTER_PACKAGENAME)
                .appendPath(filePath).build();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(MEDIACENTER_PACKAGENAME, MEDIACENTER_CLASSNAME));
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(fileUri, VIDEO_MIME_TYPE);
        Bundle bundle = new Bundle();
        bundle.putBoolean(SUPPORT_CONTROL, true);
        intent.putExtra(SUPPORT_ABILITY, bundle);
        return intent;
    }

    /**
     * Returns at most one Path and never null: the list is empty for a null loader, a position
     * outside 0..size-1 or an empty slot. With size 3, position 3 gives an empty list and position
     * 2 gives one Path.
     */
    public static List<Path> getPathFromPosition(AlbumDataLoader dataLoader, int position) {
        List<Path> resultPathList = new ArrayList(1);
        if (dataLoader == null) {
            return resultPathList;
        }
        int count = dataLoader.size();
        if (position < 0 || position >= count) {
            return resultPathList;
        }
        Optional<?> baseItem = dataLoader.get(position);
        MediaItem item = (MediaItem) baseItem.orElse(null);
        if (item == null) {
            return resultPathList;
        }
        resultPathList.add(item.getPath());
        return resultPathList;
    }

    /**
     * Adds each non-null content URI to uris and returns the first non-empty file path, or an
     * empty string. Null items and items without a URI are skipped, except in a one-item list,
     * where either case returns an empty string even if a path was already taken. Example: [null,
     * A with path /a and URI u] returns /a and leaves uris as [u]. uris must be non-null whenever
     * a non-null item is present.
     */
    private static String initTvShareFileList(List<MediaItem> itemList, ArrayList<Uri> uris) {
        if (itemList == null) {
            return "";
        }
        int num = itemList.size();
        String filePath = "";
        for (MediaItem item : itemList) {
            if (item == null) {
                if (num == 1) {
                    return "";
                }
            } else {
                // Only the first non-empty path is kept; later items still contribute their URIs.
                if (TextUtils.isEmpty(filePath)) {
                    if (!TextUtils.isEmpty(item.getFilePath())) {
                        filePath = item.getFilePath();
                    }
                }
                Uri uri = item.getContentUri().orElse(null);
                if (uri == null) {
                    if (num == 1) {
                        return "";
                    }
                } else {
                    uris.add(uri);
                }
            }
        }
        return filePath;
    }

    /**
     * Builds but does not start the share intent. It is empty for a null or empty list, or when no
     * item yields a file path, even if URIs were collected. STREAM carries the URIs and file-path
     * the first path.
     */
    public static Optional<Intent> dealWithShareAction(List<MediaItem> itemList) {
        GalleryLog.debug(TAG, "dealWithShareAction");
        if (itemList == null || itemList.size() == 0) {
            GalleryLog.error(TAG, "itemList is empty");
            return Optional.empty();
        }
        int size = itemList.size();
        ArrayList<Uri> uris = new ArrayList(size);
        String filePath = initTvShareFileList(itemList, uris);
        if (TextUtils.isEmpty(filePath)) {
            GalleryLog.error(TAG, "filePath is empty");
            return Optional.empty();
        }
        Intent transSharedStorySlideShowIntent = new Intent();
        transSharedStorySlideShowIntent.setClassName(SHARE_PACKAGE_NAME, SHARE_ACTIVITY_NAME);
        transSharedStorySlideShowIntent.setAction("android.intent.action.SEND_MULTIPLE").setType("image/*");
        transSharedStorySlideShowIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        transSharedStorySlideShowIntent.putExtra(SHARE_PARAM_FILE_PATH, filePath);
        // Lets the receiving activity read the STREAM content URIs without holding its own
        // permission for them.
        transSharedStorySlideShowIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        transSharedStorySlideShowIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        transSharedStorySlideShowIntent.putExtra(SHARE_PARAM_GALLERY, true);
        transSharedStorySlideShowIntent.putExtra(SHARE_PARAM_SCREEN, false);
        return Optional.of(transSharedStorySlideShowIntent);
    }

    /**
     * One 24 dp gutter per album, converted to pixels, plus two system dimensions read by
     * UIUtils.getSystemDimen. If 24 dp is 48 px, 3 albums give 144 px plus both dimensions.
     */
    public static int calculateTotalSlotGapForTvDiscover(int albumNum, Context context) {
        return (GalleryUtils.dpToPixel(TV_GUTTER_BETWEEN_ALBUMS) * albumNum) + (UIUtils.getSystemDimen(context, 33620170)
                + UIUtils.getSystemDimen(context, 33620168));
    }

    /**
     * Returns false only for a null context or empty storyId. tag is both the type-notification
     * extra and the notification id, so posts with the same tag replace each other, and tag 2 also
     * gets the progress category.
     */
    public static boolean sendNewStoryAlbumNotification(Context context, String storyId, int tag) {
        if (context == null || TextUtils.isEmpty(storyId)) {
            GalleryLog.debug(TAG, "context or storyId is null");
            return false;
        }
        GalleryLog.debug(TAG, "sendNewStoryAlbumNotification is called");
        Intent storyAlbumIntent = new Intent();
        storyAlbumIntent.setAction(STORY_ALBUM_VIEW_ACTION);
        storyAlbumIntent.putExtra(KEY_FROM_NOTIFICATION, true);
        storyAlbumIntent.putExtra("media-path", "/gallery/album/story/" + storyId);
        storyAlbumIntent.putExtra("type-notification", tag);
        // CLEAR_TASK only takes effect together with NEW_TASK; it discards the existing task so
        // the album opens at the root of a new one.
        storyAlbumIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        storyAlbumIntent.setPackage(context.getPackageName());
        // The request code is the current time cut to an int so each call gets its own
        // PendingIntent; extras are not compared when PendingIntents are matched, so reusing one
        // could keep an earlier storyId.
        sendNotification(context, PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                storyAlbumIntent, PendingIntent.FLAG_IMMUTABLE), context.getString(R.string.tv_highlights_notification_title),
                context.getString(R.string.tv_highlights_notification_new_album_content), tag);
        return true;
    }

    /**
     * Posts under id 1, so a newer video notification replaces the previous one; tapping it plays
     * filePath.
     */
    public static boolean sendNewVideoNotification(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            GalleryLog.warning(TAG, "context is or filePath is null");
            return false;
        }
        GalleryLog.debug(TAG, "sendNewVideoNotification is called");
        Intent intent = getPlayTvStoryAlbumVideoIntent(filePath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendNotification(context, PendingIntent.getActivity(context, 0, intent, 0),
                context.getString(R.string.tv_highlights_notification_title),
                context.getString(R.string.tv_highlights_notification_new_video_content), 1);
        return true;
    }

    /**
     * progress is a fraction that the percent formatter multiplies by 100 and rounds to a whole
     * number, so 0.456 shows as 46% in the default locale's format. Posts under id 2, so repeated
     * calls update one notification in place; tapping it sends intent to a service.
     */
    public static boolean sendVideoSavingProgressNotification(Context context, Intent intent, float progress) {
        if (context == null) {
            GalleryLog.warning(TAG, "context is null");
            return false;
        }
        GalleryLog.debug(TAG, "sendVideoSavingProgressNotification is called");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMaximumFractionDigits(0);
        sendNotification(context, pendingIntent, context.getString(R.string.tv_highlights_notification_title),
                context.getString(R.string.tv_story_exporting_progress, numberFormat.format((double) progress)), 2);
        return true;
    }

    public static boolean cancelVideoSaveProgressNotification(Context context) {
        if (context == null) {
            GalleryLog.warning(TAG, "context is null");
            return false;
        }
        GalleryLog.debug(TAG, "cancelVideoSaveProgressNotification is called");
        cancelNotification(context, 2);
        return true;
    }

    /**
     * Null title or content become empty strings, auto-cancel removes the notification when
     * tapped, and type becomes the notification id.
     */
    private static void sendNotification(Context context, PendingIntent intent, String title, String content, int type) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_gallery)
                .setContentTitle(title == null ? "" : title).setContentText(content == null ? "" : content)
                .setContentIntent(intent).setAutoCancel(true);
        if (type == 2) {
            builder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
        }
        NotificationManagerCompat nmc = NotificationManagerCompat.from(context);
        // Importance 4 is NotificationManager.IMPORTANCE_HIGH; creating a channel that already
        // exists does not change its importance, so repeating this before each notify keeps any
        // user changes.
        nmc.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, 4));
        nmc.notify(type, builder.build());
    }

    private static void cancelNotification(Context context, int type) {
        NotificationManagerCompat nmc = NotificationManagerCompat.from(context);
        nmc.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, 4));
        nmc.cancel(type);
    }

    /**
     * Returns free space in whole megabytes: block size times available blocks, divided by 1024
     * twice. For example, 4096-byte blocks and 262144 free blocks give 1073741824 bytes, which is
     * 1024 MB; integer division drops any partial megabyte. A path that cannot be resolved, stats
     * that cannot be read, or a product that overflows (multiplyExact throws) all return 0, the
     * same value as a full disk.
     */
    public static long getExternalStorageFreeSizeMb() {
        try {
            StatFs statsFs = new StatFs(Environment.getExternalStorageDirectory().getCanonicalPath());
            long freeSize = (Math.multiplyExact(statsFs.getBlockSizeLong(), statsFs.getAvailableBlocksLong())
                    / BYTE_UNIT) / BYTE_UNIT;
            GalleryLog.debug(TAG, "external storage free size = " + freeSize + "MB");
            return freeSize;
        } catch (IllegalArgumentException | ArithmeticException | IOException e) {
            GalleryLog.error(TAG, "get external storage free size failed");
            return 0;
        }
    }
}
