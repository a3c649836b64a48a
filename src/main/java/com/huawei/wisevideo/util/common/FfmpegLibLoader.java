/*
 * Loads the ffmpeg_neon and wiseffvplayer native libraries on the first init call only. init picks
 * a library directory and loads ffmpeg_neon; it then loads wiseffvplayer only if ffmpeg_neon
 * loaded. Each load first tries the full path under nativeLibDir and falls back to
 * System.loadLibrary. ffmpegLoaded ends true only when both libraries loaded, and isFfmpegLoaded
 * exposes that to callers such as SdkInit. All state is static and shared, and init runs under the
 * class lock.
 */
package com.huawei.wisevideo.util.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hvi.foundation.utils.SystemPropertiesInvoke;
import com.huawei.wisevideo.util.log.Logger;

import java.io.File;
import java.io.IOException;

public class FfmpegLibLoader {
    public static final String FFMPEG = "ffmpeg_neon";
    public static final String TAG_FFMPEG = "FfmpegLibLoader";
    public static final String VPLAYER_NAME = "wiseffvplayer";
    /**
     * True only after ffmpeg_neon and wiseffvplayer have both loaded; loadVplayer clears it again
     * if the second library fails.
     */
    private static boolean ffmpegLoaded = false;
    /**
     * Set before any loading starts, so a later init call does nothing even if the loads failed.
     */
    private static boolean initialized = false;
    /**
     * Directory ending in "/" that tryLoadFromPath prefixes to "lib<name>.so"; it stays null until
     * resolveNativeLibDir runs.
     */
    private static String nativeLibDir = null;
    private static String systemAppDir = "/system/priv-app/HwVPlayer";

    // Picks the app's native lib dir first, then the system player app, then /system/lib/.
    public static void resolveNativeLibDir(Context context) {
        File cacheDir = context.getApplicationContext().getCacheDir();
        String appPath = null;
        // appPath stays null when the cache dir or its parent is missing, or when canonicalizing
        // fails; the fallback branch below then runs.
        if (!(cacheDir == null || cacheDir.getParentFile() == null)) {
            try {
                appPath = cacheDir.getParentFile().getCanonicalPath();
            } catch (IOException e) {
                Logger.e(TAG_FFMPEG, "init:" + e.getMessage());
            }
        }
        Logger.d(TAG_FFMPEG, "appPath=" + appPath);
        // Falls back when the app path is unknown or the app's own native dir lacks
        // libffmpeg_neon.so. The system player app's arm dir is used if it has the library, and
        // /system/lib/ otherwise.
        if (null == appPath || !new File(context.getApplicationInfo().nativeLibraryDir + "/libffmpeg_neon.so").exists()) {
            if (new File(systemAppDir + "/lib/arm/libffmpeg_neon.so").exists()) {
                setNativeLibDir(systemAppDir + "/lib/arm/");
                Logger.i(TAG_FFMPEG, "nativeLibDirectory:" + nativeLibDir);
                return;
            }
            setNativeLibDir("/system/lib/");
            Logger.i(TAG_FFMPEG, "nativeLibDirectory=" + nativeLibDir);
            return;
        }
        setNativeLibDir(context.getApplicationInfo().nativeLibraryDir + "/");
        Logger.i(TAG_FFMPEG, "nativeLibDirectory=" + nativeLibDir);
    }

    public static boolean isFfmpegLoaded() {
        return ffmpegLoaded;
    }

    private static void setNativeLibDir(String directory) {
        nativeLibDir = directory;
    }

    private static boolean tryLoadFromPath(String libName) {
        if (nativeLibDir != null) {
            // For example, nativeLibDir "/system/lib/" and libName "ffmpeg_neon" give
            // "/system/lib/libffmpeg_neon.so". This only works because every directory set here
            // ends in "/".
            String libPath = nativeLibDir + "lib" + libName + ".so";
            try {
                File file = new File(libPath);
                if (file.exists()) {
                    System.load(libPath);
                    return true;
                }
                // A missing file is not an error: false is returned and loadLibrary goes on to
                // System.loadLibrary.
                Logger.i(TAG_FFMPEG, "tryLoad()/ " + libPath + " not exists.");
            } catch (UnsatisfiedLinkError e) {
                logLoadFault("tryLoad()/ Catch UnsatisfiedLinkError error.");
            } catch (ExceptionInInitializerError e) {
                logLoadFault("tryLoad()/ Catch ExceptionInInitializerError error.");
            }
        }
        return false;
    }

    private static boolean tryLoadLibrary2(String libName) {
        try {
            // Searches the platform's default library path by bare name, so it can succeed where
            // the explicit path did not exist.
            System.loadLibrary(libName);
            return true;
        } catch (UnsatisfiedLinkError e) {
            logLoadFault("tryLoadLibrary()/ Catch UnsatisfiedLinkError error.");
            return false;
        } catch (ExceptionInInitializerError e) {
            logLoadFault("tryLoadLibrary()/ Catch ExceptionInInitializerError error.");
            return false;
        }
    }

    private static void logLoadFault(String message) {
        if (message == null) {
            message = "";
        }
        // Appends device details to the message for diagnosis: brand/model, OS release, "sdk" plus
        // the SDK level, codename and the build display id, separated by " | ".
        Logger.w(TAG_FFMPEG, (((((((((message + " - onFault()...") + new StringBuilder().append(Build.BRAND != null ? Build.BRAND : "").append('/').toString()) + (Build.MODEL != null ? Build.MODEL : "")) + " | ") + Build.VERSION.RELEASE) + " | sdk") + Build.VERSION.SDK) + " | ") + Build.VERSION.CODENAME) + " | " + getDisplayId());
    }

    /**
     * Holds the class lock so library loads do not interleave; the explicit path is tried before
     * the system search path.
     */
    private static synchronized boolean loadLibrary(String libName) {
        synchronized (FfmpegLibLoader.class) {
            if (tryLoadFromPath(libName)) {
                return true;
            }
            return tryLoadLibrary2(libName);
        }
    }

    public static synchronized void init(Context context) {
        synchronized (FfmpegLibLoader.class) {
            if (!isInitialized()) {
                // Set first, so re-entry or a repeated call cannot start a second load sequence.
                initialized = true;
                resolveNativeLibDir(context);
                // The order matters: loadVplayer checks ffmpegLoaded, so ffmpeg_neon must be
                // attempted first.
                loadFfmpegNeon();
                loadVplayer();
            }
        }
    }

    public static synchronized boolean isInitialized() {
        boolean result;
        synchronized (FfmpegLibLoader.class) {
            result = initialized;
        }
        return result;
    }

    private static String getDisplayId() {
        // Uses the vendor display id property when it is non-empty, and otherwise the generic
        // build display id, with "" as the last default.
        String displayId = SystemPropertiesInvoke.getString("ro.huawei.build.display.id", "");
        return TextUtils.isEmpty(displayId) ? SystemPropertiesInvoke.getString("ro.build.display.id", "") : displayId;
    }

    private static void loadFfmpegNeon() {
        Logger.i(TAG_FFMPEG, "loadFfmpeg()/try load ffmpeg_neon");
        if (loadLibrary(FFMPEG)) {
            Logger.i(TAG_FFMPEG, "loadFfmpeg()/load ffmpeg_neon OK.");
            ffmpegLoaded = true;
            return;
        }
        ffmpegLoaded = false;
        Logger.i(TAG_FFMPEG, "loadFfmpeg()/load ffmpeg_neon failed.");
    }

    private static void loadVplayer() {
        // wiseffvplayer is not attempted at all when ffmpeg_neon failed.
        if (ffmpegLoaded) {
            Logger.i(TAG_FFMPEG, "loadvplayer()/try load wiseffvplayer");
            if (loadLibrary(VPLAYER_NAME)) {
                Logger.i(TAG_FFMPEG, "loadvplayer()/load wiseffvplayer OK.");
                return;
            }
            // Clearing the flag here makes isFfmpegLoaded report failure when ffmpeg_neon loaded
            // but the player library did not.
            ffmpegLoaded = false;
            Logger.i(TAG_FFMPEG, "loadvplayer()/load wiseffvplayer failed.");
        }
    }
}
