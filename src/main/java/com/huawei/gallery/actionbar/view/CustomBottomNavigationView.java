/*
 * A bottom navigation view that asks HwBottomTabController to update it, using its host Activity
 * and a layout listener, at the start of every measure pass. Only the constructor that takes a
 * listener stores the context and listener. With the other constructors mContext stays null, so
 * onMeasure only measures.
 */
package com.huawei.gallery.actionbar.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.huawei.gallery.actionbar.HwBottomTabController;
import com.huawei.uikit.phone.hwbottomnavigationview.widget.HwBottomNavigationView;

public class CustomBottomNavigationView extends HwBottomNavigationView {
    private ViewTreeObserver.OnGlobalLayoutListener mListener;
    private Context mContext;

    public CustomBottomNavigationView(Context context) {
        super(context);
    }

    public CustomBottomNavigationView(Context context, AttributeSet attr) {
        super(context);
    }

    public CustomBottomNavigationView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context);
    }

    public CustomBottomNavigationView(Context context, AttributeSet attr, int defStyleAttr,
                                  int defStyleRes) {
        super(context);
    }

    public CustomBottomNavigationView(Context context, ViewTreeObserver.OnGlobalLayoutListener listener) {
        super(context);
        mListener = listener;
        mContext = context;
    }

    /**
     * The controller update runs before super.onMeasure, so any change it makes is included in
     * this measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mContext instanceof Activity) {
            HwBottomTabController.updateBottomNavigationView(this, (Activity) mContext, mListener);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
