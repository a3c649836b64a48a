/*
 * Mutable builder that gathers the sixteen attributes of a place through chained setters and turns
 * them into a PlaceImpl. Each setter stores its argument as given and returns this builder, so
 * calls can come in any order and be repeated, with the last value winning. No attribute is
 * required; anything not set reaches the place as null.
 */
package com.huawei.hms.libraries.places.internal;

import android.net.Uri;

import com.huawei.hms.libraries.places.api.model.AddressComponents;
import com.huawei.hms.libraries.places.api.model.OpeningHours;
import com.huawei.hms.libraries.places.api.model.PhotoMetadata;
import com.huawei.hms.libraries.places.api.model.Place;
import com.huawei.hms.libraries.places.api.model.PlusCode;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;

import java.util.List;

public final class PlaceImplBuilder extends Place.Builder {
    private String address;

    private AddressComponents addressComponents;

    private List<String> attributions;

    private String id;

    private LatLng latLng;

    private String name;

    private OpeningHours openingHours;

    private String phoneNumber;

    private List<PhotoMetadata> photoMetadatas;

    private PlusCode plusCode;

    private Integer priceLevel;

    private Double rating;

    private List<Place.Type> types;

    private Integer userRatingsTotal;

    private LatLngBounds viewport;

    /**
     * Holds the value given to setWebsiteUri and is handed to PlaceImpl as its website URI.
     */
    private Uri uri;

    @Override
    public Place.Builder setAddress(String address) {
        this.address = address;
        return this;
    }

    @Override
    public Place.Builder setAddressComponents(AddressComponents addressComponents) {
        this.addressComponents = addressComponents;
        return this;
    }

    @Override
    public Place.Builder setAttributions(List<String> attributions) {
        this.attributions = attributions;
        return this;
    }

    @Override
    public Place.Builder setId(String id) {
        this.id = id;
        return this;
    }

    @Override
    public Place.Builder setLatLng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    @Override
    public Place.Builder setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public Place.Builder setOpeningHours(OpeningHours openingHours) {
        this.openingHours = openingHours;
        return this;
    }

    @Override
    public Place.Builder setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    /**
     * Photo metadata, like opening hours and plus code, is kept on the built place but is not
     * written when that place is parceled.
     */
    @Override
    public Place.Builder setPhotoMetadatas(List<PhotoMetadata> photoMetadatas) {
        this.photoMetadatas = photoMetadatas;
        return this;
    }

    @Override
    public Place.Builder setPlusCode(PlusCode plusCode) {
        this.plusCode = plusCode;
        return this;
    }

    /**
     * Null means no price level; unlike rating, it stays null when the built place is parceled.
     */
    @Override
    public Place.Builder setPriceLevel(Integer priceLevel) {
        this.priceLevel = priceLevel;
        return this;
    }

    /**
     * A null rating is accepted here; PlaceImpl then leaves field 10 out when parceling and reads
     * it back as 0.0.
     */
    @Override
    public Place.Builder setRating(Double rating) {
        this.rating = rating;
        return this;
    }

    @Override
    public Place.Builder setTypes(List<Place.Type> types) {
        this.types = types;
        return this;
    }

    @Override
    public Place.Builder setUserRatingsTotal(Integer userRatingsTotal) {
        this.userRatingsTotal = userRatingsTotal;
        return this;
    }

    @Override
    public Place.Builder setViewport(LatLngBounds viewport) {
        this.viewport = viewport;
        return this;
    }

    @Override
    public Place.Builder setWebsiteUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    /**
     * Builds a fresh PlaceImpl on each call from the current values; lists are passed by
     * reference, so changing one after building also changes what the place returns.
     */
    @Override
    public Place getPlace() {
        return new PlaceImpl(address, addressComponents, attributions, id,
                latLng, name, openingHours, phoneNumber, photoMetadatas,
                plusCode, priceLevel, rating, types, userRatingsTotal, viewport, uri);
    }
}
