/*
 * Abstract parcelable model of one address part with a name, a short name and a list of types.
 * builder() returns an AddressComponentImplBuilder already holding the name and types, and build()
 * hands off to the subclass through getAddressComponent.
 */
package com.huawei.hms.libraries.places.api.model;

import android.os.Parcelable;

import com.huawei.hms.libraries.places.internal.AddressComponentImplBuilder;

import java.util.List;

public abstract class AddressComponent implements Parcelable {

    /**
     * The short name stays unset, and so null, unless setShortName is called before build.
     */
    public static Builder builder(String name, List<String>types){
        return new AddressComponentImplBuilder().setName(name).setTypes(types);
    }

    public abstract String getName();

    public abstract String getShortName();

    public abstract List<String> getTypes();

    public abstract static class Builder {
        public abstract Builder setName(String name);

        public abstract Builder setShortName(String shortName);

        public abstract Builder setTypes(List<String> types);

        public abstract AddressComponent getAddressComponent();

        /**
         * Concrete wrapper so callers use build while the subclass supplies the object through
         * getAddressComponent.
         */
        public AddressComponent build(){
            return getAddressComponent();
        }
    }
}
