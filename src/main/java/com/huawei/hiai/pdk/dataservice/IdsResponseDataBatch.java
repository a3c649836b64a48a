/*
 * Groups several IdsResponseData entries under one overall return code and description. It can be
 * sent across a Parcel. The list is written with writeList, which tags each element with its type.
 * The Parcel constructor reads the list back with readArrayList, in the same order as the writes:
 * int, string, list.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IdsResponseDataBatch implements Parcelable {
    private static final String TAG = IdsRequestDataBatch.class.getSimpleName();

    private int mRetCode;
    private String mDescription;
    private List<IdsResponseData> mIdsResponseDataList;

    public IdsResponseDataBatch() {
        // Starts with an empty list so appendIdsResponseData works on a new instance.
        mIdsResponseDataList = new ArrayList<>();
    }

    protected IdsResponseDataBatch(Parcel in) {
        mRetCode = in.readInt();
        mDescription = in.readString();
        // Uses this class's loader to rebuild the IdsResponseData elements that writeList stored
        // as Parcelables. The result is assigned to the typed field without a check.
        mIdsResponseDataList = in.readArrayList(this.getClass().getClassLoader());
    }

    public static final Creator<IdsResponseDataBatch> CREATOR = new Creator<IdsResponseDataBatch>() {
        @Override
        public IdsResponseDataBatch createFromParcel(Parcel in) {
            return new IdsResponseDataBatch(in);
        }

        @Override
        public IdsResponseDataBatch[] newArray(int size) {
            return new IdsResponseDataBatch[size];
        }
    };

    public void setRetCode(int retCode) {
        mRetCode = retCode;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setIdsResponseDataList(List<IdsResponseData> idsResponseDataList) {
        // Stores the given list itself. If null is passed, a later appendIdsResponseData call
        // throws a NullPointerException.
        mIdsResponseDataList = idsResponseDataList;
    }

    public void appendIdsResponseData(IdsResponseData data) {
        // Adds to whatever list is current, either the default empty one or the one set through
        // setIdsResponseDataList.
        mIdsResponseDataList.add(data);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mRetCode);
        parcel.writeString(mDescription);
        // Unlike IdsResponseData, this uses writeList rather than writeTypedList, so the reader
        // must use readArrayList and not createTypedArrayList.
        parcel.writeList(mIdsResponseDataList);
    }

    public int getRetCode() {
        return mRetCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<IdsResponseData> getIdsResponseDataList() {
        return mIdsResponseDataList;
    }
}
