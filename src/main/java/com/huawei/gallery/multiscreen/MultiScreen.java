package com.huawei.gallery.multiscreen;

import android.content.Context;
import android.content.Intent;

/**
 * The multi-screen (push to a TV) feature: whether the device offers it, and what its client tells
 * the photo browser.
 */
public final class MultiScreen {
    private MultiScreen() {
    }

    /**
     * The feature needs the projection app that picks the screen to push to.
     */
    public static boolean isSupportMultiScreenFeature(Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Constant.ACTION_DEVICE_SELECTOR);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Events of the multi-screen client.
     */
    public interface Listener {
        void onServerUpdate(boolean isConnected, boolean isReadyPush);

        void requestMedia();

        void onMediaPositionChange();

        void onMediaPlay();

        void onMediaPause();

        void onMediaStop(String name);

        void onUnInitServiceTimeOut();
    }
}
