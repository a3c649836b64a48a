/*
 * Sets an activity's screen orientation from face-direction events sent by the HiAI awareness
 * service. connectSwingService binds the service, and onServiceConnected then registers the fence
 * with SwingAwarenessListener. The service's replies go to FenceRegisterCallBack and
 * FenceUnregisterCallBack, which set mIsRegistered. Each event reaches setOrientationInSwingMode.
 * disconnectSwingService unregisters first and then unbinds.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.app.Activity;
import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.hiai.awareness.service.AwarenessManager;
import com.huawei.hiai.awareness.service.AwarenessServiceConnection;
import com.huawei.hiai.awareness.service.ExtendAwarenessFence;
import com.huawei.hiai.awareness.service.IAwarenessListener;

public class SwingManager {
    static final String TAG = LogTags.getAppTag("SwingManager");
    private static final int FACE_AWAY_FLAG = -2;
    private static final int FACE_DIRECTION_NOT_SURE = -1;
    private static final int ROTATION_0 = 0;
    private static final int ROTATION_270 = 270;
    private static final int ROTATION_90 = 90;
    private static final String SWING_BUNDLE_KEY = "FaceDirection";
    private static final String SWING_BUNDLE_NAME = "FENCE_SWING_STATUS_CHANGE";
    private final Activity mActivity;
    private AwarenessManager mAwarenessManager;
    private ExtendAwarenessFence mExtendAwarenessFence;
    /**
     * The flag is package-private because the register and unregister callbacks write it from
     * service replies; sending a request does not change it.
     */
    boolean mIsRegistered = false;
    /**
     * Holds the last rotation in degrees taken from a face direction, or -1 when there is none, so
     * repeated events for the same rotation are skipped.
     */
    private int mCurrentRotation = -1;
    private boolean mIsServiceConnected = false;
    /**
     * A single listener instance is passed to both the register and the unregister calls.
     */
    private IAwarenessListener mAwarenessListener = new SwingAwarenessListener(this);
    private AwarenessServiceConnection mAwarenessServiceConnection = new MyAwarenessServiceConnection();

    public SwingManager(Activity activity) {
        this.mActivity = activity;
        this.mAwarenessManager = new AwarenessManager(activity);
        this.mExtendAwarenessFence = new ExtendAwarenessFence(13, 5, 1, null);
    }

    public void connectSwingService() {
        // Does nothing while connected; registration happens later in onServiceConnected.
        if (!this.mIsServiceConnected) {
            GalleryLog.debug(TAG, "connectService() result=" + this.mAwarenessManager.connectService(this.mAwarenessServiceConnection));
        }
    }

    class MyAwarenessServiceConnection implements AwarenessServiceConnection {
        MyAwarenessServiceConnection() {
        }

        public void onServiceConnected() {
            SwingManager.this.mIsServiceConnected = true;
            SwingManager.this.registerAwarenessListener();
            GalleryLog.debug(SwingManager.TAG, "onServiceConnected");
        }

        public void onServiceDisconnected() {
            SwingManager.this.mIsServiceConnected = false;
            GalleryLog.debug(SwingManager.TAG, "onServiceDisconnected");
        }
    }

    private void registerAwarenessListener() {
        if (!this.mIsRegistered) {
            this.mAwarenessManager.registerAwarenessListener(new FenceRegisterCallBack(this), this.mExtendAwarenessFence, this.mAwarenessListener);
        }
    }

    public void disconnectSwingService() {
        unRegisterAwarenessListener();
        if (this.mIsServiceConnected) {
            this.mAwarenessManager.disconnectService();
        }
    }

    private void unRegisterAwarenessListener() {
        if (this.mIsRegistered) {
            this.mAwarenessManager.unRegisterAwarenessListener(new FenceUnregisterCallBack(this), this.mExtendAwarenessFence, this.mAwarenessListener);
        }
    }

    final void setOrientationInSwingMode(Bundle bundle) {
        // When the product or the switch state does not support swing, orientation is reset to
        // SCREEN_ORIENTATION_UNSPECIFIED (-1) and the bundle is ignored.
        if (GalleryUtils.isProductSupportSwing() && GalleryUtils.isSwitchStateSupportSwing(this.mActivity)) {
            if (bundle == null) {
                GalleryLog.error(TAG, "result is null");
                return;
            }
            Bundle swingBundle = bundle.getBundle(SWING_BUNDLE_NAME);
            if (swingBundle == null) {
                GalleryLog.error(TAG, "bundle is null");
                return;
            }
            // A missing key makes getInt return 0, which is treated as direction 0 and requests
            // portrait.
            int faceDirection = swingBundle.getInt(SWING_BUNDLE_KEY);
            // Direction -2 clears the remembered rotation and requests SCREEN_ORIENTATION_SENSOR
            // (4), so the next direction is applied even if it matches the earlier one.
            if (faceDirection == FACE_AWAY_FLAG) {
                this.mCurrentRotation = -1;
                this.mActivity.setRequestedOrientation(4);
            } else if (faceDirection != -1) {
                // The direction counts quarter turns: 1 gives 90 and landscape (0), and 3 gives
                // 270 and reverse landscape (8); 2 gives 180, which is stored but requests
                // nothing.
                int rotation = faceDirection * 90;
                if (rotation != this.mCurrentRotation) {
                    this.mCurrentRotation = rotation;
                    if (rotation == ROTATION_0) {
                        this.mActivity.setRequestedOrientation(1);
                    } else if (rotation == ROTATION_90) {
                        this.mActivity.setRequestedOrientation(0);
                    } else if (rotation == ROTATION_270) {
                        this.mActivity.setRequestedOrientation(8);
                    }
                }
            }
        } else {
            this.mActivity.setRequestedOrientation(-1);
        }
    }
}
