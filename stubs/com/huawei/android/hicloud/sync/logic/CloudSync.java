/*
 * Stand-in for the client of the cloud sync SDK of the maker (com.huawei.android.hicloud.sync),
 * which no registry serves. The sync itself runs in the cloud drive app, which is not rebuilt: the
 * stand-in has no service to ask, so it reports the sync switch off and no matching version, and a
 * sync that is started ends at once without data.
 */
package com.huawei.android.hicloud.sync.logic;

import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * The app's handle on the cloud sync of one sync type (such as "atlas").
 */
public class CloudSync {
    private static final String TAG = "CloudSync";

    private final String mSyncType;
    private final SyncProcessInterface mCallback;

    public CloudSync(Context context, String syncType, SyncProcessInterface callback) {
        mSyncType = syncType;
        mCallback = callback;
    }

    /**
     * The sync switch state and whether the cloud drive app's version matches (1 each); 0 and 0
     * without the cloud drive app.
     */
    public static int[] getSwitchStateAndVersionMatch(Context context, String syncType, int version) {
        return new int[] {0, 0};
    }

    /**
     * The same as getSwitchStateAndVersionMatch, as flags.
     */
    public boolean[] isSyncSwitchOnAndVersionMatch(String syncType, int version) {
        return new boolean[] {false, false};
    }

    /**
     * Syncs a data type. Without the cloud drive app the sync process ends at once.
     */
    public void syncData(String syncType, String dataType, int syncScene, int minVersion, int maxVersion) {
        Log.i(TAG, "syncData " + syncType + "/" + dataType + ": no cloud sync service");
        if (mCallback != null) {
            mCallback.onSyncEnd();
        }
    }

    /**
     * Stops the syncs of the data types; there is none running.
     */
    public void endSync(String syncType, List<String> dataTypes, List<String> resultCodes) {
        Log.i(TAG, "endSync " + syncType + " " + dataTypes);
    }

    /**
     * Clears the record of what was synced; the stand-in keeps none, so nothing is cleared.
     */
    public int clearSyncTag() {
        Log.i(TAG, "clearSyncTag " + mSyncType);
        return 0;
    }
}
