package com.android.gallery3d.exif;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

/**
 * Reads the EXIF tags of a JPEG (or any image the platform reader knows) and writes them again
 * into a new JPEG. A tag constant holds the IFD in its upper 16 bits and the tag id in the lower
 * 16 bits. Reading and writing go through the platform's {@link android.media.ExifInterface}.
 */
public class ExifInterface {
    private static final String TAG = LogTags.getAppTag("ExifInterface");

    private static final int IFD_TYPE_0 = 0;
    private static final int IFD_TYPE_EXIF = 2;

    private static final short TYPE_ASCII = 2;
    private static final short TYPE_UNSIGNED_SHORT = 3;
    private static final short TYPE_UNSIGNED_RATIONAL = 5;

    public static final int TAG_IMAGE_DESCRIPTION = defineTag(IFD_TYPE_0, (short) 0x010E);
    public static final int TAG_ORIENTATION = defineTag(IFD_TYPE_0, (short) 0x0112);
    public static final int TAG_ISO_SPEED_RATINGS = defineTag(IFD_TYPE_EXIF, (short) 0x8827);
    public static final int TAG_MAKER_NOTE = defineTag(IFD_TYPE_EXIF, (short) 0x927C);

    private static final int ORIENTATION_TOP_LEFT = 1;
    private static final int ORIENTATION_BOTTOM_RIGHT = 3;
    private static final int ORIENTATION_RIGHT_TOP = 6;
    private static final int ORIENTATION_LEFT_BOTTOM = 8;
    private static final int DEGREES_90 = 90;
    private static final int DEGREES_180 = 180;
    private static final int DEGREES_270 = 270;
    private static final int DEGREES_360 = 360;

    /** The tags this class reads and carries into written files: tag constant to its name and type. */
    private static final Map<Integer, TagInfo> TAG_INFOS = new LinkedHashMap<>();

    static {
        addTagInfo(TAG_IMAGE_DESCRIPTION, android.media.ExifInterface.TAG_IMAGE_DESCRIPTION, TYPE_ASCII);
        addTagInfo(defineTag(IFD_TYPE_0, (short) 0x010F), android.media.ExifInterface.TAG_MAKE, TYPE_ASCII);
        addTagInfo(defineTag(IFD_TYPE_0, (short) 0x0110), android.media.ExifInterface.TAG_MODEL, TYPE_ASCII);
        addTagInfo(TAG_ORIENTATION, android.media.ExifInterface.TAG_ORIENTATION, TYPE_UNSIGNED_SHORT);
        addTagInfo(defineTag(IFD_TYPE_0, (short) 0x0132), android.media.ExifInterface.TAG_DATETIME, TYPE_ASCII);
        addTagInfo(defineTag(IFD_TYPE_EXIF, (short) 0x829A), android.media.ExifInterface.TAG_EXPOSURE_TIME,
                TYPE_UNSIGNED_RATIONAL);
        addTagInfo(defineTag(IFD_TYPE_EXIF, (short) 0x829D), android.media.ExifInterface.TAG_F_NUMBER,
                TYPE_UNSIGNED_RATIONAL);
        addTagInfo(TAG_ISO_SPEED_RATINGS, android.media.ExifInterface.TAG_ISO_SPEED_RATINGS, TYPE_UNSIGNED_SHORT);
        addTagInfo(defineTag(IFD_TYPE_EXIF, (short) 0x9003), android.media.ExifInterface.TAG_DATETIME_ORIGINAL,
                TYPE_ASCII);
        addTagInfo(defineTag(IFD_TYPE_EXIF, (short) 0x9209), android.media.ExifInterface.TAG_FLASH,
                TYPE_UNSIGNED_SHORT);
        addTagInfo(defineTag(IFD_TYPE_EXIF, (short) 0x920A), android.media.ExifInterface.TAG_FOCAL_LENGTH,
                TYPE_UNSIGNED_RATIONAL);
        addTagInfo(TAG_MAKER_NOTE, android.media.ExifInterface.TAG_MAKER_NOTE, ExifTag.TYPE_UNDEFINED);
    }

    private final Map<Integer, ExifTag> mTags = new LinkedHashMap<>();
    private byte[] mThumbnail;

    private static final class TagInfo {
        private final String mName;
        private final short mType;

        private TagInfo(String name, short type) {
            mName = name;
            mType = type;
        }
    }

    private static void addTagInfo(int tag, String name, short type) {
        TAG_INFOS.put(tag, new TagInfo(name, type));
    }

    private static int defineTag(int ifd, short tagId) {
        return (tagId & 0xffff) | (ifd << 16);
    }

    /**
     * Returns the tag id (lower 16 bits) of a tag constant.
     */
    public static short getTrueTagKey(int tag) {
        return (short) tag;
    }

    private static int getTrueIfd(int tag) {
        return tag >>> 16;
    }

    /**
     * Maps an EXIF orientation value to clockwise degrees: 6 is 90, 3 is 180, 8 is 270, anything
     * else 0.
     */
    public static int getRotationForOrientationValue(short orientation) {
        switch (orientation) {
            case ORIENTATION_RIGHT_TOP:
                return DEGREES_90;
            case ORIENTATION_BOTTOM_RIGHT:
                return DEGREES_180;
            case ORIENTATION_LEFT_BOTTOM:
                return DEGREES_270;
            default:
                return 0;
        }
    }

    /**
     * Maps degrees (any value, negative ones included) to the EXIF orientation value of the
     * nearest lower quarter turn.
     */
    public static short getOrientationValueForRotation(int degrees) {
        int normalized = degrees % DEGREES_360;
        if (normalized < 0) {
            normalized += DEGREES_360;
        }
        if (normalized < DEGREES_90) {
            return ORIENTATION_TOP_LEFT;
        } else if (normalized < DEGREES_180) {
            return ORIENTATION_RIGHT_TOP;
        } else if (normalized < DEGREES_270) {
            return ORIENTATION_BOTTOM_RIGHT;
        } else {
            return ORIENTATION_LEFT_BOTTOM;
        }
    }

    /**
     * Reads the tags and the thumbnail of the stream, replacing what was read before. The stream
     * is not closed.
     */
    public void readExif(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        mTags.clear();
        mThumbnail = null;
        android.media.ExifInterface exif = new android.media.ExifInterface(inputStream);
        for (Map.Entry<Integer, TagInfo> entry : TAG_INFOS.entrySet()) {
            String value = exif.getAttribute(entry.getValue().mName);
            if (value == null) {
                continue;
            }
            int tag = entry.getKey();
            ExifTag exifTag = new ExifTag(getTrueTagKey(tag), entry.getValue().mType, 0, getTrueIfd(tag), false);
            exifTag.setValue(value);
            mTags.put(tag, exifTag);
        }
        mThumbnail = exif.getThumbnail();
    }

    public void readExif(byte[] jpeg) throws IOException {
        readExif(new ByteArrayInputStream(jpeg));
    }

    /**
     * Reads the file at the path.
     *
     * @throws FileNotFoundException if the file can't be opened
     */
    public void readExif(String inFileName) throws IOException {
        if (inFileName == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        try (InputStream is = new BufferedInputStream(new FileInputStream(inFileName))) {
            readExif(is);
        }
    }

    public Optional<ExifTag> getTag(int tagId) {
        return Optional.ofNullable(mTags.get(tagId));
    }

    public OptionalInt getTagIntValue(int tagId) {
        ExifTag tag = mTags.get(tagId);
        if (tag == null || !tag.hasValue()) {
            return OptionalInt.empty();
        }
        int value = tag.getValueAsInt(Integer.MIN_VALUE);
        return value == Integer.MIN_VALUE ? OptionalInt.empty() : OptionalInt.of(value);
    }

    /**
     * Returns the compressed thumbnail that was read, or null.
     */
    public byte[] getThumbnail() {
        return mThumbnail;
    }

    public void removeCompressedThumbnail() {
        mThumbnail = null;
    }

    /**
     * Returns a stream that writes a JPEG to the file; when it is closed, the tags read into this
     * object are written into the file.
     *
     * @throws FileNotFoundException if the file can't be created
     */
    public OutputStream getExifWriterStream(String exifOutFileName) throws FileNotFoundException {
        if (exifOutFileName == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        return new ExifWriterStream(exifOutFileName);
    }

    private final class ExifWriterStream extends FilterOutputStream {
        private final String mPath;
        private boolean mIsClosed;

        private ExifWriterStream(String path) throws FileNotFoundException {
            super(new FileOutputStream(path));
            mPath = path;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
        }

        @Override
        public void close() throws IOException {
            if (mIsClosed) {
                return;
            }
            mIsClosed = true;
            super.close();
            android.media.ExifInterface exif = new android.media.ExifInterface(mPath);
            boolean hasTags = false;
            for (Map.Entry<Integer, ExifTag> entry : mTags.entrySet()) {
                TagInfo info = TAG_INFOS.get(entry.getKey());
                String value = entry.getValue().getValueAsString().orElse(null);
                // Undefined bytes can't go back through the platform's text form.
                if (info == null || value == null || info.mType == ExifTag.TYPE_UNDEFINED) {
                    continue;
                }
                exif.setAttribute(info.mName, value);
                hasTags = true;
            }
            if (hasTags) {
                exif.saveAttributes();
                GalleryLog.debug(TAG, "exif tags written: " + mTags.size());
            }
        }
    }
}
