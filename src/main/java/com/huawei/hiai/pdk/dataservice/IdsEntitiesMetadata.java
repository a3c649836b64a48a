package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Indicates a IdsEntitiesMetadata .
 */
public class IdsEntitiesMetadata implements Parcelable {
    /**
     * The id of the transaction.
     */
    private String mRequestId;

    /**
     * The calling uid of the application.
     * Notes: This parameter should be filled with the uid of the application that has the access rights
     * for the requested entity.
     */
    private String mCallingUid;

    /**
     * The uid from of the application.
     * Notes: This parameter should be filled with the uid of the application you want to access.
     */
    private String mUid;

    /**
     * The owner id of the data entity.
     * Notes: This parameter should be filled with the owner id of the application
     * or device you want to access.
     */
    private String mOwnerId;

    /**
     * The device id for query data entity.
     * Notes: This parameter should be filled with the device fake id for query data entity.
     */
    private String mDevFakeId;

    /**
     * The entity type for query data entity.
     * Notes: This parameter should be filled with the data entity type for query data entity.
     */
    private int mType;

    /**
     * IdsEntitiesMetadata constructor.
     *
     * @param builder The builder class.
     */
    public IdsEntitiesMetadata(Builder builder) {
        // With a null builder the Builder defaults do not apply. Owner id stays null and type
        // stays 0, rather than "PHONE" and 1001.
        if (builder != null) {
            mUid = builder.mUid;
            mOwnerId = builder.mOwnerId;
            mCallingUid = builder.mCallingUid;
            mRequestId = builder.mRequestId;
            mDevFakeId = builder.mDevFakeId;
            mType = builder.mType;
        }
    }

    /**
     * Reads in the order writeToParcel writes: request id, calling uid, uid, owner id, device fake
     * id, then type. This differs from the assignment order in the builder constructor, so check
     * these two Parcel methods against each other, not against that constructor.
     */
    protected IdsEntitiesMetadata(Parcel in) {
        mRequestId = in.readString();
        mCallingUid = in.readString();
        mUid = in.readString();
        mOwnerId = in.readString();
        mDevFakeId = in.readString();
        mType = in.readInt();
    }

    /**
     * No file descriptors are written, so 0 is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format. A new field must go in the same position
        // here and in the Parcel constructor.
        dest.writeString(mRequestId);
        dest.writeString(mCallingUid);
        dest.writeString(mUid);
        dest.writeString(mOwnerId);
        dest.writeString(mDevFakeId);
        dest.writeInt(mType);
    }

    /**
     * Android looks up this public static field named CREATOR when unmarshalling. Renaming or
     * removing it breaks reading instances from a Parcel.
     */
    public static final Creator<IdsEntitiesMetadata> CREATOR = new Creator<IdsEntitiesMetadata>() {
        @Override
        public IdsEntitiesMetadata createFromParcel(Parcel in) {
            return new IdsEntitiesMetadata(in);
        }

        @Override
        public IdsEntitiesMetadata[] newArray(int size) {
            return new IdsEntitiesMetadata[size];
        }
    };

    /**
     * Retrieves the current transaction request id.
     *
     * @return the current transaction request id.
     */
    public String getRequestId() {
        return mRequestId;
    }

    /**
     * Retrieves the calling uid.
     *
     * @return the current request calling uid.
     */
    public String getCallingUid() {
        return mCallingUid;
    }

    /**
     * Retrieves the uid.
     *
     * @return current request uid.
     */
    public String getUid() {
        return mUid;
    }

    /**
     * Retrieves the owner id.
     *
     * @return current request owner id.
     */
    public String getOwnerId() {
        return mOwnerId;
    }

    /**
     * Retrieves the device id.
     *
     * @return current request device id.
     */
    public String getDevFakeId() {
        return mDevFakeId;
    }

    /**
     * Retrieves the entity type for query data entity.
     *
     * @return current request entity type.
     */
    public int getType() {
        return mType;
    }

    /**
     * Retrieves the string of object.
     *
     * @return the string of the object.
     */
    @Override
    public String toString() {
        // A null field prints as 'null' in quotes, which looks the same as a field that holds the
        // text "null".
        return "IdsEntitiesMetadata{" +
            "mRequestId='" + mRequestId + '\'' +
            ", mCallingUid='" + mCallingUid + '\'' +
            ", mUid='" + mUid + '\'' +
            ", mOwnerId='" + mOwnerId + '\'' +
            ", mDevFakeId='" + mDevFakeId + '\'' +
            ", mType=" + mType +
            '}';
    }

    /**
     * The build class of IdsEntitiesMetadata.
     * Note: by default mOwnerId is PHONE and mType is the contacts type.
     */
    public static class Builder {
        /**
         * The id of the transaction.
         */
        private String mRequestId;

        /**
         * The calling uid of the application.
         * Notes: This parameter should be filled with the uid of the application that has the access rights
         * for the requested entity.
         */
        private String mCallingUid;

        /**
         * The uid from of the application.
         * Notes: This parameter should be filled with the uid of the application you want to access.
         */
        private String mUid;

        /**
         * The owner id of the data entity.
         * Notes: This parameter should be filled with the owner id of the application
         * or device you want to access.
         */
        private String mOwnerId = IdsEntitiesMetadata.ENTITIY_CONTACTS_OWNERID_PHONE;

        /**
         * The device id for query data entity.
         * Notes: This parameter should be filled with the device fake id for query data entity.
         */
        private String mDevFakeId;

        /**
         * The entity type for query or save data entity.
         * Notes: This parameter should be filled with the data entity type for query data entity.
         */
        private int mType = IdsEntitiesMetadata.ENTITIY_TYPE_CONTACTS;

        /**
         * A new builder starts with owner id "PHONE" and type 1001 (ENTITIY_TYPE_CONTACTS); the
         * other string fields start as null.
         */
        public Builder() {
        }

        /**
         * Set the uid of application.
         *
         * @param uid The uid of the application.
         * @return Builder The builder class.
         */
        public Builder setUid(String uid) {
            mUid = uid;
            return this;
        }

        /**
         * Set the owner id of the data entity.
         *
         * @param ownerId The owner id of application.
         * @return Builder The builder class.
         */
        public Builder setOwnerId(String ownerId) {
            // Passing null replaces the "PHONE" default with null, and nothing here restores it.
            mOwnerId = ownerId;
            return this;
        }

        /**
         * Set the calling uid for check permission.
         *
         * @param callingUid The calling uid.
         * @return Builder The builder class.
         */
        public Builder setCallingUid(String callingUid) {
            mCallingUid = callingUid;
            return this;
        }

        /**
         * Set the request id.
         *
         * @param requestId The request id.
         * @return Builder The builder class.
         */
        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        /**
         * Set the developer fake id for query data entity.
         *
         * @param devFakeId The developer fake id.
         * @return Builder The builder class.
         */
        public Builder setDevFakeId(String devFakeId) {
            mDevFakeId = devFakeId;
            return this;
        }

        /**
         * Set the entity type for query or save data entity.
         *
         * @param type The entity type of query.
         * @return Builder The builder class.
         */
        public Builder setType(int type) {
            // Replaces the default of 1001 (ENTITIY_TYPE_CONTACTS); any int is accepted without a
            // check.
            mType = type;
            return this;
        }

        /**
         * Build implement.
         *
         * @return IdsEntitiesMetadata A new IdsEntitiesMetadata instance.
         */
        public IdsEntitiesMetadata build() {
            // Copies the builder's current values, so one builder can produce several instances
            // and later setter calls do not affect ones already built.
            return new IdsEntitiesMetadata(this);
        }
    }

    /**
     * The entity type for query data entity.
     */
    public static final int ENTITIY_TYPE_CONTACTS = 1001;

    /**
     * The entity owner id for query data entity.
     */
    public static final String ENTITIY_CONTACTS_OWNERID_PHONE = "PHONE";
}
