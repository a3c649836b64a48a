/*
 * Holds an optional context set through init and hands it out, falling back to the shared context
 * from AppContext whenever none has been set or a null was passed.
 */
package com.huawei.himovie.fastpreviewframe.impl.utils;

import android.content.Context;

import com.huawei.himovie.fastpreviewframe.abilityutils.AppContext;

public class ContextUtils {
    private static final String TAG = "ContextUtils";

    private static Context kitContext;

    public static void init(Context context) {
        kitContext = context;
    }

    /**
     * get context
     * @return Context
     */
    public static Context getContext() {
        if (kitContext != null) {
            return kitContext;
        }
        return AppContext.getContext();
    }
}
