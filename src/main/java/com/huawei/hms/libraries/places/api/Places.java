/*
 * Builds a places client on top of the HMS core service; the two initialize methods have empty
 * bodies and isInitialized always returns false. createClient checks that HMS is available, gets a
 * creator from MapCreator and registers the caller's identity with it. It then asks the creator
 * for a place delegate bound to the remote map context and wraps the client made by that delegate
 * in PlacesClientImpl. Each check or call that fails ends in a logged null return rather than an
 * exception.
 */
package com.huawei.hms.libraries.places.api;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.libraries.places.api.net.PlacesClient;
import com.huawei.hms.libraries.places.internal.PlacesClientImpl;
import com.huawei.hms.maps.MapClientIdentify;
import com.huawei.hms.maps.internal.HmsUtil;
import com.huawei.hms.maps.internal.ICreator;
import com.huawei.hms.maps.internal.MapCreator;
import com.huawei.hms.maps.util.LogM;
import com.huawei.hms.search.api.IPlaceDelegate;

import java.util.Locale;

public final class Places {
    private static String TAG = "Places";
    /**
     * Shared by all createClient calls and replaced by each call that reaches newPlaceDelegate;
     * writes happen under the class lock because createClient is static synchronized.
     */
    private static IPlaceDelegate placeDelegate;

    public static void initialize(Context context, String apiKey) {
    }

    public static synchronized void initialize(Context context, String apiKey, Locale locale) {
    }

    public static boolean isInitialized(){
        return false;
    }

    public static synchronized PlacesClient createClient(Context context) {
        LogM.d(TAG,"PlacesClient: start");
        try {
            MapClientIdentify apiClientIdentifyImpl = new MapClientIdentify();

            // A result of 0 means HMS is available; any other code is logged and the method stops
            // before a creator is requested.
            int apkVersion = HmsUtil.isHmsAvailable(context);
            if (!(apkVersion == 0)) {
                LogM.e(TAG,"hmsState check failed: " + apkVersion);
                return null;
            }
            ICreator iCreator = MapCreator.getCreator(context);
            // Identity registration runs before the null check below, so it receives the creator
            // whatever its value.
            apiClientIdentifyImpl.regestIdentity(context, iCreator);

            if (iCreator == null) {
                return null;
            }
            // If this call throws, the error is logged and null is returned instead of reusing
            // a delegate stored by an earlier call.
            try {
                LogM.d(TAG,"PlacesClient creator init: ");
                // The delegate is created from the remote map context, while the client further
                // down is created from the caller's own context.
                placeDelegate = iCreator.newPlaceDelegate(
                        ObjectWrapper.wrap(MapCreator.getRemoteMapContext(context)));
            } catch (RemoteException e) {
                LogM.e(TAG,"PlacesClient creator Error: " + e.getMessage());
                return null;
            }
            if (null == placeDelegate) {
                LogM.w(TAG,"init: PlacesClient is null");
                return null;
            }
            // A RemoteException from the delegate's createClient is not caught by the inner try;
            // it reaches the outer catch, which logs it and falls through to the final null
            // return.
            return new PlacesClientImpl(placeDelegate.createClient(ObjectWrapper.wrap(context)));
        } catch (RemoteException e) {
            LogM.e(TAG, "RemoteException: " + e.toString());
        }
        return null;
    }

}
