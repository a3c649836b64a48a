/*
 * Shows a non-cancelable policy dialog whose message contains a tappable privacy-policy link, and
 * on agreement calls KeyguardSet.setKeyguardSwitchOpen before notifying the caller. show builds
 * the linked text, inflates the layout and wires both buttons; adjustLayout fills the two text
 * views and attaches a global-layout listener that, once both rows are measured, shrinks the agree
 * row by the empty row's height. The flag given to the constructor is passed unchanged to every
 * ActionCallback call.
 */
package com.huawei.gallery.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.gallery3d.data.keyguard.KeyguardSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;

public class UserAgreementDialog implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final int DEFAULT_TITLE_ID = -1;
    private static final String TAG = LogTags.getAppTag("UserAgreementDialog");
    ActionCallback mCallback;
    private Context mContext;
    private AlertDialog mDialog;
    /**
     * Handed back unchanged to onConfirm and onCancel; nothing in the dialog modifies it.
     */
    boolean mIsValue;
    private RelativeLayout mRlAgree;
    private RelativeLayout mRlEmpty;

    /**
     * Opens the system settings privacy-policy screen; any exception from startActivity is caught
     * and logged instead of propagating out of the click.
     */
    private class PrivacyPolicySpan extends ClickableSpan {
        public void onClick(View widget) {
            Intent intent = new Intent("com.android.settings.HuaweiPrivacyPolicyActivity");
            intent.setPackage("com.android.settings");
            try {
                UserAgreementDialog.this.mContext.startActivity(intent);
            } catch (Exception e) {
                GalleryLog.error(UserAgreementDialog.TAG, "jumpToOobePage exception");
            }
        }

        /**
         * With a non-null paint, the default link style is applied first, then its color is
         * replaced by a resource color and the underline removed.
         */
        public void updateDrawState(TextPaint textPaint) {
            if (textPaint != null) {
                super.updateDrawState(textPaint);
                textPaint.setColor(UserAgreementDialog.this.mContext.getResources().getColor(R.color.icon_white_background_color_activated));
                textPaint.setUnderlineText(false);
            }
        }
    }

    public interface ActionCallback {
        void onCancel(boolean value);

        void onConfirm(boolean value);
    }

    public UserAgreementDialog(Context context, ActionCallback callback, boolean value) {
        this.mDialog = null;
        this.mContext = context;
        this.mCallback = callback;
        this.mIsValue = value;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle(R.string.emui51_keyguard_settings_policy_title);
        String privacyPayment = this.mContext.getString(BrandCustUtils.getStringId(R.string.emui51_keyguard_settings_privacy_policy));
        String policyMessage = this.mContext.getString(R.string.emui51_keyguard_settings_policy_content, privacyPayment);
        // Finds the link text inside the formatted message; e.g. link length 14 at index 60 gives
        // a span from 60 to 74. If it is absent, indexOf returns -1 and the message is shown
        // without a link.
        int start = policyMessage.indexOf(privacyPayment);
        int end = privacyPayment.length() + start;
        SpannableString policyText = new SpannableString(policyMessage);
        if (start >= 0 && end <= policyText.length()) {
            policyText.setSpan(new PrivacyPolicySpan(), start, end, 33);
        }
        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        // Returning here leaves mDialog null, so isShowing reports false and dismiss does nothing.
        if (inflater == null) {
            GalleryLog.warning(TAG, "The UserAgreementDialog inflater is invalid!");
            return;
        }
        View confirmLayout = inflater.inflate(R.layout.user_agreement_dialog, null);
        if (confirmLayout == null) {
            GalleryLog.warning(TAG, "The UserAgreementDialog confirmLayout is invalid!");
            return;
        }
        adjustLayout(confirmLayout, policyText);
        builder.setView(confirmLayout);
        builder.setPositiveButton(R.string.emui51_keyguard_settings_btn_agree, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // setStatus runs before onConfirm, so the keyguard switch call has already
                // happened when the callback fires.
                UserAgreementDialog.this.setStatus(UserAgreementDialog.this.mContext, UserAgreementDialog.this.mIsValue);
                if (UserAgreementDialog.this.mCallback != null) {
                    UserAgreementDialog.this.mCallback.onConfirm(UserAgreementDialog.this.mIsValue);
                }
            }
        });
        builder.setNegativeButton(R.string.emui30_update_magazine_btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (UserAgreementDialog.this.mCallback != null) {
                    UserAgreementDialog.this.mCallback.onCancel(UserAgreementDialog.this.mIsValue);
                }
            }
        });
        this.mDialog = builder.create();
        // Back presses and outside taps do not close the dialog; only the buttons or dismiss do.
        this.mDialog.setCancelable(false);
        this.mDialog.show();
    }

    /**
     * If either text view is missing it returns before the rows are looked up, so no layout
     * listener is attached and onGlobalLayout never runs.
     */
    private void adjustLayout(View messageLayout, SpannableString policyMessage) {
        TextView messageTextView = (TextView) messageLayout.findViewById(R.id.tv_confirm_message);
        TextView tvPolicyChangedTip = (TextView) messageLayout.findViewById(R.id.tv_policy_message);
        if (messageTextView == null || tvPolicyChangedTip == null) {
            GalleryLog.warning(TAG, "The UserAgreementDialog policyMessage or messageTextView is invalid!");
            return;
        }
        messageTextView.setText(this.mContext.getString(R.string.emui51_keyguard_settings_use_magazinelock_policy_message));
        messageTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvPolicyChangedTip.setText(policyMessage);
        tvPolicyChangedTip.setMovementMethod(LinkMovementMethod.getInstance());
        this.mRlAgree = (RelativeLayout) messageLayout.findViewById(R.id.rl_agree);
        this.mRlEmpty = (RelativeLayout) messageLayout.findViewById(R.id.rl_empty);
        // The listener stays attached until the first pass where both rows have a height.
        this.mRlAgree.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void onGlobalLayout() {
        // Runs on each layout pass until both heights are positive. The listener is removed before
        // resizing because setLayoutParams triggers another layout pass, which would otherwise
        // shrink the row again; e.g. agree 300 and empty 100 set the agree row to 200.
        if (this.mRlEmpty != null && this.mRlEmpty.getHeight() > 0 && this.mRlAgree != null && this.mRlAgree.getHeight() > 0) {
            this.mRlAgree.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            ViewGroup.LayoutParams layoutParams = this.mRlAgree.getLayoutParams();
            if (layoutParams instanceof android.widget.RelativeLayout.LayoutParams) {
                android.widget.RelativeLayout.LayoutParams relativeLayoutParams = (android.widget.RelativeLayout.LayoutParams) layoutParams;
                relativeLayoutParams.height = this.mRlAgree.getHeight() - this.mRlEmpty.getHeight();
                this.mRlAgree.setLayoutParams(relativeLayoutParams);
            }
        }
    }

    private void setStatus(Context context, boolean status) {
        // The result is only logged; the confirm callback fires whether or not the switch call
        // succeeded.
        boolean isSucc = KeyguardSet.setKeyguardSwitchOpen(context);
        GalleryLog.debug(TAG, "open swtitch status : " + isSucc);
    }

    /**
     * Reports onCancel only when the dialog was actually showing; clearing mDialog makes a second
     * call do nothing.
     */
    public void dismiss() {
        if (this.mDialog != null && this.mDialog.isShowing()) {
            this.mDialog.dismiss();
            this.mDialog = null;
            if (this.mCallback != null) {
                this.mCallback.onCancel(this.mIsValue);
            }
        }
    }

    public boolean isShowing() {
        return this.mDialog == null ? false : this.mDialog.isShowing();
    }
}
