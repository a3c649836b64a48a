/*
 * Shows a popup with an icon and optional text, centered over the window of an anchor view, and
 * dismisses it on request. Showing and dismissing go through helpers that catch
 * IllegalArgumentException and log it instead of throwing.
 */
package com.huawei.gallery.actionbar.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.photos.R;

public class CustomPopupWindow {
    private static final String TAG = "CustomPopupWindow";

    private PopupWindow mPopupWindow;

    /**
     * Null context or anchor returns before any popup is created. Each call builds a new
     * PopupWindow and replaces mPopupWindow, so hide dismisses only the most recent one.
     */
    public void show(Context context, View anchorView, CharSequence text, Drawable drawable) {
        if (context == null || anchorView == null) {
            return;
        }
        View layout = LayoutInflater.from(context).inflate(
                R.layout.actionbar_auxiliary_popup_layout, null, false);
        TextView textTextView = (TextView) layout.findViewById(R.id.popup_window_text_view);
        ImageView imageView = (ImageView) layout.findViewById(R.id.popup_window_image_view);
        imageView.setImageDrawable(drawable);
        View content = layout.findViewById(R.id.popup_window_content);
        if (text != null) {
            textTextView.setVisibility(View.VISIBLE);
            textTextView.setText(text);
        } else {
            textTextView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                rLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                content.setLayoutParams(rLayoutParams);
            }
        }

        // Creation of popup
        int itemWidth = context.getResources().getDimensionPixelSize(
                R.dimen.auxiliary_height_normal);
        // Width comes from the auxiliary_height_normal dimension; height wraps the content.
        mPopupWindow = new PopupWindow(layout, itemWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Center gravity with zero offsets places the popup in the middle of the anchor's window.
        showPopupWindowSafely(mPopupWindow, anchorView, Gravity.CENTER, 0, 0);
    }

    public void hide() {
        dismissPopupWindowSafely(mPopupWindow);
    }

    /**
     * A null popup is ignored. An IllegalArgumentException from showAtLocation is logged and the
     * popup is not shown.
     */
    public void showPopupWindowSafely(PopupWindow popupWindow, View parent, int gravity,
                                      int x, int y) {
        if (popupWindow != null) {
            try {
                popupWindow.showAtLocation(parent, gravity, x, y);
            } catch (IllegalArgumentException e) {
                GalleryLog.debug(TAG, "showAtLocation exception " + e.getMessage());
            }
        }
    }

    /**
     * A null popup is ignored, and an IllegalArgumentException from dismiss is only logged.
     */
    public void dismissPopupWindowSafely(PopupWindow popupWindow) {
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (IllegalArgumentException e) {
                GalleryLog.debug(TAG, "dismiss exception " + e.getMessage());
            }
        }
    }
}
