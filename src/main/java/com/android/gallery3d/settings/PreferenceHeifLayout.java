/*
 * Settings row that shows which of two options (stored as 0 or 1 under the preference key) is
 * active, and lets the user switch between them through a dialog with two radio buttons. The value
 * lives in the private shared-preferences file "com.android.gallery3d_preferences". onBindView
 * reads the value, fills the status text from the prefs_heif string array, and sets up a row click
 * that opens showDialog. showDialog reads the value again and passes the dialog to init, which
 * pre-checks the matching button. A button click goes to setTextAndCommit, which writes 0 or 1,
 * updates the same status text, and then closes the dialog. A stored value other than 0 or 1
 * leaves the text unchanged and no button pre-checked.
 */
package com.android.gallery3d.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.gallery3d.R;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.util.DialogUtils;
import com.huawei.gallery.util.UIUtils;

public class PreferenceHeifLayout extends Preference {

    private static final String TAG = "PreferenceHeifLayout";
    private String mSummarystring;
    private String mTitle;
    /**
     * Holds two empty slots until onBindView replaces it with the resource array; index 0 is the
     * label for stored value 0 and index 1 is the label for value 1.
     */
    private String[] formats = new String[2] ;

    /**
     * Reads summary and title from the PreferenceHeifLayout styleable by position. The TypedArray
     * is recycled once both strings are copied out.
     */
    PreferenceHeifLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        GalleryLog.w(TAG,"PreferenceHeifLayout invoked");
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceHeifLayout);
        mSummarystring = a.getString(1);
        mTitle = a.getString(3);
        a.recycle();
    }

    public PreferenceHeifLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (view == null) {
            GalleryLog.e(TAG, "view is null");
            return;
        }
        // Loaded on each bind, so setTextAndCommit later uses the same labels that are on screen;
        // the dialog can only open after a bind has filled this.
        formats = view.getResources().getStringArray(com.fyusion.sdk.R.array.prefs_heif);
        TextView textView = (TextView) view.findViewById(com.fyusion.sdk.R.id.prefs_title);
        textView.setText(mTitle);
        TextView summary = (TextView) view.findViewById(com.fyusion.sdk.R.id.prefs_summary);
        summary.setText(mSummarystring);
        final TextView tipView = (TextView) view.findViewById(com.fyusion.sdk.R.id.prefs_use_format);
        SharedPreferences preferencesHeif = getContext().getSharedPreferences("com.android.gallery3d_preferences",
                Context.MODE_PRIVATE);
        // Falls back to 0 when the key has never been written, so a fresh install shows
        // formats[0].
        int def = preferencesHeif.getInt(getKey(), 0);
        if (def == 0) {
            tipView.setText(formats[0]);
        }else if (def == 1) {
            tipView.setText(formats[1]);
        }
        // Set again on every bind so the listener holds this bind's status view, and choices made
        // in the dialog update the row that is visible.
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog(tipView);
                // Returning true marks the click as handled.
                return true;
            }
        });
        Context ctx = getContext();
        if (ctx instanceof Activity) {
            UIUtils.setPaddingForTahitiProduct(view, 0, ctx.getResources().getDimensionPixelSize(
                    com.fyusion.sdk.R.dimen.user_guard_margin_8), (Activity) ctx);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(com.fyusion.sdk.R.layout.preference_heif_layout,
                parent, false);
        return view;
    }

    /**
     * Builds and shows a dialog with the inflated two-button list. Its only button is Cancel,
     * which just closes the dialog.
     */
    private void showDialog(final TextView tipView) {
        View listView  = LayoutInflater.from(getContext()).inflate(com.fyusion.sdk.R.layout.heif_list_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(com.fyusion.sdk.R.string.heif_transfer_title));

        int distance = getContext().getResources()
                .getDimensionPixelSize(com.fyusion.sdk.R.dimen.alter_dialog_padding_left_right);
        builder.setNegativeButton(com.fyusion.sdk.R.string.m_CANCEL, null);
        final AlertDialog dialog = builder.create();
        // Pads the list by the same distance on the left and right, with no padding at the top or
        // bottom.
        dialog.setView(listView, distance, 0, distance, 0);
        dialog.show();
        SharedPreferences preferencesHeif = getContext().getSharedPreferences("com.android.gallery3d_preferences",
                Context.MODE_PRIVATE);
        // Read from storage rather than from the status text, so the pre-checked button matches
        // the last committed value.
        int preStatus = preferencesHeif.getInt(getKey(), 0);

        init(preStatus, listView, tipView, dialog);
    }

    /**
     * Checks the radio button that matches preStatus and clears the other. For example, preStatus
     * 1 checks the original button and unchecks the compatibility button. Both buttons share one
     * handler that commits and then dismisses the dialog.
     */
    private void init(int preStatus, View view, final TextView tipView, final AlertDialog dialog) {
        RadioButton itemRadioButtonCompability =
                (RadioButton) view.findViewById(com.fyusion.sdk.R.id.heif_compability_button);
        RadioButton itemRadioButtonOriginal =
                (RadioButton) view.findViewById(com.fyusion.sdk.R.id.heif_original_button);
        if (preStatus == 0) {
            itemRadioButtonCompability.setChecked(true);
            itemRadioButtonOriginal.setChecked(false);
        } else if (1 == preStatus) {
            itemRadioButtonOriginal.setChecked(true);
            itemRadioButtonCompability.setChecked(false);
        }

        itemRadioButtonCompability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextAndCommit(v,tipView);
                DialogUtils.dismissDialogSafely(dialog,null);
            }
        });

        itemRadioButtonOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextAndCommit(v,tipView);
                DialogUtils.dismissDialogSafely(dialog,null);
            }
        });

    }

    /**
     * Picks the value from the id of the clicked view. The compatibility button stores 0 and shows
     * formats[0]; the original button stores 1 and shows formats[1]. A view with neither id leaves
     * the text as it is and commits an empty edit.
     */
    private void setTextAndCommit(View v,TextView tipView) {
        SharedPreferences.Editor seditor = getContext().getSharedPreferences("com.android.gallery3d_preferences",
                        Context.MODE_PRIVATE).edit();
        if (v.getId() == com.fyusion.sdk.R.id.heif_compability_button) {
            seditor.putInt(getKey(), 0);
            tipView.setText(formats[0]);
        }
        if (v.getId() == com.fyusion.sdk.R.id.heif_original_button) {
            seditor.putInt(getKey(), 1);
            tipView.setText(formats[1]);
        }
        // commit writes synchronously, so the next showDialog or bind reads the new value; its
        // boolean result is ignored.
        seditor.commit();
    }

}
