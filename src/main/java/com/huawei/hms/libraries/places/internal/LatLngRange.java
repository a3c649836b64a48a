/*
 * Describes a location bias as a centre point plus a whole-number radius and moves it between
 * processes as a parcel. The position is written as field 2 using the platform Location parceling
 * and the radius as field 3, and the parcel constructor reads them back in that same numbering.
 */
package com.huawei.hms.libraries.places.internal;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.common.parcel.ParcelReader;
import com.huawei.hms.common.parcel.ParcelWrite;
import com.huawei.hms.libraries.places.api.model.LocationBias;

public class LatLngRange implements LocationBias {
    private Location position;

    /**
     * Starts at 0, and the parcel reader also falls back to 0 when field 3 is missing; this class
     * fixes no unit for it.
     */
    private int standardRadius = 0;

    public LatLngRange(Location position, int standardRadius){
        this.position = position;
        this.standardRadius = standardRadius;
    }

    public LatLngRange(Parcel parcel) {
        final ParcelReader
                reader = new ParcelReader(parcel);
        position = reader.readParcelable(2, Location.CREATOR, null);
        standardRadius = reader.readInt(3, 0);
    }

    public Location getPosition(){
        return position;
    }

    public int getStandardRadius() {
        return standardRadius;
    }

    /**
     * Same as the two-argument constructor; no check is made on a null position or a negative
     * radius.
     */
    public static LatLngRange newInstance(Location position, int standardRadius){
        return new LatLngRange(position, standardRadius);
    }

    public static final Parcelable.Creator<LatLngRange> CREATOR =
            new Parcelable.Creator<LatLngRange>() {
                @Override
                public LatLngRange createFromParcel(Parcel parcel) {
                    return new LatLngRange(parcel);
                }

                @Override
                public LatLngRange[] newArray(int size) {
                    return new LatLngRange[size];
                }
            };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        final ParcelWrite write = new ParcelWrite(parcel);
        int index = write.beginObjectHeader();
        write.writeParcelable(2, position, flags, false);
        write.writeInt(3, standardRadius);
        write.finishObjectHeader(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
