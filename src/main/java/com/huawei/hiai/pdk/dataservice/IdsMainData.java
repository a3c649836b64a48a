/*
 * Carries one data-service record across a Binder call as a Parcelable. The record holds a data
 * type string, a string-to-string key map and three nested parcelable parts, all written and read
 * back in one fixed order. Long values move through anonymous shared memory. On the sender,
 * setValue writes the UTF-8 bytes to a MemoryFile, and the parcel carries a duplicated descriptor
 * plus a callback binder. On the receiver, the first getValue reads the bytes back and calls that
 * binder so the sender closes its memory. Every Parcel constructor must read fields in exactly the
 * order its matching writeToParcel writes them.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 数据服务主数据类
 * 包括四级键值以及配置信息
 */
public class IdsMainData implements Parcelable {
    private String mDataType;
    private Map<String, String> mEntitiesKeys;
    private DatabusKeys mDatabusKeys;
    private IdsDataValues mIdsDataValues;
    private EntitiesCommonKeys mEntitiesCommonKeys;

    public IdsMainData() {
        // 提供一个供开发者使用的默认构造函数
    }

    /**
     * Reads in the same order writeToParcel writes: the type string, the key map, then the Databus
     * keys, the value and the common keys parts. This class's loader lets the nested reads resolve
     * each part's class by the name stored in the parcel. Changing the order on only one side
     * shifts every later field.
     */
    protected IdsMainData(Parcel in) {
        mDataType = in.readString();
        // readHashMap returns a raw HashMap that is assigned unchecked to Map<String, String>, so
        // entries keep whatever types the sender wrote.
        mEntitiesKeys = in.readHashMap(getClass().getClassLoader());
        mDatabusKeys = in.readParcelable(getClass().getClassLoader());
        mIdsDataValues = in.readParcelable(getClass().getClassLoader());
        mEntitiesCommonKeys = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Binder unmarshalling and readParcelable rebuild an instance through the Parcel constructor
     * via this creator.
     */
    public static final Creator<IdsMainData> CREATOR = new Creator<IdsMainData>() {
        @Override
        public IdsMainData createFromParcel(Parcel in) {
            return new IdsMainData(in);
        }

        @Override
        public IdsMainData[] newArray(int size) {
            return new IdsMainData[size];
        }
    };

    public Map<String, String> getEntitiesKeys() {
        return mEntitiesKeys;
    }

    public void setEntitiesKeys(Map<String, String> mEntitiesKeys) {
        this.mEntitiesKeys = mEntitiesKeys;
    }

    public DatabusKeys getDatabusKeys() {
        return mDatabusKeys;
    }

    public void setDatabusKeys(DatabusKeys mDatabusKeys) {
        this.mDatabusKeys = mDatabusKeys;
    }

    public EntitiesCommonKeys getEntitiesCommonKeys() {
        return mEntitiesCommonKeys;
    }

    public void setEntitiesCommonKeys(EntitiesCommonKeys mEntitiesCommonKeys) {
        this.mEntitiesCommonKeys = mEntitiesCommonKeys;
    }

    public String getDataType() {
        return mDataType;
    }

    public void setDataType(String mDataType) {
        this.mDataType = mDataType;
    }

    public IdsDataValues getIdsDataValues() {
        return mIdsDataValues;
    }

    public void setIdsDataValues(IdsDataValues mIdsDataValues) {
        this.mIdsDataValues = mIdsDataValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any nested part may be null; writeParcelable records a null marker, and the reading side
     * gets null back. Writing the value part is the step that decides whether its string travels
     * inline or as a shared-memory descriptor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDataType);
        dest.writeMap(mEntitiesKeys);
        dest.writeParcelable(mDatabusKeys, flags);
        dest.writeParcelable(mIdsDataValues, flags);
        dest.writeParcelable(mEntitiesCommonKeys, flags);
    }

    /**
     * 内部类
     * 存放Value的委托类，数据较大时通过共享内存传输
     */
    public static class IdsDataValues implements Parcelable {
        static final String TAG = IdsDataValues.class.getSimpleName();

        /**
         * These are the transfer mode markers sent in the parcel: 101 means mValue holds the
         * string, and 102 means the bytes sit in shared memory behind mParcelFileDescriptor. A
         * fresh instance that never had setValue called keeps 0, which getValue treats like the
         * inline case.
         */
        private static final int DATA_TYPE_SMALL = 101;

        private static final int DATA_TYPE_BIG = 102;

        private int mDataVersion;

        private String mValue;

        private long mLastUpdateTime;

        private String mExtensionJson;

        /**
         * Only set on the sending side, and it stays open until the receiver's callback or a later
         * value closes it.
         */
        MemoryFile mMemoryFile;

        /**
         * This is the byte length of the UTF-8 encoding kept in shared memory, not the character
         * count, and the receiver reads exactly this many bytes. For example, 160000 ASCII
         * characters give 160000, while 160000 two-byte characters give 320000.
         */
        private int mDataLength;

        /**
         * On the sender, this is a duplicate of the MemoryFile's descriptor; on the receiver, it
         * is the descriptor read from the parcel. Whether it is non-null decides if writeToParcel
         * sends a descriptor and the callback.
         */
        private ParcelFileDescriptor mParcelFileDescriptor;

        private int mDataType;

        public IdsDataValues() {
        }

        /**
         * Mirrors writeToParcel. A descriptor is read only when the flag int is 1, but a binder
         * slot is always read. The callback stub from the field initializer is created before this
         * body runs and is replaced here by whatever the sender put in that slot.
         */
        protected IdsDataValues(Parcel in) {
            mValue = in.readString();
            mDataVersion = in.readInt();
            mLastUpdateTime = in.readLong();
            mExtensionJson = in.readString();
            mDataType = in.readInt();
            mDataLength = in.readInt();
            if (in.readInt() == 1) {
                mParcelFileDescriptor = in.readFileDescriptor();
            }
            mMemoryFileCallback = IDataServiceMemoryFileCallback.Stub.asInterface(in.readStrongBinder());
        }

        /**
         * Used when an IdsMainData is unmarshalled and reads this part back with readParcelable.
         */
        public static final Creator<IdsDataValues> CREATOR = new Creator<IdsDataValues>() {
            @Override
            public IdsDataValues createFromParcel(Parcel in) {
                return new IdsDataValues(in);
            }

            @Override
            public IdsDataValues[] newArray(int size) {
                return new IdsDataValues[size];
            }
        };

        /**
         * On the first call for a big value, this reads mDataLength bytes from the descriptor and
         * closes the local descriptor. It then marks the value small, so later calls return the
         * cached string without touching shared memory. Finally, it tells the sender through its
         * callback that it may close the MemoryFile. If reading fails, the cached value becomes an
         * empty string and the callback is still sent.
         */
        public String getValue() {
            if (mDataType == DATA_TYPE_BIG) {
                mValue = getMemoryFile(mParcelFileDescriptor, mDataLength);
                // Must come after the read, because it closes the very descriptor being read from.
                releaseMemoryFile();
                mDataType = DATA_TYPE_SMALL;
                HiAILog.i(TAG, "big data");
                try {
                    // 处理完后通知发送方释放共享内存
                    memoryFileResponse();
                } catch (RemoteException e) {
                    // A failed callback is only logged; the string already read is still cached
                    // and returned.
                    HiAILog.e(TAG, "getValue memoryFileCallback RemoteException");
                }
            }
            // For inline values, this is whatever setValue stored, which may be null.
            return mValue;
        }

        public String getExtensionJson() {
            return mExtensionJson;
        }

        public int getDataVersion() {
            return mDataVersion;
        }

        public long getLastUpdateTime() {
            return mLastUpdateTime;
        }

        /**
         * Any earlier shared memory is closed first, so replacing a big value frees it. Strings of
         * 160000 characters or more (counted as UTF-16 chars, not bytes) go to shared memory. For
         * example, a 200000-character string is encoded and stored, and mValue is set to null so
         * the string is not also copied into the parcel.
         */
        public void setValue(String value) {
            releaseMemoryFile();
            // 长度超过阈值时使用匿名共享内存来提高性能
            if (value != null && value.length() >= 160000) {
                HiAILog.i(TAG, "big data");
                mParcelFileDescriptor = setMemoryFile(value);
                // setMemoryFile returns null on any caught failure but may already have created
                // mMemoryFile, so that is released before falling back to sending the string
                // inline.
                if (mParcelFileDescriptor == null) {
                    releaseMemoryFile();
                    mDataType = DATA_TYPE_SMALL;
                    this.mValue = value;
                    return;
                }
                mDataType = DATA_TYPE_BIG;
                // 数据已写入共享内存，直接将value置空
                mValue = null;
            } else {
                // Null and short strings, up to 159999 characters, travel inline in the parcel.
                mDataType = DATA_TYPE_SMALL;
                this.mValue = value;
            }
        }

        public void setDataVersion(int dataVersion) {
            this.mDataVersion = dataVersion;
        }

        public void setLastUpdateTime(long lastUpdateTime) {
            this.mLastUpdateTime = lastUpdateTime;
        }

        public void setExtensionJson(String extensionJson) {
            this.mExtensionJson = extensionJson;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mValue);
            dest.writeInt(mDataVersion);
            dest.writeLong(mLastUpdateTime);
            dest.writeString(mExtensionJson);
            dest.writeInt(mDataType);
            dest.writeInt(mDataLength);
            if (mParcelFileDescriptor != null) {
                dest.writeInt(1);
                dest.writeFileDescriptor(mParcelFileDescriptor.getFileDescriptor());
                // The receiver calls this binder once it has read the bytes, which runs onResult
                // here on the sending side.
                dest.writeStrongBinder(mMemoryFileCallback.asBinder());
            } else {
                dest.writeInt(0);
                dest.writeStrongBinder(null);
            }
        }

        /**
         * 设置大数据的内容，创建以及管理共享内存
         */
        private ParcelFileDescriptor setMemoryFile(String value) {
            // Encodes the string as UTF-8, records the byte count in mDataLength and writes the
            // bytes to a new MemoryFile held in mMemoryFile. It returns a duplicate of that file's
            // descriptor; any caught failure is logged and null is returned.
            byte[] cByte = new byte[0];
            try {
                cByte = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                HiAILog.e(TAG, "getMemoryFile UnsupportedEncodingException");
            }
            mDataLength = cByte.length;
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                // The MemoryFile is sized to exactly the byte count written next.
                mMemoryFile = new MemoryFile("IdsDataValue", mDataLength);
                mMemoryFile.writeBytes(cByte, 0, 0, cByte.length);
                // 通过反射获取共享内存的文件句柄
                Object fileDescriptor = MemoryFile.class.getDeclaredMethod("getFileDescriptor").invoke(mMemoryFile);
                // dup gives a separate descriptor that the parcel can carry, which
                // releaseMemoryFile closes independently of the MemoryFile itself.
                parcelFileDescriptor = ParcelFileDescriptor.dup(
                        fileDescriptor instanceof FileDescriptor ? (FileDescriptor) fileDescriptor : null);
            } catch (IOException e) {
                HiAILog.e(TAG, "getMemoryFile IOException");
            } catch (NoSuchMethodException e) {
                HiAILog.e(TAG, "getMemoryFile NoSuchMethodException");
            } catch (IllegalAccessException e) {
                HiAILog.e(TAG, "getMemoryFile IllegalAccessException");
            } catch (InvocationTargetException e) {
                HiAILog.e(TAG, "getMemoryFile InvocationTargetException");
            }
            return parcelFileDescriptor;
        }

        /**
         * 根据句柄来获取大数据内容
         */
        private String getMemoryFile(ParcelFileDescriptor parcelFileDescriptor, int length) {
            // Returns an empty string rather than null in four cases: a non-positive length, a
            // missing descriptor, no bytes read, or an IOException. So getValue never yields null
            // for a big value.
            HiAILog.d(TAG, "getMemoryFile is called");
            if (length <= 0) {
                HiAILog.e(TAG, "getMemoryFile invalid error");
                return "";
            }
            if (parcelFileDescriptor == null) {
                HiAILog.e(TAG, "getMemoryFile parcelFileDescriptor is null");
                return "";
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            try (FileInputStream fInputStream = new FileInputStream(fileDescriptor);
                 ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                // Reads in chunks of at most 8192 bytes and never past length. For example, length
                // 20000 takes reads of 8192, 8192 and 3616 when each read returns a full chunk. A
                // short read just loops again, and end of stream stops early, keeping whatever was
                // read.
                byte[] buffer = new byte[Math.min(length, 8192)];
                int remaining = length;
                while (remaining > 0) {
                    int count = fInputStream.read(buffer, 0, Math.min(buffer.length, remaining));
                    if (count == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, count);
                    remaining -= count;
                }
                if (outputStream.size() == 0) {
                    HiAILog.e(TAG, "getMemoryFile shareData error");
                    return "";
                }
                // Decoded as UTF-8 to match the encoding used in setMemoryFile.
                return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                HiAILog.e(TAG, "getMemoryFile IOException");
                return "";
            }
        }

        /**
         * Called on the receiver, where mMemoryFileCallback is what was read from the parcel; a
         * null callback is skipped.
         */
        private void memoryFileResponse() throws RemoteException {
            HiAILog.d(TAG, "memoryFileResponse is called");
            if (mMemoryFileCallback != null) {
                mMemoryFileCallback.onResult();
            }
        }

        /**
         * Closes the MemoryFile if this side created one and whichever descriptor this side holds,
         * then nulls both, so repeated calls do nothing. A close failure on the descriptor is
         * logged, and the field is still cleared.
         */
        private void releaseMemoryFile() {
            if (mMemoryFile != null) {
                mMemoryFile.close();
                mMemoryFile = null;
            }
            if (mParcelFileDescriptor != null) {
                try {
                    mParcelFileDescriptor.close();
                } catch (IOException e) {
                    HiAILog.e(TAG, "releaseMemoryFile IOException");
                }
                mParcelFileDescriptor = null;
            }
        }

        // 接收方读取完数据后回调，关闭共享内存
        private IDataServiceMemoryFileCallback mMemoryFileCallback = new IDataServiceMemoryFileCallback.Stub() {
            // Runs in the sending process once the receiver has read the data, releasing both the
            // MemoryFile and its duplicated descriptor. It acts only while mMemoryFile is set, so
            // a repeat call, or a call after setValue already released it, does nothing.
            @Override
            public void onResult() throws RemoteException {
                HiAILog.d(TAG, "IDataServiceMemoryFileCallback onResult");
                if (mMemoryFile != null) {
                    HiAILog.d(TAG, "onResult memory close");
                    releaseMemoryFile();
                }
            }
        };
    }

    /**
     * 内部类
     * 四级键值的实体公共部分的四级键值，包括一部分应用方的四级键值以及入库属性参数的描述
     */
    public static class EntitiesCommonKeys implements Parcelable {
        private static final String TAG = EntitiesCommonKeys.class.getSimpleName();
        private String mOwnerId;
        private String mKey;
        private String mExkey1;
        private String mExkey2;
        private String mExkey3;
        private String mExSpecialJson;
        private String mLang;
        private String mLocation;

        /**
         * Reads the key first and the owner id second, following writeToParcel rather than the
         * field declaration order; the two must be changed together.
         */
        protected EntitiesCommonKeys(Parcel in) {
            mKey = in.readString();
            mOwnerId = in.readString();
            mExkey1 = in.readString();
            mExkey2 = in.readString();
            mExkey3 = in.readString();
            mExSpecialJson = in.readString();
            mLang = in.readString();
            mLocation = in.readString();
        }

        public static final Creator<EntitiesCommonKeys> CREATOR = new Creator<EntitiesCommonKeys>() {
            @Override
            public EntitiesCommonKeys createFromParcel(Parcel in) {
                return new EntitiesCommonKeys(in);
            }

            @Override
            public EntitiesCommonKeys[] newArray(int size) {
                return new EntitiesCommonKeys[size];
            }
        };

        // 构建者模式
        public static class Builder {
            /**
             * Builder fields mirror the outer class. Unset ones stay null and go through the
             * parcel as null strings.
             */
            private String mKey;
            private String mOwnerId;
            private String mExkey1;
            private String mExkey2;
            private String mExkey3;
            private String mExSpecialJson;
            private String mLang;
            private String mLocation;

            public Builder setKey(String key) {
                mKey = key;
                return this;
            }

            public Builder setOwnerId(String ownerId) {
                mOwnerId = ownerId;
                return this;
            }

            public Builder setExkey1(String exkey1) {
                mExkey1 = exkey1;
                return this;
            }

            public Builder setExkey2(String exkey2) {
                mExkey2 = exkey2;
                return this;
            }

            public Builder setExkey3(String exkey3) {
                mExkey3 = exkey3;
                return this;
            }

            public Builder setExSpecialJson(String exSpecialJson) {
                mExSpecialJson = exSpecialJson;
                return this;
            }

            public Builder setLang(String lang) {
                mLang = lang;
                return this;
            }

            public Builder setLocation(String location) {
                mLocation = location;
                return this;
            }

            /**
             * Each build copies the builder's current values into a new instance, so later setter
             * calls do not change keys already built.
             */
            public EntitiesCommonKeys build() {
                return new EntitiesCommonKeys(this);
            }
        }

        /**
         * A null builder yields an instance whose fields are all null instead of an exception.
         */
        public EntitiesCommonKeys(Builder builder) {
            if (builder != null) {
                mKey = builder.mKey;
                mOwnerId = builder.mOwnerId;
                mExkey1 = builder.mExkey1;
                mExkey2 = builder.mExkey2;
                mExkey3 = builder.mExkey3;
                mExSpecialJson = builder.mExSpecialJson;
                mLang = builder.mLang;
                mLocation = builder.mLocation;
            }
        }

        /**
         * This order defines the layout the Parcel constructor reads: key, owner id, the three
         * extra keys, special JSON, language, location.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mKey);
            dest.writeString(mOwnerId);
            dest.writeString(mExkey1);
            dest.writeString(mExkey2);
            dest.writeString(mExkey3);
            dest.writeString(mExSpecialJson);
            dest.writeString(mLang);
            dest.writeString(mLocation);
        }

        public String getOwnerId() {
            return mOwnerId;
        }

        public String getKey() {
            return mKey;
        }

        public String getExkey1() {
            return mExkey1;
        }

        public String getExkey2() {
            return mExkey2;
        }

        public String getExkey3() {
            return mExkey3;
        }

        public String getLang() {
            return mLang;
        }

        public String getExSpecialJson() {
            return mExSpecialJson;
        }

        public String getLocation() {
            return mLocation;
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * 内部类
     * 四级键值的Databus转发模块的四级键值，包括一部分应用方的四级键值以及Databus转发模块参数的描述
     */
    public static class DatabusKeys implements Parcelable {
        private String mKey;
        private String mExkey1;
        private String mExkey2;
        private String mExkey3;
        private String mExSpecialJson;
        private String mLang;
        private String mLocation;

        /**
         * Same layout as the common keys but without an owner id; each read must follow
         * writeToParcel field by field.
         */
        protected DatabusKeys(Parcel in) {
            mKey = in.readString();
            mExkey1 = in.readString();
            mExkey2 = in.readString();
            mExkey3 = in.readString();
            mExSpecialJson = in.readString();
            mLang = in.readString();
            mLocation = in.readString();
        }

        public static final Creator<DatabusKeys> CREATOR = new Creator<DatabusKeys>() {
            @Override
            public DatabusKeys createFromParcel(Parcel in) {
                return new DatabusKeys(in);
            }

            @Override
            public DatabusKeys[] newArray(int size) {
                return new DatabusKeys[size];
            }
        };

        // 构建者模式
        public static class Builder {
            private String mKey;
            private String mExkey1;
            private String mExkey2;
            private String mExkey3;
            private String mExSpecialJson;
            private String mLang;
            private String mLocation;

            public Builder setKey(String key) {
                mKey = key;
                return this;
            }

            public Builder setExkey1(String exkey1) {
                mExkey1 = exkey1;
                return this;
            }

            public Builder setExkey2(String exkey2) {
                mExkey2 = exkey2;
                return this;
            }

            public Builder setExkey3(String exkey3) {
                mExkey3 = exkey3;
                return this;
            }

            public Builder setExSpecialJson(String exSpecialJson) {
                mExSpecialJson = exSpecialJson;
                return this;
            }

            public Builder setLang(String lang) {
                mLang = lang;
                return this;
            }

            public Builder setLocation(String location) {
                mLocation = location;
                return this;
            }

            public DatabusKeys build() {
                return new DatabusKeys(this);
            }
        }

        /**
         * A null builder leaves every field null.
         */
        public DatabusKeys(Builder builder) {
            if (builder != null) {
                mKey = builder.mKey;
                mExkey1 = builder.mExkey1;
                mExkey2 = builder.mExkey2;
                mExkey3 = builder.mExkey3;
                mExSpecialJson = builder.mExSpecialJson;
                mLang = builder.mLang;
                mLocation = builder.mLocation;
            }
        }

        /**
         * Seven strings in fixed order: key, the three extra keys, special JSON, language,
         * location.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mKey);
            dest.writeString(mExkey1);
            dest.writeString(mExkey2);
            dest.writeString(mExkey3);
            dest.writeString(mExSpecialJson);
            dest.writeString(mLang);
            dest.writeString(mLocation);
        }

        public String getKey() {
            return mKey;
        }

        public String getExkey1() {
            return mExkey1;
        }

        public String getExkey2() {
            return mExkey2;
        }

        public String getExkey3() {
            return mExkey3;
        }

        public String getExSpecialJson() {
            return mExSpecialJson;
        }

        public String getLang() {
            return mLang;
        }

        public String getLocation() {
            return mLocation;
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
