/*
 * Holds the SQL connectives that join conditions, each pairing a numeric id with a text fragment.
 * Only the id travels in a Parcel. On read, getEnumById finds the constant with that id, and the
 * Creator narrows the returned IdsOperator back to this enum, defaulting to ERROR.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

public enum NoElementOperator implements IdsOperator {
    /**
     * Every fragment begins with a space, so appending it after a previous condition needs no
     * separator. ERROR's id of -1 lies outside the ids of the real connectives.
     */
    ERROR(-1, " ERROR"),
    AND(0, " AND"),
    OR(1, " OR");
    
    public static final Parcelable.Creator<NoElementOperator> CREATOR = new Parcelable.Creator<NoElementOperator>() {

        @Override // android.os.Parcelable.Creator
        public NoElementOperator createFromParcel(Parcel parcel) {
            IdsOperator enumById = NoElementOperator.getEnumById(parcel.readInt());
            if (enumById instanceof NoElementOperator) {
                return (NoElementOperator) enumById;
            }
            return NoElementOperator.ERROR;
        }

        @Override // android.os.Parcelable.Creator
        public NoElementOperator[] newArray(int size) {
            return new NoElementOperator[size];
        }
    };
    private final int operatorId;
    private final String sqlOperator;

    private NoElementOperator(int operatorId, String sqlOperator) {
        this.operatorId = operatorId;
        this.sqlOperator = sqlOperator;
    }

    /**
     * Returns the IdsOperator type rather than this enum, which is why the Creator checks
     * instanceof before casting. An id of 1 gives OR, and 7 gives ERROR.
     */
    public static IdsOperator getEnumById(int id) {
        for (IdsOperator idsOperator : values()) {
            if (idsOperator.getOperatorId() == id) {
                return idsOperator;
            }
        }
        return ERROR;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(getOperatorId());
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperator
    public int getOperatorId() {
        return this.operatorId;
    }

    @Override // com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperator
    public String getSqlOperator() {
        return this.sqlOperator;
    }
}
