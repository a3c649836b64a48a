/*
 * Forwards a performance event to UniPerfEx and returns its result, or -1 when the call throws a
 * RuntimeException or the native library cannot be linked.
 */
package com.android.gallery3d.util;

import com.huawei.android.iawareperf.UniPerfEx;

public class UniPerfUtils {
    public static final int UNIPERF_EVENT_LUCKYMONEY = 4106;
    private static final int ERROR_CODE = -1;
    private static final String TAG = "UniPerfReflect";

    /**
     * Callers get -1 rather than an exception, so they must treat -1 as "event not delivered". The
     * method is synchronized, so only one event is sent at a time.
     */
    public static synchronized int uniPerfEvent(int eventId, String pkgName, int... argvs) {
        int result = ERROR_CODE;
        try {
            return UniPerfEx.getInstance().uniPerfEvent(eventId, pkgName, argvs);
        } catch (RuntimeException e) {
            GalleryLog.debug(TAG, "UniPerfReflect getInstance RuntimeException");
        } catch (UnsatisfiedLinkError e) {
            GalleryLog.debug(TAG, "UniPerfReflect getInstance link error");
        }
        return result;
    }
}
