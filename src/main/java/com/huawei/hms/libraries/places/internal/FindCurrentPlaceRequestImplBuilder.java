/*
 * Collects the parts of a current-place request through chained setters, each storing its argument
 * and returning this builder, and turns them into a FindCurrentPlaceRequestImpl.
 */
package com.huawei.hms.libraries.places.internal;

import com.huawei.hmf.tasks.CancellationToken;
import com.huawei.hms.libraries.places.api.model.Place;
import com.huawei.hms.libraries.places.api.net.FindCurrentPlaceRequest;

import java.util.List;

public class FindCurrentPlaceRequestImplBuilder extends FindCurrentPlaceRequest.Builder {
    private CancellationToken token;

    private List<Place.Field> fieldList;

    private String query;

    /**
     * Offset and limit start at 0 here, not at the 0 and 10 used when reading parcels, so an unset
     * limit reaches the request as 0.
     */
    private int offet;

    private int limit;

    @Override
    public FindCurrentPlaceRequest.Builder setFieldList(List<Place.Field> fieldList) {
        this.fieldList = fieldList;
        return this;
    }

    @Override
    public FindCurrentPlaceRequest.Builder setQuery(String query) {
        this.query = query;
        return this;
    }

    @Override
    public FindCurrentPlaceRequest.Builder setOffet(int offet) {
        this.offet = offet;
        return this;
    }

    @Override
    public FindCurrentPlaceRequest.Builder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    @Override
    public FindCurrentPlaceRequest.Builder setCancellationToken(CancellationToken token) {
        this.token = token;
        return this;
    }

    @Override
    public FindCurrentPlaceRequest getFindCurrentPlaceRequest() {
        // Each call makes a new request from the current values; the builder can still be changed
        // and reused afterwards.
        return new FindCurrentPlaceRequestImpl(fieldList, token, query, offet, limit);
    }
}
