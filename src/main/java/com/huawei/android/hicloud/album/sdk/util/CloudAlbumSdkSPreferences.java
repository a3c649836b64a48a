/*
 * Persists cloud album SDK state in one private SharedPreferences file: the time and session of
 * the last disconnect, a retry-after time with the moment it was recorded, the latest sync state,
 * stopped state and update time, and a low-battery flag. Each getter supplies a default when its
 * key was never written. The disconnect and retry setters use commit, which writes to disk before
 * returning. The sync-state and battery setters use apply, which updates memory at once and writes
 * in the background.
 */
package com.huawei.android.hicloud.album.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CloudAlbumSdkSPreferences {

    private static final String TAG = "CloudAlbumSdkSPreferenc";

    private static final String SP_NAME = "cloud_album_sdk_info";

    private static final String SP_KEY_DISCONNECTED_TIME = "last_disconnected_time";

    private static final String SP_KEY_DISCONNECTED_SESSIONID = "last_sessionid";

    private static final String SP_KEY_RETRYAFTERTIME = "retry_after_time";

    private static final String SP_KEY_RECORDTIME = "retry_after_recordtime";

    private static final String LATEST_SYNC_STATE = "latest_sync_state";

    private static final String LATEST_SYNC_STOPPED_STATE = "latest_sync_stopped_state";

    private static final String LATEST_UPDATE_TIME = "latest_update_time";

    private static final String DOWNLOAD_BATTERY_LOW_STATUS = "DownloadBatteryLowStatus";

    private static final String LOW_BATTERY_STATUS = "LowBatteryStatus";

    private SharedPreferences sp;

    public CloudAlbumSdkSPreferences(Context context) {
        // Instances built from any context in the process share the same named preferences, so
        // several short-lived instances see each other's writes.
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void setDisconnectedTime(long time) {
        sp.edit().putLong(SP_KEY_DISCONNECTED_TIME, time).commit();
    }

    public void setDisconnectedSessionID(String sessionID) {
        sp.edit().putString(SP_KEY_DISCONNECTED_SESSIONID, sessionID).commit();
    }

    public long getDisconnectedTime() {
        // -1 marks that no disconnect time was ever stored.
        return sp.getLong(SP_KEY_DISCONNECTED_TIME, -1);
    }

    public String getSessionID() {
        return sp.getString(SP_KEY_DISCONNECTED_SESSIONID, "");
    }

    public void setRetryAfterTime(long time) {
        sp.edit().putLong(SP_KEY_RETRYAFTERTIME, time).commit();
    }

    public long getRetryAfterTime() {
        return sp.getLong(SP_KEY_RETRYAFTERTIME, 0);
    }

    public void setRecordTime() {
        // The stored value is System.currentTimeMillis() at call time, not a value passed in; a 0
        // from getRecordTime means it was never set.
        sp.edit().putLong(SP_KEY_RECORDTIME, System.currentTimeMillis()).commit();
    }

    public long getRecordTime() {
        return sp.getLong(SP_KEY_RECORDTIME, 0);
    }

    public int getLatestSyncState() {
        return sp.getInt(LATEST_SYNC_STATE, 0);
    }

    public int getLatestSyncStoppedState() {
        return sp.getInt(LATEST_SYNC_STOPPED_STATE, 0);
    }

    public long getLatestUpdateTime() {
        return sp.getLong(LATEST_UPDATE_TIME, 0);
    }

    public void setLatestSyncState(int state) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(LATEST_SYNC_STATE, state);
        editor.apply();
    }

    public void setLatestSyncStoppedState(int state) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(LATEST_SYNC_STOPPED_STATE, state);
        editor.apply();
    }

    public void setLatestUpdateTime(long time) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(LATEST_UPDATE_TIME, time);
        editor.apply();
    }

    public boolean isBatteryLevelLow() {
        return sp.getBoolean(LOW_BATTERY_STATUS, false);
    }

    public void setBatteryLevelLow(boolean level) {
        LogUtil.i(TAG, "setBatteryLevelLow: " + level);
        sp.edit().putBoolean(LOW_BATTERY_STATUS, level).apply();
    }
}
