package com.huawei.gallery.photoshare.utils;

import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

/**
 * Process-wide singleton caching the two sync flags. -1 means the flag has not been loaded from
 * preferences yet.
 */
public class PhotoAlbumUploadHelper {
    private static final PhotoAlbumUploadHelper OUT_INSTANCE = new PhotoAlbumUploadHelper();

    private static final int DEFAULT_STATUE = -1;

    private static final MyPrinter LOG = new MyPrinter("PhotoAlbumUploadHelper");

    private static final String SYNC_ALL = "sync_all";

    private static final String HDC_SYNC_ALL = "hdc_sync_all";

    private int mSyncState = DEFAULT_STATUE;

    private int mHdcSyncState = DEFAULT_STATUE;

    private PhotoAlbumUploadHelper() {
    }

    public static PhotoAlbumUploadHelper getInstance() {
        return OUT_INSTANCE;
    }

    /**
     * Set sync all state.
     * 
     * @param state sync all state
     * @param force whether to apply the state even if it is unchanged
     **/
    public void setSyncAll(int state, boolean force) {
        // Unless forced, an unchanged state is neither written to preferences nor reported again.
        boolean needSet = force || state != mSyncState;
        if (!needSet) return;
        mSyncState = state;
        SharePreferenceUtils.putInt(null, SYNC_ALL, state);
        ReportToBigDataUtils.reportCloudSyncAll(state);
        LOG.i("setSyncAll = " + state);
    }

    /**
     * Set hdc sync all state.
     * @param state hdc sync all state
     * @param force whether to apply the state even if it is unchanged
     **/
    public void setHdcSyncAll(int state, boolean force) {
        boolean needSet = force || state != mHdcSyncState;
        if (!needSet) return;
        mHdcSyncState = state;
        SharePreferenceUtils.putInt(null, HDC_SYNC_ALL, state);
        ReportToBigDataUtils.reportHdcSyncAll(state);
        LOG.i("setHdcSyncAll = " + state);
    }

    /**
     * Is sync all state.
     * 
     * @return if sync all
     **/
    public boolean isSyncAll() {
        if (!PhotoShareUtils.isDataSyncOpen()) {
            return false;
        }
        // Loaded lazily on the first query made while the switch is open.
        if (mSyncState == DEFAULT_STATUE) {
            loadSyncState();
        }
        // Only the value 1 means on; 0 and any other stored value read as off.
        return mSyncState == 1;
    }

    /**
     * Is hdc sync all state.
     * 
     * @return if hdc sync all
     **/
    public boolean isHdcSyncAll() {
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            return false;
        }
        if (mHdcSyncState == DEFAULT_STATUE) {
            loadHdcSyncState();
        }
        return mHdcSyncState == 1;
    }

    /**
     * Load sync all state.
     **/
    public void loadSyncState() {
        // A missing preference becomes 0. The forced set then persists and reports it, since the
        // cached value already equals the state and an unforced call would return early.
        mSyncState = SharePreferenceUtils.getInt(null, SYNC_ALL, DEFAULT_STATUE);
        if (mSyncState == DEFAULT_STATUE) {
            LOG.i("default state.");
            mSyncState = 0;
        }
        setSyncAll(mSyncState, true);
    }

    /**
     * Load hdc sync all state.
     **/
    public void loadHdcSyncState() {
        // Same lazy default as loadSyncState: missing becomes 0 and is written back with force.
        mHdcSyncState = SharePreferenceUtils.getInt(null, HDC_SYNC_ALL, DEFAULT_STATUE);
        if (mHdcSyncState == DEFAULT_STATUE) {
            LOG.i("default state.");
            mHdcSyncState = 0;
        }
        setHdcSyncAll(mHdcSyncState, true);
    }
}
