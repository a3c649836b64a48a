/*
 * Concrete autocomplete request that stores every value from the builder and sends six of them
 * through a Parcel. The query, country, offet, limit, location bias and location restriction go
 * under ids 2 to 7 inside an object header. autoGenerateImplement turns any
 * FindAutocompletePredictionsRequest into this class so that it can be written to a Parcel.
 */
package com.huawei.hms.libraries.places.internal;

import android.os.Parcel;

import com.huawei.hmf.tasks.CancellationToken;
import com.huawei.hms.common.parcel.ParcelReader;
import com.huawei.hms.common.parcel.ParcelWrite;
import com.huawei.hms.libraries.places.api.model.AutocompleteSessionToken;
import com.huawei.hms.libraries.places.api.model.LocationBias;
import com.huawei.hms.libraries.places.api.model.LocationRestriction;
import com.huawei.hms.libraries.places.api.model.TypeFilter;
import com.huawei.hms.libraries.places.api.net.FindAutocompletePredictionsRequest;

public class FindAutocompletePredictionsRequestImpl extends FindAutocompletePredictionsRequest {

    /**
     * Android looks up this static field to rebuild requests from a Parcel and to make typed
     * arrays of them.
     */
    public static final Creator<FindAutocompletePredictionsRequestImpl> CREATOR = new Creator<FindAutocompletePredictionsRequestImpl>() {
        @Override
        public FindAutocompletePredictionsRequestImpl createFromParcel(Parcel source) {
            return new FindAutocompletePredictionsRequestImpl(source);
        }

        @Override
        public FindAutocompletePredictionsRequestImpl[] newArray(int size) {
            return new FindAutocompletePredictionsRequestImpl[size];
        }
    };

    private LocationBias locationBias;

    private LocationRestriction locationRestriction;

    private AutocompleteSessionToken sessionToken;

    private TypeFilter typeFilter;

    private CancellationToken cancellationToken;
    private int offet = 0;
    private int limit = 10;
    private String query;
    private String country;

    /**
     * Package-private; called by the builder and by autoGenerateImplement. Two pairs share a type,
     * the two Strings query and country and the two ints offet and limit, so the compiler cannot
     * catch callers that swap them.
     */
    FindAutocompletePredictionsRequestImpl(String query, LocationBias locationBias, LocationRestriction locationRestriction, String country, AutocompleteSessionToken sessionToken, TypeFilter typeFilter, CancellationToken cancellationToken, int offet, int limit) {
        this.query = query;
        this.locationBias = locationBias;
        this.locationRestriction = locationRestriction;
        this.country = country;
        this.sessionToken = sessionToken;
        this.typeFilter = typeFilter;
        this.cancellationToken = cancellationToken;
        this.offet = offet;
        this.limit = limit;
    }

    @Override
    public CancellationToken getCancellationToken() {
        return cancellationToken;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public int getOffet() {
        return offet;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public LocationBias getLocationBias() {
        return locationBias;
    }

    @Override
    public LocationRestriction getLocationRestriction() {
        return locationRestriction;
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public AutocompleteSessionToken getSessionToken() {
        return sessionToken;
    }

    @Override
    public TypeFilter getTypeFilter() {
        return typeFilter;
    }

    protected FindAutocompletePredictionsRequestImpl(Parcel in) {
        ParcelReader reader = new ParcelReader(in);
        query = reader.createString(2,null);
        country = reader.createString(3,null);
        // session token, type filter and cancellation token are not carried in the parcel
        sessionToken = null;
        typeFilter = null;
        cancellationToken = null;
        // Defaults apply when an id is absent: a Parcel without id 5 gives limit 10, one without
        // id 4 gives offet 0.
        offet = reader.readInt(4,0);
        limit = reader.readInt(5,10);
        // Bias is always rebuilt with LatLngRange.CREATOR and restriction with
        // RectangularBoundsImpl.CREATOR, so they come back as those classes whatever subtype was
        // written, or as null when absent.
        locationBias = reader.readParcelable(6, LatLngRange.CREATOR,null);
        locationRestriction = reader.readParcelable(7, RectangularBoundsImpl.CREATOR,null);

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWrite writer = new ParcelWrite(dest);
        // The ids written here must match those read in the parcel constructor; finishObjectHeader
        // has to follow the last write.
        int header = writer.beginObjectHeader();
        writer.writeString(2,query,false);
        writer.writeString(3,country,false);
        writer.writeInt(4,offet);
        writer.writeInt(5,limit);
        writer.writeParcelable(6,locationBias,flags,false);
        writer.writeParcelable(7,locationRestriction,flags,false);
        writer.finishObjectHeader(header);
    }

    /**
     * An instance of this class is returned as it is, with no copy. Any other subclass is copied
     * field by field through its getters, cancellation token included. A null request fails with a
     * NullPointerException at the first getter call, since instanceof is false for null.
     */
    public static FindAutocompletePredictionsRequestImpl autoGenerateImplement(FindAutocompletePredictionsRequest request){
        if (request instanceof FindAutocompletePredictionsRequestImpl){
            return (FindAutocompletePredictionsRequestImpl) request;
        }
        return new FindAutocompletePredictionsRequestImpl(request.getQuery(),request.getLocationBias(),request.getLocationRestriction(),
                request.getCountry(),request.getSessionToken(),request.getTypeFilter(),request.getCancellationToken(),request.getOffet(),request.getLimit());
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }
}
