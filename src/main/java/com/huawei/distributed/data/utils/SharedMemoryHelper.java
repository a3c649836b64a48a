/*
 * Serializes strings, byte arrays and key-value entries into a memory region created with
 * android.os.SharedMemory, as length-prefixed records that the static read methods parse back.
 * Each instance creates and maps its own region; write calls append at the buffer's current
 * position. The read methods take any ByteBuffer and consume the same layout in the same order.
 * The getBytesSize methods count the exact bytes of each layout, and isLarge classifies such a
 * count against two thresholds.
 */
package com.huawei.distributed.data.utils;

import android.os.SharedMemory;
import android.system.ErrnoException;

import com.huawei.distributed.data.kvstore.common.Entry;
import com.huawei.distributed.data.kvstore.common.KvStoreErrorCode;
import com.huawei.distributed.data.kvstore.common.KvStoreException;
import com.huawei.distributed.data.kvstore.common.Value;
import com.huawei.distributed.data.utils.log.RSLog;

import java.io.UnsupportedEncodingException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SharedMemoryHelper {
    private static final String CHARSET_NAME = StandardCharsets.UTF_8.name();
    /**
     * 819200 bytes is 800 KiB, the size above which isLarge reports true.
     */
    private static final int MEMORY_LOWER_THRESHOLD = 819200;
    /**
     * 268435456 bytes is 256 MiB, the largest size isLarge accepts.
     */
    private static final int MEMORY_UPPER_THRESHOLD = 268435456;
    private static final String TAG = "SharedMemoryHelper";
    private ByteBuffer byteBuffer = null;
    private SharedMemory sharedMemory = null;

    /**
     * If create fails, the ErrnoException is logged and both fields stay null; if mapping fails,
     * the region exists but the buffer stays null. Setting position 0 starts the first write at
     * the beginning of the region.
     */
    public SharedMemoryHelper(String memoryName, int memorySize) {
        try {
            this.sharedMemory = SharedMemory.create(memoryName, memorySize);
            this.byteBuffer = this.sharedMemory.mapReadWrite();
            this.byteBuffer.position(0);
        } catch (ErrnoException e) {
            RSLog.e(TAG, "getSharedMemory failed: " + e.getMessage());
        }
    }

    public SharedMemoryHelper(int memorySize) {
        this("HwDDMP", memorySize);
    }

    public SharedMemory getSharedMemory() {
        return this.sharedMemory;
    }

    /**
     * Unmaps the buffer before closing the region, and does nothing when creation failed; finalize
     * also runs it.
     */
    public void releaseMemory() {
        SharedMemory currentMemory = this.sharedMemory;
        if (currentMemory != null) {
            ByteBuffer currentBuffer = this.byteBuffer;
            if (currentBuffer != null) {
                SharedMemory.unmap(currentBuffer);
            }
            this.sharedMemory.close();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            RSLog.d(TAG, "finalize release shareMemory");
            releaseMemory();
        } catch (Exception e) {
            RSLog.e(TAG, "finalize Exception");
        } finally {
            super.finalize();
        }
    }

    /**
     * A string record is a 4-byte int holding the UTF-8 byte length, followed by those bytes.
     * "héllo" has 5 characters but 6 bytes, so it takes 10 bytes. On overflow the method returns
     * false, and the length prefix may already be in the buffer.
     */
    public boolean writeString(String value) {
        if (value == null) {
            RSLog.e(TAG, "writeString value is null");
            return false;
        }
        try {
            this.byteBuffer.putInt(value.getBytes(StandardCharsets.UTF_8).length);
            this.byteBuffer.put(value.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (BufferOverflowException e) {
            RSLog.e(TAG, "writeString exception: " + e.getMessage());
            return false;
        }
    }

    public boolean writeByteArray(byte[] value) {
        if (value == null) {
            RSLog.e(TAG, "writeByteArray value is null");
            return false;
        }
        try {
            this.byteBuffer.putInt(value.length);
            this.byteBuffer.put(value);
            return true;
        } catch (BufferOverflowException e) {
            RSLog.e(TAG, "writeByteArray exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * An overflow in any field returns false, possibly after earlier fields of the entry were
     * written.
     */
    public boolean writeEntry(Entry entry) {
        if (entry == null) {
            RSLog.e(TAG, "writeEntry entry is null");
            return false;
        }
        try {
            writeEntryToByteBuffer(entry);
            return true;
        } catch (BufferOverflowException e) {
            RSLog.e(TAG, "writeEntry exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * The int count comes first, then each entry, which is exactly the order readEntryList
     * expects.
     */
    public boolean writeEntryList(List<Entry> entryList) {
        if (entryList == null) {
            RSLog.e(TAG, "writeEntryList entries is null");
            return false;
        }
        try {
            int size = entryList.size();
            this.byteBuffer.putInt(size);
            for (int i = 0; i < size; i++) {
                writeEntryToByteBuffer(entryList.get(i));
            }
            return true;
        } catch (BufferOverflowException e) {
            RSLog.e(TAG, "writeEntryList exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * An entry is laid out as: int key length, key bytes, one type byte, int value length, value
     * bytes. That gives the 9 bytes of overhead that byteSumOfEntry counts. For example, key "k"
     * with a 3-byte value takes 4+1+1+4+3 = 13 bytes.
     */
    private void writeEntryToByteBuffer(Entry entry) {
        String key = entry.getKey();
        Value entryValue = entry.getValue();
        int keyByteLen = key.getBytes(StandardCharsets.UTF_8).length;
        this.byteBuffer.putInt(keyByteLen);
        this.byteBuffer.put(key.getBytes(StandardCharsets.UTF_8));
        this.byteBuffer.put(entryValue.getType());
        int valueByteLen = entryValue.getValue().length;
        this.byteBuffer.putInt(valueByteLen);
        this.byteBuffer.put(entryValue.getValue());
    }

    /**
     * Reads a record in the writeString layout from the current position and leaves the position
     * after it. Returns null when fewer bytes remain than the prefix announces.
     */
    public static String readString(ByteBuffer byteBuf) {
        try {
            int lenByteNum = byteBuf.getInt();
            byte[] strByte = new byte[lenByteNum];
            byteBuf.get(strByte, 0, lenByteNum);
            return new String(strByte, CHARSET_NAME);
        } catch (UnsupportedEncodingException | BufferUnderflowException | IndexOutOfBoundsException e) {
            RSLog.e(TAG, "readString exception: " + e.getMessage());
            return null;
        }
    }

    public static byte[] readByteArray(ByteBuffer byteBuf) {
        try {
            int lenByteNum = byteBuf.getInt();
            byte[] byteList = new byte[lenByteNum];
            byteBuf.get(byteList, 0, lenByteNum);
            return byteList;
        } catch (BufferUnderflowException | IndexOutOfBoundsException e) {
            RSLog.e(TAG, "readByteArray exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the fields in the order writeEntryToByteBuffer wrote them, and a short read returns
     * null.
     */
    public static Entry readEntry(ByteBuffer byteBuf) {
        try {
            int keyByteNum = byteBuf.getInt();
            byte[] keyByte = new byte[keyByteNum];
            byteBuf.get(keyByte, 0, keyByteNum);
            String key = new String(keyByte, CHARSET_NAME);
            byte type = byteBuf.get();
            int valueByteNum = byteBuf.getInt();
            byte[] valueByte = new byte[valueByteNum];
            byteBuf.get(valueByte, 0, valueByteNum);
            return new Entry(key, new Value(type, valueByte));
        } catch (UnsupportedEncodingException | BufferUnderflowException | IndexOutOfBoundsException e) {
            RSLog.e(TAG, "readEntry exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the int count, then that many entries through readEntry.
     */
    public static List<Entry> readEntryList(ByteBuffer byteBuf) {
        try {
            List<Entry> entryList = new ArrayList<>();
            int listSize = byteBuf.getInt();
            for (int i = 0; i < listSize; i++) {
                entryList.add(readEntry(byteBuf));
            }
            return entryList;
        } catch (BufferUnderflowException e) {
            RSLog.e(TAG, "readEntryList exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * The result includes the 4-byte length prefix, so "abc" gives 7; null gives 0.
     */
    public static int getBytesSize(String value) {
        try {
            if (value == null) {
                RSLog.e(TAG, "getBytes value is null");
                return 0;
            }
            return value.getBytes(CHARSET_NAME).length + 4;
        } catch (UnsupportedEncodingException e) {
            RSLog.e(TAG, "isMoreThanThreshold exception: " + e.getMessage());
            return 0;
        }
    }

    public static int getBytesSize(byte[] value) {
        if (value == null) {
            RSLog.e(TAG, "getBytes value is null");
            return 0;
        }
        return value.length + 4;
    }

    public static int getBytesSize(Entry entry) {
        if (entry == null) {
            RSLog.e(TAG, "getBytes entry is null");
            return 0;
        }
        return byteSumOfEntry(entry);
    }

    /**
     * The sum starts at 4 for the count prefix, so an empty list is 4 bytes.
     */
    public static int getBytesSize(List<Entry> entries) {
        int bytesSum = 4;
        for (Entry entry : entries) {
            bytesSum += byteSumOfEntry(entry);
        }
        return bytesSum;
    }

    /**
     * Three lists counted separately, each with its own 4-byte count.
     */
    public static int getBytesSize(List<Entry> entries, List<Entry> entries1, List<Entry> entries2) {
        return getBytesSize(entries) + getBytesSize(entries1) + getBytesSize(entries2);
    }

    /**
     * Two payloads with two 4-byte prefixes; the string is measured after trim().
     */
    public static int getBytesSize(String str, byte[] queryStr) {
        return str.trim().getBytes(StandardCharsets.UTF_8).length + queryStr.length + 8;
    }

    private static int byteSumOfEntry(Entry entry) {
        return entry.getKey().getBytes(StandardCharsets.UTF_8).length + entry.getValue().getValue().length + 9;
    }

    /**
     * Throws KvStoreException with DATA_TOO_LARGE for negative sizes or sizes above 256 MiB,
     * returns true above 800 KiB, and false otherwise. For example, 819200 gives false, 819201
     * gives true and 268435457 throws.
     */
    public static boolean isLarge(int comLenByte) {
        if (comLenByte < 0 || comLenByte > MEMORY_UPPER_THRESHOLD) {
            throw new KvStoreException(KvStoreErrorCode.DATA_TOO_LARGE, "data size is invalid");
        } else if (comLenByte > MEMORY_LOWER_THRESHOLD) {
            return true;
        } else {
            return false;
        }
    }
}
