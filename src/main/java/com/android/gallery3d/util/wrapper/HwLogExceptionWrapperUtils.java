/*
 * Reports events through IMonitorEx: it opens a stream for an event id, sets each map entry as a
 * parameter, sends the event and then closes the stream. reportEvent takes short keys and turns
 * each non-null value into a string; report takes String keys and passes values unchanged. If the
 * stream cannot be opened, both log and return without sending anything. The remaining public
 * helpers each wrap one IMonitorEx call so callers can build a stream themselves; setParam and
 * fillArrayParam return null for a null stream.
 */
package com.android.gallery3d.util.wrapper;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.util.IMonitorEx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Wrapper for {@code com.huawei.android.util.IMonitorEx}
 *
 **/
public class HwLogExceptionWrapperUtils {
    private static final String TAG = LogTags.getAppTag("HwLogExceptionWrapperUtils");

    public static void reportEvent(HashMap<Short, Object> paramsMap, int eventId) {
        IMonitorEx.EventStreamEx eventStream = openEventStream(eventId);
        if (eventStream == null) {
            GalleryLog.debug(TAG, "Can't open EventStream, report failed.");
            return;
        }
        if (paramsMap != null) {
            Iterator ite = paramsMap.entrySet().iterator();
            String value;
            Map.Entry<Short, Object> entry;
            while (ite.hasNext()) {
                // Each key is unboxed by shortValue, so a null key in the map throws
                // NullPointerException; a null value is passed on as a null string rather than
                // skipped.
                entry = (Map.Entry<Short, Object>) ite.next();
                Object tmp = entry.getValue();
                if (tmp == null) {
                    value = null;
                } else {
                    value = tmp.toString();
                }
                setParam(eventStream, entry.getKey().shortValue(), value);
            }
        }
        sendAndClose(eventStream);
    }

    public static void report(HashMap<String, Object> map, int eventId) {
        IMonitorEx.EventStreamEx eventStream = openEventStream(eventId);
        if (eventStream == null) {
            GalleryLog.debug(TAG, "Can't open EventStream, report failed.");
            return;
        }
        // A null map still sends the event, just with no parameters set.
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                setParam(eventStream, entry.getKey(), entry.getValue());
            }
        }
        sendAndClose(eventStream);
    }

    /**
     * The send must come before the close; the boolean from sendMsg is ignored, so the stream is
     * closed even when sending fails.
     */
    public static void sendAndClose(IMonitorEx.EventStreamEx eventStream) {
        sendMsg(eventStream);
        closeEventStream(eventStream);
    }

    public static IMonitorEx.EventStreamEx openEventStream(int eventId) {
        return IMonitorEx.openEventStream(eventId);
    }

    public static void closeEventStream(IMonitorEx.EventStreamEx stream) {
        IMonitorEx.closeEventStream(stream);
    }

    public static boolean sendMsg(IMonitorEx.EventStreamEx stream) {
        return IMonitorEx.sendEvent(stream);
    }

    /**
     * Has no null check; its one call site in reportEvent passes a stream already checked
     * non-null.
     */
    private static IMonitorEx.EventStreamEx setParam(IMonitorEx.EventStreamEx stream, short paramName, String value) {
        return stream.setParam(stream, paramName, value);
    }

    /**
     * Logs and returns null for a null stream, otherwise returns what the stream's own setParam
     * returns, letting a caller test the result.
     */
    public static IMonitorEx.EventStreamEx setParam(IMonitorEx.EventStreamEx stream, String key, Object value) {
        if (stream == null) {
            GalleryLog.error(TAG, " setParam failed for null eventStream");
            return null;
        }
        return stream.setParam(stream, key, value);
    }

    /**
     * Same null guard as setParam, then delegates to the stream's fillArrayParam.
     */
    public static IMonitorEx.EventStreamEx fillArrayParam(IMonitorEx.EventStreamEx stream, String key, Object value) {
        if (stream == null) {
            GalleryLog.error(TAG, " fillArrayParam file failed for null eventStream");
            return null;
        }
        return stream.fillArrayParam(stream, key, value);
    }
}
