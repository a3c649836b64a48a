/*
 * Holds an ordered list of requests so several records travel in one Parcelable. The list starts
 * empty, appendIdsRequestData adds to whichever list is current, and the getter returns that same
 * list, so changes made through it are what writeToParcel sends.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 存入数据服务方案的列表入参载体，包括 IdsRequestData 类的列表
 */
public class IdsRequestDataBatch implements Parcelable {
    private static final String TAG = IdsRequestDataBatch.class.getSimpleName();
    private List<IdsRequestData> mIdsRequestDataList = new ArrayList<>();

    public IdsRequestDataBatch() {
        // 提供一个供开发者使用的默认构造函数
    }

    protected IdsRequestDataBatch(Parcel in) {
        // readArrayList needs this class's loader to resolve each IdsRequestData element from the
        // class name that writeList stored with it.
        mIdsRequestDataList = in.readArrayList(getClass().getClassLoader());
    }

    public static final Creator<IdsRequestDataBatch> CREATOR = new Creator<IdsRequestDataBatch>() {
        @Override
        public IdsRequestDataBatch createFromParcel(Parcel in) {
            return new IdsRequestDataBatch(in);
        }

        @Override
        public IdsRequestDataBatch[] newArray(int size) {
            return new IdsRequestDataBatch[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mIdsRequestDataList);
    }

    /**
     * Replaces the list reference without copying; after passing null, a later append throws
     * NullPointerException.
     */
    public void setIdsRequestDataList(List<IdsRequestData> idsRequestDataList) {
        mIdsRequestDataList = idsRequestDataList;
    }

    public void appendIdsRequestData(IdsRequestData idsRequestData) {
        mIdsRequestDataList.add(idsRequestData);
    }

    public List<IdsRequestData> getIdsRequestDataList() {
        return mIdsRequestDataList;
    }
}
