/*
 * Switch preference with an extra description line that shows a SpannableString whose links can be
 * tapped. The description can be given before or after the row is bound. setSpannableDescription
 * stores it and onBindView finds the view; both then call updateDescriptionView, which does
 * nothing until a view is known. A null description hides the line.
 */
package com.android.gallery3d.settings;

import android.app.Activity;
import android.content.Context;
import android.preference.SwitchPreference;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fyusion.sdk.R;
import com.huawei.gallery.util.UIUtils;

public class ServiceNotificationSwitchPreference extends SwitchPreference {

    private SpannableString mSpannableDescription;
    private TextView mDescriptionView;

    public ServiceNotificationSwitchPreference(Context context) {
        super(context);
    }

    public ServiceNotificationSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (view == null) {
            return;
        }
        super.onBindView(view);
        // Keeps the most recently bound view so later setSpannableDescription calls can update it
        // in place.
        mDescriptionView = (TextView) view.findViewById(R.id.description);
        updateDescriptionView();
        Context ctx = getContext();
        if (ctx instanceof Activity) {
            UIUtils.setPaddingForTahitiProduct(view, 0, ctx.getResources().getDimensionPixelSize(
                    R.dimen.user_guard_margin_8), (Activity) ctx);
        }
    }

    public void setSpannableDescription(SpannableString description) {
        mSpannableDescription = description;
        updateDescriptionView();
    }

    private void updateDescriptionView() {
        if (mDescriptionView == null) {
            return;
        }
        mDescriptionView.setText(mSpannableDescription);
        mDescriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        // Set after the movement method, which can turn these on, so the text view itself takes no
        // focus or clicks.
        mDescriptionView.setFocusable(false);
        mDescriptionView.setClickable(false);
        mDescriptionView.setLongClickable(false);
        // A null description collapses the line entirely instead of leaving an empty gap.
        if (mSpannableDescription == null) {
            mDescriptionView.setVisibility(View.GONE);
        } else {
            mDescriptionView.setVisibility(View.VISIBLE);
        }
    }
}
