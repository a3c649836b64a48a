/*
 * Serves Hdc photo sync requests that other apps make through ContentProvider.call; the query,
 * insert, update, delete and getType methods are stubs. call rejects an empty method name, then
 * any caller that fails the HdcUtils app check, and only then hands off to handleCallRequest,
 * which switches on the method string to one private handler. Each handler builds a fresh Bundle
 * and reports success under the shared "result" key, either as a boolean true or, for the two page
 * requests, as an immutable PendingIntent the caller can launch. Exceptions from any handler are
 * logged and turned into Bundle.EMPTY.
 */
package com.huawei.gallery.provider;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.ListAlbumUploadActivity;
import com.huawei.gallery.app.LocalCleanActivity;
import com.huawei.gallery.photoloadstatus.HdcSyncControlPolicy;
import com.huawei.gallery.photoshare.homestorage.ClearHdcDataService;
import com.huawei.gallery.photoshare.homestorage.HdcSyncStateUtils;
import com.huawei.gallery.photoshare.powercontroll.DataSyncPowerManager;
import com.huawei.gallery.photoshare.utils.HdcUtils;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.SafeBundle;

public class GalleryHdcProvider extends ContentProvider {

    private static final String TAG = LogTags.getHdcTag("HdcProvider");

    private static final String SET_PHOTOS_HDC_SYNC = "set_photos_hdc_sync";

    /**
     * Reply key used by every handler, not only the set-sync one: it holds a boolean true on
     * success, or the PendingIntent for the two page requests.
     */
    private static final String SET_PHOTOS_HDC_SYNC_RESULT = "result";

    private static final String START_PHOTOS_SYNC_PAGE = "start_photos_sync_page";

    private static final String START_LOCAL_CLEAN_PAGE = "start_local_clean_page";

    private static final String REQUEST_RECYCLE_PHOTOS = "request_recycle_photos";

    private static final String REQUEST_RECYCLE_IMAGE = "image";

    private static final String REQUEST_RECYCLE_VIDEO = "video";

    private static final String REQUEST_HDC_UNBIND = "request_hdc_unbind";

    private static final String REQUEST_HDC_DATA_CLEAR = "request_hdc_data_clear";

    /**
     * Extras key for the int in request_sync that picks which control policy
     * handleRequestHdcSyncByIgnoreControlType resets; the four constants below are the values it
     * tests.
     */
    private static final String REQUEST_IGNORE_CONTROL_TYPE = "ignore_control_type";

    /**
     * Any value other than 1, 2 or 3 takes the same branch as this default, which starts a data
     * sync without resetting a control policy.
     */
    private static final int IGNORE_CONTROL_TYPE_DEFAULT = 0;

    private static final int IGNORE_CONTROL_TYPE_LOW_POWER = 1;

    private static final int IGNORE_CONTROL_TYPE_CONTROL_LIMIT = 2;

    private static final int IGNORE_CONTROL_TYPE_HIGH_TEMPERATURE = 3;

    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * The empty-method check runs before the caller check, so an empty name is refused without
     * consulting HdcUtils. Every failure path, including a refused caller and an exception from
     * any handler, returns Bundle.EMPTY, so the caller finds no "result" key.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        GalleryLog.info(TAG, "call with method: " + method);
        if (TextUtils.isEmpty(method)) {
            GalleryLog.info(TAG, "call with empty method");
            return Bundle.EMPTY;
        }
        if (!HdcUtils.checkIsValidAppForHdc(getContext())) {
            GalleryLog.error(TAG, "call with unknown apps");
            return Bundle.EMPTY;
        }
        try {
            return handleCallRequest(method, arg, extras);
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "call with illegal " + e.getMessage());
        } catch (Exception e) {
            GalleryLog.error(TAG, "call with error " + e.getMessage());
        }
        return Bundle.EMPTY;
    }

    /**
     * Extras are wrapped in SafeBundle before dispatch, and arg is read only by
     * set_photos_hdc_sync. An unknown method is only logged, and the caller gets the freshly made
     * empty Bundle rather than Bundle.EMPTY.
     */
    private Bundle handleCallRequest(String method, String arg, Bundle extras) {
        SafeBundle inputBundle = new SafeBundle(extras);
        Bundle resultBundle = new Bundle();
        switch (method) {
            case "report_power_usage":
                DataSyncPowerManager.getInstance().reportPowerUsage(inputBundle);
                resultBundle.putBoolean(SET_PHOTOS_HDC_SYNC_RESULT, true);
                break;
            case "request_sync":
                resultBundle = handleRequestHdcSync(inputBundle);
                break;
            case SET_PHOTOS_HDC_SYNC:
                resultBundle = handleSetHdcSync(arg);
                break;
            case START_PHOTOS_SYNC_PAGE:
                resultBundle = startPhotosSyncPage();
                break;
            case START_LOCAL_CLEAN_PAGE:
                resultBundle = startLocalCleanPage();
                break;
            case REQUEST_RECYCLE_PHOTOS:
                resultBundle = requestRecyclePhotos(inputBundle);
                break;
            case REQUEST_HDC_UNBIND:
                resultBundle = handleRequestHdcUnbind();
                break;
            case REQUEST_HDC_DATA_CLEAR:
                resultBundle = handleRequestHdcDataClear();
                break;
            default:
                GalleryLog.info(TAG, "call unknown method: " + method + " arg: " + arg);
                break;
        }
        return resultBundle;
    }

    /**
     * Passes the raw arg to HdcUtils.saveHdcSyncStateToGallery without checking it and reports
     * true once that call returns.
     */
    private Bundle handleSetHdcSync(String arg) {
        GalleryLog.info(TAG, "handleSetHdcSync start");
        Bundle resultBundle = new Bundle();
        HdcUtils.saveHdcSyncStateToGallery(getContext(), arg);
        resultBundle.putBoolean(SET_PHOTOS_HDC_SYNC_RESULT, true);
        return resultBundle;
    }

    private Bundle startPhotosSyncPage() {
        GalleryLog.info(TAG, "startPhotosSyncPage request PendingIntent");
        Bundle resultBundle = new Bundle();
        // The two boolean extras are for ListAlbumUploadActivity to read; NEW_TASK lets the
        // activity start from a context that is not an activity.
        Intent pageIntent = new Intent(getContext(), ListAlbumUploadActivity.class);
        pageIntent.putExtra("key-support-cloud-setting", true);
        pageIntent.putExtra("key-support-cloud-sync-switch", true);
        pageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the current time cut to int, so PendingIntents made by separate
        // calls usually get different codes and don't resolve to an earlier one; FLAG_IMMUTABLE
        // stops the receiving app from changing the wrapped intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(),
                (int) System.currentTimeMillis(), pageIntent, PendingIntent.FLAG_IMMUTABLE);
        resultBundle.putParcelable(SET_PHOTOS_HDC_SYNC_RESULT, pendingIntent);
        return resultBundle;
    }

    /**
     * Builds a map from item id to media type out of the image and video id arrays and passes it
     * to RecycleUtils.recyclePhotoItem with the app's DataManager. It returns an empty Bundle,
     * with no "result" key, when both arrays are absent, the context is null, the application is
     * not a GalleryApp, or no id survives the range filter.
     */
    private Bundle requestRecyclePhotos(SafeBundle inputBundle) {
        Bundle resultBundle = new Bundle();
        if (inputBundle == null) {
            GalleryLog.error(TAG, "call requestRecyclePhotos with empty extras");
            return resultBundle;
        }
        long[] imageIds = inputBundle.getLongArray(REQUEST_RECYCLE_IMAGE);
        long[] videoIds = inputBundle.getLongArray(REQUEST_RECYCLE_VIDEO);
        if (imageIds == null && videoIds == null) {
            GalleryLog.error(TAG, "call requestRecyclePhotos with empty data");
            return resultBundle;
        }

        Context context = getContext();
        if (context == null) {
            GalleryLog.error(TAG, "call requestRecyclePhotos with empty context");
            return resultBundle;
        }
        Context appContext = context.getApplicationContext();
        if (!(appContext instanceof GalleryApp)) {
            GalleryLog.error(TAG, "call requestRecyclePhotos with not galleryApp");
            return resultBundle;
        }

        // item id -> media type (1 for image, 3 for video)
        SparseIntArray itemIds = new SparseIntArray();
        if (imageIds != null) {
            for (long imageId : imageIds) {
                // An id above Integer.MAX_VALUE would change value when narrowed to int, so it is
                // logged and dropped; for example 2147483648 is skipped, while 42 is stored as 42
                // -> 1.
                if (imageId > Integer.MAX_VALUE) {
                    GalleryLog.error(TAG, "call requestRecyclePhotos with invalid imageId");
                } else {
                    itemIds.put((int) imageId, 1);
                }
            }
        }
        // Videos are added after images, and SparseIntArray.put replaces an existing key, so an id
        // listed in both arrays ends up as a video: image [7] with video [7] gives the single
        // entry 7 -> 3.
        if (videoIds != null) {
            for (long videoId : videoIds) {
                if (videoId > Integer.MAX_VALUE) {
                    GalleryLog.error(TAG, "call requestRecyclePhotos with invalid videoId");
                } else {
                    itemIds.put((int) videoId, 3);
                }
            }
        }
        // Reached when every id was out of range or both arrays were empty, e.g. image
        // [3000000000] with no videos.
        if (itemIds.size() == 0) {
            GalleryLog.error(TAG, "call requestRecyclePhotos with empty ids");
            return resultBundle;
        }

        RecycleUtils.recyclePhotoItem(((GalleryApp) appContext).getDataManager(), itemIds, null, true, true);
        resultBundle.putBoolean(SET_PHOTOS_HDC_SYNC_RESULT, true);
        return resultBundle;
    }

    /**
     * Reads the ignore-control type, then marks the sync service valid and sets sync priority 2 on
     * DataSyncPowerManager, and only then starts sync by type; the reply is true whichever branch
     * runs.
     */
    private Bundle handleRequestHdcSync(SafeBundle inputBundle) {
        int ignoreControlType = IGNORE_CONTROL_TYPE_DEFAULT;
        if (inputBundle == null) {
            GalleryLog.info(TAG, "handleRequestHdcSync when call request_sync with empty extras");
        } else {
            ignoreControlType = inputBundle.getInt(REQUEST_IGNORE_CONTROL_TYPE);
            GalleryLog.info(TAG, "handleRequestHdcSync when call request_sync with ignoreControlType:"
                    + ignoreControlType);
        }
        Bundle resultBundle = new Bundle();
        HdcUtils.setSyncServiceValid(true);
        DataSyncPowerManager.getInstance().setSyncPriority(2);
        handleRequestHdcSyncByIgnoreControlType(ignoreControlType);
        resultBundle.putBoolean(SET_PHOTOS_HDC_SYNC_RESULT, true);
        return resultBundle;
    }

    /**
     * Types 1, 2 and 3 each reset HdcSyncControlPolicy with their own code (2, 7 and 106) and
     * start sync; any other value, 0 included, asks DataSyncPowerManager to start a data sync with
     * code 54.
     */
    private void handleRequestHdcSyncByIgnoreControlType(int ignoreControlType) {
        switch (ignoreControlType) {
            case IGNORE_CONTROL_TYPE_LOW_POWER:
                HdcSyncControlPolicy.getInstance().resetControlPolicyAndStartSync(2);
                break;
            case IGNORE_CONTROL_TYPE_CONTROL_LIMIT:
                HdcSyncControlPolicy.getInstance().resetControlPolicyAndStartSync(7);
                break;
            case IGNORE_CONTROL_TYPE_HIGH_TEMPERATURE:
                HdcSyncControlPolicy.getInstance().resetControlPolicyAndStartSync(106);
                break;
            default:
                DataSyncPowerManager.getInstance().startDataSync(54);
                break;
        }
    }

    /**
     * Runs three steps in order: clears the bind flag in HdcUtils, runs the sync-off handling,
     * then stores an empty string as the sync config in settings.
     */
    private Bundle handleRequestHdcUnbind() {
        Bundle resultBundle = new Bundle();
        HdcUtils.setSmartStoreBind(false);
        HdcSyncStateUtils.handleHdcSyncOff(getContext());
        HdcUtils.saveHdcSyncConfigToSettings(getContext(), "");
        resultBundle.putBoolean(SET_PHOTOS_HDC_SYNC_RESULT, true);
        return resultBundle;
    }

    private Bundle handleRequestHdcDataClear() {
        Bundle resultBundle = new Bundle();
        ClearHdcDataService.clearHdcData(getContext());
        resultBundle.putBoolean(SET_PHOTOS_HDC_SYNC_RESULT, true);
        return resultBundle;
    }

    private Bundle startLocalCleanPage() {
        GalleryLog.info(TAG, "startLocalCleanPage request PendingIntent");
        Bundle resultBundle = new Bundle();
        // Targets LocalCleanActivity by class and also sets the action and default category;
        // NEW_TASK with CLEAR_TASK clears any task the activity would join before starting it, so
        // the page opens fresh.
        Intent cleanLocalIntent = new Intent(getContext(), LocalCleanActivity.class);
        cleanLocalIntent.setAction("com.huawei.gallery.action.CLEAN_FILE");
        cleanLocalIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cleanLocalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(),
                (int) System.currentTimeMillis(), cleanLocalIntent, PendingIntent.FLAG_IMMUTABLE);
        resultBundle.putParcelable(SET_PHOTOS_HDC_SYNC_RESULT, pendingIntent);
        return resultBundle;
    }

    /**
     * These data methods return 0 or null and touch no data, so the provider is used only through
     * call.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

}
