package com.huawei.hms.libraries.places.api.model;

import android.os.Parcelable;

import com.huawei.hms.libraries.places.internal.PlaceLikelihoodImpl;

/**
 * Abstract parcelable pairing of a Place with a likelihood score; newInstance builds a
 * PlaceLikelihoodImpl.
 */
public abstract class PlaceLikelihood implements Parcelable {

    /**
     * The two constants mark the range 0.0 to 1.0; newInstance passes the likelihood through
     * without checking it against them.
     */
    public static final double LIKELIHOOD_MAX_VALUE = 1.D;

    public static final double LIKELIHOOD_MIN_VALUE = 0.D;

    public static PlaceLikelihood newInstance(Place place, double likelihood){
        return new PlaceLikelihoodImpl(place, likelihood);
    }

    public abstract Place getPlace();

    public abstract double getLikelihood();
}
