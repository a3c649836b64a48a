/*
 * Concrete Place holding sixteen optional attributes of a place, from address and coordinates to
 * ratings and website. PlaceImplBuilder creates it through the package-private constructor, and
 * CREATOR rebuilds it from a parcel. writeToParcel and the parcel constructor share field numbers
 * 2 to 14, which must stay in step; opening hours, photo metadata and plus code have no number, so
 * they come back as null after a round trip. The getters return the stored references unchanged.
 */
package com.huawei.hms.libraries.places.internal;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.common.parcel.ParcelReader;
import com.huawei.hms.common.parcel.ParcelWrite;
import com.huawei.hms.libraries.places.api.model.AddressComponents;
import com.huawei.hms.libraries.places.api.model.OpeningHours;
import com.huawei.hms.libraries.places.api.model.PhotoMetadata;
import com.huawei.hms.libraries.places.api.model.Place;
import com.huawei.hms.libraries.places.api.model.PlusCode;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;

import java.util.List;

public class PlaceImpl extends Place {
    private AddressComponents addressComponents;

    private String address;

    private List<String> attributions;

    private String id;

    private LatLng latLng;

    private String name;

    private OpeningHours openingHours;

    private String phoneNumber;

    private List<PhotoMetadata> photoMetadatas;

    private PlusCode plusCode;

    /**
     * Boxed so that null means no value; it is parceled as a nullable integer object and stays
     * null through a round trip.
     */
    private Integer priceLevel;

    private Double rating;

    private List<Place.Type> types;

    private Integer userRatingsTotal;

    private LatLngBounds viewport;

    private Uri websiteUri;

    /**
     * Stores every argument directly without copying or checking, so lists passed in stay shared
     * with the caller and any value may be null.
     */
    PlaceImpl(String address, AddressComponents addressComponents, List<String> attributions,
              String id, LatLng latLng, String name, OpeningHours openingHours, String phoneNumber,
              List<PhotoMetadata> photoMetadatas, PlusCode plusCode, Integer priceLevel, Double rating, List<Place.Type> types,
              Integer userRatingsTotal, LatLngBounds viewport, Uri websiteUri){
        this.address = address;
        this.addressComponents = addressComponents;
        this.attributions = attributions;
        this.id = id;
        this.latLng = latLng;
        this.name = name;
        this.openingHours = openingHours;
        this.phoneNumber = phoneNumber;
        this.photoMetadatas = photoMetadatas;
        this.plusCode = plusCode;
        this.priceLevel = priceLevel;
        this.rating = rating;
        this.types = types;
        this.userRatingsTotal = userRatingsTotal;
        this.viewport = viewport;
        this.websiteUri = websiteUri;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public AddressComponents getAddressComponents() {
        return addressComponents;
    }

    @Override
    public List<String> getAttributions() {
        return attributions;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public OpeningHours getOpeningHours() {
        return openingHours;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public List<PhotoMetadata> getPhotoMetadatas() {
        return photoMetadatas;
    }

    @Override
    public PlusCode getPlusCode() {
        return plusCode;
    }

    @Override
    public Integer getPriceLevel() {
        return priceLevel;
    }

    @Override
    public Double getRating() {
        return rating;
    }

    @Override
    public List<Place.Type> getTypes() {
        return types;
    }

    @Override
    public Integer getUserRatingsTotal() {
        return userRatingsTotal;
    }

    @Override
    public LatLngBounds getViewport() {
        return viewport;
    }

    @Override
    public Uri getWebsiteUri() {
        return websiteUri;
    }

    protected PlaceImpl(Parcel in) {
        ParcelReader reader = new ParcelReader(in);

        address = reader.createString(2, null);
        // Decoded with AddressComponentsImpl.CREATOR, so a restored non-null value is an
        // AddressComponentsImpl.
        addressComponents = reader.readParcelable(3, AddressComponentsImpl.CREATOR, null);
        attributions = reader.createStringList(4, null);
        id = reader.createString(5, null);
        latLng = reader.readParcelable(6, LatLng.CREATOR, null);
        name = reader.createString(7, null);
        // These three attributes are never written by writeToParcel, so they are set to null
        // rather than read.
        openingHours = null;
        phoneNumber = reader.createString(8, null);
        photoMetadatas = null;
        plusCode = null;
        priceLevel = reader.readIntegerObject(9, null);
        // Unlike the other boxed fields this uses a primitive read with 0.0 as default, so a
        // rating that was null when written comes back as 0.0.
        rating = reader.readDouble(10, 0.0);
        // Restored with Place.Type.CREATOR; a missing list stays null.
        types = reader.createTypedList(11, Place.Type.CREATOR, null);
        userRatingsTotal = reader.readIntegerObject(12, null);
        viewport = reader.readParcelable(13, LatLngBounds.CREATOR, null);
        websiteUri = reader.readParcelable(14, Uri.CREATOR, null);
    }

    public static final Parcelable.Creator<PlaceImpl> CREATOR = new Parcelable.Creator<PlaceImpl>() {
        @Override
        public PlaceImpl createFromParcel(Parcel parcel) {
            return new PlaceImpl(parcel);
        }

        @Override
        public PlaceImpl[] newArray(int size) {
            return new PlaceImpl[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelWrite writer = new ParcelWrite(parcel);
        // The position from beginObjectHeader must reach finishObjectHeader once all fields are
        // written, and each field number here must match the one read in the parcel constructor.
        int variableDataPos = writer.beginObjectHeader();
        writer.writeString(2, address, false);
        writer.writeParcelable(3, addressComponents, flags, false);
        writer.writeStringList(4, attributions, false);
        writer.writeString(5, id, false);
        writer.writeParcelable(6, latLng, flags, false);
        writer.writeString(7, name, false);
        writer.writeString(8, phoneNumber, false);
        writer.writeIntegerObject(9, priceLevel, false);
        // Field 10 is skipped when rating is null, because writeDouble takes a primitive and
        // unboxing null would throw a NullPointerException.
        if (rating != null) {
            writer.writeDouble(10, rating);
        }
        writer.writeTypedList(11, types, false);
        writer.writeIntegerObject(12, userRatingsTotal, false);
        writer.writeParcelable(13, viewport, flags, false);
        writer.writeParcelable(14, websiteUri, flags, false);
        writer.finishObjectHeader(variableDataPos);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
