/*
 * Carries the result of a current-place lookup, a list of place likelihoods and a total count,
 * passed between processes as a parcel. The list is written as field 2 and the count as field 3,
 * and the parcel constructor reads the list back with PlaceLikelihoodImpl.CREATOR.
 * autoGenerateImplement adapts other FindCurrentPlaceResponse instances into this class.
 */
package com.huawei.hms.libraries.places.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.common.parcel.ParcelReader;
import com.huawei.hms.common.parcel.ParcelWrite;
import com.huawei.hms.libraries.places.api.model.PlaceLikelihood;
import com.huawei.hms.libraries.places.api.net.FindCurrentPlaceResponse;

import java.util.ArrayList;
import java.util.List;

public class FindCurrentPlaceResponseImpl extends FindCurrentPlaceResponse {
    private List<PlaceLikelihood> placeLikelihoods;

    /**
     * Set only by the two-argument constructor or from a parcel; the one-argument constructor
     * leaves it 0.
     */
    private int totalResults;

    public FindCurrentPlaceResponseImpl(List<PlaceLikelihood> placeLikelihoods) {
        this.placeLikelihoods = placeLikelihoods;
    }

    protected FindCurrentPlaceResponseImpl(Parcel parcel) {
        ParcelReader reader = new ParcelReader(parcel);
        // A missing list comes back as null and is replaced by an empty list, so a rebuilt object
        // never returns null from getPlaceLikelihoods.
        ArrayList r_placeLikelihoods = reader.createTypedList(2, PlaceLikelihoodImpl.CREATOR, null);

        placeLikelihoods = new ArrayList<>();
        if (r_placeLikelihoods != null) {
            placeLikelihoods.addAll(r_placeLikelihoods);
        }
        totalResults = reader.readInt(3, 0);
    }

    public FindCurrentPlaceResponseImpl(List<PlaceLikelihood> placeLikelihoods, int totalResults) {
        this.placeLikelihoods = placeLikelihoods;
        this.totalResults = totalResults;
    }

    @Override
    public List<PlaceLikelihood> getPlaceLikelihoods() {
        return this.placeLikelihoods;
    }

    public static final Parcelable.Creator<FindCurrentPlaceResponseImpl> CREATOR = new Parcelable.Creator<FindCurrentPlaceResponseImpl>() {
        @Override
        public FindCurrentPlaceResponseImpl createFromParcel(Parcel parcel) {
            return new FindCurrentPlaceResponseImpl(parcel);
        }

        @Override
        public FindCurrentPlaceResponseImpl[] newArray(int size) {
            return new FindCurrentPlaceResponseImpl[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelWrite writer = new ParcelWrite(parcel);
        int variableDataPos = writer.beginObjectHeader();
        writer.writeTypedList(2, placeLikelihoods, false);
        writer.writeInt(3, totalResults);
        writer.finishObjectHeader(variableDataPos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Other implementations are rebuilt through the one-argument constructor, so only the
     * likelihoods are copied and the copy's totalResults is 0.
     */
    public static FindCurrentPlaceResponseImpl autoGenerateImplement(FindCurrentPlaceResponse response){
        if(response instanceof FindCurrentPlaceResponseImpl){
            return (FindCurrentPlaceResponseImpl) response;
        }
        return new FindCurrentPlaceResponseImpl(response.getPlaceLikelihoods());
    }
}
