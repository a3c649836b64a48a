/*
 * Keeps a list of albums whose folders hold a .nomedia entry. The list is stored in a JSON config
 * file with one entry per line, under the primary external storage, and is turned into gallery
 * media sets and cover items. Every access goes through getPullBlackAlbumConfigFile, which first
 * moves a legacy-named config file into place. Every change reads the whole file, edits the list
 * in memory and rewrites it. initPullBlackAlbumList seeds the file once from media-provider rows
 * named .nomedia, guarded by a marker file. getCoverMediaItem re-scans storage when a stored cover
 * is missing and writes the result back. clearNoMedia removes .nomedia entries from a fixed set of
 * folders at most once per day, then asks for those folders to be rescanned.
 */
package com.android.gallery3d.util.filter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.UriImage;
import com.android.gallery3d.data.video.UriVideo;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.media.MediaCheckUtils;
import com.huawei.android.content.IntentExEx;
import com.huawei.android.os.BuildEx;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.gallery.util.FileOutputStream;
import com.huawei.gallery.util.LabelUtils;
import com.huawei.util.BroadcastUtils;
import com.huawei.util.DataUtils;
import com.huawei.util.GalleryFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LocalPullBlackAlbumUtils
 *
 */
public class LocalPullBlackAlbumUtils {
    private static final String TAG = LogTags.getGarbageAlbumTag("LocalPullBlackAlbumUtils");

    /**
     * Legacy location of the config file. checkAndRenameConfigFile renames it to
     * PULL_BLACK_CONFIG_FILE_PATH when only the old file exists. All these paths are appended to
     * Environment.getExternalStorageDirectory().
     */
    private static final String OLD_BLOCK_CONFIG_FILE_PATH =
            "/Pictures/.Gallery2/config/local_pull_black_album.json";
    /**
     * Legacy marker location, which getAndCheckMoveDoneFile renames to PULL_BLACK_MOVE_DONE_PATH
     * when only the old marker exists.
     */
    private static final String OLD_BLOCK_MOVE_DONE_PATH =
            "/Pictures/.Gallery2/config/.pullBlackMoveDone";
    private static final String GALLERY_CONFIG_DIR = "/Pictures/.Gallery2/config/";
    /**
     * Current config file, holding one JSON object per line. writeConfigFile writes it and
     * transformLineToAlbum parses it one line at a time.
     */
    private static final String PULL_BLACK_CONFIG_FILE_PATH =
            "/Pictures/.Gallery2/config/local_block_album.json";
    /**
     * Marker file. When it exists together with the config file, initPullBlackAlbumList treats the
     * one-time import from the media provider as done.
     */
    private static final String PULL_BLACK_MOVE_DONE_PATH =
            "/Pictures/.Gallery2/config/.blockAlbumMoveDone";

    /**
     * Compared with the build SDK level reported by BuildEx to choose between the two .nomedia
     * where clauses below.
     */
    private static final int EMUI_10_0_1 = 22;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the minimum interval between two clearNoMedia sweeps.
     */
    private static final long CLEAR_NO_MEDIA_GAP_TIME = 24 * 60 * 60 * 1000;
    /**
     * Shared-preference key holding the millisecond time at which the last sweep finished.
     */
    private static final String CLEAR_NO_MEDIA_TIME = "clear_no_media_time";

    private static final String CONFIG_FILE_NAME = "local_block_album.json";
    private static final String OLD_CONFIG_FILE_NAME = "local_pull_black_album.json";

    private static final String MOVE_DONE_NAME = ".blockAlbumMoveDone";
    private static final String OLD_MOVE_DONE_NAME = ".pullBlackMoveDone";

    /**
     * Matches provider rows named .nomedia by title or by display name, with a non-zero size. The
     * title-only variant below is used when the SDK level is at or below the threshold.
     */
    private static final String WHERE_CLAUSE_SIZE =
            " (title = '.nomedia' OR _display_name = '.nomedia')  AND _size > 0 ";
    private static final String WHERE_CLAUSE_SIZE_ONLY_NO_MEDIA =
            " title = '.nomedia'  AND _size > 0 ";

    /**
     * Folders, relative to each storage root, that clearNoMedia inspects. Each ends in "/" so
     * ".nomedia" can be appended directly; for example "/DCIM/" becomes "/DCIM/.nomedia".
     */
    private static final String[] CLEAR_NO_MEDIA_FILE_PATH = {"/", "/DCIM/", "/DCIM/Camera/", "/Download/",
            "/WLAN Direct/", "/Huawei Share/", "/bluetooth/", "/Pictures/", "/Pictures/Screenshots/",
            "/tencent/","/tencent/MicroMsg/", "/tencent/MicroMsg/Weixin/",
            "/tencent/MicroMsg/WeChat/", "/tencent/QQ_Images/", "/Pictures/WeiXin/", "/Pictures/WeChat/"};

    /**
     * Value getMediaItemCount returns for every input.
     */
    private static final int DEFAULT_PHOTO_COUNT = 1;

    /**
     * JSON keys of one config line. relativeBucketId is written but never read back, because the
     * constructor recomputes the id from relativePath.
     */
    private static final String DATA_KEY_RELATIVE_BUCKET_ID = "relativeBucketId";
    private static final String DATA_KEY_RELATIVE_PATH = "relativePath";
    private static final String DATA_KEY_COVER_PATH = "coverPath";
    private static final String DATA_KEY_MEDIA_COUNT = "mediaCount";
    private static final String DATA_KEY_TOTAL_COUNT = "totalCount";

    private static final int ARRAY_LIST_SIZE = 10;
    private static final String CHARSET_UTF_8 = "utf-8";
    private static final String IMAGE_TYPE_PREFIX = "image/";
    /**
     * Segment positions in a split gallery Path, as used by getCoverMediaItem: segment 1 holds the
     * URL-encoded content uri and segment 2 the URL-encoded MIME type.
     */
    private static final int URI_INDEX = 1;
    private static final int TYPE_INDEX = 2;

    private LocalPullBlackAlbumUtils() {}

    /**
     * getSubMediaSets
     *
     * @param application application
     * @param parentMediaSetPath parentMediaSetPath
     *
     * @return list
     */
    public static ArrayList<MediaSet> getSubMediaSets(GalleryApp application, Path parentMediaSetPath) {
        // Resolves every config entry to a child of parentMediaSetPath. The result keeps file
        // order and drops duplicates and entries that do not resolve to a media set. As a side
        // effect, each listed bucket is registered with AlbumListUtils.
        ArrayList<MediaSet> result = new ArrayList<>(ARRAY_LIST_SIZE);
        getMediaSetFromFilePath(application, parentMediaSetPath, result, getPullBlackAlbumListFromConfigFile());
        return result;
    }

    /**
     * Adds one entry for the folder, replacing any stored entry with the same bucket id. The
     * bucket id is derived from relativePath by PullBlackAlbumData. No cover is looked up here, so
     * the entry is written without coverPath until getCachedAlbum fills it.
     */
    public static void pullBlack(String relativePath) {
        GalleryLog.debug(TAG, "pullBlack");
        if (TextUtils.isEmpty(relativePath)) {
            GalleryLog.error(TAG, "pullBlack relativePath is empty");
            return;
        }
        insertPullBlack(Collections.singletonList(new PullBlackAlbumData(relativePath)));
    }

    /**
     * Removes the first entry whose decimal bucket id equals bucketId; for example "123" matches
     * an entry with id 123. The file is rewritten even when nothing matched.
     */
    public static void pushBack(String bucketId) {
        GalleryLog.debug(TAG, "pushBack");
        if (TextUtils.isEmpty(bucketId)) {
            GalleryLog.error(TAG, "pushBack bucketId is empty");
            return;
        }
        removePullBlack(bucketId);
    }

    /**
     * getMediaItemCount
     *
     * @param relativePath relativePath
     * @return int
     */
    public static int getMediaItemCount(String relativePath) {
        // The empty check only logs; both branches return DEFAULT_PHOTO_COUNT.
        if (TextUtils.isEmpty(relativePath)) {
            GalleryLog.debug(TAG, "getMediaItemCount relativePath is null");
            return DEFAULT_PHOTO_COUNT;
        }
        return DEFAULT_PHOTO_COUNT;
    }

    /**
     * getCoverMediaItem
     *
     * @param application application
     * @param relativePath relativePath
     * @return mediaItem
     */
    public static Optional<MediaItem> getCoverMediaItem(GalleryApp application, String relativePath) {
        if (application == null) {
            return Optional.empty();
        }
        // getCachedAlbum may rewrite the config file. It drops the entry when no cover can be
        // found and otherwise stores the newly found cover. The data it returns can therefore
        // carry a null cover, which ends the lookup here.
        PullBlackAlbumData data = getCachedAlbum(relativePath);
        if (data == null || data.getCoverPath() == null) {
            return Optional.empty();
        }
        File coverFile = new File(data.getCoverPath());
        if (!coverFile.exists()) {
            return Optional.empty();
        }
        // The authority string must match a FileProvider declared by the app, otherwise
        // getUriForFile throws IllegalArgumentException. The DataManager then maps the content uri
        // to a gallery Path.
        Uri potentialUri = FileProvider.getUriForFile(application.getAndroidContext(),
                "com.android.gallery3d.provider", coverFile);
        Path path = application.getDataManager().findPathByUri(potentialUri, null);
        if (path == null) {
            return Optional.empty();
        }
        MediaObject mediaObject = path.getObject();
        // A Path already backed by a media item is returned as is.
        if (mediaObject instanceof MediaItem) {
            return Optional.ofNullable(((MediaItem) mediaObject));
        }
        // Otherwise the Path segments carry the encoded uri and MIME type, so segments 0, 1 and 2
        // must all exist.
        List<String> pathList = Arrays.asList(path.split());
        if (pathList == null || pathList.size() < 3) {
            return Optional.empty();
        }
        try {
            String uri = URLDecoder.decode(pathList.get(URI_INDEX), CHARSET_UTF_8);
            String type = URLDecoder.decode(pathList.get(TYPE_INDEX), CHARSET_UTF_8);
            if (TextUtils.isEmpty(uri)) {
                GalleryLog.debug(TAG, "uri isEmpty " + path);
                return Optional.empty();
            }
            // A MIME type such as "image/jpeg" gives a UriImage. Every other type, video types
            // included, gives a UriVideo.
            return type.startsWith(IMAGE_TYPE_PREFIX)
                    ? Optional.of(new UriImage(application, path, Uri.parse(uri), type))
                    : Optional.of(new UriVideo(application, path, Uri.parse(uri), type));
        } catch (UnsupportedEncodingException e) {
            GalleryLog.debug(TAG, "uri isEmpty " + path);
            return Optional.empty();
        }
    }

    /**
     * sendMediaScanBroadcast
     *
     * @param context context
     * @param relativePath relativePath
     */
    public static void sendMediaScanBroadcast(Context context, String relativePath) {
        // Does two things in order. First it sets the media type of matching provider rows for
        // images and then for videos. Then it sends a folder-scan broadcast for relativePath on
        // every storage root; for example root "/storage/emulated/0" and "/DCIM/Foo" give
        // "/storage/emulated/0/DCIM/Foo". Roots that are null or have no path are skipped.
        GalleryLog.debug(TAG, "start sendMediaScanBroadcast");
        if (context == null || relativePath == null) {
            return;
        }
        refreshMediaData(context, relativePath);
        List<GalleryStorage> outerStorageList =
                GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        for (GalleryStorage galleryStorage : outerStorageList) {
            if (galleryStorage == null) {
                continue;
            }
            if (galleryStorage.getPath() == null) {
                continue;
            }
            String path = galleryStorage.getPath() + relativePath;
            sendBroadcast(context, path);
        }
        GalleryLog.debug(TAG, "end sendMediaScanBroadcast");
    }

    public static void initPullBlackAlbumList(ContentResolver resolver) {
        GalleryLog.debug(TAG, "init pull black");
        // Fetched before the config check so that a legacy marker is renamed first.
        // getPullBlackAlbumConfigFile performs the same rename for the config file.
        File moveFile = getAndCheckMoveDoneFile();
        // The import is skipped only when both files exist. If either is missing, the provider is
        // queried again and the results are merged into the file by bucket id.
        if (getPullBlackAlbumConfigFile().exists() && moveFile.exists()) {
            return;
        }
        if (resolver == null) {
            GalleryLog.debug(TAG, "init pull black fail and return");
            return;
        }
        long startTime = System.currentTimeMillis();
        // Each row's folder becomes an entry only when reloadAlbum finds a cover for it. Stored
        // entries with the same bucket id are replaced.
        insertPullBlack(getPullBlackAlbumListFromMediaProvider(resolver));
        try {
            // The marker is created even when no entries were found, so an empty result still ends
            // the import. A false return means the marker already existed.
            if (!moveFile.createNewFile()) {
                GalleryLog.debug(TAG, "create moveDoneFile config file fail");
            } else {
                GalleryLog.debug(TAG, "create moveDoneFile config file success");
            }
        } catch (IOException e) {
            GalleryLog.debug(TAG, "Unable to create moveDoneFile config file");
        }
        GalleryLog.debug(TAG, "init pull black cost : " + (System.currentTimeMillis() - startTime));
    }

    public static int getPullBlackSize() {
        long startTime = System.currentTimeMillis();
        // Reads and parses the whole file on every call. Lines that fail to parse are not counted.
        int pullBlackSize = getPullBlackAlbumListFromConfigFile().size();
        GalleryLog.debug(TAG, "get pull black size: " + pullBlackSize + " cost:" +
                (System.currentTimeMillis() - startTime));
        return pullBlackSize;
    }

    /**
     * clearNoMedia
     *
     * @param application application
     */
    public static void clearNoMedia(GalleryApp application) {
        GalleryLog.info(TAG, "clearNoMedia start");
        if (application == null) {
            GalleryLog.info(TAG, "clearNoMedia app is nul");
            return;
        }
        Context context = application.getAndroidContext();
        if (context == null) {
            GalleryLog.info(TAG, "clearNoMedia context is null");
            return;
        }

        // Throttle: the sweep runs when no time is stored yet (lastTime 0), when the clock reads
        // earlier than the stored time, or when at least 24 h have passed. For example, a sweep 10
        // h ago gives time = 36,000,000, which is below 86,400,000, so the method returns.
        long currentTimeMillis = System.currentTimeMillis();
        long lastTime = SharePreferenceUtils.getLong(context, CLEAR_NO_MEDIA_TIME, 0L);
        long time = currentTimeMillis - lastTime;
        if (time > 0 && time < CLEAR_NO_MEDIA_GAP_TIME) {
            GalleryLog.info(TAG, "clearNoMedia next time");
            return;
        }

        // Every storage root is checked against every folder in CLEAR_NO_MEDIA_FILE_PATH.
        List<GalleryStorage> outerStorageList = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        for (GalleryStorage galleryStorage : outerStorageList) {
            if (galleryStorage == null) {
                continue;
            }
            String path = galleryStorage.getPath();
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            for (String filePath : CLEAR_NO_MEDIA_FILE_PATH) {
                clearNoMedia(context, path, filePath);
            }
        }
        // Stored only after a full sweep, even when nothing was removed. The early returns above
        // leave the old time in place.
        SharePreferenceUtils.putLong(context, CLEAR_NO_MEDIA_TIME, currentTimeMillis);
        GalleryLog.info(TAG, "clearNoMedia end");
    }

    private static void clearNoMedia(Context context, String galleryStorage, String currentPath) {
        // For root "/storage/x" and "/DCIM/", the target is "/storage/x/DCIM/.nomedia". A plain
        // file or an empty directory is deleted. A non-empty directory is renamed with the current
        // millisecond value appended, which keeps its contents but frees the .nomedia name. Any
        // failure returns without a rescan.
        File file = new File(galleryStorage, currentPath + ".nomedia");
        if (!file.exists()) {
            return;
        }
        GalleryLog.info(TAG, "clearNoMedia exist: " + currentPath);

        if (file.isFile()) {
            if (!file.delete()) {
                GalleryLog.info(TAG, "clearNoMedia delete file failed:" + currentPath);
                return;
            }
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                if (!file.delete()) {
                    GalleryLog.info(TAG, "clearNoMedia delete dir failed:" + currentPath);
                    return;
                }
            } else {
                if (!file.renameTo(new File(galleryStorage, currentPath +
                        ".nomedia" + System.currentTimeMillis()))) {
                    GalleryLog.info(TAG, "clearNoMedia rename dir failed:" + currentPath);
                    return;
                }
            }
        } else {
            GalleryLog.info(TAG, "clearNoMedia not file or dir:" + currentPath);
            return;
        }
        // Reached only after the .nomedia entry was deleted or renamed.
        GalleryLog.info(TAG, "clearNoMedia start scan: " + currentPath);
        sendBroadcast(context, galleryStorage + currentPath);
        GalleryLog.info(TAG, "clearNoMedia end scan");
    }

    private static void sendBroadcast(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            GalleryLog.info(TAG, "sendBroadcast context or path is null");
            return;
        }
        Intent intent = new Intent();
        intent.setAction("huawei.intent.action.MEDIA_SCANNER_SCAN_FOLDER");
        intent.setData(Uri.parse("content://" + path));
        IntentExEx.addHwFlags(intent, 0x00000010);
        BroadcastUtils.sendBroadcastSafely(context, intent, "com.android.providers.media.permission.SCAN_FOLDER");
    }

    private static void getMediaSetFromFilePath(GalleryApp application, Path parentMediaSetPath,
                                                ArrayList<MediaSet> result,
                                                List<PullBlackAlbumData> albumList) {
        // Entries that AlbumListUtils reports as pushed back are skipped but stay in the config
        // file. Every other entry is recorded in AlbumListUtils as blocked, together with its
        // relative path keyed by bucket id, before its child path is resolved.
        for (PullBlackAlbumData data : albumList) {
            int relativeBucketId = data.getRelativeBucketId();
            if (AlbumListUtils.isPushBack(String.valueOf(relativeBucketId))) {
                continue;
            }
            AlbumListUtils.pullBlack(String.valueOf(relativeBucketId), null, false);
            AlbumListUtils.putRelativePath(relativeBucketId, data.getRelativePath());
            // The child segment is the bucket id, so the media set found must be the one keyed by
            // that bucket.
            Path childPath = parentMediaSetPath.getChild(relativeBucketId);
            MediaObject mediaObject = application.getDataManager().getMediaObject(childPath).orElse(null);
            if (!(mediaObject instanceof MediaSet)) {
                continue;
            }
            MediaSet mediaSet = (MediaSet) mediaObject;
            if (!result.contains(mediaSet)) {
                result.add(mediaSet);
            }
        }
    }

    private static File getPullBlackAlbumConfigFile() {
        // Every call checks for the legacy file, so the migration happens on whichever access
        // comes first.
        String absolutePath = Environment.getExternalStorageDirectory() + PULL_BLACK_CONFIG_FILE_PATH;
        File pullBlackAlbumConfigFile = new File(absolutePath);
        checkAndRenameConfigFile(pullBlackAlbumConfigFile);
        return pullBlackAlbumConfigFile;
    }

    private static void checkAndRenameConfigFile(File file) {
        // Renames only when the new file is missing and the old one exists. A failed rename is
        // only logged, and the new file stays absent.
        if (file.exists()) {
            return;
        }
        String oldAbsolutePath = Environment.getExternalStorageDirectory() +
                OLD_BLOCK_CONFIG_FILE_PATH;
        File oldFile = new File(oldAbsolutePath);
        if (oldFile.exists()) {
            boolean renameResult = oldFile.renameTo(file);
            GalleryLog.debug(TAG, "rename old config file, result:" + renameResult);
        }
    }

    private static File getAndCheckMoveDoneFile() {
        String moveDoneFilePath = Environment.getExternalStorageDirectory() +
                PULL_BLACK_MOVE_DONE_PATH;
        // The returned File may point to a file that does not exist yet. initPullBlackAlbumList
        // creates it after the import.
        File moveDoneFile = new File(moveDoneFilePath);
        if (moveDoneFile.exists()) {
            return moveDoneFile;
        }
        String oldMoveDoneFilePath = Environment.getExternalStorageDirectory() +
                OLD_BLOCK_MOVE_DONE_PATH;
        File oldMoveDoneFile = new File(oldMoveDoneFilePath);
        if (oldMoveDoneFile.exists()) {
            boolean renameResult = oldMoveDoneFile.renameTo(moveDoneFile);
            GalleryLog.debug(TAG, "rename old move done file, result:" + renameResult);
        }
        return moveDoneFile;
    }

    private static List<PullBlackAlbumData> getPullBlackAlbumListFromMediaProvider(ContentResolver resolver) {
        GalleryLog.debug(TAG, "start getFilePathListFromMediaProvider");
        ArrayList<PullBlackAlbumData> result = new ArrayList<>(ARRAY_LIST_SIZE);
        if (resolver == null) {
            GalleryLog.debug(TAG, "cannot find resolver");
            return result;
        }
        // Queries the external files table for the .nomedia rows chosen by the where clause, which
        // also appends a bound on _id. Above the SDK threshold, rows match by title or display
        // name; otherwise they match by title only.
        List<PullBlackAlbumData> albums = GalleryDatabaseUtils.query(resolver,
                new GalleryDatabaseUtils.QueryContent() {
            @Override
            public Uri getUri() {
                return DataUtils.EXTERNAL_FILE_URI;
            }

            @Override
            public String[] getProjections() {
                return new String[] {MediaStore.Files.FileColumns.DATA};
            }

            @Override
            public Optional createObjectByCursor(Cursor cursor) {
                if (cursor == null) {
                    return Optional.empty();
                }
                // Column 0 is the only projected column, DATA. Its file path is converted to a
                // relative path before the entry is built.
                String relativePath = PhotoShareDataUtils.getRelativePath(cursor.getString(0));
                PullBlackAlbumData albumData = new PullBlackAlbumData(relativePath);
                reloadAlbum(albumData);
                // An empty cover means no storage root holds both the .nomedia file and a photo or
                // video in that folder, so the row is dropped.
                if (TextUtils.isEmpty(albumData.getCoverPath())) {
                    return Optional.empty();
                }
                return Optional.ofNullable(albumData);
            }
        }, (BuildEx.VERSION.EMUI_SDK_INT > EMUI_10_0_1
                ? WHERE_CLAUSE_SIZE
                : WHERE_CLAUSE_SIZE_ONLY_NO_MEDIA) + " AND _id < 1000000000",
        null, null);
        GalleryLog.debug(TAG, "end getFilePathListFromMediaProvider size: " + albums.size());
        return albums;
    }

    private static List<PullBlackAlbumData> getPullBlackAlbumListFromConfigFile() {
        // A missing file gives an empty list. Each line is parsed independently, so malformed
        // lines are skipped, and an IOException partway through keeps the entries read so far.
        List<PullBlackAlbumData> result = new ArrayList<>(ARRAY_LIST_SIZE);
        File configFile = getPullBlackAlbumConfigFile();
        if (!configFile.exists()) {
            return result;
        }
        FileInputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = new FileInputStream(configFile);
            inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            String lineString;
            while ((lineString = bufferedReader.readLine()) != null) {
                PullBlackAlbumData albumData = transformLineToAlbum(lineString).orElse(null);
                if (albumData == null) {
                    continue;
                }
                result.add(albumData);
            }
        } catch (IOException ex) {
            GalleryLog.error(TAG, "read from config file line has " + " IO exception.");
        } finally {
            Utils.closeSilently(inputStream);
            Utils.closeSilently(inputStreamReader);
            Utils.closeSilently(bufferedReader);
        }
        return result;
    }

    private static Optional<PullBlackAlbumData> transformLineToAlbum(String lineString) {
        try {
            // relativePath is required: a missing key makes getString throw JSONException, and an
            // empty value returns empty. The counts and the cover are optional and default to 0
            // and null. The bucket id comes from the constructor, not from the line.
            JSONObject jsonObject = new JSONObject(lineString);
            String relativePath = jsonObject.getString(DATA_KEY_RELATIVE_PATH);
            if (TextUtils.isEmpty(relativePath)) {
                return Optional.empty();
            }
            PullBlackAlbumData data = new PullBlackAlbumData(relativePath);
            if (jsonObject.has(DATA_KEY_TOTAL_COUNT)) {
                data.setTotalCount(jsonObject.getInt(DATA_KEY_TOTAL_COUNT));
            }
            if (jsonObject.has(DATA_KEY_MEDIA_COUNT)) {
                data.setMediaCount(jsonObject.getInt(DATA_KEY_MEDIA_COUNT));
            }
            if (jsonObject.has(DATA_KEY_COVER_PATH)) {
                data.setCoverPath(jsonObject.getString(DATA_KEY_COVER_PATH));
            }
            return Optional.ofNullable(data);
        } catch (JSONException e) {
            GalleryLog.error(TAG, "read from config file line has " + "JSONException.");
            return Optional.empty();
        }
    }

    private static void insertPullBlack(List<PullBlackAlbumData> dataList) {
        if (dataList == null) {
            return;
        }

        Optional<File> configFile = checkAndCreateConfigFile();

        if (!configFile.isPresent()) {
            return;
        }

        // Collects the bucket ids of the incoming non-null entries. Null entries are skipped here
        // and again in writeConfigFile.
        Set<Integer> pullBlackBucketIdSet = new HashSet<>();

        for (PullBlackAlbumData data : dataList) {
            if (data == null) {
                continue;
            }
            int relativeBucketId = data.getRelativeBucketId();
            pullBlackBucketIdSet.add(relativeBucketId);
        }
        List<PullBlackAlbumData> resultData = getPullBlackAlbumListFromConfigFile();
        Iterator<PullBlackAlbumData> resultIterator = resultData.iterator();
        // Merges by bucket id: every stored entry whose id matches an incoming one is removed,
        // then the incoming list is appended. For example, file [A(1), B(2)] with input [B'(2),
        // C(3)] becomes [A, B', C].
        while (resultIterator.hasNext()) {
            PullBlackAlbumData oldData = resultIterator.next();
            Integer oldBucketId = oldData.getRelativeBucketId();
            if (pullBlackBucketIdSet.contains(oldBucketId)) {
                resultIterator.remove();
            }
        }
        resultData.addAll(dataList);
        writeConfigFile(resultData);
    }

    private static void removePullBlack(String removeBucketId) {
        // Nothing is removed or written when the config file cannot be created.
        Optional<File> configFile = checkAndCreateConfigFile();
        if (!configFile.isPresent()) {
            return;
        }

        List<PullBlackAlbumData> resultData = getPullBlackAlbumListFromConfigFile();
        Iterator<PullBlackAlbumData> resultIterator = resultData.iterator();
        while (resultIterator.hasNext()) {
            PullBlackAlbumData oldData = resultIterator.next();
            Integer oldBucketId = oldData.getRelativeBucketId();
            // The int id is compared as its decimal string, and only the first match is removed.
            if (TextUtils.equals(removeBucketId, oldBucketId + "")) {
                resultIterator.remove();
                break;
            }
        }
        writeConfigFile(resultData);
    }

    private static void updatePullBlack(PullBlackAlbumData updateData) {
        // Replaces the first stored entry that has the same bucket id, or simply appends when none
        // matches. Either way, the updated entry moves to the end of the file.
        if (updateData == null) {
            return;
        }

        Optional<File> configFile = checkAndCreateConfigFile();
        if (!configFile.isPresent()) {
            return;
        }

        List<PullBlackAlbumData> resultData = getPullBlackAlbumListFromConfigFile();
        Iterator<PullBlackAlbumData> resultIterator = resultData.iterator();
        while (resultIterator.hasNext()) {
            PullBlackAlbumData oldData = resultIterator.next();
            if (oldData != null && updateData.getRelativeBucketId() == oldData.getRelativeBucketId()) {
                resultIterator.remove();
                break;
            }
        }
        resultData.add(updateData);
        writeConfigFile(resultData);
    }

    private static Optional<File> checkAndCreateConfigFile() {
        // Returns the file when it already exists. Otherwise it creates the parent directory and
        // an empty file. An empty Optional means the file is still missing after both attempts,
        // whose failures are only logged.
        File configFile = getPullBlackAlbumConfigFile();

        if (configFile.exists()) {
            return Optional.ofNullable(configFile);
        }

        try {
            File parentFile = configFile.getParentFile();
            if (parentFile != null) {
                GalleryFileUtils.createDirIfNotExist(parentFile.getCanonicalPath());
            }
        } catch (IOException e) {
            GalleryLog.error(TAG, "write config file failed");
        }

        if (!configFile.exists()) {
            try {
                boolean fileCreate = configFile.createNewFile();
                GalleryLog.debug(TAG, "pull black file create: " + fileCreate);
            } catch (IOException ex) {
                GalleryLog.error(TAG, "save info for pull black album, IO error");
            }
        }

        if (configFile.exists()) {
            return Optional.ofNullable(configFile);
        }
        return Optional.empty();
    }

    private static void writeConfigFile(List<PullBlackAlbumData> dataList) {
        // Each non-null entry with a non-empty relative path becomes one UTF-8 JSON line followed
        // by the platform line separator. Entries that fail this check vanish from the file.
        File configFile = getPullBlackAlbumConfigFile();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(configFile);
            for (PullBlackAlbumData data : dataList) {
                if (data != null && !TextUtils.isEmpty(data.getRelativePath())) {
                    String jsonData = data.toJsonString() + System.lineSeparator();
                    byte[] jsonByte = jsonData.getBytes(StandardCharsets.UTF_8);
                    outputStream.write(jsonByte);
                }
            }
        } catch (IOException e) {
            GalleryLog.error(TAG, "write config file failed");
        } finally {
            Utils.closeSilently(outputStream);
        }

        // Applied after the stream is closed, including when writing failed.
        LabelUtils.setLabelWithHighLevel(GalleryUtils.getContext(), configFile);
    }

    private static PullBlackAlbumData getCachedAlbum(String relativePath) {
        // Linear search by exact relativePath, where the first match wins. When no entry matches,
        // or its cover is missing or gone, the album is rescanned and the file updated: the entry
        // is removed if no cover is found and stored otherwise. The rescanned data is returned
        // even when it was removed.
        List<PullBlackAlbumData> albumList = getPullBlackAlbumListFromConfigFile();
        PullBlackAlbumData data = null;
        for (PullBlackAlbumData oldData : albumList) {
            // An empty relativePath matches nothing, so data stays null.
            if (TextUtils.isEmpty(relativePath)) {
                continue;
            }
            if (oldData == null) {
                continue;
            }
            if (oldData.getRelativePath() == null) {
                continue;
            }
            if (relativePath.equals(oldData.getRelativePath())) {
                data = oldData;
                break;
            }
        }
        if (!isNeedReload(data)) {
            return data;
        }
        if (data == null) {
            // A folder that is not listed yet gets a fresh entry, which updatePullBlack appends if
            // a cover is found.
            data = new PullBlackAlbumData(relativePath);
        }
        reloadAlbum(data);
        if (TextUtils.isEmpty(data.getCoverPath())) {
            removePullBlack(data.getRelativeBucketId() + "");
        } else {
            updatePullBlack(data);
        }
        return data;
    }

    private static boolean isNeedReload(PullBlackAlbumData data) {
        // Reload is needed when there is no entry, no stored cover, or the cover file no longer
        // exists.
        if (data == null) {
            return true;
        }
        String coverPath = data.getCoverPath();
        if (TextUtils.isEmpty(coverPath)) {
            return true;
        }
        File file = new File(coverPath);
        return !file.exists();
    }

    static void reloadAlbum(PullBlackAlbumData pullBlackAlbumData) {
        // Resets both counts to 0 and the cover to null, then checks every storage root for
        // relativePath + "/.nomedia". The cover comes from the first root that has that file and a
        // photo or video. For example, if internal storage has .nomedia but no media and the SD
        // card has .nomedia and a.jpg, the SD card file becomes the cover. The counts are never
        // recomputed here.
        if (pullBlackAlbumData == null) {
            return;
        }
        if (pullBlackAlbumData.getRelativePath() == null) {
            return;
        }
        String relativePath = pullBlackAlbumData.getRelativePath();
        pullBlackAlbumData.setTotalCount(0);
        pullBlackAlbumData.setMediaCount(0);
        String coverPath = null;
        pullBlackAlbumData.setCoverPath(null);

        List<GalleryStorage> outerStorageList =
                GalleryStorageManager.getInstance().getInnerAndOuterStorage();

        boolean loadData = false;
        for (GalleryStorage galleryStorage : outerStorageList) {
            if (new File(galleryStorage.getPath() + relativePath + "/.nomedia").exists()) {
                loadData = true;
                if (TextUtils.isEmpty(coverPath)) {
                    Optional<String> coverPathOptional =
                            LocalPullBlackAlbumUtils.getCoverName(galleryStorage, relativePath);
                    if (coverPathOptional.isPresent()) {
                        coverPath = coverPathOptional.get();
                    }
                }
            }
        }
        // If no root has .nomedia, the cover stays null from the reset. It also stays null when
        // .nomedia exists but no media file was found.
        if (loadData) {
            pullBlackAlbumData.setCoverPath(coverPath);
        }
    }

    /**
     * Returns the absolute path of a photo or video directly inside the folder, judged by
     * file-name extension through MediaCheckUtils. Subfolders are not searched. File.list
     * guarantees no order, so which matching file becomes the cover is not fixed.
     */
    private static Optional<String> getCoverName(GalleryStorage galleryStorage, String relativePath) {
        if (galleryStorage == null) {
            return Optional.empty();
        }
        if (galleryStorage.getPath() == null) {
            return Optional.empty();
        }
        if (relativePath == null) {
            return Optional.empty();
        }
        String absolutePath = galleryStorage.getPath() + relativePath;
        File file = new File(absolutePath);
        if (!file.exists()) {
            return Optional.empty();
        }
        if (!file.isDirectory()) {
            return Optional.empty();
        }
        String[] list = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (dir == null) {
                    return false;
                }
                if (TextUtils.isEmpty(filename)) {
                    return false;
                }

                String extension = GalleryUtils.getSuffixFromDisplayName(filename, false);
                return MediaCheckUtils.isPhotoType(extension) || MediaCheckUtils.isVideoType(extension);
            }
        });

        if (list != null && list.length != 0) {
            return Optional.ofNullable(galleryStorage.getPath() + relativePath + "/" + list[0]);
        } else {
            return Optional.empty();
        }
    }

    private static void refreshMediaData(Context context, String relativePath) {
        // Image rows are updated before video rows.
        refreshMediaData(context, relativePath, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        refreshMediaData(context, relativePath, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
    }

    private static void refreshMediaData(Context context, String relativePath, int mediaType) {
        // Selects rows by parent id when AlbumListUtils finds parents for the album; otherwise it
        // selects by the album's bucket ids across all storage roots. It then sets media_type on
        // selected rows whose MIME type starts with "image" or "video" and whose media_type is
        // NONE. For example, a row with MIME type "image/jpeg" and media_type 0 gets 1
        // (MEDIA_TYPE_IMAGE).
        ContentResolver contentResolver = context.getContentResolver();
        List<String> parentList = AlbumListUtils.getAllParentByAlbum(contentResolver, relativePath);
        String whereClause;
        boolean isUseParentId = !parentList.isEmpty();
        if (isUseParentId) {
            whereClause = QueryUtils.getWhereClause(parentList, " IN ",
                    MediaStore.Files.FileColumns.PARENT, true);
        } else {
            whereClause = QueryUtils.getWhereClause(
                    GalleryUtils.getAllStoragePathBucketIdByRelativePath(relativePath), " IN ",
                    MediaStore.Files.FileColumns.BUCKET_ID, true);
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        // Only the image and video types are passed in, so every type other than image maps to
        // "video".
        String mediaTypeString = (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) ?
                "image" : "video";

        int update = GalleryDatabaseUtils.update(contentResolver, DataUtils.EXTERNAL_FILE_URI, values,
                whereClause + " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " LIKE '" +
                        mediaTypeString + "%'  AND " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = " +
                        MediaStore.Files.FileColumns.MEDIA_TYPE_NONE,
                null);
        GalleryLog.debug(TAG, "refreshMediaData, use parentIds: " +
                isUseParentId + " update " + mediaTypeString + " ret is " + update);
    }

    /**
     * One config entry. The bucket id is computed from the path at construction and the path has
     * no setter, so the two stay consistent. Counts start at 0 and the cover at null.
     */
    static class PullBlackAlbumData {
        private int mRelativeBucketId;
        private String mRelativePath;
        private String mCoverPath;
        private int mMediaCount;
        private int mTotalCount;

        PullBlackAlbumData(String relativePath) {
            this.mRelativePath = relativePath;
            this.mRelativeBucketId = GalleryUtils.getBucketId(relativePath);
        }

        private int getRelativeBucketId() {
            return mRelativeBucketId;
        }

        private String getRelativePath() {
            return mRelativePath;
        }

        private int getMediaCount() {
            return mMediaCount;
        }

        private void setMediaCount(int mediaCount) {
            this.mMediaCount = mediaCount;
        }

        private int getTotalCount() {
            return mTotalCount;
        }

        private void setTotalCount(int totalCount) {
            this.mTotalCount = totalCount;
        }

        final String getCoverPath() {
            return mCoverPath;
        }

        private void setCoverPath(String coverPath) {
            this.mCoverPath = coverPath;
        }

        private String toJsonString() {
            // org.json removes a key when put is given a null value, so a null cover writes no
            // coverPath key and reads back as null.
            JSONObject object = new JSONObject();
            try {
                object.put(DATA_KEY_RELATIVE_PATH, mRelativePath);
                object.put(DATA_KEY_RELATIVE_BUCKET_ID, mRelativeBucketId);
                object.put(DATA_KEY_MEDIA_COUNT, mMediaCount);
                object.put(DATA_KEY_TOTAL_COUNT, mTotalCount);
                object.put(DATA_KEY_COVER_PATH, mCoverPath);
            } catch (JSONException ex) {
                GalleryLog.error(TAG, "convert data failed.");
            }
            return object.toString();
        }
    }
}
