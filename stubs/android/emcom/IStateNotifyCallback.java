/*
 * Stand-in for the device framework's IStateNotifyCallback (android.emcom): the callback through which the device framework's connection service reports which services (cast, collaboration, ...) hold the device's connection. No such service runs here, so it is never called.
 */

package android.emcom;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

/**
 * Binder callback of the device framework's connection service.
 */
public interface IStateNotifyCallback extends IInterface {
    void notifyDeviceState(List<String> serviceTypes, List<String> stateMessages, boolean isNeedClean);

    /**
     * Local side: the app's callback object, handed to the service as a binder.
     */
    abstract class Stub extends Binder implements IStateNotifyCallback {
        private static final String DESCRIPTOR = "android.emcom.IStateNotifyCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
