package com.huawei.gallery.animation;

import android.animation.Animator;
import android.transition.ChangeBounds;
import android.transition.TransitionValues;
import android.view.ViewGroup;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;

/**
 * The shared element transition from the camera into the photo viewer: the preview grows from
 * the camera's thumbnail bounds to its place, on the ease-in-out curve. Without a photo to show
 * yet, the preview jumps into place with no animation.
 */
public class JumpFromCameraTransition extends ChangeBounds {
    private static final String TAG = "JumpFromCameraTransition";
    private final AbsPhotoBrowser mPhotoBrowser;

    public JumpFromCameraTransition(AbsPhotoBrowser photoBrowser) {
        mPhotoBrowser = photoBrowser;
        setInterpolator(new CubicBezierInterpolator());
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        if (mPhotoBrowser == null || mPhotoBrowser.getCurrentBitmap() == null) {
            GalleryLog.d(TAG, "no photo to show yet, skip the jump animation");
            return null;
        }
        return super.createAnimator(sceneRoot, startValues, endValues);
    }
}
