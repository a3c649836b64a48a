package com.huawei.gallery.feature.galleryvision.basemodel.videofiledatabase;

import android.content.Context;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.FileOutputStream;
import com.huawei.util.GalleryFileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * DataBase in local file system, you can write the data, cannot read.
 */
public class VideoWriteFileDatabase extends VideoFileBase {
    private static final String TAG = LogTags.getAppTag("VideoWriteFileDatabase");

    private String mFilePath;

    private FileOutputStream mOutput;

    private Context mContext;

    /**
     * Only works out the file path here; nothing is opened or created until open() is called.
     */
    public VideoWriteFileDatabase(Context context, String key, int priority) {
        mFilePath = getVideoFileDatabaseFilePath(context, key, priority);
        mContext = context;
    }

    /**
     * open the database file for appending
     *
     * @return VideoWriteFileDatabase
     */
    public VideoWriteFileDatabase open() {
        // Errors are logged, not thrown. On a fresh instance a failed open leaves mOutput null, so
        // later writes and flush do nothing. Returns this so calls can chain, e.g.
        // open().setTracks(t).flush().
        try {
            // The directory must exist first, because opening a stream in a missing directory
            // fails with FileNotFoundException.
            GalleryFileUtils.createDirIfNotExist(getVideoFileDatabaseDirPath(mContext));
            // Append mode: each open adds records after those already in the file rather than
            // truncating it.
            mOutput = new FileOutputStream(mFilePath, true);
        } catch (FileNotFoundException exception) {
            GalleryLog.error(TAG, "open write occur wrong fileInfo");
        } catch (Exception exception) {
            GalleryLog.error(TAG, "open file occur exception");
        }
        return this;
    }

    /**
     * set the track info
     *
     * @param tracks track info
     * @return VideoWriteFileDatabase
     */
    public VideoWriteFileDatabase setTracks(String tracks) {
        writeKeyValueToFile("tracks", tracks);
        return this;
    }

    /**
     * flush and close the file
     */
    public void flush() {
        if (!isFileValid()) {
            GalleryLog.debug(TAG, "Please call open function before call flush");
            return;
        }
        // Closes the stream but keeps the reference, so isFileValid() still returns true
        // afterwards. Call open() again before writing more records.
        Utils.closeSilently(mOutput);
    }

    /**
     * write key value to file system
     *
     * @param key   the key
     * @param value the value
     */
    private void writeKeyValueToFile(String key, String value) {
        // Each call appends one record: key length, key bytes, value length, value bytes. Both
        // lengths go through GalleryUtils.getLittleEndianBytes.
        if (!isFileValid()) {
            GalleryLog.debug(TAG, key + " file not valid.");
            return;
        }
        GalleryLog.debug(TAG, "writeKeyValue, key:" + key);

        String content = value;
        // A null value is stored as the text "null", so a reader cannot tell it apart from a real
        // "null" string.
        if (value == null) {
            content = "null";
        }
        // Lengths count UTF-8 bytes, not chars: "tracks" is 6 bytes, and "é" is 1 char but 2
        // bytes.
        byte[] keyBytes = key.getBytes(Charset.forName("UTF-8"));
        int keyLen = keyBytes.length;
        byte[] valueBytes = content.getBytes(Charset.forName("UTF-8"));
        int valueLen = valueBytes.length;

        // If a write fails partway, the bytes already written stay in the file and no partial
        // record is removed.
        try {
            mOutput.write(GalleryUtils.getLittleEndianBytes(keyLen)); // the key len
            mOutput.write(keyBytes); // the key
            mOutput.write(GalleryUtils.getLittleEndianBytes(valueLen)); // the value len
            mOutput.write(valueBytes); // the value
        } catch (IOException e) {
            GalleryLog.error(TAG, "write value into database failed");
        } catch (Exception exception) {
            GalleryLog.error(TAG, key + " writeKeyValueToFile exception");
        }
    }

    @Override
    protected boolean isFileValid() {
        // True only means open() produced a stream, not that the stream is still open.
        return (mOutput != null);
    }

    /**
     * the constants define
     */
    public static class Constants {

        public static final String COMMAND_KEY = "task";
        public static final String COMMAND_ETS_START_MULTIDETECT = "ets_start_multideetect";
        public static final String COMMAND_START_CLASSIFY_IN_BACKEND = "classifyInBackend";
        public static final String COMMAND_STOP_CLASSIFY_IN_BACKEND = "stopClassifyInBackend";
        public static final String COMMAND_START_FOREGROUND_VIDEO_DETECT = "foregroundVideoDetectStart";
        public static final String COMMAND_STOP_FOREGROUND_VIDEO_DETECT = "foregroundVideoDetectStop";
        public static final String COMMAND_RETYR_VIDEO_DETECT = "retryVideoDetectStart";

        // these are used to config the video key and value
        public static final String KEY_VIDEO_FILE_PATH = "video_file_path";
        public static final String KEY_VIDEO_DURATION = "video_duration";
        public static final String KEY_VIDEO_HASH = "video_hash";
        public static final String KEY_VIDEO_LISTENER = "video_listener";

        // these are used to config the detect parameter to file database
        public static final String DETECT_FILE_PATH = "detect_file_path";
        public static final String DETECT_FILE_HASH = "detect_file_hash";
        public static final String DETECT_FILE_DURATION = "detect_file_duration";
        public static final String DETECT_FILE_LISTENER = "detect_file_listener";

        /**
         * These three compute types are distinct values 1 to 3.
         */
        public static final int COMPUTE_TYPE_CLASSIFY = 1;
        public static final int COMPUTE_TYPE_EXTRACT = 2;
        public static final int COMPUTE_TYPE_DETECT = 3;

        // tag which binded to background classification
        public static final String TAG_BG_CLASSIFY = "ClassifyBg";

        // tag which binded to foreground classification
        public static final String TAG_FG_CLASSIFY = "ClassifyFg";

        // tag which binded to force classification
        public static final String TAG_FORCE_CLASSIFY = "ForceClassify";

        // tag which binded to extraction
        public static final String TAG_EXTRACT_FEATURE = "ExtractFeature";

        // tag which binded to barcode detection
        public static final String TAG_DETECT_BARCODE = "DetectBarcode";

        // tag which binded to object detection
        public static final String TAG_DETECT_OBJECT = "DetectObject";

        // tag which binded to face detection
        public static final String TAG_DETECT_FACE = "DetectFace";

        // tag for foreground video detection
        public static final String TAG_FOREGROUND_DETECT_VIDEO = "DetectVideoForeground";

        // the self-priority, be a large positive number has higher priority
        private static final int HIGHER_PRIORITY_VALUE = 20;
        private static final int HIGH_PRIORITY_VALUE = 10;
        private static final int LOW_PRIORITY_VALUE = 0;
        /**
         * Initial capacity 16 with HashMap's 0.75 load factor holds 12 entries before resizing, so
         * the 8 priority entries fit without a rehash.
         */
        private static final int DEFAULT_MAP_SIZE = 16;
        public static final int MODE_BG = 1;
        public static final int MODE_FG_NORMAL = 2;
        public static final int MODE_FG_URGENT = 3;

        /**
         * A larger value means higher priority. Foreground video detection (20) ranks above the
         * other foreground and forced tasks (10), and background classification (0) ranks lowest.
         */
        private static final Map<String, Integer> PRIORITY_MAP = new HashMap<String, Integer>(
            DEFAULT_MAP_SIZE) {
            {
                put(TAG_BG_CLASSIFY, LOW_PRIORITY_VALUE);
                put(TAG_FG_CLASSIFY, HIGH_PRIORITY_VALUE);
                put(TAG_FORCE_CLASSIFY, HIGH_PRIORITY_VALUE);
                put(TAG_EXTRACT_FEATURE, HIGH_PRIORITY_VALUE);
                put(TAG_DETECT_BARCODE, HIGH_PRIORITY_VALUE);
                put(TAG_DETECT_OBJECT, HIGH_PRIORITY_VALUE);
                put(TAG_DETECT_FACE, HIGH_PRIORITY_VALUE);
                put(TAG_FOREGROUND_DETECT_VIDEO, HIGHER_PRIORITY_VALUE);
            }
        };

        // the monitor loop interval
        public static final int MONITOR_LOOP_INTERVAL = 5;

        /**
         * get the tag projectyMap, init a new tag projectyMap map, return it to the caller
         *
         * @return map which contains the tag and tag priority
         */
        public static Map<String, Integer> getProjectyMap() {
            // Builds a new map on every call, so callers can change the result without touching
            // PRIORITY_MAP.
            Map<String, Integer> maps = new HashMap<>(DEFAULT_MAP_SIZE);
            for (Map.Entry<String, Integer> entry : PRIORITY_MAP.entrySet()) {
                maps.put(entry.getKey(), entry.getValue());
            }
            return maps;
        }

    }

}
