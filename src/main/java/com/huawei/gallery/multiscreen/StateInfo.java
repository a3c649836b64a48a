/*
 * Parses a device-state event from a JSON string into a value object. fromJsonString builds the
 * final fields through the private constructor, then fills the optional fields directly. Null or
 * malformed input yields one shared fallback instance rather than null. After parsing, only the
 * error code can be changed.
 */
package com.huawei.gallery.multiscreen;

import com.android.gallery3d.util.GalleryLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StateInfo {
    private static final String TAG = "StateInfo";

    /**
     * The fallback has empty id and mac and -1 for error code and state; its eventTime stays 0
     * because the constructor leaves it unset, whereas a parsed event with no eventTime key gets
     * -1.
     */
    private static final StateInfo DEFAULT = new StateInfo("", "", -1, -1);

    private final String mDeviceId;

    private final String mMacAddress;

    private final int mStateValue;

    private String mDeviceType = "";

    private String mConnectSource = "";

    private boolean mIsAppTransfer = false;

    private String mAppPackageName = "";

    private int mErrorCode;

    private long mEventTime;

    private StateInfo(String id, String mac, int errorCode, int stateValue) {
        mDeviceId = id;
        mMacAddress = mac;
        mErrorCode = errorCode;
        mStateValue = stateValue;
    }

    /**
     * Every key is read with an opt call and its own default, so only text that is not a JSON
     * object reaches the catch. For example, "{}" yields empty strings, -1 codes and isAppTransfer
     * false, and "{\"processState\":2}" yields an object whose isConnected() is true.
     */
    static StateInfo fromJsonString(String jsonString) {
        if (jsonString == null) {
            GalleryLog.error(TAG, "input event json is null");
            return DEFAULT;
        }
        try {
            JSONObject eventJson = new JSONObject(jsonString);
            String id = eventJson.optString("deviceId", "");
            String mac = eventJson.optString("brMac", "");
            int errorCode = eventJson.optInt("errorCode", -1);
            int state = eventJson.optInt("processState", -1);
            StateInfo stateInfo = new StateInfo(id, mac, errorCode, state);
            stateInfo.mDeviceType = eventJson.optString("deviceType", "");
            stateInfo.mConnectSource = eventJson.optString("connectSource", "");
            stateInfo.mIsAppTransfer = eventJson.optBoolean("isAppTransfer", false);
            stateInfo.mAppPackageName = eventJson.optString("appPackageName", "");
            stateInfo.mEventTime = eventJson.optLong("eventTime", -1L);
            return stateInfo;
        } catch (JSONException e) {
            GalleryLog.error(TAG, "JSONException occurs, invalid json string");
        }
        return DEFAULT;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public int getStateValue() {
        return mStateValue;
    }

    /**
     * True only when processState was parsed as 2; the fallback and events missing the key carry
     * -1 and report false.
     */
    public boolean isConnected() {
        return mStateValue == 2;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int code) {
        mErrorCode = code;
    }

    public long getEventTime() {
        return mEventTime;
    }

    @Override
    public String toString() {
        return "StateInfo {" +
                "id='" + mDeviceId + '\'' +
                ", mac='" + mMacAddress +
                ", state=" + mStateValue +
                ", type='" + mDeviceType + "''" +
                ", connectSource=" + mConnectSource +
                ", isTransfer=" + mIsAppTransfer +
                ", pkgName='" + mAppPackageName + '\'' +
                ", mErrorCode=" + mErrorCode + '\'' +
                ", eventTime='" + mEventTime + '\'' +
                '}';
    }
}
