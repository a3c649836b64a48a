/*
 * Starts video playback in an external player app and judges whether a media item qualifies for
 * the immersive play mode. playMovieUseHwPlayer walks the candidate player packages in order. For
 * each one, it first tries an implicit action intent scoped to that package, then an intent aimed
 * at a fixed component class in it. Both intents carry the same base extras and go through
 * startActivity, which uses startActivityForResult in immersive mode. In immersive mode,
 * initImmersiveVideoPlayIntent adds the extra fields and grants the player read access to cached
 * files through FileProvider. The remaining static predicates cover file extension, resolution, 4K
 * size, HDR color standard (read with MediaMetadataRetriever) and cloud copies, and
 * isItemSupportImmersivePlay combines several of them.
 */
package com.huawei.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DistributeShareItem;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.FoldDisplayModeManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.exception.OriginalVideoPlayerNotExistException;
import com.huawei.android.content.IntentExEx;
import com.huawei.gallery.app.cuvahdrtrans.CuvaHdrTransUtils;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.app.singlephoto.video.VideoPackageManager;
import com.huawei.gallery.view.app.singlephoto.video.VideoPlayParam;
import com.huawei.hvi.ability.util.MathUtils;
import com.huawei.photos.R;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

public class PlayVideoUtils {
    private static final String TAG = LogTags.getAppTag(PlayVideoUtils.class.getSimpleName());
    /**
     * This is the fallback used when the color-standard text cannot be parsed; it never equals
     * COLOR_STANDARD_BT2020, so unparsable metadata counts as not HDR.
     */
    private static final int DEFAULT = -1;
    private static final String IMMERSIVE_PLAY_ACTION = "com.huawei.videoplayer.LOCAL_PLAY_TRANSLUCENT";
    private static final String LOCAL_PLAY = "com.huawei.videoplayer.LOCAL_PLAY";
    private static final String MIME_TYPE_VIDEO = "video/*";
    // orientation extra value that forbids the player from rotating the video
    private static final String VIDEO_PLAY_ORIENTATION = "orientation";
    private static final int VIDEO_PLAY_ORIENTATION_FORBIDEN = -3;
    private static final String HWVPLAYER_VIDEO_PLAY_CLASS =
            "com.huawei.hwvplayer.service.player.FullscreenActivity";
    private static final int INIT_NUM = 10;
    /**
     * Holds extensions in lower case without the dot. The static block below fills the set, and
     * after that it is only read, by isSupportedVideoType.
     */
    private static final HashSet<String> VIDEO_TYPES = new HashSet<String>(INIT_NUM);
    // width or height from which a video counts as 4K
    private static final int VIDEO_4K_RESOLUTION = 3840;

    // largest width or height supported for immersive play
    private static final int MAX_SUPPORT_RESOLUTION = 4096;

    // color standard value of BT2020 HDR video
    private static final int COLOR_STANDARD_BT2020 = 6;

    // MediaMetadataRetriever key for the color standard
    private static final int METADATA_KEY_COLOR_STANDARD = 35;

    static {
        VIDEO_TYPES.add("mp4");
        VIDEO_TYPES.add("mov");
        VIDEO_TYPES.add("3gp");
        VIDEO_TYPES.add("mkv");
        VIDEO_TYPES.add("ts");
        VIDEO_TYPES.add("webm");
        VIDEO_TYPES.add("3gpp");
        VIDEO_TYPES.add("3g2");
        VIDEO_TYPES.add("mts");
    }

    private PlayVideoUtils() {
    }

    /**
     * For each candidate package: if the action intent returns false, it tries the explicit
     * component. Once an intent starts without throwing, it turns off connection closing for the
     * distribute-share feature and returns. ActivityNotFoundException, SecurityException or
     * AndroidRuntimeException moves on to the next package.
     */
    public static void playMovieUseHwPlayer(Activity activity, Uri videoUri, VideoPlayParam videoPlayParam) {
        VideoPackageManager videoPackageManager = VideoPackageManager.getInstance();
        String[] playPackageNames = videoPackageManager.getPlayPackageName(activity, GalleryUtils.IS_CHINESE_VERSION);
        for (String playPackageName : playPackageNames) {
            try {
                if (!playMovieWithLocalPlayAction(activity, videoUri, videoPlayParam, playPackageName)) {
                    playMovieUserHwPlayerInner(activity, videoUri, videoPlayParam, playPackageName);
                }
                DistributeSharePolicy.getDistributeShareFeatureInstance().setCloseConnectionEnable(false);
                return;
            } catch (ActivityNotFoundException | SecurityException | AndroidRuntimeException e) {
                GalleryLog.debug("playMovieUseHwPlayer", "can't find activity. " + playPackageName);
            }
        }
        // This is reached only when every candidate threw, or when the candidate list was empty.
        throw new OriginalVideoPlayerNotExistException("Original video player not exist.");
    }

    /**
     * Copies the immersive fields of videoPlayParam into extras on an intent that already has its
     * action, data and flags set. playPackageName is needed only to grant URI read permission to
     * that player.
     */
    private static void initImmersiveVideoPlayIntent(Intent intent,
                                                     VideoPlayParam videoPlayParam,
                                                     Activity activity,
                                                     String playPackageName) {
        intent.putExtra("packageName", videoPlayParam.getPackageName());
        intent.putExtra("videoIndex", videoPlayParam.getVideoIndex());
        intent.putExtra("immersiveType", videoPlayParam.getImmersiveType());
        intent.putExtra("isScale", videoPlayParam.isScale());
        // scalePara is passed only when it holds 9 values
        if (videoPlayParam.getScalePara().length == 9) {
            intent.putExtra("scalePara", videoPlayParam.getScalePara());
        }
        intent.putExtra("videoTakeTime", videoPlayParam.getTakeTime()); // INFO: take time
        intent.putExtra("videoAddress", videoPlayParam.getTakeAddress()); // INFO: take address
        intent.putExtra("prevAndNextFilePath", videoPlayParam.getFilePaths());
        intent.putExtra("startBounds", videoPlayParam.getStartBounds());
        intent.putExtra("isFromCamera", videoPlayParam.isFromCamera());
        intent.putExtra("galleryScene", videoPlayParam.getGalleryScene());
        intent.putExtra("videoDuration", videoPlayParam.getVideoDuration());
        intent.putExtra("pauseWithOffset", videoPlayParam.getOffsetOfFirstVisibleItem());
        intent.putExtra("decorViewWidth", videoPlayParam.getDecorViewWidth());
        // The array can hold null entries for cached files that did not exist; see
        // getProviderUriList.
        intent.putExtra("providerUri",
            getProviderUriList(activity, videoPlayParam.getProviderFilePathList(), playPackageName));
        intent.putExtra("displayMode", FoldDisplayModeManager.getInstance().getDisplayMode());
        intent.putExtra("baliSubDisplayPlay", videoPlayParam.isContinuePlay());
    }

    /**
     * Maps each path, relative to the activity cache directory, to a FileProvider URI under the
     * authority "<app package>.fileProvider". It grants read permission on that URI to the player
     * package. The result has the same length as filePaths, and index i always matches
     * filePaths[i]. A file that is missing is logged and leaves null at its index. An empty input
     * returns an empty array. The elapsed time is logged.
     */
    private static Uri[] getProviderUriList(final Activity activity,
                                            String[] filePaths,
                                            String playPackageName) {
        final long tsArrayMakerStart = System.currentTimeMillis();
        if (filePaths.length <= 0) {
            return new Uri[0];
        }
        Uri[] uriArray = new Uri[filePaths.length];
        for (int i = 0; i < uriArray.length; i++) {
            File file = new File(activity.getCacheDir(), filePaths[i]);
            if (!file.exists()) {
                GalleryLog.warning(TAG, "getProviderUriList file is not exists, filePath: " + filePaths[i]);
                continue;
            }
            uriArray[i] = FileProvider.getUriForFile(activity,
                    GalleryUtils.getAppPackageName() + ".fileProvider", file);
            activity.grantUriPermission(playPackageName, uriArray[i], Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        long tsArrayMakerEnd = System.currentTimeMillis();
        GalleryLog.debug(TAG, "getProviderUriList cost "
                + (tsArrayMakerEnd - tsArrayMakerStart) + " ms.");
        return uriArray;
    }

    /**
     * A null activity starts nothing and throws nothing. Immersive play uses request code 2002, so
     * the result comes back to this activity's onActivityResult; normal play is fire-and-forget.
     */
    private static void startActivity(Activity activity, Intent intent, boolean isImmersive) {
        if (activity == null) {
            return;
        }
        if (!isImmersive) {
            activity.startActivity(intent);
            GalleryLog.debug(TAG, "startActivity for video play");
        } else {
            activity.startActivityForResult(intent, 2002);
            GalleryLog.debug(TAG, "startActivity for immersive video play");
        }
    }

    /**
     * Returns true once the intent has been started. It returns false when videoPlayParam is null
     * or no activity in playPackageName handles the action, which lets the caller fall back to the
     * explicit component. Other exceptions are not caught here and propagate to
     * playMovieUseHwPlayer.
     */
    private static boolean playMovieWithLocalPlayAction(Activity activity, Uri videoUri, VideoPlayParam videoPlayParam,
                                                        String playPackageName) {
        if (videoPlayParam == null) {
            return false;
        }
        boolean isImmersive = videoPlayParam.isSupportImmersivePlayStatus();
        // The view type and the action both follow the same immersive flag, so an immersive
        // request always pairs 7 with IMMERSIVE_PLAY_ACTION, and a normal one pairs 4 with
        // LOCAL_PLAY.
        int viewType = isImmersive ? 7 : 4;
        String action = isImmersive ? IMMERSIVE_PLAY_ACTION : LOCAL_PLAY;
        try {
            Intent intent = new Intent(action);
            intent.putExtra("is-secure-camera-album", videoPlayParam.isSecureAlbum());
            intent.putExtra("viewtype", viewType);
            // When GalleryUtils.isSwitchStateSupportSwing is true, the current display rotation
            // travels with the orientation extra.
            if (GalleryUtils.isSwitchStateSupportSwing(activity)) {
                GalleryLog.debug("playMovieWithLocalPlayAction",
                        "Rotation System locked & Gallery always");
                intent.putExtra(VIDEO_PLAY_ORIENTATION, VIDEO_PLAY_ORIENTATION_FORBIDEN);
                intent.putExtra("screenDirection", activity.getWindowManager().getDefaultDisplay().getRotation());
            }
            // extract background color from video Url.
            String bgcolor= Utils.getSafeUriParameter(videoUri, "bgcolor");
            // The bgcolor query parameter moves from the URI into an integer extra, and the URI
            // the player receives no longer has it. For example, "...?bgcolor=255&x=1" becomes
            // "...?x=1" with the extra 255. The value must be a decimal integer for
            // Integer.parseInt.
            if (bgcolor != null) {
                intent.putExtra("bgcolor", Integer.parseInt(bgcolor));
                videoUri = Uri.parse(removeUriParams(videoUri.toString(), new String[]{"bgcolor"}));
            }
            intent.setDataAndType(videoUri, MIME_TYPE_VIDEO).putExtra("safeinset", false)
                    .putExtra("videoPlayProgress", videoPlayParam.getVideoPlayProgress())
                    .putExtra("seekMode", videoPlayParam.getSeekMode());
            // Restricts resolution of the action to this one candidate, so a failure here is
            // specific to this package.
            intent.setPackage(playPackageName);
            // setFlags replaces all flags set so far, so it has to come before addHwFlags and
            // addFlags, which add to the flags rather than replace them.
            if (MemoryHelper.getInstance().isLowMemory()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            IntentExEx.addHwFlags(intent, 0X10);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (isImmersive) {
                initImmersiveVideoPlayIntent(intent, videoPlayParam, activity, playPackageName);
            }
            // A URI without a scheme, such as a raw file path, is garbled before logging; a URI
            // with a scheme is logged as is.
            GalleryLog.debug(TAG, "playMovieWithLocalPlayAction: intent.data = "
                + (videoUri.getScheme() == null ? LogUtils.garbleFilePath(videoUri.toString())
                : videoUri.toString()));
            startActivity(activity, intent, isImmersive);
            return true;
        } catch (ActivityNotFoundException ignore) {
            return false;
        }
    }

    /**
     * Builds the same extras as the action-based path, but the intent targets
     * HWVPLAYER_VIDEO_PLAY_CLASS inside playPackageName and uses ACTION_VIEW when not immersive.
     * It does not move bgcolor and catches nothing, so ActivityNotFoundException reaches
     * playMovieUseHwPlayer, which then tries the next package.
     */
    private static void playMovieUserHwPlayerInner(Activity activity, Uri videoUri, VideoPlayParam videoPlayParam,
                                                String playPackageName) {
        if (videoPlayParam == null) {
            return;
        }
        ComponentName componentName = new ComponentName(playPackageName, HWVPLAYER_VIDEO_PLAY_CLASS);
        boolean isImmersive = videoPlayParam.isSupportImmersivePlayStatus();
        int viewType = isImmersive ? 7 : 4;
        String action = isImmersive ? IMMERSIVE_PLAY_ACTION : Intent.ACTION_VIEW;
        Intent intent = new Intent(action).setDataAndType(videoUri, MIME_TYPE_VIDEO).setComponent(componentName)
                .putExtra("is-secure-camera-album", videoPlayParam.isSecureAlbum())
                .putExtra("viewtype", viewType)
                .putExtra("videoPlayProgress", videoPlayParam.getVideoPlayProgress())
                .putExtra("seekMode", videoPlayParam.getSeekMode());
        if (GalleryUtils.isSwitchStateSupportSwing(activity)) {
            GalleryLog.debug("playMovieUserHwPlayerInner",
                    "Rotation System locked & Gallery always");
            intent.putExtra(VIDEO_PLAY_ORIENTATION, VIDEO_PLAY_ORIENTATION_FORBIDEN);
            intent.putExtra("screenDirection", activity.getWindowManager().getDefaultDisplay().getRotation());
        }
        // As in the action-based path, setFlags must precede the flag additions below, or it would
        // erase them.
        if (MemoryHelper.getInstance().isLowMemory()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentExEx.addHwFlags(intent, 0X10);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (isImmersive) {
            initImmersiveVideoPlayIntent(intent, videoPlayParam, activity, playPackageName);
        }
        GalleryLog.debug(TAG, "playMovieUserHwPlayerInner: intent.data = "
            + (videoUri.getScheme() == null ? LogUtils.garbleFilePath(videoUri.toString())
            : videoUri.toString()));
        startActivity(activity, intent, isImmersive);
    }

    /**
     * Strips the named query parameters with two regular expressions. For example, with params
     * {"bgcolor"}, "v?bgcolor=1&a=2" becomes "v?a=2", "v?a=2&bgcolor=1" becomes "v?a=2" after the
     * trailing "&" is cut, and "v?bgcolor=1" becomes "v". A null or empty params array returns
     * fullUri unchanged.
     */
    private static String removeUriParams(String fullUri, String[] params) {
        if (params != null && params.length >= 1) {
            StringBuffer patternStr = new StringBuffer();
            patternStr.append("(");
            for (int i = 0; i < params.length; i++) {
                patternStr.append(params[i]).append("|");
            }
            // delete the last | operator
            patternStr.deleteCharAt(patternStr.length() - 1);
            patternStr.append(")");
            final String lookbehindPrefix = "(?<=[\\?&])";
            // The lookbehind keeps the preceding "?" or "&" in place, and "&?" consumes the
            // separator after the value, so the neighbouring parameters stay joined correctly.
            String pattern = lookbehindPrefix + patternStr.toString() + "=[^&]*&?";
            fullUri = fullUri.replaceAll(pattern, "");
            // This cleans up a "?" or a run of "&" left at the very end once the last parameter
            // has been removed.
            String emptyQueryPattern = "(\\?|&+)$";
            fullUri = fullUri.replaceAll(emptyQueryPattern, "");
        }
        return fullUri;
    }

    /**
     * Uses a plain ACTION_VIEW intent with no package or component, so any installed video handler
     * may answer, and always in non-immersive mode. A failure to start shows a short error toast
     * and is logged instead of being thrown. A null videoPlayParam starts nothing.
     */
    public static void playVideoFromCandidate(Activity activity, Uri uri, String title,
                                              VideoPlayParam videoPlayParam) {
        if (videoPlayParam == null) {
            return;
        }
        try {
            Intent intent = new Intent().setAction(Intent.ACTION_VIEW).setDataAndType(uri, MIME_TYPE_VIDEO)
                    .putExtra(Intent.EXTRA_TITLE, title)
                    .putExtra("is-secure-camera-album", videoPlayParam.isSecureAlbum())
                    .putExtra("viewtype", 4);
            if (GalleryUtils.isSwitchStateSupportSwing(activity)) {
                GalleryLog.debug(TAG, "playVideoFromCandidate Rotation System locked & Gallery always");
                intent.putExtra(VIDEO_PLAY_ORIENTATION, VIDEO_PLAY_ORIENTATION_FORBIDEN);
            }
            IntentExEx.addHwFlags(intent, 0X10);
            startActivity(activity, intent, false);
        } catch (ActivityNotFoundException | SecurityException | AndroidRuntimeException ignore) {
            ContextedUtils.showToastQuickly(activity, R.string.video_err, Toast.LENGTH_SHORT);
            GalleryLog.warning(TAG, "playVideoFromCandidate with exception");
        }
    }

    /**
     * Returns true as soon as any candidate player package is installed, and false for an empty
     * candidate list.
     */
    public static boolean isHwPlayerExist(Context context) {
        VideoPackageManager videoPackageManager = VideoPackageManager.getInstance();
        String[] playPackageNames = videoPackageManager.getPlayPackageName(context, GalleryUtils.IS_CHINESE_VERSION);
        for (String PlayPackageName : playPackageNames) {
            if (GalleryUtils.isPackageExist(context, PlayPackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * HDR local and distribute-share items are rejected before the extension is examined. The
     * extension is the text after the last dot, in lower case: "Trip.MOV" gives "mov" and returns
     * true, "clip." gives "" and returns false, and a name without a dot returns false.
     */
    public static boolean isSupportedVideoType(MediaItem mediaItem) {
        if (mediaItem == null) {
            return false;
        }
        if (mediaItem instanceof LocalMediaItem && ((LocalMediaItem) mediaItem).isHdr()) {
            return false;
        }
        if (mediaItem instanceof DistributeShareItem && ((DistributeShareItem) mediaItem).isHdr()) {
            return false;
        }
        String displayName = mediaItem.getDisplayName();
        if (TextUtils.isEmpty(displayName)) {
            return false;
        }
        int lastDotIndex = displayName.lastIndexOf('.');
        if (lastDotIndex < 0 || lastDotIndex >= displayName.length()) {
            return false;
        }
        String videoType = displayName.substring(lastDotIndex + 1).toLowerCase(Locale.ROOT);
        return VIDEO_TYPES.contains(videoType);
    }

    public static boolean is4kAndAboveVideo(MediaItem mediaItem) {
        if (mediaItem == null) {
            return false;
        }
        // Either dimension can trigger this, so landscape 3840x2160 and portrait 2160x3840 are
        // both true, while 2560x1440 is false.
        return Math.max(mediaItem.getWidth(), mediaItem.getHeight()) >= VIDEO_4K_RESOLUTION;
    }

    /**
     * To determine whether the video is HDR.
     *
     * @param uri the video uri
     * @param filePath the video file path
     * @param context context
     * @return result
     */
    public static boolean isVideoHdr(Uri uri, String filePath, Context context) {
        if (uri == null || context == null || filePath == null) {
            return false;
        }
        // The URI-based lookup comes first. Only when it yields null or an empty string is the
        // file path read directly. In either case, only text that parses to 6 counts as HDR: "6"
        // returns true, and "1" or "abc" return false.
        String metadata = extractMetadata(context, uri);
        if (!TextUtils.isEmpty(metadata)) {
            return MathUtils.parseInt(metadata, DEFAULT) == COLOR_STANDARD_BT2020;
        }
        return MathUtils.parseInt(extractMetadata(filePath), DEFAULT) == COLOR_STANDARD_BT2020;
    }

    /**
     * A "file" URI is opened by its path, and any other scheme through the context. Any exception
     * is logged and leaves the result as the initial empty string. The retriever is released in
     * finally on every path.
     */
    private static String extractMetadata(Context context, Uri uri) {
        String result = "";
        if (uri == null) {
            GalleryLog.error(TAG, "extractMetadata, uri is null");
            return result;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(context, uri);
            }
            result = retriever.extractMetadata(METADATA_KEY_COLOR_STANDARD);
        } catch (IllegalArgumentException illegalArgumentException) {
            GalleryLog.warning(TAG, "extractMetadata()/ Catch IllegalArgumentException.");
        } catch (IllegalStateException illegalStateException) {
            GalleryLog.warning(TAG, "extractMetadata()/ Catch IllegalStateException.");
        } catch (Exception exception) {
            GalleryLog.error(TAG, "extractMetadata failed", exception);
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                GalleryLog.warning(TAG, "retriever release failed");
            }
        }
        return result;
    }

    /**
     * Opens the file path directly. It returns the retriever's value for the color-standard key,
     * or "" when opening or reading throws; the retriever is released in every case.
     */
    private static String extractMetadata(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            return retriever.extractMetadata(METADATA_KEY_COLOR_STANDARD);
        } catch (IllegalArgumentException illegalArgumentException) {
            GalleryLog.warning(TAG, "extractMetadata()/ Catch IllegalArgumentException.");
        } catch (IllegalStateException illegalStateException) {
            GalleryLog.warning(TAG, "extractMetadata()/ Catch IllegalStateException.");
        } catch (Exception exception) {
            GalleryLog.error(TAG, "extractMetadata failed", exception);
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                GalleryLog.warning(TAG, "retriever release failed");
            }
        }
        return "";
    }

    /**
     * A path that is empty or lies under the photo-share directory returns false. Otherwise it
     * needs a local file whose byte length equals the item's recorded size, so a 3 MB file for a
     * 10 MB item returns false.
     */
    private static boolean isSupportedCloudVideo(MediaItem mediaItem) {
        String filePath = mediaItem.getFilePath();
        if (TextUtils.isEmpty(filePath)
                || filePath.startsWith(PhotoShareUtils.getPhotoSharePath())) {
            return false;
        }
        File tmpFile = new File(filePath);
        return tmpFile.exists() && tmpFile.length() == mediaItem.getSize();
    }

    /**
     * Both dimensions must be nonzero, and the larger one must be at most 4096: 4096x2160 returns
     * true, 4320x2160 returns false, and 0x1080 returns false.
     */
    public static boolean isSupportedResolution(MediaItem mediaItem) {
        if (mediaItem == null) {
            return false;
        }
        int width = mediaItem.getWidth();
        int height = mediaItem.getHeight();
        if (mediaItem.getWidth() == 0
                || mediaItem.getHeight() == 0) {
            return false;
        }
        return Math.max(width, height) <= MAX_SUPPORT_RESOLUTION;
    }

    /**
     * Returns false at the first check that fails, in this order: media type, PC mode, the Cuva
     * HDR transform menu, recycled, hidden, photo-share or remote items, then extension, cloud
     * copy and resolution. Only an item that passes all of these reaches the final question of
     * whether the player app supports immersive play.
     */
    public static boolean isItemSupportImmersivePlay(final Context context,
                                                     MediaItem mediaItem) {
        // media type 4 is video
        if (mediaItem == null || mediaItem.getMediaType() != 4) {
            return false;
        }
        if (ProductShape.isPcMode(context)) {
            return false;
        }
        if (CuvaHdrTransUtils.isCuvaTransMenuDisplay(mediaItem)) {
            return false;
        }
        if (mediaItem.isRecycleItem()
                || mediaItem.isHiddenItem()
                || mediaItem instanceof PhotoShareMediaItem
                || mediaItem instanceof RemoteMedia) {
            return false;
        }
        if (!PlayVideoUtils.isSupportedVideoType(mediaItem)) {
            return false;
        }
        // Items that exist only in the cloud qualify only when a matching local copy is present;
        // other items skip this check.
        if (mediaItem.isOnlyCloudItem() && !isSupportedCloudVideo(mediaItem)) {
            return false;
        }
        if (!PlayVideoUtils.isSupportedResolution(mediaItem)) {
            return false;
        }
        VideoPackageManager videoPackageManager = VideoPackageManager.getInstance();
        return videoPackageManager.isAppSupportImmersivePlay(context);
    }
}
