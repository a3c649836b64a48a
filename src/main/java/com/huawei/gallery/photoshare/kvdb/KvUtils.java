/*
 * Static helpers for a key-value thumbnail store. They compute aspect-preserving thumbnail sizes,
 * fill a KvParameter from a MediaItem, and read fields from keys split on "||". They also prune
 * stored keys whose modification time is stale or unselected. Parameters built here go to
 * MediaLibraryKeyGenerator, and the resulting keys are read, checked and deleted through the
 * KvWrapper singleton. Within a key, field 1 is a relative path, field 0 follows it in the garbled
 * path, and fields 2 to 5 are size, width, height and start time.
 */
package com.huawei.gallery.photoshare.kvdb;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Size;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.utils.DecodeUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.data.Cacheable;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.LogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

public class KvUtils {
    private static final String COMMA = ", ";
    public static final int DB_VERSION = 1;
    /**
     * Appended once per slot and then stripped of its first comma by getPlaceHolder.
     */
    private static final String PLACEHOLDER = ",?";
    /**
     * Matches each run of non-digits, so splitting on it leaves the digit runs as tokens.
     */
    private static final String REG_EX = "[^0-9]+";
    private static final String TAG = LogTags.getAppTag("KvUtils");

    private KvUtils() {
    }

    /**
     * Scales the shorter side to minSideLength and the other side proportionally, truncating
     * toward zero. For example, 4000x3000 with 350 gives 350x262. Square input takes the second
     * branch and yields minSideLength on both sides. Any non-positive argument gives 0x0.
     */
    public static Size calcThumbnailSize(int w, int h, int minSideLength) {
        if (w <= 0 || h <= 0 || minSideLength <= 0) {
            return new Size(0, 0);
        }
        if (w < h) {
            return new Size((int) (((float) (w * minSideLength)) / ((float) h)), minSideLength);
        }
        return new Size(minSideLength, (int) (((float) (h * minSideLength)) / ((float) w)));
    }

    public static Size calcThumbnailSizeByPath(int w, int h, String path) {
        if (w <= 0 || h <= 0 || TextUtils.isEmpty(path)) {
            return new Size(0, 0);
        }
        // Images under the photo-share thumbnail folder key on a 350 short side, and everything
        // else keys on 1920.
        if (path.startsWith(PhotoShareUtils.getPhotoShareThumbPath())) {
            return calcThumbnailSize(w, h, 350);
        }
        return calcThumbnailSize(w, h, 1920);
    }

    public static Optional<KvParameter> generateParams(MediaItem item, int type) {
        if (item == null) {
            return Optional.empty();
        }
        // The target short side depends on the requested type, via MediaItem.getTargetSize.
        Size size = DecodeUtils.calcThumbnailSize(item.getWidth(), item.getHeight(), MediaItem.getTargetSize(type));
        return generateParams(item, size.getWidth(), size.getHeight());
    }

    public static Optional<KvParameter> generateParams(MediaItem item, String path) {
        if (item == null) {
            return Optional.empty();
        }
        Size size = calcThumbnailSizeByPath(item.getWidth(), item.getHeight(), path);
        return generateParams(item, size.getWidth(), size.getHeight());
    }

    public static Optional<KvParameter> generateParams(MediaItem item, int width, int height) {
        if (item == null) {
            return Optional.empty();
        }
        // Start time is fixed at -1. Width and height are the computed thumbnail size, while the
        // ori fields keep the item's own dimensions.
        KvParameter.Builder builder = new KvParameter.Builder().withFileName(item.getDisplayName()).withFileSize(item.getRealSize()).withTimeModified(item.getDateModifiedInSec()).withRotation(item.getRotation()).withPath(item.getPath()).withFilePath(item.getFilePath()).withStartTime(-1).withWidth(width).withHeight(height).withOriWidth(item.getWidth()).withOriHeight(item.getHeight());
        // Only gallery items carry cloud values, so other items leave the thumbnail path unset.
        if (item instanceof GalleryMediaItem) {
            ContentValues cv = ((GalleryMediaItem) item).getCloudValues();
            builder.withThumbnailPath(cv != null ? cv.getAsString("localThumbPath") : null);
        }
        if (item instanceof Cacheable) {
            builder.withRelativePath(((Cacheable) item).getRelativePath());
        }
        return Optional.ofNullable(builder.build());
    }

    static long getModifiedTimeInKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        // The first run of digits in the key is the modification time.
        String[] tokens = Pattern.compile(REG_EX).split(key);
        if (tokens.length == 0) {
            GalleryLog.debug(TAG, "can't resolve timeModifiedInfo:" + key);
            return -1;
        }
        String timeToken = tokens[0];
        if (timeToken.isEmpty()) {
            timeToken = tokens[1];
        }
        return Utils.parseLongSafely(timeToken, -1);
    }

    /**
     * Groups keys under their info string. The first key seen fixes the group's time, and later
     * keys are only appended, so their own times are ignored. Keys whose time cannot be parsed are
     * dropped.
     */
    static void putKeyWithTimeModified(String info, String key, String timeModifiedInfo, Map<String, KeyWithTimeModified> keyWithAuxiliaryInfoMap) {
        long timeModified = getModifiedTimeInKey(timeModifiedInfo);
        if (timeModified != -1 && keyWithAuxiliaryInfoMap != null) {
            if (keyWithAuxiliaryInfoMap.containsKey(info)) {
                keyWithAuxiliaryInfoMap.get(info).addKey(key);
                return;
            }
            keyWithAuxiliaryInfoMap.put(info, new KeyWithTimeModified(key, timeModified));
        }
    }

    /**
     * num must be at least 1, because substring(1) on an empty builder throws. For example, 3
     * gives "?,?,?".
     */
    static String getPlaceHolder(int num) {
        StringBuilder sb = new StringBuilder(num);
        for (int i = 0; i < num; i++) {
            sb.append(PLACEHOLDER);
        }
        return sb.substring(1);
    }

    static void batchDeleteKey(PhotoShareKvClearService service, List<InfoWithTimeModified> selection, Map<String, KeyWithTimeModified> selectedMap) {
        // Keys whose stored time no longer matches are stale; keys not in the selection are orphaned.
        for (InfoWithTimeModified info : selection) {
            // isRunnable is checked before each entry, so a stopped service halts mid-batch after
            // calling stopTasks.
            if (service.isRunnable()) {
                String key = info.getInfo();
                long expectedTimeModified = info.getTimeModified();
                KeyWithTimeModified keyWithTimeModified = selectedMap.get(key);
                if (keyWithTimeModified != null) {
                    if (expectedTimeModified != keyWithTimeModified.getTimeModified()) {
                        for (String delete : keyWithTimeModified.getKeyList()) {
                            KvWrapper.getInstance().delete(delete);
                        }
                    }
                    // Matched entries leave the map whether deleted or kept. The second loop
                    // therefore sees only keys absent from the selection. The caller's map is
                    // modified in place.
                    selectedMap.remove(key);
                }
            } else {
                service.stopTasks();
                break;
            }
        }
        for (KeyWithTimeModified keyWithTimeModified : selectedMap.values()) {
            if (service.isRunnable()) {
                for (String delete : keyWithTimeModified.getKeyList()) {
                    KvWrapper.getInstance().delete(delete);
                }
            } else {
                service.stopTasks();
                return;
            }
        }
    }

    static boolean isCustomKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return isCustomKey(key.split("\\|\\|"));
    }

    /**
     * A custom key needs at least six fields, relative path "dummy", and -1 for size, width,
     * height and start time. Unparsable numbers also count as -1 through the safe parsers.
     */
    static boolean isCustomKey(String[] split) {
        boolean isDummy = false;
        if (split == null || split.length < 6) {
            return false;
        }
        String relativePath = split[1];
        long fileSize = Utils.parseLongSafely(split[2], -1);
        int width = Utils.parseIntSafely(split[3], -1);
        int height = Utils.parseIntSafely(split[4], -1);
        int startTime = Utils.parseIntSafely(split[5], -1);
        if ("dummy".equals(relativePath) && fileSize == -1) {
            isDummy = true;
        }
        if (!isDummy) {
            return false;
        }
        if (width == -1 && height == -1 && startTime == -1) {
            return true;
        }
        return false;
    }

    static String parseField(String key, int index) {
        // This overload caps index at 5, while the array overload accepts any index within the
        // array once six fields exist. Both return "" for rejected input.
        if (TextUtils.isEmpty(key) || index < 0 || index >= 6) {
            return "";
        }
        String[] tmp = key.split("\\|\\|");
        if (tmp.length < 6) {
            return "";
        }
        return tmp[index];
    }

    static String parseField(String[] split, int index) {
        if (split == null || split.length < 6 || index < 0 || index >= split.length) {
            return "";
        }
        return split[index];
    }

    public static byte[] readAndDeleteCloudThumbnail(String filePath, KvParameter param) {
        if (TextUtils.isEmpty(filePath) || param == null) {
            return new byte[0];
        }
        try {
            // Rebuilds the parameter with the thumbnail size this path would use. The generated
            // key then matches the one stored for that path.
            Size thumbSize = calcThumbnailSizeByPath(param.oriWidth, param.oriHeight, filePath);
            KvParameter tmpParam = new KvParameter.Builder(param).withWidth(thumbSize.getWidth()).withHeight(thumbSize.getHeight()).build();
            String key = new MediaLibraryKeyGenerator().make(tmpParam);
            byte[] data = KvWrapper.getInstance().getBytes(key);
            int len = data.length;
            // With nothing stored, the file's own bytes are returned, and nothing is scheduled for
            // deletion.
            if (len <= 0) {
                return Files.readAllBytes(Paths.get(filePath));
            }
            KvWrapper.getInstance().deleteThumbnailAsync(filePath);
            String lcdPath = param.thumbnailPath;
            // True only when a thumbnail path is set and filePath lies under the photo-share LCD
            // folder. In that case the thumbnail path is also queued for asynchronous deletion.
            if (!(TextUtils.isEmpty(lcdPath) || !filePath.startsWith(PhotoShareUtils.getPhotoShareLcdPath()))) {
                KvWrapper.getInstance().deleteThumbnailAsync(lcdPath);
            }
            return data;
        } catch (FileNotFoundException e) {
            GalleryLog.error(TAG, "file not found");
            return new byte[0];
        } catch (IOException e) {
            GalleryLog.error(TAG, "failed to read file");
            return new byte[0];
        }
    }

    public static boolean hasValidData(MediaItem item) {
        if (item == null) {
            return false;
        }
        if (TextUtils.isEmpty(item.getFilePath())) {
            return false;
        }
        // The two cheap checks come first. The store is only queried with a generated key when
        // neither a file on disk nor a custom key exists.
        if (new File(item.getFilePath()).exists() || KvWrapper.getInstance().hasCustomKey(item.getFilePath())) {
            return true;
        }
        KvParameter param = generateParams(item, item.getFilePath()).orElse(null);
        // Without the media library enabled, the generated key is never consulted, and the result
        // is false.
        return KvFactory.isMediaLibraryEnabled() && KvWrapper.getInstance().has(new MediaLibraryKeyGenerator().make(param));
    }

    public static String garbleKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String[] split = key.split("\\|\\|");
        String relativePath = parseField(split, 1);
        // Custom keys produce an empty string rather than a garbled form.
        if (isCustomKey(split)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // Output reads "{garbled relative/name, size, width, height, startTime}". Fields of keys
        // with fewer than six parts come out empty.
        sb.append(LogUtils.garbleFilePath(relativePath + File.separator + parseField(split, 0)));
        sb.append(", ");
        sb.append(parseField(split, 2));
        sb.append(", ");
        sb.append(parseField(split, 3));
        sb.append(", ");
        sb.append(parseField(split, 4));
        sb.append(", ");
        sb.append(parseField(split, 5));
        sb.append("}");
        return sb.toString();
    }
}
