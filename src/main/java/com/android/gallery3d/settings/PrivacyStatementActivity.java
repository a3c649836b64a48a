/*
 * Shows a privacy statement screen: a background job fills an HTML template from assets with
 * string resources and shows it with rewritten links, a line reports the statement's last update
 * date, and an optional row lets the user stop the map service. onCreate reads the intent, binds
 * views, starts the template job and formats the date. initTextView may switch the date fields
 * first, so it must run before formatDateString. onResume decides from a shared preference whether
 * the stop-service row shows, and the stop dialog's positive button clears the map privacy record,
 * sets that preference back and closes the screen. Before device provisioning the layout goes
 * immersive, and links are only colored.
 */
package com.android.gallery3d.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.gallery3d.R;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GallerySettingsUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LocationWater;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SaveCureentTimeUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.distributed.data.kvstore.common.TextUtils;
import com.huawei.gallery.about.HtmlConvertHelper;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;
import com.huawei.gallery.util.BackgroundUtils;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.UIUtils;
import com.huawei.util.BrandCustUtils;
import com.huawei.util.SystemPropertiesManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PrivacyStatementActivity extends AbstractGalleryActivity {
    static final String TAG = LogTags.getAppTag("PrivacyStatementActivity");

    /**
     * Bits OR'd into both the window attributes and the decor view's system UI visibility in
     * adjustLayout; bits already set there are kept.
     */
    private static final int DEFAULT_IMMERSIVE_FLAGS = 0x1602;

    // The last updated date for amap (Calendar fields)
    private static final int GAO_DE_LAST_UPDATE_YEAR = 2021;

    /**
     * Zero-based Calendar month, as Calendar.set expects, so formatDateString prints it one
     * higher: a field of 0 prints as 01.
     */
    private static final int GAO_DE_LAST_UPDATE_MONTH = 11;

    private static final int GAO_DE_LAST_UPDATE_DAY = 9;

    // The last updated date for baidu map (Calendar fields)
    private static final int BAI_DU_LAST_UPDATE_YEAR = 2021;

    private static final int BAI_DU_LAST_UPDATE_MONTH = 11;

    private static final int BAI_DU_LAST_UPDATE_DAY = 9;

    /**
     * True only when the launching intent carries key-from-localtion-album set to true; it stays
     * false when the extra is absent.
     */
    private boolean mIsFromGallery;

    /**
     * Row holding the stop-service button. onResume and the dialog's cancel show it; adjustLayout,
     * onResume and a confirmed stop hide it.
     */
    private ViewGroup mStopServiceLayout;

    private ScrollView mPrivacyStatements;

    private TextView mUpdateDate;

    private TextView mPrivacyViewMore;

    // Default last updated time for map
    private int mLastUpdateYear = GAO_DE_LAST_UPDATE_YEAR;

    /**
     * These three start at the default date constants. initTextView replaces them with the
     * alternate constants when the maps bundle asks for that policy, and formatDateString reads
     * them afterward.
     */
    private int mLastUpdateMonth = GAO_DE_LAST_UPDATE_MONTH;

    private int mLastUpdateDay = GAO_DE_LAST_UPDATE_DAY;

    /**
     * Pending template-loading job, cancelled before a new one is submitted and in onDestroy; the
     * result callback returns early when the result reports cancellation.
     */
    private Future<String> mLoadContentFuture;

    // listener for stop service button
    private View.OnClickListener mStopServiceListener = view ->
            showStopServiceDialog(PrivacyStatementActivity.this);

    private DialogInterface.OnClickListener mCancelClickListener = new CancelClickListener();

    private DialogInterface.OnClickListener mAllowClickListener = new AllowClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ProductFeature.setDisplaySideMode(this);
        super.onCreate(savedInstanceState);
        // initData runs before the views are built so mIsFromGallery is already known.
        // initTextView must precede formatDateString because it may swap the date fields that
        // formatDateString reads.
        initData();
        setContentView(R.layout.activity_privacy_statement);
        UIUtils.setNavigationBarColor(getWindow(), BackgroundUtils.getDefaultBackgroundColorId(this));
        UIUtils.setStatusBarColor(getWindow(), BackgroundUtils.getDefaultBackgroundColorId(this));
        initView();
        initTextView();
        setMessageByIsFromMapAlbum();
        formatDateString();
    }

    private void initData() {
        SafeIntent intent = new SafeIntent(getIntent());
        if (intent.hasExtra("key-from-localtion-album")) {
            mIsFromGallery = intent.getBooleanExtra("key-from-localtion-album", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing preference counts as true, which keeps the stop-service row hidden.
        boolean needShowAmapPolicy = SharePreferenceUtils.getBoolean(this, "key-need-show-amap-policy",
            true);
        if (mStopServiceLayout == null) {
            return;
        }
        // The row shows only when the screen was opened from the location album and the policy no
        // longer needs showing; every other case hides it.
        if (mIsFromGallery && !needShowAmapPolicy) {
            mStopServiceLayout.setVisibility(View.VISIBLE);
        } else {
            mStopServiceLayout.setVisibility(View.GONE);
        }
    }

    private void initView() {
        BrandCustUtils.setViewVisibility((ImageView) findViewById(R.id.privacy_statement_title_icon));
        mPrivacyStatements = findViewById(R.id.privacy_statement_scroll_view);
        mUpdateDate = findViewById(R.id.privicy_statement_content_33);
        mStopServiceLayout = findViewById(R.id.stop_service_layout);
        // The button is looked up inside the row, so the layout must nest stop_service within
        // stop_service_layout.
        Button stopSerVice = mStopServiceLayout.findViewById(R.id.stop_service);
        stopSerVice.setOnClickListener(mStopServiceListener);

        mPrivacyViewMore = findViewById(R.id.privacy_statement_view_more);
        mPrivacyViewMore.setTextColor(getColor(R.color.emui_functional_blue));
        // Opens a fixed external activity by explicit component. A missing activity, a security
        // refusal or any other exception is only logged, and the screen stays open.
        mPrivacyViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                try {
                    intent.setClassName("com.huawei.systemmanager",
                            "com.huawei.dataprivacycenter.MainActivity");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    GalleryLog.warning(TAG, "Can't find activity");
                } catch (SecurityException e) {
                    GalleryLog.warning(TAG, "start systemmanager but run into security exception.");
                } catch (Exception e) {
                    GalleryLog.warning(TAG,
                            "start systemmanager failed: " + e.getClass().getName());
                }
            }
        });
        // Before provisioning, adjustLayout hides the view-more and stop-service rows and makes
        // the window immersive.
        if (!GalleryUtils.isDeviceProvisioned(this)) {
            adjustLayout();
        }
    }

    private void initTextView() {
        TextView privacyStatementTextView = findViewById(R.id.location_album_privacy_statement);
        MapsBundleFeatureWrapper mapsBundleInstance =
                MapsBundleFeatureWrapper.getInstanceInAppProcess(getApplicationContext());
        // The wrapper may be null or unsupported. The date fields switch to the alternate
        // constants only when it exists, is supported and asks for that policy.
        if (mapsBundleInstance != null && mapsBundleInstance.isSupported()
                && mapsBundleInstance.isNeedShowBaiDuPolicy(this)) {
            mLastUpdateYear = BAI_DU_LAST_UPDATE_YEAR;
            mLastUpdateMonth = BAI_DU_LAST_UPDATE_MONTH;
            mLastUpdateDay = BAI_DU_LAST_UPDATE_DAY;
        }
        // Cancelling any earlier load keeps a single template job in flight.
        if (mLoadContentFuture != null) {
            mLoadContentFuture.cancel();
        }
        mLoadContentFuture = getThreadPool().submit(new BaseJob<String>() {
            @Override
            public String workContent() {
                return "load privacy statement html template from assets dir";
            }

            @Override
            public String run(ThreadPool.JobContext jobContext) {
                // Runs on the thread pool: loads the asset template with the privacy_statement_
                // prefix and fills its placeholders off the UI thread.
                String htmlTemplate = HtmlConvertHelper.htmlToString(getActivityContext(),
                        "privacy_statement_");
                return replacePlaceholder(htmlTemplate);
            }
        }, result -> {
            // A null, cancelled or empty result leaves the text view unchanged.
            if (result == null || result.isCancelled() || TextUtils.isEmpty(result.get())) {
                return;
            }
            // The text is set on the UI thread. Links are rewritten only after Html.fromHtml has
            // produced URL spans to replace.
            runOnUiThread(() -> {
                privacyStatementTextView.setText(Html.fromHtml(result.get(), 0));
                interceptHyperLink(this, privacyStatementTextView);
            });
        });
    }

    /**
     * Fills the template with String.format, whose placeholders must take eight arguments in this
     * order: full name, short name three times, children-privacy text, short name, stop-service
     * text, SDK list.
     */
    final String replacePlaceholder(String htmlTemplate) {
        int stopServiceMessage;
        int privacyMessageId;
        String sdkList;
        int sdkUrlId = R.string.location_album_privacy_statement_text_6_4;
        // Before provisioning, the out-of-box string variants are used and the SDK list string
        // takes the privacy statement URL as its argument; after provisioning it takes no
        // argument.
        if (!GalleryUtils.isDeviceProvisioned(this)) {
            stopServiceMessage = R.string.location_album_privacy_statement_text_6_1_oobe;
            privacyMessageId = R.string.children_privacy_protection_statement_text_oobe;
            String sdkUrl = getString(R.string.huawei_privacy_statement_url);
            sdkList = getString(BrandCustUtils.getStringId(sdkUrlId), sdkUrl);
        } else {
            stopServiceMessage = R.string.location_album_privacy_statement_text_6_1;
            privacyMessageId = R.string.children_privacy_protection_statement_text;
            sdkList = getString(BrandCustUtils.getStringId(R.string.location_album_privacy_statement_text_6_3));
        }
        String privacyMessage = getString(BrandCustUtils.getStringId(privacyMessageId));
        String issueUrl = getString(R.string.privacy_issue_url);
        String stopServiceText;
        // Brand-customized builds format the stop-service text in two steps: getString inserts the
        // brand phone number, then String.format inserts issueUrl. The name slots use the
        // customized manufacturer strings.
        if (SystemPropertiesManager.getInstance().isBrandCust()) {
            Resources resources = getResources();
            String stopServiceMessageBrandCust = getString(BrandCustUtils.getStringId(stopServiceMessage),
                    SystemPropertiesManager.getInstance().getBrandTel());
            stopServiceText = String.format(Locale.ROOT, stopServiceMessageBrandCust, issueUrl);
            return String.format(Locale.ROOT, htmlTemplate, BrandCustUtils.getCustManufactureFullString(resources),
                    BrandCustUtils.getCustManufactureString(resources),
                    BrandCustUtils.getCustManufactureString(resources),
                    BrandCustUtils.getCustManufactureString(resources), privacyMessage,
                    BrandCustUtils.getCustManufactureString(resources), stopServiceText, sdkList);
        } else {
            // Otherwise issueUrl is the only argument of the stop-service string, and the name
            // slots come from fixed resources.
            stopServiceText = getString(stopServiceMessage, issueUrl);
            return String.format(Locale.ROOT, htmlTemplate, getString(R.string.privacy_huawei_full_name),
                    getString(R.string.privacy_huawei_simple_name), getString(R.string.privacy_huawei_simple_name),
                    getString(R.string.privacy_huawei_simple_name), privacyMessage,
                    getString(R.string.privacy_huawei_simple_name), stopServiceText, sdkList);
        }
    }

    /**
     * Builds and shows the confirm dialog. Cancel runs CancelClickListener and the positive button
     * runs AllowClickListener.
     */
    final void showStopServiceDialog(Activity context) {
        AlertDialog stopServiceDialog = new AlertDialog.Builder(context)
            .setMessage(R.string.stop_maps_service_description)
            .setNegativeButton(R.string.cancel, mCancelClickListener)
            .setPositiveButton(R.string.paste_cancel_copy_cancelconfirm, mAllowClickListener)
            .create();
        stopServiceDialog.show();
        // getButton returns the button only after show() has created the dialog's views, so the
        // red color is applied after showing.
        TextView textView = stopServiceDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        textView.setTextColor(Color.RED);
    }

    /**
     * Called only from initView before provisioning. It hides the optional rows, adds immersive
     * flags to the window and decor view, clears both bar colors and moves the scroll view down by
     * the status bar height.
     */
    private void adjustLayout() {
        mPrivacyViewMore.setVisibility(View.GONE);
        mStopServiceLayout.setVisibility(View.GONE);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.systemUiVisibility |= DEFAULT_IMMERSIVE_FLAGS;
        window.setAttributes(attributes);
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | DEFAULT_IMMERSIVE_FLAGS);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams layoutParams = mPrivacyStatements.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
        // Example: a 16 px top margin with a 24 px status bar gives 40 px, so the statement starts
        // below the transparent status bar.
        int marginTop = relativeLayoutParams.topMargin + UIUtils.getStatusBarHeight(this);
        relativeLayoutParams.setMargins(relativeLayoutParams.leftMargin, marginTop,
            relativeLayoutParams.rightMargin, relativeLayoutParams.bottomMargin);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item == null) {
            GalleryLog.error(TAG, "onMenuItemSelected MenuItem is null");
            return false;
        }
        // The up arrow arrives as android.R.id.home and closes the screen. Returning false leaves
        // other items unhandled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Only styles the action bar: it sets the ic_back up arrow, hides the app icon, empties the
     * title and applies the default background to the framework action_bar view found by name.
     */
    private void setMessageByIsFromMapAlbum() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        View fakeActionBar = findViewById(UIUtils.getAndroidId(this, "action_bar"));
        BackgroundUtils.setDefaultBackgroundColor(fakeActionBar);
        actionBar.setTitle("");
    }

    /**
     * Replaces every URLSpan in the rendered statement. After provisioning each becomes a
     * CustomUrlSpan for the same URL; before provisioning it becomes a plain color span, so those
     * links are colored but have no click target.
     */
    private void interceptHyperLink(Context context, TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence defaultText = textView.getText();
        int length = defaultText.length();
        final CharSequence curText = textView.getText();
        if (!(curText instanceof Spannable) || !(defaultText instanceof Spannable)) {
            return;
        }
        Spannable curSpannable = (Spannable) curText;
        URLSpan[] urls = curSpannable.getSpans(0, length, URLSpan.class);
        if (urls.length == 0) {
            return;
        }
        // The builder copies the text with its span objects, so each URLSpan can be removed from
        // it while its start and end are still read from the original text.
        SpannableStringBuilder actionSpan = new SpannableStringBuilder(defaultText);
        for (URLSpan url : urls) {
            String urlString = url.getURL();
            CharacterStyle span;
            if (GalleryUtils.isDeviceProvisioned(context)) {
                span = new GallerySettingsUtils.CustomUrlSpan(context, urlString);
            } else {
                // link color resource outside the app package
                span = new ForegroundColorSpan(getColor(33882500));
            }
            actionSpan.removeSpan(url);
            actionSpan.setSpan(span, curSpannable.getSpanStart(url), curSpannable.getSpanEnd(url),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Setting the builder replaces the text that still held the original URL spans.
        textView.setText(actionSpan);
    }

    /**
     * Format date string
     */
    protected void formatDateString() {
        // Calendar.set changes only the year, month and day; the current time of day remains but
        // neither pattern prints it.
        Calendar calendar = Calendar.getInstance();
        calendar.set(mLastUpdateYear, mLastUpdateMonth, mLastUpdateDay);
        // The same date is formatted twice: yyyy-MM-dd for the visible update line, then yyyyMMdd
        // as the map privacy version. For example, month field 0 and day 5 give -01-05 and 0105.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String updateDate = format.format(calendar.getTimeInMillis());
        String updateDateContent = String.format(Locale.ROOT,
                getString(R.string.privacy_statement_update_at), updateDate);
        MapsBundleFeatureWrapper mapsBundleFeatureWrapper =
                MapsBundleFeatureWrapper.getInstanceInAppProcess(getActivityContext());
        format.applyPattern("yyyyMMdd");
        mapsBundleFeatureWrapper.updateMapPrivacyVersion(format.format(calendar.getTimeInMillis()));
        mUpdateDate.setText(updateDateContent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadContentFuture != null) {
            mLoadContentFuture.cancel();
        }
    }

    /**
     * Cancel leaves the stop-service row visible so the user can try again.
     */
    private class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            mStopServiceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Confirming the stop records the map privacy choice as false and sets
     * key-need-show-amap-policy back to true, so a later onResume hides the row. It stores the
     * current time under DISAGREE_LOCATION, then closes the screen.
     */
    private class AllowClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            Activity activity = PrivacyStatementActivity.this;
            boolean isActivityOrDialogNonExist = activity == null || dialogInterface == null;
            if (isActivityOrDialogNonExist) {
                GalleryLog.debug(TAG, "context or dialog is null");
                return;
            }
            MapsBundleFeatureWrapper wrapper =
                    MapsBundleFeatureWrapper.getInstanceInAppProcess(PrivacyStatementActivity.this);
            wrapper.updateMapPrivacyRecord(PrivacyStatementActivity.this, false);
            SharePreferenceUtils.putBoolean(PrivacyStatementActivity.this,
                    "key-need-show-amap-policy", true);
            SaveCureentTimeUtils.upDateTimeToPreference(PrivacyStatementActivity.this,
                    LocationWater.DISAGREE_LOCATION);
            mStopServiceLayout.setVisibility(View.GONE);
            PrivacyStatementActivity.this.finish();
        }
    }
}
