/*
 * Chooses and builds the player implementation for a media Uri and hands it to a callback. Engine
 * choice lives in static fields: selectEngine records a forced engine type, and lastPosition holds
 * a resume point that createPlayerFromPosition sets and createEngine consumes once. createEngine
 * maps the engine type to an FFVPlayer or an AndroidMediaPlayer, falling back to the Android
 * player when automatic detection does not pick the FFmpeg path. The callback receives 2 for
 * FFVPlayer and 0 for AndroidMediaPlayer.
 */
package com.huawei.wisevideo;

import android.content.Context;
import android.net.Uri;

import com.huawei.wiseplayerimp.IMediaPlayer;
import com.huawei.wisevideo.util.common.SdkInit;
import com.huawei.wisevideo.util.common.SharedUriConverter;
import com.huawei.wisevideo.util.common.WisePlayerCreateException;
import com.huawei.wisevideo.util.log.Logger;

import java.util.Arrays;
import java.util.Locale;

final class MediaPlayerFactory {
    /**
     * -1 means detect from the Uri; the value persists across calls until selectEngine changes it.
     */
    private static int engine = -1;
    /**
     * -1 means no resume point; a non-negative value is used by the next engine-2 creation and
     * then reset to -1.
     */
    private static int lastPosition = -1;

    public interface PlayerCallback {
        void onPlayerCreated(int playerType, IMediaPlayer imedia);
    }

    static void createPlayer(Context context, Uri uri, int debug, IMediaPlayer playerEnvInfo, PlayerCallback callback) throws WisePlayerCreateException {
        Logger.d("MediaPlayerFactory", "newInstance default Uri sEngine: " + engine);
        createEngine(context, uri, debug, playerEnvInfo, engine, callback);
    }

    static void createPlayerFromPosition(Context context, Uri uri, int debug, IMediaPlayer playerEnvInfo, PlayerCallback callback, int lastPositon) throws WisePlayerCreateException {
        Logger.d("MediaPlayerFactory", "newInstance default Uri sEngine:" + engine + " lastPositon:" + lastPosition);
        lastPosition = lastPositon;
        createEngine(context, uri, debug, playerEnvInfo, engine, callback);
    }

    /**
     * Only records the type for later creations; the returned placeholder does nothing, so a
     * working player still comes from createPlayer.
     */
    static IMediaPlayer selectEngine(int engineType) {
        engine = engineType;
        return DummyMediaPlayer.getInstance();
    }

    private static void createEngine(Context context, Uri uri, int debug, IMediaPlayer playerEnvInfo, int engineType, PlayerCallback callback) throws WisePlayerCreateException {
        // Engine 2 throws instead of falling back when SdkInit reports a negative load status.
        if (engineType == 2) {
            if (SdkInit.getLoadStatus() < 0) {
                Logger.e("MediaPlayerFactory", "create ffmpeg failed");
                throw new WisePlayerCreateException("create ffmpeg failed");
            } else if (lastPosition >= 0) {
                IMediaPlayer ffmpegMediaPlayer = new FFVPlayer(context, playerEnvInfo, 1, lastPosition);
                lastPosition = -1;
                notifyCallback(callback, 2, ffmpegMediaPlayer);
                return;
            } else {
                IMediaPlayer ffmpegMediaPlayer = new FFVPlayer(context, playerEnvInfo, 1);
                notifyCallback(callback, 2, ffmpegMediaPlayer);
                return;
            }
        } else if (engineType == 3) {
            // Engine 3 builds FFVPlayer with mode 4 without checking the load status, and still
            // reports type 2.
            IMediaPlayer ffmpegMediaPlayer = new FFVPlayer(context, playerEnvInfo, 4);
            notifyCallback(callback, 2, ffmpegMediaPlayer);
            return;
        } else if (engineType == -1) {
            // Automatic mode uses FFVPlayer only when detection returns 2 and loading succeeded;
            // otherwise control falls through to the Android player below.
            if (detectEngine(context, uri) == 2 && SdkInit.getLoadStatus() >= 0) {
                IMediaPlayer ffmpegMediaPlayer = new FFVPlayer(context, playerEnvInfo, 1);
                notifyCallback(callback, 2, ffmpegMediaPlayer);
                return;
            }
        } else {
            Logger.d("MediaPlayerFactory", "do nothing");
        }
        IMediaPlayer androidMediaPlayer = new AndroidMediaPlayer(playerEnvInfo);
        notifyCallback(callback, 0, androidMediaPlayer);
    }

    private static int detectEngine(Context context, Uri uri) {
        SharedUriConverter converter = new SharedUriConverter();
        String strPath = uri.toString().toLowerCase(Locale.ENGLISH);
        if (isNetworkUrl(strPath)) {
            return 0;
        }
        if (converter.isConvertible(uri)) {
            String convertedPath;
            try {
                // A SecurityException, or an empty converted path, leaves the Uri string as the
                // path.
                convertedPath = converter.convertToPath(context, uri, true);
            } catch (SecurityException e) {
                convertedPath = strPath;
            }
            if (!convertedPath.isEmpty()) {
                strPath = convertedPath;
            }
        }
        String strFilePath = strPath.toLowerCase(Locale.ENGLISH);
        // Example: "/data/samba/v.mp4" gives 2, while "/data/samba/v.mkv" goes on to the extension
        // check and ends with 0.
        boolean isSamba = (strFilePath.startsWith("/mnt/media_rw/cifs_") || strFilePath.startsWith("/data/samba/")) && strFilePath.endsWith(".mp4");
        if (isSamba) {
            return 2;
        }
        // The extension is matched against the entries of the dash-joined list. For example
        // "/x/a.m2ts" gives "m2ts", which is found.
        if (strFilePath.contains(".") && strFilePath.substring(strFilePath.lastIndexOf(".")).length() > 0 && Arrays.asList("avi-flv-f4v-m4v-mov-mpg-mpeg-m2ts-mts".split("-")).contains(strFilePath.substring(strFilePath.lastIndexOf(".") + 1))) {
            return 2;
        }
        return 0;
    }

    private static boolean isNetworkUrl(String path) {
        return path.startsWith("rtsp") || path.startsWith("http");
    }

    /**
     * With a null callback the created player is not delivered anywhere.
     */
    private static void notifyCallback(PlayerCallback callback, int playerType, IMediaPlayer imp) {
        if (callback != null) {
            callback.onPlayerCreated(playerType, imp);
        }
    }
}
