/*
 * Wraps the platform IMonitorEx event-stream calls so gallery code can report a monitoring event
 * in one step: open a stream for an event number, set each map entry as a parameter, then send and
 * close the stream. The two report methods differ only in key type: short-keyed values are turned
 * into strings, while string-keyed values are passed on as objects. If no stream can be opened, a
 * debug line is logged and the report is dropped.
 */
package com.android.gallery3d.util;

import com.huawei.android.util.IMonitorEx;
import com.huawei.android.util.IMonitorEx.EventStreamEx;

import java.util.HashMap;
import java.util.Map.Entry;

public class HwLogExceptionWrapperUtils {
    private static final String TAG = LogTags.getAppTag("HwLogExceptionWrapperUtils");

    /**
     * A null map value becomes a null string rather than being skipped, so every key in the map is
     * still set on the stream.
     */
    public static void reportEvent(HashMap<Short, Object> map, int eventName) {
        EventStreamEx monitorRecord = openEventStream(eventName);
        if (monitorRecord == null) {
            GalleryLog.d(TAG, "Can't open EventStream, report failed.");
            return;
        }
        if (map != null) {
            for (Entry<Short, Object> entry : map.entrySet()) {
                short eventId = entry.getKey().shortValue();
                Object object = entry.getValue();
                String value = null;
                if (object != null) {
                    value = object.toString();
                }
                setParam(monitorRecord, eventId, value);
            }
        }
        sendAndClose(monitorRecord);
    }

    public static void report(HashMap<String, Object> map, int eventName) {
        EventStreamEx monitorRecord = openEventStream(eventName);
        if (monitorRecord == null) {
            GalleryLog.d(TAG, "Can't open EventStream, report failed.");
            return;
        }
        if (map != null) {
            for (Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                setParam(monitorRecord, key, entry.getValue());
            }
        }
        sendAndClose(monitorRecord);
    }

    /**
     * The result of sendMsg is ignored, so the stream is closed even when sending returns false.
     */
    public static void sendAndClose(EventStreamEx monitorRecord) {
        sendMsg(monitorRecord);
        closeEventStream(monitorRecord);
    }

    public static EventStreamEx openEventStream(int eventName) {
        return IMonitorEx.openEventStream(eventName);
    }

    public static void closeEventStream(EventStreamEx monitorRecord) {
        IMonitorEx.closeEventStream(monitorRecord);
    }

    public static boolean sendMsg(EventStreamEx monitorRecord) {
        return IMonitorEx.sendEvent(monitorRecord);
    }

    /**
     * Unlike the public overload, this does not check for a null stream; reportEvent only reaches
     * it after its own null check.
     */
    private static EventStreamEx setParam(EventStreamEx monitorRecord, short param_name, String value) {
        return monitorRecord.setParam(monitorRecord, param_name, value);
    }

    /**
     * On a null stream this logs an error and returns null instead of throwing.
     */
    public static EventStreamEx setParam(EventStreamEx monitorRecord, String param_name, Object value) {
        if (monitorRecord != null) {
            return monitorRecord.setParam(monitorRecord, param_name, value);
        }
        GalleryLog.e(TAG, " setParam failed for null eventStream");
        return null;
    }

    /**
     * Has the same null handling as setParam; intArray is handed to the stream as it is.
     */
    public static EventStreamEx fillArrayParam(EventStreamEx monitorRecord, String array_name, Object intArray) {
        if (monitorRecord != null) {
            return monitorRecord.fillArrayParam(monitorRecord, array_name, intArray);
        }
        GalleryLog.e(TAG, " fillArrayParam file failed for null eventStream");
        return null;
    }
}
