/*
 * Abstract parcelable request for autocomplete predictions carrying a query, location restriction
 * and bias, country, session token, type filter, cancellation token, offet and limit. builder()
 * returns a FindAutocompletePredictionsRequestImplBuilder whose chained setters collect these
 * values, and build creates the request object. newInstance is the shortcut for a request that has
 * only a query.
 */
package com.huawei.hms.libraries.places.api.net;

import android.os.Parcelable;

import com.huawei.hmf.tasks.CancellationToken;
import com.huawei.hms.libraries.places.api.model.AutocompleteSessionToken;
import com.huawei.hms.libraries.places.api.model.LocationBias;
import com.huawei.hms.libraries.places.api.model.LocationRestriction;
import com.huawei.hms.libraries.places.api.model.TypeFilter;
import com.huawei.hms.libraries.places.internal.FindAutocompletePredictionsRequestImplBuilder;

public abstract class FindAutocompletePredictionsRequest implements Parcelable {

    public static Builder builder(){
        return new FindAutocompletePredictionsRequestImplBuilder();
    }

    public FindAutocompletePredictionsRequest(){

    }

    /**
     * Only the query is set, so the other object fields are null and offet and limit are both 0.
     * The builder's int fields start at 0 and build passes them to the constructor unchanged, so
     * the result has limit 0, not 10.
     */
    public static FindAutocompletePredictionsRequest newInstance(String query){
        return builder().setQuery(query).build();
    }

    public abstract String getQuery();

    public abstract LocationRestriction getLocationRestriction();

    public abstract LocationBias getLocationBias();

    public abstract String getCountry();

    public abstract AutocompleteSessionToken getSessionToken();

    public abstract TypeFilter getTypeFilter();

    public abstract CancellationToken getCancellationToken();

    public abstract int getOffet();

    public abstract int getLimit();

    public abstract static class Builder{
        public abstract Builder setQuery(String query);

        public abstract Builder setLocationRestriction(LocationRestriction locationRestriction);

        public abstract Builder setLocationBias(LocationBias locationBias);

        public abstract Builder setCountry(String country);

        public abstract Builder setSessionToken(AutocompleteSessionToken sessionToken);

        public abstract Builder setTypeFilter(TypeFilter typeFilter);

        public abstract Builder setCancellationToken(CancellationToken cancellationToken);

        public abstract Builder setOffet(int offet);

        public abstract Builder setLimit(int limit);

        /**
         * Each call creates a new request from the values the builder holds at that moment.
         */
        public abstract FindAutocompletePredictionsRequest build();


    }
}
