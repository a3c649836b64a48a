/*
 * Reads and edits the "HwMakerNote" EXIF attribute of an image file as a small tag directory. Call
 * parse first, which loads the attribute as raw bytes and decodes a header and a list of directory
 * entries. Then call getValues or setValue to read or write entry values, and save to write the
 * bytes back. Every entry shares the one byte array, so setValue changes the buffer in place and
 * nothing reaches the file until save. Only 16-bit labels and the two integer data types 4 and 9
 * are readable or writable.
 */
package com.huawei.gallery.util;

import android.media.ExifInterface;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class HwMakerNoteReader {
    private static final String TAG = LogTags.getMnoteDetailTag(HwMakerNoteReader.class
            .getSimpleName());
    private static final String ATTRIBUTE_HWMNOTE = "HwMakerNote";
    private static final int CONVERT_NUM = 0xFF;
    /**
     * Number of bytes in the attribute before the header block read by Tiff.
     */
    private static final int HWMAKERNOTE_HEAD_BYTE_COUNT = 8;
    private static final int HWMAKERNOTE_IFD_COUNT_BYTE_COUNT = 2;
    private static final int BIT_16 = 16;
    private static final int BIT_8 = 8;

    // Hwmakernote
    private Tiff mTiff;
    /**
     * Entries in file order. Lookups return the first entry with a matching label.
     */
    private DirEntry[] mIfd0 = null;
    private ExifInterface mExifInterface = null;
    /**
     * The same array every DirEntry writes into. save serialises it back.
     */
    private byte[] mBytes = null;

    /**
     * Returns false when the file cannot be opened, has no such attribute, or the bytes run out
     * while decoding. An unrecognised byte order still returns true, because all counts then read
     * as 0 and the entry list is empty.
     */
    public boolean parse(String fileName) {
        byte[] bytes;
        try {
            GalleryLog.debug(TAG, "try to open test file and do exif parse");
            mExifInterface = new ExifInterface(fileName);
            GalleryLog.debug(TAG, "open file and do exif successfully");
            String hwMakerNote = mExifInterface.getAttribute(ATTRIBUTE_HWMNOTE);
            if (hwMakerNote == null) {
                GalleryLog.debug(TAG, "hwmnote is null");
                return false;
            }
            // ISO-8859-1 maps each char to exactly one byte, which lets save rebuild the same
            // string from the edited bytes.
            bytes = hwMakerNote.getBytes(StandardCharsets.ISO_8859_1);
        } catch (UnsupportedEncodingException e) {
            bytes = null;
            GalleryLog.error(TAG, "get hwmnote error on encoding exception :" + e.getMessage());
        } catch (IOException e) {
            bytes = null;
            GalleryLog.error(TAG, "get hwmnote error on ioexception:" + e.getMessage());
        } catch (Throwable e) {
            bytes = null;
            GalleryLog.warning(TAG, "get hwmnote error:" + e.getMessage());
        }

        if ((bytes == null) || (bytes.length == 0)) {
            return false;
        }
        mBytes = bytes;
        boolean isOk = false;
        try {
            mTiff = new Tiff(bytes, HWMAKERNOTE_HEAD_BYTE_COUNT);
            // The directory starts after the header, at least eight bytes past it, even if the
            // stored offset is smaller or negative. Example: a stored offset of 8 gives 16, so the
            // entry count is read from bytes 16..17 and entries start at byte 18.
            int idfOff =
                    HWMAKERNOTE_HEAD_BYTE_COUNT + Math.max(Tiff.byteCount(), mTiff.mIdfOffset);
            int dirCount = convertFromBytes(mTiff.mByteOrder, idfOff,
                    HWMAKERNOTE_IFD_COUNT_BYTE_COUNT, bytes);
            int dirOffset = idfOff + HWMAKERNOTE_IFD_COUNT_BYTE_COUNT;
            mIfd0 = new DirEntry[dirCount];
            for (int i = 0; i < dirCount; ++i) {
                DirEntry dir = new DirEntry(bytes, dirOffset, mTiff.mByteOrder);
                mIfd0[i] = dir;
                // Entries sit back to back, each as long as its fixed fields plus its inline
                // value.
                dirOffset += dir.byteCount();
            }
            isOk = true;
        } catch (ArrayIndexOutOfBoundsException e) {
            GalleryLog.error(TAG, "parse hwmnote error on ArrayIndexOutOfBounds exception :"
                    + e.getMessage());
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "parse hwmnote error on IllegalArgument exception :"
                    + e.getMessage());
        }
        return isOk;
    }

    /**
     * The low 16 bits of tag give the label. Any tag with higher bits set, such as 0x00010002,
     * returns null. Returns an Integer only for entries of type 4 or 9, otherwise null.
     */
    public Object getValues(int tag) {
        if ((mIfd0 == null) || (mTiff == null)) {
            return null;
        }
        int label = 0xFFFF & tag;
        int type = tag >> BIT_16;
        if (type != 0) {
            return null;
        }
        for (DirEntry dir : mIfd0) {
            if (dir != null) {
                if (dir.mLabel == label) {
                    return dir.getValue(mTiff.mByteOrder);
                }
            }
        }
        return null;
    }

    /**
     * Writes an Integer into the matching entry's bytes in the shared buffer. It returns false for
     * a null value, unparsed data, tags above 16 bits, no matching label, or an unsupported type.
     */
    public boolean setValue(int tag, Object value) {
        if ((value == null) || (mIfd0 == null) || (mTiff == null)) {
            return false;
        }
        int label = 0xFFFF & tag;
        int type = tag >> BIT_16;
        if (type != 0) {
            return false;
        }
        for (DirEntry dir : mIfd0) {
            if (dir != null) {
                if (dir.mLabel == label) {
                    return dir.setValue(value, mTiff.mByteOrder);
                }
            }
        }
        return false;
    }

    /**
     * Returns false unless parse has loaded both the EXIF handle and the bytes. Otherwise it
     * replaces the attribute and rewrites the file through ExifInterface.
     */
    public boolean save() {
        try {
            if (mExifInterface != null) {
                if (mBytes != null) {
                    mExifInterface.setAttribute(ATTRIBUTE_HWMNOTE,
                            new String(mBytes, StandardCharsets.ISO_8859_1));
                    mExifInterface.saveAttributes();
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (IOException e) {
            GalleryLog.error(TAG, "save hwmnote error on IOException :" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Reads length bytes from index as an unsigned integer. For "7373" the first byte is least
     * significant, and for "7777" the first byte is most significant. Example: bytes 0x12, 0x34
     * give 0x3412 and 0x1234 respectively. Any other order string gives 0.
     */
    private static int convertFromBytes(
            String byteOrder, int index, int length, byte[] data) {
        int result = 0;
        if (!byteOrder.equals("7777")) {
            if (byteOrder.equals("7373")) {
                for (int idx = index; idx < index + length; ++idx) {
                    result += (CONVERT_NUM & data[idx]) << ((idx - index) * BIT_8);
                }
            } else {
                GalleryLog.debug(TAG, "convertFromBytes : byteOrder invalid");
            }
        } else {
            for (int idx = index; idx < index + length; ++idx) {
                result += ((CONVERT_NUM & data[idx]) << (((index + length - 1) - idx) * BIT_8));
            }
        }
        return result;
    }

    /**
     * Inverse of convertFromBytes, keeping only the low length bytes of value. For example,
     * writing 0x12345 into 2 bytes stores 0x2345. An unknown order string leaves data unchanged.
     */
    private static void convertToBytes(
            int value, String byteOrder, int index, int length, byte[] data) {
        byte[] tmpData = new byte[length];
        int idx;
        if (!byteOrder.equals("7777")) {
            if (byteOrder.equals("7373")) {
                for (idx = 0; idx < length; ++idx) {
                    tmpData[idx] = (byte) ((value >> (idx * BIT_8)) & CONVERT_NUM);
                }
            } else {
                GalleryLog.debug(TAG, "convertToBytes : byteOrder invalid");
                return;
            }
        } else {
            for (idx = length - 1; idx >= 0; --idx) {
                tmpData[idx] = (byte) ((value >> (((length - 1) - idx) * BIT_8)) & CONVERT_NUM);
            }
        }
        System.arraycopy(tmpData, 0, data, index, length);
    }

    /**
     * One directory entry: a 2-byte label, a 2-byte type and a 4-byte count, followed by the value
     * inline. The entry reads and writes straight into the shared buffer.
     */
    private static class DirEntry {
        private static final int LABEL_BYTE_COUNT = 2;
        private static final int DATA_TYPE_BYTE_COUNT = 2;
        private static final int COMPONENT_COUNT_BYTE_COUNT = 4;

        private static final int TYPE_UNSIGNED_LONG = 4;
        private static final int TYPE_SIGNED_LONG = 9;
        /**
         * Maps a data-type code to the value width in bytes that is read and skipped. Codes not
         * listed fall back to 1.
         */
        private static final HashMap<Integer, Integer> DATA_TYPE_MAP = new HashMap();

        private int mLabel;
        private int mDataType;
        private int mValueByteCount = 1;
        private int mValueStartIndex;
        private byte[] mBytes;

        static {
            DATA_TYPE_MAP.put(1, 1);
            DATA_TYPE_MAP.put(2, 1);
            DATA_TYPE_MAP.put(3, 2);
            DATA_TYPE_MAP.put(4, 4);
            DATA_TYPE_MAP.put(5, 8);
            DATA_TYPE_MAP.put(6, 1);
            DATA_TYPE_MAP.put(7, 1);
            DATA_TYPE_MAP.put(8, 2);
            DATA_TYPE_MAP.put(9, 4);
            DATA_TYPE_MAP.put(10, 8);
            DATA_TYPE_MAP.put(11, 4);
            DATA_TYPE_MAP.put(12, 8);
        }

        /**
         * Example: an entry at byte 18 takes its label from 18..19 and its type from 20..21, and
         * its value starts at 26. Type 4 gives a 4-byte value, so the next entry begins at 30.
         */
        DirEntry(byte[] bytes, int index, String byteOrder) {
            mBytes = bytes;
            mLabel = HwMakerNoteReader.convertFromBytes(byteOrder, index, LABEL_BYTE_COUNT, bytes);
            index += LABEL_BYTE_COUNT;
            mDataType = HwMakerNoteReader.convertFromBytes(byteOrder, index, DATA_TYPE_BYTE_COUNT, bytes);
            index += DATA_TYPE_BYTE_COUNT;
            // the component count is read but not kept
            HwMakerNoteReader.convertFromBytes(byteOrder, index, COMPONENT_COUNT_BYTE_COUNT, bytes);
            mValueByteCount = DATA_TYPE_MAP.getOrDefault(mDataType, 1);
            mValueStartIndex = index + COMPONENT_COUNT_BYTE_COUNT;
        }

        /**
         * Fixed 8 bytes plus the value width, for example 12 for type 4.
         */
        int byteCount() {
            return LABEL_BYTE_COUNT + DATA_TYPE_BYTE_COUNT + COMPONENT_COUNT_BYTE_COUNT
                    + mValueByteCount;
        }

        /**
         * Bytes past the end of the buffer give null rather than an exception.
         */
        Object getValue(String byteOrder) {
            try {
                if ((mDataType == TYPE_UNSIGNED_LONG) || (mDataType == TYPE_SIGNED_LONG)) {
                    return HwMakerNoteReader.convertFromBytes(byteOrder, mValueStartIndex,
                            mValueByteCount, mBytes);
                } else {
                    GalleryLog.debug(TAG, "DirEntry.getValue() : other data type");
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                GalleryLog.debug(TAG, "DirEntry.getValue() : ArrayIndexOutOfBoundsException");
            }
            return null;
        }

        /**
         * Only an Integer is written, and only for type 4 or 9. Anything else returns false and
         * leaves the buffer untouched.
         */
        boolean setValue(Object value, String byteOrder) {
            try {
                if ((mDataType == TYPE_UNSIGNED_LONG) || (mDataType == TYPE_SIGNED_LONG)) {
                    if (value instanceof Integer) {
                        HwMakerNoteReader.convertToBytes((int) value, byteOrder, mValueStartIndex,
                                mValueByteCount, mBytes);
                        return true;
                    }
                } else {
                    GalleryLog.debug(TAG, "DirEntry.setValue() : other data type");
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                GalleryLog.debug(TAG, "DirEntry.setValue() : ArrayIndexOutOfBoundsException");
            }
            return false;
        }
    }

    /**
     * Header block found right after the leading bytes. It holds the byte order and the directory
     * offset.
     */
    private static class Tiff {
        private static final int LABEL_BYTE_COUNT = 2;
        private static final int BYTEORDER_BYTE_COUNT = 2;
        private static final int IFD_OFFSET_BYTE_COUNT = 4;

        private static final String BYTEORDER_DESC = "7373";
        private static final String BYTEORDER_ASC = "7777";

        private String mByteOrder = "";
        private int mIdfOffset;

        /**
         * The order string is the decimal values of the two bytes at tiffBegin joined together.
         * Two bytes are skipped after them, and the 4-byte offset is read from tiffBegin + 4 (byte
         * 12 for a start of 8).
         */
        Tiff(byte[] tiffData, int tiffBegin) {
            StringBuilder stringBuilder =  new StringBuilder();
            for (int i = tiffBegin; i < tiffBegin + BYTEORDER_BYTE_COUNT; i++) {
                stringBuilder.append(tiffData[i]);
            }

            mByteOrder = stringBuilder.toString();
            int idfOffset = tiffBegin + LABEL_BYTE_COUNT + BYTEORDER_BYTE_COUNT;
            mIdfOffset = convertFromBytes(mByteOrder, idfOffset, IFD_OFFSET_BYTE_COUNT, tiffData);
        }

        /**
         * The header is 8 bytes, which is also the smallest directory offset parse allows.
         */
        private static int byteCount() {
            return LABEL_BYTE_COUNT + BYTEORDER_BYTE_COUNT + IFD_OFFSET_BYTE_COUNT;
        }
    }
}
