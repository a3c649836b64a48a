/*
 * Concrete AddressComponent that keeps name, short name and types and moves them through a Parcel.
 * The fields are written with ParcelWrite under ids 2, 3 and 4 inside an object header, and
 * ParcelReader reads them back by the same ids. CREATOR is the entry point that rebuilds an object
 * from a Parcel.
 */
package com.huawei.hms.libraries.places.internal;

import android.os.Parcel;

import com.huawei.hms.common.parcel.ParcelReader;
import com.huawei.hms.common.parcel.ParcelWrite;
import com.huawei.hms.libraries.places.api.model.AddressComponent;

import java.util.List;

public class AddressComponentImpl extends AddressComponent {

    /**
     * Android looks up this static field to rebuild objects from a Parcel and to make typed arrays
     * of them.
     */
    public static final Creator<AddressComponentImpl> CREATOR = new Creator<AddressComponentImpl>() {
        @Override
        public AddressComponentImpl createFromParcel(Parcel source) {
            return new AddressComponentImpl(source);
        }

        @Override
        public AddressComponentImpl[] newArray(int size) {
            return new AddressComponentImpl[size];
        }
    };

    private String name;

    private String shortName;

    private List<String> types;

    /**
     * Package-private, so outside code gets instances through the builder; the types list is kept
     * as passed, not copied.
     */
    AddressComponentImpl(String name, String shortName, List<String> types) {
        this.name = name;
        this.shortName = shortName;
        this.types = types;
    }

    /**
     * Reads by id, so the order matches writeToParcel only through the ids 2, 3 and 4; a missing
     * id gives null.
     */
    protected AddressComponentImpl(Parcel in) {
        ParcelReader reader = new ParcelReader(in);
        name = reader.createString(2, null);
        shortName = reader.createString(3, null);
        types = reader.createStringList(4, null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getShortName() {
        return shortName;
    }

    @Override
    public List<String> getTypes() {
        return types;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWrite write = new ParcelWrite(dest);
        // The header groups the fields that follow so the reader can find them by id;
        // finishObjectHeader must run after the last field is written.
        int header = write.beginObjectHeader();
        write.writeString(2, name, false);
        write.writeString(3, shortName, false);
        write.writeStringList(4, types, false);
        write.finishObjectHeader(header);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }
}
