/*
 * Shows and hides a floating pop view: a full-screen RelativeLayout holding an AnimationButton
 * pinned bottom-center, added hidden to the activity's content frame. A show request runs a
 * background job that asks the presenter whether the view may appear, then posts mShowRunnable to
 * the layout's UI thread. Hiding removes any pending show runnable and posts a hide animation.
 * Button clicks go to the presenter, and the finished animations hide the layout and reset the
 * button. The bottom margin is recomputed on configuration and navigation bar changes. initPopView
 * is expected to run first, since the other methods use the activity and views it creates.
 */
package com.huawei.hitouch.contract;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.google.gson.JsonObject;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NavigationBarHandler;
import com.huawei.hitouch.AnimationButton;
import com.huawei.hitouch.CloseNumberManager;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.lang.ref.WeakReference;

public class RecognizeView implements NavigationBarHandler.Listener, RecognizeContract.View {
    static final String TAG = LogTags.getHiTouchTag(RecognizeView.class.getSimpleName());

    AnimationButton mAnimationButton;

    RelativeLayout mRelativeLayout;

    RecognizeContract.Presenter mPresenter;

    private Activity mActivity;

    private AlertDialog mCloseDialog;

    /**
     * Set by the dialog buttons so the dismiss listener does not report a second "1" for the same
     * dialog; cleared on every dismiss.
     */
    private boolean mDialogActionReported;

    /**
     * A close click only counts through the presenter, and a jump click forwards to it. Both
     * animation endings hide the layout and reset the button, so the next show starts from its
     * initial state.
     */
    private final AnimationButton.AnimationButtonListener listener = new AnimationButton.AnimationButtonListener() {
        @Override
        public void onClickClose() {
            if (mPresenter != null) {
                mPresenter.countCloseNum();
            }
        }

        @Override
        public void onClickJump() {
            if (mPresenter != null) {
                mPresenter.jumpToHiTouch();
            }
        }

        @Override
        public void closeAnimationFinish() {
            if (mRelativeLayout != null && mAnimationButton != null) {
                mRelativeLayout.setVisibility(View.GONE);
                mAnimationButton.reset();
            }
        }

        @Override
        public void normalAnimationFinish() {
            if (mRelativeLayout != null && mAnimationButton != null) {
                mRelativeLayout.setVisibility(View.GONE);
                mAnimationButton.reset();
            }
        }
    };

    @Override
    public void initPopView(Activity activity) {
        GalleryLog.info(TAG, "initPopView");
        // With a null activity nothing is built, and mActivity stays null, so showPopView later
        // returns early.
        if (activity == null) {
            return;
        }
        mActivity = activity;
        NavigationBarHandler navigationBarHandler = LayoutHelper.getNavigationBarHandler(activity);
        // Registers for navigation bar changes, which arrive in onNavigationBarChanged to move the
        // button.
        navigationBarHandler.addListener(this);
        mRelativeLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRelativeLayout.setLayoutParams(relativeLayoutParams);
        mAnimationButton = new AnimationButton(mActivity);
        RelativeLayout.LayoutParams animationButtonLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        animationButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        animationButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // getMarginBottom reads mActivity, so it must already be assigned above.
        animationButtonLayoutParams.bottomMargin = getMarginBottom();
        mAnimationButton.setLayoutParams(animationButtonLayoutParams);
        mAnimationButton
                .setBackgroundColor(activity.getColor(R.color.colorToastBg));
        mAnimationButton.setAnimationButtonListener(listener);
        mRelativeLayout.addView(mAnimationButton);
        // Starting GONE lets mShowRunnable and hidePopView use visibility to decide whether there
        // is anything to do.
        mRelativeLayout.setVisibility(View.GONE);
        FrameLayout frameLayout = activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        frameLayout.addView(mRelativeLayout);
    }

    /**
     * Only RelativeLayout params are adjusted, because the bottom rule and margin were set on that
     * type in initPopView. The params are set again so the new margin takes effect in layout.
     */
    final void updateMargin() {
        GalleryLog.info(TAG, "updateMargin");
        if (mAnimationButton == null || mActivity == null) {
            GalleryLog.info(TAG,
                    "updateMargin mLinearLayout == null || mActivity == null");
            return;
        }
        if (mAnimationButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) mAnimationButton
                    .getLayoutParams();
            relativeLayoutParams.bottomMargin = getMarginBottom();
            mAnimationButton.setLayoutParams(relativeLayoutParams);
        }
    }

    /**
     * Returns 0 for a non-gallery activity. In portrait the margin is action bar + dimen, plus the
     * navigation bar when shown, e.g. 144 + 48 + 126 = 318 px. In landscape multi-window it is
     * action bar + dimen. Otherwise in landscape it is the dimen alone, plus the pad-landscape nav
     * bar height on tablets or full displays with the bar showing.
     */
    private int getMarginBottom() {
        GalleryLog.info(TAG, "getMarginBottom");
        if (mActivity == null || !(mActivity instanceof AbstractGalleryActivity)) {
            GalleryLog.info(TAG,
                    "getMarginBottom mActivity is not AbstractGalleryActivity");
            return 0;
        }
        int actionBarHeight = (((AbstractGalleryActivity) mActivity)
                .getGalleryActionBar()).getActionBarHeight();
        GalleryLog.info(TAG, "actionBarHeight:" + actionBarHeight);
        int hitouchPopViewMarginBottomHeight = mActivity.getResources()
                .getDimensionPixelSize(R.dimen.hitouch_popview_margin_bottom);
        if (LayoutHelper.isPort()) {
            if (LayoutHelper.isNavigationBarShow()) {
                hitouchPopViewMarginBottomHeight = actionBarHeight + hitouchPopViewMarginBottomHeight
                        + LayoutHelper.getNavigationBarHeight();
            } else {
                hitouchPopViewMarginBottomHeight = actionBarHeight + hitouchPopViewMarginBottomHeight;
            }
        } else {
            if (MultiWindowStatusHolder.isInMultiWindowMode()) {
                hitouchPopViewMarginBottomHeight = actionBarHeight + hitouchPopViewMarginBottomHeight;
            } else if (!LayoutHelper.isPort()) {
                if ((ProductShape.isTabletProduct(mActivity) || ProductShape.isFullDisplay())
                        && LayoutHelper.isNavigationBarShow()) {
                    hitouchPopViewMarginBottomHeight = hitouchPopViewMarginBottomHeight
                            + LayoutHelper.getNavBarHeightInPadLandForRecognizeView();
                }
            }
        }
        GalleryLog.info(TAG,"getMarginBottom end: " + hitouchPopViewMarginBottomHeight);
        return hitouchPopViewMarginBottomHeight;
    }

    // Asks the presenter off the main thread whether the pop view may show, then posts the show runnable.
    static class ConditionJudgment extends BaseJob<Void> {
        /**
         * Weak references keep a queued job from holding the presenter or views. If any of them is
         * collected before the job runs, it simply posts nothing.
         */
        private final WeakReference<RecognizeContract.Presenter> mPresenter;
        private final WeakReference<RelativeLayout> mRelativeLayout;
        private final WeakReference<Runnable> mShowRunnable;

        ConditionJudgment(
                RecognizeContract.Presenter presenter, RelativeLayout relativeLayout, Runnable runnable) {
            mPresenter = new WeakReference<>(presenter);
            mRelativeLayout = new WeakReference<>(relativeLayout);
            mShowRunnable = new WeakReference<>(runnable);
        }

        @Override
        public String workContent() {
            return "Condition judgment task in the threadPool";
        }

        @Override
        public Void run(ThreadPool.JobContext jobContext) {
            RecognizeContract.Presenter presenter = mPresenter.get();
            if (presenter == null) {
                return null;
            }

            // This check runs on the pool thread, off the UI thread. When it says no, the view
            // stays hidden.
            if (!presenter.isPopViewCanShow()) {
                GalleryLog.info(TAG, "isPopViewCanShow return false\uff0cafter remote call");
                return null;
            }

            RelativeLayout relativeLayout = mRelativeLayout.get();
            Runnable runnable = mShowRunnable.get();
            if (relativeLayout != null && runnable != null) {
                // post moves the actual view changes onto the layout's UI thread.
                relativeLayout.post(runnable);
            }
            return null;
        }
    }

    @Override
    public void showPopView() {
        GalleryLog.info(TAG, "showPopView");
        // The instanceof test also fails while mActivity is null, i.e. before initPopView.
        if (!(mActivity instanceof AbstractGalleryActivity)) {
            GalleryLog.info(TAG, "activity is not AbstractGalleryActivity");
            return;
        }
        ((AbstractGalleryActivity) mActivity).getThreadPool().submit(
                new ConditionJudgment(mPresenter, mRelativeLayout, mShowRunnable));
    }

    /**
     * Portrait uses the close animation, while landscape falls back to the normal hide animation;
     * both end in the listener's reset.
     */
    final void startClickCloseAnimator() {
        boolean isPort = LayoutHelper.isPort();
        GalleryLog.info(TAG, "startClickCloseAnimator is port:" + isPort);
        if (!isPort) {
            mAnimationButton.startNormalHide();
        } else {
            mAnimationButton.startClose();
        }
    }

    @Override
    public void hidePopView(boolean isClose) {
        GalleryLog.info(TAG, "hidePopView:" + isClose);
        if (mRelativeLayout == null) {
            GalleryLog.error(TAG, "hidePopView mRelativeLayout == null");
            return;
        }
        // Drops a show runnable the job has already posted but that has not run yet, so a hide
        // issued in between wins.
        mRelativeLayout.removeCallbacks(mShowRunnable);
        if (mRelativeLayout.getVisibility() == View.GONE) {
            GalleryLog.info(TAG, "popview is already GONE");
            return;
        }
        // Stops a running close animation before another one is scheduled.
        mAnimationButton.cancelCloseAnimator();
        // Posting runs the chosen animation on the layout's UI thread after work already queued
        // there; isClose selects the close or normal hide.
        mRelativeLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isClose) {
                    startClickCloseAnimator();
                } else {
                    mAnimationButton.startNormalHide();
                }
            }
        });
    }

    @Override
    public void setPresenter(RecognizeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showCloseServiceDialog() {
        GalleryLog.info(TAG, "showCloseServiceDialog");
        // The dialog is built once and reused until dismissCloseServiceDialog clears it. Positive
        // reports "2" after asking the presenter to turn the switch off. Negative dismisses and
        // reports "1". Any other dismissal reports "1" through the listener, and every dismissal
        // records the show time in CloseNumberManager.
        if (mCloseDialog == null) {
            mCloseDialog = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.close_pop_dialog_title)
                    .setMessage(R.string.close_pop_dialog_content_search)
                    .setPositiveButton(R.string.close_pop_dialog_positive_button, (dialog, which) -> {
                        mDialogActionReported = true;
                        mPresenter.closeHiTouchPopViewSwitch();
                        reportDialogAction("2");
                    })
                    .setNegativeButton(R.string.m_CANCEL, (dialog, which) -> {
                        mDialogActionReported = true;
                        dismissCloseServiceDialog();
                        reportDialogAction("1");
                    })
                    .setOnDismissListener(dialog -> {
                        CloseNumberManager.updateDialogShowTime();
                        if (!mDialogActionReported) {
                            reportDialogAction("1");
                        }
                        mDialogActionReported = false;
                    }).create();
        }
        mCloseDialog.show();
        // AlertDialog.getButton returns a button only after the dialog is created, so the colour
        // is applied after show.
        GalleryUtils.setTextColor(mCloseDialog.getButton(AlertDialog.BUTTON_POSITIVE), mActivity.getResources());
    }

    /**
     * Sends event 5002 with a JSON body such as {"motion":"2"}.
     */
    private void reportDialogAction(String action) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("motion", action);
        ReportToBigDataUtils.report(5002, jsonObject.toString());
    }

    @Override
    public void dismissCloseServiceDialog() {
        GalleryLog.info(TAG, "dismissCloseServiceDialog");
        // The reference is cleared only when a showing dialog is dismissed, so the next
        // showCloseServiceDialog builds a fresh one; a dialog that is not showing is kept.
        if (mCloseDialog != null && mCloseDialog.isShowing()) {
            mCloseDialog.dismiss();
            mCloseDialog = null;
        }
    }

    /**
     * Orientation or size changes can switch between the portrait and landscape formulas in
     * getMarginBottom.
     */
    @Override
    public void configurationChanged(Configuration newConfig) {
        updateMargin();
    }

    @Override
    public void onNavigationBarChanged(boolean show, int height) {
        GalleryLog.info(TAG, "onNavigationBarChanged isShow:" + show + ",height:" + height);
        updateMargin();
    }

    @Override
    public boolean isShowPopView() {
        // Visibility is the single source of truth for whether the pop view is up; a running hide
        // animation still counts until it finishes.
        return mRelativeLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs on the UI thread after ConditionJudgment approves. It does nothing if the view is
     * already visible. Otherwise it cancels any close animation and resets the button before
     * recomputing the margin. Each time the view is actually shown, the appearance is counted in
     * CloseNumberManager.
     */
    private final Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            GalleryLog.info(TAG, "showPopView main");
            if (mRelativeLayout == null) {
                GalleryLog.error(TAG, "showPopView mRelativeLayout == null");
                return;
            }
            if (mRelativeLayout.getVisibility() == View.VISIBLE) {
                GalleryLog.info(TAG, "popview is already visible");
                return;
            }
            mAnimationButton.cancelCloseAnimator();
            mAnimationButton.reset();
            updateMargin();
            mRelativeLayout.setVisibility(View.VISIBLE);
            mAnimationButton.startNormalShow();
            CloseNumberManager.plusAppearCount();
        }
    };
}
