package com.huawei.gallery.livephoto;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads the parts of a live photo file. The file is the still JPEG, then the embedded MP4 video,
 * then the ext info: a block of EXT_INFO_LENGTH bytes at the very end, big-endian:
 * <pre>
 *   0  "LIVE"          magic
 *   4  long            offset of the video in the file
 *   12 int             number of the video frame that the still image shows
 *   16 int             start of the preview played on a long press, in ms
 *   20 int             length of that preview, in ms
 *   24 int             flags: FLAG_CINEMAGRAPH, FLAG_MTK_HD
 * </pre>
 * The video runs from its offset up to the ext info. A file without ext info is read as a still
 * JPEG followed directly by an MP4 whose first box is "ftyp"; it has no preview and no flags.
 */
public final class LiveUtils {
    private static final String TAG = LogTags.getLivePhotoTag("LiveUtils");

    private static final byte[] MAGIC = "LIVE".getBytes(StandardCharsets.US_ASCII);

    private static final int EXT_INFO_LENGTH = 28;

    private static final int OFFSET_VIDEO = 4;

    private static final int OFFSET_FRAME_NUM = 12;

    private static final int OFFSET_PLAY_START = 16;

    private static final int OFFSET_PLAY_TIME = 20;

    private static final int OFFSET_FLAGS = 24;

    /**
     * The flag of a moving picture (cinemagraph) rather than a live photo.
     */
    private static final int FLAG_CINEMAGRAPH = 1;

    /**
     * The flag of an HD live photo of a MediaTek camera, whose video this player does not play.
     */
    private static final int FLAG_MTK_HD = 2;

    private static final byte[] FTYP = "ftyp".getBytes(StandardCharsets.US_ASCII);

    private static final int BOX_HEADER_SIZE = 4;

    private static final int SCAN_BUFFER_SIZE = 64 * 1024;

    private LiveUtils() {
    }

    /**
     * The length of the ext info block at the end of a live photo file.
     */
    public static int getExtInfoLength() {
        return EXT_INFO_LENGTH;
    }

    /**
     * The offset and the length of the embedded video, as {offset, length}; {-1, 0} when the file
     * holds no video.
     */
    public static long[] getVideoOffset(String path) {
        long[] result = {-1L, 0L};
        if (path == null) {
            return result;
        }
        try (RandomAccessFile file = new RandomAccessFile(new File(path), "r")) {
            long fileLength = file.length();
            ByteBuffer extInfo = readExtInfo(file);
            if (extInfo != null) {
                long offset = extInfo.getLong(OFFSET_VIDEO);
                long length = fileLength - EXT_INFO_LENGTH - offset;
                if (offset > 0 && length > 0) {
                    result[0] = offset;
                    result[1] = length;
                }
                return result;
            }
            long offset = findVideoStart(file);
            if (offset > 0) {
                result[0] = offset;
                result[1] = fileLength - offset;
            }
        } catch (IOException e) {
            GalleryLog.warning(TAG, "getVideoOffset failed: " + e.getMessage());
        }
        return result;
    }

    /**
     * The preview played on a long press, as {start, length} in ms; null when the file has no ext
     * info.
     */
    public static int[] readPlayInfo(String path) {
        ByteBuffer extInfo = readExtInfo(path);
        if (extInfo == null) {
            return null;
        }
        return new int[] {extInfo.getInt(OFFSET_PLAY_START), extInfo.getInt(OFFSET_PLAY_TIME)};
    }

    /**
     * The number of the video frame that the still image shows; -1 when unknown.
     */
    public static int getFrameNum(String path) {
        ByteBuffer extInfo = readExtInfo(path);
        return extInfo == null ? -1 : extInfo.getInt(OFFSET_FRAME_NUM);
    }

    public static boolean isCinemaGraph(String path) {
        return hasFlag(path, FLAG_CINEMAGRAPH);
    }

    public static boolean isMtkHdLivePhoto(String path) {
        return hasFlag(path, FLAG_MTK_HD);
    }

    private static boolean hasFlag(String path, int flag) {
        ByteBuffer extInfo = readExtInfo(path);
        return extInfo != null && (extInfo.getInt(OFFSET_FLAGS) & flag) != 0;
    }

    private static ByteBuffer readExtInfo(String path) {
        if (path == null) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(new File(path), "r")) {
            return readExtInfo(file);
        } catch (IOException e) {
            GalleryLog.warning(TAG, "readExtInfo failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The ext info at the end of the file, or null when the file does not end with one.
     */
    private static ByteBuffer readExtInfo(RandomAccessFile file) throws IOException {
        long fileLength = file.length();
        if (fileLength < EXT_INFO_LENGTH) {
            return null;
        }
        byte[] block = new byte[EXT_INFO_LENGTH];
        file.seek(fileLength - EXT_INFO_LENGTH);
        file.readFully(block);
        for (int i = 0; i < MAGIC.length; i++) {
            if (block[i] != MAGIC[i]) {
                return null;
            }
        }
        return ByteBuffer.wrap(block);
    }

    /**
     * Where the MP4 starts: the size field before the first "ftyp" after the JPEG's end-of-image
     * marker; -1 when there is none.
     */
    private static long findVideoStart(RandomAccessFile file) throws IOException {
        byte[] buffer = new byte[SCAN_BUFFER_SIZE];
        long position = 0;
        boolean isAfterImage = false;
        int previous = -1;
        file.seek(0);
        int read;
        while ((read = file.read(buffer)) > 0) {
            for (int i = 0; i < read; i++) {
                int current = buffer[i] & 0xFF;
                if (!isAfterImage) {
                    // 0xFFD9 ends the JPEG.
                    isAfterImage = previous == 0xFF && current == 0xD9;
                } else if (matchesFtyp(buffer, i, read) && position + i >= BOX_HEADER_SIZE) {
                    return position + i - BOX_HEADER_SIZE;
                }
                previous = current;
            }
            // Keeps a few bytes so a "ftyp" across two reads is still found.
            long next = position + read - FTYP.length;
            if (read < FTYP.length || next <= position) {
                break;
            }
            position = next;
            file.seek(position);
        }
        return -1L;
    }

    private static boolean matchesFtyp(byte[] buffer, int start, int length) {
        if (start + FTYP.length > length) {
            return false;
        }
        for (int i = 0; i < FTYP.length; i++) {
            if (buffer[start + i] != FTYP[i]) {
                return false;
            }
        }
        return true;
    }
}
