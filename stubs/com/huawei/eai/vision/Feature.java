/*
 * Stand-in for the EAI vision service's Feature (com.huawei.eai.vision, the maker's SDK): the
 * parameters of a request to the device's vision service, as JSON text.
 */

package com.huawei.eai.vision;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request parameters as JSON text.
 */
public class Feature implements Parcelable {
    public static final Parcelable.Creator<Feature> CREATOR = new Parcelable.Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel source) {
            return new Feature(source.readString());
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };

    private final String parameters;

    public Feature(String parameters) {
        this.parameters = parameters;
    }

    public String getParameters() {
        return parameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(parameters);
    }
}
