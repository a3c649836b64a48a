/*
 * First-run welcome screen that picks one of six layouts from window mode, orientation and device
 * shape. It inflates a horizontal or vertical layout, then applies per-layout padding or margins.
 * Its buttons save preferences (network use, discover use, do not show again), then either open
 * GalleryMain or return WELCOME_PAGE_FINISH_PARENT_RESULT to the caller. Other code calls
 * isNeedShow, which reads the same "show" flag that disableShow clears. The content view must be
 * set before initView and setLayoutParams, because both look up views by id.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GallerySettingsUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.feature.discover.DiscoverPolicy;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;
import com.huawei.util.VideoEditorUtils;

public class WelcomePage extends AbstractGalleryActivity {
    /**
     * Preference file and key for the "show welcome" flag: read with default true by isNeedShow,
     * written false by disableShow.
     */
    private static final String USER_WELCOME_PAGE_RECORD = "user-welcome-page-record";
    private static final String KEY_SHOW_WELCOME_PAGE = "key-show-welcome-page";

    /**
     * Result set when the user presses back, or cancels outside the Chinese version, without
     * saving any preference.
     */
    public static final int WELCOME_PAGE_FINISH_PARENT_RESULT = 2020;
    public static final String INTENT_FROM_WELCOME = "intent_from_welcome";
    /**
     * onActivityResult compares incoming request codes against this value.
     */
    private static final int REQUEST_WELCOME_PAGE = 0;

    private static final String TAG = LogTags.getAppTag("WelcomePage");

    // Consumes touches (blocking scrolling) unless in multi-window, landscape, large font or tablet mode
    private View.OnTouchListener mScrollTouchListener = (v, event) ->
            !isInMultiWindowMode()
            && getCurrentLayoutType() != LayoutType.HORIZONTAL
            && !FontScaleUtils.isScaleHitLimit(this)
            && !ProductShape.isTabletProduct(this);

    /**
     * getCurrentLayoutType picks one value from these; only HORIZONTAL selects the horizontal
     * layout resource.
     */
    enum LayoutType {
        VERTICAL,
        HORIZONTAL,
        VERTICAL_HEAD_VIEW_IN_CENTER,
        VERTICAL_MARGIN_FOR_PAD_LAND,
        VERTICAL_MARGIN_FOR_TAHITI,
        VERTICAL_HEIGHT_NOT_FILL_SCREEN;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ProductFeature.setDisplaySideMode(this);
        super.onCreate(savedInstanceState);
        // Must come before initView and setLayoutParams; until then findViewById returns null and
        // their casts and calls would fail.
        setContentView(getContentViewId());
        initView();
        setLayoutParams();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the network tip text on every resume, even in builds where the tip view was
        // hidden in initButton.
        showNetworkTips();
    }

    private int getContentViewId() {
        return getCurrentLayoutType() == LayoutType.HORIZONTAL
                ? R.layout.welcome_page_horizontal : R.layout.welcome_page_vertical;
    }

    private void initView() {
        StoryAlbumFeatureWrapper wrapper = StoryAlbumFeatureWrapper.getInstanceInAppProcess(this);
        boolean isSupportStory = wrapper.isSupported();

        // Four cases: with neither feature the subtitle is hidden; story only shows the highlights
        // text; discover only shows the classify text; with both, the layout's own text is kept.
        boolean isSupportDiscover = DiscoverPolicy.isSupportDiscoverTab(this);
        if (!isSupportDiscover) {
            if (!isSupportStory) {
                findViewById(R.id.below_title_gallery).setVisibility(View.GONE);
            } else {
                TextView textViewBelowTitle = (TextView) findViewById(R.id.below_title_gallery);
                textViewBelowTitle.setText(R.string.below_title_gallery_just_highlights_text);
            }
        } else if (!isSupportStory) {
            TextView textViewBelowTitle = (TextView) findViewById(R.id.below_title_gallery);
            textViewBelowTitle.setText(R.string.below_title_gallery_just_classify_text);
        } else {
            GalleryLog.doNothing();
        }

        ScrollView scrollView = (ScrollView) findViewById(R.id.head_scroll_view);
        scrollView.setOnTouchListener(mScrollTouchListener);
        initButton();
    }

    /**
     * VERTICAL and any unlisted type keep the layout as inflated.
     */
    private void setLayoutParams() {
        LayoutType layoutType = getCurrentLayoutType();
        switch (layoutType) {
            case HORIZONTAL:
                UIUtils.hideStatusBar(this);
                break;
            case VERTICAL_HEAD_VIEW_IN_CENTER:
                // set root layout side padding
                int marginForParentHead = UIUtils.calculateGridMargin(UIUtils.dp2Px(this, 32.0f),
                        UIUtils.dp2Px(this, 24.0f), 8, 1, GalleryUtils.getWidthPixels());
                // Here the grid margin is based on screen width, whereas the pad-landscape case
                // below uses screen height.
                setRootLayoutMargin(marginForParentHead);
                setHeadViewInCenter();
                break;
            case VERTICAL_MARGIN_FOR_PAD_LAND:
                // set root layout side padding
                int margin = UIUtils.calculateGridMargin(UIUtils.dp2Px(this, 48.0f),
                        UIUtils.dp2Px(this, 24.0f), 12, 2, GalleryUtils.getHeightPixels());
                setRootLayoutMargin(margin);
                break;
            case VERTICAL_MARGIN_FOR_TAHITI:
                // set root layout side padding
                int marginForTahiti = UIUtils.dp2Px(this, 32.0f) + UIUtils.dp2Px(this, 24.0f) + 188;
                // 188 is added as raw pixels, not dp. At a density of 3, for example, this gives
                // 96 + 72 + 188 = 356 px of padding on each side.
                setRootLayoutMargin(marginForTahiti);
                break;
            case VERTICAL_HEIGHT_NOT_FILL_SCREEN:
                setTopMargin();
                break;
            default:
                break;
        }
    }

    /**
     * In dp; setTopMargin converts it to pixels and scales it by the window-to-screen height
     * ratio.
     */
    private static final int MARGIN_TOP_FOR_PHONE = 112;

    /**
     * Changes nothing unless the scroll view's parent gives it LinearLayout params. Example: a
     * 1000 px window on a 2000 px screen, with 112 dp = 336 px, gives a 168 px top margin.
     */
    private void setTopMargin() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.head_scroll_view);
        if (scrollView.getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams) {
            android.widget.LinearLayout.LayoutParams layoutParams =
                    (android.widget.LinearLayout.LayoutParams) scrollView.getLayoutParams();
            double percent = (double) LayoutHelper.getWindowHeight(this)
                    / (double) LayoutHelper.getScreenHeight();
            int marginTop = (int) (LayoutHelper.dpToPixel(MARGIN_TOP_FOR_PHONE) * percent);
            layoutParams.setMargins(0, marginTop, 0, 0);
            scrollView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Replaces the scroll view's params entirely: full width, height equal to the screen width in
     * pixels, weight 0 and no margins, with the head content centred.
     */
    private void setHeadViewInCenter() {
        if (getCurrentLayoutType() == LayoutType.VERTICAL_HEAD_VIEW_IN_CENTER) {
            // set Header Margin
            ScrollView scrollView = (ScrollView) findViewById(R.id.head_scroll_view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, GalleryUtils.getWidthPixels(), 0.0f);
            layoutParams.setMargins(0, 0, 0, 0);
            scrollView.setLayoutParams(layoutParams);

            // set alignment
            LinearLayout headLayout = (LinearLayout) findViewById(R.id.welcome_page_head);
            headLayout.setGravity(Gravity.CENTER);
        }
    }

    private void initButton() {
        // Landscape only: caps the font size of the network tip text.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FontScaleUtils.limitFontSizeToMid(this, (TextView) findViewById(R.id.welcome_allow_network));
        }

        final int btnContinueTextId;
        // The Chinese version shows the network tip with an "agree" button. Other builds show a
        // "next" button and hide both the security icon and the tip.
        if (GalleryUtils.IS_CHINESE_VERSION) {
            btnContinueTextId = R.string.agree;
            showNetworkTips();

        } else {
            btnContinueTextId = R.string.welcome_page_btn_next_text;
            findViewById(R.id.security_icon).setVisibility(View.GONE);
            findViewById(R.id.welcome_allow_network).setVisibility(View.GONE);
        }

        Button btnContinue = (Button) findViewById(R.id.welcome_page_btn_continue);
        FontScaleUtils.limitFontSizeToMid(this, btnContinue);
        btnContinue.setText(btnContinueTextId);
        // setResult(RESULT_OK) runs inside enableDiscoverAndDoNotShowWelcome, before finishing, so
        // the caller receives it. Continue is the only path that also turns network use on.
        btnContinue.setOnClickListener(v -> {
            openNetwork(WelcomePage.this);
            enableDiscoverAndDoNotShowWelcome();
            Intent galleryintent = new Intent(WelcomePage.this, GalleryMain.class);
            galleryintent.putExtra(INTENT_FROM_WELCOME, true);
            GalleryUtils.startActivityCatchSecurityEx(WelcomePage.this, galleryintent);
            Utils.safeFinishActivity(WelcomePage.this);
        });

        Button btnCancel = (Button) findViewById(R.id.welcome_page_btn_cancel);
        FontScaleUtils.limitFontSizeToMid(this, btnCancel);
        // In the Chinese version, cancel matches continue except that network use stays off.
        // Elsewhere it saves nothing, so the page shows again next launch.
        btnCancel.setOnClickListener(cancelButtonView -> {
            if (GalleryUtils.IS_CHINESE_VERSION) {
                enableDiscoverAndDoNotShowWelcome();
                Intent galleryintent = new Intent(WelcomePage.this, GalleryMain.class);
                galleryintent.putExtra(INTENT_FROM_WELCOME, true);
                GalleryUtils.startActivityCatchSecurityEx(WelcomePage.this, galleryintent);
                Utils.safeFinishActivity(WelcomePage.this);
            } else {
                setResult(WELCOME_PAGE_FINISH_PARENT_RESULT);
                Utils.safeFinishActivity(WelcomePage.this);
            }
        });
    }

    /**
     * Passed as the second format argument, so the formatted text keeps this literal marker. It is
     * then handed to setPermissionsBold together with the privacy notice text.
     */
    private static final String NETWORK_CONNECT_PLACE_HOLDER = "%2$s";

    private void showNetworkTips() {
        TextView showNetworkTips = (TextView) findViewById(R.id.welcome_allow_network);
        String networkConnectionString;
        if (VideoEditorUtils.isVideoEditor(this)) {
            networkConnectionString = getString(
                        R.string.allow_gallery_video_editor_network_in_welcome_page,
                        getString(R.string.gallery_video_editor), NETWORK_CONNECT_PLACE_HOLDER);
        } else {
            networkConnectionString = getString(R.string.allow_gallery_network_in_welcome_page,
                    getString(R.string.app_name), NETWORK_CONNECT_PLACE_HOLDER);
        }
        SpannableStringBuilder mSpannableStringBuilder =
                new SpannableStringBuilder(networkConnectionString);
        GalleryUtils.setPermissionsBold(mSpannableStringBuilder, NETWORK_CONNECT_PLACE_HOLDER,
                getString(R.string.privacy_notice_internet));
        showNetworkTips.setText(mSpannableStringBuilder);
    }

    /**
     * The discover flag is written only when the discover tab is supported; the welcome flag is
     * always cleared and RESULT_OK is always set.
     */
    private void enableDiscoverAndDoNotShowWelcome() {
        boolean isSupportDiscover = DiscoverPolicy.isSupportDiscoverTab(this);
        if (isSupportDiscover) {
            enableDiscover(WelcomePage.this);
        }
        disableShow(getApplicationContext());
        setResult(Activity.RESULT_OK);
    }

    private static final String KEY_DISCOVER_ENABLED = "use-discover-record";
    private static final String KEY_USING_DISCOVER = "key-has-started-to-use-discover-with-turing";

    /**
     * Writes true only if the stored value is not already true; either way the flag ends up true.
     */
    private static void enableDiscover(Context context) {
        boolean keyUsingDiscover = SharePreferenceUtils.getBoolean(context,
                KEY_DISCOVER_ENABLED, KEY_USING_DISCOVER, false);
        if (!keyUsingDiscover) {
            SharePreferenceUtils.putBoolean(context,
                    KEY_DISCOVER_ENABLED, KEY_USING_DISCOVER, true);
        }
    }

    /**
     * Always false on home-vision devices; otherwise true until disableShow has stored false.
     */
    public static boolean isNeedShow(Context context) {
        if (ProductShape.isHomeVision()) {
            return false;
        }
        return SharePreferenceUtils.getBoolean(context,
                USER_WELCOME_PAGE_RECORD, KEY_SHOW_WELCOME_PAGE, true);
    }

    private static void disableShow(Context context) {
        SharePreferenceUtils.putBoolean(context, USER_WELCOME_PAGE_RECORD, KEY_SHOW_WELCOME_PAGE,
                false);
    }

    /**
     * Turns on the gallery network setting and also stores a separate no-tips flag.
     */
    private static void openNetwork(Context context) {
        GallerySettingsUtils.setUseNetworkValue(context, true);
        SharePreferenceUtils.putBoolean(context, "key-network-notips", true);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so it reaches the
        // caller.
        setResult(WELCOME_PAGE_FINISH_PARENT_RESULT);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes this page for request code 0 whatever the result code, then passes the call to
        // the superclass.
        if (requestCode == REQUEST_WELCOME_PAGE) {
            Utils.safeFinishActivity(WelcomePage.this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies the value as equal left and right padding on the root layout, with top and bottom
     * set to zero.
     */
    private void setRootLayoutMargin(int margin) {
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.welcome_page_root);
        rootLayout.setPadding(margin, 0, margin, 0);
    }

    /**
     * Checks run in a fixed order: multi-window first, then phone landscape, tablet, full display,
     * and finally the plain vertical default. In multi-window, a tablet or full-display device
     * gets VERTICAL, and anything else gets VERTICAL_HEIGHT_NOT_FILL_SCREEN. A tablet not in
     * multi-window and not matched as phone-landscape gets the centred head in portrait, or the
     * pad-landscape margin otherwise.
     */
    private LayoutType getCurrentLayoutType() {
        if (isInMultiWindowMode()) {
            if (ProductShape.isTabletProduct(this) || ProductShape.isFullDisplay()) {
                return LayoutType.VERTICAL;
            }
            return LayoutType.VERTICAL_HEIGHT_NOT_FILL_SCREEN;
        }
        if (ProductShape.checkIsPhoneLandOrTahitiLikePhoneLand(this)) {
            return LayoutType.HORIZONTAL;
        }
        if (ProductShape.isTabletProduct(this)) {
            return LayoutHelper.isPort() ? LayoutType.VERTICAL_HEAD_VIEW_IN_CENTER
                    : LayoutType.VERTICAL_MARGIN_FOR_PAD_LAND;
        }
        if (ProductShape.isFullDisplay()) {
            return LayoutType.VERTICAL_MARGIN_FOR_TAHITI;
        }
        return LayoutType.VERTICAL;
    }
}
