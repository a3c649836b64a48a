/*
 * Manages the default TV share album, which is first kept locally under the fixed share id
 * 1234567890, and the per-album TV switch stored in its expand JSON. checkTvDeviceInfo scans the
 * account's devices and sets the static flag read by isAccountHasTv. When that flag is set, it
 * queues insertTvShareAlbum on the app thread pool to add the local row. createDefaultTvShareAlbum
 * then asks the cloud SDK to create the album, and DefaultTvAlbumCreateCallback rewrites the local
 * row and its files with the real share id. A shared-preference flag written when the user deletes
 * the default album, and the static sIsCreatedFailed flag, stop these paths from creating it
 * again.
 */
package com.huawei.gallery.media;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.android.hicloud.album.service.vo.DeviceInfo;
import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;
import com.huawei.gallery.photoshare.ui.PhotoShareTvSwitchActivity;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.List;

/**
 * The Tv Share Utils Class.
 *
 */

public class GalleryTvShareUtils {

    public static final String DELETE_DEFAULT_TV_ALBUM = "delete_default_tv_album_flag";
    public static final String TV_SHARE_TIPS_FLAG = "tv_share_tips_flag";
    public static final String SHOW_SPACE_NOT_ENOUGH = "show_space_not_enough";
    public static final String NEVER_SHOW_SPACE_NOT_ENOUGH = "never_show_space_not_enough";
    static final String TAG = LogTags.getAppTag("GalleryTvShareUtils");
    public static final String WHERE_DEFAULT_TV_SHARE = "defaultTvAlbum = '1'";
    public static final String WHERE_DEFAULT_TV_SHARE_EXCLUDE = "defaultTvAlbum != 1";
    /**
     * Selects the locally inserted default TV album row while it still carries the fixed id rather
     * than an id returned by the cloud.
     */
    public static final String WHERE_DEFAULT_SHARE_ID = "shareId = '1234567890'";
    private static final String DEVICE_TYPE_ID_TV = "02E";
    private static final String DEVICE_PRODID_OSCA = "003V";
    private static final String DEVICE_TYPE_ID_VISION = "09C";
    /**
     * Set only by checkTvDeviceInfo and reset only by clearAccountHasTv. It gates
     * createDefaultTvShareAlbum and the insert queued after a device scan.
     */
    private static boolean sIsAccountExistTv = false;
    /**
     * Set when the cloud create callback reports code 7 and never reset in this class. It is
     * volatile because the callback writes it while createDefaultTvShareAlbum reads it.
     */
    private static volatile boolean sIsCreatedFailed = false;

    private GalleryTvShareUtils() {

    }

    /**
     * Counts rows with the fixed share id, so true means the local default album has not yet been
     * rewritten with a cloud-created id.
     */
    public static boolean isExistDefaultTvShareAlbum() {
        int count = GalleryDatabaseUtils.queryCount(GalleryShareInfo.URI, WHERE_DEFAULT_SHARE_ID, null);

        return count > 0;
    }

    /**
     * Rebuilds the expand JSON from the new switch state and the row's existing defaultTvAlbum
     * value, so the default-album marker is kept across the toggle. It marks the row dirty with 2
     * and then starts a share album sync so the change is sent. It does database work on the
     * calling thread; updateTvSwitchStatueAsync runs it on the thread pool.
     */
    static void updateTvSwitchStatue(GalleryShareInfo info,
                                     boolean isChecked) {
        ContentValues shareValues = info.getValues();
        int isOpenTvSwitch = isChecked ? 1 : 0;
        String expand = GalleryShareInfo.getJasonString(isOpenTvSwitch,
                shareValues.getAsInteger("defaultTvAlbum"));
        ContentValues newShareValues = new ContentValues();
        newShareValues.put("expand", expand);
        newShareValues.put("dirty", 2);
        GalleryLog.debug(TAG, "updateTvSwitchStatueAsync expand:" + expand);

        String whereClause = "shareId = ?";
        String[] whereArgs = new String[]{shareValues.getAsString("shareId")};
        GalleryShareInfo.update(newShareValues, whereClause, whereArgs);

        // notify sync request
        CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(23);
    }

    /**
     * A null info is ignored. The job is submitted only when the application context is a
     * GalleryAppImpl, because its thread pool is used; otherwise the change is dropped with only a
     * debug log.
     */
    public static void updateTvSwitchStatueAsync(GalleryShareInfo info, boolean isChecked) {
        if (info == null) {
            return;
        }

        Context context = GalleryUtils.getContext();
        if (context instanceof GalleryAppImpl) {
            ((GalleryAppImpl) context).getThreadPool().submit(
                    new BaseJob<Boolean>() {
                        @Override
                        public String workContent() {
                            return "updateTvSwitchStatue";
                        }

                        @Override
                        public Boolean run(ThreadPool.JobContext jc) {
                            GalleryLog.debug(TAG, "start updateTvSwitchStatue");
                            updateTvSwitchStatue(info, isChecked);
                            GalleryLog.debug(TAG, "updateTvSwitchStatue ok");
                            return true;
                        }
                    });
        } else {
            GalleryLog.debug(TAG, "1. context is not instance of GalleryAppImpl");
        }
    }

    /**
     * Order matters here. File rows are first moved from the fixed id to the real id, and then the
     * album row still keyed by the fixed id is overwritten with newValues. For example, a realId
     * of abc moves the files from 1234567890 to abc and then rewrites the 1234567890 row so its
     * shareId becomes abc. Returns the number of album rows updated, or 0 for null values.
     */
    public static int updateDefaultTvAlbum(ContentValues newValues) {
        if (newValues == null) {
            return 0;
        }

        String realId = newValues.getAsString("shareId");
        int cnt = GalleryShareFileInfo.updateShareId(realId, "1234567890");
        GalleryLog.debug(TAG, "refresh new share id file cnt:" + cnt);
        Uri uri = GalleryShareInfo.URI;
        String mWhereClause = "shareId = ?";
        String[] mWhereArgs = new String[]{"1234567890"};
        return GalleryDatabaseUtils.update(uri, newValues, mWhereClause, mWhereArgs);
    }

    /**
     * Returns early if any row is already flagged as the default TV album, so repeated calls add
     * at most one. Otherwise it builds a local album with both owner and share id set to
     * 1234567890, named from the photoshare_tv string, with both the TV switch and the default
     * flag set in expand.
     */
    static void insertTvShareAlbum() {
        int defaultTvShareCnt = GalleryDatabaseUtils.queryCount(GalleryShareInfo.URI, WHERE_DEFAULT_TV_SHARE, null);
        if (defaultTvShareCnt > 0) {
            return;
        }

        ShareAlbumData shareAlbumData = new ShareAlbumData();
        shareAlbumData.setType(1);
        shareAlbumData.setResource("album");
        shareAlbumData.setCreateTime(System.currentTimeMillis());
        shareAlbumData.setShareName(GalleryUtils.getContext().getResources().getString(
                R.string.photoshare_tv));
        shareAlbumData.setOwnerId("1234567890");
        shareAlbumData.setShareId("1234567890");
        int isTvAlbum = 1;
        int isOpenTvSwitch = 1;
        String expand = GalleryShareInfo.getJasonString(isOpenTvSwitch, isTvAlbum);
        shareAlbumData.setExpandString(expand);
        List<GalleryShareInfo> sharesList = new ArrayList<GalleryShareInfo>(1);

        GalleryShareInfo galleryShareInfo = new GalleryShareInfo(shareAlbumData);
        GalleryLog.debug(TAG, "insertTvShareAlbum galleryShareInfo. " + galleryShareInfo);

        sharesList.add(galleryShareInfo);
        GalleryShareInfo.bulkInsert(sharesList);
    }

    /**
     * Returns without queuing on home vision products, after a recorded user deletion, when share
     * album sync is off, or when the context is not a GalleryAppImpl. All of these checks run on
     * the calling thread before the job is submitted.
     */
    public static void insertTvShareAlbumAsync() {
        if (ProductShape.isHomeVision()) {
            return;
        }

        boolean isDeleted = SharePreferenceUtils.getBoolean(null, DELETE_DEFAULT_TV_ALBUM, false);
        GalleryLog.debug(TAG, "start insertTvShareAlbum isDeleted:" + isDeleted);
        if (isDeleted) {
            return;
        }

        Context context = GalleryUtils.getContext();
        if (context instanceof GalleryAppImpl) {
            if (!PhotoShareUtils.isShareAlbumSyncOpen(context)) {
                GalleryLog.debug(TAG, "share album has been closed, " +
                        "no need to insert default tv share");
                return;
            }

            ((GalleryAppImpl) context).getThreadPool().submit(
                    new BaseJob<Boolean>() {
                        @Override
                        public String workContent() {
                            return "insertTvShareAlbum";
                        }

                        @Override
                        public Boolean run(ThreadPool.JobContext jc) {
                            GalleryLog.debug(TAG, "start insertTvShareAlbum");
                            insertTvShareAlbum();
                            GalleryLog.debug(TAG, "insertTvShareAlbum ok");
                            return true;
                        }
                    });
        } else {
            GalleryLog.debug(TAG, "2. context is not instance of GalleryAppImpl");
        }
    }

    /**
     * Each guard returns silently: a home vision product, no TV on the account, sync closed, a
     * default row whose share id is no longer 1234567890, a recorded user deletion, or an earlier
     * cloud failure.
     */
    public static void createDefaultTvShareAlbum() {
        if (ProductShape.isHomeVision()) {
            return;
        }
        if (!isAccountHasTv()) {
            return;
        }

        if (!PhotoShareUtils.isShareAlbumSyncOpen(GalleryUtils.getContext())) {
            return;
        }

        // Only the first default row is inspected. When there is no default row at all, creation
        // still goes ahead.
        List<GalleryShareInfo> sharesList = GalleryShareInfo.query(WHERE_DEFAULT_TV_SHARE, null, null);
        if (sharesList.size() > 0 && sharesList.get(0) != null) {
            String shareId = sharesList.get(0).getValues().getAsString("shareId");
            if (!"1234567890".equals(shareId)) {
                return;
            }
        }

        boolean isDeleted = SharePreferenceUtils.getBoolean(null, DELETE_DEFAULT_TV_ALBUM, false);
        if (isDeleted) {
            return;
        }

        if (sIsCreatedFailed) {
            return;
        }

        ShareAlbumData albumData = new ShareAlbumData();
        albumData.setShareName(GalleryUtils.getContext().getResources().getString(R.string.photoshare_tv));
        albumData.setType(1);
        albumData.setExpandString(GalleryShareInfo.getJasonString(1, 1));
        // The callback is registered before the request. A non-zero result from createShareAlbum
        // unregisters it here; on zero it stays registered for the dispatcher to call.
        DefaultTvAlbumCreateCallback callback = new DefaultTvAlbumCreateCallback();

        CloudCallbackDispatcher.getInstance()
                .registerShareAlbumCreateCallback(callback);
        int result = CloudAlbumSdkHelper.createShareAlbum(albumData);
        if (result != 0) {
            GalleryLog.debug(TAG, "createShare failed!");
            CloudCallbackDispatcher.getInstance()
                    .unregisterShareAlbumCreateCallback(callback);
        }
        GalleryLog.verbose(TAG, "createShare result = " + result);
    }

    /**
     * Passes sharePath and shareName as extras to PhotoShareTvSwitchActivity. Returns false for a
     * null activity or when the activity cannot be started.
     */
    public static boolean startTvSwitchActivity(FragmentActivity activity, String sharePath,
                                                String shareName) {
        if (activity == null) {
            return false;
        }

        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(activity, PhotoShareTvSwitchActivity.class);
        bundle.putString("sharePath", sharePath);
        bundle.putString("shareName", shareName);
        intent.putExtras(bundle);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            GalleryLog.verbose(TAG, "startActivity fail!");
        }
        return false;
    }

    public static void shareFileUploadByNoSpace(boolean isNeedUpload) {
        SharePreferenceUtils.putBoolean(null, SHOW_SPACE_NOT_ENOUGH, isNeedUpload);
    }

    public static void checkTvDeviceInfo(List<DeviceInfo> deviceInfos) {
        if (deviceInfos == null) {
            return;
        }

        // A device counts as a TV when its type is 09C, or when its type is 02E and its product id
        // is not 003V; in both cases the product id must also be non-empty. For example, type 02E
        // with product 003V is skipped. The first match sets the flag and ends the loop, and no
        // match leaves an earlier true value in place.
        for (DeviceInfo deviceInfo : deviceInfos) {
            String deviceProdTypeId = deviceInfo.getWiseProdId();
            String prodTypeId = deviceInfo.getWiseDevType();
            boolean isVisionDeviceType = DEVICE_TYPE_ID_VISION.equals(prodTypeId);
            boolean isTvDeviceType = DEVICE_TYPE_ID_TV.equals(prodTypeId);
            if (isTvDeviceType && !DEVICE_PRODID_OSCA.equals(deviceProdTypeId)) {
                isTvDeviceType = true;
            } else {
                isTvDeviceType = false;
            }
            if (isVisionDeviceType || isTvDeviceType) {
                if (!TextUtils.isEmpty(deviceProdTypeId)) {
                    GalleryLog.debug(TAG, "account has Tv, id : " + deviceProdTypeId);
                    sIsAccountExistTv = true;
                    break;
                }
            }
        }

        // The insert is queued whenever the flag is set, even if an earlier scan set it. Cloud
        // sync flag 2048 is cleared for every non-null list, but a null list returns before
        // reaching here.
        if (isAccountHasTv()) {
            GalleryLog.debug(TAG, " insertTvShareAlbumAsync");
            insertTvShareAlbumAsync();
        }

        CloudSyncState.clearCloudSyncFlag(2048);
    }

    public static void clearAccountHasTv() {
        sIsAccountExistTv = false;
    }

    public static boolean isAccountHasTv() {
        return sIsAccountExistTv;
    }

    /**
     * If the data describes the default TV album, this writes the preference that
     * insertTvShareAlbumAsync and createDefaultTvShareAlbum check, so neither one recreates it.
     */
    public static void checkDeleteDefaultAlbum(ShareAlbumData shareAlbumData) {
        GalleryShareInfo shareInfo = new GalleryShareInfo(shareAlbumData);
        GalleryLog.debug(TAG, " user del default album ? default:"
                + shareInfo.isDefaultTvAlbum() + " id:" + shareInfo.mShareId);
        if (shareInfo.isDefaultTvAlbum()) {
            GalleryLog.debug(TAG, " user del default album");
            SharePreferenceUtils.putBoolean(null, DELETE_DEFAULT_TV_ALBUM, true);
        }
    }

    /**
     * The id is escaped with sqlEscapeString before it goes into the clause. A null or empty id
     * returns an empty list without querying.
     */
    private static List<GalleryShareInfo> queryShareInfoByShareId(String shareId) {
        List<GalleryShareInfo> list = new ArrayList<GalleryShareInfo>(1);
        if (TextUtils.isEmpty(shareId)) {
            return list;
        }

        String clause = "shareId = " + DatabaseUtils.sqlEscapeString(shareId);

        return GalleryShareInfo.query(clause, null, null);
    }

    /**
     * Only the first matching row is considered, and a missing row counts as false; isOpenTvSwitch
     * follows the same rule for the switch flag.
     */
    public static boolean isDefaultTvAlbum(String shareId) {
        List<GalleryShareInfo> list = queryShareInfoByShareId(shareId);

        if (list.size() == 0) {
            return false;
        }
        return list.get(0).isDefaultTvAlbum();
    }

    public static boolean isOpenTvSwitch(String shareId) {
        List<GalleryShareInfo> list = queryShareInfoByShareId(shareId);

        if (list.size() == 0) {
            return false;
        }
        return list.get(0).isTvSwitchOn();
    }

    /**
     * Acts only on home vision products, where closing the switch removes the local album row with
     * this share id.
     */
    public static void tvRefreshWhenSwitchClose(final String shareId) {
        if (!ProductShape.isHomeVision()) {
            return;
        }
        GalleryLog.debug(TAG, " del by switch closed! " + shareId);
        GalleryShareInfo.delete(shareId);
    }

    /**
     * Handles the cloud create result, and ignores a null httpResult. Code 7 sets sIsCreatedFailed
     * and deletes the local fixed-id album. Any other code, when the fixed-id row still exists and
     * data is present, forces expand back to switch on and default on. It then rewrites the local
     * row and files with the cloud's data through updateDefaultTvAlbum.
     */
    private static class DefaultTvAlbumCreateCallback implements
            CloudCallbackDispatcher.ShareAlbumCreatedCallbacks {
        @Override
        public void onShareAlbumCreated(HttpResult httpResult,
                ShareAlbumData shareAlbumData) {
            if (httpResult == null) {
                GalleryLog.debug(TAG, "httpResult or shareInfo is null, return");
                return;
            }
            GalleryLog.debug(TAG, "onShareAlbumCreated enter >>" + shareAlbumData);
            if (httpResult.getCode() != 7) {
                if (GalleryTvShareUtils.isExistDefaultTvShareAlbum()
                        && shareAlbumData != null) {
                    GalleryLog.debug(TAG, "onShareAlbumCreated callback expand:"
                            + shareAlbumData.getExpandString());
                    shareAlbumData.setExpandString(
                            GalleryShareInfo.getJasonString(1, 1));
                    GalleryShareInfo createShareInfo = new GalleryShareInfo(shareAlbumData);
                    GalleryTvShareUtils.updateDefaultTvAlbum(createShareInfo.getValues());
                }
            } else {
                GalleryLog.debug(TAG, "create default failed!" + shareAlbumData);
                sIsCreatedFailed = true;
                GalleryShareInfo.delete("1234567890");
            }
        }
    }
}
