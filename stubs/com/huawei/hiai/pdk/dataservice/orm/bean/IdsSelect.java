/*
 * Stand-in for the HiAI plug-in kit's IdsSelect (com.huawei.hiai.pdk.dataservice.orm.bean, the
 * maker's SDK): the filters of a data service query, sent across processes.
 */

package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters of a query on an entity of type T.
 *
 * @param <T> entity type
 */
public class IdsSelect<T> implements Parcelable {
    public static final Parcelable.Creator<IdsSelect> CREATOR = new Parcelable.Creator<IdsSelect>() {
        @Override
        public IdsSelect createFromParcel(Parcel source) {
            IdsSelect select = new IdsSelect();
            source.readList(select.filters, IdsOrmFilter.class.getClassLoader());
            return select;
        }

        @Override
        public IdsSelect[] newArray(int size) {
            return new IdsSelect[size];
        }
    };

    private final List<IdsOrmFilter<T>> filters = new ArrayList<>();

    public List<IdsOrmFilter<T>> getFilters() {
        return filters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(filters);
    }
}
