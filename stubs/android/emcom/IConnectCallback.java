/*
 * Stand-in for the device framework's IConnectCallback (android.emcom): the callback through which the device framework's connection service asks the app to disconnect a device. No such service runs here, so it is never called.
 */

package android.emcom;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callback of the device framework's connection service.
 */
public interface IConnectCallback extends IInterface {
    void disconnectDevice(String deviceId, String serviceType);

    /**
     * Local side: the app's callback object, handed to the service as a binder.
     */
    abstract class Stub extends Binder implements IConnectCallback {
        private static final String DESCRIPTOR = "android.emcom.IConnectCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
