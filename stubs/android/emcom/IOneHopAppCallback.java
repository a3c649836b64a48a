/*
 * Stand-in for the device framework's IOneHopAppCallback (android.emcom): the callback through which the device framework's one-hop service hands the app data that a tapped device sent. No such service runs here, so it is never called.
 */

package android.emcom;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callback of the device framework's connection service.
 */
public interface IOneHopAppCallback extends IInterface {
    void onOneHopReceived(String data);

    /**
     * Local side: the app's callback object, handed to the service as a binder.
     */
    abstract class Stub extends Binder implements IOneHopAppCallback {
        private static final String DESCRIPTOR = "android.emcom.IOneHopAppCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
