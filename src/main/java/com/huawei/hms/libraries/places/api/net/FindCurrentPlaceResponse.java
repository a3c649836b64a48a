/*
 * Abstract parcelable result of a current-place search holding a list of PlaceLikelihood. Both
 * factories build a FindCurrentPlaceResponseImpl: one from the list alone, the other also passing
 * a total result count.
 */
package com.huawei.hms.libraries.places.api.net;

import android.os.Parcelable;

import com.huawei.hms.libraries.places.api.model.PlaceLikelihood;
import com.huawei.hms.libraries.places.internal.FindCurrentPlaceResponseImpl;

import java.util.List;

public abstract class FindCurrentPlaceResponse implements Parcelable {

    public static FindCurrentPlaceResponse newInstance(List<PlaceLikelihood> placeLikelihoods){
        return new FindCurrentPlaceResponseImpl(placeLikelihoods);
    }

    /**
     * Use this overload when the total count differs from the size of the list, for example one
     * page of results out of a larger set.
     */
    public static FindCurrentPlaceResponse newInstance(List<PlaceLikelihood> placeLikelihoods, int totalResults){
        return new FindCurrentPlaceResponseImpl(placeLikelihoods, totalResults);
    }

    public abstract List<PlaceLikelihood> getPlaceLikelihoods();
}
