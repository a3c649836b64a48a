/*
 * Null-tolerant wrappers around common Android View operations: every setter does nothing when its
 * view is null. The margin and size setters change the layout params and call setLayoutParams only
 * when a value actually differs, which avoids needless relayout requests. getLayoutParams is the
 * typed lookup those two setters build on.
 */
package com.huawei.himovie.fastpreviewframe.impl.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

public final class ViewUtils {
    private static final String TAG = "ViewUtils";

    /**
     * Returns null for a null view. The result type is inferred at the call site, so a mismatched
     * id surfaces there as a ClassCastException.
     */
    public static <T extends View> T findViewById(View view, int id) {
        if (view != null) {
            return view.findViewById(id);
        }
        return null;
    }

    /**
     * Same contract as the View overload, but searches the activity's window.
     */
    public static <T extends View> T findViewById(Activity activity, int id) {
        if (activity != null) {
            return activity.findViewById(id);
        }
        return null;
    }

    public static void setTextColor(TextView tv, int color) {
        if (tv != null) {
            tv.setTextColor(color);
        }
    }

    /**
     * True only for VISIBLE; INVISIBLE, GONE and a null view all give false.
     */
    public static boolean isVisibility(View view) {
        return view != null && View.VISIBLE == view.getVisibility();
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Returns null when either argument is null, or when the params are not an instance of clazz;
     * null params also fail isInstance.
     */
    public static <T> T getLayoutParams(View view, Class<T> clazz) {
        if (view != null && clazz != null) {
            LayoutParams lp = view.getLayoutParams();
            if (clazz.isInstance(lp)) {
                return (T) lp;
            }
            return null;
        }
        return null;
    }

    /**
     * Start and end margins are used, so left and right follow the layout direction. Views whose
     * params are not MarginLayoutParams are left untouched.
     */
    public static void setViewMargin(View view, int marginStart, int topMargin, int marginEnd, int bottomMargin) {
        MarginLayoutParams lp = getLayoutParams(view, MarginLayoutParams.class);
        if (lp != null) {
            int oldLeft = lp.getMarginStart();
            int oldTop = lp.topMargin;
            int oldRight = lp.getMarginEnd();
            int oldBottom = lp.bottomMargin;
            if (oldLeft != marginStart || oldTop != topMargin || oldRight != marginEnd || oldBottom != bottomMargin) {
                lp.setMarginStart(marginStart);
                lp.topMargin = topMargin;
                lp.setMarginEnd(marginEnd);
                lp.bottomMargin = bottomMargin;
                view.setLayoutParams(lp);
            }
        }
    }

    /**
     * False maps to GONE, not INVISIBLE. Any exception from setVisibility is logged rather than
     * passed to the caller.
     */
    public static void setVisibility(View view, boolean isVisibility) {
        if (view != null) {
            int visibility = isVisibility ? View.VISIBLE : View.GONE;
            try {
                view.setVisibility(visibility);
            } catch (Exception e) {
                LoggerEx.e(TAG, "setVisibility exception : " + e);
            }
        }
    }

    /**
     * LayoutParams.class matches any params, so only a null view or null params make this a no-op.
     */
    public static void setViewDimen(View view, int width, int height) {
        LayoutParams lp = getLayoutParams(view, LayoutParams.class);
        if (lp != null) {
            if (lp.width != width || lp.height != height) {
                lp.width = width;
                lp.height = height;
                view.setLayoutParams(lp);
            }
        }
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if (view != null) {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setImageDrawable(ImageView imageView, Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    public static void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static void setBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }
}
