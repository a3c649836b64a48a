/*
 * Decides, from the account login state and the cloud album switch, whether local cloud data or
 * share data must be cleared. It then starts ClearCloudDataService with the matching intent
 * action. checkAndRemoveCloudData is the entry point and does nothing when photo share is
 * unsupported. A lazily created single instance also holds a flag that callers set and read, and
 * checkAndRemoveCloudData does not consult it.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.fullclone.FullCloneRestoreManager;
import com.huawei.gallery.media.classifymerge.ClassifyDataMergeService;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

public class CloudDataCheckHelper {

    private static final String TAG = LogTags.getCloudTag("CheckAndRemoveCloudDataHelper");

    private static CloudDataCheckHelper sInstance;

    /**
     * Defaults to true until a caller sets it.
     */
    private boolean mIsNeedCheckAndRemoveCloudData = true;

    public static synchronized CloudDataCheckHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CloudDataCheckHelper();
        }
        return sInstance;
    }

    public void checkAndRemoveCloudData(final Context context) {
        if (!PhotoShareUtils.isSupportPhotoShare()) {
            return;
        }
        // When a clear is marked as in progress, the method goes on to start a clear regardless of
        // the other flags.
        boolean isNeedClearDataContinue = CloudAlbumSdkCallbackUtils.isClearingData();
        // The state getters return ints. Here 0 is read as logged out and as album closed, and any
        // other value as logged in or open.
        boolean isLogOut = CloudStateUtils.isHiCloudLogin() == 0;
        boolean isCloudAlbumClose = CloudStateUtils.isCloudAlbumOpen() == 0;
        boolean hasCloudData = (isLogOut || isCloudAlbumClose) && CloudAlbumSdkUtils.hasCloudData(context);
        if (!isNeedClearDataContinue && !hasCloudData) {
            // Reached only with no pending clear and no leftover cloud data. Example: logged in,
            // album open, share sync off and share data present sends SHARE_ALBUM_CLOSE; any other
            // combination returns without starting the service.
            boolean hasShareData = !PhotoShareUtils.isShareAlbumSyncOpen(context) && CloudAlbumSdkUtils.hasShareData(context);

            if (!isLogOut && !isCloudAlbumClose && hasShareData) {
                Intent intent = new Intent("com.huawei.gallery.photoshare.action.SHARE_ALBUM_CLOSE");
                intent.setClass(context, ClearCloudDataService.class);
                ClearCloudDataService.getInstance().startAsyncService(intent);
                GalleryLog.debug(TAG, "begin clear share data");
            }
            return;
        }
        GalleryLog.info(TAG, "isNeedClearDataContinue " + isNeedClearDataContinue
                + ", isLogOut " + isLogOut + ", isCloudAlbumClose " + isCloudAlbumClose
                + ", hasRemainingCloudData " + hasCloudData);
        ClassifyDataMergeService.clearClassifyMergingStatus(context);
        if (isLogOut) {
            FullCloneRestoreManager.getInstance().stopCloudThumbRestore(context);
        }

        // Logout takes precedence over album close. Example: a pending clear while still logged in
        // with the album open sends CLOUD_ALBUM_CLOSE.
        String action = isLogOut ? "com.huawei.gallery.photoshare.action.ACCOUNT_LOGOUT" :
                "com.huawei.gallery.photoshare.action.CLOUD_ALBUM_CLOSE";
        Intent intent = new Intent(action);
        intent.setClass(context, ClearCloudDataService.class);
        ClearCloudDataService.getInstance().startAsyncService(intent);
        GalleryLog.debug(TAG, "begin clear cloud data");
    }

    public void setNeedCheckAndRemoveCloudData(boolean needCheckAndRemove) {
        mIsNeedCheckAndRemoveCloudData = needCheckAndRemove;
    }

    public boolean isNeedCheckAndRemoveCloudData() {
        return mIsNeedCheckAndRemoveCloudData;
    }
}
