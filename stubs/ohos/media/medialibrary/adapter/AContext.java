/*
 * Stand-in for the media library adapter's context wrapper (ohos.media.medialibrary.adapter
 * .AContext).
 */

package ohos.media.medialibrary.adapter;

import android.content.Context;

/**
 * Wraps an Android context.
 */
public class AContext {
    private final Context context;

    public AContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
