/*
 * Posts and cancels system notifications for shared-album events: accept or reject results, new
 * invitations and receiver changes. Each public entry point builds localized text with
 * MessageFormat, swapping the share name for a resource string when one exists, and passes it to
 * createNotification. That method records a key with PhotoShareUtils and posts under tag
 * "photoshare" with an id derived from the key. The no-argument cancel walks those recorded keys,
 * so only notifications created here and still recorded get cancelled.
 */
package com.huawei.gallery.photoshare.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.photoshare.receiver.PhotoShareNotificationDeleteIntentReceiver;
import com.huawei.gallery.photoshare.ui.PhotoShareNewInviteActivity;
import com.huawei.photos.R;

import java.text.MessageFormat;
import java.util.List;

public class PhotoShareNotificationHelper {
    private static final String SHARE_ALBUM_NOTIFICATION_CHANNEL_ID = "share-album-notification-channel";
    private static final String TAG = "PhotoShareNotificationHelper";

    private PhotoShareNotificationHelper() {
    }

    /**
     * A result of 1 means accepted and 2 means rejected; any other value only logs. Both handled
     * cases use the key shareid + account, so a share and account pair maps to one recorded key.
     */
    public static void dealInviteResult(String shareid, String account, int result, String shareName) {
        String realName = getShareName(shareid, shareName);
        Context context = GalleryUtils.getContext();
        String text;
        String title;
        if (result == 1) {
            text = MessageFormat.format(context.getString(R.string.photoshare_notify_confirm_contentText), new Object[]{account, realName});
            title = context.getString(R.string.photoshare_ticker_accept);
            createNotification(title, title, text, getNullPendingIntent(context), shareid + account);
            return;
        }
        if (result == 2) {
            text = MessageFormat.format(context.getString(R.string.photoshare_notify_reject_contentText), new Object[]{account, realName});
            title = context.getString(R.string.photoshare_ticker_reject);
            createNotification(title, title, text, getNullPendingIntent(context), shareid + account);
            return;
        }
        GalleryLog.debug(TAG, "dealInviteResult");
    }

    /**
     * A non-zero resource id from PhotoShareUtils wins over the caller's name. Zero means no
     * mapping, so defaultName is returned unchanged, even when it is null.
     */
    private static String getShareName(String shareid, String defaultName) {
        int retId = PhotoShareUtils.getResId(shareid);
        if (retId != 0) {
            return GalleryUtils.getContext().getResources().getString(retId);
        }
        return defaultName;
    }

    /**
     * The key is recorded before anything is posted, so a later cancelShareNotification() can find
     * it. The channel is created on every call; Android treats a repeat create with the same id as
     * an update. Importance 4 is IMPORTANCE_HIGH, and defaults -1 is DEFAULT_ALL (sound, vibration
     * and lights).
     */
    private static void createNotification(String tickerText, String notificationTitle, String notificationText, PendingIntent intent, String shareNotifyKey) {
        PhotoShareUtils.addNotificationInfoId(shareNotifyKey);
        final Context context = GalleryUtils.getContext();
        final NotificationManager nm = (NotificationManager) context.getSystemService("notification");
        nm.createNotificationChannel(new NotificationChannel(SHARE_ALBUM_NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name), 4));
        final Notification.Builder builder = new Notification.Builder(context, SHARE_ALBUM_NOTIFICATION_CHANNEL_ID);
        builder.setTicker(tickerText);
        builder.setSmallIcon(R.drawable.ic_gallery_notify_screenshot);
        builder.setContentTitle(notificationTitle);
        builder.setContentText(notificationText);
        builder.setContentIntent(intent);
        builder.setAutoCancel(true);
        builder.setDefaults(-1);
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
        bigTextStyle.bigText(notificationText);
        bigTextStyle.setBigContentTitle(notificationTitle);
        builder.setStyle(bigTextStyle);
        // notify runs on the main thread through a Handler, so callers on worker threads can use
        // this method. The captured builder is built only when the runnable runs.
        new Handler(context.getMainLooper()).post(new Runnable() {
            public void run() {
                nm.notify("photoshare", PhotoShareUtils.getNotifyId(shareNotifyKey), builder.build());
            }
        });
    }

    /**
     * An empty list skips both the loop and the clear. Otherwise every recorded key is cancelled
     * first and the list is cleared afterwards, so no key is dropped before its notification is
     * removed.
     */
    public static void cancelShareNotification() {
        List<String> notifyInfoList = PhotoShareUtils.getNotificationInfoId();
        if (!notifyInfoList.isEmpty()) {
            for (String notifyInfo : notifyInfoList) {
                cancelShareNotification("photoshare", PhotoShareUtils.getNotifyId(notifyInfo));
            }
            PhotoShareUtils.clearNotificationInfoId();
        }
    }

    public static void cancelShareNotification(String tag, int id) {
        ((NotificationManager) GalleryUtils.getContext().getSystemService("notification")).cancel(tag, id);
    }

    /**
     * Every notification that uses this gets the same PendingIntent, because the component, the
     * action, request code 0 and flags 0 are all identical. Tapping it only sends the do-nothing
     * broadcast to the delete receiver.
     */
    private static PendingIntent getNullPendingIntent(Context context) {
        Intent nullIntent = new Intent();
        nullIntent.setComponent(new ComponentName(context, PhotoShareNotificationDeleteIntentReceiver.class));
        nullIntent.setAction("com.huawei.gallery.action.DO_NOTHING");
        return PendingIntent.getBroadcast(context, 0, nullIntent, 0);
    }

    /**
     * Returns early while this share's invite is already being handled, so no duplicate
     * notification appears.
     */
    public static void dealNewInvite(String shareid, String shareName, String userID, String ownerID) {
        if (PhotoShareUtils.isDealingInvite(shareid)) {
            GalleryLog.debug(TAG, "The invitation is being dealing");
            return;
        }
        Context context = GalleryUtils.getContext();
        shareName = getShareName(shareid, shareName);
        String text = MessageFormat.format(context.getString(R.string.photoshare_notify_invite_contentText), new Object[]{userID, shareName});
        String title = context.getString(R.string.photoshare_ticker_invite);
        PendingIntent pendingIntent = null;
        String loginname = LoginAccountUtils.getAccountName();
        // With no logged-in account the PendingIntent stays null, and the notification still posts
        // but opens nothing when tapped. Flag 134217728 is FLAG_UPDATE_CURRENT. The request code
        // comes from the share's notify id, so a repeat invite for the same share replaces the
        // extras.
        if (loginname != null) {
            Intent intent = new Intent(context.getApplicationContext(), PhotoShareNewInviteActivity.class);
            intent.putExtra("loginAccount", loginname);
            intent.putExtra("shareAccount", userID);
            intent.putExtra("shareid", shareid);
            intent.putExtra("shareName", shareName);
            intent.putExtra("ownerID", ownerID);
            pendingIntent = PendingIntent.getActivity(context, PhotoShareUtils.getNotifyId(shareid), intent, 134217728);
        }
        createNotification(title, title, text, pendingIntent, shareid);
    }

    /**
     * Uses the key shareid + receiver, so changes for different receivers of one share are
     * recorded as separate keys.
     */
    public static void ownerReceiverChanged(String shareid, String receiver, String shareName) {
        Context context = GalleryUtils.getContext();
        String text = MessageFormat.format(context.getString(R.string.photoshare_notify_receiver_change_contentText), new Object[]{receiver, getShareName(shareid, shareName)});
        String title = context.getString(R.string.photoshare_ticker_receiver_change);
        createNotification(title, title, text, getNullPendingIntent(context), shareid + receiver);
    }
}
