/*
 * Shows a filter name in a text view for about a second and then hides it, with or without fade
 * animations. The public setters set the text, force the view to GONE and post a show message.
 * Handling that message makes the view visible and schedules the matching hide after
 * VIEW_STAY_TIME. Each post first removes pending messages of the same type, so quick repeated
 * calls leave one pending show and restart the hide countdown. The layout-param methods change the
 * container's margins.
 */
package com.huawei.gallery.anim;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.util.FontUtils;

public class FilterNameShowAnimation {
    private static final int MSG_SHOW_ANIMATION = 101;
    private static final int MSG_HIDE_ANIMATION = 102;
    private static final int MSG_SHOW_WITHOUT_ANIMATION = 103;
    private static final int MSG_HIDE_WITHOUT_ANIMATION = 104;
    /**
     * Delay before the hide message runs, in milliseconds (1000).
     */
    private static final int VIEW_STAY_TIME = 1 * 1000;

    private LinearLayout mViewLayout;

    private TextView mTextView;

    private Context mContext;

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built this object, which must have one. Each show case schedules its own hide, so a show
     * always ends in a delayed hide of the same style.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_ANIMATION:
                    showToastAnimation();
                    hideToastWithNoQueue();
                    break;
                case MSG_SHOW_WITHOUT_ANIMATION:
                    showToastWithoutAnimation();
                    hideToastOnlyTextWithNoQueue();
                    break;
                case MSG_HIDE_ANIMATION:
                    hideToastAnimation();
                    break;
                case MSG_HIDE_WITHOUT_ANIMATION:
                    hideToastWithoutAnimation();
                    break;
                default:
                    break;
            }
        }
    };
    private Animation mFadeInAnimation;
    private Animation mFadeOutAnimation;
    private RelativeLayout.LayoutParams mRelativeParams;
    private FrameLayout.LayoutParams mFrameParams;

    public FilterNameShowAnimation(LinearLayout viewLayout, TextView toastView, Context context) {
        mViewLayout = viewLayout;
        mTextView = toastView;
        mContext = context;
    }

    final void showToastAnimation() {
        if (mTextView.getVisibility() != View.VISIBLE) {
            // Fades in only when not already visible, so a repeated show does not replay the
            // animation.
            mFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.filter_ui_animation_in);
            mTextView.setAnimation(mFadeInAnimation);
            mTextView.setVisibility(View.VISIBLE);
        }
    }

    final void hideToastAnimation() {
        if (mTextView.getVisibility() == View.VISIBLE) {
            // The fade-out is attached before the view goes GONE, so it plays while hiding.
            mFadeOutAnimation = AnimationUtils.loadAnimation(mContext,
                    R.anim.filter_ui_animation_out);
            mTextView.setAnimation(mFadeOutAnimation);
            mTextView.setVisibility(View.GONE);
        }
    }

    final void showToastWithoutAnimation() {
        // Plain visibility switch, used with the light-font path.
        if (mTextView.getVisibility() != View.VISIBLE) {
            mTextView.setVisibility(View.VISIBLE);
        }
    }

    final void hideToastWithoutAnimation() {
        if (mTextView.getVisibility() == View.VISIBLE) {
            mTextView.setVisibility(View.GONE);
        }
    }

    private void showToastWithNoQueue() {
        // Drops any show not yet handled, so a burst of calls makes one show.
        mHandler.removeMessages(MSG_SHOW_ANIMATION);
        mHandler.sendEmptyMessage(MSG_SHOW_ANIMATION);
    }

    final void hideToastWithNoQueue() {
        mHandler.removeMessages(MSG_HIDE_ANIMATION);
        // Removing the pending hide and posting it again means the name stays one second after the
        // latest show.
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_ANIMATION, VIEW_STAY_TIME);
    }

    private void showToastOnlyTextWithNoQueue() {
        mHandler.removeMessages(MSG_SHOW_WITHOUT_ANIMATION);
        mHandler.sendEmptyMessage(MSG_SHOW_WITHOUT_ANIMATION);
    }

    final void hideToastOnlyTextWithNoQueue() {
        mHandler.removeMessages(MSG_HIDE_WITHOUT_ANIMATION);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_WITHOUT_ANIMATION, VIEW_STAY_TIME);
    }

    public void setFilterNameAndShow(String filterName) {
        mTextView.setText(filterName);
        // Forcing GONE makes showToastAnimation see a hidden view and fade in the new name even if
        // the old one was still shown.
        mTextView.setVisibility(View.GONE);
        showToastWithNoQueue();
    }

    public void setFilterNameAndShowWithoutAnim(String filterName) {
        mTextView.setText(filterName);
        mTextView.setVisibility(View.GONE);
        // The light typeface stays set on the view; setFilterNameAndShow does not reset it.
        mTextView.setTypeface(FontUtils.getLightFont());
        showToastOnlyTextWithNoQueue();
    }

    public void updateViewRelativeLayoutParams(boolean isRightPos, int right, int bottom) {
        // Unchecked cast: the container must have RelativeLayout params or this throws
        // ClassCastException. The existing params object is edited in place.
        mRelativeParams = (RelativeLayout.LayoutParams) mViewLayout.getLayoutParams();
        mRelativeParams.leftMargin = 0;
        mRelativeParams.topMargin = UIUtils.getActionBarHeight(mContext);
        // isRightPos keeps only the bottom margin, otherwise only the right one; e.g. true, right
        // 40, bottom 80 gives right 0, bottom 80.
        mRelativeParams.rightMargin = isRightPos ? 0 : right;
        mRelativeParams.bottomMargin = isRightPos ? bottom : 0;
    }

    public void updateViewFrameLayoutParams(boolean isRightPos, int right, int bottom) {
        // Params of any other type are left unchanged.
        if (mViewLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            mFrameParams = (FrameLayout.LayoutParams) mViewLayout.getLayoutParams();
            mFrameParams.leftMargin = 0;
            mFrameParams.topMargin = UIUtils.getActionBarHeight(mContext);
            mFrameParams.rightMargin = isRightPos ? 0 : right;
            mFrameParams.bottomMargin = isRightPos ? bottom : 0;
        }
    }

}
