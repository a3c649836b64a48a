/*
 * Tells a search service, loaded by class name through reflection, whether the device service is
 * connected. The class is looked up once when this class loads. notifySearchService puts the flag
 * in an Intent aimed at that class. startSearchService then passes the Intent to the service's
 * static startSearchService method, but only when search is supported.
 */
package com.huawei.gallery.distributeshare.utils;

import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.util.MyPrinter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SearchServiceLauncher {

    private static final MyPrinter LOG = new MyPrinter(
            LogTags.getDistributeSharedTag("SearchServiceLauncher"));

    /**
     * Stays null when the class cannot be found, which turns every later call into a no-op.
     */
    private static Class<?> sSeachServiceClass= null;

    static {
        try {
            sSeachServiceClass = Class.forName("com.huawei.gallery.search.SearchService");
        } catch (ClassNotFoundException e) {
            LOG.w("SearchServiceImpl deleteFileIndex get exception:" + e.getMessage());
        }
    }

    public static void notifySearchService(Context context, boolean isDeviceServiceConnected) {
        if(sSeachServiceClass  == null)
            return;
        Intent intent = new Intent(context, sSeachServiceClass);
        intent.putExtra("is_device_service_connected", isDeviceServiceConnected);

        startSearchService(context, intent);
    }

    private static void startSearchService(Context context, Intent intent) {
        // Checked first, so unsupported devices skip the reflective lookup entirely.
        if (!SearchFeatureWrapper.getInstanceInAppProcess(context).isSupported()) {
            LOG.d("startSearchService search not supported.");
            return;
        }
        if (sSeachServiceClass  == null)
            return;

        try {
            // The null receiver passed to invoke means the target method must be static. Lookup
            // and invocation failures are only logged.
            Method method = sSeachServiceClass.getMethod("startSearchService", Intent.class);
            method.invoke(null, intent);
        } catch(SecurityException | IllegalArgumentException
                | NoSuchMethodException |IllegalAccessException
                |InvocationTargetException e) {
            LOG.w("SearchServiceLauncher startService get exception:" + e.getMessage());
        }
    }
}
