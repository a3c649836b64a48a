/*
 * Carries the result of an autocomplete search as a parcelable response with a predictions list, a
 * places list and a total count. Instances come from the public constructors, from a parcel
 * through CREATOR, or from any FindAutocompletePredictionsResponse through autoGenerateImplement.
 * Only the places and the count pass through writeToParcel and the parcel constructor, so the
 * predictions exist only on the side that created the object.
 */
package com.huawei.hms.libraries.places.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.common.parcel.ParcelReader;
import com.huawei.hms.common.parcel.ParcelWrite;
import com.huawei.hms.libraries.places.api.model.AutocompletePrediction;
import com.huawei.hms.libraries.places.api.model.Place;
import com.huawei.hms.libraries.places.api.net.FindAutocompletePredictionsResponse;

import java.util.ArrayList;
import java.util.List;

public class FindAutocompletePredictionsResponseImpl extends FindAutocompletePredictionsResponse {
    private List<AutocompletePrediction> autocompletePredictions;

    private int totalResults;

    private List<Place> places;

    /**
     * Sets only the predictions; places stays null and totalResults 0, so parceling such an object
     * writes a null places list.
     */
    public FindAutocompletePredictionsResponseImpl(List<AutocompletePrediction> autocompletePredictions) {
        this.autocompletePredictions = autocompletePredictions;
    }

    protected FindAutocompletePredictionsResponseImpl(Parcel parcel) {
        ParcelReader reader = new ParcelReader(parcel);
        // Field 2 is decoded with PlaceImpl.CREATOR, so each element is a PlaceImpl; a missing
        // list gives null, which the next step turns into an empty list.
        ArrayList r_autocompletePredictions = reader.createTypedList(2, PlaceImpl.CREATOR, null);

        places = new ArrayList<>();
        if (r_autocompletePredictions != null) {
            places.addAll(r_autocompletePredictions);
        }

        // Predictions are never written to a parcel, so a rebuilt response returns null from
        // getAutocompletePredictions.
        autocompletePredictions = null;
        totalResults = reader.readInt(3, 0);
    }

    public FindAutocompletePredictionsResponseImpl(List<Place> places, int totalResults) {
        this.places = places;
        this.totalResults = totalResults;
    }

    @Override
    public List<AutocompletePrediction> getAutocompletePredictions() {
        return this.autocompletePredictions;
    }

    @Override
    public List<Place> getPlaces() {
        return this.places;
    }

    @Override
    public int getTotalResults() {
        return this.totalResults;
    }

    public static final Parcelable.Creator<FindAutocompletePredictionsResponseImpl> CREATOR = new Parcelable.Creator<FindAutocompletePredictionsResponseImpl>() {
        @Override
        public FindAutocompletePredictionsResponseImpl createFromParcel(Parcel parcel) {
            return new FindAutocompletePredictionsResponseImpl(parcel);
        }

        @Override
        public FindAutocompletePredictionsResponseImpl[] newArray(int size) {
            return new FindAutocompletePredictionsResponseImpl[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelWrite writer = new ParcelWrite(parcel);
        // Field numbers 2 and 3 must match the parcel constructor, and the position taken here
        // must be passed to finishObjectHeader after the last field.
        int variableDataPos = writer.beginObjectHeader();
        writer.writeTypedList(2, places, false);
        writer.writeInt(3, totalResults);
        writer.finishObjectHeader(variableDataPos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the argument itself when it is already this class; otherwise copies only places and
     * total count, dropping any predictions of the source.
     */
    public static FindAutocompletePredictionsResponseImpl autoGenerateImplement(FindAutocompletePredictionsResponse response){
        if(response instanceof FindAutocompletePredictionsResponseImpl){
            return (FindAutocompletePredictionsResponseImpl) response;
        }
        return new FindAutocompletePredictionsResponseImpl(response.getPlaces(), response.getTotalResults());
    }
}
