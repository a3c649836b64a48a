/*
 * Keeps one manager, built with the first application passed to getInstance, that owns a handler
 * thread and a content observer on GalleryMedia.URI. The observer is registered by resume and
 * removed by pause. While registered, a change queues a delayed refresh unless one is already
 * pending. Refresh and state messages all reach the observer on the handler thread, where the
 * texts are rebuilt through update() and notifyUploadStatus(0). getSummaryString refreshes the
 * wait-upload count and flag, and getFormatString, getLinkTextString and getStoppedState read the
 * flag from the last summary build.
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
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.commonutils.TimeUtils;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;

import java.util.Optional;

/**
 * Holds the cloud sync prompt state (the 9xx codes CloudSyncState sets) and builds the message,
 * summary and link text of the cloud part of the sync status from it: 902 syncing metadata, 903
 * uploading, 901 no network, 913 no WLAN for mobile-data sync, 904 paused for battery, 911 stopped
 * for low battery, 912 account token invalid, 905 cloud space full, 914 power exhausted; other
 * codes show the last sync time. State changes and text rebuilds run on one handler thread.
 */
public class CloudManager extends AbsDataSyncManager {
    private static final String TAG = LogTags.getAppTag("CloudManager");
    private static final String AND = " AND ";
    private static final float PAUSE_PERCENT = 20f;
    private static final float STOP_PERCENT = 10f;
    private static final int FRACTION = 0;
    private static final int STATE_DEFAULT = 0;
    private static final Object LOCK = new Object();
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CloudManager sInstance;
    /**
     * Static and volatile: it is written only on the handler thread by setSyncState and read from
     * any thread; STATE_DEFAULT falls to the default branch of getFormatString, which shows the
     * last sync time.
     */
    private static volatile int sSyncPromptState = STATE_DEFAULT;

    private final HandlerThread mHandlerThread = new HandlerThread("cloud notify thread");
    private final Handler mHandler;
    private final CloudContentObserver mContentObserver;
    /**
     * Volatile because updateUpdatedTime may run on any thread while the handler thread reads the
     * time during a rebuild.
     */
    private volatile long mUpdatedTime;
    /**
     * Set only by getSummaryString, so it is false until the first summary build and then reflects
     * that build's count.
     */
    private boolean mIsWaitUpload;

    private CloudManager(Application application) {
        super(application);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FORCE_REFRESH:
                    case MSG_DELAY_REFRESH:
                    case MSG_RETRY_UPDATE_CLOUD_STATE:
                        // Forced, debounced and retry refreshes all rebuild the texts the same
                        // way; they differ only in when they are sent.
                        mContentObserver.forceRefresh();
                        break;
                    case MSG_SET_SYNC_STATE:
                        mContentObserver.setSyncState(msg.arg1);
                        break;
                    case MSG_FORCE_CLEAR_SYNC_STATE:
                        mContentObserver.setSyncState(STATE_DEFAULT);
                        break;
                    default:
                        break;
                }
            }
        };
        mContentObserver = new CloudContentObserver(mHandler);
        // Starts with the time CloudSyncState reports, so the default text has a time before any
        // updateUpdatedTime call.
        mUpdatedTime = CloudSyncState.getLastUpdatedTime();
    }

    /**
     * The one manager; only the first call's application is used.
     */
    public static CloudManager getInstance(Application application) {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new CloudManager(application);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void setSyncPromptState(int state) {
        // The state travels in arg1 and is applied on the handler thread, so getSyncPromptState
        // can still return the old state right after this call.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_SYNC_STATE, state, 0));
    }

    @Override
    public int getSyncPromptState() {
        return sSyncPromptState;
    }

    /**
     * Back to the default state, which shows the last sync time.
     */
    public void clearSyncPromptStatus() {
        mHandler.sendEmptyMessage(MSG_FORCE_CLEAR_SYNC_STATE);
    }

    /**
     * Rebuilds the texts again shortly, after the cloud service reconnected.
     */
    public void retryUpdateCloudSyncPrompt() {
        // Dropping a pending retry first means repeated calls restart the delay instead of queuing
        // several rebuilds.
        mHandler.removeMessages(MSG_RETRY_UPDATE_CLOUD_STATE);
        mHandler.sendEmptyMessageDelayed(MSG_RETRY_UPDATE_CLOUD_STATE, DELAY_MILLIS_FIFTY_HUNDRED);
    }

    @Override
    public int getStoppedState() {
        // 2 when items wait to upload and this is not the first sync, otherwise 1; the flag comes
        // from the last summary build.
        return (mIsWaitUpload && !CloudSyncState.isFirstSync()) ? 2 : 1;
    }

    @Override
    public void forceRefresh() {
        mHandler.sendEmptyMessage(MSG_FORCE_REFRESH);
    }

    @Override
    public void resume() {
        // With notifyForDescendants false, only notifications for GalleryMedia.URI itself reach
        // the observer.
        mContext.getContentResolver().registerContentObserver(GalleryMedia.URI, false, mContentObserver);
    }

    @Override
    public void pause() {
        mContext.getContentResolver().unregisterContentObserver(mContentObserver);
    }

    @Override
    public int getWaitUploadCount() {
        // Only a positive count is kept as a cache, so a zero or negative count queries again on
        // each call.
        if (mWaitUploadCount <= 0) {
            mWaitUploadCount = GalleryMediaUtils.queryWaitUploadCount();
        }
        return mWaitUploadCount;
    }

    /**
     * Does not rebuild the texts; the time shows at the next rebuild.
     */
    public void updateUpdatedTime(long updatedTime) {
        mUpdatedTime = updatedTime;
    }

    @Override
    protected String getMessageString() {
        // Gives no media text while the cloud photo switch is off or the service token is invalid.
        if (!PhotoShareUtils.isCloudPhotoSwitchOpen() || PhotoShareUtils.isServiceTokenInvalid()) {
            return "";
        }
        // Matches rows in upload albums or cloud items, minus globally excluded rows; burst shots
        // that are not covers are then excluded as well.
        String cloudWhere = "(" + PhotoShareUtils.INCLUDE_UPLOAD_ALBUM_CLAUSE + " OR " + PhotoShareUtils.CLOUD_ITEM_CLAUSE
                + ")" + AND + GalleryDataUtils.getGlobalExcludeWhereClause();
        // The suffix closes the provider's parenthesis and opens one for the grouping column.
        String where = cloudWhere + AND + BurstUtils.getExcludeBurstNotCoverInSet(cloudWhere)
                + " ) GROUP BY (media_type";
        // Selects each media type with its row count, one row per type, because of the GROUP BY.
        return getLocalMediaString(mContext.getResources(), new String[]{"media_type ", " count(1) item_count"},
                where);
    }

    @Override
    protected Optional<String> getSummaryString() {
        if (!PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            return Optional.empty();
        }
        Resources resources = mContext.getResources();
        if (PhotoShareUtils.isServiceTokenInvalid()) {
            // An invalid token outranks every sync state: the summary is the error text and the
            // link asks to log in again.
            return Optional.of(resources.getString(BrandCustUtils.getStringId(R.string.stay_sync_st_error_info)));
        }
        // Queried again on every summary build, unlike getWaitUploadCount, so the flag and counts
        // below reflect the current rows.
        mWaitUploadCount = GalleryMediaUtils.queryWaitUploadCount();
        mIsWaitUpload = mWaitUploadCount > 0;
        return Optional.ofNullable(getFormatString(resources));
    }

    private String getFormatString(Resources resources) {
        int count = mWaitUploadCount;
        // For example, state 903 with a count of 3 gives the uploading plural for 3, while a count
        // of 0 gives the last sync time; 904 and 911 format the 20 and 10 percent battery limits
        // with no decimal places.
        switch (sSyncPromptState) {
            case 902:
                return resources.getString(R.string.message_update_metadata);
            case 903:
                return (count > 0) ? resources.getQuantityString(R.plurals.on_uploading_message, count, count)
                        : TimeUtils.formatSyncTimeForMainPage(mContext, mUpdatedTime);
            case 901:
                return mIsWaitUpload ? resources.getQuantityString(R.plurals.wait_upload_no_network, count, count)
                        : resources.getString(R.string.wait_none_no_network);
            case 913:
                return mIsWaitUpload ? resources.getQuantityString(R.plurals.wait_upload_without_wlan, count, count)
                        : resources.getString(R.string.wait_none_no_wlan);
            case 904:
                return CloudSyncState.isFirstSync() ? resources.getString(R.string.wait_none_battery_low)
                        : resources.getString(R.string.pause_for_upload_files,
                                GalleryUtils.getPercentString(PAUSE_PERCENT, FRACTION));
            case 911:
                return mIsWaitUpload ? resources.getString(R.string.stop_upload_for_low_battery,
                        GalleryUtils.getPercentString(STOP_PERCENT, FRACTION))
                        : resources.getString(R.string.stop_for_sync_cloud,
                                GalleryUtils.getPercentString(STOP_PERCENT, FRACTION));
            case 905:
                return resources.getString(R.string.gallery_cloud_storage_space_full);
            case 914:
                return mIsWaitUpload ? resources.getQuantityString(R.plurals.stop_upload_for_power_exhausted,
                        count, count) : TimeUtils.formatSyncTimeForMainPage(mContext, mUpdatedTime);
            default:
                return TimeUtils.formatSyncTimeForMainPage(mContext, mUpdatedTime);
        }
    }

    @Override
    protected Optional<String> getLinkTextString() {
        if (!PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            return Optional.empty();
        }
        Resources resources = mContext.getResources();
        if (PhotoShareUtils.isServiceTokenInvalid()) {
            return Optional.of(resources.getString(R.string.re_log_in));
        }
        // The continue link appears only for the paused (904) and power exhausted (914) states
        // while items are waiting.
        if ((sSyncPromptState == 914 || sSyncPromptState == 904) && mIsWaitUpload) {
            return Optional.of(resources.getString(R.string.wait_upload_sync_continue));
        }
        return Optional.empty();
    }

    class CloudContentObserver extends ContentObserver {
        CloudContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Changes within 1.5 s fold into one rebuild.
            if (!mHandler.hasMessages(MSG_DELAY_REFRESH)) {
                // Sent only when no refresh is pending, so a burst of changes yields a single
                // delayed rebuild.
                mHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, DELAY_MILLIS_FIFTY_HUNDRED);
            }
        }

        void forceRefresh() {
            // Rebuilds without comparing states, unlike setSyncState.
            update();
            notifyUploadStatus(0);
        }

        void setSyncState(int state) {
            // Setting the current state again changes nothing and triggers no rebuild.
            if (sSyncPromptState != state) {
                GalleryLog.debug(TAG, "sync prompt state " + state);
                sSyncPromptState = state;
                update();
                notifyUploadStatus(0);
            }
        }
    }
}
