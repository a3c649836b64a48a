/*
 * Lists binary comparisons as constants that pair a numeric id with a SQL fragment. Parceling
 * writes the id. The Creator decodes it through getEnumById and narrows the IdsOperator result to
 * this enum, using ERROR for ids that no constant carries.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

public enum TwoElementOperator implements IdsOperator {
    ERROR(-1, "ERROR"),
    /**
     * Each comparison fragment ends with a ? placeholder, so the compared value is bound as a
     * separate argument instead of being written into the SQL text. Unlike the connective and sort
     * fragments, these have no leading space.
     */
    EQUAL(0, "=?"),
    NOT_EQUAL(1, "<>?"),
    GREATER_OR_EQUAL(2, ">=?"),
    SMALLER_OR_EQUAL(3, "<=?"),
    GREATER_THAN(4, ">?"),
    SMALLER_THAN(5, "<?");
    
    public static final Parcelable.Creator<TwoElementOperator> CREATOR = new Parcelable.Creator<TwoElementOperator>() {

        @Override // android.os.Parcelable.Creator
        public TwoElementOperator createFromParcel(Parcel parcel) {
            IdsOperator enumById = TwoElementOperator.getEnumById(parcel.readInt());
            if (enumById instanceof TwoElementOperator) {
                return (TwoElementOperator) enumById;
            }
            return TwoElementOperator.ERROR;
        }

        @Override // android.os.Parcelable.Creator
        public TwoElementOperator[] newArray(int size) {
            return new TwoElementOperator[size];
        }
    };
    private final int operatorId;
    private final String sqlOperator;

    private TwoElementOperator(int operatorId, String sqlOperator) {
        this.operatorId = operatorId;
        this.sqlOperator = sqlOperator;
    }

    /**
     * Scans the constants in order for a matching id. For example, 4 gives GREATER_THAN with ">?",
     * 5 gives SMALLER_THAN, and 6 or -2 fall through to ERROR.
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
        return this.sqlOperator;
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
