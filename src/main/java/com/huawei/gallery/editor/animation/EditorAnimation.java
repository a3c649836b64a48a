package com.huawei.gallery.editor.animation;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Animations of the editor's tool bars: the shared ease curve, and fading a bar in or out.
 */
public class EditorAnimation {
    /**
     * Fades the view in: it is made visible and its alpha goes from 0 to 1.
     */
    public static final int FADE_IN = 1;
    /**
     * Fades the view out: its alpha goes to 0; hiding it is left to the listener.
     */
    public static final int FADE_OUT = 2;
    /**
     * The ease curve of the editor's and the timeline's bar animations.
     */
    public static final Interpolator INTER_POLATOR = new PathInterpolator(0.2f, 0.0f, 0.2f, 1.0f);

    private EditorAnimation() {
    }

    /**
     * Told when a fade has ended.
     */
    public interface EditorAnimationListener {
        void onAnimationEnd();
    }

    /**
     * Fades the view in ({@link #FADE_IN}) or out ({@link #FADE_OUT}) over duration ms after
     * delay ms; the listener, when given, is told at the end. Any other type does nothing.
     */
    public static void startFadeAnimationForViewGroup(View view, int type, long duration, long delay,
            EditorAnimationListener listener) {
        if (view == null || (type != FADE_IN && type != FADE_OUT)) {
            return;
        }
        view.animate().cancel();
        float target;
        if (type == FADE_IN) {
            view.setAlpha(0.0f);
            view.setVisibility(View.VISIBLE);
            target = 1.0f;
        } else {
            target = 0.0f;
        }
        view.animate()
                .alpha(target)
                .setDuration(duration)
                .setStartDelay(delay)
                .setInterpolator(INTER_POLATOR)
                .withEndAction(() -> {
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                })
                .start();
    }
}
