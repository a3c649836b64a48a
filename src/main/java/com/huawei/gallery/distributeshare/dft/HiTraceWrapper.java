/*
 * A process-wide singleton that opens and closes platform HiTrace spans by name, and does nothing
 * when the HiTrace classes cannot be loaded. Each name gets the prefix distributed_gallery_, and
 * its trace id is kept in a map from traceBegin until the matching traceEnd, so begin must come
 * before end with the same name. After releaseTraceIdMap runs, both calls return without tracing.
 */
package com.huawei.gallery.distributeshare.dft;

import android.text.TextUtils;

import com.huawei.android.app.HiTrace;
import com.huawei.android.app.HiTraceId;

import java.util.HashMap;
import java.util.Map;

public class HiTraceWrapper {
    private static final String HITRACR_CLASS_NAME = "com.huawei.android.app.HiTrace";
    private static final String HITRACEID_CLASS_NAME = "com.huawei.android.app.HiTraceId";
    private static final String PACKAGE_NAME = "distributed_gallery";
    private static final String SPLIT_SYMBOL = "_";
    private static HiTraceWrapper sInstance;
    private boolean mIsSupportHiTraceApi;
    /**
     * Holds the open spans, keyed by full name, and becomes null after releaseTraceIdMap.
     */
    private Map<String, HiTraceId> mCurrentTrace = new HashMap<>(1);

    private HiTraceWrapper() {
        checkSupportHiTraceApi();
    }

    public static synchronized HiTraceWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new HiTraceWrapper();
        }
        return sInstance;
    }

    public void traceBegin(String traceName) {
        if (TextUtils.isEmpty(traceName)) {
            return;
        }
        if (!this.mIsSupportHiTraceApi) {
            return;
        }
        String fullTraceName = PACKAGE_NAME + SPLIT_SYMBOL + traceName;
        if (this.mCurrentTrace == null) {
            return;
        }
        // A name that is already open is not begun again. A second traceBegin("load") before
        // traceEnd("load") is ignored, so only one distributed_gallery_load span exists.
        if (this.mCurrentTrace.containsKey(fullTraceName)) {
            return;
        }
        HiTraceId traceId = HiTrace.begin(fullTraceName, 0);
        // A null id is not stored, so the later traceEnd for this name finds nothing and returns.
        if (traceId == null) {
            return;
        }
        this.mCurrentTrace.put(fullTraceName, traceId);
    }

    public void traceEnd(String traceName) {
        if (TextUtils.isEmpty(traceName)) {
            return;
        }
        if (!this.mIsSupportHiTraceApi) {
            return;
        }
        String fullTraceName = PACKAGE_NAME + SPLIT_SYMBOL + traceName;
        if (this.mCurrentTrace == null) {
            return;
        }
        if (!this.mCurrentTrace.containsKey(fullTraceName)) {
            return;
        }
        // Removing the id before ending the span lets the same name be begun again afterwards.
        HiTraceId traceId = this.mCurrentTrace.remove(fullTraceName);
        if (traceId == null) {
            return;
        }
        HiTrace.end(traceId);
    }

    // HiTrace classes are only present on some platform builds.
    private void checkSupportHiTraceApi() {
        this.mIsSupportHiTraceApi = true;
        try {
            Class.forName(HITRACR_CLASS_NAME);
            Class.forName(HITRACEID_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            this.mIsSupportHiTraceApi = false;
        }
    }

    public void releaseTraceIdMap() {
        if (this.mCurrentTrace != null) {
            this.mCurrentTrace.clear();
        }
        // Every later begin or end now returns early, because only the constructor sets the flag
        // and getInstance does not run it again.
        this.mCurrentTrace = null;
        this.mIsSupportHiTraceApi = false;
    }
}
