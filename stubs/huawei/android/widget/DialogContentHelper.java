/*
 * Stand-in for the device framework's DialogContentHelper (huawei.android.widget), which lays out
 * custom views as the content of a dialog; here a vertical LinearLayout.
 */

package huawei.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Builds a dialog's content: beginLayout, insertView for each view, endLayout for the result.
 */
public class DialogContentHelper {
    private final Context mContext;
    private LinearLayout mLayout;

    public DialogContentHelper(boolean hasTitle, boolean hasMessage, Context context) {
        mContext = context;
    }

    public DialogContentHelper beginLayout() {
        mLayout = new LinearLayout(mContext);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        return this;
    }

    public DialogContentHelper insertView(View view, ViewGroup.LayoutParams params) {
        if (mLayout != null && view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mLayout.addView(view, params != null ? params : new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    public View endLayout() {
        return mLayout;
    }
}
