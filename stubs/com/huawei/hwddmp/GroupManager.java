/*
 * Stand-in for the device-to-device SDK's GroupManager (com.huawei.hwddmp): the client of the
 * system's trust engine, which keeps the groups of devices (one account's devices) that trust each
 * other. That engine is not rebuilt; none is installed here, so the bind never connects, this device
 * belongs to no trust group and no group change is ever reported.
 */

package com.huawei.hwddmp;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Trust groups of devices.
 */
public class GroupManager {
    private static final String TAG = "GroupManager";

    private final ServiceConnectionListener mConnectionListener;
    private final List<ITrustGroupChangeListenerSdk> mListeners = new ArrayList<>();

    public GroupManager(Context context, ServiceConnectionListener listener) {
        mConnectionListener = listener;
    }

    /**
     * Binds the trust engine; with none installed there is no connection.
     */
    public void bindTrustEngineService() {
        Log.w(TAG, "no trust engine service");
    }

    public void addOnTrustGroupChangeListener(ITrustGroupChangeListenerSdk listener) {
        mListeners.add(listener);
    }

    /**
     * The ids of the trust groups of a type that this device belongs to: none here.
     */
    public List<String> getTrustGroupListByType(int groupType) {
        return new ArrayList<>();
    }

    /**
     * Told when the trust engine connects or goes away.
     */
    public interface ServiceConnectionListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    /**
     * Told of changes of the trust groups.
     */
    public interface ITrustGroupChangeListenerSdk {
        void onMemberAddedIn(String groupId, int joinType, List<String> deviceList);

        void onMemberExit(String groupId, int authFormId, List<String> deviceList);

        void onGroupCreate(String groupId, int groupType);

        void onGroupRemove(String groupId, int groupType);
    }
}
