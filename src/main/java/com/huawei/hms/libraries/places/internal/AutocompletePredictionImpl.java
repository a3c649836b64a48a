/*
 * Concrete AutocompletePrediction whose place id getter and place type getter both return null.
 */
package com.huawei.hms.libraries.places.internal;

import com.huawei.hms.libraries.places.api.model.AutocompletePrediction;
import com.huawei.hms.libraries.places.api.model.Place;

import java.util.List;

public class AutocompletePredictionImpl extends AutocompletePrediction {
    @Override
    public String getPlaceId() {
        return null;
    }

    @Override
    public List<Place.Type> getPlaceTypes() {
        return null;
    }
}
