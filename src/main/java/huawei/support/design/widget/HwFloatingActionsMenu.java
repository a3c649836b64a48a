/*
 * Builds an expandable floating action menu. A main button created in code toggles the menu.
 * Action buttons inflated as children are stacked above it, each with an optional text label made
 * from its title, over a mask view that can fill the screen. When collapsed the group measures to
 * the button column plus its labels; when expanded it takes the display size. After inflation, one
 * expand set and one collapse set are assembled from icon, mask and per-item animators with
 * staggered delays. Their listeners set the expanded flag and child visibility, and show and hide
 * refuse to start while the opposite set is running.
 */
package huawei.support.design.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import huawei.android.widget.utils.EmuiUtils;
import huawei.support.design.widget.hwfloatingactionbutton.R;
import huawei.widget.HwTextView;

/**
 * HwFloatingActionsMenu
 */
public class HwFloatingActionsMenu extends ViewGroup {
    /**
     * Evaluated once per class load; every animator inflated below picks the lite or the regular
     * resource based on this value.
     */
    private static final boolean IS_EMUI_LITE = EmuiUtils.isEmuiLite();

    private static final String TAG = "HwFloatingActionsMenu";

    /**
     * Ceiling in milliseconds for any item's expand delay. Collapse delays are mirrored against it
     * as this value minus the expand delay.
     */
    private static final int MAX_DELAY_TIME = 100;

    /**
     * Gap in milliseconds between the start delays of neighbouring action buttons.
     */
    private static final int ITEM_INTERVAL_TIME = 50;

    private HwFloatingActionButton mAddButton;

    private Context mContext;

    /**
     * Widest visible button width, plus the right margin and that button's left padding; computed
     * in onMeasure and reused by onLayout to place the labels.
     */
    private int mMaxButtonWidth;

    private int mLabelsStyle;

    private float mElevation;

    private float mPressedTranslationZ;

    private ColorStateList mBackgroundTint;

    private int mRippleColor;

    private int mIcon;

    private int mLabelsMarginLeftAndRight;

    /**
     * Recomputed for each non-main button while measuring, so the value left by the last button
     * visited is the one used for the label width and by onLayout.
     */
    private int mLabelsMargin;

    private int mButtonMarginBottom;

    private int mButtonMarginRight;

    private int mButtonSpacing;

    /**
     * Zero anchors the column at the right edge; any other value centers it horizontally.
     */
    private int mExpandPosition;

    /**
     * Upper bound for every child loop. It is 1 after the main button is added, reset to the child
     * count in onFinishInflate, then raised once for each label created.
     */
    private int mButtonsCount;

    /**
     * Becomes true when the expand set starts and false only when the collapse set ends, so it
     * stays true for the whole collapse animation.
     */
    private boolean mExpanded = false;

    private View mMaskBackground;

    /**
     * Starts one interval below zero so that the first counted button brings it to 0. With 1, 2 or
     * 3+ action buttons it ends at 0, 50 or 100.
     */
    private int mExactMaxDelaytime = -ITEM_INTERVAL_TIME;

    /**
     * Master sets that every icon, mask and item animator is played into; they are started by show
     * and hide.
     */
    private AnimatorSet mExpandAnimatiorSet = new AnimatorSet();

    private AnimatorSet mCollapseAnimatiorSet = new AnimatorSet();

    private OnFloatingActionsMenuUpdateListener mListener;

    public HwFloatingActionsMenu(Context context) {
        this(context, null);
    }

    public HwFloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * defaultStyleAttr is not used; construction goes through the two-argument path.
     */
    public HwFloatingActionsMenu(
            Context context, AttributeSet attrs, int defaultStyleAttr) {
        this(context, attrs);
    }

    /**
     * The icon, tint, ripple, elevation and size attributes must be read before createAddButton,
     * which copies them onto the main button. The main button is added first and the mask second;
     * onFinishInflate later moves the main button to the end of the child list.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        int defaultMargin = getResources().getDimensionPixelSize(R.dimen.margin_l);
        mLabelsMarginLeftAndRight = defaultMargin;
        mButtonMarginRight = defaultMargin;
        mButtonMarginBottom = defaultMargin;
        mButtonSpacing = getResources().getDimensionPixelSize(R.dimen.margin_xl);
        // No default style attribute or resource is given, so only attributes set on the view or
        // its theme apply; the array is recycled right after reading.
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.HwFloatingActionsMenu, 0, 0);
        mLabelsStyle = attr.getResourceId(R.styleable.HwFloatingActionsMenu_fab_labelStyle, 0);
        mExpandPosition = attr.getInt(R.styleable.HwFloatingActionsMenu_expandPosition, 0);
        mBackgroundTint = attr.getColorStateList(R.styleable.HwFloatingActionsMenu_backgroundTint);
        mRippleColor = attr.getColor(R.styleable.HwFloatingActionsMenu_rippleColor, Color.TRANSPARENT);
        mIcon = attr.getResourceId(R.styleable.HwFloatingActionsMenu_icon, 0);
        mElevation = attr.getDimension(R.styleable.HwFloatingActionsMenu_elevation, 0.0f);
        mPressedTranslationZ = attr.getDimension(R.styleable.HwFloatingActionsMenu_pressedTranslationZ, 0.0f);
        attr.recycle();
        createAddButton(context);
        setDrawableBackground(context);
    }

    /**
     * setOnFloatingActionsMenuUpdateListener called for setting update callback object
     *
     * @param listener OnFloatingActionsMenuUpdateListener
     */
    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        mListener = listener;
    }

    private void createAddButton(Context context) {
        mAddButton = new HwFloatingActionButton(context);
        mAddButton.setImageResource(mIcon);
        mAddButton.setBackgroundTintList(mBackgroundTint);
        mAddButton.setRippleColor(mRippleColor);
        mAddButton.setCompatElevation(mElevation);
        mAddButton.setTranslationZ(mPressedTranslationZ);
        mAddButton.setId(R.id.fab_emui_expand_menu_button);
        mAddButton.setSize(0);
        // Clicking the main button is the only built-in trigger for expanding and collapsing.
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        // Counted here so the count is right before inflation; onFinishInflate replaces it with
        // the real child count.
        addView(mAddButton, super.generateDefaultLayoutParams());
        mButtonsCount++;
    }

    /**
     * The mask view is created and added only once, but its background drawable is reloaded on
     * every call.
     */
    private void setDrawableBackground(Context context) {
        if (mMaskBackground == null) {
            mMaskBackground = new View(context);
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(mMaskBackground, params);
        }
        Drawable drawable = getResources().getDrawable(R.drawable.emui_fab_background);
        mMaskBackground.setBackground(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the incoming specs, but the screen bounds below come from the
        // display metrics rather than from those specs.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        mMaxButtonWidth = 0;
        int maxLabelWidth = 0;
        int buttonHeights = 0;
        View child;

        // First pass over buttons only: the mask, labels and gone children are skipped, and the
        // main button is included in both the widest width and the summed height.
        for (int i = 0; i < mButtonsCount; i++) {
            child = getChildAt(i);
            if (child.getVisibility() == GONE || child == mMaskBackground || child instanceof HwTextView) {
                continue;
            }

            int btnWidth = mButtonMarginRight + child.getMeasuredWidth() + child.getPaddingLeft();
            mMaxButtonWidth = mMaxButtonWidth > btnWidth ? mMaxButtonWidth : btnWidth;
            buttonHeights += child.getMeasuredHeight();
        }

        for (int i = 0; i < mButtonsCount; i++) {
            child = getChildAt(i);
            if (child.getVisibility() == GONE || child == mMaskBackground || child instanceof HwTextView) {
                continue;
            }

            if (child != mAddButton) {
                // Shifts the label gap by half the width difference from the widest button. For
                // example, with a 16 px margin, a 72 px widest button and a 40 px child: 16 - (72
                // - 40) / 2 = 0.
                mLabelsMargin = mLabelsMarginLeftAndRight - (mMaxButtonWidth - child.getMeasuredWidth()) / 2;
            }
            HwTextView label = (HwTextView) child.getTag(R.id.fab_emui_label);
            if (label == null) {
                continue;
            }

            // Right-anchored labels may use the whole width left of the button column; centered
            // labels get half of it. For example, with a 1080 px width, a 200 px column and a 48
            // px margin: 832 px against (880 / 2) - 48 = 392 px.
            if (mExpandPosition == 0) {
                int availableWidth = width - mMaxButtonWidth - mLabelsMargin;
                // A label wider than the space allowed is capped through setMaxWidth to the
                // running maximum minus the side margins; otherwise its measured width only raises
                // the maximum.
                if (availableWidth < label.getMeasuredWidth()) {
                    maxLabelWidth = maxLabelWidth > availableWidth ? maxLabelWidth : availableWidth;
                    label.setMaxWidth(maxLabelWidth - mLabelsMarginLeftAndRight);
                } else {
                    maxLabelWidth =
                            maxLabelWidth > label.getMeasuredWidth() ? maxLabelWidth : label.getMeasuredWidth();
                }
            } else {
                int availableWidth = (width - mMaxButtonWidth) / 2 - mLabelsMargin;
                if (availableWidth < label.getMeasuredWidth()) {
                    maxLabelWidth = maxLabelWidth > availableWidth ? maxLabelWidth : availableWidth;
                    label.setMaxWidth(maxLabelWidth - mLabelsMarginLeftAndRight);
                } else {
                    maxLabelWidth =
                            maxLabelWidth > label.getMeasuredWidth() ? maxLabelWidth : label.getMeasuredWidth();
                }
            }
        }

        // The label margin is added only when at least one label contributed a width.
        int maxWidth = mMaxButtonWidth + (maxLabelWidth > 0 ? mLabelsMargin + maxLabelWidth : 0);
        // Button spacing is not part of this height; only the summed button heights, the bottom
        // margin and the main button's top padding are.
        int maxHeight = buttonHeights + mButtonMarginBottom + mAddButton.getPaddingTop();
        // Expanded, the group claims the full display so the mask can cover it.
        if (mExpanded) {
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(maxWidth, maxHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int addX;
        int addY;

        // The mask always spans the group's current bounds, which are the whole display while
        // expanded.
        mMaskBackground.layout(0, 0, width, height);
        int buttonY = height - mAddButton.getMeasuredHeight();
        if (mExpandPosition == 0) {
            // For example, with a 1080 px width, a 56 px button and a 48 px margin, the center is
            // at 1080 - 28 - 48 = 1004 and the left edge at 976.
            int buttonX = width - mAddButton.getMeasuredWidth() / 2 - mButtonMarginRight;
            addX = buttonX - mAddButton.getMeasuredWidth() / 2;
        } else {
            addX = width / 2 - mAddButton.getMeasuredWidth() / 2;
        }
        addY = buttonY - mButtonMarginBottom;
        mAddButton.layout(addX, addY, addX + mAddButton.getMeasuredWidth(), addY + mAddButton.getMeasuredHeight());

        // Right edge shared by every label: the column center minus half the widest button minus
        // the label margin.
        int labelsOffset = addX + mAddButton.getMeasuredWidth() / 2 - mMaxButtonWidth / 2 - mLabelsMargin;
        int childYOffset = addY - mButtonSpacing;
        // Walks backwards so that the last action button in child order sits directly above the
        // main button and earlier ones stack upward. Labels follow the main button in child order
        // and are skipped here, then placed beside their buttons.
        for (int i = mButtonsCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == mAddButton || child.getVisibility() == GONE || child == mMaskBackground
                    || child instanceof HwTextView) {
                continue;
            }

            // Each action button is centered horizontally on the main button's center.
            int childXOffset = addX + mAddButton.getMeasuredWidth() / 2 - child.getMeasuredWidth() / 2;
            childYOffset -= child.getMeasuredHeight();
            child.layout(childXOffset, childYOffset, childXOffset + child.getMeasuredWidth(),
                    childYOffset + child.getMeasuredHeight());
            HwTextView label = (HwTextView) child.getTag(R.id.fab_emui_label);
            if (label != null) {
                // The left edge is clamped at 0, which narrows a label that would otherwise start
                // off the left side; its right edge stays at labelsOffset.
                int labelLeft = labelsOffset - label.getMeasuredWidth() > 0 ? labelsOffset - label.getMeasuredWidth() : 0;
                // The label is centered vertically on its button.
                int labelTop = childYOffset + (child.getMeasuredHeight() - label.getMeasuredHeight()) / 2;
                label.layout(labelLeft, labelTop, labelsOffset, labelTop + label.getMeasuredHeight());
            }
            childYOffset -= mButtonSpacing;
        }
    }

    /**
     * setmButtonMarginBottom
     *
     * @param buttonMarginBottom value to be set
     */
    public void setmButtonMarginBottom(int buttonMarginBottom) {
        // Only stores the value; nothing here requests a new layout, so it applies at the next
        // measure and layout pass.
        this.mButtonMarginBottom = buttonMarginBottom;
    }

    /**
     * setmButtonMarginRight
     *
     * @param margin value to be set
     */
    public void setmButtonMarginRight(int margin) {
        // Also read by onMeasure for the button column width. Like the bottom margin, it takes
        // effect at the next layout pass.
        this.mButtonMarginRight = margin;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the count so that the main button is last among the inflated children.
        // Labels must be created before the animators so that initChildAnimator can target them.
        bringChildToFront(mAddButton);
        mButtonsCount = getChildCount();
        if (mLabelsStyle != 0) {
            createLabels();
        }
        initIconAnimator();
        initBgAnimator();
        initChildAnimator();
        addAnimatiorSetListener();
    }

    /**
     * The open and close icon animations both act on the main button and are played at the start
     * of their master sets.
     */
    private void initIconAnimator() {
        AnimatorSet expandIconSet = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                IS_EMUI_LITE ? R.animator.fab_open_anim_lite : R.anim.fab_open_anim);
        AnimatorSet collapseIconSet = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                IS_EMUI_LITE ? R.animator.fab_close_anim_lite : R.anim.fab_close_anim);
        expandIconSet.setTarget(mAddButton);
        collapseIconSet.setTarget(mAddButton);
        mExpandAnimatiorSet.play(expandIconSet);
        mCollapseAnimatiorSet.play(collapseIconSet);
    }

    private void initBgAnimator() {
        AnimatorSet expandBgSet = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                IS_EMUI_LITE ? R.animator.fab_item_label_open_anim_lite : R.anim.fab_item_label_open_anim);
        AnimatorSet collapseBgSet = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                IS_EMUI_LITE ? R.animator.fab_item_label_close_anim_lite : R.anim.fab_item_label_close_anim);
        // The mask starts fully transparent and is faded by the same label open and close
        // animators used for item labels.
        mMaskBackground.setAlpha(0f);
        expandBgSet.setTarget(mMaskBackground);
        collapseBgSet.setTarget(mMaskBackground);
        mExpandAnimatiorSet.play(expandBgSet);
        mCollapseAnimatiorSet.play(collapseBgSet);
    }

    /**
     * The first loop fixes the delay cap, and the second gives the button nearest the main button
     * delay 0, then 50, 100, and so on, clamped at the cap. For example, 4 buttons expand at 0,
     * 50, 100 and 100 ms and collapse at 100, 50, 0 and 0 ms.
     */
    private void initChildAnimator() {
        for (int i = mButtonsCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != mAddButton && child instanceof HwFloatingActionButton) {
                mExactMaxDelaytime += ITEM_INTERVAL_TIME;
                if (mExactMaxDelaytime >= MAX_DELAY_TIME) {
                    break;
                }
            }
        }
        int delayTime = 0;
        for (int i = mButtonsCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != mAddButton && child instanceof HwFloatingActionButton) {
                AnimationSetManager manager = new AnimationSetManager(mContext);
                manager.setDirAnimationsTarget(child);
                // Buttons start scaled to zero and labels fully transparent, so nothing shows
                // until the expand animators run.
                child.setScaleX(0f);
                child.setScaleY(0f);
                View label = (View) child.getTag(R.id.fab_emui_label);
                if (label != null) {
                    label.setAlpha(0f);
                    manager.setLabelAnimationsTarget(label);
                }
                if (delayTime > mExactMaxDelaytime) {
                    delayTime = mExactMaxDelaytime;
                }
                manager.setStartDelay(delayTime);
                delayTime += ITEM_INTERVAL_TIME;
            }
        }
    }

    private void createLabels() {
        // Labels are themed with the configured label style; this runs only when that style is
        // non-zero.
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getContext(), mLabelsStyle);
        HwTextView label;
        for (int i = 0; i < mButtonsCount; i++) {
            View childView = getChildAt(i);
            if (childView == mMaskBackground || childView instanceof HwTextView) {
                continue;
            }
            // Every child other than the mask and labels must be an HwFloatingActionButton, or
            // this cast throws.
            HwFloatingActionButton button = (HwFloatingActionButton) childView;
            String title = button.getTitle();

            // Skipping buttons that already carry a label keeps repeated calls from adding
            // duplicates.
            if (button == mAddButton || button.getTag(R.id.fab_emui_label) != null) {
                continue;
            }

            label = new HwTextView(contextWrapper);
            if (title != null) {
                label.setText(title);
            }
            label.setTextAppearance(getContext(), mLabelsStyle);
            addView(label);
            // Raising the bound while looping lets the loop reach the newly appended labels, which
            // are then skipped as HwTextView.
            mButtonsCount++;
            // This tag is the only link from a button to its label, and measure, layout,
            // visibility and animation code all read it.
            button.setTag(R.id.fab_emui_label, label);
        }
    }

    /**
     * toggle.
     */
    public void toggle() {
        if (mExpanded) {
            hide();
        } else {
            show();
        }
    }

    private void show() {
        // Expanded already means nothing to do; the check below also blocks expanding again while
        // a collapse is still playing.
        if (mExpanded) {
            return;
        }

        if (mCollapseAnimatiorSet.isRunning()) {
            return;
        }

        mExpandAnimatiorSet.start();
        if (mListener != null) {
            // The listener is called as the animation is started, not when it finishes.
            mListener.onMenuShow();
        }
    }

    private void hide() {
        if (!mExpanded) {
            return;
        }

        // Collapsing is refused while the expand animation is still running, so a quick second
        // click has no effect.
        if (mExpandAnimatiorSet.isRunning()) {
            return;
        }

        mCollapseAnimatiorSet.start();
        if (mListener != null) {
            mListener.onMenuHide();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every touch that reaches the group itself, including touches on the mask, so
        // they are not passed on to views behind it.
        return true;
    }

    private void addAnimatiorSetListener() {
        mExpandAnimatiorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Marks the menu expanded and shows every child except the main button, including
                // the mask and all labels, before the items animate in.
                mExpanded = true;
                for (int i = 0; i < mButtonsCount; i++) {
                    View child = getChildAt(i);
                    if (child == mAddButton) {
                        continue;
                    }

                    child.setVisibility(VISIBLE);
                    View label = (View) child.getTag(R.id.fab_emui_label);
                    if (label != null) {
                        label.setVisibility(VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        mCollapseAnimatiorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only after the collapse animation ends, so the items stay visible while
                // they shrink and fade out.
                for (int i = 0; i < mButtonsCount; i++) {
                    View child = getChildAt(i);
                    if (child == mAddButton) {
                        continue;
                    }

                    child.setVisibility(GONE);
                    View label = (View) child.getTag(R.id.fab_emui_label);
                    if (label != null) {
                        label.setVisibility(GONE);
                    }
                }
                // Cleared last so that show keeps refusing, through isRunning, until the collapse
                // has fully ended.
                mExpanded = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
    }

    /**
     * Animation set entity with direction and label.
     */
    private class AnimationSetManager {
        private AnimatorSet mExpandDir;

        private AnimatorSet mExpandLabel;

        private AnimatorSet mCollapseDir;

        private AnimatorSet mCollapseLabel;

        AnimationSetManager(Context context) {
            init(context);
        }

        private void init(Context context) {
            mExpandDir =
                    (AnimatorSet) AnimatorInflater.loadAnimator(context,
                            IS_EMUI_LITE ? R.animator.fab_item_open_anim_lite : R.anim.fab_item_open_anim);
            mExpandLabel =
                    (AnimatorSet) AnimatorInflater.loadAnimator(context,
                            IS_EMUI_LITE ? R.animator.fab_item_label_open_anim_lite
                                    : R.anim.fab_item_label_open_anim);
            mCollapseDir =
                    (AnimatorSet) AnimatorInflater.loadAnimator(context,
                            IS_EMUI_LITE ? R.animator.fab_item_close_anim_lite : R.anim.fab_item_close_anim);
            mCollapseLabel =
                    (AnimatorSet) AnimatorInflater.loadAnimator(context,
                            IS_EMUI_LITE ? R.animator.fab_item_label_close_anim_lite
                                    : R.anim.fab_item_label_close_anim);
        }

        private void setLabelAnimationsTarget(View label) {
            mExpandLabel.setTarget(label);
            mCollapseLabel.setTarget(label);
            mExpandAnimatiorSet.play(mExpandLabel);
            mCollapseAnimatiorSet.play(mCollapseLabel);
        }

        private void setDirAnimationsTarget(View button) {
            mExpandDir.setTarget(button);
            mCollapseDir.setTarget(button);
            mExpandAnimatiorSet.play(mExpandDir);
            mCollapseAnimatiorSet.play(mCollapseDir);
        }

        private void setStartDelay(long delay) {
            mExpandLabel.setStartDelay(delay);
            mExpandDir.setStartDelay(delay);
            // The collapse delay mirrors the expand delay around the ceiling: an item that expands
            // at 0 ms collapses at 100 ms, and one at 100 ms collapses at once.
            mCollapseLabel.setStartDelay(MAX_DELAY_TIME - delay);
            mCollapseDir.setStartDelay(MAX_DELAY_TIME - delay);
        }
    }

    /**
     * OnFloatingActionsMenuUpdateListener
     */
    public interface OnFloatingActionsMenuUpdateListener {
        /**
         * Called when the menu starts to show.
         */
        void onMenuShow();

        /**
         * Called when the menu starts to hide.
         */
        void onMenuHide();
    }
}
