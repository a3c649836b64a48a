/*
 * A single ORM condition that can be sent across a Parcel. The constructor used fixes the operator
 * type: column, operator and value give TWO_ELEMENT_OPERATOR, operator alone gives
 * NO_ELEMENT_OPERATOR, and column plus operator gives SORT_ORDER_OPERATOR. The runtime class of
 * the value is recorded as valueType and parcelled ahead of the value. The reading side then uses
 * that class's loader to rebuild the value. Reads and writes must keep the same order: type,
 * column, operator, valueType, value.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperator;
import com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperatorType;

import java.io.Serializable;

/**
 * ORM where条件
 *
 * @param <T> where条件中value字段值的类型
 */
public class IdsOrmFilter<T> implements Parcelable {
    /**
     * TAG
     */
    private static final String TAG = IdsOrmFilter.class.getSimpleName();

    /**
     * 算子类型
     */
    private IdsOperatorType idsOperatorType;

    /**
     * value字段值
     */
    private T value;

    /**
     * 字段名
     */
    private String column;

    /**
     * 算子 例 <,>,=等
     */
    private IdsOperator operator;

    /**
     * value字段值的类型
     */
    private Class valueType;

    /**
     * 构造方法
     *
     * @param column      字段名
     * @param idsOperator 算子 例 <,>,=等
     * @param value       value字段值
     */
    public IdsOrmFilter(String column, IdsOperator idsOperator, T value) {
        // Set as the default here. The other two public constructors delegate to this one and then
        // overwrite it.
        this.idsOperatorType = IdsOperatorType.TWO_ELEMENT_OPERATOR;
        this.column = column;
        this.operator = idsOperator;
        this.value = value;
        if (value != null) {
            // A null value leaves valueType null. The reading side then falls back to this class
            // when choosing a loader.
            this.valueType = value.getClass();
        }
    }

    /**
     * 构造方法
     *
     * @param idsOperator 无操作数的算子
     */
    public IdsOrmFilter(IdsOperator idsOperator) {
        this(null, idsOperator, null);
        // The delegated call first sets TWO_ELEMENT_OPERATOR, which is replaced here. Column,
        // value and valueType stay null.
        this.idsOperatorType = IdsOperatorType.NO_ELEMENT_OPERATOR;
    }

    /**
     * 构造方法
     *
     * @param column       字段名
     * @param sortOperator 排序算子
     */
    public IdsOrmFilter(String column, IdsOperator sortOperator) {
        this(column, sortOperator, null);
        // Value is null here, so valueType is also null for sort filters.
        this.idsOperatorType = IdsOperatorType.SORT_ORDER_OPERATOR;
    }

    /**
     * 构造方法
     */
    private IdsOrmFilter() {
    }

    /**
     * parcel to object
     *
     * @param in Parcel对象
     */
    protected IdsOrmFilter(Parcel in) {
        this.idsOperatorType = in.readParcelable(IdsOperatorType.class.getClassLoader());
        this.column = in.readString();
        this.operator = in.readParcelable(IdsOperator.class.getClassLoader());
        // Class implements Serializable, so the class object written by writeSerializable comes
        // back here. A null valueType comes back as null and fails the instanceof check.
        Object valueTypeObject = in.readSerializable();
        if (valueTypeObject instanceof Class) {
            this.valueType = (Class) valueTypeObject;
        } else {
            // Falls back to IdsOrmFilter itself, so getClassLoader below always has a class to
            // call on. For example, a sort filter whose valueType was null reads its value with
            // this class's loader.
            this.valueType = this.getClass();
        }
        Object valueObject = in.readValue(this.valueType.getClassLoader());
        if (valueObject != null) {
            // Unchecked cast: the object is not compared against T, so a mismatch only shows when
            // the caller uses the value.
            this.value = (T) valueObject;
        }
    }

    /**
     * 获取实体class对应的字段名
     *
     * @return 对应的字段名
     */
    public String getColumn() {
        return column;
    }

    /**
     * 获取算子
     *
     * @return 算子
     */
    public IdsOperator getIdsOperator() {
        return operator;
    }

    /**
     * 获取字段比较的值
     *
     * @return 字段比较的值
     */
    public T getValue() {
        return value;
    }

    /**
     * 获取算子类型
     *
     * @return 算子类型
     */
    public IdsOperatorType getIdsOperatorType() {
        return idsOperatorType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the reads in the Parcel constructor.
        dest.writeParcelable(this.idsOperatorType, flags);
        dest.writeString(this.column);
        dest.writeParcelable(this.operator, flags);
        dest.writeSerializable(this.valueType);
        dest.writeValue(this.value);
    }

    public static final Creator<IdsOrmFilter> CREATOR = new Creator<IdsOrmFilter>() {
        /**
         * parcel to object
         *
         * @param source Parcel对象
         * @return where条件
         */
        @Override
        public IdsOrmFilter createFromParcel(Parcel source) {
            return new IdsOrmFilter(source);
        }

        @Override
        public IdsOrmFilter[] newArray(int size) {
            return new IdsOrmFilter[size];
        }
    };

    @Override
    public String toString() {
        // Lists every field, including valueType, which the getters do not expose.
        return "IdsOrmFilter{" + "idsOperatorType=" + idsOperatorType + ", column='" + column + '\'' + ", operator="
                + operator + ", valueType=" + valueType + ", value=" + value + '}';
    }
}
