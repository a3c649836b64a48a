package com.huawei.gallery.actionbar;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.controller.ActionBarBaseMenuManager;
import com.huawei.gallery.actionbar.view.ActionItem;
import com.huawei.gallery.actionbar.view.SimpleActionItem;
import com.huawei.photos.R;

/**
 * A state whose head view is a title between a left and a right action button, with an optional
 * middle action. A click on one of the buttons reaches the activity as onActionItemClicked.
 * On screens whose head bar lies over a picture the bar has two faces: the picture face (white
 * icons, clear background) and the normal face; setDoubleFaceAlpha blends between them.
 */
public abstract class AbstractTitleMode extends ActionBarStateBase implements View.OnClickListener {
    private static final String TAG = LogTags.getAppTag("AbstractTitleMode");

    protected Action mLeftAction = Action.NONE;
    protected Action mRightAction = Action.NONE;
    protected Action mMiddleAction = Action.NONE;
    protected SimpleActionItem mLeftActionItem;
    protected SimpleActionItem mRightActionItem;
    protected SimpleActionItem mMiddleActionItem;
    protected ViewGroup mMainView;
    protected TextView mTitleView;
    protected String mTitleStr;
    protected int mTitleRes = -1;
    protected int mGravity = Gravity.START | Gravity.CENTER_VERTICAL;
    protected boolean mIsSupportDoubleFace = false;
    /**
     * Opacity of the normal face; the picture face has the rest.
     */
    protected float mNormalFaceAlpha = 1.0f;
    private Integer mTitleColor;
    private Integer mIconColor;

    /**
     * Inflates the head view; subclasses with another layout override it.
     */
    protected void initViewItem() {
        mMainView = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.headview_state_action_mode, null);
        mTitleView = mMainView.findViewById(R.id.head_actionmode_title);
        mLeftActionItem = mMainView.findViewById(R.id.head_actionmode_left_action);
        mRightActionItem = mMainView.findViewById(R.id.head_actionmode_right_action);
        mMiddleActionItem = mMainView.findViewById(R.id.head_actionmode_middle_action);
        for (SimpleActionItem item : new SimpleActionItem[] {mLeftActionItem, mRightActionItem, mMiddleActionItem}) {
            if (item != null) {
                item.setOnClickListener(this);
            }
        }
    }

    /**
     * Sets the display mode of the container for this state: only the custom head view.
     */
    protected void setActionBarMode() {
        mContainerMgr.setCustomMode();
    }

    @Override
    protected void showHeadView() {
        if (mMainView == null) {
            initViewItem();
        }
        setActionBarMode();
        if (mMainView != null) {
            ViewParent parent = mMainView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mMainView);
            }
            mContainerMgr.setCustomView(mMainView);
        }
        updateActionItem(mLeftActionItem, mLeftAction);
        updateActionItem(mRightActionItem, mRightAction);
        updateActionItem(mMiddleActionItem, mMiddleAction);
        setTitleInternal();
        applyDoubleFace();
    }

    /**
     * Takes the head view out of the bar, so that a state without one (the tabs) shows its title.
     */
    @Override
    protected void hide() {
        super.hide();
        if (mMainView != null && mMainView.getParent() != null) {
            mContainerMgr.setCustomView(null);
        }
    }

    private void updateActionItem(SimpleActionItem item, Action action) {
        if (item == null) {
            return;
        }
        item.applyStyle(currentStyle());
        item.setAction(action);
        if (mIconColor != null && action != Action.NONE) {
            item.setColorFilter(mIconColor, PorterDuff.Mode.SRC_IN);
        } else {
            item.clearColorFilter();
        }
    }

    private int currentStyle() {
        if (mIsSupportDoubleFace && mNormalFaceAlpha < 0.5f) {
            return ActionItem.STYLE_WHITE;
        }
        return mContainerMgr == null ? ActionItem.STYLE_DEFUALT : mContainerMgr.getStyle();
    }

    /**
     * Writes the stored title into the title view: a string wins over a resource id.
     */
    protected void setTitleInternal() {
        if (mTitleView == null) {
            return;
        }
        if (mTitleStr != null) {
            mTitleView.setText(mTitleStr);
        } else if (mTitleRes > 0) {
            mTitleView.setText(mTitleRes);
        } else {
            mTitleView.setText("");
        }
        mTitleView.setGravity(mGravity);
        if (mTitleColor != null) {
            mTitleView.setTextColor(mTitleColor);
        }
    }

    public void setTitle(String title) {
        mTitleStr = title;
        mTitleRes = -1;
        setTitleInternal();
    }

    public void setTitle(int titleResId) {
        mTitleRes = titleResId;
        mTitleStr = null;
        setTitleInternal();
    }

    public String getTitle() {
        if (mTitleStr != null) {
            return mTitleStr;
        }
        return mTitleRes > 0 && mActivity != null ? mActivity.getString(mTitleRes) : "";
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
        setTitleInternal();
    }

    public void updateTitleColor(int color) {
        mTitleColor = color;
        setTitleInternal();
    }

    public ViewGroup getMainView() {
        return mMainView;
    }

    public void setLeftAction(Action action) {
        mLeftAction = action == null ? Action.NONE : action;
        updateActionItem(mLeftActionItem, mLeftAction);
    }

    public void setRightAction(Action action) {
        mRightAction = action == null ? Action.NONE : action;
        updateActionItem(mRightActionItem, mRightAction);
    }

    public void setMiddleAction(Action action) {
        mMiddleAction = action == null ? Action.NONE : action;
        updateActionItem(mMiddleActionItem, mMiddleAction);
    }

    public void setBothAction(Action leftAction, Action rightAction) {
        setLeftAction(leftAction);
        setRightAction(rightAction);
    }

    public Action getLeftAction() {
        return mLeftAction;
    }

    public ActionItem getLeftActionItem() {
        return mLeftActionItem;
    }

    public ActionItem getRightActionItem() {
        return mRightActionItem;
    }

    public void setSupportDoubleFace(boolean isSupport) {
        setSupportDoubleFace(isSupport, false);
    }

    /**
     * Turns the two faces on or off. Turned off, the bar keeps its normal face; refresh redraws the
     * head view at once.
     */
    public void setSupportDoubleFace(boolean isSupport, boolean refresh) {
        mIsSupportDoubleFace = isSupport;
        if (!isSupport) {
            mNormalFaceAlpha = 1.0f;
        }
        if (refresh) {
            applyDoubleFace();
        }
    }

    /**
     * Sets how much of each face shows: normalAlpha of the normal face, pictureAlpha of the picture
     * face. Only the normal face's share is kept, since the two add up to one.
     */
    public void setDoubleFaceAlpha(float normalAlpha, float pictureAlpha) {
        float total = normalAlpha + pictureAlpha;
        mNormalFaceAlpha = total <= 0 ? 1.0f : Math.max(0f, Math.min(1f, normalAlpha / total));
        applyDoubleFace();
    }

    /**
     * Colours the title and the action icons: fraction 1 gives normalColor, 0 gives white (the
     * picture face), values between blend the two; pictureColor tints the icons on the picture face.
     */
    public void setDoubleFaceColor(float fraction, int normalColor, int pictureColor) {
        float clamped = Math.max(0f, Math.min(1f, fraction));
        mTitleColor = ColorUtils.blendARGB(Color.WHITE, normalColor, clamped);
        mIconColor = ColorUtils.blendARGB(pictureColor, normalColor, clamped);
        setTitleInternal();
        applyDoubleFace();
    }

    private void applyDoubleFace() {
        if (mMainView == null) {
            return;
        }
        if (mMainView.getBackground() != null) {
            mMainView.getBackground().setAlpha(mIsSupportDoubleFace ? (int) (mNormalFaceAlpha * 255) : 255);
        }
        updateActionItem(mLeftActionItem, mLeftAction);
        updateActionItem(mRightActionItem, mRightAction);
        updateActionItem(mMiddleActionItem, mMiddleAction);
    }

    /**
     * A click on one of the action buttons is passed to the activity.
     */
    @Override
    public void onClick(View view) {
        if (!(view instanceof ActionItem)) {
            return;
        }
        Action action = ((ActionItem) view).getAction();
        if (action == null || action == Action.NONE) {
            return;
        }
        if (mActivity instanceof ActionBarBaseMenuManager.OnActionItemClicked) {
            ((ActionBarBaseMenuManager.OnActionItemClicked) mActivity).onActionItemClicked(action);
        } else {
            GalleryLog.warning(TAG, "no one handles " + action);
        }
    }
}
