/*
 * Wraps the distributed-share policy so that search code gets group and device identifiers, with
 * fixed fallbacks when the feature is unsupported or nobody is logged in. Most getters first check
 * isSupportDistributeShare and otherwise return an empty string or a new empty list. The local
 * device id falls back to LOCALDEVICE, and the search group id falls back to defaultGroup.
 */
package com.huawei.gallery.app.distributedsearch.utils;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;

import java.util.ArrayList;
import java.util.List;

public class DistributeSearchOutterUtil {
    private static final String TAG = LogTags.getDistributeSearchTag("DistributeSearchOutterUtil");

    public static boolean isSupportDistributeShare() {
        return DistributeSharePolicy.isSupportDistributeShare();
    }

    public static String getLoginGroupId() {
        return isSupportDistributeShare() ? DistributeSharePolicy.getDistributeShareFeatureInstance()
                .getGroupId() : "";
    }

    /**
     * getLoginGroupId is called twice, once for the emptiness test and once for the returned
     * value, so the feature instance is queried twice.
     */
    public static String getOdmfSearchGroupId() {
        // if no login, use default group id
        return TextUtils.isEmpty(getLoginGroupId()) ? "defaultGroup" : getLoginGroupId();
    }

    // return local first, then others
    public static List<String> getTotalDeviceIdList() {
        // The local id always sits at index 0 because it is added before the remote ids. The list
        // always holds at least one entry, since getLocalDeviceId never returns an empty string.
        List<String> deviceIdList = new ArrayList<>(5);
        deviceIdList.add(getLocalDeviceId());
        deviceIdList.addAll(getRemoteDeviceIdList());
        return deviceIdList;
    }

    public static String getLocalDeviceId() {
        // The persisted id is fetched before the support check. The LOCALDEVICE fallback applies
        // when support is off or the fetched id is empty.
        String deviceId = DistributeSharePolicy.getDistributeShareFeatureInstance()
                .getPersistLocalDevice();
        // else use local device id
        return (!isSupportDistributeShare() || TextUtils.isEmpty(deviceId))
                ? "LOCALDEVICE"
                : deviceId;
    }

    public static String getLocalDeviceName() {
        return isSupportDistributeShare() ? DistributeSharePolicy
                .getDistributeShareFeatureInstance().getLocalDeviceName() : "";
    }

    public static List<String> getRemoteDeviceIdList() {
        // When the feature is unsupported, each call returns a fresh empty ArrayList.
        return isSupportDistributeShare() ? DistributeSharePolicy
                .getDistributeShareFeatureInstance().getOtherDeviceId()
                : new ArrayList<String>();
    }

    public static List<String> getRemoteDeviceNameList() {
        return isSupportDistributeShare() ? DistributeSharePolicy
                .getDistributeShareFeatureInstance().getOtherDeviceNameList()
                : new ArrayList<String>();
    }

    /**
     * Unlike the getters above, this delegation has no support check.
     */
    public static byte[] getThumbNonBlock(final Context context, final ContentValues cv,
            final int type) {
        return DistributeSharePolicy.getDistributeShareFeatureInstance().getThumbNonBlock(context,
                cv, type);
    }

    /**
     * The local and index group ids are fixed to defaultGroup regardless of login, unlike
     * getOdmfSearchGroupId.
     */
    public static String getLocalGroupId() {
        return "defaultGroup";
    }

    public static String getOdmfIndexGroupId() {
        return "defaultGroup";
    }
}
