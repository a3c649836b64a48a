/*
 * Mutable builder for FindAutocompletePredictionsRequestImpl. Each setter stores one value and
 * returns the builder, so calls chain. build passes all nine values to the package-private
 * constructor in the constructor's own order.
 */
package com.huawei.hms.libraries.places.internal;

import com.huawei.hmf.tasks.CancellationToken;
import com.huawei.hms.libraries.places.api.model.AutocompleteSessionToken;
import com.huawei.hms.libraries.places.api.model.LocationBias;
import com.huawei.hms.libraries.places.api.model.LocationRestriction;
import com.huawei.hms.libraries.places.api.model.TypeFilter;
import com.huawei.hms.libraries.places.api.net.FindAutocompletePredictionsRequest;

public final class FindAutocompletePredictionsRequestImplBuilder extends FindAutocompletePredictionsRequest.Builder {
    private String query;
    private LocationBias locationBias;
    private LocationRestriction locationRestriction;
    private String country;
    private AutocompleteSessionToken sessionToken;
    /**
     * Unset ints stay at the Java default of 0 and build passes them on unchanged, so a request
     * built without setLimit has limit 0. That differs from the 10 the parcel constructor uses
     * when the limit id is missing.
     */
    private int offet;
    private int limit;
    private TypeFilter typeFilter;
    private CancellationToken cancellationToken;

    @Override
    public FindAutocompletePredictionsRequest.Builder setQuery(String query) {
        this.query = query;
        return this;
    }

    @Override
    public FindAutocompletePredictionsRequest.Builder setLocationBias(LocationBias locationBias) {
        this.locationBias = locationBias;
        return this;
    }

    @Override
    public FindAutocompletePredictionsRequest.Builder setLocationRestriction(LocationRestriction locationRestriction) {
        this.locationRestriction = locationRestriction;
        return this;
    }

    @Override
    public FindAutocompletePredictionsRequest.Builder setCountry(String country) {
        this.country = country;
        return this;
    }

    @Override
    public FindAutocompletePredictionsRequest.Builder setSessionToken(AutocompleteSessionToken sessionToken) {
        this.sessionToken = sessionToken;
        return this;
    }

    @Override
    public FindAutocompletePredictionsRequest.Builder setOffet(int offet) {
        this.offet = offet;
        return this;
    }

    @Override
    public FindAutocompletePredictionsRequest.Builder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    @Override
    public FindAutocompletePredictionsRequest.Builder setTypeFilter(TypeFilter typeFilter) {
        this.typeFilter = typeFilter;
        return this;
    }

    @Override
    public FindAutocompletePredictionsRequest.Builder setCancellationToken(CancellationToken cancellationToken) {
        this.cancellationToken = cancellationToken;
        return this;
    }

    @Override
    public FindAutocompletePredictionsRequest build() {
        // Makes a new request on every call. The arguments follow the constructor's order (query,
        // bias, restriction, country, session token, type filter, cancellation token, offet,
        // limit), not the setter order. Swapping query with country or offet with limit would
        // still compile.
        return new FindAutocompletePredictionsRequestImpl(query, locationBias, locationRestriction, country, sessionToken, typeFilter, cancellationToken, offet, limit);
    }

}
