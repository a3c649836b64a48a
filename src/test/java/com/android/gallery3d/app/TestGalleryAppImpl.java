package com.android.gallery3d.app;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Bundle;

import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The device and its package manager under Robolectric (the host): Robolectric makes this
 * Test-prefixed class of the manifest's application for every test and the start. Before the app
 * starts it gives the app what a device gives every app and what the package manager installs with
 * this one:
 * - the device framework's extension resource package (package id 0x02, its stand-in is
 *   stubs/res-hwext), added to the app's AssetManager, and the device theme's values for its
 *   attributes in every activity's theme (DeviceDefaults, as a device's themes carry them);
 * - the app's splits, one for each resource package that the build linked from src/main/splits:
 *   their names in ApplicationInfo.splitNames and their resource packages in the AssetManager.
 * Under Robolectric 4.18.1 the activities share the application's AssetManager.
 */
public class TestGalleryAppImpl extends GalleryAppImpl {
    /** android.hwext:style/DeviceDefaults, pinned in stubs/res-hwext/stable-ids.txt. */
    private static final int DEVICE_DEFAULTS = 0x020f0000;

    private static final String SPLIT_SUFFIX = ".ap_";

    @Override
    public void onCreate() {
        Properties host = new Properties();
        try (InputStream in = TestGalleryAppImpl.class.getResourceAsStream("host.properties")) {
            host.load(in);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("host.properties is made by the build (generate-sources)", e);
        }
        addAssetPath(host.getProperty("device_resources"));
        getTheme().applyStyle(DEVICE_DEFAULTS, false);
        registerActivityLifecycleCallbacks(new DeviceThemeCallbacks());
        installSplits(new File(host.getProperty("splits")));
        super.onCreate();
    }

    private void installSplits(File folder) {
        File[] packages = folder.listFiles((dir, name) -> name.endsWith(SPLIT_SUFFIX));
        if (packages == null || packages.length == 0) {
            return;
        }
        Arrays.sort(packages);
        List<String> names = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (File split : packages) {
            addAssetPath(split.getPath());
            names.add(split.getName().substring(0, split.getName().length() - SPLIT_SUFFIX.length()));
            paths.add(split.getPath());
        }
        String[] splitNames = names.toArray(new String[0]);
        String[] splitSourceDirs = paths.toArray(new String[0]);
        ApplicationInfo mine = getApplicationInfo();
        mine.splitNames = splitNames;
        mine.splitSourceDirs = splitSourceDirs;
        ApplicationInfo installed = Shadows.shadowOf(getPackageManager())
                .getInternalMutablePackageInfo(getPackageName()).applicationInfo;
        installed.splitNames = splitNames;
        installed.splitSourceDirs = splitSourceDirs;
    }

    private void addAssetPath(String path) {
        try {
            Method add = AssetManager.class.getMethod("addAssetPath", String.class);
            if ((int) add.invoke(getAssets(), path) == 0) {
                throw new IllegalStateException("no resource package at " + path);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives each activity's theme the device theme's values, as a device's themes carry them. */
    private static class DeviceThemeCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            activity.getTheme().applyStyle(DEVICE_DEFAULTS, false);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
