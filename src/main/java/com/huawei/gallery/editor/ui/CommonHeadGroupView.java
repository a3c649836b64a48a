/*
 * Base for editor header bars holding left, right, undo and redo action items and a title, with a
 * vertical slide animation. Subclasses build their children in initView, and setAction and
 * setTitle bind or hide them. startAnimeUp creates a FloatAnimation that onDraw advances on each
 * frame. onDraw shifts the drawing by the animation's value and redraws until it ends.
 */
package com.huawei.gallery.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gallery3d.anim.FloatAnimation;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.view.SimpleActionItem;
import com.huawei.gallery.editor.animation.EditorAnimation;

public abstract class CommonHeadGroupView extends LinearLayout {
    /**
     * Drawable alphas out of 255: 85 dims a disabled item, and 255 shows an enabled one fully.
     */
    private static final int THIRTY_PERCENT_SHADOW = 85;
    private static final int WITHOUT_SHADOW = 255;
    private static final String TAG = "CommonHeadGroupView";
    protected SimpleActionItem mLeftActionItem;
    protected SimpleActionItem mRightActionItem;
    protected TextView mTextView;
    protected SimpleActionItem mUndeActionItem;
    protected SimpleActionItem mRedoActionItem;

    protected FloatAnimation mAnimation;

    public CommonHeadGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default; turning that off lets the slide animation run.
        setWillNotDraw(false);
    }

    protected void setAction(SimpleActionItem item, Action action) {
        if (item == null) {
            return;
        }
        if (action == null) {
            item.setVisibility(View.GONE);
        } else {
            item.applyStyle(1);
            item.setEditorAction(action);
        }
    }

    /**
     * Unlike the two-argument form, this binds through setAction, sets the enabled state, then
     * picks the icon alpha from the resulting isEnabled.
     */
    protected void setAction(SimpleActionItem item, Action action, boolean isClickable) {
        if (item == null) {
            GalleryLog.error(TAG,"actionItem is null, can not setAction! ");
            return;
        }
        if (action == null) {
            item.setVisibility(View.GONE);
        } else {
            item.applyStyle(1);
            item.setAction(action);
            item.setEnabled(isClickable);
            if(item.isEnabled()){
                item.getDrawable().setAlpha(WITHOUT_SHADOW);
            } else {
                item.getDrawable().setAlpha(THIRTY_PERCENT_SHADOW);
            }
        }
    }

    protected void setTitle(TextView view, String strResId) {
        if (view == null) {
            return;
        }
        // A null title hides the view, and setText still runs with null.
        if (strResId == null) {
            view.setVisibility(View.GONE);
        }
        view.setText(strResId);
    }

    public void startAnimeUp(boolean isBackAnime, int height, int duration, int delay) {
        // Any running animation is stopped first so that only one drives the offset.
        if (mAnimation != null) {
            mAnimation.forceStop();
            mAnimation = null;
        }
        // Back animations run from height to 0, others from 0 to height; the value becomes the
        // vertical canvas offset in onDraw.
        if (isBackAnime) {
            mAnimation = new FloatAnimation(height, 0, duration);
        } else {
            mAnimation = new FloatAnimation(0, height, duration);
        }
        mAnimation.setInterpolator(EditorAnimation.INTER_POLATOR);
        mAnimation.setDelay(delay);
        mAnimation.start();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean more = false;
        if (mAnimation != null) {
            // Time comes from the wall clock, so the offset follows elapsed time rather than frame
            // count.
            mAnimation.calculate(System.currentTimeMillis());
            more = true;
            if (canvas != null) {
                canvas.translate(0, mAnimation.get());
            }
            // The final frame still draws at the end offset before the animation is dropped, and
            // more stays true, so one further redraw follows.
            if (!mAnimation.isActive()) {
                mAnimation = null;
            }
        }
        super.onDraw(canvas);
        if (more) {
            invalidate();
        }
    }

    public abstract void initView(View.OnClickListener onClickListener);
}
