package com.huawei.gallery.app.timebucket.utils;

import android.app.Activity;
import android.content.Context;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GallerySettingsUtils;
import com.android.gallery3d.util.GpsUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.QuickCameraConfigUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.TipsBubbleHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

/**
 * Decides which of the tips bars of the photos tab may show (cloud sync, network use, GPS for the
 * camera) and records the user's answers. The checks read preferences and settings and run on the
 * fragment's tips thread; the fragment shows at most one tip, in the order cloud sync, network,
 * GPS.
 */
public final class NetworkDialogTipsUtil {
    private static final String TAG = LogTags.getAppTag("NetworkDialogTipsUtil");
    private static final String KEY_CLOUD_SYNC_TIPS_CLICKED = "key-cloud-sync-tips-clicked";
    private static final String KEY_NETWORK_TIPS_CLICKED = "key-network-tips-clicked";
    /**
     * After this many refusals the GPS tip is not offered again.
     */
    private static final int MAX_GPS_REFUSE_TIMES = 3;

    private NetworkDialogTipsUtil() {
    }

    /**
     * The cloud sync tip shows until it was answered once, where cloud photos are supported and
     * their switch is still off.
     */
    public static boolean isShouldShowCloudSyncTips(AbstractGalleryActivity activity) {
        if (activity == null || SharePreferenceUtils.getBoolean(activity, KEY_CLOUD_SYNC_TIPS_CLICKED, false)) {
            return false;
        }
        return PhotoShareUtils.isSupportPhotoShare() && !PhotoShareUtils.isCloudPhotoSwitchOpen();
    }

    /**
     * The network tip shows until it was answered once, while network use is not allowed and the
     * timeline holds items.
     */
    public static boolean isShouldShowNetworkTips(Context context, MediaSet mediaSet) {
        if (context == null || SharePreferenceUtils.getBoolean(context, KEY_NETWORK_TIPS_CLICKED, false)) {
            return false;
        }
        return !GallerySettingsUtils.getUseNetworkValue(context) && hasItems(mediaSet);
    }

    /**
     * The GPS tip asks to turn on the camera's location tag. It needs network use (addresses are
     * looked up online), the camera's GPS switch off, fewer than MAX_GPS_REFUSE_TIMES refusals and
     * the waiting interval since it was last answered.
     */
    public static boolean isShouldShowGpsTips(Context context, MediaSet mediaSet) {
        if (context == null || !GallerySettingsUtils.getUseNetworkValue(context)) {
            return false;
        }
        if (QuickCameraConfigUtils.isCameraUseGps(context)
                || GpsUtils.getGpsRefuseTime(context) >= MAX_GPS_REFUSE_TIMES) {
            return false;
        }
        return GpsUtils.isTimeIntervalEnough(context) && hasItems(mediaSet);
    }

    private static boolean hasItems(MediaSet mediaSet) {
        return mediaSet != null && mediaSet.getMediaItemCount() > 0;
    }

    public static void setCloudSyncTipsClicked(Context context) {
        if (context != null) {
            SharePreferenceUtils.putBoolean(context, KEY_CLOUD_SYNC_TIPS_CLICKED, true);
        }
    }

    public static void setNetworkTipsClicked(Context context, boolean isClicked) {
        if (context != null) {
            SharePreferenceUtils.putBoolean(context, KEY_NETWORK_TIPS_CLICKED, isClicked);
        }
    }

    /**
     * Stores the user's answer as the gallery's network use setting.
     */
    public static void setNetworkPreference(Context context, boolean isAllowed) {
        GalleryLog.debug(TAG, "setNetworkPreference " + isAllowed);
        GallerySettingsUtils.setUseNetworkValue(context, isAllowed);
    }

    /**
     * With the tips bar gone, the bubble tips of the photos tab that waited behind it are shown.
     */
    public static void onNetworkTipsDismissed(GalleryContext galleryContext, Activity activity) {
        if (!(activity instanceof AbstractGalleryActivity)) {
            return;
        }
        TipsBubbleHelper.showInTimeBucket(galleryContext, ((AbstractGalleryActivity) activity).getGalleryActionBar());
    }
}
