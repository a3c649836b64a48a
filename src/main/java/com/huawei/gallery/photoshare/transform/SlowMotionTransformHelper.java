/*
 * Checks whether one selected high-frame-rate video should become a slow-motion copy before
 * sharing, asks a video editor content provider to make that copy, and deletes old copies.
 * shouldTransform must run first: it checks the selection, reads the frame rate, finds the slow
 * period (from a player's database or a default middle third), picks an output path, and fills the
 * shared SlowMotionTransFormParams. TransformJob then queries the editor's ability and calls the
 * transform method with a bundle built from those params. On success it swaps the extractor's URI
 * and stashes the new file for the share path. CheckTransformAbilityJob only reports support, and
 * clearTempData deletes day-old outputs from two folders while power and screen conditions allow.
 */
package com.huawei.gallery.photoshare.transform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.video.IVideo;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.PasteWorkerUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.data.MediaInfoExtractor;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.photoshare.transform.SlowMotionTransFormParams.SlowMotionPeriod;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.LabelUtils;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.util.commonutils.SafetyVerifyUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.shareutils.ShareHelper;
import com.huawei.gallery.view.app.singlephoto.video.VideoPackageManager;
import com.huawei.photos.R;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  slow motion transform helper
 */
public class SlowMotionTransformHelper {
    /**
     * Ability codes come from the editor's check_ability reply. getTransformAbility passes this
     * value as the default when the reply key is absent.
     */
    public static final int TRANSFORM_ABILITY_TYPE_NOT_SUPPORT = 0;

    public static final int TRANSFORM_ABILITY_TYPE_SUPPORT = 1;

    /**
     * This code makes TransformJob.run post a dialog whose button opens the editor's permission
     * screen.
     */
    public static final int TRANSFORM_ABILITY_TYPE_NO_PERMISSION = 2;

    /**
     * Sentinel frame rate kept when no track declares one. It fails the range check in
     * isSlowMotionVideo, so such files are never treated as slow motion.
     */
    private static final int INIT_RATE = -1;

    private static final String TAG = LogTags.getAppTag(SlowMotionTransformHelper.class.getSimpleName());

    /**
     * Action of the intent fired from the no-permission dialog, sent to the editor package only.
     */
    private static final String VIDEO_EDITOR_SLOW_TRANSFORM_INTENT = "com.huawei.videoeditor.action.GRANT_PERMISSION_SLOW_MOTION_TRANSFORM";

    /**
     * Boolean key in the editor's transform reply. A missing key counts as failure.
     */
    private static final String TRANSFORM_RESULT = "transform_result";

    /**
     * Exclusive lower bound on frame rate: 120 passes, while 60 and 75 fail.
     */
    private static final int LOWEST_RATE = 75;

    /**
     * Inclusive upper bound on frame rate: 3000 passes and 3001 fails.
     */
    private static final int HIGHEST_RATE = 3000;

    // Numerator of the default slow period end
    private static final int SLOW_PERIOD_START = 2;

    // Slow motion part
    private static final int SLOW_PERIOD_PART = 3;

    // Slow motion start position
    private static final String CUL_SLOW_START_POSITION = "slowStartPos";

    // Slow motion end position
    private static final String CUL_SLOW_END_POSITION = "slowEndPos";

    // Video path
    private static final String CUL_ICON_URI = "iconUri";

    private static final String SLOW_MOTION_AUTHORITY = ".provider.localplayer/slowmotion/";

    /**
     * The same folder name is used under gallery storage and under the app's external files
     * directory, so clearTempData sweeps both.
     */
    private static final String SLOW_MOTION_FOLDER = "SlowMotions";

    // one second had 1000 ms
    private static final int DURATION_ONE_SECOND = 1000;

    /**
     * Provider method for the transform. It is also sent as ability_type when asking whether the
     * editor supports that method.
     */
    private static final String METHOD_SLOW_MOTION_TRANSFORM = "slow_motion_transform";

    /**
     * Keys of the request bundle for the transform call. Start and end are added only when a slow
     * period is set.
     */
    private static final String INPUT_PATH = "input_path";

    /**
     * The value under this key is read back after the call to find and check the output file.
     */
    private static final String OUTPUT_PATH = "output_path";

    private static final String START_MS = "start_ms";

    private static final String END_MS = "end_ms";

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000). Output files not modified for longer than
     * this are deleted.
     */
    private static final long SLOW_MOTION_EXPIRED_TIME = 86400000L;

    /**
     * URI list size at which the first entry is replaced by the slow-motion URI.
     */
    private static final int SLOW_TRANSFORM_LIMIT_SIZE = 1;

    /**
     * clearTempData rechecks running conditions at every 100th counted file.
     */
    private static final int CLEAR_TEMP_DATA_CHECK_COUNT = 100;

    /**
     * Request key, provider method and reply key used by getTransformAbility.
     */
    private static final String ABILITY_TYPE = "ability_type";

    private static final String METHOD_CHECK_ABILITY = "check_ability";

    private static final String CHECK_ABILITY_RESULT = "check_ability_result";

    /**
     * Static helper class; it has no instances.
     */
    private SlowMotionTransformHelper() {

    }

    /**
     * transform job
     */
    public static abstract class TransformJob extends BaseJob<String> {
        /**
         * Used on the job thread to call the provider, and on the main thread to build the dialog
         * and start the permission activity.
         */
        protected Activity mActivity;

        /**
         * Shared action params. The media set is read from them, and a new encoded media-set path
         * is written back after a successful transform.
         */
        protected ActionManager.Params mParams;

        /**
         * Must already be filled by shouldTransform. Its input and output paths, period, extractor
         * and media item are all read here.
         */
        protected SlowMotionTransFormParams mTransFormParams;

        /**
         * Posts UI work from the pool thread to the main looper.
         */
        protected Handler mMainHandler = new Handler(Looper.getMainLooper());

        public TransformJob(Activity activity, ActionManager.Params params,
                            SlowMotionTransFormParams transFormParams) {
            mActivity = activity;
            mParams = params;
            mTransFormParams = transFormParams;
        }

        /**
         * Runs on a pool thread. With permission missing it posts a dialog; with support it calls
         * onTransformStart and transforms, downgrading the code to not-supported on failure.
         * onTransformFinish then receives the final code in every branch, including no-permission.
         */
        @Override
        public String run(ThreadPool.JobContext jobContext) {
            // check ability
            int transformAbility = getTransformAbility(mActivity);
            if (transformAbility == TRANSFORM_ABILITY_TYPE_NO_PERMISSION) {
                GalleryLog.debug(TAG, "TransformJob has no permission");
                // The dialog is shown asynchronously on the main thread. The job does not wait for
                // the user, so onTransformFinish receives the no-permission code right away.
                mMainHandler.post(() -> {
                    Resources resources = mActivity.getResources();
                    String tips = resources.getString(R.string.transform_slow_motion_tips);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setMessage(tips);
                    builder.setPositiveButton(mActivity.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(VIDEO_EDITOR_SLOW_TRANSFORM_INTENT);
                                    intent.setPackage("com.huawei.videoeditor");
                                    // Starts the editor's permission screen for a result, with
                                    // request code 701.
                                    GalleryUtils.startActivityForResultCatchSecurityEx(mActivity, intent, 701);
                                }
                            });
                    builder.show();
                });
            } else if (transformAbility == TRANSFORM_ABILITY_TYPE_SUPPORT) {
                // start transform
                onTransformStart();
                // A failed transform reaches onTransformFinish as not supported rather than as a
                // separate error code.
                if (!transformSlowMotion()) {
                    transformAbility = TRANSFORM_ABILITY_TYPE_NOT_SUPPORT;
                }
            } else {
                GalleryLog.debug(TAG, "TransformJob not support");
            }

            onTransformFinish(transformAbility);

            return "";
        }

        @Override
        public String workContent() {
            return "TransformJob";
        }

        // transform Start
        public abstract void onTransformStart();

        // Transform Finsih with result
        public abstract void onTransformFinish(int resultCode);

        // called from TransformJob thread
        protected boolean transformSlowMotion() {
            // Blocks the job thread for the whole provider call. Returns true only when the editor
            // reports success and the output file exists. The extractor and params are changed
            // only after those checks pass, so a failure leaves them as they were.
            GalleryLog.debug(TAG, "start transformSlowMotion");

            if (mTransFormParams == null || mParams == null) {
                GalleryLog.debug(TAG, "transformSlowMotion mTransFormParams is null");
                return false;
            }

            // build transform params
            Bundle bundle = getTransformParams(mTransFormParams);
            long startTime = System.currentTimeMillis();
            // callVideoEditor returns an empty bundle on its own failures. That empty bundle then
            // fails the transform_result check below, just like a false result.
            Bundle result = callVideoEditor(mActivity, METHOD_SLOW_MOTION_TRANSFORM, bundle);
            GalleryLog.debug(TAG,
                    "slow motion transform cost : " + (System.currentTimeMillis() - startTime));
            if (result == null) {
                GalleryLog.debug(TAG, "transformSlowMotion result is null");
                return false;
            }

            SafeBundle safeBundle = new SafeBundle(result);
            if (!safeBundle.getBoolean(TRANSFORM_RESULT, false)) {
                GalleryLog.debug(TAG, "transformSlowMotion result is false");
                return false;
            }

            // check slow motion file exist
            String outputPath = bundle.getString(OUTPUT_PATH);
            File slowMotionFile = new File(outputPath);
            if (!slowMotionFile.exists()) {
                GalleryLog.debug(TAG, "transformSlowMotion slowMotionFile is not exists");
                return false;
            }

            // change original uri to slow motion
            MediaInfoExtractor extractor = mTransFormParams.getExtractor();
            if (extractor == null) {
                GalleryLog.debug(TAG, "transformSlowMotion extractor is null");
                return false;
            }

            // Wraps the output file in a content URI from the gallery's file provider, so it can
            // be handed to other apps.
            Uri slowMotionUri = FileProvider.getUriForFile(mActivity, "com.android.gallery3d.provider",
                    slowMotionFile);
            List<Uri> uriList = extractor.getUriList();
            // Only a list holding exactly one URI is changed. Lists of any other size keep their
            // original URIs.
            if (uriList != null && uriList.size() == SLOW_TRANSFORM_LIMIT_SIZE) {
                extractor.getUriList().set(0, slowMotionUri);
            }

            // change encoder path to slow motion path
            MediaSet mediaSet = (MediaSet) mParams.get("media-set-obj");
            // For album-share extractions, or when no media set is present, the path remap is
            // skipped and only the URI swap applies.
            if (!extractor.isAlbumShare() && mediaSet != null) {
                // Encodes a new media-set path stamped with the current time. That path becomes
                // the key for the stashed URI map.
                String encodeMediaSetPath = ShareHelper.encodeMediaSetPath(ShareHelper.Scene.MEDIA, mediaSet,
                        System.currentTimeMillis());
                // stash  new slow uri,to make sure EncodePathUriResolver getUri not null
                Map<String, Uri> slowUris = new ConcurrentHashMap<>(1);
                // The map is keyed by the source file path, so a lookup for the original item
                // finds the slow-motion URI.
                String inputPath = mTransFormParams.getMediaItem().getFilePath();
                slowUris.put(inputPath, slowMotionUri);
                ShareHelper.stashSlowFileUris(encodeMediaSetPath, slowUris);
                // stash  slow path, remove it when album disappear
                ShareHelper.stashSourceSlowFilePath(inputPath, outputPath);
                // The new encoded path is stored in params, where later share steps can read it.
                mParams.with("KEY_MEDIA_SET_PATH", encodeMediaSetPath);
            }

            GalleryLog.debug(TAG, "end transformSlowMotion");
            return true;
        }
    }

    /**
     * check ability job
     */
    public static abstract class CheckTransformAbilityJob extends BaseJob<String> {
        /**
         * Used only to call the provider in getTransformAbility.
         */
        public Activity mActivity;

        public CheckTransformAbilityJob(Activity activity) {
            mActivity = activity;
        }

        /**
         * Callbacks run on the pool thread, not the main thread. Both no-permission and
         * not-supported results go to onTransformNotSupport.
         */
        @Override
        public String run(ThreadPool.JobContext jobContext) {
            int abilityType = getTransformAbility(mActivity);
            if (abilityType == TRANSFORM_ABILITY_TYPE_SUPPORT) {
                onTransformSupport();
            } else {
                onTransformNotSupport();
            }

            return "";
        }

        @Override
        public String workContent() {
            return "CheckTransformAbilityJob";
        }

        // transform support
        public abstract void onTransformSupport();

        // transform not support
        public abstract void onTransformNotSupport();
    }

    /**
     * get slow motion file
     *
     * @param context context
     * @param srcPath video path
     * @return slow motion file,may null
     */
    private static Optional<String> getSlowMotionPath(Activity context, String srcPath) {
        // The output goes in the SlowMotions folder under gallery storage, and the folder is
        // created if it is missing.
        Optional<File> parentFileOptional = getSlowMotionParentFile(context.getApplicationContext());
        if (!parentFileOptional.isPresent()) {
            GalleryLog.debug(TAG,
                    "getSlowMotionPath dir create failed. parentDirData is null");
            return Optional.empty();
        }

        File parentFile = parentFileOptional.get();
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            GalleryLog.debug(TAG, "getSlowMotionPath dir create failed");
            return Optional.empty();
        }

        try {
            // A .nomedia marker keeps the folder out of media scans. A failure to create it is
            // only logged and does not stop path building.
            File nomediaFile = new File(parentFile.getCanonicalPath() + File.separator + ".nomedia");
            if (!nomediaFile.exists()) {
                if (!nomediaFile.createNewFile()) {
                    GalleryLog.debug(TAG, "nomediaFile.createNewFile failed");
                }
                // The marker is labelled whenever it was missing, whether or not createNewFile
                // succeeded.
                LabelUtils.setLabelWithHighLevel(context.getApplicationContext(), nomediaFile);
            }

            // The output name is derived from the source file name by PasteWorkerUtils. The file
            // itself is not created here; only its path is returned.
            String newName = PasteWorkerUtils.getNewName(new File(srcPath).getName());
            return Optional
                    .ofNullable(parentFile.getCanonicalPath() + File.separator + newName);
        } catch (IOException exception) {
            GalleryLog.error(TAG, "Failed to get slow motion file");
            return Optional.empty();
        }
    }

    /**
     * get slow motion dir
     *
     * @param context context
     * @return parent File, may null
     */
    public static Optional<File> getSlowMotionParentFile(Context context) {
        // Returns the path even when the folder does not exist yet. Callers create it
        // (getSlowMotionPath) or list it (clearTempData).
        if (context == null) {
            return Optional.empty();
        }

        GalleryStorage innerStorage = GalleryStorageManager.getInstance().getInnerGalleryStorage();
        if (innerStorage == null) {
            return Optional.empty();
        }

        String parentPath = innerStorage.getPath();
        if (parentPath == null) {
            return Optional.empty();
        }

        // For example, a storage path of /storage/emulated/0 yields
        // /storage/emulated/0/Pictures/.Gallery2/SlowMotions.
        String desPath = parentPath + "/Pictures/.Gallery2";
        return Optional.of(new File(desPath, SLOW_MOTION_FOLDER));
    }

    /**
     * get cache slow motion file
     *
     * @param context context
     * @return parent File, may null
     */
    private static Optional<File> getCacheSlowMotionParentFile(Context context) {
        if (context == null) {
            return Optional.empty();
        }

        try {
            // The app-specific external files folder. In this class it is used only as the second
            // cleanup target of clearTempData.
            java.io.File file = context.getExternalFilesDir(SLOW_MOTION_FOLDER);
            if (file == null) {
                GalleryLog.debug(TAG, "getSlowMotionParentFile getExternalFilesDir null");
                return Optional.empty();
            }

            return Optional.ofNullable(new File(file.getCanonicalPath()));
        } catch (IOException exception) {
            GalleryLog.error(TAG, "Failed to get slow motion parent file");
            return Optional.empty();
        }
    }

    private static boolean isSlowMotionVideo(String videoPath) {
        // Takes the frame rate of the first track that declares one and accepts rates in (75,
        // 3000]. Setup or read errors are logged and leave the sentinel, so unreadable files
        // return false.
        GalleryLog.debug(TAG, "check is slow motion video");
        int frameRate = INIT_RATE;
        if (TextUtils.isEmpty(videoPath)) {
            GalleryLog.debug(TAG, "isSlowMotionVideo videoPath is null");
            return false;
        }

        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            // get track count
            mediaExtractor.setDataSource(videoPath);
            int trackNum = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackNum; i++) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                if (mediaFormat == null) {
                    continue;
                }

                if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    frameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    // Stops at the first track that has a rate; later tracks are not examined.
                    break;
                }
            }
        } catch (IOException exception) {
            GalleryLog.error(TAG, "isSlowMotionVideo io error");
        } catch (Exception exception) {
            GalleryLog.error(TAG, "isSlowMotionVideo error");
        } finally {
            // Released in finally so the extractor is freed on every path, including exceptions.
            mediaExtractor.release();
        }

        // Worked example: a 240 fps file gives true, a 30 fps file gives false, and a file with no
        // rate keeps -1 and gives false.
        return frameRate > LOWEST_RATE && frameRate <= HIGHEST_RATE;
    }

    /**
     * got slow motion info from slow motion database
     *
     * @param mediaItem  slow motion video
     * @param slowdata   video path
     * @param context    context object
     * @return slow motion info ,may null
     */
    private static Optional<SlowMotionPeriod> getSlowMotionInfo(MediaItem mediaItem,
                                                                String slowdata, Context context) {
        // Looks up the period by file path in the player's slow-motion provider. With no row it
        // falls back to the middle third of a video; with a row it reads the stored start and end
        // positions. Any exception yields an empty result.
        GalleryLog.debug(TAG, "get slow motion info");
        if (mediaItem == null || slowdata == null || context == null) {
            GalleryLog.debug(TAG, "getSlowMotionInfo mediaItem is null");
            return Optional.empty();
        }

        Optional<Uri> slowMotionQueryUri = getSlowMotionQueryUri(context);
        if (!slowMotionQueryUri.isPresent()) {
            GalleryLog.debug(TAG, "getSlowMotionInfo slowMotionQueryUriData is null");
            return Optional.empty();
        }

        Uri slowMotionQueryUriData = slowMotionQueryUri.get();
        // query work
        Cursor cursor = null;
        String[] projection = null;
        String selection = CUL_ICON_URI + " = ?";
        String[] selectionArgs = new String[] {
                slowdata
        };
        String slortOder = null;
        SlowMotionPeriod slowMotionPeriod = new SlowMotionPeriod();
        ContentResolver contentResolver = context.getContentResolver();
        try {
            cursor = contentResolver
                    .query(slowMotionQueryUriData, projection, selection, selectionArgs, slortOder);
            // With no cursor or no rows, only video items get a default period. Any other item
            // type returns empty, which makes shouldTransform stop.
            if (cursor == null || cursor.getCount() == 0) {
                // check is video and use middle
                if (!(mediaItem instanceof IVideo)) {
                    GalleryLog.debug(TAG, "getSlowMotionInfo mediaItem is not video");
                    return Optional.empty();
                }

                // no db value and use default
                int durationSec = ((IVideo) mediaItem).getDurationInSec();
                // Worked example: a 9 s video gives totalMs 9000, start 3000 and end 6000. Because
                // the duration is in whole seconds, any fraction of a second is dropped.
                int totalMs = durationSec * DURATION_ONE_SECOND;
                int startMs = totalMs / SLOW_PERIOD_PART; // start is total/3, end is 2 total/3
                int endMs = (totalMs * SLOW_PERIOD_START) / SLOW_PERIOD_PART;
                slowMotionPeriod.setStartMs(startMs);
                slowMotionPeriod.setEndMs(endMs);
                GalleryLog.debug(TAG, "getSlowMotionInfo cursor is null and use default");
                return Optional.of(slowMotionPeriod);
            }

            // Only the first matching row is used, even if several rows share the path.
            cursor.moveToFirst();
            // read from db
            slowMotionPeriod.setStartMs(cursor.getInt(cursor.getColumnIndex(CUL_SLOW_START_POSITION)));
            slowMotionPeriod.setEndMs(cursor.getInt(cursor.getColumnIndex(CUL_SLOW_END_POSITION)));
            return Optional.of(slowMotionPeriod);
        } catch (IllegalArgumentException exception) {
            GalleryLog.error(TAG, "get slow motion info illegal error");
        } catch (Exception exception) {
            GalleryLog.error(TAG, "get slow motion info error");
        } finally {
            // The cursor is closed on every path, including the early default return.
            Utils.closeSilently(cursor);
        }

        return Optional.empty();
    }

    private static Optional<Uri> getSlowMotionQueryUri(Context context) {
        // Tries the player packages in the order returned and uses the first one installed. If
        // none is installed, no query is made and getSlowMotionInfo returns empty.
        String[] packageNames = VideoPackageManager.getInstance()
                .getPlayPackageName(context, true);
        for (String packageName : packageNames) {
            // exist type
            if (PhotoShareUtils.isAppExist(context, packageName)) {
                Uri uri = Uri.parse("content://" + packageName + SLOW_MOTION_AUTHORITY);
                GalleryLog.debug(TAG, "Uri = " + uri.toString());
                return Optional.of(uri);
            }
        }

        return Optional.empty();
    }

    /**
     * transform params to bundle
     *
     * @param transFormParams params
     * @return bundle
     */
    private static Bundle getTransformParams(SlowMotionTransFormParams transFormParams) {
        // Without a period, the editor receives only the two paths.
        Bundle bundle = new Bundle();
        bundle.putString(INPUT_PATH, transFormParams.getInputPath());
        bundle.putString(OUTPUT_PATH, transFormParams.getOutputPath());
        SlowMotionPeriod slowMotionInfo = transFormParams.getSlowMotionInfo();
        if (slowMotionInfo != null) {
            bundle.putInt(START_MS, slowMotionInfo.getStartMs());
            bundle.putInt(END_MS, slowMotionInfo.getEndMs());
        }

        return bundle;
    }

    /**
     * check slow motion transform params
     *
     * @param callerActivity caller context
     * @param transFormParams saved transFormParams
     * @return transformParams
     */
    public static boolean shouldTransform(Activity callerActivity,
                                          SlowMotionTransFormParams transFormParams) {
        // Must run before TransformJob. It requires exactly one selected media item of type 4
        // whose frame rate marks it as slow motion, then resolves the period and the output path.
        // Any failed check returns false and leaves transFormParams untouched.
        GalleryLog.debug(TAG, "check should transform");
        if (callerActivity == null || transFormParams == null) {
            GalleryLog.debug(TAG, "shouldTransform transFormParams is null");
            return false;
        }

        // get fileItem
        MediaInfoExtractor mediaInfoExtractor = transFormParams.getExtractor();
        if (mediaInfoExtractor == null) {
            GalleryLog.debug(TAG, "shouldTransform extractor is null");
            return false;
        }

        List<MediaItem> mediaObjects = mediaInfoExtractor.getSelectedItems();
        // An empty selection, or more than one item, never transforms.
        if (mediaObjects == null || mediaObjects.size() != 1) {
            GalleryLog.debug(TAG, "shouldTransform mediaObjects size is not match");
            return false;
        }

        // check file type
        MediaObject fileItem = mediaObjects.get(0);
        if (!(fileItem instanceof MediaItem)
                || fileItem.getMediaType() != 4) {
            GalleryLog.debug(TAG, "shouldTransform mediaObjects type is not match");
            return false;
        }

        MediaItem mediaItem = (MediaItem) fileItem;
        // check is slow motion
        String slowdata = mediaItem.getFilePath();
        // check is slow motion and transform
        if (!isSlowMotionVideo(slowdata)) {
            GalleryLog.debug(TAG, "shouldTransform mediaItem is not slow motion");
            return false;
        }

        // find slow motion database
        Optional<SlowMotionPeriod> slowMotionInfoOpt = getSlowMotionInfo(mediaItem, slowdata,
                callerActivity);
        if (!slowMotionInfoOpt.isPresent()) {
            GalleryLog.debug(TAG, "shouldTransform slowMotionInfo is null");
            return false;
        }

        // check slow motion path
        Optional<String> slowMotionPathData = getSlowMotionPath(callerActivity, slowdata);
        if (!slowMotionPathData.isPresent()) {
            GalleryLog.debug(TAG, "shouldTransform slowMotionPathData is null");
            return false;
        }

        // build transform params
        transFormParams.setInputPath(slowdata);
        transFormParams.setOutputPath(slowMotionPathData.get());
        transFormParams.setSlowMotionInfo(slowMotionInfoOpt.get());
        transFormParams.setMediaItem(mediaItem);
        return true;
    }

    private static Bundle callVideoEditor(Activity activity, String method, Bundle bundle) {
        // A null activity, a provider URI rejected by SafetyVerifyUtils, or any exception gives an
        // empty bundle rather than null. A null reply from ContentResolver.call itself is passed
        // through unchanged.
        if (activity == null) {
            return new Bundle();
        }

        try {
            ContentResolver contentResolver = activity.getContentResolver();
            String uriPath = "content://com.huawei.videoeditor.provider";
            Uri videoEditUri = Uri.parse(uriPath);
            if (!SafetyVerifyUtils.isProviderUriLegal(videoEditUri, activity)) {
                return new Bundle();
            }

            return contentResolver.call(videoEditUri, method, null, bundle);
        } catch (IllegalArgumentException exception) {
            GalleryLog.debug(TAG, "call video editor failed");
        } catch (Exception exception) {
            GalleryLog.debug(TAG, "call video editor error");
        }

        return new Bundle();
    }

    /**
     * transform ability
     *
     * @param activity ac
     * @return type
     */
    public static int getTransformAbility(Activity activity) {
        // Asks the editor whether slow_motion_transform is available. A null reply, an empty
        // bundle from a failed call, or a missing result key all give not-supported.
        Bundle params = new Bundle();
        params.putString(ABILITY_TYPE, METHOD_SLOW_MOTION_TRANSFORM);
        Bundle result = callVideoEditor(activity, METHOD_CHECK_ABILITY, params);
        if (result == null) {
            return TRANSFORM_ABILITY_TYPE_NOT_SUPPORT;
        }

        return BundleUtils.getInt(result, CHECK_ABILITY_RESULT, TRANSFORM_ABILITY_TYPE_NOT_SUPPORT);
    }

    /**
     * clear expired temp files
     *
     * @param galleryApp     act
     * @param allowRunningBg allow run in bg
     */
    public static void clearTempData(GalleryApp galleryApp, boolean allowRunningBg) {
        // Sweeps the gallery storage folder first, then the app's external folder. Each sweep
        // stands alone, so stopping early in the first does not skip the second.
        if (galleryApp == null) {
            GalleryLog.debug(TAG, "clearTempData fail. galleryApp is null");
            return;
        }

        Optional<File> parentFileOptional = getSlowMotionParentFile(galleryApp.getAndroidContext());
        clearTempData(galleryApp, allowRunningBg, parentFileOptional);
        parentFileOptional = getCacheSlowMotionParentFile(galleryApp.getAndroidContext());
        clearTempData(galleryApp, allowRunningBg, parentFileOptional);
    }

    private static void clearTempData(GalleryApp galleryApp, boolean allowRunningBg, Optional<File> parentFileOptional) {
        // Subdirectories and the .nomedia marker are skipped and not counted. Every other file is
        // counted, and at each 100th one the running conditions are rechecked; the sweep returns
        // if they fail.
        if (!parentFileOptional.isPresent()) {
            GalleryLog.debug(TAG, "clearTempData fail. parentDirData is null");
            return;
        }

        File parentFile = parentFileOptional.get();
        File[] files = parentFile.listFiles();
        if (files == null) {
            return;
        }

        int index = 0;
        for (File file : files) {
            if (file == null || file.isDirectory()) {
                continue;
            }

            if (".nomedia".equals(file.getName())) {
                continue;
            }


            // compute index and check battery,screen and charge,if not pass return
            index++;
            // Worked example: with 250 eligible files, the check runs at the 100th and 200th
            // files. The first 99 files are processed with no check at all.
            if (index % CLEAR_TEMP_DATA_CHECK_COUNT == 0 && !getRunningPermission(galleryApp,
                    false, allowRunningBg)) {
                return;
            }

            // files last modified more than one day ago are expired
            if (file.lastModified() < System.currentTimeMillis() - SLOW_MOTION_EXPIRED_TIME && !file.delete()) {
                GalleryLog.debug(TAG,
                        "clearTempData fail. file : " + LogUtils.garbleFileName(file.getName()));
            }
        }

    }

    /**
     * get running permission
     *
     * @param galleryApp    act
     * @param isShareScene  is share scene
     * @param allowRunningBg allow run bg
     * @return is all conditions met
     */
    private static boolean getRunningPermission(GalleryApp galleryApp, boolean isShareScene,
                                                boolean allowRunningBg) {
        // Requires the device to be charging and the battery level to be acceptable. It also needs
        // the screen off or dreaming, unless allowRunningBg is true, in which case screen state is
        // not checked.
        Context context = galleryApp.getAndroidContext();
        // screenOff,dreaming,if allow running bg,don't need to check screen off and dreaming
        boolean screenOffState = allowRunningBg || PhoneState.isScreenOff(context, isShareScene) ||
                PhoneState.isScreenDreaming(context, isShareScene);


        // clearTempData always passes isShareScene as false to these phone-state checks.
        boolean chargeIn = PhoneState.isChargeIn(context, isShareScene);
        // check all condition
        boolean result = chargeIn && PhoneState.isBatteryLevelOk(context, isShareScene) &&
                screenOffState;
        return result;
    }
}
