/*
 * Request parameters for the ORM layer that can be sent across a Parcel. A request holds an entity
 * instance, or an entity class with an optional IdsSelect, plus a version starting at 1 and an
 * optional extended string. The Parcel constructor delegates to readFromParcel. That method reads
 * fields in the order writeToParcel writes them: version, class, value, select, extended field.
 * The parcelled class decides which loader is used to read the entity value back.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * ORM库框架参数
 *
 * @param <T> ORM实体类
 */
public class IdsOrmRequest<T extends Parcelable> implements Parcelable {
    /**
     * 参数version，默认为 1
     */
    private int version = 1;

    /**
     * 指定参与计算的表字段或者其他
     *
     * @see IdsSelect
     */
    private IdsSelect<T> idsSelect;

    /**
     * ORM实体对象
     */
    private T value;

    /**
     * 扩展字段
     */
    private String extendedField = null;

    /**
     * ORM实体类class
     */
    private Class classType;

    /**
     * 构造方法
     */
    public IdsOrmRequest() {
    }

    /**
     * parcel to object
     *
     * @param in Parcel对象
     */
    protected IdsOrmRequest(Parcel in) {
        // Keeps all reading in readFromParcel, so its order only has to be kept in step with
        // writeToParcel.
        readFromParcel(in);
    }

    /**
     * 构造方法
     *
     * @param value ORM实体对象
     */
    public IdsOrmRequest(T value) {
        this.value = value;
        if (value != null) {
            // The class is taken from the runtime type of the value. A null value leaves classType
            // null unless setClassType is called later.
            this.classType = value.getClass();
        }
    }

    /**
     * 构造方法
     *
     * @param entityClass ORM实体类
     * @param idsSelect   ORM实体class对应表的字段或者其他
     */
    public IdsOrmRequest(Class entityClass, IdsSelect<T> idsSelect) {
        this.classType = entityClass;
        // The value stays null here, so only the class and select are sent.
        this.idsSelect = idsSelect;
    }

    /**
     * 构造方法
     *
     * @param entityClass ORM实体类
     */
    public IdsOrmRequest(Class entityClass) {
        // Leaves idsSelect null; the reading side then also yields null for it.
        this(entityClass, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.version);
        // Class is Serializable, which lets the receiver get the entity class back before it reads
        // the value.
        dest.writeSerializable(this.classType);
        dest.writeValue(this.value);
        // writeValue records the object's type with it, so readValue can rebuild the IdsSelect. A
        // null select is written as null.
        dest.writeValue(this.idsSelect);
        dest.writeString(this.extendedField);
    }

    /**
     * parcel to object
     *
     * @param in Parcel对象
     */
    private void readFromParcel(Parcel in) {
        this.version = in.readInt();
        Object classObject = in.readSerializable();

        if (classObject instanceof Class) {
            this.classType = (Class) classObject;
        } else {
            // With no class written, classType becomes IdsOrmRequest's own class. That gives the
            // next line a non-null class for its loader, but getClassType then returns
            // IdsOrmRequest instead of null.
            this.classType = this.getClass();
        }
        Object valueObject = in.readValue(this.classType.getClassLoader());
        if (valueObject != null) {
            // Unchecked cast: the value is not compared against T.
            this.value = (T) valueObject;
        }

        Object idsSelectValue = in.readValue(IdsSelect.class.getClassLoader());
        // Anything other than an IdsSelect, including null, leaves idsSelect unset.
        if (idsSelectValue instanceof IdsSelect) {
            this.idsSelect = (IdsSelect<T>) idsSelectValue;
        }
        // Read last to match the final writeString in writeToParcel.
        this.extendedField = in.readString();
    }

    /**
     * parcel to object
     *
     * @return ORM框架参数
     */
    public static final Creator<IdsOrmRequest> CREATOR = new Creator<IdsOrmRequest>() {
        @Override
        public IdsOrmRequest createFromParcel(Parcel source) {
            // Uses the raw type because the generic parameter cannot be recovered from the Parcel.
            return new IdsOrmRequest(source);
        }

        @Override
        public IdsOrmRequest[] newArray(int size) {
            return new IdsOrmRequest[size];
        }
    };

    /**
     * 获取框架参数的版本
     *
     * @return 版本
     */
    public int getVersion() {
        return version;
    }

    /**
     * 设置版本
     *
     * @param version 版本
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * 获取IdsOrmRequest<T>中的ORM实体
     *
     * @return 具体的ORM实体类
     */
    public Class getClassType() {
        return classType;
    }

    /**
     * 设置IdsOrmRequest<T>中的ORM实体
     *
     * @param classType 具体的ORM实体类
     */
    public void setClassType(Class classType) {
        this.classType = classType;
    }

    /**
     * 获取ORM实体对象
     *
     * @return ORM实体对象
     */
    public T getValue() {
        return value;
    }

    /**
     * 设置ORM实体对象
     *
     * @param value ORM实体对象
     */
    public void setValue(T value) {
        this.value = value;
    }

    /**
     * 获取查询使用的列 或不使用的列 或排序条件等额外限制条件
     *
     * @return 查询使用的列 或不使用的列 或排序条件等额外限制条件
     */
    public IdsSelect<T> getIdsSelect() {
        return idsSelect;
    }

    /**
     * 设置查询使用的列 或不使用的列 或排序条件等额外限制条件
     *
     * @param idsSelect 查询使用的列 或不使用的列 或排序条件等额外限制条件
     */
    public void setIdsSelect(IdsSelect<T> idsSelect) {
        this.idsSelect = idsSelect;
    }

    /**
     * 获取扩展字段
     *
     * @return 扩展字段
     */
    public String getExtendedField() {
        return extendedField;
    }

    /**
     * 设置扩展字段
     *
     * @param extendedField 扩展字段
     */
    public void setExtendedField(String extendedField) {
        this.extendedField = extendedField;
    }

    @Override
    public String toString() {
        // Shows every field, including version and classType.
        return "IdsOrmRequest{" + "version=" + version + ", classType=" + classType + ", value=" + value
                + ", idsSelect=" + idsSelect + ", extendedField='" + extendedField + '\'' + '}';
    }
}
