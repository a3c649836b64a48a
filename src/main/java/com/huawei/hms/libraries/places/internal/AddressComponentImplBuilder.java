/*
 * Mutable builder for AddressComponentImpl: each setter stores one value and returns the builder,
 * and getAddressComponent makes the object. Values that were never set are passed as null.
 */
package com.huawei.hms.libraries.places.internal;

import com.huawei.hms.libraries.places.api.model.AddressComponent;

import java.util.List;

public final class AddressComponentImplBuilder extends AddressComponent.Builder {
    private String name;
    private String shortName;
    private List<String> types;

    @Override
    public AddressComponent.Builder setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public AddressComponent.Builder setShortName(String shortName) {
        this.shortName = shortName;
        return this;
    }

    @Override
    public AddressComponent.Builder setTypes(List<String> types) {
        this.types = types;
        return this;
    }

    @Override
    public AddressComponent getAddressComponent() {
        // Makes a new object on every call from the current values; the types list is handed over
        // by reference, so the builder and the built object share it.
        return new AddressComponentImpl(name, shortName, types);
    }

}
