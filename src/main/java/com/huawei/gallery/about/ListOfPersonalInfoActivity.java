/*
 * Shows the personal-information page. onCreate sets the layout, matching status and navigation
 * bar colors and a standard title action bar, then initTextView fills a WebView with HTML text.
 * HtmlConvertHelper builds that text from the "personal_information_collected_" prefix. onResume
 * sets the bar color mode to custom each time the screen comes back to the front.
 */
package com.huawei.gallery.about;

import android.os.Bundle;
import android.webkit.WebView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.util.BackgroundUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;

import java.util.Optional;

public class ListOfPersonalInfoActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getAppTag(ListOfPersonalInfoActivity.class.getSimpleName());

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_list_of_personal_info);
        UIUtils.setNavigationBarColor(getWindow(), BackgroundUtils.getDefaultBackgroundColorId(this));
        UIUtils.setStatusBarColor(getWindow(), BackgroundUtils.getDefaultBackgroundColorId(this));
        getGalleryActionBar().enterStandardTitleActionMode(false).ifPresent(ActionBarStateBase::show);
        initTextView();
    }

    private void initTextView() {
        // At the font-scale limit the scroll view gets a top margin equal to the big-font action
        // bar height, so its content starts below that bar.
        if (FontScaleUtils.isScaleHitLimit(getActivityContext())) {
            GalleryLog.debug(TAG, "Adapting to Big Fonts");
            UIUtils.setViewMargin(findViewById(R.id.info_scroll_view), 0,
                    getActivityContext().getResources().getDimensionPixelSize(R.dimen.action_bar_height_bigfont), 0, 0);
        }
        BackgroundUtils.setDefaultBackgroundColor(getWindow().getDecorView());
        String htmlStr = HtmlConvertHelper.htmlToString(
                getActivityContext(), "personal_information_collected_");
        WebView webView = findViewById(R.id.personal_info_content);
        // The HTML is passed as an in-memory string, so base and history URLs are null and UTF-8
        // is given explicitly.
        webView.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null);
        // Color 0 is fully transparent, and the background drawable's alpha, if a drawable exists,
        // is also cleared, so the window background shows behind the page.
        webView.setBackgroundColor(0);
        Optional.ofNullable(webView.getBackground()).ifPresent(background -> background.setAlpha(0));
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActionBar.setStatusNaviBarColorMode(StatusNaviBarColorController.MODE.CUSTOM);
    }
}
