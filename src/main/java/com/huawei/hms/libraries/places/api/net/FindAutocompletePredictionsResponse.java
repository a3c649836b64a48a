/*
 * Abstract parcelable result of an autocomplete search: a list of predictions, a list of places
 * and a total result count. newInstance builds a FindAutocompletePredictionsResponseImpl from the
 * prediction list alone.
 */
package com.huawei.hms.libraries.places.api.net;

import android.os.Parcelable;

import com.huawei.hms.libraries.places.api.model.AutocompletePrediction;
import com.huawei.hms.libraries.places.api.model.Place;
import com.huawei.hms.libraries.places.internal.FindAutocompletePredictionsResponseImpl;

import java.util.List;

/**
 * response class of FindAutocompletePredictionsRequest/findAutocompletePredictions
 */
public abstract class FindAutocompletePredictionsResponse implements Parcelable {

    /**
     * Only the prediction list is passed in; what getPlaces and getTotalResults return for such an
     * object depends on the implementation class.
     */
    public static FindAutocompletePredictionsResponse newInstance(List<AutocompletePrediction> autocompletePredictions){
        return new FindAutocompletePredictionsResponseImpl(autocompletePredictions);
    }

    public abstract List<Place> getPlaces();

    public abstract int getTotalResults();

    public abstract List<AutocompletePrediction> getAutocompletePredictions();

}
