/*
 * Posts and cancels a notification announcing a generated story album, with the album's cover as
 * its large icon. A single shared instance is built on the first getInstance call. It holds the
 * application context and the notification manager, and its constructor registers a
 * minimum-importance channel. sendStoryAlbumNotification first gets the cover from
 * getAlbumCoverBitmap, which looks up the cover's file row, decodes a video or image thumbnail,
 * crops it square and rotates it. It then posts under a fixed tag, and cancelNotification clears
 * by that same tag and id.
 */
package com.huawei.photos.highlight.story.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.utils.DecodeUtils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.photos.R;
import com.huawei.photos.highlight.media.StoryAlbumFile;
import com.huawei.photos.highlight.story.utils.StoryAlbumUtils;

public class NewAlbumNotificationHandler {

    /**
     * Channel id used in two places: the constructor registers it, and every notification built in
     * sendStoryAlbumNotification is posted on it.
     */
    private static final String CHANNEL = "ai-video-channel";

    /**
     * Tag paired with the caller's id in both notify and cancel; both must use it for
     * cancelNotification to reach a posted notification.
     */
    private static final String NEW_STORY_ALBUM_GENERATED_TAG = "new_story_album_generated";

    private static final String TAG = LogTags.getAppTag("NewAlbumNotificationHandler");

    private static NewAlbumNotificationHandler sInstance;

    private Context mContext;

    private NotificationManager mNotificationManager;

    /**
     * Stores the application context rather than the given one, so the shared instance does not
     * hold a shorter-lived context. Registering a channel id that already exists does not add a
     * second channel.
     */
    NewAlbumNotificationHandler(Context context) {
        mContext = context.getApplicationContext();
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel(CHANNEL,
                mContext.getString(R.string.ai_video_notification_title), NotificationManager.IMPORTANCE_MIN);
        mNotificationManager.createNotificationChannel(channel);
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the context of the first
     * caller is the one kept.
     */
    public synchronized static NewAlbumNotificationHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NewAlbumNotificationHandler(context);
        }
        return sInstance;
    }

    /**
     * Returns false without posting when storyId is empty or no cover bitmap can be made, and true
     * once the notification is handed to the manager. The notification id also travels in the
     * intent extras as type-notification.
     */
    public boolean sendStoryAlbumNotification(String storyId, String notificationStr, int notificationId) {
        if (TextUtils.isEmpty(storyId)) {
            return false;
        }

        Bitmap bitmap = getAlbumCoverBitmap(storyId);
        if (bitmap == null) {
            GalleryLog.d(TAG, "getAlbumCoverBitmap is null, storyId:" + storyId);
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra("from-notification", true);
        intent.setAction("com.huawei.gallery.action.VIEW_STORY_ALBUM");
        intent.putExtra("story_id", storyId);
        intent.putExtra("type-notification", notificationId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setPackage(mContext.getPackageName());
        // The request code comes from the clock so each post gets its own PendingIntent. With a
        // repeated code and flags 0, the system would hand back an earlier PendingIntent still
        // carrying the earlier story_id extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (int) (System.currentTimeMillis()), intent, 0);

        Notification.Builder builder = new Notification.Builder(mContext, CHANNEL);
        builder.setContentTitle(mContext.getString(R.string.ai_video_notification_title));
        builder.setContentText(notificationStr);
        // Auto-cancel removes the notification once its content intent is tapped.
        builder.setAutoCancel(true);
        builder.setLargeIcon(bitmap);
        builder.setSmallIcon(R.drawable.ic_gallery_notify_screenshot);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        mNotificationManager.notify(NEW_STORY_ALBUM_GENERATED_TAG, notificationId, notification);
        return true;
    }

    public void cancelNotification(int notificationId) {
        mNotificationManager.cancel(NEW_STORY_ALBUM_GENERATED_TAG, notificationId);
    }

    private Bitmap getAlbumCoverBitmap(String storyId) {
        int albumCoverId = StoryAlbumUtils.getStoryAlbumCoverId(storyId, mContext.getContentResolver());

        Cursor cursor = null;
        String path = null;
        // -1 marks that no row was read; it keeps mediaType off the video branch and orientation
        // off the rotation step.
        int orientation = -1;
        int mediaType = -1;
        try {
            cursor = mContext.getContentResolver().query(StoryAlbumFile.URI,
                    new String[] {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE,
                            MediaStore.Files.FileColumns.ORIENTATION},
                    MediaStore.Files.FileColumns._ID + "=?", new String[] {String.valueOf(albumCoverId)}, null);
            // Only the first matching row is used. If the query is denied or finds no row, path,
            // mediaType and orientation keep their starting values.
            if (cursor != null && cursor.moveToNext()) {
                path = cursor.getString(0);
                mediaType = cursor.getInt(1);
                orientation = cursor.getInt(2);
            }
        } catch (SecurityException ex) {
            GalleryLog.w(TAG, "No permission to query!");
        } finally {
            Utils.closeSilently(cursor);
        }

        int targetSize = MediaItem.getTargetSize(1);
        Bitmap rawBitmap;
        // Videos get a frame thumbnail; any other media type, including -1, goes through the image
        // decoder at targetSize.
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            rawBitmap = BitmapUtils.createVideoThumbnail(path).orElse(null);
        } else {
            rawBitmap = DecodeUtils.decodeThumbnailFitScreen(ThreadPool.JOB_CONTEXT_STUB, path, null, targetSize, 2);
        }
        if (rawBitmap == null) {
            GalleryLog.d(TAG, "create cover thumbnail failed, path:" + path);
            return null;
        }

        int width = rawBitmap.getWidth();
        int height = rawBitmap.getHeight();
        // The square side is the shorter edge capped at targetSize. For example, with a target of
        // 640, a 1200x900 decode gives 640 and a 300x500 decode gives 300; resizeAndCropCenter
        // then keeps the middle of the picture.
        int size = (width < height) ? width : height;
        if (size > targetSize) {
            size = targetSize;
        }
        Bitmap target = BitmapUtils.resizeAndCropCenter(rawBitmap, size, size, true).orElse(null);

        // Rotation applies only for a non-zero orientation actually read from the row.
        if (target != null && orientation != -1 && orientation != 0) {
            return BitmapUtils.rotateBitmap(target, orientation, true);
        }

        return target;
    }

}
