/*
 * Bundles one main-data record and its control settings into a single Parcelable request for the
 * data service. The two parts are written and read as nested parcelables in the same fixed order,
 * and either may be null.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 存入数据服务方案的入参载体，包括 IdsMainData 类以及 IdsControls 类的内容
 */
public class IdsRequestData implements Parcelable {
    private IdsMainData mIdsMainData;
    private IdsControls mIdsControls;

    public IdsRequestData() {
        // 提供一个供开发者使用的默认构造函数
    }

    protected IdsRequestData(Parcel in) {
        mIdsMainData = in.readParcelable(getClass().getClassLoader());
        mIdsControls = in.readParcelable(getClass().getClassLoader());
    }

    public static final Creator<IdsRequestData> CREATOR = new Creator<IdsRequestData>() {
        @Override
        public IdsRequestData createFromParcel(Parcel in) {
            return new IdsRequestData(in);
        }

        @Override
        public IdsRequestData[] newArray(int size) {
            return new IdsRequestData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Main data goes before controls, matching the Parcel constructor. Writing the main data is
     * also where its value part chooses between inline and shared-memory transfer.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mIdsMainData, flags);
        dest.writeParcelable(mIdsControls, flags);
    }

    public IdsMainData getIdsMainData() {
        return mIdsMainData;
    }

    public void setIdsMainData(IdsMainData idsMainData) {
        this.mIdsMainData = idsMainData;
    }

    public IdsControls getIdsControls() {
        return mIdsControls;
    }

    public void setIdsControls(IdsControls idsControls) {
        this.mIdsControls = idsControls;
    }
}
