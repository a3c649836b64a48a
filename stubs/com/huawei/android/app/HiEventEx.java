/*
 * Stand-in for the device's HiView event (com.huawei.android.app.HiEventEx): an event id with the
 * fields put into it, kept in memory until HiViewEx reports it.
 */

package com.huawei.android.app;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: its id and its named fields.
 */
public class HiEventEx {
    private final int mEventId;
    private final Map<String, Object> mFields = new LinkedHashMap<>();

    public HiEventEx(int eventId) {
        mEventId = eventId;
    }

    public HiEventEx putString(String key, String value) {
        mFields.put(key, value);
        return this;
    }

    public HiEventEx putInt(String key, int value) {
        mFields.put(key, value);
        return this;
    }

    /**
     * Adds the reporting app's package and version name.
     */
    public HiEventEx putAppInfo(Context context) {
        if (context != null) {
            mFields.put("PNAME", context.getPackageName());
            try {
                mFields.put("PVERSION",
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                mFields.put("PVERSION", "");
            }
        }
        return this;
    }

    public int getEventId() {
        return mEventId;
    }

    Map<String, Object> getFields() {
        return mFields;
    }

    @Override
    public String toString() {
        return "HiEvent " + mEventId + " " + mFields;
    }
}
