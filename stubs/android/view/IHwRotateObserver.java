/*
 * Stand-in for the device framework's IHwRotateObserver (android.view), the binder callback the
 * device's window manager calls on each display rotation.
 */

package android.view;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Told the previous and the new rotation of the display.
 */
public interface IHwRotateObserver {
    void onRotate(int lastRotation, int currentRotation) throws RemoteException;

    /**
     * Base of local observers.
     */
    abstract class Stub extends Binder implements IHwRotateObserver {
    }
}
