/*
 * Holds the parameters of a current-place query: the requested place fields, a free-text query, an
 * offset, a limit and a cancellation token. FindCurrentPlaceRequestImplBuilder fills it through
 * the package-private constructor, and autoGenerateImplement adapts any other
 * FindCurrentPlaceRequest by copying its getters. writeToParcel and the parcel constructor carry
 * fields, query, offset and limit as field numbers 2 to 5; the token is not parceled.
 */
package com.huawei.hms.libraries.places.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hmf.tasks.CancellationToken;
import com.huawei.hms.common.parcel.ParcelReader;
import com.huawei.hms.common.parcel.ParcelWrite;
import com.huawei.hms.libraries.places.api.model.Place;
import com.huawei.hms.libraries.places.api.net.FindCurrentPlaceRequest;

import java.util.List;

public class FindCurrentPlaceRequestImpl extends FindCurrentPlaceRequest {
    /**
     * Stays on the creating side only; a request rebuilt from a parcel has a null token.
     */
    private final CancellationToken token;

    private final List<Place.Field> fieldList;

    private String query;

    private int offet = 0;

    private int limit = 10;

    FindCurrentPlaceRequestImpl(List<Place.Field> fieldList, CancellationToken token, String query, int offet, int limit) {
        this.fieldList = fieldList;
        this.token = token;
        this.query = query;
        this.offet = offet;
        this.limit = limit;
    }

    /**
     * Reads fields 2 to 5 in the same numbering writeToParcel uses; if the offset or limit field
     * is absent, the defaults 0 and 10 apply.
     */
    protected FindCurrentPlaceRequestImpl(Parcel parcel) {
        ParcelReader reader = new ParcelReader(parcel);
        fieldList = reader.createTypedList(2, Place.Field.CREATOR, null);
        query = reader.createString(3, null);
        offet = reader.readInt(4, 0);
        limit = reader.readInt(5, 10);
        token = null;
    }

    @Override
    public CancellationToken getCancellationToken() {
        return token;
    }

    @Override
    public List<Place.Field> getPlaceFields() {
        return fieldList;
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public int getOffet() {
        return offet;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    public static final Parcelable.Creator<FindCurrentPlaceRequestImpl> CREATOR = new Parcelable.Creator<FindCurrentPlaceRequestImpl>() {
        @Override
        public FindCurrentPlaceRequestImpl createFromParcel(Parcel parcel) {
            return new FindCurrentPlaceRequestImpl(parcel);
        }

        @Override
        public FindCurrentPlaceRequestImpl[] newArray(int size) {
            return new FindCurrentPlaceRequestImpl[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelWrite writer = new ParcelWrite(parcel);
        int variableDataPos = writer.beginObjectHeader();
        writer.writeTypedList(2, fieldList, false);
        writer.writeString(3, query, false);
        writer.writeInt(4, offet);
        writer.writeInt(5, limit);
        writer.finishObjectHeader(variableDataPos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the argument unchanged when it already is this class, otherwise builds a new one
     * from its five getters, so the result can be written to a parcel.
     */
    public static FindCurrentPlaceRequestImpl autoGenerateImplement(FindCurrentPlaceRequest request){
        if(request instanceof FindCurrentPlaceRequestImpl){
            return (FindCurrentPlaceRequestImpl) request;
        }
        return new FindCurrentPlaceRequestImpl(request.getPlaceFields(), request.getCancellationToken(), request.getQuery(), request.getOffet(), request.getLimit());
    }
}
