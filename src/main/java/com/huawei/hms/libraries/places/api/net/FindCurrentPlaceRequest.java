package com.huawei.hms.libraries.places.api.net;

import android.os.Parcelable;

import com.huawei.hmf.tasks.CancellationToken;
import com.huawei.hms.libraries.places.api.model.Place;
import com.huawei.hms.libraries.places.internal.FindCurrentPlaceRequestImplBuilder;

import java.util.List;

/**
 * Abstract parcelable request for the current place, carrying the list of Place.Field values to
 * return plus an optional query, cancellation token, offet and limit. builder takes the field list
 * up front through FindCurrentPlaceRequestImplBuilder, and build hands off to the subclass through
 * getFindCurrentPlaceRequest.
 */
public abstract class FindCurrentPlaceRequest implements Parcelable {

    public static Builder builder(List<Place.Field> fieldList){
        return new FindCurrentPlaceRequestImplBuilder().setFieldList(fieldList);
    }

    public FindCurrentPlaceRequest(){

    }

    /**
     * Shortcut for a request built from the field list alone, with no other setter called.
     */
    public static FindCurrentPlaceRequest newInstance(List<Place.Field> fieldList){
        return builder(fieldList).build();
    }

    public abstract List<Place.Field> getPlaceFields();

    public abstract int getOffet();

    public abstract int getLimit();

    public abstract String getQuery();

    public abstract CancellationToken getCancellationToken();

    public abstract static class Builder {
        public abstract Builder setFieldList(List<Place.Field> fieldList);

        public abstract Builder setQuery(String query);

        public abstract Builder setCancellationToken(CancellationToken cancellationToken);

        public abstract Builder setOffet(int offet);

        public abstract Builder setLimit(int limit);

        /**
         * Concrete wrapper so callers use build while the subclass supplies the object through
         * getFindCurrentPlaceRequest.
         */
        public FindCurrentPlaceRequest build(){
            return getFindCurrentPlaceRequest();
        }

        public abstract FindCurrentPlaceRequest getFindCurrentPlaceRequest();

    }
}
