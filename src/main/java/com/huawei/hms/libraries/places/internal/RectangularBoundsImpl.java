/*
 * Wraps a LatLngBounds as a RectangularBounds that can travel in a Parcel. writeToParcel stores
 * the bounds as field 2 inside an object header, and CREATOR rebuilds the object through the
 * Parcel constructor, which reads the same field. Corner getters return null when no bounds are
 * held.
 */
package com.huawei.hms.libraries.places.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.common.parcel.ParcelReader;
import com.huawei.hms.common.parcel.ParcelWrite;
import com.huawei.hms.libraries.places.api.model.RectangularBounds;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;

public class RectangularBoundsImpl extends RectangularBounds {
    public static final Parcelable.Creator<RectangularBoundsImpl> CREATOR =
            new Parcelable.Creator<RectangularBoundsImpl>() {
        @Override
        public RectangularBoundsImpl createFromParcel(Parcel parcel) {
            return new RectangularBoundsImpl(parcel);
        }

        @Override
        public RectangularBoundsImpl[] newArray(int size) {
            return new RectangularBoundsImpl[size];
        }
    };
    private LatLngBounds latLngBounds;

    public RectangularBoundsImpl(Parcel parcel) {
        // Reads field id 2, the id that writeToParcel uses. If the field is absent, the null
        // default leaves the bounds null.
        this.latLngBounds = new ParcelReader(parcel).readParcelable(2, LatLngBounds.CREATOR, null);
    }

    public RectangularBoundsImpl(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelWrite parcelWrite = new ParcelWrite(parcel);
        // The header position is kept so finishObjectHeader can close the object after its fields
        // are written, letting the reader find them by id.
        int beginObjectHeader = parcelWrite.beginObjectHeader();
        // The id 2 must stay in step with the reader in the Parcel constructor, or the bounds will
        // not be read back.
        parcelWrite.writeParcelable(2, this.latLngBounds, flags, false);
        parcelWrite.finishObjectHeader(beginObjectHeader);
    }

    @Override
    public LatLng getNortheast() {
        LatLngBounds latLngBounds = this.latLngBounds;
        // A copy in a local variable guards against null, so a parcel without bounds yields a null
        // corner instead of an exception.
        return latLngBounds != null ? latLngBounds.northeast : null;
    }

    @Override
    public LatLng getSouthwest() {
        LatLngBounds latLngBounds = this.latLngBounds;
        return latLngBounds != null ? latLngBounds.southwest : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
