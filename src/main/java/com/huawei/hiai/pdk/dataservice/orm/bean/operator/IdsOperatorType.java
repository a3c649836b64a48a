/*
 * Maps five operator categories to integer codes and carries each across a Parcel as one int.
 * Writing stores the code; reading turns the int back into a constant through getEnumById, which
 * falls back to ERROR for codes out of range.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.utils.HiAILog;

public enum IdsOperatorType implements Parcelable {
    ERROR(0),
    NO_ELEMENT_OPERATOR(1),
    ONE_ELEMENT_OPERATOR(2),
    TWO_ELEMENT_OPERATOR(3),
    SORT_ORDER_OPERATOR(4);
    
    public static final Parcelable.Creator<IdsOperatorType> CREATOR = new Parcelable.Creator<IdsOperatorType>() {

        @Override // android.os.Parcelable.Creator
        public IdsOperatorType createFromParcel(Parcel parcel) {
            return IdsOperatorType.getEnumById(parcel.readInt());
        }

        @Override // android.os.Parcelable.Creator
        public IdsOperatorType[] newArray(int size) {
            return new IdsOperatorType[size];
        }
    };
    private static final String TAG = IdsOperatorType.class.getSimpleName();
    private final int sqlOperatorType;

    private IdsOperatorType(int sqlOperatorType) {
        this.sqlOperatorType = sqlOperatorType;
    }

    /**
     * Looks up by position in values() instead of comparing codes, which works because each code
     * equals its constant's declaration index. For example, 3 gives TWO_ELEMENT_OPERATOR, while 5
     * or -1 logs an error and gives ERROR.
     */
    public static IdsOperatorType getEnumById(int id) {
        IdsOperatorType[] values = values();
        if (id >= 0 && id < values.length) {
            return values[id];
        }
        HiAILog.e(TAG, "unknown type of operator!");
        return ERROR;
    }

    public int getSqlOperatorType() {
        return this.sqlOperatorType;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.sqlOperatorType);
    }
}
