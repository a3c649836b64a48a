/*
 * Shows a list of third-party SDKs as selectable text in a TextView. onCreate sets the display
 * side mode before super.onCreate, then the layout, bar colors and an action bar with an empty
 * title and a back arrow. initTextView builds HTML from the "sdk_list_" prefix, fills in two
 * privacy-protocol link placeholders and renders it. interceptHyperLink then swaps each link span
 * for a provisioning-dependent span. onResume reapplies the default background and the custom bar
 * color mode.
 */
package com.huawei.gallery.about;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gallery3d.util.GallerySettingsUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.util.BackgroundUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;

public class ThirdPartySdkActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getAppTag("ThirdPartySDKActivity");

    @Override
    protected void onCreate(Bundle bundle) {
        ProductFeature.setDisplaySideMode(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_third_party_sdk);
        UIUtils.setNavigationBarColor(getWindow(), BackgroundUtils.getDefaultBackgroundColorId(this));
        UIUtils.setStatusBarColor(getWindow(), BackgroundUtils.getDefaultBackgroundColorId(this));
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        }
        initTextView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BackgroundUtils.setDefaultBackgroundColor(getWindow().getDecorView());
        mActionBar.setStatusNaviBarColorMode(StatusNaviBarColorController.MODE.CUSTOM);
    }

    private void initTextView() {
        ((LinearLayout) findViewById(R.id.third_party_sdk_linear_layout))
                .setPadding(0, LayoutHelper.getActionBarHeight(), 0, 0);
        // Literal String.replace is used rather than formatting, so only the exact tokens "%6$s"
        // and "%7$s" change and any other text stays as it is.
        String sdkInfo = HtmlConvertHelper.htmlToString(getActivityContext(), "sdk_list_")
                .replace("%6$s", getString(R.string.baidu_privacy_protocol_hyperlink))
                .replace("%7$s", getString(R.string.auto_navi_privacy_protocol_hyperlink));
        ((TextView) findViewById(R.id.third_party_sdk_title)).setTextIsSelectable(true);
        TextView tvShowSdkInfo = findViewById(R.id.third_party_sdk_content);
        tvShowSdkInfo.setTextIsSelectable(true);
        tvShowSdkInfo.setText(Html.fromHtml(sdkInfo));
        interceptHyperLink(getActivityContext(), tvShowSdkInfo);
    }

    /**
     * Rebuilds the link styling. When the device is provisioned, each URLSpan becomes a
     * CustomUrlSpan for the same URL. Otherwise it becomes only a colored span, which keeps the
     * link look but cannot be clicked.
     */
    private void interceptHyperLink(Context context, TextView info) {
        // The movement method is set before the checks, so it stays in place even when the method
        // returns early.
        info.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = info.getText();
        int end = text.length();
        // Without Spannable text there are no spans to read, so the text is left unchanged.
        if (!(text instanceof Spannable)) {
            return;
        }
        CharSequence textInfo = info.getText();
        if (!(textInfo instanceof Spannable)) {
            return;
        }
        Spannable spannableInfo = (Spannable) textInfo;
        URLSpan[] spans = spannableInfo.getSpans(0, end, URLSpan.class);
        // With no links there is nothing to replace, and the original spans are kept.
        if (spans.length == 0) {
            return;
        }
        // The copy keeps the characters, but clearSpans drops every span, bold and other styling
        // included, so only the link ranges get spans again.
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.clearSpans();
        for (URLSpan span : spans) {
            String url = span.getURL();
            // Each new span covers the original link's range: a link over characters 10 to 25 gets
            // a replacement over 10 to 25.
            style.setSpan(
                    GalleryUtils.isDeviceProvisioned(context)
                            ?  new GallerySettingsUtils.CustomUrlSpan(context, url)
                            : new ForegroundColorSpan(getColor(33882500)),
                    spannableInfo.getSpanStart(span),
                    spannableInfo.getSpanEnd(span),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Setting the rebuilt builder replaces the displayed text and all its earlier spans.
        info.setText(style);
    }
}
