/*
 * Concrete AddressComponents that holds the list and sends it through a Parcel as a typed list
 * under id 2. On the way back each element is rebuilt with AddressComponentImpl.CREATOR. The
 * parcel constructor always leaves a non-null list, empty when id 2 is absent, while the public
 * constructor stores whatever list it gets, null included.
 */
package com.huawei.hms.libraries.places.internal;

import android.os.Parcel;

import com.huawei.hms.common.parcel.ParcelReader;
import com.huawei.hms.common.parcel.ParcelWrite;
import com.huawei.hms.libraries.places.api.model.AddressComponent;
import com.huawei.hms.libraries.places.api.model.AddressComponents;

import java.util.ArrayList;
import java.util.List;

/**
 * the impl of addresscomponents
 */
public class AddressComponentsImpl extends AddressComponents {

    /**
     * Android looks up this static field to rebuild objects from a Parcel and to make typed arrays
     * of them.
     */
    public static final Creator<AddressComponentsImpl> CREATOR = new Creator<AddressComponentsImpl>() {
        @Override
        public AddressComponentsImpl createFromParcel(Parcel source) {
            return new AddressComponentsImpl(source);
        }

        @Override
        public AddressComponentsImpl[] newArray(int size) {
            return new AddressComponentsImpl[size];
        }
    };

    /**
     * Stores the caller's list itself, so changes the caller makes to it later show through
     * asList.
     */
    public AddressComponentsImpl(List<AddressComponent> addressComponentList) {
        this.addressComponentList = addressComponentList;
    }

    private List<AddressComponent> addressComponentList;


    @Override
    public List<AddressComponent> asList() {
        return addressComponentList;
    }

    protected AddressComponentsImpl(Parcel in) {
        // Elements are always rebuilt as AddressComponentImpl, so any AddressComponent subclass
        // that was written comes back as that class, read from ids 2 to 4.
        ArrayList<AddressComponentImpl> implArrayList = new ParcelReader(in).createTypedList(2, AddressComponentImpl.CREATOR, null);
        // A fresh list lets asList return an empty list instead of null when the Parcel has no
        // entry under id 2.
        addressComponentList = new ArrayList<>();
        if (implArrayList != null) {
            addressComponentList.addAll(implArrayList);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWrite writer = new ParcelWrite(dest);
        int header = writer.beginObjectHeader();
        // Each element writes itself through its own writeToParcel; the reading side expects the
        // id 2 to 4 layout of AddressComponentImpl.
        writer.writeTypedList(2, addressComponentList, false);
        writer.finishObjectHeader(header);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
