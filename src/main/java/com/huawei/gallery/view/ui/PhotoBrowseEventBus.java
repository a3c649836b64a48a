/*
 * A process-wide publish/subscribe hub for photo browse events: two-finger rotation, entering or
 * leaving the photo info more state, and entering or leaving edit mode. Each subscribe type maps
 * to its own listener set. register, unregister and isRegistered act only when the listener
 * implements the interface matching that type, and they silently ignore a mismatch. All reads,
 * writes and notifications hold one static lock, and listeners are called while that lock is held
 * and their set is being iterated.
 */
package com.huawei.gallery.view.ui;

import com.android.gallery3d.util.GalleryLog;

import java.util.HashSet;
import java.util.Set;

public class PhotoBrowseEventBus {
    private static final String TAG = "PhotoBrowseEventBus";

    /**
     * One lock guards all three sets, so a notify on one type also blocks registration on the
     * others until it finishes.
     */
    private static final Object LOCK = new Object();

    private final Set<OnRotateChangeListener> mRotateChangeListener;

    private final Set<OnPhotoMoreStateListener> mPhotoMoreStateListener;

    private final Set<OnEditStateListener> mEditStateListener;

    public enum SubscribeType {
        DOUBLE_FINGER_ROTATE, PHOTO_INFO_MORE_STATE, EDIT_STATE
    }

    private PhotoBrowseEventBus() {
        mRotateChangeListener = new HashSet<>();
        mPhotoMoreStateListener = new HashSet<>();
        mEditStateListener = new HashSet<>();
    }

    public static PhotoBrowseEventBus getInstance() {
        return DispatcherHolder.INSTANCE;
    }

    /**
     * Sets hold each listener once by equality, so registering the same listener twice leaves one
     * entry and one callback per notify; a listener passed with a type whose interface it does not
     * implement is not added.
     */
    public <L extends CommListenerInterface> void register(SubscribeType type, L cli) {
        synchronized (LOCK) {
            switch (type) {
                case DOUBLE_FINGER_ROTATE:
                    if (cli instanceof OnRotateChangeListener) {
                        mRotateChangeListener.add((OnRotateChangeListener) cli);
                    }
                    break;
                case PHOTO_INFO_MORE_STATE:
                    if (cli instanceof OnPhotoMoreStateListener) {
                        mPhotoMoreStateListener.add((OnPhotoMoreStateListener) cli);
                    }
                    break;
                case EDIT_STATE:
                    if (cli instanceof OnEditStateListener) {
                        mEditStateListener.add((OnEditStateListener) cli);
                    }
                    break;
                default:
                    GalleryLog.debug(TAG, "subscribe type to register is not support");
                    break;
            }
        }
    }

    /**
     * Removing a listener that was never added, or passing a mismatched type, leaves the sets
     * unchanged.
     */
    public <L extends CommListenerInterface> void unregister(SubscribeType type, L cli) {
        synchronized (LOCK) {
            switch (type) {
                case DOUBLE_FINGER_ROTATE:
                    if (cli instanceof OnRotateChangeListener) {
                        mRotateChangeListener.remove(cli);
                    }
                    break;
                case PHOTO_INFO_MORE_STATE:
                    if (cli instanceof OnPhotoMoreStateListener) {
                        mPhotoMoreStateListener.remove(cli);
                    }
                    break;
                case EDIT_STATE:
                    if (cli instanceof OnEditStateListener) {
                        mEditStateListener.remove(cli);
                    }
                    break;
                default:
                    GalleryLog.debug(TAG, "subscribe type to unregister is not support");
                    break;
            }
        }
    }

    /**
     * Returns false when the listener does not implement the interface for the given type, even if
     * it is registered under another type.
     */
    public <L extends CommListenerInterface> boolean isRegistered(SubscribeType type, L cli) {
        synchronized (LOCK) {
            switch (type) {
                case DOUBLE_FINGER_ROTATE:
                    if (cli instanceof OnRotateChangeListener) {
                        return mRotateChangeListener.contains(cli);
                    }
                    break;
                case PHOTO_INFO_MORE_STATE:
                    if (cli instanceof OnPhotoMoreStateListener) {
                        return mPhotoMoreStateListener.contains(cli);
                    }
                    break;
                case EDIT_STATE:
                    if (cli instanceof OnEditStateListener) {
                        return mEditStateListener.contains(cli);
                    }
                    break;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Listeners run in set iteration order, not registration order. A callback that registers or
     * unregisters a rotation listener re-enters the lock on the same thread and changes the set
     * mid-iteration, which makes the iterator throw ConcurrentModificationException.
     */
    public void notifyRotate(int value) {
        synchronized (LOCK) {
            for (OnRotateChangeListener listener : mRotateChangeListener) {
                listener.onRotateUpdate(value);
            }
        }
    }

    public void notifyClearRotation() {
        synchronized (LOCK) {
            for (OnRotateChangeListener listener : mRotateChangeListener) {
                listener.onClearRotate();
            }
        }
    }

    /**
     * A true argument calls onEnterPhotoMore on every listener, and false calls onExitPhotoMore.
     */
    public void notifyPhotoMoreState(boolean enter) {
        synchronized (LOCK) {
            for (OnPhotoMoreStateListener listener : mPhotoMoreStateListener) {
                if (enter) {
                    listener.onEnterPhotoMore();
                } else {
                    listener.onExitPhotoMore();
                }
            }
        }
    }

    public void notifyEditState(boolean enter) {
        synchronized (LOCK) {
            for (OnEditStateListener listener : mEditStateListener) {
                if (enter) {
                    listener.onEnterEdit();
                } else {
                    listener.onExitEdit();
                }
            }
        }
    }

    /**
     * Class initialization runs once, on the first getInstance call, so all callers share the same
     * instance, created on first use.
     */
    private static final class DispatcherHolder {
        private static final PhotoBrowseEventBus INSTANCE = new PhotoBrowseEventBus();

        private DispatcherHolder() {
        }
    }

    /**
     * Marker type that lets register and unregister accept any of the three listener interfaces.
     */
    public interface CommListenerInterface {
    }

    public interface OnRotateChangeListener extends CommListenerInterface {
        void onRotateUpdate(int value);

        void onClearRotate();
    }

    public interface OnPhotoMoreStateListener extends CommListenerInterface {
        void onEnterPhotoMore();

        void onExitPhotoMore();
    }

    public interface OnEditStateListener extends CommListenerInterface {
        void onEnterEdit();

        void onExitEdit();
    }
}
