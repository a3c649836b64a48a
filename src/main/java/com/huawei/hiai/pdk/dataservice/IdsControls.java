package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Indicates a IdsControls.
 */
public class IdsControls implements Parcelable {
    /**
     * The encrypted mode.
     */
    private int mEncryptedMode;

    /**
     * The TTL(time-to-live) of query.
     */
    private long mTtl = 0;

    /**
     * The limitation for number of query result returned.
     */
    private int mLimit;

    /**
     * Return the next page cursor.
     */
    private int mNextCursor;

    /**
     * The extension json string.
     */
    private String mExtensionJson;

    /**
     * Reads fields in exactly the order writeToParcel writes them: int, long, int, int, then
     * string. If either side is reordered or a type is changed, every later read shifts, so mTtl
     * would take the bytes meant for mLimit and mNextCursor.
     */
    protected IdsControls(Parcel in) {
        mEncryptedMode = in.readInt();
        mTtl = in.readLong();
        mLimit = in.readInt();
        mNextCursor = in.readInt();
        mExtensionJson = in.readString();
    }

    public IdsControls(Builder builder) {
        // A null builder leaves every field at its default: encrypted mode, limit and cursor are
        // 0, TTL is 0 and extension JSON is null.
        if (builder != null) {
            mEncryptedMode = builder.mEncryptedMode;
            mTtl = builder.mTtl;
            mLimit = builder.mLimit;
            mNextCursor = builder.mNextCursor;
            mExtensionJson = builder.mExtensionJson;
        }
    }

    /**
     * Retrieves the encrypted mode.
     *
     * @return encrypted mode.
     */
    public int getEncryptedMode() {
        return mEncryptedMode;
    }

    /**
     * Retrieves the query live time.
     *
     * @return Query live time.
     */
    public long getTtl() {
        return mTtl;
    }

    /**
     * Retrieves the limit number of query.
     *
     * @return Limit number of query.
     */
    public int getLimit() {
        return mLimit;
    }

    /**
     * Retrieves the start position.
     *
     * @return Start position of next cursor.
     */
    public int getNextCursor() {
        return mNextCursor;
    }

    /**
     * Retrieves the extension json.
     *
     * @return extension json.
     */
    public String getExtensionJson() {
        return mExtensionJson;
    }

    /**
     * Set the extension json.
     *
     * @param extensionJson extension json.
     */
    public void setExtensionJson(String extensionJson) {
        // This is the only field that can change after build; the others are fixed once the object
        // is constructed.
        mExtensionJson = extensionJson;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format and must stay in step with the Parcel
        // constructor.
        dest.writeInt(mEncryptedMode);
        dest.writeLong(mTtl);
        dest.writeInt(mLimit);
        dest.writeInt(mNextCursor);
        dest.writeString(mExtensionJson);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances from a Parcel,
     * so renaming it breaks unmarshalling.
     */
    public static final Creator<IdsControls> CREATOR = new Creator<IdsControls>() {
        @Override
        public IdsControls createFromParcel(Parcel in) {
            return new IdsControls(in);
        }

        @Override
        public IdsControls[] newArray(int size) {
            return new IdsControls[size];
        }
    };

    /**
     * The build class of IdsControls.
     */
    public static class Builder {
        /**
         * The encrypted mode.
         */
        private int mEncryptedMode;

        /**
         * The TTL(time-to-live) of query.
         */
        private long mTtl = 0;

        /**
         * The limitation for number of query return.
         */
        private int mLimit;

        /**
         * Return the next page cursor.
         */
        private int mNextCursor;

        /**
         * The extension json string.
         */
        private String mExtensionJson;

        /**
         * Set the encrypted mode.
         *
         * @param encryptedMode The encrypted mode.
         * @return Builder The builder class.
         */
        public Builder setEncryptedMode(int encryptedMode) {
            mEncryptedMode = encryptedMode;
            return this;
        }

        /**
         * Set the time-to-live.
         *
         * @param ttl The time-to-live of query.
         * @return Builder The builder class.
         */
        public Builder setTTL(long ttl) {
            mTtl = ttl;
            return this;
        }

        /**
         * Set the query return limit.
         *
         * @param limit The limitation for number of query return.
         * @return Builder The builder class.
         */
        public Builder setLimit(int limit) {
            mLimit = limit;
            return this;
        }

        /**
         * Set the next cursor position.
         *
         * @param nextCursor The next cursor position of query.
         * @return Builder The builder class.
         */
        public Builder setNextCursor(int nextCursor) {
            mNextCursor = nextCursor;
            return this;
        }

        /**
         * Set the extension json.
         *
         * @param extensionJson The extension json string.
         * @return Builder The builder class.
         */
        public Builder setExtensionJson(String extensionJson) {
            mExtensionJson = extensionJson;
            return this;
        }

        /**
         * Build implement.
         *
         * @return IdsControls A new IdsControls instance.
         */
        public IdsControls build() {
            // Each call copies the builder's current values, so later setter calls do not alter
            // instances that are already built.
            return new IdsControls(this);
        }
    }
}
