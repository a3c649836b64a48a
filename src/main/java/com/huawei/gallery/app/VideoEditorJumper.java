/*
 * Builds launch intents for the external video editor and the "video.edit" URIs it takes as input,
 * plus helpers that map file paths to gallery media paths, resolve an address and format a taken
 * date. Each jumpToVideoEditor overload first probes with isNewVideoEditor, which stamps the newer
 * editor's action onto the intent; if nothing resolves, the older action and category are used
 * instead. The overloads then pin the editor package, attach URI lists and source extras, and
 * launch through startVideoEditorSafely. That method starts the editor only from an Activity, so
 * the reply comes back under REQUEST_LAUNCH_VIDEO_EDITOR. There is no instance state, and the
 * private constructor blocks instantiation.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.ui.DetailsAddressResolver;
import com.android.gallery3d.ui.DetailsHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.data.VideoParameter;
import com.huawei.gallery.feature.story.StoryAlbumInfo;
import com.huawei.gallery.media.DetailGeoKnowledge;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class VideoEditorJumper {

    public static final String ENTRANCE = "entrance";
    public static final String ESSENTIAL = "essential";
    public static final int HIGHLIGHT_TITLE_RESULT_CODE = 1213;
    public static final String SOURCE_PORTRAIT = "portrait";
    public static final String SOURCE_SPOTLIGHTREEL = "spotlightreel";
    /**
     * Request code passed to startActivityForResult, so the launching Activity can match the
     * editor's reply in onActivityResult.
     */
    public static final int REQUEST_LAUNCH_VIDEO_EDITOR = 701;

    public static final String VIDEO_EDITOR_PROVIDER_AUTHORITY = "content://com.huawei.videoeditor.provider";
    public static final String VIDEO_EDITOR_JUMPER_INTENT = "com.huawei.videoeditor.action.EDIT_PLAYER";
    public static final String VIDEO_EDITOR_JUMPER_INTENT_CATEGORY = "com.huawei.videoeditor.category.MULTY";
    /**
     * Action and category of the newer editor; isNewVideoEditor resolves an intent carrying them
     * to decide which editor is present.
     */
    private static final String NEW_VIDEO_EDITOR_JUMPER_INTENT_ACTION = "com.huawei.videoeditor.action.MAIN_EDIT";
    private static final String NEW_VIDEO_EDITOR_JUMPER_INTENT_CATEGORY = "android.intent.category.DEFAULT";

    private static final String SOURCE = "source";
    private static final String INPUT_FILE_PATH = "input-file-path";
    private static final String INPUT_SCORE_LIST = "input-score-list";
    private static final String MAIN_TITLE = "MainTitle";
    private static final String SUB_TITLE = "SubTitle";
    private static final String VIDEOTYPE = "video-type";
    public static final String VIDEO_EDITOR_TITLE = "video_editor_title";

    public static final String SOURCE_HIGHLIGHT = "highlight";
    public static final String SOURCE_HIGHLIGHTREEL = "highlightreel";
    public static final String SOURCE_QUICKACTION = "quickaction";
    public static final String SOURCE_SINGLE_VIDEO = "SingleVideoEditor";
    public static final String SOURCE_USER_SELECTION = "UserSelection";
    public static final String SOURCE_TYPESLOWMOTION = "TypeSlowMotion";
    public static final String SOURCE_TYPESSLOWMOTION = "TypeSSlowMotion";
    public static final String SOURCE_TYPETIMELAPSE = "TypeTimeLapse";

    private static final String HIGHLIGHT_TYPE = "highlight-type";
    private static final String SCENE = "scenes";
    private static final String HIGHLIGHT_NAME = "highlight-name";
    private static final String HIGHLIGHT_START = "highlight-start";
    private static final String HIGHLIGHT_END = "highlight-end";
    private static final String PROJECT_ID = "project_id";
    private static final String HIGHLIGHT_CLUSTER_CODE = "highlight-cluster-code";

    private static final String SCORE = "score";
    private static final String TIMESTAMP = "timestamp";

    private static final String TYPE = "type";
    private static final String VIDEO = "video";
    private static final String IMAGE = "image";
    private static final String START = "start";
    private static final String END = "end";
    private static final String DURATION = "duration";

    private static final String VIDEO_FORMAT = "mp4";
    /**
     * Negative defaults mean "not set": the URI builders append start, end and duration only when
     * the value is 0 or more, so these leave the parameters out.
     */
    private static final int VIDEO_START_DEFAULT = -1;
    private static final int VIDEO_END_DEFAULT = -1;
    private static final int VIDEO_DURATION_DEFAULT = -1;

    private static final String VIDEO_SCHEME = "video.edit";
    private static final String HASH = "hash";
    private static final String ROTATION = "rotation";
    private static final String CATEGORY_ID = "category-id";
    private static final String FACE_POSITION = "face-position";
    private static final String MEDIA_PATH = "media-path";
    /**
     * Latitude and longitude: resolveAddress needs at least these two entries.
     */
    private static final int ADDRESS_ARRAY_MIN_LENGTH = 2;
    private static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag("VideoEditorJumper"));

    private static final String TAG = "VideoEditorJumper";

    private VideoEditorJumper() {
    }

    /**
     * Returns the builder rather than a Uri so callers can chain append or appendScore before
     * build(); the file path becomes the URI authority and type=image marks the entry.
     */
    public static Uri.Builder getImageBuilder(String inputFilePath) {
        Uri.Builder imageInfoBuilder = new Uri.Builder();
        imageInfoBuilder.scheme(VIDEO_SCHEME).
                authority(inputFilePath).
                appendQueryParameter(TYPE, IMAGE);
        return imageInfoBuilder;
    }

    /**
     * Same shape as getImageBuilder, with type=video.
     */
    public static Uri.Builder getVideoBuilder(String inputFilePath) {
        Uri.Builder videoInfoBuilder = new Uri.Builder();
        videoInfoBuilder.scheme(VIDEO_SCHEME).
                authority(inputFilePath).
                appendQueryParameter(TYPE, VIDEO);
        return videoInfoBuilder;
    }

    /**
     * Adds only the non-negative values: start 0, end -1 and duration 3000 add start=0 and
     * duration=3000 but no end. A null builder comes straight back as null.
     */
    public static Uri.Builder append(Uri.Builder builder, int start, int end, int duration) {
        if (builder != null) {
            if (start >= 0) {
                builder.appendQueryParameter(START, String.valueOf(start));
            }
            if (end >= 0) {
                builder.appendQueryParameter(END, String.valueOf(end));
            }
            if (duration >= 0) {
                builder.appendQueryParameter(DURATION, String.valueOf(duration));
            }
        }
        return builder;
    }

    /**
     * Same non-negative rule: timestamp -1 with score 0.8 adds only score=0.8, and a negative
     * score such as -1f is left out.
     */
    public static Uri.Builder appendScore(Uri.Builder builder, int timestamp, float score) {
        if (builder != null) {
            if (timestamp >= 0) {
                builder.appendQueryParameter(TIMESTAMP, String.valueOf(timestamp));
            }
            if (score >= 0) {
                builder.appendQueryParameter(SCORE, String.valueOf(score));
            }
        }
        return builder;
    }

    public static Uri genImageUri(String filePath) {
        return new Uri.Builder()
                .scheme(VIDEO_SCHEME)
                .authority(filePath)
                .appendQueryParameter(TYPE, IMAGE)
                .build();
    }

    /**
     * Category id and hash are appended on every call, while rotation is added only when non-null.
     */
    public static Uri genImageUri(String filePath, String imageHash, String categoryId,
            String rotation) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(VIDEO_SCHEME);
        builder.authority(filePath);
        builder.appendQueryParameter(TYPE, IMAGE);
        builder.appendQueryParameter(CATEGORY_ID, categoryId);
        builder.appendQueryParameter(HASH, imageHash);
        if (rotation != null) {
            builder.appendQueryParameter(ROTATION, rotation);
        }
        return builder.build();
    }

    // whether to jump to new videoEditor
    public static boolean isNewVideoEditor(Intent intent, Context context) {
        boolean jumpFlag = false;
        // Mutates the caller's intent: the action and category stay set after return, so callers
        // reuse it as the new-editor intent when this returns true. A null intent or context
        // returns false before anything is set.
        if (intent == null || context == null) {
            GalleryLog.debug(TAG, "isNewVideoEditor : context = " + context);
            return jumpFlag;
        }

        // set the flag new videoEditor for previous jumper
        intent.setAction(NEW_VIDEO_EDITOR_JUMPER_INTENT_ACTION);
        intent.addCategory(NEW_VIDEO_EDITOR_JUMPER_INTENT_CATEGORY);
        // Resolution runs before any package is set on the intent, so an Activity in any installed
        // package that handles this action and category makes the result true.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        if (componentName != null) {
            jumpFlag = true;
        }

        return jumpFlag;
    }

    public static void jumpToVideoEditor(Context context, ArrayList<Uri> imageUris,
            String source, String mediaPath) {
        // A null context returns silently; imageUris, source and mediaPath are put as given, even
        // when null.
        if (context == null) {
            return;
        }

        Intent intent = new Intent();
        boolean isNewVideoEditor = isNewVideoEditor(intent, context);
        // The probe decides which action the launch uses; on the old path setAction replaces the
        // new action on the same intent.
        if (!isNewVideoEditor) {
            // for old videoEditor
            intent.setAction(VIDEO_EDITOR_JUMPER_INTENT);
            intent.addCategory(VIDEO_EDITOR_JUMPER_INTENT_CATEGORY);
        }

        // Pinning the package keeps the launch inside the editor app whichever action was chosen.
        intent.setPackage("com.huawei.videoeditor");
        intent.putParcelableArrayListExtra(INPUT_FILE_PATH, imageUris);
        intent.putExtra(SOURCE, source);
        intent.putExtra(MEDIA_PATH, mediaPath);
        startVideoEditorSafely(context, intent);
        LOG.d("video create jump to video editor");
    }

    public static void jumpToVideoEditor(Context context, ArrayList<Uri> imageUris,
            ArrayList<Uri> imagesScoreList, String mainTitle, String subTitle) {
        // Any of the three required arguments being null drops the launch with no log; titles are
        // optional and only set when non-null.
        if (context == null || imageUris == null || imagesScoreList == null) {
            return;
        }

        Intent intent = new Intent();
        boolean isNewVideoEditor = isNewVideoEditor(intent, context);
        if (!isNewVideoEditor) {
            // for old videoEditor
            intent.setAction(VIDEO_EDITOR_JUMPER_INTENT);
            intent.addCategory(VIDEO_EDITOR_JUMPER_INTENT_CATEGORY);
        }

        intent.setPackage("com.huawei.videoeditor");
        intent.putParcelableArrayListExtra(INPUT_FILE_PATH, imageUris);
        intent.putParcelableArrayListExtra(INPUT_SCORE_LIST, imagesScoreList);
        intent.putExtra(ENTRANCE, ESSENTIAL);
        // Source is fixed to spotlightreel and entrance to essential here, unlike the
        // VideoParameter overload, where the parameter supplies the source.
        intent.putExtra(SOURCE, SOURCE_SPOTLIGHTREEL);

        if (mainTitle != null) {
            intent.putExtra(MAIN_TITLE, mainTitle);
        }
        if (subTitle != null) {
            intent.putExtra(SUB_TITLE, subTitle);
        }

        startVideoEditorSafely(context, intent);
        LOG.d("jump to video editor");
    }

    public static void jumpToVideoEditor(Context context, ArrayList<Uri> imageUris,
            ArrayList<Uri> imagesScoreList, VideoParameter parameter) {
        if (context == null || imageUris == null || imagesScoreList == null || parameter == null) {
            return;
        }

        Intent intent = new Intent();
        boolean isNewVideoEditor = isNewVideoEditor(intent, context);
        if (!isNewVideoEditor) {
            // for old videoEditor
            intent.setAction(VIDEO_EDITOR_JUMPER_INTENT);
            intent.addCategory(VIDEO_EDITOR_JUMPER_INTENT_CATEGORY);
        }

        intent.setPackage("com.huawei.videoeditor");
        intent.putParcelableArrayListExtra(INPUT_FILE_PATH, imageUris);
        intent.putParcelableArrayListExtra(INPUT_SCORE_LIST, imagesScoreList);
        intent.putExtra(ENTRANCE, ESSENTIAL);
        intent.putExtra(SOURCE, parameter.getParaSource());
        intent.putExtra(VIDEOTYPE, parameter.getParaVideoType());
        // The parameter's address serves as main title and its date as subtitle, each only when
        // present.
        if (parameter.getParaAddress() != null) {
            intent.putExtra(MAIN_TITLE, parameter.getParaAddress());
        }
        if (parameter.getParaDate() != null) {
            intent.putExtra(SUB_TITLE, parameter.getParaDate());
        }

        startVideoEditorSafely(context, intent);
        LOG.d("jump to video editor");
    }

    public static void jumpToVideoEditor(Context context, List<Uri> imageUris, String mediaPath,
            StoryAlbumInfo storyAlbumInfo, String projectId) {
        // for new videoEditor
        Intent intent = new Intent();
        // Context is not checked here; a null context makes the probe return false, and
        // startVideoEditorSafely then launches nothing because null is not an Activity.
        boolean isNewVideoEditor = isNewVideoEditor(intent, context);
        if (!isNewVideoEditor) {
            // for old videoEditor
            intent = new Intent(VIDEO_EDITOR_JUMPER_INTENT);
            intent.addCategory(VIDEO_EDITOR_JUMPER_INTENT_CATEGORY);
        }

        intent.setPackage("com.huawei.videoeditor");
        intent.putExtra(MEDIA_PATH, mediaPath);
        // putParcelableArrayListExtra needs an ArrayList, so an ArrayList is passed as is and any
        // other List is copied; null leaves the extra unset.
        if (imageUris instanceof ArrayList<?>) {
            intent.putParcelableArrayListExtra(INPUT_FILE_PATH, (ArrayList<Uri>) imageUris);
        } else if (imageUris != null) {
            ArrayList<Uri> uriArrayList = new ArrayList<>(imageUris);
            intent.putParcelableArrayListExtra(INPUT_FILE_PATH, uriArrayList);
        } else {
            GalleryLog.doNothing();
        }

        // Without story info nothing is launched, even though the URI list was already attached.
        if (storyAlbumInfo == null) {
            return;
        }

        intent.putExtra(HIGHLIGHT_TYPE, storyAlbumInfo.getStoryAlbumType());
        intent.putExtra(SCENE, storyAlbumInfo.getStoryAlbumScene());
        intent.putExtra(HIGHLIGHT_NAME, storyAlbumInfo.getStoryAlbumName());
        intent.putExtra(HIGHLIGHT_START, storyAlbumInfo.getStoryAlbumMinDateTaken());
        intent.putExtra(HIGHLIGHT_END, storyAlbumInfo.getStoryAlbumMaxDateTaken());

        String clusterCode = storyAlbumInfo.getClusterCode();
        intent.putExtra(HIGHLIGHT_CLUSTER_CODE, clusterCode);
        // A null cluster code selects the portrait source and the caller's project id; otherwise
        // the highlight source is used. The cluster code extra is put either way, so it may be
        // null.
        if (clusterCode == null) {
            intent.putExtra(SOURCE, SOURCE_PORTRAIT);
            intent.putExtra(PROJECT_ID, projectId);
        } else {
            intent.putExtra(SOURCE, SOURCE_HIGHLIGHT);
            // prefer the story album's own project id, fall back to the given one
            String storyProjectId = storyAlbumInfo.getStoryAlbumProjectId();
            intent.putExtra(PROJECT_ID, storyProjectId != null ? storyProjectId : projectId);
        }

        startVideoEditorSafely(context, intent);
        LOG.d("jump to video editor");
    }

    public static boolean jumpToVideoEditor(Context context, String filePath) {
        boolean isOldVideoEditor = false;
        // Uri.encode escapes every reserved character, '/' included, so parsing the result and
        // reading getPath() gives the original path back decoded, with '#' or '?' no longer able
        // to split it into fragment or query.
        Uri mFilePath = Uri.parse(Uri.encode(filePath));
        ArrayList<Uri> vedioFilePathList = new ArrayList<>();
        vedioFilePathList.add(genVideoUri(mFilePath.getPath()));
        //for new videoEditor
        Intent vedioIntent = new Intent();
        boolean isNewVideoEditor = isNewVideoEditor(vedioIntent, context);
        if (!isNewVideoEditor) {
            // for old videoEditor
            vedioIntent = new Intent(VIDEO_EDITOR_JUMPER_INTENT);
            vedioIntent.addCategory(VIDEO_EDITOR_JUMPER_INTENT_CATEGORY);
        }
        vedioIntent.setPackage("com.huawei.videoeditor");
        vedioIntent.putParcelableArrayListExtra(INPUT_FILE_PATH, vedioFilePathList);
        vedioIntent.putExtra(SOURCE, SOURCE_SINGLE_VIDEO);
        // The return value is whether startVideoEditorSafely started the editor from an Activity
        // without an exception.
        isOldVideoEditor = startVideoEditorSafely(context, vedioIntent);

        return isOldVideoEditor;
    }

    public static List<Path> getGalleryPathFromFilePath(List<String> filepathlist) {
        return getGalleryPathFromFilePath(filepathlist, "");
    }

    public static List<Path> getGalleryPathFromFilePath(List<String> filepathlist,
            String timeSelection) {
        Cursor cursor = null;
        List<Path> paths = new ArrayList<>();
        if (filepathlist == null || filepathlist.size() <= 0) {
            LOG.e("empty filepathlist : ");
            return paths;
        }
        String filePathColumn = "_data";
        String idColumn = "_id";
        String mediaTypeColumn = "media_type";
        // timeSelection is appended raw after the IN list, so it must be empty or begin with its
        // own connector such as AND. Example: three paths and an empty timeSelection give "_data
        // IN (?,?,? ) ", bound to the paths in list order.
        String selection = filePathColumn + " IN ("
                + TextUtils.join(",", Collections.nCopies(filepathlist.size(), "?")) + " ) "
                + timeSelection;

        // Sized to the list so toArray fills it in place and each placeholder gets one path.
        String[] selectionArgs = new String[filepathlist.size()];

        try {
            cursor = GalleryUtils.getContext().getContentResolver()
                    .query(GalleryMedia.URI, new String[] {
                            idColumn,
                            mediaTypeColumn
                    }, selection, filepathlist.toArray(selectionArgs), null);
            if (cursor != null) {
                // Results follow cursor order, which the query, having no sort order, does not tie
                // to input order; paths with no matching row are simply absent.
                while (cursor.moveToNext()) {
                    int mediaId = cursor.getInt(cursor.getColumnIndex(idColumn));
                    // media type 1 is an image, anything else is treated as video
                    boolean isImage = (cursor.getInt(cursor.getColumnIndex(mediaTypeColumn)) == 1);
                    paths.add((isImage ? GalleryImage.IMAGE_PATH : GalleryVideo.VIDEO_PATH)
                            .getChild(mediaId));
                }
                if (paths.isEmpty()) {
                    GalleryLog.debug("VideoEditorJumper", "query result empty");
                }
                return paths;
            } else {
                LOG.w("query fail in getGalleryPathFromFilePath()");
                return paths;
            }
        } catch (SQLException e) {
            LOG.e("query fail in getGalleryPathFromFilePath() on wrong sql.");
        } catch (RuntimeException e) {
            LOG.e("query fail in getGalleryPathFromFilePath() failed.");
        } finally {
            Utils.closeSilently(cursor);
        }
        return paths;
    }

    public static boolean isVideoUri(String uri) {
        boolean isVideo = false;
        if (TextUtils.isEmpty(uri)) {
            return isVideo;
        }
        // Only the last three characters are compared, ignoring case: "clip.MP4" counts as video,
        // "clip.mov" does not, and fileUri2VideoEdit treats anything that is not a video as an
        // image.
        try {
            isVideo = uri.substring(uri.length() - 3, uri.length())
                    .equalsIgnoreCase(VIDEO_FORMAT);
        } catch (StringIndexOutOfBoundsException e) {
            LOG.e("query isVideoUri failed for StringIndexOutOfBounds.");
        } catch (RuntimeException e) {
            LOG.e("query isVideoUri failed.");
        }

        return isVideo;
    }

    public static Uri genVideoUri(String filePath) {
        // The shorter overloads funnel into the four- and five-argument builders, passing -1 for
        // anything not given, so genVideoUri(path, 2000) yields type=video&duration=2000 with no
        // start or end.
        return genVideoUri(filePath, VIDEO_DURATION_DEFAULT);
    }

    public static Uri genVideoUri(String filePath, int duration) {
        return genVideoUri(filePath, VIDEO_START_DEFAULT, VIDEO_END_DEFAULT, duration);
    }

    public static Uri genVideoUri(String filePath, String hash) {
        return genVideoUri(filePath, VIDEO_DURATION_DEFAULT, hash);
    }

    public static Uri genVideoUri(String filePath, int duration, String hash) {
        return genVideoUri(filePath, VIDEO_START_DEFAULT, VIDEO_END_DEFAULT, duration, hash);
    }

    public static Uri genVideoUri(String filePath, int start, int end, int duration, String hash) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(VIDEO_SCHEME);
        builder.authority(filePath);
        builder.appendQueryParameter(TYPE, VIDEO);
        // Hash is appended on every call of this form, before the optional start, end and
        // duration.
        builder.appendQueryParameter(HASH, hash);
        if (start >= 0) {
            builder.appendQueryParameter(START, String.valueOf(start));
        }
        if (end >= 0) {
            builder.appendQueryParameter(END, String.valueOf(end));
        }
        if (duration >= 0) {
            builder.appendQueryParameter(DURATION, String.valueOf(duration));
        }
        return builder.build();
    }

    public static Uri genVideoUri(String filePath, int start, int end, int duration) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(VIDEO_SCHEME);
        builder.authority(filePath);
        builder.appendQueryParameter(TYPE, VIDEO);
        if (start >= 0) {
            builder.appendQueryParameter(START, String.valueOf(start));
        }
        if (end >= 0) {
            builder.appendQueryParameter(END, String.valueOf(end));
        }
        if (duration >= 0) {
            builder.appendQueryParameter(DURATION, String.valueOf(duration));
        }
        return builder.build();
    }

    public static List<Uri> fileUri2VideoEdit(List<Uri> uris) {
        if (uris == null) {
            return new ArrayList<>();
        }

        int uriNum = uris.size();
        List<Uri> editUris = new ArrayList<>(uriNum);

        Uri editUri;
        for (int i = 0; i < uriNum; i++) {
            Uri uri = uris.get(i);

            // The video check uses the whole URI string, but the new URI is built from getPath()
            // only, so the input's scheme and query are dropped; each element must be non-null.
            if (isVideoUri(uri.toString())) {
                editUri = genVideoUri(uri.getPath());
            }
            else {
                editUri = genImageUri(uri.getPath());
            }
            editUris.add(editUri);
        }

        return editUris;
    }

    /**
     * Launches only when the context is an Activity, because startActivityForResult belongs to
     * Activity; any other context returns false without launching. Launch exceptions, including a
     * missing editor or a permission refusal, are logged and also give false, so callers never see
     * them.
     */
    private static boolean startVideoEditorSafely(Context context, Intent intent) {
        boolean result = false;
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, REQUEST_LAUNCH_VIDEO_EDITOR);
                result = true;
            }
        } catch (ActivityNotFoundException e) {
            GalleryLog.warning(TAG, "Can not find activity");
        } catch (SecurityException e) {
            GalleryLog.warning(TAG, "Find security exception.");
        } catch (Exception e) {
            GalleryLog.warning(TAG, "start VideoEditor failed");
        }
        return result;
    }

    public static Optional<String> resolveAddress(Context context, double[] latlong) {
        if (latlong == null || latlong.length < ADDRESS_ARRAY_MIN_LENGTH) {
            return Optional.empty();
        }
        // The cache is tried first; only a null or empty result starts the asynchronous lookup.
        String result = DetailsAddressResolver.queryAddressFromCache(context, latlong);
        if (TextUtils.isEmpty(result)) {
            // The latch and one-element array let the callback hand its address back to this
            // thread; the array is needed because the anonymous class can only capture effectively
            // final locals.
            CountDownLatch latch = new CountDownLatch(1);
            String[] addressArrs = new String[1];
            // The cast requires the context passed in to be a GalleryContext.
            DetailsHelper.resolveAddressBeginWithDb((GalleryContext) context, latlong, new DetailsAddressResolver.AddressResolvingListener() {
                @Override
                public void onAddressAvailable(String address, DetailGeoKnowledge detailGeoKnowledge, double[] fromcache) {
                    addressArrs[0] = address;
                    latch.countDown();
                }
            }, true);
            try {
                // Blocks the calling thread for at most one second; on timeout the slot is still
                // null and an empty Optional is returned.
                boolean res = latch.await(1, TimeUnit.SECONDS);
                result = addressArrs[0];
                LOG.d("wait result " + res);
            } catch (InterruptedException e) {
                LOG.w("thread is interrupted.");
            }
        }
        return Optional.ofNullable(result);
    }

    public static void markPoint(String name) {
    }

    public static Optional<String> getVideoTakenTime(MediaItem mediaItem) {
        if (mediaItem == null) {
            return Optional.empty();
        }
        long time = mediaItem.getDetailShowTime();
        // A negative show time falls back, for videos only, to the date added, converted from
        // seconds to milliseconds: 1,600,000,000 s becomes 1,600,000,000,000 ms.
        if (time < 0 && (mediaItem instanceof GalleryVideo)) {
            GalleryVideo video = (GalleryVideo) mediaItem;
            time = TimeUnit.SECONDS.toMillis(video.dateAddedInSec);
        }
        if (time < 0) {
            return Optional.empty();
        }
        String dateString = null;
        try {
            // A new formatter is made per call, since SimpleDateFormat is not thread-safe; it uses
            // the default locale and time zone, so the same time can fall on different days on
            // different devices.
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            // format(Object) takes the long boxed as a Long and reads it as epoch milliseconds.
            dateString = format.format(time);
        } catch (IllegalArgumentException e) {
            LOG.w("format error, datetime is " + time);
        }
        return Optional.ofNullable(dateString);
    }
}
