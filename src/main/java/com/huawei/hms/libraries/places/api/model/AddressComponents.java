/*
 * Abstract parcelable holder of an ordered list of AddressComponent; newInstance returns an
 * AddressComponentsImpl that keeps the given list itself, not a copy.
 */
package com.huawei.hms.libraries.places.api.model;

import android.os.Parcelable;

import com.huawei.hms.libraries.places.internal.AddressComponentsImpl;

import java.util.List;

public abstract class AddressComponents implements Parcelable {

    public static AddressComponents newInstance(List<AddressComponent> addresscomponentlist){
        return new AddressComponentsImpl(addresscomponentlist);
    }

    public AddressComponents(){

    }

    /**
     * a list
     *
     * @return List of addressComponent
     */
    public abstract List<AddressComponent> asList();
}
