/*
 * Provides the shared plumbing for a text-edit dialog, leaving submit handling and text-change
 * handling to subclasses. The dialog, context and wmEditLayout fields must be set first;
 * initBaseViews then looks up the three views by resource name, and initBaseListeners wires them,
 * so it must run second. The back view and the Back key both go through hide, which runs
 * exitEditRunnable to dismiss the dialog and hide the soft keyboard. prepareEditRunnable is the
 * entry counterpart: it focuses the field and opens the keyboard.
 */
package com.huawei.watermark.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.huawei.watermark.R;
import com.huawei.watermark.wmutil.WMResourceUtil;

public abstract class BaseEditor {
    private static final String TAG = BaseEditor.class.getSimpleName();

    protected View wmEditLayout;
    protected Context context;
    protected Dialog dialog;
    protected View submitButton;
    protected View backView;
    protected EditText editText;

    /**
     * Selecting all text first means the user's first keystroke replaces the current value; the
     * keyboard step is skipped on tablets or when the service is not an InputMethodManager.
     */
    protected Runnable prepareEditRunnable = new Runnable() {
        @Override
        public void run() {
            editText.selectAll();
            editText.requestFocus();

            if (!WMResourceUtil.isTabletProduct(context)
                      && context.getSystemService(Context.INPUT_METHOD_SERVICE) instanceof InputMethodManager) {

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's current state rather than forcing it open,
                // so running this while the keyboard is already shown closes it.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    protected Runnable exitEditRunnable = new Runnable() {
        @Override
        public void run() {
            // A dismiss failure with IllegalArgumentException is only logged, so the keyboard is
            // still hidden afterwards.
            if (BaseEditor.this.dialog != null) {
                try {
                    BaseEditor.this.dialog.dismiss();
                } catch (IllegalArgumentException ex) {
                    Log.e(TAG, "not attached to window manager");
                }
            }

            if (context.getSystemService(Context.INPUT_METHOD_SERVICE) instanceof InputMethodManager) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Needs wmEditLayout to be non-null; its window token identifies which window's
                // keyboard to close.
                imm.hideSoftInputFromWindow(wmEditLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    protected abstract void onClickForSubmitButton();

    protected abstract void onTextChangedForEditText(CharSequence s, int start, int before, int count);

    protected void initDialogOnKeyListener() {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes Back so the dialog's own cancel handling does not run;
                // other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hide();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    protected void hide() {
        hide(true);
    }

    /**
     * With false nothing happens in this class.
     */
    protected void hide(boolean isNeedHideInputMethod) {
        if (isNeedHideInputMethod) {
            exitEditRunnable.run();
        }
    }

    /**
     * Any missing id gives null, and the setContentDescription calls below then throw
     * NullPointerException.
     */
    protected void initBaseViews() {
        submitButton = dialog.findViewById(WMResourceUtil.getId(context, "edit_submit"));
        submitButton.setContentDescription(context.getResources().getString(R.string.accessibility_review_ok));
        backView = dialog.findViewById(WMResourceUtil.getId(context, "edit_back"));
        backView.setContentDescription(context.getResources().getString(R.string.accessibility_review_cancel));
        editText = (EditText) dialog.findViewById(WMResourceUtil.getId(context, "edit_text"));
    }

    protected void initBaseListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickForSubmitButton();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            // Only this callback is forwarded; the before and after callbacks do nothing.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextChangedForEditText(s, start, before, count);
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

    }

}
