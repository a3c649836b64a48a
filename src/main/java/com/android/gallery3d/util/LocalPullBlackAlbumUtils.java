/*
 * Keeps a list of hidden albums (folders that hold a .nomedia file) in a config file on external
 * storage, one JSON object per line, and turns that list into gallery media sets and cover items.
 * The file is the only state shared between calls: every read parses it again, and every change
 * reads all entries, edits the list in memory and writes the whole list back through
 * writeConfigFile. initPullBlackAlbumList seeds the file once from the media provider's .nomedia
 * rows and guards that with a flag file. getCoverMediaItem refreshes an entry's cover lazily: when
 * the stored cover file is gone it rescans the storages and either rewrites or drops the entry.
 */
package com.android.gallery3d.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.android.gallery3d.util.media.MediaCheckUtils;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.UriImage;
import com.android.gallery3d.data.UriVideo;
import com.huawei.android.content.IntentExEx;
import com.huawei.android.os.BuildEx;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.gallery.util.FileOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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
 * Local pull black util.
 */
public class LocalPullBlackAlbumUtils {

    private static final String TAG = LogTags.getGarbageAlbumTag("LocalPullBlackAlbumUtils");

    /**
     * Parses the config file on every call, so the result reflects the latest pullBlack and
     * pushBack calls; 10 is only the initial capacity, not a limit.
     */
    public static ArrayList<MediaSet> getSubMediaSets(GalleryApp app, Path path) {
        ArrayList<MediaSet> mediaSets = new ArrayList<>(10);
        getMediaSetFromFilePath(app, path, mediaSets, getPullBlackAlbumListFromConfigFile());
        return mediaSets;
    }

    /**
     * The new entry has no cover and zero counts; the cover is filled in later by getCachedAlbum.
     * Because insertPullBlack first drops stored entries with the same bucket id, hiding the same
     * folder twice leaves one entry.
     */
    public static void pullBlack(String relativePath) {
        GalleryLog.d(TAG, "pullBlack");
        if (TextUtils.isEmpty(relativePath)) {
            GalleryLog.e(TAG, "pullBlack relativePath is empty");
            return;
        }
        insertPullBlack(Collections.singletonList(new PullBlackAlbumData(relativePath)));
    }

    /**
     * The id is matched against the decimal text of each entry's bucket id, so it must be the
     * value from GalleryUtils.getBucketId for the folder's relative path, e.g. "12345" matches an
     * entry whose id is 12345.
     */
    public static void pushBack(String bucketId) {
        GalleryLog.d(TAG, "pushBack");
        if (TextUtils.isEmpty(bucketId)) {
            GalleryLog.e(TAG, "pushBack bucketId is empty");
            return;
        }
        removePullBlack(bucketId);
    }

    public static int getMediaItemCount(String relativePath) {
        if (TextUtils.isEmpty(relativePath)) {
            GalleryLog.d(TAG, "getMediaItemCount relativePath is null");
        }
        return 1;
    }

    /**
     * Looks up the album by exact relative path, which may reload and rewrite its config entry,
     * then maps the cover file to a content uri and asks the data manager for the matching path.
     * If that path already holds a MediaItem it is returned as is; otherwise a UriImage or
     * UriVideo is built from the path's segments.
     */
    public static Optional<MediaItem> getCoverMediaItem(GalleryApp galleryApp, String relativePath) {
        if (galleryApp == null) {
            return Optional.empty();
        }

        PullBlackAlbumData album = getCachedAlbum(relativePath);
        if (album == null || album.getCoverPath() == null) {
            return Optional.empty();
        }
        File cover = new File(album.getCoverPath());
        if (!cover.exists()) {
            return Optional.empty();
        }
        Uri uri = FileProvider.getUriForFile(galleryApp.getAndroidContext(),
                "com.android.gallery3d.provider", cover);
        Path itemPath = galleryApp.getDataManager().findPathByUri(uri, null);
        if (itemPath == null) {
            return Optional.empty();
        }
        // An object already attached to the path is reused, so no second item is created for the
        // same cover.
        if (itemPath.getObject() instanceof MediaItem) {
            return Optional.ofNullable((MediaItem) itemPath.getObject());
        }
        // The path needs at least three segments: the second is taken as the URL-encoded content
        // uri and the third as the URL-encoded mime type.
        List<String> segments = Arrays.asList(itemPath.split());
        if (segments == null || segments.size() < 3) {
            return Optional.empty();
        }
        try {
            String coverUri = URLDecoder.decode(segments.get(1), "utf-8");
            String coverMimeType = URLDecoder.decode(segments.get(2), "utf-8");
            if (TextUtils.isEmpty(coverUri)) {
                GalleryLog.d(TAG, "uri isEmpty " + itemPath);
                return Optional.empty();
            }
            // Only mime types starting with "image/" give a UriImage; every other value, for
            // example "video/mp4" or an empty string, gives a UriVideo.
            if (coverMimeType.startsWith("image/")) {
                return Optional.of(new UriImage(galleryApp, itemPath,
                        Uri.parse(coverUri), coverMimeType));
            } else {
                return Optional.of(new UriVideo(galleryApp, itemPath,
                        Uri.parse(coverUri), coverMimeType));
            }
        } catch (UnsupportedEncodingException e) {
            GalleryLog.d(TAG, "uri isEmpty " + itemPath);
            return Optional.empty();
        }
    }

    public static void sendMediaScanBroadcast(Context context, String dir) {
        GalleryLog.d(TAG, "start sendMediaScanBroadcast");
        if (context == null || dir == null) {
            return;
        }
        List<GalleryStorage> storages = GalleryStorageManager.getInstance()
                .getInnerAndOuterStorage();
        for (GalleryStorage storage : storages) {
            if (storage != null && storage.getPath() != null) {
                Intent intent = new Intent();
                intent.setAction("huawei.intent.action.MEDIA_SCANNER_SCAN_FOLDER");
                intent.setData(Uri.parse("content://" + storage.getPath() + dir));
                IntentExEx.addHwFlags(intent, 0x10);
                context.sendBroadcast(intent, "com.android.providers.media.permission.SCAN_FOLDER");
            }
        }
        GalleryLog.d(TAG, "end sendMediaScanBroadcast");
    }

    /**
     * Fill the pull black config file with the .nomedia albums found in the media provider,
     * unless the config file and the migration flag file both exist already.
     */
    public static void initPullBlackAlbumList(ContentResolver resolver) {
        GalleryLog.d(TAG, "init pull black");
        File moveDoneFile = new File(Environment.getExternalStorageDirectory()
                + "/Pictures/.Gallery2/config/.pullBlackMoveDone");
        // Both files must exist to skip. If the config file was deleted, the provider is queried
        // again even though the flag file is still there.
        if (getPullBlackAlbumConfigFile().exists() && moveDoneFile.exists()) {
            // config file and migration flag both exist, do nothing.
            return;
        }

        if (resolver == null) {
            GalleryLog.d(TAG, "init pull black fail and return");
            return;
        }
        long start = System.currentTimeMillis();
        List<PullBlackAlbumData> pullBlackAlbumList = getPullBlackAlbumListFromMediaProvider(
                resolver);
        // Entries already in the file are kept unless the provider returns a folder with the same
        // bucket id, which replaces them. Even an empty result creates the config file, so a later
        // call returns early once the flag file below exists.
        insertPullBlack(pullBlackAlbumList);

        try {
            // The flag is written whatever the query found; if it cannot be created, the next call
            // queries the provider again.
            if (!moveDoneFile.createNewFile()) {
                GalleryLog.d(TAG, "create moveDoneFile config file fail");
            } else {
                GalleryLog.d(TAG, "create moveDoneFile config file success");
            }
        } catch (IOException e) {
            GalleryLog.d(TAG, "Unable to create moveDoneFile config file");
        }
        GalleryLog.d(TAG, "init pull black cost : " + (System.currentTimeMillis() - start));
    }

    /**
     * Count the albums stored in the pull black config file.
     *
     * @return pull black size
     */
    public static int getPullBlackSize() {
        // Counts every line that parses into an entry with a relative path, without checking that
        // the folder still holds a .nomedia file.
        long startTime = System.currentTimeMillis();
        int size = getPullBlackAlbumListFromConfigFile().size();
        GalleryLog.d(TAG, "get pull black size: " + size +
                " cost:" + (System.currentTimeMillis() - startTime));
        return size;
    }

    private static List<PullBlackAlbumData> getPullBlackAlbumListFromMediaProvider(
            ContentResolver resolver) {
        GalleryLog.d(TAG, "start getFilePathListFromMediaProvider");
        ArrayList<PullBlackAlbumData> filePathList = new ArrayList<>(10);
        if (resolver == null) {
            GalleryLog.d(TAG, "cannot find resolver");
            return filePathList;
        }
        // Newer EMUI levels also match on the display name. The _size condition skips empty
        // .nomedia files, so a folder whose .nomedia file has zero bytes is never seeded here.
        String selection = BuildEx.VERSION.EMUI_SDK_INT > 22 ? " (title = '.nomedia' OR _display_name = '.nomedia') "
                : " title = '.nomedia' ";
        selection += " AND _size > 0 ";
        List<PullBlackAlbumData> list = QueryUtils.query(resolver,
                new QueryUtils.QueryContent() {
                    @Override
                    public Uri getUri() {
                        return GalleryUtils.EXTERNAL_FILE_URI;
                    }

                    @Override
                    public String[] getProjection() {
                        return new String[]{
                                "_data"
                        };
                    }

                    @Override
                    public Object createObj(Cursor cursor) {
                        // The projection has a single column, so index 0 is the _data file path.
                        String filePath = cursor.getString(0);
                        String relativePath = PhotoShareUtils.getRelativePath(filePath);
                        PullBlackAlbumData album = new PullBlackAlbumData(relativePath);
                        // reloadAlbum sets a cover only when a storage has the .nomedia file under
                        // this relative path and the folder holds a photo or video, so null is
                        // returned for every other row.
                        reloadAlbum(album);
                        if(TextUtils.isEmpty(album.getCoverPath())){
                            return null;
                        }
                        return album;
                    }
                }, selection, null, null);
        GalleryLog.d(TAG, "end getFilePathListFromMediaProvider size: " + list.size());
        return list;
    }

    /**
     * Skips albums the user has pushed back, marks the rest as pulled black in AlbumListUtils and
     * records their relative path under the bucket id. Each album becomes the child of parentPath
     * named by its bucket id, and a set already in the list is not added again.
     */
    private static void getMediaSetFromFilePath(GalleryApp application, Path parentPath,
                                                ArrayList<MediaSet> data, List<PullBlackAlbumData> pullBlackAlbumList) {
        for (PullBlackAlbumData album : pullBlackAlbumList) {
            int bucketId = album.getRelativeBucketId();
            if (AlbumListUtils.isPushBack(String.valueOf(bucketId))) {
                continue;
            }
            AlbumListUtils.pullBlack(String.valueOf(bucketId), null, false);
            AlbumListUtils.putRelativePath(bucketId, album.getRelativePath());
            Path path = parentPath.getChild(bucketId);
            MediaObject object = application.getDataManager().getMediaObject(path);
            if (object instanceof MediaSet) {
                MediaSet set = (MediaSet) object;
                if (!data.contains(set)) {
                    data.add(set);
                }
            }
        }
    }

    /**
     * Fixed location under the primary external storage; checkAndCreateConfigFile creates the
     * directory and file on demand.
     */
    private static File getPullBlackAlbumConfigFile() {
        String filePath = Environment.getExternalStorageDirectory()
                + "/Pictures/.Gallery2/config/local_pull_black_album.json";
        return new File(filePath);
    }

    /**
     * A missing file gives an empty list. Lines that fail to parse or lack a relative path are
     * skipped, and an IO error returns whatever was read before it.
     */
    private static List<PullBlackAlbumData> getPullBlackAlbumListFromConfigFile() {
        List<PullBlackAlbumData> pullBlackAlbumList = new ArrayList<>(10);
        String line = null;
        File pullBlackAlbumConfigFile = getPullBlackAlbumConfigFile();
        if (!pullBlackAlbumConfigFile.exists()) {
            return pullBlackAlbumList;
        }
        InputStream configInputStream = null;
        InputStreamReader configStreamReader = null;
        BufferedReader configReader = null;
        
        try {
            configInputStream = new FileInputStream(pullBlackAlbumConfigFile);
            configStreamReader = new InputStreamReader(configInputStream, StandardCharsets.UTF_8);
            configReader = new BufferedReader(configStreamReader);
            while ((line = configReader.readLine()) != null) {
                PullBlackAlbumData data = transformLineToAlbum(line);
                if (data != null) {
                    pullBlackAlbumList.add(data);
                }
            }
        } catch (IOException ioException) {
            GalleryLog.e(TAG, "read from config file line has  IO exception.");
        } finally {
            Utils.closeSilently(configInputStream);
            Utils.closeSilently(configStreamReader);
            Utils.closeSilently(configReader);
        }
        return pullBlackAlbumList;
    }

    /**
     * Only relativePath is required; a line without it throws JSONException inside getString and
     * yields null. The stored relativeBucketId is not read: the constructor derives it again from
     * the path, so, for example, {"relativePath":"/DCIM/a","coverPath":"/x/y.jpg"} gives an entry
     * with that cover and counts of 0.
     */
    private static PullBlackAlbumData transformLineToAlbum(String data) {
        try {
            JSONObject jsonArray = new JSONObject(data);
            String relativePath = jsonArray.getString("relativePath");
            if (TextUtils.isEmpty(relativePath)) {
                return null;
            }
            PullBlackAlbumData album = new PullBlackAlbumData(relativePath);
            if (jsonArray.has("totalCount")) {
                album.setTotalCount(jsonArray.getInt("totalCount"));
            }
            if (jsonArray.has("mediaCount")) {
                album.setMediaCount(jsonArray.getInt("mediaCount"));
            }
            if (jsonArray.has("coverPath")) {
                album.setCoverPath(jsonArray.getString("coverPath"));
            }
            return album;
        } catch (JSONException e) {
            GalleryLog.e(TAG, "read from config file line has JSONException.");
        }
        return null;
    }

    /**
     * Ids are collected from the incoming list first, so an entry already stored with the same id
     * is removed before the new one is appended. Replaced albums therefore move to the end of the
     * file, and a new entry's missing cover replaces a stored cover.
     */
    private static void insertPullBlack(List<PullBlackAlbumData> albumList) {
        if (albumList == null) {
            return;
        }
        Optional<File> file = checkAndCreateConfigFile();
        if (!file.isPresent()) {
            return;
        }
        Set<Integer> set = new HashSet<>();
        for (PullBlackAlbumData data : albumList) {
            if (data == null) {
                continue;
            }
            // Null elements add no id; they still reach addAll below, but writeConfigFile skips
            // them.
            set.add(data.getRelativeBucketId());
        }

        List<PullBlackAlbumData> data = getPullBlackAlbumListFromConfigFile();
        Iterator<PullBlackAlbumData> iter = data.iterator();
        while (iter.hasNext()) {
            PullBlackAlbumData nextData = iter.next();
            int relativeBucketId = nextData.getRelativeBucketId();
            if (set.contains(relativeBucketId)) {
                iter.remove();
            }
        }
        data.addAll(albumList);
        writeConfigFile(data);
    }

    /**
     * Stops at the first entry whose id text matches; insertPullBlack and updatePullBlack keep ids
     * unique, so one entry is normally all there is. The file is rewritten even when nothing
     * matched.
     */
    private static void removePullBlack(String bucketId) {
        Optional<File> file = checkAndCreateConfigFile();
        if (!file.isPresent()) {
            return;
        }
        List<PullBlackAlbumData> data = getPullBlackAlbumListFromConfigFile();
        Iterator<PullBlackAlbumData> iter = data.iterator();
        while (iter.hasNext()) {
            PullBlackAlbumData nextData = iter.next();
            if (TextUtils.equals(bucketId, "" + nextData.getRelativeBucketId())) {
                iter.remove();
                break;
            }
        }
        writeConfigFile(data);
    }

    /**
     * Replaces the stored entry that has the same bucket id, or just appends the album when none
     * matches, then rewrites the file.
     */
    private static void updatePullBlack(PullBlackAlbumData album) {
        if (album == null) {
            return;
        }
        Optional<File> file = checkAndCreateConfigFile();
        if (!file.isPresent()) {
            return;
        }
        List<PullBlackAlbumData> data = getPullBlackAlbumListFromConfigFile();
        Iterator<PullBlackAlbumData> iter = data.iterator();
        while (iter.hasNext()) {
            PullBlackAlbumData nextData = iter.next();
            if (nextData == null) {
                continue;
            }
            if (album.getRelativeBucketId() == nextData.getRelativeBucketId()) {
                iter.remove();
                break;
            }
        }
        data.add(album);
        writeConfigFile(data);
    }

    /**
     * Creates the parent directory and an empty file when needed. The Optional is empty only if
     * the file still does not exist afterwards, and callers then skip reading and writing.
     */
    private static Optional<File> checkAndCreateConfigFile() {
        File file = getPullBlackAlbumConfigFile();

        if (file.exists()) {
            return Optional.ofNullable(file);
        }

        try {
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                FileUtils.createDirIfNotExist(parentFile.getCanonicalPath());
            }
        } catch (IOException e) {
            GalleryLog.e(TAG, "write config file failed");
        }

        if (!file.exists()) {
            try {
                boolean created = file.createNewFile();
                GalleryLog.d(TAG, "pull black file create: " + created);
            } catch (IOException e) {
                GalleryLog.e(TAG, "save info for pull black album, IO error");
            }
        }

        if (file.exists()) {
            return Optional.ofNullable(file);
        }
        return Optional.empty();
    }

    /**
     * Writes each entry as one JSON line in list order, skipping nulls and entries without a
     * relative path, since transformLineToAlbum would reject those lines anyway.
     */
    private static void writeConfigFile(List<PullBlackAlbumData> data) {
        File file = getPullBlackAlbumConfigFile();
        OutputStream out = null;

        try {
            out = new FileOutputStream(file);
            for (PullBlackAlbumData album : data) {
                if (album == null || TextUtils.isEmpty(album.getRelativePath())) {
                    continue;
                }
                String line = album.toJsonString() + System.lineSeparator();
                out.write(line.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException exception) {
            GalleryLog.e(TAG, "write config file failed");
        } finally {
            Utils.closeSilently(out);
        }
    }


    /**
     * Matches the stored entry by exact relative path. A stored cover that still exists is
     * returned without touching the file. Otherwise the folder is rescanned and the result is
     * saved: with a cover the entry is replaced, and without one (the .nomedia file is gone or the
     * folder has no photo or video) the entry is removed and returned with a null cover.
     */
    private static PullBlackAlbumData getCachedAlbum(String relativePath) {
        List<PullBlackAlbumData> data = getPullBlackAlbumListFromConfigFile();
        PullBlackAlbumData cachedAlbum = null;
        for (PullBlackAlbumData album : data) {
            if (!TextUtils.isEmpty(relativePath) && album != null
                    && album.getRelativePath() != null
                    && relativePath.equals(album.getRelativePath())) {
                cachedAlbum = album;
                break;
            }
        }

        if (!isNeedReload(cachedAlbum)) {
            return cachedAlbum;
        }

        // A path with no stored entry is still scanned, so a folder hidden outside this class can
        // gain an entry here.
        if (cachedAlbum == null) {
            cachedAlbum = new PullBlackAlbumData(relativePath);
        }
        reloadAlbum(cachedAlbum);

        if (TextUtils.isEmpty(cachedAlbum.getCoverPath())) {
            removePullBlack(cachedAlbum.getRelativeBucketId() + "");
        } else {
            updatePullBlack(cachedAlbum);
        }

        return cachedAlbum;
    }

    /**
     * A reload is needed when there is no entry, no cover path, or the cover file no longer exists
     * on disk.
     */
    private static boolean isNeedReload(PullBlackAlbumData album) {
        if (album == null) {
            return true;
        }

        String coverPath = album.getCoverPath();
        if (TextUtils.isEmpty(coverPath)) {
            return true;
        }

        File cover = new File(coverPath);
        return !cover.exists();
    }

    /**
     * Resets counts and cover, then checks every inner and outer storage for a .nomedia file under
     * the relative path. The cover comes from the first storage, in the order returned, that
     * yields a media file name. If no storage has the .nomedia file, the cover stays null; the
     * counts are left at 0 either way.
     */
    private static void reloadAlbum(PullBlackAlbumData album) {
        if (album == null) {
            return;
        }
        String relativePath = album.getRelativePath();
        if (relativePath == null) {
            return;
        }

        album.setTotalCount(0);
        album.setMediaCount(0);
        album.setCoverPath(null);

        boolean needReloadCover = true;
        String coverName = null;

        List<GalleryStorage> storages = GalleryStorageManager.getInstance()
                .getInnerAndOuterStorage();
        for (GalleryStorage storage : storages) {
            File nomediaFile = new File(storage.getPath() + relativePath + "/.nomedia");
            if (!nomediaFile.exists()) {
                continue;
            }

            // Any storage holding the .nomedia file marks the album as still hidden, even when
            // that storage has no photo or video; the cover then stays null.
            needReloadCover = false;
            if (TextUtils.isEmpty(coverName)) {
                Optional<String> name = getCoverName(storage, relativePath);
                if (name.isPresent()) {
                    coverName = name.get();
                }
            }
        }

        if (!needReloadCover) {
            album.setCoverPath(coverName);
        }
    }

    /**
     * Returns the full path of one photo or video in storage path + relativePath, chosen by file
     * suffix through MediaCheckUtils. The first name from File.list is used, and File.list gives
     * no ordering guarantee, so with several files the chosen cover is not fixed.
     */
    private static Optional<String> getCoverName(GalleryStorage storage, String relativePath) {
        if (storage == null || storage.getPath() == null || relativePath == null) {
            return Optional.empty();
        }
        String relativePathWithSeparator = storage.getPath() + relativePath;
        File file = new File(relativePathWithSeparator);
        if (!file.exists() || !file.isDirectory()) {
            return Optional.empty();
        }
        String[] names = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (dir == null) {
                    return false;
                }
                if (TextUtils.isEmpty(name)) {
                    return false;
                }
                String suffix = GalleryUtils.getSuffixFromDisplayName(name, false);
                return MediaCheckUtils.isPhotoType(suffix)
                        || MediaCheckUtils.isVideoType(suffix);
            }
        });
        if (names == null || names.length == 0) {
            return Optional.empty();
        }
        return Optional.ofNullable(storage.getPath() + relativePath + "/" + names[0]);
    }

    /**
     * One hidden folder. The bucket id is computed once from the relative path in the constructor,
     * and all replace and remove steps treat two entries with the same id as the same album.
     */
    private static class PullBlackAlbumData {
        private String mRelativePath;
        private int mMediaCount;
        private int mTotalCount;
        private String mCoverPath;
        private int mRelativeBucketId;

        PullBlackAlbumData(String relativePath) {
            mRelativePath = relativePath;
            mRelativeBucketId = GalleryUtils.getBucketId(mRelativePath);
        }

        private int getRelativeBucketId() {
            return mRelativeBucketId;
        }

        private String getRelativePath() {
            return mRelativePath;
        }

        private void setMediaCount(int count) {
            mMediaCount = count;
        }

        private void setTotalCount(int count) {
            mTotalCount = count;
        }

        private String getCoverPath() {
            return mCoverPath;
        }

        private void setCoverPath(String coverPath) {
            mCoverPath = coverPath;
        }

        /**
         * Also writes relativeBucketId, though parsing ignores it. A failed put is logged and
         * whatever was added before it is still returned.
         */
        private String toJsonString() {
            JSONObject object = new JSONObject();
            try {
                object.put("relativePath", mRelativePath);
                object.put("relativeBucketId", mRelativeBucketId);
                object.put("mediaCount", mMediaCount);
                object.put("totalCount", mTotalCount);
                object.put("coverPath", mCoverPath);
            } catch (JSONException exception) {
                GalleryLog.e(TAG, "convert data failed.");
            }
            return object.toString();
        }
    }
}
