/*
 * Decides once per process whether distributed sharing is available and hands out the feature
 * object. The object is either loaded from a feature implementation or, when unsupported, a proxy
 * whose methods do nothing. All state is static. The feature instance and its support flag are
 * computed together under LOCK and then cached. The P2P check builds on the share check and caches
 * its own answer. Callers always receive a usable object, so they can call it without null checks
 * and simply get zero, false or empty results when the feature is off.
 */
package com.huawei.gallery.feature.distributeshare;

import android.app.Activity;
import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.gallery.feature.AppFeatureLoader;
import com.huawei.gallery.feature.IFeature;

import java.lang.reflect.Proxy;

public final class DistributeSharePolicy {
    /**
     * Read from a system property that defaults to false.
     */
    public static final boolean IS_SUPPORT_DISTRIBUTED_LOG_OUTPUT =
            SystemPropertiesEx.getBoolean("ro.feature.gallery.distributed_log", false);
    private static final String TAG = LogTags.getDistributeSharedTag("DistributeSharePolicy");
    /**
     * Logs only the first message it is given, so only one of the support messages below ever
     * reaches the log per process.
     */
    private static OnceLog sOnceLog = new OnceLog(TAG);

    /**
     * Read from a system property that defaults to true; when false, every lookup returns the
     * do-nothing proxy and nothing is loaded.
     */
    private static final boolean IS_SUPPORT_DISTRIBUTE_SHARE =
            SystemPropertiesEx.getBoolean("hw_mc.gallery3d.distributed_share", true);

    public static final int START_SCAN_AUTH_REQUEST_CODE = 1099;

    private static final Object LOCK = new Object();

    private static boolean sIsInited = false;
    private static boolean sIsSupportDistributeShareFeature = false;
    private static boolean sIsP2pInited = false;
    private static boolean sIsSupportDistributeP2pFeature = false;
    private static InterfaceDistributeShareFeature sFeatureInstance = null;

    private DistributeSharePolicy() {
    }

    public static boolean isSupportDistributeShare() {
        return isSupportDistributeShare(null);
    }

    public static boolean isSupportDistributeShare(Context ctx) {
        if (!IS_SUPPORT_DISTRIBUTE_SHARE) {
            sOnceLog.print("disable distribute share by prop");
            return false;
        }
        synchronized (LOCK) {
            // Makes sure the instance has been resolved, because sIsSupportDistributeShareFeature
            // is only set while the instance is being loaded.
            if (!sIsInited) {
                getDistributeShareFeatureInstance(ctx);
                sIsInited = true;
            }
            sOnceLog.print("distribute share is supported ? " + sIsSupportDistributeShareFeature);
            return sIsSupportDistributeShareFeature;
        }
    }

    public static boolean isSupportDistributedP2p(Context ctx) {
        // After the first call the cached answer is returned, even if a different context is
        // passed later.
        if (sIsP2pInited) {
            return sIsSupportDistributeP2pFeature;
        }
        if (!isSupportDistributeShare(ctx)) {
            sIsSupportDistributeP2pFeature = false;
        } else {
            // The feature query gets a context even when the caller passes null, by falling back
            // to the gallery's global context.
            ctx = ctx == null? GalleryUtils.getContext() : ctx;
            sIsSupportDistributeP2pFeature = getDistributeShareFeatureInstance().isSupportP2pFeature(ctx);
        }
        sIsP2pInited = true;
        sOnceLog.print("distribute p2p is supported ? " + sIsSupportDistributeP2pFeature);
        return sIsSupportDistributeP2pFeature;
    }

    /**
     * get instance of DistributeShareFeatureImpl.
     * @return the instance. If not support, return an empty implement.
     */
    public static InterfaceDistributeShareFeature getDistributeShareFeatureInstance() {
        return getDistributeShareFeatureInstance(null);
    }

    public static InterfaceDistributeShareFeature getDistributeShareFeatureInstance(Context ctx) {
        synchronized (LOCK) {
            // Checked before the null test, so when the property is off the proxy is assigned on
            // each call and loading never runs.
            if (!IS_SUPPORT_DISTRIBUTE_SHARE) {
                sFeatureInstance = createEmptyInstance();
            }
            if (sFeatureInstance == null) {
                // Loaded once: after this block sFeatureInstance is non-null, either the loaded
                // implementation or the proxy, so later calls skip straight to the return.
                IFeature feature = AppFeatureLoader.loadFeature(
                        "com.huawei.gallery.distributeshare.featureimpl.DistributeShareFeatureEntry",
                        "com.huawei.gallery.distributeshare.featureimpl.DistributeShareFeatureImpl")
                        .orElse(null);
                if (feature instanceof InterfaceDistributeShareFeature) {
                    sFeatureInstance = (InterfaceDistributeShareFeature) feature;
                } else {
                    GalleryLog.warning(TAG, "fail to get distribute feature: "
                            + feature);
                }
                boolean isSupportDistributedAbility = false;
                if (sFeatureInstance != null) {
                    ctx = (ctx == null? GalleryUtils.getContext() : ctx);
                    isSupportDistributedAbility = sFeatureInstance
                        .isSupportDistributedAbility(ctx);
                }
                GalleryLog.info(TAG, "middleware support distributed ability:" +
                    isSupportDistributedAbility);
                // The flag is true only when a real implementation loaded and reports distributed
                // ability; in every other case the proxy replaces it.
                sIsSupportDistributeShareFeature = ((sFeatureInstance != null) && isSupportDistributedAbility);
                if (sFeatureInstance == null || !isSupportDistributedAbility) {
                    sFeatureInstance = createEmptyInstance();
                }
            }
            return sFeatureInstance;
        }
    }

    public static InterfaceAuthSession getAuthSession() {
        // The feature object doubles as the auth session, which the return type requires it to
        // implement.
        return getDistributeShareFeatureInstance();
    }

    private static InterfaceDistributeShareFeature createEmptyInstance() {
        // Every interface method on the proxy returns DefaultValueUtils' value for its return
        // type, for example false for a boolean, 0 for an int, or null for an object type with no
        // default.
        Object instance = Proxy.newProxyInstance(DistributeSharePolicy.class.getClassLoader(),
                new Class[] {
                        InterfaceDistributeShareFeature.class
        }, (proxy, method, args) -> DefaultValueUtils.getDefaultValue(method.getReturnType()).orElse(null));
        if (instance instanceof InterfaceDistributeShareFeature) {
            return (InterfaceDistributeShareFeature) instance;
        } else {
            return null;
        }
    }

    public interface InterfaceAuthSession {
        void sendOnResumeActivity(Activity activity);

        void sendOnPauseActivity(Activity activity);

        void sendOnStartActivity(Activity activity);

        void sendOnStopActivity(Activity activity);

        boolean getIsAuthorized(String codeValue);
    }

    private static class OnceLog {
        private boolean mIsPrinted = false;
        private String mTag;

        OnceLog(String tag) {
            mTag = tag;
        }
        private void print(String msg) {
            if (mIsPrinted) {
                return;
            }
            GalleryLog.debug(mTag, msg);
            mIsPrinted = true;
        }
    }
}
