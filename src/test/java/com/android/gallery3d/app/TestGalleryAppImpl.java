package com.android.gallery3d.app;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Bundle;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The device and its package manager under Robolectric (the host): Robolectric makes this
 * Test-prefixed class of the manifest's application for every test and the start. Before the app
 * starts it gives the app what a device gives every app and what the package manager installs with
 * this one:
 * - the device framework's extension resource package (package id 0x02, its stand-in is
 *   stubs/res-hwext), added to the app's AssetManager, and the device theme's values for its
 *   attributes in every activity's theme (DeviceDefaults, as a device's themes carry them);
 * - the app's splits, one for each resource package that the build linked from src/main/splits:
 *   their names in ApplicationInfo.splitNames and their resource packages in the AssetManager;
 * - the device properties that the installed features read: a device with the search feature sets
 *   ro.feature.gallery.search_enable.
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
        ShadowSystemProperties.override("ro.feature.gallery.search_enable", "true");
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
            String loadable = withoutLibraryEntries(split);
            addAssetPath(loadable);
            names.add(split.getName().substring(0, split.getName().length() - SPLIT_SUFFIX.length()));
            paths.add(loadable);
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
        // Resources made later (a configuration context) load the loaded package's split paths.
        Object loadedApk = ReflectionHelpers.getField(getBaseContext(), "mPackageInfo");
        ReflectionHelpers.setField(loadedApk, "mSplitResDirs", splitSourceDirs);
    }

    /**
     * A copy of the split's package that Robolectric 4.18.1 can load: aapt2 gives a split's package
     * (id 0x80 and up) a library entry that names its own id, and Robolectric holds that id in a
     * signed byte and fails on it. The copy has no library entries, which a package with a fixed id
     * does not need.
     */
    private static String withoutLibraryEntries(File split) {
        try (ZipFile zip = new ZipFile(split)) {
            File copy = File.createTempFile(split.getName(), SPLIT_SUFFIX);
            copy.deleteOnExit();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(copy))) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    byte[] data = zip.getInputStream(entry).readAllBytes();
                    if ("resources.arsc".equals(entry.getName())) {
                        data = dropLibraryChunks(data);
                    }
                    ZipEntry copied = new ZipEntry(entry.getName());
                    if (entry.getMethod() == ZipEntry.STORED) {
                        CRC32 crc = new CRC32();
                        crc.update(data);
                        copied.setMethod(ZipEntry.STORED);
                        copied.setSize(data.length);
                        copied.setCrc(crc.getValue());
                    }
                    out.putNextEntry(copied);
                    out.write(data);
                    out.closeEntry();
                }
            }
            return copy.getPath();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The resource table without the library chunks (type 0x0203) of its packages (0x0200); each
     * chunk's size is at offset 4, its header size at offset 2.
     */
    private static byte[] dropLibraryChunks(byte[] table) {
        ByteBuffer in = ByteBuffer.wrap(table).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int tableHeader = in.getShort(2) & 0xffff;
        out.write(table, 0, tableHeader);
        for (int chunk = tableHeader; chunk < table.length; chunk += in.getInt(chunk + 4)) {
            if (in.getShort(chunk) != 0x0200) {
                out.write(table, chunk, in.getInt(chunk + 4));
                continue;
            }
            int header = in.getShort(chunk + 2) & 0xffff;
            ByteArrayOutputStream pkg = new ByteArrayOutputStream();
            pkg.write(table, chunk, header);
            for (int part = chunk + header; part < chunk + in.getInt(chunk + 4); part += in.getInt(part + 4)) {
                if (in.getShort(part) != 0x0203) {
                    pkg.write(table, part, in.getInt(part + 4));
                }
            }
            byte[] bytes = pkg.toByteArray();
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(4, bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        byte[] result = out.toByteArray();
        ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN).putInt(4, result.length);
        return result;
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
