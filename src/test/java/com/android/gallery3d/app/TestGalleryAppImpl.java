package com.android.gallery3d.app;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.gallery.provider.GalleryProvider;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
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
 *   stubs/res-hwext), added to the app's AssetManager under the name the code looks its themes and
 *   drawables up by (androidhwext, which aapt2 does not take as a manifest's package name), and the
 *   device theme's values for its attributes in every activity's theme (DeviceDefaults, as a
 *   device's themes carry them);
 * - the app's splits, one for each resource package that the build linked from src/main/splits:
 *   their names in ApplicationInfo.splitNames and their resource packages in the AssetManager;
 * - the device properties that the installed features read: a device with the search feature sets
 *   ro.feature.gallery.search_enable;
 * - a change to the gallery provider's root (its note at the end of a media sync) told to the observers
 *   of the URIs under it, as a device's content service tells them; Robolectric tells only the
 *   observers of a changed URI and of its ancestors.
 * Under Robolectric 4.18.1 the activities share the application's AssetManager.
 */
public class TestGalleryAppImpl extends GalleryAppImpl {
    /** androidhwext:style/DeviceDefaults, pinned in stubs/res-hwext/stable-ids.txt. */
    private static final int DEVICE_DEFAULTS = 0x020f0000;

    /** The device's name of its extension resource package. */
    private static final String DEVICE_PACKAGE = "androidhwext";

    private static final int PACKAGE_NAME_OFFSET = 12;

    private static final int PACKAGE_NAME_CHARS = 128;

    private static final String SPLIT_SUFFIX = ".ap_";
    private static final String RESOURCE_TABLE = "resources.arsc";
    private static final short PACKAGE_CHUNK = 0x0200;
    private static final short LIBRARY_CHUNK = 0x0203;

    /** A package header's offset of its type names' string pool. */
    private static final int TYPE_STRINGS_OFFSET = 268;

    private static final int UTF8_FLAG = 0x100;
    private static final byte TYPE_REFERENCE = 0x01;
    private static final int APP_PACKAGE = 0x7f;

    @Override
    public void onCreate() {
        Properties host = new Properties();
        try (InputStream in = TestGalleryAppImpl.class.getResourceAsStream("host.properties")) {
            host.load(in);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("host.properties is made by the build (generate-sources)", e);
        }
        addAssetPath(installable(new File(host.getProperty("device_resources")), DEVICE_PACKAGE).getPath());
        getTheme().applyStyle(DEVICE_DEFAULTS, false);
        registerActivityLifecycleCallbacks(new DeviceThemeCallbacks());
        installSplits(new File(host.getProperty("splits")));
        ShadowSystemProperties.override("ro.feature.gallery.search_enable", "true");
        dropProvidersWithoutContext();
        getContentResolver().registerContentObserver(GalleryProvider.BASE_URI, false, new RootObserver());
        super.onCreate();
    }

    /**
     * Tells a change to the gallery provider's root to the observers of the URIs under it.
     */
    private static class RootObserver extends ContentObserver {
        RootObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
            for (Object entry : entries) {
                Uri watched = ReflectionHelpers.getField(entry, "uri");
                if (GalleryProvider.AUTHORITY.equals(watched.getAuthority()) && !watched.equals(uri)) {
                    ((ContentObserver) ReflectionHelpers.getField(entry, "observer")).dispatchChange(selfChange, uri);
                }
            }
        }
    }

    /**
     * Drops the content providers made without a context: work of an earlier test that goes on after
     * it ended may ask for a provider while no application is set, and Robolectric keeps the provider
     * it made then (with no context) for the next test, as a device never would.
     */
    private static void dropProvidersWithoutContext() {
        Map<String, ContentProvider> providers = ReflectionHelpers.getStaticField(ShadowContentResolver.class,
                "providers");
        synchronized (providers) {
            providers.values().removeIf(provider -> provider.getContext() == null);
        }
    }

    private void installSplits(File folder) {
        File[] packages = folder.listFiles((dir, name) -> name.endsWith(SPLIT_SUFFIX));
        if (packages == null || packages.length == 0) {
            return;
        }
        Arrays.sort(packages);
        List<String> names = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        List<String> loaded = new ArrayList<>();
        for (File split : packages) {
            loaded.add(installable(split, null).getPath());
            addAssetPath(loaded.get(loaded.size() - 1));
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
        // Resources made later (a configuration context, as CollagesActivity makes) load the loaded
        // package's split paths.
        Object loadedApk = ReflectionHelpers.getField(getBaseContext(), "mPackageInfo");
        ReflectionHelpers.setField(loadedApk, "mSplitResDirs", loaded.toArray(new String[0]));
    }

    /**
     * A package as Robolectric 4.18.1 loads it: aapt2 lists a package whose id is above 0x7f among
     * the shared libraries it refers to, and Robolectric indexes its reference table with that id as
     * a signed byte (0x81 becomes -127). The copy leaves that entry out (the package's plain
     * references do not use it) and, where a name is given, names the package so.
     */
    private File installable(File split, String packageName) {
        try (ZipFile zip = new ZipFile(split)) {
            int[] ids;
            try (InputStream in = zip.getInputStream(zip.getEntry(RESOURCE_TABLE))) {
                ids = packageAndIdType(in.readAllBytes());
            }
            File copy = new File(getCacheDir(), split.getName());
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(copy))) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    byte[] data;
                    try (InputStream in = zip.getInputStream(entry)) {
                        data = in.readAllBytes();
                    }
                    ZipEntry written = new ZipEntry(entry.getName());
                    if (entry.getName().endsWith(".xml") || RESOURCE_TABLE.equals(entry.getName())) {
                        withOwnIdReferences(data, ids[0], ids[1]);
                    }
                    if (RESOURCE_TABLE.equals(entry.getName())) {
                        data = withoutLibraryChunks(data, packageName);
                        // the resource table stays uncompressed, as in an APK
                        CRC32 crc = new CRC32();
                        crc.update(data);
                        written.setMethod(ZipEntry.STORED);
                        written.setSize(data.length);
                        written.setCrc(crc.getValue());
                    }
                    out.putNextEntry(written);
                    out.write(data);
                    out.closeEntry();
                }
            }
            return copy;
        } catch (IOException e) {
            throw new IllegalStateException("can't read the split " + split, e);
        }
    }

    /**
     * The first package's id and the number of its type "id", from the table's first package chunk
     * and its type names (a string pool: header size, then the string count at 8, flags at 16, the
     * strings' start at 20; the offsets follow the header; a name is short, so its lengths take a
     * byte, or a char in UTF-16).
     */
    private static int[] packageAndIdType(byte[] table) {
        ByteBuffer in = ByteBuffer.wrap(table).order(ByteOrder.LITTLE_ENDIAN);
        int pack = in.getShort(2);
        while (in.getShort(pack) != PACKAGE_CHUNK) {
            pack += in.getInt(pack + 4);
        }
        int pool = pack + in.getInt(pack + TYPE_STRINGS_OFFSET);
        boolean utf8 = (in.getInt(pool + 16) & UTF8_FLAG) != 0;
        for (int i = 0; i < in.getInt(pool + 8); i++) {
            int at = pool + in.getInt(pool + 20) + in.getInt(pool + in.getShort(pool + 2) + 4 * i);
            String name = utf8 ? new String(table, at + 2, table[at + 1], StandardCharsets.UTF_8)
                    : new String(table, at + 2, 2 * in.getShort(at), StandardCharsets.UTF_16LE);
            if ("id".equals(name)) {
                return new int[] {in.getInt(pack + 8), i + 1};
            }
        }
        return new int[] {in.getInt(pack + 8), 0};
    }

    /**
     * Debian's aapt2 writes a reference to an id of a package other than 0x7f as 0x7f, the package's
     * id, the entry (the type's number is lost), in the layouts and in the table's values alike; each
     * such reference (a value: size 8, 0, type reference, data) is given its package and type back.
     */
    private static void withOwnIdReferences(byte[] data, int packageId, int idType) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int wrong = APP_PACKAGE << 8 | packageId;
        for (int i = 0; packageId != APP_PACKAGE && idType != 0 && i + 8 <= data.length; i++) {
            if (buffer.getShort(i) == 8 && data[i + 2] == 0 && data[i + 3] == TYPE_REFERENCE
                    && buffer.getInt(i + 4) >>> 16 == wrong) {
                buffer.putInt(i + 4, packageId << 24 | idType << 16 | buffer.getInt(i + 4) & 0xffff);
            }
        }
    }

    /**
     * The resource table without the library chunks of its packages (chunk headers: type, header
     * size and size, little-endian; the table's and each package's size are fixed up), its packages
     * named packageName where one is given (a package header's name: 128 UTF-16 characters after
     * its id).
     */
    private static byte[] withoutLibraryChunks(byte[] table, String packageName) {
        ByteBuffer in = ByteBuffer.wrap(table).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int tableHeader = in.getShort(2);
        out.write(table, 0, tableHeader);
        for (int chunk = tableHeader; chunk < table.length; chunk += in.getInt(chunk + 4)) {
            int size = in.getInt(chunk + 4);
            if (in.getShort(chunk) != PACKAGE_CHUNK) {
                out.write(table, chunk, size);
                continue;
            }
            ByteArrayOutputStream pack = new ByteArrayOutputStream();
            int packageHeader = in.getShort(chunk + 2);
            pack.write(table, chunk, packageHeader);
            for (int child = chunk + packageHeader; child < chunk + size; child += in.getInt(child + 4)) {
                if (in.getShort(child) != LIBRARY_CHUNK) {
                    pack.write(table, child, in.getInt(child + 4));
                }
            }
            byte[] packed = pack.toByteArray();
            ByteBuffer header = ByteBuffer.wrap(packed).order(ByteOrder.LITTLE_ENDIAN).putInt(4, packed.length);
            if (packageName != null) {
                for (int i = 0; i < PACKAGE_NAME_CHARS; i++) {
                    header.putChar(PACKAGE_NAME_OFFSET + 2 * i, i < packageName.length() ? packageName.charAt(i) : 0);
                }
            }
            out.write(packed, 0, packed.length);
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
