/*
 * Stand-in for the device's projection (AirSharing) SDK (com.huawei.android.airsharing): an event
 * of a projection session. No projection service runs here, so none is sent.
 */

package com.huawei.android.airsharing.api;

/**
 * An event of a projection session: its type and message.
 */
public class Event {
    private final int mEventType;
    private final String mMessage;

    public Event(int eventType, String message) {
        mEventType = eventType;
        mMessage = message;
    }

    public int getEventType() {
        return mEventType;
    }

    public String getMessage() {
        return mMessage;
    }
}
