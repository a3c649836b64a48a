package com.android.gallery3d.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Sends a business event (an id and its named values) to the system's event monitor off the
 * caller's thread. Where the service can't be started (the app is in the background), the event
 * goes out at once.
 */
public class GalleryBusinessMonitorService extends IntentService {
    private static final String TAG = LogTags.getAppTag("GalleryBusinessMonitorService");
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_EVENT_DATA = "event_data";

    public GalleryBusinessMonitorService() {
        super(TAG);
    }

    public static void startReportEvent(Context context, HashMap<String, Object> data, int eventId) {
        if (context == null || data == null) {
            GalleryLog.error(TAG, "no context or data for event " + eventId);
            return;
        }
        Intent intent = new Intent(context, GalleryBusinessMonitorService.class);
        intent.putExtra(KEY_EVENT_ID, eventId);
        intent.putExtra(KEY_EVENT_DATA, data);
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            GalleryLog.warning(TAG, "cannot start the service, report at once");
            HwLogExceptionWrapperUtils.report(data, eventId);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int eventId = intent.getIntExtra(KEY_EVENT_ID, 0);
        Serializable data = intent.getSerializableExtra(KEY_EVENT_DATA);
        if (eventId == 0 || !(data instanceof HashMap)) {
            GalleryLog.error(TAG, "invalid event " + eventId);
            return;
        }
        HwLogExceptionWrapperUtils.report((HashMap<String, Object>) data, eventId);
    }
}
