/*
 * Wraps an ISharedDataWindow proxy to read SharedData records by position and to count them.
 * querySharedData first asks the proxy for JSON strings and decodes each one into a SharedData.
 * Only if that yields no records does it fall back to the proxy's direct SharedData query. Remote
 * failures are logged and become empty lists or -1 instead of exceptions.
 */
package com.huawei.distributed.data.client;

import android.os.RemoteException;
import android.os.Trace;

import com.huawei.distributed.data.service.ISharedDataWindow;
import com.huawei.distributed.data.utils.log.RSLog;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedDataWindow
 *
 * Used to query SharedData.
 */
public class SharedDataWindow {
    private static final String TAG = "SharedDataWindow";

    private ISharedDataWindow proxy;

    public SharedDataWindow(ISharedDataWindow proxy) {
        this.proxy = proxy;
    }

    /**
     * Get the value of the ISharedDataWindow.
     *
     * @return ISharedDataWindow
     */
    public ISharedDataWindow getSharedDataWindowProxy() {
        return proxy;
    }

    /**
     * Get SharedData by start position and count.
     *
     * @param start start position of SharedData
     * @param count the number of requesting SharedData
     * @return SharedData list
     */
    public List<SharedData> querySharedData(int start, int count) {
        RSLog.i(TAG, "querySharedData start: " + start + " count: " + count);
        List<SharedData> dataList = new ArrayList<>();
        // A negative start or a count of 0 or less returns an empty list with no remote call; for
        // example, start 0 with count 0 gives [].
        if (start < 0 || count <= 0) {
            RSLog.e(TAG, "querySharedData invalid param");
            return dataList;
        }

        if (proxy == null) {
            RSLog.e(TAG, "querySharedData proxy is null");
            return dataList;
        }

        dataList = querySharedDataThroughJsonValue(start, count);
        // An empty JSON result triggers the direct query, whether it comes from having no records
        // or from a RemoteException in acquireJsonValueData.
        if (dataList.size() == 0) {
            Trace.beginSection("querySharedData");
            try {
                dataList = proxy.querySharedData(start, count);
            } catch (RemoteException e) {
                RSLog.e(TAG, "querySharedData RemoteException: " + e.getMessage());
            }
            // Placed after the catch, so the trace section is closed on both success and
            // RemoteException.
            Trace.endSection();
        }
        return dataList;
    }

    private List<SharedData> querySharedDataThroughJsonValue(int start, int count) {
        RSLog.i(TAG, "querySharedDataThroughJsonValue start: " + start + " count: " + count);
        Trace.beginSection("querySharedDataThroughJsonValue");
        List<SharedData> dataList = new ArrayList<>();
        List<String> jsonValueList = acquireJsonValueData(start, count);
        // Malformed JSON still adds an entry: fromJson logs the JSONException and leaves that
        // SharedData empty.
        for (String value : jsonValueList) {
            dataList.add(new SharedData().fromJson(value));
        }
        Trace.endSection();
        return dataList;
    }

    /**
     * Relies on the caller having checked that proxy is non-null.
     */
    private List<String> acquireJsonValueData(int start, int count) {
        RSLog.i(TAG, "acquireSharedMemoryData start: " + start + " count: " + count);
        List<String> dataList = new ArrayList<>();
        try {
            dataList = proxy.querySharedDataJsonValue(start, count);
        } catch (RemoteException e) {
            RSLog.e(TAG, "acquireSharedMemoryData RemoteException: " + e.getMessage());
        }
        return dataList;
    }

    /**
     * Get the number of SharedData.
     *
     * @return the results of getting SharedData size
     */
    public int getSharedDataCount() {
        RSLog.i(TAG, "getSharedDataCount");
        // -1 marks a missing proxy or a failed remote call, which keeps it distinct from a real
        // count of 0.
        int ret = -1;
        if (proxy == null) {
            RSLog.e(TAG, "getSharedDataCount proxy is null");
            return ret;
        }
        try {
            ret = proxy.getSharedDataCount();
        } catch (RemoteException e) {
            RSLog.e(TAG, "getSharedDataCount RemoteException: " + e.getMessage());
        }
        RSLog.i(TAG, "getSharedDataCount ret: " + ret);
        return ret;
    }
}
