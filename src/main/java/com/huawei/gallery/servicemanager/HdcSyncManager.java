/*
 * Builds the three status texts for HDC sync (a message with per-media-type counts, a summary and
 * a link text), choosing strings from the current prompt state, the number of items waiting to
 * upload and the sync switches. Every state change and refresh runs on one private handler thread:
 * public calls post messages, handleMessage calls into HdcContentObserver, which rebuilds the
 * texts through updateSyncInfo and then calls notifyUploadStatus(0). The observer is registered on
 * GalleryMedia.URI only between resume and pause, and it merges bursts of changes into one delayed
 * refresh. The prompt state is a static field read by all text builders, and mUpdatedTime supplies
 * the last sync time shown when no other text applies.
 */
package com.huawei.gallery.servicemanager;

import android.app.Application;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.gallery3d.util.GalleryDataUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.homestorage.HdcSyncStateUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.commonutils.TimeUtils;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;

import java.util.Optional;

public class HdcSyncManager extends AbsDataSyncManager {
    private static final String AND = " AND ";

    /**
     * Battery level shown in the state 2 pause text; like STOP_PERCENT it is passed to
     * GalleryUtils.getPercentString together with FRACTION.
     */
    private static final float PAUSE_PERCENT = 20f;

    private static final float STOP_PERCENT = 10f;

    private static final int FRACTION = 0;

    private static final String TAG = LogTags.getHdcTag("HdcSyncManager");

    private static final Object LOCK = new Object();

    /**
     * Starts at 100, which getFormatString renders as the last sync time. It is written only by
     * HdcContentObserver.setSyncState on the handler thread; other threads just read it.
     */
    private static int sSyncPromptState = 100;

    /**
     * volatile so the unlocked first check in getInstance never sees a half-built instance.
     */
    private static volatile HdcSyncManager sInstance = null;

    /**
     * Recomputed only in getFormatString, so it keeps its last value while the sync switch is off
     * or the service token is invalid.
     */
    private boolean isWaitUpload = false;

    private boolean isCloudPhotoSwitchOpen = false;

    /**
     * volatile because updateUpdatedTime may be called from any thread while the handler thread
     * reads the value.
     */
    private volatile long mUpdatedTime;

    private final HandlerThread mHandlerThread = new HandlerThread(
            "hdc notify thread");

    private final Handler mHandler;

    final HdcContentObserver mContentObserver;

    private HdcSyncManager(Application application) {
        super(application);
        // The thread must be started before getLooper, which gives no looper for a thread that is
        // not alive yet.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // 1: refresh now, 2: set state, 3: delayed refresh, 5: clear state
                switch (msg.what) {
                    // Both codes rebuild the texts. Keeping the delayed code separate lets
                    // onChange test hasMessages(3) without an immediate refresh blocking the next
                    // delayed one.
                    case 3:
                    case 1:
                        mContentObserver.forceRefresh();
                        break;
                    case 2:
                        mContentObserver.setSyncState(msg.arg1);
                        break;
                    // Resets the state to 100 through setSyncState, so the texts are rebuilt only
                    // if the state was something else. The missing break falls into the empty
                    // default.
                    case 5:
                        mContentObserver.setSyncState(100);
                    default:
                        break;
                }
            }
        };
        // Passing mHandler makes the resolver deliver onChange on the same thread that handles the
        // messages.
        mContentObserver = new HdcContentObserver(mHandler);
        mUpdatedTime = HdcSyncStateUtils.getLastUpdatedTime();
    }

    /**
     * Only the first call's application is used; later arguments are ignored.
     */
    public static HdcSyncManager getInstance(Application application) {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new HdcSyncManager(application);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void setSyncPromptState(int state) {
        // Asynchronous: getSyncPromptState can still return the old state until the handler thread
        // has processed this message.
        mHandler.sendMessage(mHandler.obtainMessage(
                2, state, 0));
    }

    @Override
    public int getSyncPromptState() {
        return sSyncPromptState;
    }

    @Override
    public int getStoppedState() {
        // Gives 2 only when items wait to upload and this is not the first sync, otherwise 1. For
        // example, 3 waiting items after an earlier sync give 2, which selects the upload wording
        // in the thermal summary and link text.
        int stoppedState = isWaitUpload && !HdcSyncStateUtils.isFirstSync()
                ? 2 : 1;
        GalleryLog.debug(TAG, "stoppedState = " + stoppedState);
        return stoppedState;
    }

    @Override
    public void forceRefresh() {
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void resume() {
        // notifyForDescendants is false, so only changes reported on this exact URI trigger
        // onChange.
        mContext.getContentResolver().registerContentObserver(GalleryMedia.URI,
                false, mContentObserver);
    }

    @Override
    public void pause() {
        mContext.getContentResolver().unregisterContentObserver(
                mContentObserver);
    }

    @Override
    public int getWaitUploadCount() {
        // A positive cached count is reused until getFormatString overwrites it, while a count of
        // zero or less is queried again on every call.
        if (mWaitUploadCount <= 0) {
            mWaitUploadCount = GalleryMediaUtils.queryHdcWaitUploadCount();
        }
        return mWaitUploadCount;
    }

    @Override
    protected String getMessageString() {
        boolean isOpen = PhotoShareUtils.isSmartStoreSyncSwitchOpen();
        // With the switch on and an invalid token the message is left empty; the summary and link
        // text show the error and re-login texts instead.
        if (isOpen && PhotoShareUtils.isServiceTokenInvalid()) {
            return "";
        }
        final String localWhere = "local_media_id > 0"
                + AND + PhotoShareUtils.DEFAULT_UPLOAD_ALBUM_CLAUSE + AND
                + GalleryDataUtils.getGlobalExcludeWhereClause();
        final String hdcWhere = "("
                + PhotoShareUtils.INCLUDE_HDC_UPLOAD_ALBUM_CLAUSE + " OR "
                + "hdc_unique_id > 0)" + AND
                + GalleryDataUtils.getGlobalExcludeWhereClause();
        // The burst filter is built on the same base set that the switch selects for the count
        // below.
        String excludeBurstWhere = BurstUtils.getExcludeBurstNotCoverInSet(isOpen ? hdcWhere : localWhere);
        // The tail opens and closes parentheses unevenly, so it only forms a valid query when the
        // selection is placed inside a pair of parentheses. It then closes the WHERE part and
        // groups the rows by media_type.
        String baseWhere = localWhere + AND + excludeBurstWhere
                + " ) GROUP BY (media_type";
        String hdcWhere4count = hdcWhere + AND + excludeBurstWhere
                + " ) GROUP BY (media_type";
        // Yields one row per media_type with its item count.
        final String[] projections = { "media_type ",
                " count(1) item_count" };
        return getLocalMediaString(mContext.getResources(), projections,
                isOpen ? hdcWhere4count : baseWhere);
    }

    @Override
    protected Optional<String> getSummaryString() {
        // With the switch off there is no summary, and getLinkTextString likewise returns nothing.
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            GalleryLog.debug(TAG,
                    "HdcPhotoSwitch is off, the synchronization status is not displayed");
            return Optional.empty();
        }
        Resources resources = mContext.getResources();
        if (PhotoShareUtils.isServiceTokenInvalid()) {
            return Optional
                    .ofNullable(resources
                            .getString(BrandCustUtils.getStringId(
                                    R.string.stay_sync_st_error_info)));
        }
        return Optional.ofNullable(getFormatString(resources));
    }

    @Override
    protected Optional<String> getLinkTextString() {
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            return Optional.empty();
        }
        if (PhotoShareUtils.isServiceTokenInvalid()) {
            return Optional.of(mContext.getResources().getString(
                    R.string.re_log_in));
        }
        String linkText = null;
        // Link text by state: 106 offers to continue the upload or the update, depending on
        // getStoppedState. 7 offers it only when items wait, using isWaitUpload from the summary
        // built just before. 2 always offers it (its missing break falls into the empty default).
        // Every other state has no link.
        switch (HdcSyncManager.sSyncPromptState) {
            case 106:
                linkText = getStoppedState() == 2
                        ? mContext
                                .getResources()
                                .getString(
                                        R.string.wait_dialog_upload_continue)
                        : mContext
                                .getResources()
                                .getString(
                                        R.string.wait_dialog_update_continue);
                break;
            case 7:
                if (isWaitUpload) {
                    linkText = mContext.getResources().getString(
                            R.string.wait_upload_sync_continue);
                }
                break;
            case 2:
                linkText = mContext.getResources().getString(
                        R.string.wait_upload_sync_continue);
            default:
                break;
        }
        return Optional.ofNullable(linkText);
    }

    private String getFormatString(final Resources resources) {
        // These three fields are refreshed first because every on… helper below reads them instead
        // of querying again.
        mWaitUploadCount = GalleryMediaUtils.queryHdcWaitUploadCount();
        isWaitUpload = mWaitUploadCount > 0;
        isCloudPhotoSwitchOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
        GalleryLog.debug(TAG, "state :" + sSyncPromptState + "updatedTime : "
                + mUpdatedTime);
        String formatString = null;
        // States 100, 102 and 104 show the last sync time, 6 leaves the summary null, and any
        // state not listed here goes to getControlFormatString, which returns null for states it
        // does not know either.
        switch (sSyncPromptState) {
            case 100:
            case 102:
            case 104:
                formatString = onSyncTimeUpdate(resources,
                        mWaitUploadCount);
                break;
            case 6:
                break;
            case 101:
                formatString = onSyncDbUpdate(resources);
                break;
            case 103:
                formatString = onSyncUpload(resources, mWaitUploadCount);
                break;
            case 105:
                formatString = resources
                        .getString(R.string.gallery_hdc_exception);
                break;
            case 3:
                formatString = onSyncPauseForNetwork(resources,
                        mWaitUploadCount);
                break;
            case 4:
                formatString = onSyncPauseForWifi(resources, mWaitUploadCount);
                break;
            case 5:
                formatString = onSyncSpaceFull(resources);
                break;
            case 1:
                formatString = resources
                        .getString(R.string.gallery_hdc_account_quit);
                break;
            default:
                formatString = getControlFormatString(resources);
                break;
        }
        return formatString;
    }

    private String getControlFormatString(final Resources resources) {
        String formatString = null;
        switch (sSyncPromptState) {
            case 10:
                formatString = onSyncPauseForBatteryTooLow(resources);
                break;
            case 7:
                formatString = onSyncPowerExhausted(resources, mWaitUploadCount);
                break;
            case 2:
                formatString = onSyncPauseForBty(resources);
                break;
            case 106:
                formatString = onSyncThermalControl(resources, mWaitUploadCount);
                break;
            default:
                break;
        }
        return formatString;
    }

    private String onSyncPauseForNetwork(Resources resources,
            int waitUploadCount) {
        // With nothing waiting a plain no-network text is shown; otherwise the plural depends on
        // the cloud photo switch and is filled with the count.
        if (!isWaitUpload) {
            return resources.getString(R.string.wait_none_no_network);
        }
        return isCloudPhotoSwitchOpen ? resources.getQuantityString(
                R.plurals.wait_hdc_upload_no_network, waitUploadCount,
                waitUploadCount) : resources.getQuantityString(
                R.plurals.wait_upload_no_network, waitUploadCount,
                waitUploadCount);
    }

    private String onSyncPauseForWifi(Resources resources, int waitUploadCount) {
        if (isWaitUpload) {
            return isCloudPhotoSwitchOpen ? resources.getQuantityString(
                    R.plurals.wait_hdc_upload_without_wlan, waitUploadCount,
                    waitUploadCount) : resources.getQuantityString(
                    R.plurals.wait_upload_without_wlan, waitUploadCount,
                    waitUploadCount);
        }
        return resources.getString(R.string.wait_none_no_wlan);
    }

    private String onSyncPauseForBatteryTooLow(Resources resources) {
        if (isWaitUpload) {
            // The threshold comes from STOP_PERCENT, unlike the state 2 pause text, which uses
            // PAUSE_PERCENT.
            return isCloudPhotoSwitchOpen ? resources.getString(
                    R.string.stop_hdc_upload_for_low_battery,
                    GalleryUtils.getPercentString(STOP_PERCENT, FRACTION))
                    : resources.getString(R.string.stop_upload_for_low_battery,
                            GalleryUtils.getPercentString(STOP_PERCENT,
                                    FRACTION));
        } else {
            return resources.getString(R.string.stop_for_sync_cloud,
                    GalleryUtils.getPercentString(STOP_PERCENT, FRACTION));
        }
    }

    private String onSyncPauseForBty(final Resources resources) {
        // On the first sync the text omits the battery percentage.
        if (HdcSyncStateUtils.isFirstSync()) {
            return resources.getString(R.string.wait_none_battery_low);
        } else {
            return resources.getString(R.string.pause_for_upload_files,
                    GalleryUtils.getPercentString(PAUSE_PERCENT, FRACTION));
        }
    }

    private String onSyncSpaceFull(final Resources resources) {
        if (isWaitUpload) {
            return resources.getString(R.string.gallery_hdc_space_full);
        } else {
            // When neither uploads nor HDC copies are waiting, message 5 later resets the state to
            // 100, which triggers another rebuild. Meanwhile the last sync time is shown.
            if (GalleryMediaUtils.queryWaitHdcCopyCount() > 0) {
                return resources.getString(R.string.gallery_hdc_space_full);
            } else {
                forceClearSyncPromptState();
                return TimeUtils.formatSyncTimeForMainPage(mContext,
                        mUpdatedTime);
            }
        }
    }

    private String onSyncPowerExhausted(Resources resources,
            int waitUploadCount) {
        // With nothing waiting, the stopped state shows the last sync time instead of a count.
        return isWaitUpload ? resources.getQuantityString(
                R.plurals.stop_upload_for_power_exhausted, waitUploadCount,
                waitUploadCount) : TimeUtils.formatSyncTimeForMainPage(
                mContext, mUpdatedTime);
    }

    private void forceClearSyncPromptState() {
        mHandler.sendMessage(mHandler
                .obtainMessage(5));
    }

    private String onSyncThermalControl(final Resources resources,
            final int waitUploadCount) {
        // The count appears only when getStoppedState gives 2; otherwise a fixed update text is
        // used.
        return getStoppedState() ==
                2 ? resources
                .getQuantityString(
                        R.plurals.pause_upload_for_hight_temperature,
                        waitUploadCount, waitUploadCount) : resources
                .getString(R.string.pause_update_for_hight_temperature);
    }

    private String onSyncDbUpdate(Resources resources) {
        return isCloudPhotoSwitchOpen ? resources
                .getString(R.string.message_hdc_update_metadata) : resources
                .getString(R.string.message_update_metadata);
    }

    private String onSyncUpload(Resources resources, int waitUploadCount) {
        // An upload state with a count of 0 falls back to the last sync time.
        if (waitUploadCount > 0) {
            return isCloudPhotoSwitchOpen ? resources.getQuantityString(
                    R.plurals.on_hdc_uploading_message, waitUploadCount,
                    waitUploadCount) : resources.getQuantityString(
                    R.plurals.on_uploading_message, waitUploadCount,
                    waitUploadCount);
        } else {
            return TimeUtils.formatSyncTimeForMainPage(mContext, mUpdatedTime);
        }
    }

    private String onSyncTimeUpdate(final Resources resources,
            final int waitUploadCount) {
        return TimeUtils.formatSyncTimeForMainPage(mContext, mUpdatedTime);
    }

    /**
     * Does not trigger a refresh; the new time appears at the next rebuild.
     */
    public void updateUpdatedTime(long updatedTime) {
        mUpdatedTime = updatedTime;
    }

    private void updateSyncInfo() {
        // Order matters: the summary must be built before the link text, because getLinkTextString
        // reads isWaitUpload, which getFormatString sets during the summary.
        mMessage = getMessageString();
        mSummary = getSummaryString().orElse(null);
        mLinkText = getLinkTextString().orElse(null);
    }

    class HdcContentObserver extends ContentObserver {

        HdcContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // While a delayed refresh is pending, further changes are dropped. For example,
            // changes at 0 ms, 400 ms and 1200 ms give a single refresh at about 1500 ms.
            if (mHandler.hasMessages(3)) {
                return;
            }
            // Try to avoid frequent refresh.
            mHandler.sendEmptyMessageDelayed(
                    3, 1500);
        }

        /**
         * Runs on the handler thread and always rebuilds and notifies, even if nothing changed.
         */
        public void forceRefresh() {
            updateSyncInfo();
            notifyUploadStatus(0);
        }

        public void setSyncState(int state) {
            // Setting the current state again does nothing, so forceRefresh is the way to rebuild
            // with an unchanged state.
            if (sSyncPromptState != state) {
                sSyncPromptState = state;
                updateSyncInfo();
                notifyUploadStatus(0);
            }
        }

    }
}
