/*
 * Holds one service response entry: a data type, a return code, a description and a list of
 * IdsMainData.IdsDataValues. It can be sent across a Parcel, and writeToParcel and the Parcel
 * constructor must keep the same field order: string, int, string, typed list.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IdsResponseData implements Parcelable {
    private static final String TAG = IdsResponseData.class.getSimpleName();

    private String mDataType;
    private int mRetCode;
    private String mDescription;
    private List<IdsMainData.IdsDataValues> mIdsDataValues;

    public IdsResponseData() {
        // Starts with an empty list, so getIdsDataValues returns a non-null list until
        // setIdsDataValues replaces it.
        mIdsDataValues = new ArrayList<>();
    }

    protected IdsResponseData(Parcel in) {
        mDataType = in.readString();
        mRetCode = in.readInt();
        mDescription = in.readString();
        // Reads back the list that writeTypedList wrote. If a null list was written, this yields
        // null rather than an empty list.
        mIdsDataValues = in.createTypedArrayList(IdsMainData.IdsDataValues.CREATOR);
    }

    public static final Creator<IdsResponseData> CREATOR = new Creator<IdsResponseData>() {
        @Override
        public IdsResponseData createFromParcel(Parcel in) {
            return new IdsResponseData(in);
        }

        @Override
        public IdsResponseData[] newArray(int size) {
            return new IdsResponseData[size];
        }
    };

    public void setDataType(String dataType) {
        mDataType = dataType;
    }

    public void setRetCode(int retCode) {
        mRetCode = retCode;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setIdsDataValues(List<IdsMainData.IdsDataValues> idsDataValues) {
        // Keeps the caller's list object itself, so later changes the caller makes to that list
        // show up here and in what gets parcelled.
        mIdsDataValues = idsDataValues;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order of these writes must match the reads in the Parcel constructor, or every later
        // field is read from the wrong offset.
        parcel.writeString(mDataType);
        parcel.writeInt(mRetCode);
        parcel.writeString(mDescription);
        parcel.writeTypedList(mIdsDataValues);
    }

    public String getDataType() {
        return mDataType;
    }

    public int getRetCode() {
        return mRetCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<IdsMainData.IdsDataValues> getIdsDataValues() {
        return mIdsDataValues;
    }

}
