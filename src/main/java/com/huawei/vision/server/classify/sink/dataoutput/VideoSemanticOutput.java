/*
 * Holds one video's semantic detection result, its file info and a result-type code, and offers
 * static helpers that keep partial results as JSON files in a cache subdirectory, with each file
 * named by the video's hash. savePartialData evicts the oldest file once the directory holds
 * enough entries and then writes the Gson JSON. getPartialData reads and parses the file named by
 * VideoFileInfo's hash, and clearPartialData deletes it. All three resolve the directory through
 * getCacheDir. A null context, an empty hash or a directory that cannot be made gives an empty
 * result or does nothing. The same hash must be used to save, load and clear.
 */
package com.huawei.vision.server.classify.sink.dataoutput;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.gallery.util.FileOutputStream;
import com.huawei.hiai.vision.visionkit.video.VideoSemantic;
import com.huawei.vision.server.common.VideoFileInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * VideoSemantic Output
 *
 */
public class VideoSemanticOutput {
    private static final String TAG = LogTags.getAppTag(VideoSemanticOutput.class.getSimpleName());

    /**
     * output type default
     */
    public static final int OUTPUT_TYPE_DEFAULT = -1;

    /**
     * output type done
     */
    public static final int OUTPUT_TYPE_DONE = 0;

    /**
     * output type partial
     */
    public static final int OUTPUT_TYPE_PARTIAL = 1;

    /**
     * output type fail
     */
    public static final int OUTPUT_TYPE_FAILED = 2;

    /**
     * Subdirectory under the app cache directory, shared by save, load and clear so they all
     * resolve the same files.
     */
    private static final String CACHE_PATH = "VideoSemantic";
    /**
     * Eviction threshold: with 9 files nothing is removed, but with 10 the oldest is deleted
     * before the new write, so the directory stays at 10 for a new hash.
     */
    private static final int MAX_CACHE_FILE_COUNT = 10;

    private VideoSemantic mVideoSemantic;
    private VideoFileInfo mVideoFileInfo;
    /**
     * Any int is stored as given; neither the constructor nor the setter checks it against the
     * OUTPUT_TYPE constants.
     */
    private int mDetectResultType;//see  OUTPUT_TYPE_XXX
    /**
     * Kept apart from mVideoSemantic and from the on-disk cache; the static save and load methods
     * neither read nor set this field.
     */
    private VideoSemantic mPartialData;

    /**
     * Constructor
     *
     * @param videoFileInfo file info
     * @param videoSemantic video semantic result
     * @param detectResultType output type
     */
    public VideoSemanticOutput(VideoFileInfo videoFileInfo, VideoSemantic videoSemantic, int detectResultType) {
        mVideoFileInfo = videoFileInfo;
        mVideoSemantic = videoSemantic;
        mDetectResultType = detectResultType;
    }

    /**
     * Get VideoSemantic
     *
     * @return mVideoSemantic
     */
    public VideoSemantic getVideoSemantic() {
        return mVideoSemantic;
    }

    /**
     * setVideoSemantic
     *
     * @param videoSemantic videoSemantic
     */
    public void setVideoSemantic(VideoSemantic videoSemantic) {
        mVideoSemantic = videoSemantic;
    }

    /**
     * getVideoFileInfo
     *
     * @return mVideoFileInfo
     */
    public VideoFileInfo getVideoFileInfo() {
        return mVideoFileInfo;
    }

    /**
     * setVideoFileInfo
     *
     * @param videoFileInfo videoFileInfo
     */
    public void setVideoFileInfo(VideoFileInfo videoFileInfo) {
        mVideoFileInfo = videoFileInfo;
    }

    /**
     * getDetectResultType
     *
     * @return mDetectResultType
     */
    public int getDetectResultType() {
        return mDetectResultType;
    }

    /**
     * setDetectResultType
     *
     * @param detectResultType detectResultType
     */
    public void setDetectResultType(int detectResultType) {
        this.mDetectResultType = detectResultType;
    }

    /**
     * set partial data
     *
     * @param partialData partial data
     */
    public void setPartialData(VideoSemantic partialData) {
        this.mPartialData = partialData;
    }

    /**
     * Get partial data
     *
     * @return VideoSemantic
     */
    public VideoSemantic getPartialData() {
        return this.mPartialData;
    }

    /**
     * Get partial data
     *
     * @param context context
     * @param videoFileInfo video file info
     * @return Optional<VideoSemantic> Optional
     */
    public static Optional<VideoSemantic> getPartialData(Context context, VideoFileInfo videoFileInfo) {
        if (context == null || videoFileInfo == null) {
            return Optional.empty();
        }
        // The hash serves as the file name inside the cache directory, so it must match the hash
        // passed to savePartialData.
        String path = videoFileInfo.getHash();
        if (TextUtils.isEmpty(path)) {
            return Optional.empty();
        }
        Optional<File> cacheDir = getCacheDir(context);
        if (!cacheDir.isPresent()) {
            return Optional.empty();
        }
        File dir = cacheDir.get();
        File file = new File(dir, path);

        if (!file.exists()) {
            return Optional.empty();
        }

        FileInputStream inStream = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            inStream = new FileInputStream(file);
            reader = new InputStreamReader(inStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(reader);
            StringBuffer buffer = new StringBuffer();
            String bufferLine = "";
            // Lines are joined without separators. Gson's default toJson output is a single
            // compact line, so a file written by savePartialData is rebuilt unchanged.
            while ((bufferLine = bufferedReader.readLine()) != null) {
                buffer.append(bufferLine);
            }
            Gson gson = new Gson();
            // Gson returns null for an empty file, which ofNullable turns into an empty Optional
            // instead of a null value.
            return Optional.ofNullable(gson.fromJson(buffer.toString(), VideoSemantic.class));
        } catch (IOException e) {
            GalleryLog.error(TAG, "read from config file line has IO exception.");
        } catch (JsonSyntaxException e) {
            GalleryLog.error(TAG, "Json parse failed");
        } finally {
            // These run whether reading succeeded or threw, so every stream opened above gets a
            // close attempt.
            Utils.closeSilently(inStream);
            Utils.closeSilently(reader);
            Utils.closeSilently(bufferedReader);
        }

        return Optional.empty();
    }

    /**
     * Save partial data
     *
     * @param context context
     * @param videoSemantic videoSemantic
     * @param hash hash
     * @return Optional<String> Optional
     */
    public static Optional<String> savePartialData(Context context, VideoSemantic videoSemantic, String hash) {
        if (context == null || videoSemantic == null || TextUtils.isEmpty(hash)) {
            return Optional.empty();
        }
        Optional<File> cacheDir = getCacheDir(context);
        if (!cacheDir.isPresent()) {
            return Optional.empty();
        }
        File dir = cacheDir.get();
        FileOutputStream out = null;
        try {
            // Eviction runs before this hash's file is created. An existing copy of the same hash
            // counts toward the limit and may itself be the file chosen for deletion.
            checkAndClearCacheFile(dir);
            File file = new File(dir, hash);
            // An existing file for this hash is reused rather than recreated, and createNewFile
            // only runs when none exists.
            if (file.exists() || file.createNewFile()) {
                out = new FileOutputStream(file);
                Gson gson = new Gson();
                String result = gson.toJson(videoSemantic);
                if (result != null) {
                    out.write(result.getBytes(StandardCharsets.UTF_8));
                }
                // The hash is returned as a success marker even when toJson gave null and nothing
                // was written.
                return Optional.ofNullable(hash);
            } else {
                GalleryLog.error(TAG, "savePartialData has file error");
            }
        } catch (IOException e) {
            GalleryLog.error(TAG, "create file io error");
        } catch (Exception e) {
            // This catch-all turns any runtime failure during eviction or serialization into an
            // empty result rather than an exception for the caller.
            GalleryLog.error(TAG, "create file Exception:"
                    + com.android.gallery3d.common.Utils.getExceptionMessage(e));
        } finally {
            com.android.gallery3d.common.Utils.closeSilently(out);
        }

        return Optional.empty();
    }

    /**
     * clear partial data
     *
     * @param context context
     * @param videoFileInfo videoFileInfo
     */
    public static void clearPartialData(Context context, VideoFileInfo videoFileInfo) {
        GalleryLog.debug(TAG, "clearPartialData start");
        if (context == null || videoFileInfo == null) {
            return;
        }
        String path = videoFileInfo.getHash();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Optional<File> cacheDir = getCacheDir(context);
        if (!cacheDir.isPresent()) {
            return;
        }
        File dir = cacheDir.get();
        File file = new File(dir, path);

        if (!file.exists()) {
            return;
        }
        // A failed delete is only logged; the caller gets no signal, and a later getPartialData
        // would still find the stale file.
        boolean result = file.delete();
        if (result) {
            GalleryLog.debug(TAG, "clearPartialData ok");
        } else {
            GalleryLog.error(TAG, "clearPartialData error " + path);
        }
    }

    /**
     * check And Clear CacheFile
     *
     * @param dir dir
     */
    private static void checkAndClearCacheFile(File dir) {
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            // A null listing means the directory could not be read, so nothing is evicted.
            if (files == null || files.length < MAX_CACHE_FILE_COUNT) {
                return;
            }
            File deprecatedFile = null;
            for (File file : files) {
                // Subdirectories and null entries are skipped here but were still counted against
                // the threshold above, so they can trigger an eviction of a regular file.
                if (file == null || !file.isFile()) {
                    continue;
                }

                if (deprecatedFile == null) {
                    deprecatedFile = file;
                } else {
                    // The strict less-than keeps the first file met among files with equal
                    // timestamps.
                    if (file.lastModified() < deprecatedFile.lastModified()) {
                        deprecatedFile = file;
                    }
                }
            }
            if (deprecatedFile != null) {
                // The delete result is ignored; if it fails, the write still goes ahead and the
                // directory grows past the limit.
                deprecatedFile.delete();
            }
        }
    }

    /**
     * Get cache path service
     *
     * @param context context
     * @return Optional<File> Optional
     */
    private static Optional<File> getCacheDir(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        // Context.getCacheDir() is the app-private cache directory, which may be null, and that
        // case is handled as an empty result.
        java.io.File externalCache = context.getCacheDir();
        if (externalCache == null) {
            return Optional.empty();
        }
        File dir = new File(externalCache, CACHE_PATH);
        // An existing directory is reused as it is. Otherwise mkdirs also creates any missing
        // parents, and failure gives an empty result.
        if (!dir.exists() && !dir.mkdirs()) {
            return Optional.empty();
        }
        // dir is never null at this point, so the Optional is always present here.
        return Optional.ofNullable(dir);
    }
}
