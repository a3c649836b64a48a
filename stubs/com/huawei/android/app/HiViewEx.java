/*
 * Stand-in for the device's HiView reporting service (com.huawei.android.app.HiViewEx). There is
 * no HiView service on this machine: a reported event is written to the log.
 */

package com.huawei.android.app;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Builds and reports HiView events.
 */
public class HiViewEx {
    private static final String TAG = "HiViewEx";

    /**
     * Something that turns itself into an event when it is reported.
     */
    public interface Reportable {
        HiEventEx toHiEvent();
    }

    /**
     * Builds an event whose fields are the members of a JSON object; a message that is no JSON
     * object goes in whole under "message".
     */
    public static HiEventEx byJson(int eventId, String json) {
        HiEventEx event = new HiEventEx(eventId);
        if (json == null) {
            return event;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                event.putString(key, object.optString(key));
            }
        } catch (JSONException e) {
            event.putString("message", json);
        }
        return event;
    }

    public static void report(HiEventEx event) {
        if (event != null) {
            Log.i(TAG, "report " + event);
        }
    }

    public static void report(Reportable reportable) {
        if (reportable != null) {
            report(reportable.toHiEvent());
        }
    }
}
