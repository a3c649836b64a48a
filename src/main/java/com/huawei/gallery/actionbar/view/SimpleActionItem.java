package com.huawei.gallery.actionbar.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.ImmersionUtils;
import com.huawei.gallery.util.commonutils.ReflectUtils;

/**
 * An image button that renders one Action as an icon, with the action's text as its content
 * description. setAction and setEditorAction differ in the immersion helper they call, and only
 * setAction adds a long-press popup. applyStyle stores a style and replays whichever setter was
 * used last. Touch up or cancel hides the popup opened by a long press.
 */
public class SimpleActionItem extends ImageButton implements ActionItem {
    private Action mAction;
    private String mText = null;
    /**
     * Read by both setters when choosing the icon, so it must be set before they run; applyStyle
     * does this.
     */
    private int mStyle = STYLE_DEFUALT;
    private CustomPopupWindow mCustomPopupWindow;
    /**
     * Records which setter ran last, so applyStyle reapplies the action through the same path.
     */
    private boolean mIsEditorAction = false;

    public SimpleActionItem(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void setAction(Action action) {
        mIsEditorAction = false;
        // NONE hides the button but keeps its layout space, and returns before the icon, text or
        // listener are touched.
        if (action == Action.NONE) {
            setVisibility(View.INVISIBLE);
            mAction = Action.NONE;
            return;
        }
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        mAction = action;
        ImmersionUtils.setImageViewSrcImmersionStyle(this, action.iconResID,
                action.iconWhiteResID, mStyle, true);
        mText = getResources().getString(action.textResID);
        setContentDescription(mText);

        // When the font scale is below the limit, no long-press listener is registered in this
        // call.
        if (FontScaleUtils.isScaleBelowLimit(getContext())) {
            return;
        }
        // The listener reads mAction when the press happens, so it shows the latest action's text
        // and icon. It returns true to consume the long press.
        setOnLongClickListener(view -> {
            mCustomPopupWindow = new CustomPopupWindow();
            mCustomPopupWindow.show(getContext(), getRootView(), getContext().getText(
                    mAction.textResID), getContext().getDrawable(mAction.iconResID));
            return true;
        });
    }

    /**
     * Same steps as setAction, but uses the edit-view immersion helper and never registers a
     * long-press listener.
     */
    public void setEditorAction(Action action) {
        mIsEditorAction = true;
        if (action == Action.NONE) {
            setVisibility(View.INVISIBLE);
            mAction = Action.NONE;
            return;
        }
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        mAction = action;
        ImmersionUtils.setImageViewSrcImmersionStyleInEditView(this, action.iconResID,
                action.iconWhiteResID, mStyle, true);
        mText = getResources().getString(action.textResID);
        setContentDescription(mText);
    }

    @Override
    public void setBackground(Drawable background) {
        // If the reflected gradient background is a Drawable, it replaces the requested background
        // entirely.
        Object object = ReflectUtils.getHwGradientBackground();
        if (object instanceof Drawable) {
            super.setBackground((Drawable) object);
            return;

        }
        super.setBackground(background);

    }

    @Override
    public Action getAction() {
        return mAction;
    }

    @Override
    public void applyStyle(int style) {
        mStyle = style;
        // Before any action has been set, only the style is stored; it takes effect on the next
        // setter call.
        if (mAction != null) {
            if (mIsEditorAction) {
                setEditorAction(mAction);
            } else {
                setAction(mAction);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A null event is not handled and returns false.
        if (ev == null) {
            return false;
        }
        if (FontScaleUtils.isScaleBelowLimit(getContext())) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getAction();
        // Up or cancel dismisses the long-press popup, so it stays visible only while the finger
        // is held down. The event is still passed on to super.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mCustomPopupWindow != null) {
               mCustomPopupWindow.hide();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public View asView() {
        return this;
    }
}
