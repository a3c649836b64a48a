/*
 * Implements the places client by turning each public request into its internal form and passing
 * it to an injected delegate inside a background task. The conversion runs on the calling thread,
 * and the delegate call runs later on a background thread. A RemoteException from the delegate
 * comes back to the caller as a failed task.
 */
package com.huawei.hms.libraries.places.internal;

import android.os.RemoteException;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.libraries.places.api.net.FetchPhotoRequest;
import com.huawei.hms.libraries.places.api.net.FetchPhotoResponse;
import com.huawei.hms.libraries.places.api.net.FetchPlaceRequest;
import com.huawei.hms.libraries.places.api.net.FetchPlaceResponse;
import com.huawei.hms.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.huawei.hms.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.huawei.hms.libraries.places.api.net.FindCurrentPlaceRequest;
import com.huawei.hms.libraries.places.api.net.FindCurrentPlaceResponse;
import com.huawei.hms.libraries.places.api.net.PlacesClient;
import com.huawei.hms.search.api.IPlacesClientDelegate;

import java.util.concurrent.Callable;

public class PlacesClientImpl implements PlacesClient {
    /**
     * Both implemented lookups use this delegate from background threads, so it is shared across
     * any concurrent tasks.
     */
    private IPlacesClientDelegate placesClientDelegate;

    public PlacesClientImpl(IPlacesClientDelegate delegate) {
        this.placesClientDelegate = delegate;
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return null;
    }

    @Override
    public Task<FetchPhotoResponse> fetchPhoto(FetchPhotoRequest request) {
        return null;
    }

    @Override
    public Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request) {
        // The request is converted before the task is scheduled, so the callable only captures the
        // already-converted final value.
        final FindCurrentPlaceRequestImpl req = FindCurrentPlaceRequestImpl.autoGenerateImplement(request);
        // The callable's return value becomes the task's result; any exception it throws becomes
        // the task's failure.
        return Tasks.callInBackground(new Callable<FindCurrentPlaceResponse>() {
            @Override
            public FindCurrentPlaceResponse call() {
                try {
                    // A RemoteException fails the task, with the remote error kept as the cause.
                    return placesClientDelegate.findCurrentPlace(req);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        // The conversion happens eagerly, as in findCurrentPlace, so the background callable sees
        // one fixed request object.
        final FindAutocompletePredictionsRequestImpl req = FindAutocompletePredictionsRequestImpl.autoGenerateImplement(request);
        return Tasks.callInBackground(new Callable<FindAutocompletePredictionsResponse>() {
            @Override
            public FindAutocompletePredictionsResponse call() {
                try {
                    // Same rule as findCurrentPlace: a remote failure fails the task.
                    return placesClientDelegate.findAutocompletePredictions(req);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
