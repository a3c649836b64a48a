/*
 * Draws a looping carousel of at least three bitmaps inside a circular clip. Each icon slides in
 * from the left while growing, and slides out to the right while shrinking and fading. Nine
 * integer animators counting 0 to 100 form an in-sequence and a delayed out-sequence that play
 * together, and onDraw turns their current values into per-icon translation, scale and alpha. The
 * shared update listener posts a redraw only when a slide value changes, and onDraw restarts the
 * whole set while the view is started, so drawing drives the loop. After stop(), the first bitmap
 * is drawn still.
 */
package com.huawei.gallery.photomore.video.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoAnalyzeEntranceView extends View {
    public static final String TAG = LogTags.getEditorTag("VideoAnalyzeEntranceView");
    /**
     * Runs the three slide-in animators one after another in the order second, third, first,
     * lasting 750 + 800 + 740 = 2290 ms in total.
     */
    private AnimatorSet mAnimatorInPipeline;
    /**
     * Runs the three out sets one after another after a 150 ms delay, so it spans 150 to 150 + 750
     * + 750 + 790 = 2440 ms.
     */
    private AnimatorSet mAnimatorOutPipeline;
    /**
     * Top-level set that starts the in and out pipelines at the same moment; start(), stop() and
     * onDraw act only on this set.
     */
    private AnimatorSet mAnimatorPipeline;
    private int mBitmapHeight;
    /**
     * Decoded icons in resource order, where indexes 0, 1 and 2 are the first, second and third
     * icons. It stays null when the attribute is absent, and onDraw draws nothing unless the list
     * holds at least three entries.
     */
    private List<Bitmap> mBitmaps;
    private Context mContext;
    private AnimatorSet mFirstAnimatorOutSet;
    private ValueAnimator mFirstIconFadeAnimator;
    private ValueAnimator mFirstIconInAnimator;
    private ValueAnimator mFirstIconOutAnimator;
    private Paint mPaint;
    private AnimatorSet mSecondAnimatorOutSet;
    private ValueAnimator mSecondIconFadeAnimator;
    private ValueAnimator mSecondIconInAnimator;
    private ValueAnimator mSecondIconOutAnimator;
    private AnimatorSet mThirdAnimatorOutSet;
    private ValueAnimator mThirdIconFadeAnimator;
    private ValueAnimator mThirdIconInAnimator;
    private ValueAnimator mThirdIconOutAnimator;
    /**
     * A slide-in starts this many pixels left of the resting spot, and a slide-out ends the
     * mTranslateOutPx distance to the right of it.
     */
    private int mTranslateInPx;
    private int mTranslateOutPx;
    /**
     * Circle whose diameter is mBitmapHeight, touching the top and left edges, used as the clip so
     * icons moving sideways are cut off at its rim.
     */
    private Path mViewBounds;
    /**
     * Last value seen for each slide animator, so a redraw is posted once per integer step; -1
     * means no value has been seen since the last reset.
     */
    private int mLastFirstIconInAnimatorProcess = -1;
    private int mLastSecondIconInAnimatorProcess = -1;
    private int mLastThirdIconInAnimatorProcess = -1;
    private int mLastFirstIconOutAnimatorProcess = -1;
    private int mLastSecondIconOutAnimatorProcess = -1;
    private int mLastThirdIconOutAnimatorProcess = -1;
    /**
     * Horizontal offset in pixels at which every bitmap is drawn before any translation is
     * applied.
     */
    private int mDrawableMarginLeft = 0;
    /**
     * True between start() and stop(); while it is true, onDraw restarts the pipeline each time
     * the pipeline finishes.
     */
    private boolean mIsStarted = false;
    /**
     * Attached to the six slide animators only. Each animator is matched against the fields, and a
     * redraw is requested only when its integer value differs from the one last recorded, so
     * frames that map to the same step out of 100 do not invalidate again.
     */
    private ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if (valueAnimator == null) {
                GalleryLog.e(VideoAnalyzeEntranceView.TAG, "[onAnimationUpdate] valueAnimator is null.");
                return;
            }
            int value = ((Integer) valueAnimator.getAnimatedValue()).intValue();
            if (valueAnimator.equals(VideoAnalyzeEntranceView.this.mFirstIconInAnimator)) {
                if (value != VideoAnalyzeEntranceView.this.mLastFirstIconInAnimatorProcess) {
                    VideoAnalyzeEntranceView.this.mLastFirstIconInAnimatorProcess = value;
                    VideoAnalyzeEntranceView.this.postInvalidateOnAnimation();
                }
            } else if (valueAnimator.equals(VideoAnalyzeEntranceView.this.mSecondIconInAnimator)) {
                if (value != VideoAnalyzeEntranceView.this.mLastSecondIconInAnimatorProcess) {
                    VideoAnalyzeEntranceView.this.mLastSecondIconInAnimatorProcess = value;
                    VideoAnalyzeEntranceView.this.postInvalidateOnAnimation();
                }
            } else if (valueAnimator.equals(VideoAnalyzeEntranceView.this.mThirdIconInAnimator)) {
                if (value != VideoAnalyzeEntranceView.this.mLastThirdIconInAnimatorProcess) {
                    VideoAnalyzeEntranceView.this.mLastThirdIconInAnimatorProcess = value;
                    VideoAnalyzeEntranceView.this.postInvalidateOnAnimation();
                }
            } else if (valueAnimator.equals(VideoAnalyzeEntranceView.this.mFirstIconOutAnimator)) {
                if (value != VideoAnalyzeEntranceView.this.mLastFirstIconOutAnimatorProcess) {
                    VideoAnalyzeEntranceView.this.mLastFirstIconOutAnimatorProcess = value;
                    VideoAnalyzeEntranceView.this.postInvalidateOnAnimation();
                }
            } else if (valueAnimator.equals(VideoAnalyzeEntranceView.this.mSecondIconOutAnimator)) {
                if (value != VideoAnalyzeEntranceView.this.mLastSecondIconOutAnimatorProcess) {
                    VideoAnalyzeEntranceView.this.mLastSecondIconOutAnimatorProcess = value;
                    VideoAnalyzeEntranceView.this.postInvalidateOnAnimation();
                }
            } else if (valueAnimator.equals(VideoAnalyzeEntranceView.this.mThirdIconOutAnimator)
                    && value != VideoAnalyzeEntranceView.this.mLastThirdIconOutAnimatorProcess) {
                VideoAnalyzeEntranceView.this.mLastThirdIconOutAnimatorProcess = value;
                VideoAnalyzeEntranceView.this.postInvalidateOnAnimation();
            }
        }
    };

    /**
     * Each constructor loads resources first and then builds the animators; initAnimations needs
     * mContext, which init sets.
     */
    public VideoAnalyzeEntranceView(Context context) {
        super(context);
        init(context, null);
        initAnimations();
    }

    public VideoAnalyzeEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        initAnimations();
    }

    public VideoAnalyzeEntranceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        initAnimations();
    }

    /**
     * Reads the icon size, slide distances and left margin from dimension resources, builds the
     * circular clip, and loads the bitmaps named by styled attribute index 1. If that attribute is
     * absent it returns early and leaves mBitmaps null, while the outer finally still recycles the
     * attribute array.
     */
    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        this.mBitmapHeight = this.mContext.getResources().getDimensionPixelSize(R.dimen.photo_more_analyze_icon_heigth);
        this.mTranslateInPx = this.mContext.getResources().getDimensionPixelSize(R.dimen.photo_more_analyze_icon_translate_in);
        this.mTranslateOutPx = this.mContext.getResources().getDimensionPixelSize(R.dimen.photo_more_analyze_icon_translate_out);
        this.mDrawableMarginLeft = this.mContext.getResources().getDimensionPixelSize(R.dimen.photo_more_analyze_icon_draw_left_start);
        this.mViewBounds = new Path();
        this.mViewBounds.addCircle(((float) this.mBitmapHeight) / 2.0f, ((float) this.mBitmapHeight) / 2.0f, ((float) this.mBitmapHeight) / 2.0f, Path.Direction.CW);
        TypedArray a = context.obtainStyledAttributes(attrs, com.android.gallery3d.R.styleable.VideoAnalyzeEntranceView, 0, 0);
        this.mPaint = new Paint();
        try {
            if (a.peekValue(1) == null) {
                return;
            }
            int type;
            // The layout editor path skips the value-type lookup and always takes the
            // single-bitmap branch.
            if (isInEditMode()) {
                type = 3;
            } else {
                type = a.peekValue(1).type;
            }
            // Type 1 is handled as an array resource whose items are each decoded, and type 3 as a
            // single drawable resource; any other type leaves mBitmaps null.
            if (type == 1) {
                TypedArray ta = getResources().obtainTypedArray(a.getResourceId(1, 0));
                try {
                    int len = ta.length();
                    this.mBitmaps = new ArrayList<>(ta.length());
                    // Bitmaps that fail to decode are skipped, so the list can be shorter than the
                    // array; with fewer than three entries, onDraw draws nothing.
                    for (int i = 0; i < len; i++) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), ta.getResourceId(i, 0));
                        if (bitmap != null) {
                            this.mBitmaps.add(bitmap);
                        }
                    }
                } finally {
                    ta.recycle();
                }
            } else if (type == 3) {
                // One bitmap never passes onDraw's three-icon check, so this branch yields a view
                // that draws nothing.
                Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), a.getResourceId(1, 0));
                if (bm != null) {
                    this.mBitmaps = Collections.singletonList(bm);
                } else {
                    this.mBitmaps = Collections.emptyList();
                }
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Does nothing if the view is already started. Resetting the last-seen values lets the
     * listener compare the new run against no earlier value, and the redraw lets onDraw pick up
     * the running state at once.
     */
    public void start() {
        if (!this.mIsStarted) {
            if (this.mAnimatorPipeline != null) {
                this.mIsStarted = true;
                this.mAnimatorPipeline.start();
                resetAnimationProcess();
            }
            postInvalidateOnAnimation();
        }
    }

    /**
     * end() moves every animator to its final value rather than pausing it. Clearing mIsStarted
     * keeps onDraw from restarting the loop, so the next draw, which finds no pipeline running,
     * shows only the first bitmap.
     */
    public void stop() {
        if (this.mIsStarted) {
            if (this.mAnimatorPipeline != null) {
                this.mIsStarted = false;
                this.mAnimatorPipeline.end();
            }
            postInvalidateOnAnimation();
        }
    }

    public boolean isStarted() {
        return this.mIsStarted;
    }

    /**
     * Every animator counts from 0 to 100, and only the durations and interpolators differ; the
     * visible effect comes from how onDraw maps each count.
     */
    private void initAnimations() {
        FastOutSlowInInterpolator mInInterpolator = new FastOutSlowInInterpolator();
        this.mFirstIconInAnimator = ValueAnimator.ofInt(new int[]{0, 100});
        this.mFirstIconInAnimator.setDuration(740);
        this.mFirstIconInAnimator.setInterpolator(mInInterpolator);
        this.mFirstIconInAnimator.addUpdateListener(this.mUpdateListener);
        this.mSecondIconInAnimator = ValueAnimator.ofInt(new int[]{0, 100});
        this.mSecondIconInAnimator.setDuration(750);
        this.mSecondIconInAnimator.setInterpolator(mInInterpolator);
        this.mSecondIconInAnimator.addUpdateListener(this.mUpdateListener);
        this.mThirdIconInAnimator = ValueAnimator.ofInt(new int[]{0, 100});
        this.mThirdIconInAnimator.setDuration(800);
        this.mThirdIconInAnimator.setInterpolator(mInInterpolator);
        this.mThirdIconInAnimator.addUpdateListener(this.mUpdateListener);
        this.mFirstIconOutAnimator = ValueAnimator.ofInt(new int[]{0, 100});
        this.mFirstIconOutAnimator.setDuration(750);
        this.mFirstIconOutAnimator.setInterpolator(mInInterpolator);
        this.mFirstIconOutAnimator.addUpdateListener(this.mUpdateListener);
        this.mSecondIconOutAnimator = ValueAnimator.ofInt(new int[]{0, 100});
        this.mSecondIconOutAnimator.setDuration(750);
        this.mSecondIconOutAnimator.setInterpolator(mInInterpolator);
        this.mSecondIconOutAnimator.addUpdateListener(this.mUpdateListener);
        this.mThirdIconOutAnimator = ValueAnimator.ofInt(new int[]{0, 100});
        this.mThirdIconOutAnimator.setDuration(790);
        this.mThirdIconOutAnimator.setInterpolator(mInInterpolator);
        this.mThirdIconOutAnimator.addUpdateListener(this.mUpdateListener);
        // The three fade animators share this interpolator, loaded from the context by resource
        // id, instead of the in/out interpolator.
        Interpolator mFadeOutInterpolator = AnimationUtils.loadInterpolator(this.mContext, 34078724);
        // Fade animators get no update listener. Their values are read in onDraw during redraws
        // posted by the paired slide-out animator, which plays together with them in the same set
        // and has the same duration.
        this.mFirstIconFadeAnimator = ValueAnimator.ofInt(new int[]{0, 100});
        this.mFirstIconFadeAnimator.setDuration(750);
        this.mFirstIconFadeAnimator.setInterpolator(mFadeOutInterpolator);
        this.mSecondIconFadeAnimator = ValueAnimator.ofInt(new int[]{0, 100});
        this.mSecondIconFadeAnimator.setDuration(750);
        this.mSecondIconFadeAnimator.setInterpolator(mFadeOutInterpolator);
        this.mThirdIconFadeAnimator = ValueAnimator.ofInt(new int[]{0, 100});
        this.mThirdIconFadeAnimator.setDuration(790);
        this.mThirdIconFadeAnimator.setInterpolator(mFadeOutInterpolator);
        this.mAnimatorInPipeline = new AnimatorSet();
        // Measured from pipeline start: second in runs 0-750 ms, third in runs 750-1550 ms, and
        // first in runs 1550-2290 ms.
        this.mAnimatorInPipeline.playSequentially(new Animator[]{this.mSecondIconInAnimator, this.mThirdIconInAnimator, this.mFirstIconInAnimator});
        this.mFirstAnimatorOutSet = new AnimatorSet();
        this.mFirstAnimatorOutSet.playTogether(new Animator[]{this.mFirstIconOutAnimator, this.mFirstIconFadeAnimator});
        this.mSecondAnimatorOutSet = new AnimatorSet();
        this.mSecondAnimatorOutSet.playTogether(new Animator[]{this.mSecondIconOutAnimator, this.mSecondIconFadeAnimator});
        this.mThirdAnimatorOutSet = new AnimatorSet();
        this.mThirdAnimatorOutSet.playTogether(new Animator[]{this.mThirdIconOutAnimator, this.mThirdIconFadeAnimator});
        this.mAnimatorOutPipeline = new AnimatorSet();
        // With the delay below: first out runs 150-900 ms, second out runs 900-1650 ms, and third
        // out runs 1650-2440 ms.
        this.mAnimatorOutPipeline.playSequentially(new Animator[]{this.mFirstAnimatorOutSet, this.mSecondAnimatorOutSet, this.mThirdAnimatorOutSet});
        this.mAnimatorOutPipeline.setStartDelay(150);
        this.mAnimatorPipeline = new AnimatorSet();
        // Both pipelines start together, so one cycle lasts 2440 ms, the length of the out
        // pipeline.
        this.mAnimatorPipeline.play(this.mAnimatorInPipeline).with(this.mAnimatorOutPipeline);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layout editor previews draw nothing.
        if (isInEditMode()) {
            return;
        }
        super.onDraw(canvas);
        // Three icons are needed because the phases below index bitmaps 0 to 2 directly.
        if (canvas != null && this.mBitmaps != null && !this.mBitmaps.isEmpty() && this.mBitmaps.size() >= 3) {
            // The clip is not wrapped in save and restore, so it applies to every icon drawn
            // below.
            canvas.clipPath(this.mViewBounds);
            int firstIconInProcess = ((Integer) this.mFirstIconInAnimator.getAnimatedValue()).intValue();
            int secondIconInProcess = ((Integer) this.mSecondIconInAnimator.getAnimatedValue()).intValue();
            int thirdIconInProcess = ((Integer) this.mThirdIconInAnimator.getAnimatedValue()).intValue();
            int firstIconOutProcess = ((Integer) this.mFirstIconOutAnimator.getAnimatedValue()).intValue();
            int secondIconOutProcess = ((Integer) this.mSecondIconOutAnimator.getAnimatedValue()).intValue();
            int thirdIconOutProcess = ((Integer) this.mThirdIconOutAnimator.getAnimatedValue()).intValue();
            int firstIconFadeProcess = ((Integer) this.mFirstIconFadeAnimator.getAnimatedValue()).intValue();
            int secondIconFadeProcess = ((Integer) this.mSecondIconFadeAnimator.getAnimatedValue()).intValue();
            int thirdIconFadeProcess = ((Integer) this.mThirdIconFadeAnimator.getAnimatedValue()).intValue();
            // Icons slide in from -mTranslateInPx while scaling 0.9 -> 1.0,
            // and slide out by mTranslateOutPx while scaling 1.0 -> 0.9 and fading.
            float firstInTranslate = -this.mTranslateInPx + this.mTranslateInPx * firstIconInProcess / 100.0f;
            // Example: with mTranslateInPx of 20 and an in value of 25, the in translation above
            // is -20 + 5 = -15 px and the in scale is 0.925. With mTranslateOutPx of 30 and an out
            // value of 50, the icon moves 15 px right at scale 0.95, and a fade value of 40 gives
            // alpha 0.6.
            float firstOutTranslate = this.mTranslateOutPx * firstIconOutProcess / 100.0f;
            float firstOutScale = 1.0f - firstIconOutProcess * 0.100000024f / 100.0f;
            float firstOutAlpha = 1.0f - firstIconFadeProcess * 1.0f / 100.0f;
            float firstInScale = firstIconInProcess * 0.100000024f / 100.0f + 0.9f;
            float secondInTranslate = -this.mTranslateInPx + this.mTranslateInPx * secondIconInProcess / 100.0f;
            float secondOutTranslate = this.mTranslateOutPx * secondIconOutProcess / 100.0f;
            float secondInScale = secondIconInProcess * 0.100000024f / 100.0f + 0.9f;
            float secondOutScale = 1.0f - secondIconOutProcess * 0.100000024f / 100.0f;
            float secondOutAlpha = 1.0f - secondIconFadeProcess * 1.0f / 100.0f;
            float thirdInTranslate = -this.mTranslateInPx + this.mTranslateInPx * thirdIconInProcess / 100.0f;
            float thirdOutTranslate = this.mTranslateOutPx * thirdIconOutProcess / 100.0f;
            float thirdInScale = thirdIconInProcess * 0.100000024f / 100.0f + 0.9f;
            float thirdOutScale = 1.0f - thirdIconOutProcess * 0.100000024f / 100.0f;
            float thirdOutAlpha = 1.0f - thirdIconFadeProcess * 1.0f / 100.0f;
            // Neither pipeline is running, because the view is idle or just stopped, so the first
            // bitmap is shown in place.
            if (!(this.mAnimatorInPipeline.isRunning() || this.mAnimatorOutPipeline.isRunning())) {
                canvas.drawBitmap(this.mBitmaps.get(0), (float) this.mDrawableMarginLeft, 0.0f, null);
            }
            // 0-150 ms, before the out pipeline's delay ends: the first bitmap stays still beneath
            // the second, which slides in.
            if (this.mSecondIconInAnimator.isRunning() && !this.mFirstIconOutAnimator.isRunning() && !this.mFirstIconInAnimator.isRunning() && !this.mSecondIconOutAnimator.isRunning() && !this.mThirdIconOutAnimator.isRunning() && !this.mThirdIconInAnimator.isRunning()) {
                canvas.drawBitmap(this.mBitmaps.get(0), (float) this.mDrawableMarginLeft, 0.0f, null);
                drawInIcon(canvas, secondInTranslate, secondInScale, 1);
            }
            // 150-750 ms: the first icon slides out while the second slides in.
            if (this.mSecondIconInAnimator.isRunning() && this.mFirstIconOutAnimator.isRunning() && !this.mFirstIconInAnimator.isRunning() && !this.mSecondIconOutAnimator.isRunning() && !this.mThirdIconInAnimator.isRunning() && !this.mThirdIconOutAnimator.isRunning()) {
                drawOutIcon(canvas, firstOutTranslate, firstOutScale, firstOutAlpha, 0);
                drawInIcon(canvas, secondInTranslate, secondInScale, 1);
            }
            // 750-900 ms: the second icon has finished and is drawn at its final in value of 100,
            // with no offset and full size, while the third slides in over it.
            if (this.mThirdIconInAnimator.isRunning() && this.mFirstIconOutAnimator.isRunning() && !this.mFirstIconInAnimator.isRunning() && !this.mSecondIconInAnimator.isRunning() && !this.mSecondIconOutAnimator.isRunning() && !this.mThirdIconOutAnimator.isRunning()) {
                drawOutIcon(canvas, firstOutTranslate, firstOutScale, firstOutAlpha, 0);
                drawInIcon(canvas, secondInTranslate, secondInScale, 1);
                drawInIcon(canvas, thirdInTranslate, thirdInScale, 2);
            }
            // 900-1550 ms: the second icon slides out while the third slides in.
            if (this.mThirdIconInAnimator.isRunning() && this.mSecondIconOutAnimator.isRunning() && !this.mFirstIconInAnimator.isRunning() && !this.mFirstIconOutAnimator.isRunning() && !this.mSecondIconInAnimator.isRunning() && !this.mThirdIconOutAnimator.isRunning()) {
                drawOutIcon(canvas, secondOutTranslate, secondOutScale, secondOutAlpha, 1);
                drawInIcon(canvas, thirdInTranslate, thirdInScale, 2);
            }
            // 1550-1650 ms: the third icon rests at its final position under the outgoing second,
            // and the first slides in on top.
            if (this.mFirstIconInAnimator.isRunning() && this.mSecondIconOutAnimator.isRunning() && !this.mFirstIconOutAnimator.isRunning() && !this.mSecondIconInAnimator.isRunning() && !this.mThirdIconInAnimator.isRunning() && !this.mThirdIconOutAnimator.isRunning()) {
                drawInIcon(canvas, thirdInTranslate, thirdInScale, 2);
                drawOutIcon(canvas, secondOutTranslate, secondOutScale, secondOutAlpha, 1);
                drawInIcon(canvas, firstInTranslate, firstInScale, 0);
            }
            // 1650-2290 ms: the third icon slides out while the first slides in.
            if (this.mFirstIconInAnimator.isRunning() && this.mThirdIconOutAnimator.isRunning() && !this.mFirstIconOutAnimator.isRunning() && !this.mThirdIconInAnimator.isRunning() && !this.mSecondIconInAnimator.isRunning() && !this.mSecondIconOutAnimator.isRunning()) {
                drawOutIcon(canvas, thirdOutTranslate, thirdOutScale, thirdOutAlpha, 2);
                drawInIcon(canvas, firstInTranslate, firstInScale, 0);
            }
            // 2290-2440 ms: the first icon has finished and rests at full size while the third
            // finishes sliding out.
            if (this.mThirdIconOutAnimator.isRunning() && !this.mFirstIconInAnimator.isRunning() && !this.mFirstIconOutAnimator.isRunning() && !this.mSecondIconOutAnimator.isRunning() && !this.mSecondIconInAnimator.isRunning() && !this.mThirdIconInAnimator.isRunning()) {
                drawOutIcon(canvas, thirdOutTranslate, thirdOutScale, thirdOutAlpha, 2);
                drawInIcon(canvas, firstInTranslate, firstInScale, 0);
            }
            // Restart the pipeline so the animation loops while started.
            if (this.mIsStarted && !this.mAnimatorPipeline.isRunning()) {
                GalleryLog.d(TAG, "animator is End");
                // The restart happens only when a draw finds the finished set, and the last-seen
                // values are cleared for the new run.
                this.mAnimatorPipeline.start();
                resetAnimationProcess();
            }
        }
    }

    /**
     * -1 lies outside the range 0 to 100, so the next value of each animator always counts as a
     * change.
     */
    private void resetAnimationProcess() {
        this.mLastFirstIconInAnimatorProcess = -1;
        this.mLastSecondIconInAnimatorProcess = -1;
        this.mLastThirdIconInAnimatorProcess = -1;
        this.mLastFirstIconOutAnimatorProcess = -1;
        this.mLastSecondIconOutAnimatorProcess = -1;
        this.mLastThirdIconOutAnimatorProcess = -1;
    }

    /**
     * Draws one icon at full opacity, shifted by transformedLeft and scaled about the vertical
     * centre of the left edge. Save and restore keep this transform from carrying over to the next
     * icon.
     */
    private void drawInIcon(Canvas canvas, float transformedLeft, float transformedScale, int index) {
        canvas.save();
        canvas.translate(transformedLeft, 0.0f);
        canvas.scale(transformedScale, transformedScale, 0.0f, ((float) this.mBitmapHeight) / 2.0f);
        canvas.drawBitmap(this.mBitmaps.get(index), (float) this.mDrawableMarginLeft, 0.0f, null);
        canvas.restore();
    }

    /**
     * Works like drawInIcon but applies alpha through the shared paint; an index outside the list
     * draws nothing.
     */
    private void drawOutIcon(Canvas canvas, float transformedLeft, float transformedScale, float alphaTransform, int index) {
        canvas.save();
        if (index >= 0 && index < this.mBitmaps.size()) {
            Bitmap bitmap = this.mBitmaps.get(index);
            if (bitmap == null) {
                return;
            }
            // Alpha from 0.0 to 1.0 maps to 0 to 255; for example, 0.6 gives round(153.0) = 153.
            this.mPaint.setAlpha(Math.round(alphaTransform * 255.0f));
            canvas.translate(transformedLeft, 0.0f);
            canvas.scale(transformedScale, transformedScale, 0.0f, ((float) this.mBitmapHeight) / 2.0f);
            canvas.drawBitmap(bitmap, (float) this.mDrawableMarginLeft, 0.0f, this.mPaint);
            canvas.restore();
        }
    }
}
