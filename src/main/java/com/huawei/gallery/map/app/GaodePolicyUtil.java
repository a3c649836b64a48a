/*
 * Shows a consent dialog with cancel and agree buttons, whose body is inflated from a
 * caller-supplied layout. The layout's privacy-statement text is rebuilt as styled text: three
 * placeholders become bold permission names, and a fourth becomes a tappable link. Tapping the
 * link opens the privacy statement screen through the private span class.
 */
package com.huawei.gallery.map.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.gallery3d.settings.PrivacyStatementActivity;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.fyusion.sdk.R;

public class GaodePolicyUtil {
    private static final String HW_PRIVACY_POLICY_URL =
            GalleryUtils.getString(R.string.url_gd_service_item);
    private static final String GD_PRIVACY_POLICY_URL =
            GalleryUtils.getString(R.string.url_gd_privacy_policy);

    /**
     * The layout passed as dialogView must contain a TextView with id dialog_message, since that
     * view is used without a null check. The privacy_statement view may be absent because
     * setPermissionsStyle returns early on null.
     */
    public static void showAmapPolicyDialog(Context context, int dialogView,
            int dialogTitle, DialogInterface.OnClickListener cancelListener,
            DialogInterface.OnClickListener agreeListener) {
        AlertDialog amapDialog = new AlertDialog.Builder(context)
                .setTitle(dialogTitle)
                .setNegativeButton(com.spe3d.R.string.cancel,
                        cancelListener)
                .setPositiveButton(R.string.agree,
                        agreeListener).create();
        LayoutInflater inflater = amapDialog.getLayoutInflater();
        View view = inflater.inflate(dialogView, null);
        TextView amapPolicyDetail = (TextView) view.findViewById(R.id.dialog_message);
        amapPolicyDetail.setText(context.getString(-2130182119));
        TextView privacyStatement = (TextView) view.findViewById(R.id.privacy_statement);
        setPermissionsStyle(privacyStatement, context);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.alter_dialog_padding_left_right);
        // Adds horizontal padding only; the same dimension is used for the left and right insets,
        // and the top and bottom stay at zero.
        amapDialog.setView(view, margin, 0, margin, 0);
        amapDialog.show();
    }

    private static void setPermissionsStyle(TextView view, Context context) {
        if (view == null || context == null) {
            return;
        }
        // The template string is expected to hold the placeholders %1$s to %4$s; a placeholder
        // that is not present is simply left unstyled.
        view.setText(context.getString(-2130182123));
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(view.getText());
        GalleryUtils.setPermissionsBold(spanBuilder, "%1$s", context.getString(R.string.privacy_notice_internet));
        GalleryUtils.setPermissionsBold(spanBuilder, "%2$s", context.getString(R.string.privacy_notice_storage));
        GalleryUtils.setPermissionsBold(spanBuilder, "%3$s", context.getString(R.string.permission_location_information));
        ClickableSpan privacyStatementSpan = new CustomNoUrlSpan(context);
        setStatementLink(spanBuilder, "%4$s", context.getString(R.string.privacy_statement_map_album_title), privacyStatementSpan);
        view.setText(spanBuilder);
        // Without LinkMovementMethod, touches on the TextView are never routed to the
        // ClickableSpan, so the link would not respond.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Replaces only the first occurrence of originString and attaches urlSpan to the inserted
     * text; if originString is absent, nothing changes and no span is set.
     */
    private static void setStatementLink(SpannableStringBuilder builder,
            String originString, String replaceString, ClickableSpan urlSpan) {
        if (!builder.toString().contains(originString)) {
            return;
        }
        int index = builder.toString().indexOf(originString);
        // The span end is taken from the replacement's length, because replace shifts everything
        // after it. For example, "%4$s" at index 10 replaced by a 17-character title gives a span
        // from 10 to 27.
        int endIndex = index + replaceString.length();
        builder.replace(index, index + originString.length(), replaceString);
        builder.setSpan(urlSpan, index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static class CustomNoUrlSpan extends ClickableSpan {
        private Context ctx;

        public CustomNoUrlSpan(Context context) {
            this.ctx = context;
        }

        @Override
        public void onClick(View view) {
            // If no activity can handle the intent, the failure is logged and the tap does
            // nothing.
            try {
                Intent intent = new Intent(ctx, PrivacyStatementActivity.class);
                intent.putExtra("key-from-localtion-album", true);
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                GalleryLog.w("GaodePolicyUtil", "ActivityNotFoundException . " + e.getMessage());
            }
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            // The superclass applies the default link colour and underline first; the lines below
            // then override them.
            super.updateDrawState(textPaint);
            if (textPaint == null) {
                GalleryLog.d("GaodePolicyUtil", "updateDrawState textPaint is null.");
                return;
            }
            // Draws the link without an underline, in the highlight colour and a medium typeface,
            // so it matches the surrounding text.
            textPaint.setUnderlineText(false);
            textPaint.setColor(GalleryUtils.getContext().getColor(R.color.text_highlight));
            textPaint.setTypeface(Typeface.create("HwChinese-medium", Typeface.NORMAL));
        }
    }
}
