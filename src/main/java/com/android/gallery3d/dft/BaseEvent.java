/*
 * Builds key/value maps that describe events for reporting. A single shared instance holds one
 * fixed key array per event kind. Each getXInfoMap method reads an entry's fields in the same
 * order as its key array and passes them to one of two zipping helpers. getEventInfoMap keeps
 * every value, while getValidEventInfoMap drops integers equal to -1. When the key and value
 * counts differ, either helper logs an error and returns an empty map instead of a partial one.
 */
package com.android.gallery3d.dft;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.gallery3d.dft.hdc.HdcDftEntry;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.distributeshare.dft.DataEntry;
import com.huawei.gallery.distributeshare.dft.DataQueryEntry;
import com.huawei.gallery.distributeshare.dft.DeviceEntry;
import com.huawei.gallery.distributeshare.dft.FileDownloadEntry;
import com.huawei.gallery.distributeshare.dft.StaticsEntry;
import com.huawei.gallery.distributeshare.dft.ThumbDownloadEntry;

import java.util.HashMap;

/**
 * The BaseEvent class uniformly construct key-value map for events.
 *
 */
public class BaseEvent {
    private static final String TAG = LogTags.getAppTag("DftBaseEvent");

    /**
     * Integer values equal to -1 are left out of maps built by getValidEventInfoMap, so a -1
     * getter result means the key is absent.
     */
    private static final int INVALID_CODE = -1;

    // Used to limit the length of the expand text reported as reason.
    private static final int MAX_STRING_LENGTH = 128;

    /**
     * Created eagerly and returned by getInstance, so every caller shares the same key arrays.
     */
    private static BaseEvent sInstance = new BaseEvent();

    /**
     * These seven keys line up by position with the seven values passed in getE907015602InfoMap,
     * and reordering either side mislabels the values.
     */
    private String[] mEvent907015602Keys = { "MIMETYPE", "CODE",
        "IOERROR", "POSTFIX", "VERSION", "TYPE",
        "COUNT" };
    private String[] mEvent907015603Keys = { "ERRORCODE", "ERRORTYPE",
        "REASON" };
    /**
     * This array and the other key arrays must keep exactly as many entries, in the same order, as
     * the getters their builder passes; otherwise the builder gets an empty map.
     */
    private String[] mStaticsKeys = { "DownloadCount",
        "CreateCount", "QueryCount",
        "FileSize", "TimeCost",
        "LocalDeviceType", "RemoteDeviceType",
        "ThumbType" };
    private String[] mDeviceKeys = { "ErrorCode",
        "ServiceType", "OperationType" };
    private String[] mDataKeys = { "ErrorCode",
        "UpdateCount", "OperationType", "DataType",
        "SceneCode", "AlbumDiffCount", "FileDiffCount" };
    private String[] mThumbDownloadKeys = { "ErrorCode",
        "ThumbType", "DownloadCount",
        "DownloadPriority" };
    private String[] mFileDownloadKeys = { "ErrorCode",
        "OperationType", "CreateCount",
        "FileSize" };
    private String[] mDataQueryKeys = { "ErrorCode",
        "QueryType", "OperationType",
        "WindowType", "LeakCount",
        "QueryCount" };

    private BaseEvent() {

    }

    /**
     * getInstance method.
     *
     * @return BaseEvent
     */
    public static BaseEvent getInstance() {
        return sInstance;
    }

    /**
     * getEventInfoMap method.
     *
     * @param keys input keys
     * @param values input values
     * @return HashMap<String, Object>
     */
    public HashMap<String, Object> getEventInfoMap(String[] keys,
            Object... values) {
        HashMap<String, Object> mInfoMap = new HashMap<String, Object>();
        // A count mismatch is refused as a whole, so no key is ever paired with the wrong value.
        if (null == values || null == keys || values.length != keys.length) {
            GalleryLog.error(TAG, "keys length didn't math values length. "
                    + "this may be a mistake.", new Exception(
                    "illegal arguments."));
            return mInfoMap;
        }
        // Keys are paired with values by index; if a key appears twice, the later value overwrites
        // the earlier one in the HashMap.
        for (int i = 0; i < keys.length; i++) {
            mInfoMap.put(keys[i], values[i]);
        }
        return mInfoMap;
    }

    /**
     * getValidEventInfoMap method.
     *
     * @param keys input keys
     * @param integers input integers
     * @return HashMap<String, Integer>
     */
    public HashMap<String, Integer> getValidEventInfoMap(String[] keys,
            Integer... integers) {
        HashMap<String, Integer> mInfoMap = new HashMap<String, Integer>();
        if (null == integers || null == keys
                || integers.length != keys.length) {
            GalleryLog.error(TAG, "keys length didn't math values length. "
                    + "this may be a mistake.", new Exception(
                    "illegal arguments."));
            return mInfoMap;
        }
        for (int i = 0; i < keys.length; i++) {
            // Comparing to the int constant unboxes each element, so a null Integer throws
            // NullPointerException. Example: keys (A, B, C) with values (3, -1, 5) yield {A=3,
            // C=5}.
            if (integers[i] != INVALID_CODE) {
                mInfoMap.put(keys[i], integers[i]);
            }
        }
        return mInfoMap;
    }

    /**
     * getE907015602InfoMap method.
     *
     * @param entry input DftEntry
     * @param count input count
     * @return HashMap<String, Object>
     */
    public HashMap<String, Object> getE907015602InfoMap(DftEntry entry, int count) {
        // The version code is looked up again on every call and reported as a string, and count is
        // stored under COUNT.
        return getEventInfoMap(mEvent907015602Keys, entry.mimeType, entry.code,
                entry.ioError, entry.postfix, sInstance.getCurrentVersionCode(),
                entry.type, count);
    }

    /**
     * getE907015603InfoMap method.
     *
     * @param entry input CloudEntry
     * @return HashMap<String, Object>
     */
    public HashMap<String, Object> getE907015603InfoMap(CloudEntry entry) {
        // Null or empty expand becomes "". A 200-character expand is cut to its first 128
        // characters, and one of 128 or fewer is kept as it is.
        String expand = TextUtils.isEmpty(entry.expand) ? "" :
            (entry.expand.length() > MAX_STRING_LENGTH ?
                    entry.expand.substring(0, MAX_STRING_LENGTH) : entry.expand);
        return getEventInfoMap(mEvent907015603Keys, entry.code, entry.type,
                expand);
    }

    /**
     * getHdcInfoMap method.
     *
     * @param entry input HdcDftEntry
     * @return HashMap<String, Object>
     */
    public HashMap<String, Object> getHdcInfoMap(HdcDftEntry entry) {
        // A null entry yields an empty map without reaching the helper.
        if (null == entry) {
            GalleryLog.debug(TAG, "getHdcInfoMap : param is null, return");
            return new HashMap<String, Object>();
        }
        // Keys come from the entry itself and exactly three values follow, so the entry's key
        // array must have length 3 or the result is empty.
        return getEventInfoMap(entry.getEventKeys(), entry.getEventId(),
                entry.getEventContent(), entry.getEventAtTime());
    }

    /**
     * getStaticsInfoMap method.
     *
     * @param entry input StaticsEntry
     * @return HashMap<String, Integer>
     */
    public HashMap<String, Integer> getStaticsInfoMap(StaticsEntry entry) {
        if (null == entry) {
            return new HashMap<String, Integer>();
        }
        // Eight getters fill the eight statistics keys; any getter that returns -1 drops its key.
        return getValidEventInfoMap(mStaticsKeys, entry.getDownloadCount(),
                entry.getCreateCount(), entry.getQueryCount(),
                entry.getFileSize(), entry.getTimeCost(),
                entry.getLocalDeviceType(), entry.getRemoteDeviceType(),
                entry.getThumbType());
    }

    /**
     * getDeviceInfoMap method.
     *
     * @param entry input DeviceEntry
     * @return HashMap<String, Integer>
     */
    public HashMap<String, Integer> getDeviceInfoMap(DeviceEntry entry) {
        if (null == entry) {
            return new HashMap<String, Integer>();
        }
        // Three values map to ErrorCode, ServiceType and OperationType, in that order.
        return getValidEventInfoMap(mDeviceKeys, entry.getErrorCode(),
                entry.getServiceType(), entry.getOperationType());
    }

    /**
     * getDataInfoMap method.
     *
     * @param entry input DataEntry
     * @return HashMap<String, Integer>
     */
    public HashMap<String, Integer> getDataInfoMap(DataEntry entry) {
        if (null == entry) {
            return new HashMap<String, Integer>();
        }
        // Seven values, matching the seven data keys by position.
        return getValidEventInfoMap(mDataKeys, entry.getErrorCode(),
                entry.getUpdateCount(), entry.getOperationType(),
                entry.getDataType(), entry.getSceneCode(),
                entry.getAlbumDiffCount(), entry.getFileDiffCount());
    }

    /**
     * getThumbDownloadInfoMap method.
     *
     * @param entry input ThumbDownloadEntry
     * @return HashMap<String, Integer>
     */
    public HashMap<String, Integer> getThumbDownloadInfoMap(
            ThumbDownloadEntry entry) {
        if (null == entry) {
            return new HashMap<String, Integer>();
        }
        // getPriority fills the DownloadPriority key.
        return getValidEventInfoMap(mThumbDownloadKeys, entry.getErrorCode(),
                entry.getThumbType(), entry.getDownloadCount(),
                entry.getPriority());
    }

    /**
     * getFileDownloadInfoMap method.
     *
     * @param entry input FileDownloadEntry
     * @return HashMap<String, Integer>
     */
    public HashMap<String, Integer> getFileDownloadInfoMap(
            FileDownloadEntry entry) {
        if (null == entry) {
            return new HashMap<String, Integer>();
        }
        // Four values, matching the four file-download keys by position.
        return getValidEventInfoMap(mFileDownloadKeys, entry.getErrorCode(),
                entry.getOperationType(), entry.getCreateCount(),
                entry.getFileSize());
    }

    /**
     * getDataQueryInfoMap method.
     *
     * @param entry input DataQueryEntry
     * @return HashMap<String, Integer>
     */
    public HashMap<String, Integer> getDataQueryInfoMap(DataQueryEntry entry) {
        if (null == entry) {
            return new HashMap<String, Integer>();
        }
        // Six values, matching the six data-query keys by position.
        return getValidEventInfoMap(mDataQueryKeys, entry.getErrorCode(),
                entry.getQueryType(), entry.getOperationType(),
                entry.getWindowType(), entry.getLeakCount(),
                entry.getQueryCount());
    }

    /**
     * getCurrentVersionCode method.
     *
     * @return String versionCode
     */
    public String getCurrentVersionCode() {
        // The context comes from GalleryUtils instead of a parameter, so this works from the
        // shared instance without a caller-supplied context.
        Context context = GalleryUtils.getContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // Flags 0 request only the basic package information, which is enough to read
            // versionCode.
            packageInfo = packageManager.getPackageInfo(context
                    .getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            GalleryLog.debug("BaseEvent", "Not found " +
                    context.getPackageName() + " versionCode");
            // -1 means error.
            packageInfo = null;
        }
        // A missing package leaves packageInfo null and is reported as the string "-1".
        int versionCode = packageInfo != null ? packageInfo.versionCode : -1;
        return String.valueOf(versionCode);
    }

}
