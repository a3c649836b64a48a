/*
 * Stand-in for the device's iMonitor event service (com.huawei.android.util.IMonitorEx).
 * There is no monitor service on this machine: an event stream gathers its parameters in memory
 * and sending it writes the event to the log.
 */
package com.huawei.android.util;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class IMonitorEx {
    private static final String TAG = "IMonitorEx";

    /**
     * One event under construction: its id and the parameters set on it.
     */
    public static class EventStreamEx {
        private final int mEventId;
        private final Map<String, Object> mParams = new LinkedHashMap<>();
        private boolean mClosed;

        EventStreamEx(int eventId) {
            mEventId = eventId;
        }

        public EventStreamEx setParam(EventStreamEx stream, short paramId, String value) {
            stream.mParams.put(String.valueOf(paramId), value);
            return stream;
        }

        public EventStreamEx setParam(EventStreamEx stream, String key, Object value) {
            stream.mParams.put(key, value);
            return stream;
        }

        public EventStreamEx fillArrayParam(EventStreamEx stream, String key, Object value) {
            stream.mParams.put(key, value);
            return stream;
        }

        @Override
        public String toString() {
            return "event " + mEventId + " " + mParams;
        }
    }

    public static EventStreamEx openEventStream(int eventId) {
        return new EventStreamEx(eventId);
    }

    public static void closeEventStream(EventStreamEx stream) {
        if (stream != null) {
            stream.mClosed = true;
        }
    }

    public static boolean sendEvent(EventStreamEx stream) {
        if (stream == null || stream.mClosed) {
            return false;
        }
        Log.i(TAG, "send " + stream);
        return true;
    }
}
