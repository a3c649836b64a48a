/*
 * Pairs a place with a likelihood score and moves the pair between processes as a parcel, with the
 * place as field 2 and the score as field 3.
 */
package com.huawei.hms.libraries.places.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.common.parcel.ParcelReader;
import com.huawei.hms.common.parcel.ParcelWrite;
import com.huawei.hms.libraries.places.api.model.Place;
import com.huawei.hms.libraries.places.api.model.PlaceLikelihood;

public class PlaceLikelihoodImpl extends PlaceLikelihood {
    public static final Parcelable.Creator<PlaceLikelihoodImpl> CREATOR = new Parcelable.Creator<PlaceLikelihoodImpl>() {
        @Override
        public PlaceLikelihoodImpl createFromParcel(Parcel parcel) {
            return new PlaceLikelihoodImpl(parcel);
        }

        @Override
        public PlaceLikelihoodImpl[] newArray(int size) {
            return new PlaceLikelihoodImpl[size];
        }
    };

    private Place place;

    /**
     * -1.0 is the initial value and also the default read when field 3 is missing from a parcel.
     */
    private double likehood = -1.0;

    public PlaceLikelihoodImpl(Parcel parcel){
        ParcelReader reader = new ParcelReader(parcel);
        // Decoded with PlaceImpl.CREATOR, so a restored place is a PlaceImpl and, like any
        // parceled PlaceImpl, has null opening hours, photo metadata and plus code.
        place = reader.readParcelable(2, PlaceImpl.CREATOR, null);
        likehood = reader.readDouble(3, -1.0);
    }

    public PlaceLikelihoodImpl(Place place, double likehood){
        this.place = place;
        this.likehood = likehood;
    }

    @Override
    public double getLikelihood() {
        return likehood;
    }

    @Override
    public Place getPlace() {
        return place;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        final ParcelWrite write = new ParcelWrite(parcel);
        int index = write.beginObjectHeader();
        write.writeParcelable(2, place, flags, false);
        write.writeDouble(3, likehood);
        write.finishObjectHeader(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
