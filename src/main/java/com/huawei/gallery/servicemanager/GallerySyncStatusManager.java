/*
 * Merges the sync state of two sync managers, a cloud one and an Hdc one, into what a status view
 * shows: a two-entry summary list, a message, two link texts and upload notifications.
 * getSummaryInner checks the service token and the switches, then routes through
 * getCloudAndHdcSummary and its on... helpers by the pair of prompt states. Each route returns
 * exactly two strings, where an empty string marks a slot with no text. getSummary caches its
 * result, and getLinkText reads that cache, so link texts follow the last summary call. Upload
 * events from both managers pass through one shared adapter and are fanned out to weakly held
 * listeners.
 */
package com.huawei.gallery.servicemanager;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryDataUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.utils.CloudDisableManager;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class GallerySyncStatusManager implements ISyncStatusInfoManager {
    private static final String AND = " AND ";
    private static final int CLOUD_INDEX = 0;
    private static final int DEFAULT_LIST_SIZE = 2;
    private static final String EMPTY_STRING = "";
    private static final int FRACTION = 0;
    private static final int HDC_INDEX = 1;
    /**
     * Formatted by GalleryUtils.getPercentString with FRACTION (0) digits and placed in the
     * low-battery message that covers both uploads.
     */
    private static final float STOP_PERCENT = 10.0f;
    private static final String TAG = LogTags.getAppTag("GallerySyncManager");
    private static final int UPLOAD_MAP_INITIAL_CAPACITY = 3;
    private final AbsDataSyncManager mCloudSyncManager;
    private final Context mContext;
    private final AbsDataSyncManager mHdcSyncManager;
    /**
     * One adapter is registered on both managers; it drops the source and forwards only the state,
     * so client listeners cannot tell which manager reported.
     */
    private final AbsDataSyncManager.UploadListener mUploadListener = (Source, State) -> {
        notifyUploadStatus(State);
    };
    /**
     * Last list built by getSummary; it starts empty, so the getLinkText branch that needs two
     * entries cannot match until getSummary has run.
     */
    private List<String> mSummaryList = new ArrayList(DEFAULT_LIST_SIZE);
    /**
     * Used as a weak set: keys are listeners and values are always null, so a listener no longer
     * reachable elsewhere drops out without being unregistered. Guarded by synchronized(this).
     */
    private final WeakHashMap<UploadListener, Object> mUploadListenerMap = new WeakHashMap(UPLOAD_MAP_INITIAL_CAPACITY);

    public GallerySyncStatusManager(Application mApp) {
        this.mContext = mApp;
        this.mCloudSyncManager = CloudManager.getInstance(mApp);
        this.mHdcSyncManager = HdcSyncManager.getInstance(mApp);
    }

    /**
     * Rebuilds the summary on every call and stores it for getLinkText, so call this before
     * getLinkText when the link text must match the current summary.
     */
    public List<String> getSummary() {
        this.mSummaryList = getSummaryInner();
        return this.mSummaryList;
    }

    /**
     * The cloud message is used only when it is non-empty and the cloud switch is open; otherwise
     * the Hdc message is returned as is, even if it is empty or its switch is closed. When both
     * are usable, a count from the local media query replaces them. Example: cloud "A" with its
     * switch open and Hdc "" returns "A".
     */
    public String getMessage() {
        String cloudMessage = this.mCloudSyncManager.getMessage();
        String hdcMessage = this.mHdcSyncManager.getMessage();
        boolean isCloudSwitchOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
        boolean isHdcSwitchOpen = PhotoShareUtils.isSmartStoreSyncSwitchOpen();
        if (TextUtils.isEmpty(cloudMessage) || !isCloudSwitchOpen) {
            return hdcMessage;
        }
        if (TextUtils.isEmpty(hdcMessage) || !isHdcSwitchOpen) {
            return cloudMessage;
        }
        return getCombinedMessage();
    }

    /**
     * Always returns two entries, cloud link first. The Hdc link is blanked in three cases,
     * checked in order: invalid service token; cloud state 914 with Hdc state 7; Hdc state 106
     * when the cached summary has text in slot 0 and none in slot 1.
     */
    public List<String> getLinkText() {
        List<String> list = new ArrayList(DEFAULT_LIST_SIZE);
        if (PhotoShareUtils.isServiceTokenInvalid()) {
            list.add(this.mCloudSyncManager.getLinkText());
            list.add(EMPTY_STRING);
        } else if (this.mCloudSyncManager.getSyncPromptState() == 914 && this.mHdcSyncManager.getSyncPromptState() == 7) {
            list.add(this.mCloudSyncManager.getLinkText());
            list.add(EMPTY_STRING);
        } else if (this.mHdcSyncManager.getSyncPromptState() == 106 && this.mSummaryList.size() >= 2 && !TextUtils.isEmpty(this.mSummaryList.get(0)) && TextUtils.isEmpty(this.mSummaryList.get(1))) {
            list.add(this.mCloudSyncManager.getLinkText());
            list.add(EMPTY_STRING);
        } else {
            list.add(this.mCloudSyncManager.getLinkText());
            list.add(this.mHdcSyncManager.getLinkText());
        }
        return list;
    }

    /**
     * Forwarded to the cloud manager first, then the Hdc manager; resume and forceRefresh follow
     * the same order.
     */
    public void pause() {
        this.mCloudSyncManager.pause();
        this.mHdcSyncManager.pause();
    }

    public void resume() {
        this.mCloudSyncManager.resume();
        this.mHdcSyncManager.resume();
    }

    public void forceRefresh() {
        this.mCloudSyncManager.forceRefresh();
        this.mHdcSyncManager.forceRefresh();
    }

    public int getCloudSyncPromptState() {
        return this.mCloudSyncManager.getSyncPromptState();
    }

    public int getHdcSyncPromptState() {
        return this.mHdcSyncManager.getSyncPromptState();
    }

    public int getCloudStoppedState() {
        return this.mCloudSyncManager.getStoppedState();
    }

    public int getHdcStoppedState() {
        return this.mHdcSyncManager.getStoppedState();
    }

    /**
     * The listener is added under the lock, then the shared adapter is registered with both
     * managers on each call.
     */
    public void registerUploadListener(UploadListener listener) {
        synchronized (this) {
            this.mUploadListenerMap.put(listener, null);
        }
        this.mCloudSyncManager.registerUploadListener(this.mUploadListener);
        this.mHdcSyncManager.registerUploadListener(this.mUploadListener);
    }

    /**
     * Selects items in upload albums, synced items or items with a positive hdc_unique_id, minus
     * globally excluded items and burst items that are not covers, and has the cloud manager turn
     * the per-media_type counts into text.
     */
    private String getCombinedMessage() {
        String includeAllUploadAlbumClause = PhotoShareUtils.getIncludeAllUploadAlbumClause();
        String selection = "(" + includeAllUploadAlbumClause + " OR " + PhotoShareUtils.SYNCED_ITEM_CLAUSE + " OR hdc_unique_id > 0) AND " + GalleryDataUtils.getGlobalExcludeWhereClause();
        // The unmatched " ) GROUP BY (media_type" balances only when the query encloses the
        // selection in parentheses; it groups the count(1) rows by media_type.
        selection = selection + AND + BurstUtils.getExcludeBurstNotCoverInSet() + " ) GROUP BY (media_type";
        return this.mCloudSyncManager.getLocalMediaString(this.mContext.getResources(), new String[]{"media_type ", " count(1) item_count"}, selection);
    }

    /**
     * First routing stage. Hdc state 1 or 5, or cloud state 905, keeps both summaries. Otherwise
     * pending counts are read once and pause states are checked in a fixed order: network (Hdc 3
     * or cloud 913), battery (cloud 911 or Hdc 10), then cloud 901. The order matters: Hdc 3 with
     * cloud 911 takes the network branch.
     */
    private List<String> getCloudAndHdcSummary(String cloudSummary, String hdcSummary) {
        int cloudState = this.mCloudSyncManager.getSyncPromptState();
        int hdcState = this.mHdcSyncManager.getSyncPromptState();
        List<String> summary = new ArrayList(DEFAULT_LIST_SIZE);
        if (hdcState == 1 || cloudState == 905 || hdcState == 5) {
            summary.add(cloudSummary);
            summary.add(hdcSummary);
        } else {
            Resources res = this.mContext.getResources();
            int cloudUploadCount = this.mCloudSyncManager.getWaitUploadCount();
            int hdcUploadCount = this.mHdcSyncManager.getWaitUploadCount();
            if (hdcState == 3 || cloudState == 913) {
                // Inside a pause branch, cloud state 903 or 902 wins over the pause texts, and
                // only the cloud summary is shown.
                if (cloudState == 903 || cloudState == 902) {
                    summary.add(cloudSummary);
                    summary.add(EMPTY_STRING);
                } else {
                    summary = onSyncPauseForNetwork(res, cloudUploadCount, hdcUploadCount, cloudSummary, hdcSummary);
                }
            } else if (cloudState == 911 || hdcState == 10) {
                if (cloudState == 903 || cloudState == 902) {
                    summary.add(cloudSummary);
                    summary.add(EMPTY_STRING);
                } else {
                    summary = onSyncPauseForBatteryTooLow(res, cloudUploadCount, hdcUploadCount, cloudSummary, hdcSummary);
                }
            } else if (cloudState == 901) {
                // With Hdc 101 or 103, both slots stay, but when no cloud upload is waiting the
                // cloud text becomes the cloud no-WLAN string.
                if (hdcState == 101 || hdcState == 103) {
                    if (cloudUploadCount <= 0) {
                        cloudSummary = res.getString(R.string.wait_none_no_wlan_cloud);
                    }
                    summary.add(cloudSummary);
                    summary.add(hdcSummary);
                } else {
                    summary = onSyncPauseForWifi(res, cloudUploadCount, hdcUploadCount, cloudSummary, hdcSummary);
                }
            } else {
                // All remaining state pairs go to the overload that dispatches on cloud state.
                summary = getCloudAndHdcSummary(cloudSummary, hdcSummary, cloudState, hdcState);
            }
        }
        return summary;
    }

    /**
     * Dispatches on cloud state: 902, 903 and 904 first, then 908 or 909, 910 and 914 in the
     * nested switch; any other cloud state empties the cloud slot and keeps the Hdc summary.
     */
    private List<String> getCloudAndHdcSummary(String cloudSummary, String hdcSummary, int cloudState, int hdcState) {
        List<String> summary = new ArrayList(DEFAULT_LIST_SIZE);
        Resources res = this.mContext.getResources();
        switch (cloudState) {
            case 902:
                summary = onSync(res, hdcState, cloudSummary, hdcSummary);
                break;
            case 903:
                summary = onSyncUpload(res, hdcState, cloudSummary, hdcSummary);
                break;
            case 904:
                summary.add(cloudSummary);
                summary.add(hdcSummary);
                break;
            default:
                switch (cloudState) {
                    case 908:
                    case 909:
                        summary = onSyncFail(hdcState, cloudSummary, hdcSummary);
                        break;
                    case 910:
                        summary = onSyncDefault(hdcState, cloudSummary, hdcSummary);
                        break;
                    case 914:
                        summary = onSyncPowerExhausted(hdcState, cloudSummary, hdcSummary);
                        break;
                    default:
                        summary.add("");
                        summary.add(hdcSummary);
                        break;
                }
        }
        return summary;
    }

    /**
     * Same pattern as the Wi-Fi, battery and upload helpers: nothing waiting on either side puts
     * one fixed message in slot 0; one side waiting keeps that side's own summary in its slot;
     * both waiting put one combined text in slot 0 and leave slot 1 empty. Example: cloud 3 and
     * Hdc 0 give [cloudSummary, ""]; cloud 3 and Hdc 2 give combined text from plural strings for
     * 3 and 2.
     */
    private List<String> onSyncPauseForNetwork(Resources res, int cloudUploadCount, int hdcUploadCount, String cloudSummary, String hdcSummary) {
        List<String> summary = new ArrayList(DEFAULT_LIST_SIZE);
        if (cloudUploadCount <= 0 && hdcUploadCount <= 0) {
            summary.add(res.getString(R.string.wait_none_no_network));
            summary.add(EMPTY_STRING);
        } else if (cloudUploadCount <= 0) {
            summary.add(EMPTY_STRING);
            summary.add(hdcSummary);
        } else if (hdcUploadCount <= 0) {
            summary.add(cloudSummary);
            summary.add(EMPTY_STRING);
        } else {
            summary.add(res.getString(R.string.wait_cloud_and_hdc_upload_no_network, new Object[]{res.getQuantityString(R.plurals.wait_upload_cloud, cloudUploadCount, new Object[]{Integer.valueOf(cloudUploadCount)}), res.getQuantityString(R.plurals.wait_upload_hdc, hdcUploadCount, new Object[]{Integer.valueOf(hdcUploadCount)})}));
            summary.add(EMPTY_STRING);
        }
        return summary;
    }

    /**
     * Same layout as onSyncPauseForNetwork, using the no-WLAN strings.
     */
    private List<String> onSyncPauseForWifi(Resources res, int cloudUploadCount, int hdcUploadCount, String cloudSummary, String hdcSummary) {
        List<String> summary = new ArrayList(DEFAULT_LIST_SIZE);
        if (cloudUploadCount <= 0 && hdcUploadCount <= 0) {
            summary.add(res.getString(R.string.wait_none_no_wlan));
            summary.add(EMPTY_STRING);
        } else if (cloudUploadCount <= 0) {
            summary.add(EMPTY_STRING);
            summary.add(hdcSummary);
        } else if (hdcUploadCount <= 0) {
            summary.add(cloudSummary);
            summary.add(EMPTY_STRING);
        } else {
            summary.add(res.getString(R.string.wait_cloud_and_hdc_upload_without_wlan, new Object[]{res.getQuantityString(R.plurals.wait_upload_cloud, cloudUploadCount, new Object[]{Integer.valueOf(cloudUploadCount)}), res.getQuantityString(R.plurals.wait_upload_hdc, hdcUploadCount, new Object[]{Integer.valueOf(hdcUploadCount)})}));
            summary.add(EMPTY_STRING);
        }
        return summary;
    }

    /**
     * Differs from the other pause helpers when nothing waits: the cloud summary is kept instead
     * of a fixed string. The combined case shows the 10 percent figure from STOP_PERCENT rather
     * than the counts.
     */
    private List<String> onSyncPauseForBatteryTooLow(Resources res, int cloudUploadCount, int hdcUploadCount, String cloudSummary, String hdcSummary) {
        List<String> summary = new ArrayList(DEFAULT_LIST_SIZE);
        if (cloudUploadCount <= 0 && hdcUploadCount <= 0) {
            summary.add(cloudSummary);
            summary.add(EMPTY_STRING);
        } else if (cloudUploadCount <= 0) {
            summary.add(EMPTY_STRING);
            summary.add(hdcSummary);
        } else if (hdcUploadCount <= 0) {
            summary.add(cloudSummary);
            summary.add(EMPTY_STRING);
        } else {
            summary.add(res.getString(R.string.stop_cloud_and_hdc_upload_for_low_battery, new Object[]{GalleryUtils.getPercentString(STOP_PERCENT, FRACTION)}));
            summary.add(EMPTY_STRING);
        }
        return summary;
    }

    /**
     * For cloud state 914, Hdc state 7 empties the Hdc slot, the same pair for which getLinkText
     * blanks the Hdc link.
     */
    private List<String> onSyncPowerExhausted(int hdcState, String cloudSummary, String hdcSummary) {
        List<String> summary = new ArrayList(DEFAULT_LIST_SIZE);
        if (hdcState == 7) {
            summary.add(cloudSummary);
            summary.add(EMPTY_STRING);
        } else {
            summary.add(cloudSummary);
            summary.add(hdcSummary);
        }
        return summary;
    }

    /**
     * Cloud state 902: Hdc 4 replaces the Hdc text with the Hdc no-WLAN string, Hdc 100, 101, 102
     * or 104 empties the Hdc slot, and Hdc 103 empties the cloud slot instead.
     */
    private List<String> onSync(Resources res, int hdcState, String cloudSummary, String hdcSummary) {
        List<String> summary = new ArrayList(DEFAULT_LIST_SIZE);
        switch (hdcState) {
            case 4:
                summary.add(cloudSummary);
                summary.add(res.getString(R.string.wait_none_no_wlan_hdc));
                break;
            case 100:
            case 101:
            case 102:
            case 104:
                summary.add(cloudSummary);
                summary.add(EMPTY_STRING);
                break;
            case 103:
                summary.add(EMPTY_STRING);
                summary.add(hdcSummary);
                break;
            default:
                summary.add(cloudSummary);
                summary.add(hdcSummary);
                break;
        }
        return summary;
    }

    /**
     * Cloud state 903: same as onSync except Hdc 103, which merges both sides by their pending
     * counts.
     */
    private List<String> onSyncUpload(Resources res, int hdcState, String cloudSummary, String hdcSummary) {
        List<String> summary = new ArrayList(DEFAULT_LIST_SIZE);
        switch (hdcState) {
            case 4:
                summary.add(cloudSummary);
                summary.add(res.getString(R.string.wait_none_no_wlan_hdc));
                break;
            case 100:
            case 101:
            case 102:
            case 104:
                summary.add(cloudSummary);
                summary.add(EMPTY_STRING);
                break;
            case 103:
                summary = cloudAndHdcOnUpload(res, cloudSummary, hdcSummary);
                break;
            default:
                summary.add(cloudSummary);
                summary.add(hdcSummary);
                break;
        }
        return summary;
    }

    private List<String> cloudAndHdcOnUpload(Resources res, String cloudSummary, String hdcSummary) {
        // Reads the pending counts again because the dispatch overload does not receive the counts
        // read in the first stage.
        int cloudUploadCount = this.mCloudSyncManager.getWaitUploadCount();
        int hdcUploadCount = this.mHdcSyncManager.getWaitUploadCount();
        List<String> result = new ArrayList(DEFAULT_LIST_SIZE);
        if (cloudUploadCount <= 0 && hdcUploadCount <= 0) {
            result.add(cloudSummary);
            result.add(EMPTY_STRING);
        } else if (cloudUploadCount <= 0) {
            result.add(EMPTY_STRING);
            result.add(hdcSummary);
        } else if (hdcUploadCount <= 0) {
            result.add(cloudSummary);
            result.add(EMPTY_STRING);
        } else {
            result.add(res.getString(R.string.on_cloud_and_hdc_uploading_message, new Object[]{res.getQuantityString(R.plurals.uploading_cloud, cloudUploadCount, new Object[]{Integer.valueOf(cloudUploadCount)}), res.getQuantityString(R.plurals.uploading_hdc, hdcUploadCount, new Object[]{Integer.valueOf(hdcUploadCount)})}));
            result.add(EMPTY_STRING);
        }
        return result;
    }

    /**
     * Cloud 908 or 909: Hdc 102 or 104 empties the Hdc slot; any other Hdc state shows both
     * summaries.
     */
    private List<String> onSyncFail(int hdcState, String cloudSummary, String hdcSummary) {
        List<String> summary = new ArrayList(DEFAULT_LIST_SIZE);
        if (hdcState == 102 || hdcState == 104) {
            summary.add(cloudSummary);
            summary.add(EMPTY_STRING);
        } else {
            summary.add(cloudSummary);
            summary.add(hdcSummary);
        }
        return summary;
    }

    /**
     * Cloud 910: unlike onSyncFail, the fallback keeps only the Hdc summary and empties the cloud
     * slot.
     */
    private List<String> onSyncDefault(int hdcState, String cloudSummary, String hdcSummary) {
        List<String> summary = new ArrayList(DEFAULT_LIST_SIZE);
        if (hdcState == 102 || hdcState == 104) {
            summary.add(cloudSummary);
            summary.add(EMPTY_STRING);
        } else {
            summary.add(EMPTY_STRING);
            summary.add(hdcSummary);
        }
        return summary;
    }

    /**
     * An invalid service token shows only the cloud summary. If either switch is closed or cloud
     * is disabled, both raw summaries are returned without merging, so state-pair merging runs
     * only when both syncs are active.
     */
    private List<String> getSummaryInner() {
        List<String> summary = new ArrayList(DEFAULT_LIST_SIZE);
        String cloudSummary = this.mCloudSyncManager.getSummary();
        String hdcSummary = this.mHdcSyncManager.getSummary();
        if (PhotoShareUtils.isServiceTokenInvalid()) {
            summary.add(cloudSummary);
            summary.add(EMPTY_STRING);
        } else if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen() || !PhotoShareUtils.isCloudPhotoSwitchOpen() || CloudDisableManager.getInstance().isCloudDisabled()) {
            summary.add(cloudSummary);
            summary.add(hdcSummary);
        } else {
            summary = getCloudAndHdcSummary(cloudSummary, hdcSummary);
        }
        return summary;
    }

    /**
     * Copies the listener set under the lock and calls the listeners outside it, so a callback may
     * register listeners without changing the set being iterated. Listeners receive this object as
     * the source, not the manager that reported.
     */
    public void notifyUploadStatus(int state) {
        Set<UploadListener> listeners;
        synchronized (this) {
            listeners = new HashSet(this.mUploadListenerMap.keySet());
        }
        for (UploadListener listener : listeners) {
            listener.onStatusChanged(this, state);
        }
    }
}
