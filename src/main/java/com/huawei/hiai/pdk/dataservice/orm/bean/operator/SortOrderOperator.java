/*
 * Holds the SQL sort directions as constants that pair a numeric id with an ordering keyword. Only
 * the id is written to a Parcel. Reading looks the id up among the constants and casts the result
 * back, yielding ERROR for an unknown id.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

public enum SortOrderOperator implements IdsOperator {
    ERROR(-1, " ERROR"),
    /**
     * The keywords start with a space so they can follow a column name directly, as in "name"
     * followed by " DESC".
     */
    ASC(0, " ASC"),
    DESC(1, " DESC");
    
    public static final Parcelable.Creator<SortOrderOperator> CREATOR = new Parcelable.Creator<SortOrderOperator>() {

        @Override // android.os.Parcelable.Creator
        public SortOrderOperator createFromParcel(Parcel parcel) {
            IdsOperator enumById = SortOrderOperator.getEnumById(parcel.readInt());
            if (enumById instanceof SortOrderOperator) {
                return (SortOrderOperator) enumById;
            }
            return SortOrderOperator.ERROR;
        }

        @Override // android.os.Parcelable.Creator
        public SortOrderOperator[] newArray(int size) {
            return new SortOrderOperator[size];
        }
    };
    private final int operatorId;
    private final String sqlSortOrder;

    private SortOrderOperator(int operatorId, String sqlSortOrder) {
        this.operatorId = operatorId;
        this.sqlSortOrder = sqlSortOrder;
    }

    /**
     * Compares each constant's id in declaration order, so -1 maps to ERROR itself and any id
     * other than 0 or 1 also ends at ERROR. For example, 0 gives ASC.
     */
    public static IdsOperator getEnumById(int id) {
        for (IdsOperator idsOperator : values()) {
            if (idsOperator.getOperatorId() == id) {
                return idsOperator;
            }
        }
        return ERROR;
    }

    @Override // com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperator
    public String getSqlOperator() {
        return this.sqlSortOrder;
    }

    @Override // com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperator
    public int getOperatorId() {
        return this.operatorId;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(getOperatorId());
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }
}
