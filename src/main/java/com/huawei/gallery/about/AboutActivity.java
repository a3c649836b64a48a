package com.huawei.gallery.about;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gallery3d.settings.PrivacyStatementActivity;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.BackgroundUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.VideoEditorUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Optional;

public class AboutActivity extends AbstractGalleryActivity {
    private static final String VIDEO_EDITOR_AGREEMENT_ACTION =
            "com.huawei.videoeditor.action.AGREEMENT";
    private static final int FIRST_PUBLISHED_YEAR = 2017;
    private static final int NORMAL_VERTICAL_TYPE = 1;
    private static final int NORMAL_LANDSCAPE_TYPE = 2;
    private static final String TAG = LogTags.getAppTag("AboutActivity");
    /**
     * True only when a maps wrapper exists, the feature is supported, and either map provider's
     * policy must be shown. It is set in initPrivacyServiceView.
     */
    private boolean mHasMapPolicy;
    /**
     * The link text view inside the inflated privacy block. It stays null when the block was never
     * added, which updatePrivacyTextView checks.
     */
    private TextView mPrivacyTextView;
    /**
     * True when an activity resolves for the agreement action and the video editor package is
     * installed.
     */
    private boolean mHasVideoEditorAgreement;

    /**
     * Shared by both spans: it applies the blue link colour without an underline.
     */
    private static void setClickTextColor(Context context, TextPaint ds) {
        int color = context.getColor(R.color.emui_functional_blue);
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAboutLayout();
        initPrivacyServiceView();
        updateLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the padding and colours are reapplied and the video editor
        // availability is rechecked before the link text is rebuilt.
        updateLayout();
        updatePrivacyTextView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tablet landscape shows the status bar again after a configuration change.
        if (ProductShape.isTabletProductLand(this)) {
            UIUtils.showStatusBar(this);
        }
        // setContentView discards the old views, so the buttons, privacy block and padding are
        // rebuilt in the same order as in onCreate.
        initAboutLayout();
        initPrivacyServiceView();
        updateLayout();
    }

    private void updatePrivacyTextView() {
        // No privacy block was inflated, so there is no link text to refresh.
        if (mPrivacyTextView == null) {
            return;
        }
        final Intent intent = new Intent(VIDEO_EDITOR_AGREEMENT_ACTION);
        final PackageManager pm = getPackageManager();
        ResolveInfo activityInfo = pm.resolveActivity(intent, 0);
        mHasVideoEditorAgreement = activityInfo != null
                && PhotoShareUtils.isAppExist(this, "com.huawei.videoeditor");
        // Only the video editor flag is refreshed here; the map flag keeps the value from
        // initPrivacyServiceView.
        initText(mPrivacyTextView);
    }

    private void initAboutLayout() {
        // Any other value would leave the content view unset, but getLayoutType only returns the
        // two handled types.
        int type = getLayoutType();
        switch (type) {
            case NORMAL_VERTICAL_TYPE:
                setContentView(R.layout.layout_about_activity);
                break;
            case NORMAL_LANDSCAPE_TYPE:
                setContentView(R.layout.layout_about_activity_landscape);
                LinearLayout contentLL = findViewById(R.id.about_page_root);
                // In the landscape layout the root is stretched to at least the window height.
                contentLL.setMinimumHeight(LayoutHelper.getWindowHeight(this));
                break;
            default:
                break;
        }
        // The first button gets the top-corner background and the second the bottom-corner
        // background.
        initAboutBtn(R.id.third_sdk_btn, R.drawable.corner_selector_top_column,
                R.string.about_third_party_sdk_full_language, mSdkListener);
        initAboutBtn(R.id.personal_info_btn, R.drawable.corner_selector_bottom_column,
                R.string.about_list_of_personal_info_btn, mPersonalInfoListener);
        TextView versionCode = (TextView) findViewById(R.id.version_code);
        // An empty name from getVersionName still fills the format argument.
        versionCode.setText(getString(R.string.about_version, getVersionName()));
    }

    private void initAboutBtn(int id, int resid, int stringId, View.OnClickListener listener) {
        View btn = findViewById(id);
        // If the layout has no such button, nothing is done.
        if (btn == null) {
            return;
        }
        // 海外版隐藏第三方 SDK 列表和个人信息视图
        if (isOverseaVersion()) {
            GalleryLog.debug(TAG, "is overseaVersion");
            btn.setVisibility(View.GONE);
            // The divider is looked up on the activity, not the button, and is hidden on each
            // call. A layout without it is skipped through the Optional.
            Optional.ofNullable((View) findViewById(R.id.divide_line))
                    .ifPresent(t -> t.setVisibility(View.GONE));
            return;
        }

        // Each step tolerates a missing view: if the item or its content view is absent, or the
        // content is not a TextView, the chain stops without error. The item gets the background
        // and click listener, and the label goes on its inner content view.
        Optional.ofNullable((View) btn.findViewById(R.id.about_activity_item))
                .map(p -> {
                    p.setBackgroundResource(resid);
                    p.setOnClickListener(listener);
                    return p.findViewById(R.id.item_content);
                })
                .ifPresent(v -> {
                    if (!(v instanceof TextView)) {
                        return;
                    }
                    ((TextView) v).setText(stringId);
                });
    }

    private boolean isOverseaVersion() {
        // Any build that is not the Chinese version counts as overseas.
        return !GalleryUtils.IS_CHINESE_VERSION;
    }

    private String getVersionName() {
        final PackageManager pm = getPackageManager();
        // Returned unchanged when the package lookup fails.
        String version = "";
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(getPackageName(), 0);
            version = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            GalleryLog.debug(TAG, "Fail to get Gallery Version Name");
        }
        return version;
    }

    private void updateLayout() {
        BackgroundUtils.setDefaultBackgroundColor(getWindow().getDecorView());
        mActionBar.setStatusNaviBarColorMode(StatusNaviBarColorController.MODE.CUSTOM);
        LinearLayout headLayout = findViewById(R.id.about_page_head_content);
        // Top padding equal to the action bar height keeps the head content below the bar.
        headLayout.setPadding(0, LayoutHelper.getActionBarHeight(), 0, 0);
    }

    private int getLayoutType() {
        // A font scale over the limit forces the landscape layout even in portrait. Landscape
        // orientation and multi-window mode do the same.
        if (FontScaleUtils.isScaleExceedLimit(this)) {
            return NORMAL_LANDSCAPE_TYPE;
        }
        if (!LayoutHelper.isPort() || isInMultiWindowMode()) {
            return NORMAL_LANDSCAPE_TYPE;
        }
        return NORMAL_VERTICAL_TYPE;
    }

    private void initPrivacyServiceView() {
        MapsBundleFeatureWrapper wrapper =
                MapsBundleFeatureWrapper.getInstanceInAppProcess(getApplicationContext());
        // Needs a wrapper and either the Amap or the Baidu policy; the next line also requires the
        // maps feature to be supported.
        mHasMapPolicy = wrapper != null && (wrapper.isNeedShowAmapPolicy(this)
                || wrapper.isNeedShowBaiDuPolicy(this));
        mHasMapPolicy = wrapper != null && wrapper.isSupported() && mHasMapPolicy;
        final Intent intent = new Intent(VIDEO_EDITOR_AGREEMENT_ACTION);
        final PackageManager pm = getPackageManager();
        // A null result means no activity handles the agreement action.
        ResolveInfo activityInfo = pm.resolveActivity(intent, 0);
        mHasVideoEditorAgreement = activityInfo != null
                && PhotoShareUtils.isAppExist(this, "com.huawei.videoeditor");
        // With neither link available the privacy block is not inflated and mPrivacyTextView is
        // not assigned here.
        if (mHasMapPolicy || mHasVideoEditorAgreement) {
            initServiceLayout();
        }
    }

    private void initServiceLayout() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, so its root layout attributes are not applied. addView then
        // attaches it with the container's default layout params.
        View priacyLayout = inflater.inflate(
                R.layout.setting_service_notification, null);
        if (priacyLayout == null) {
            GalleryLog.debug(TAG, "serviceTextView is null");
            return;
        }
        priacyLayout.setVisibility(View.VISIBLE);
        final LinearLayout view = findViewById(R.id.privacy_and_video_editor);
        view.addView(priacyLayout);

        TextView copyrightTextView =
                (TextView) priacyLayout.findViewById(R.id.setting_copyright);
        final Calendar calendar = Calendar.getInstance();
        int lastPublishedYear = calendar.get(Calendar.YEAR);
        copyrightTextView.setText(getString(
                BrandCustUtils.getStringId(R.string.setting_copyright),
                FIRST_PUBLISHED_YEAR, lastPublishedYear));
        // Kept so that onResume can rebuild the link text without inflating the block again.
        mPrivacyTextView = (TextView) priacyLayout.findViewById(R.id.service_notificaton);
        initText(mPrivacyTextView);
    }

    private void initText(TextView serviceTextView) {
        // Each span covers its whole string, so the entire phrase is one clickable link.
        SpannableString policySpan = new SpannableString(
                getString(R.string.privacy_statement_map_album_title));
        policySpan.setSpan(new MapSpan(this), 0, policySpan.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString agreementSpan = new SpannableString(
                getString(R.string.videoeditor_user_agreement));
        agreementSpan.setSpan(new VideoEditorSpan(this), 0, agreementSpan.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder serviceSpan = new SpannableStringBuilder();
        // The video editor link also requires VideoEditorUtils.isVideoEditor, so a resolvable
        // agreement alone does not show it.
        if (mHasMapPolicy && mHasVideoEditorAgreement && VideoEditorUtils.isVideoEditor(this)) {
            String template = getString(R.string.user_agreement_and);
            serviceSpan.append(template);
            // The template must contain both %1$s and %2$s. The first placeholder is replaced by
            // the agreement link, then %2$s is searched again in the updated text because the
            // replacement shifts later offsets. For example, in "A %1$s B %2$s" with a
            // nine-character agreement, %2$s moves from index 9 to 14.
            int index = template.indexOf("%1$s");
            serviceSpan.replace(index, index + 4, agreementSpan);
            index = serviceSpan.toString().indexOf("%2$s");
            serviceSpan.replace(index, index + 4, policySpan);
        } else if (mHasVideoEditorAgreement && VideoEditorUtils.isVideoEditor(this)) {
            serviceSpan.append(agreementSpan);
        } else if (mHasMapPolicy) {
            serviceSpan.append(policySpan);
        } else {
            GalleryLog.warning(TAG, "initText: no text to show");
            // Clears any previous text.
            serviceTextView.setText("");
            return;
        }
        serviceTextView.setText(serviceSpan);
        // LinkMovementMethod routes taps on the ClickableSpans to their onClick.
        serviceTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs on every setContentView, so each layout switch re-enters the standard title mode
        // and sets the title. An empty result is logged and the title is skipped.
        Optional<?> actionMode = mActionBar.enterStandardTitleActionMode(false);
        ActionMode mActionMode = (ActionMode)(actionMode.orElse(null));
        if (mActionMode == null) {
            GalleryLog.error(TAG, "mode is null");
            return;
        }
        mActionMode.setTitle(R.string.about_msg);
        mActionMode.show();
    }

    private View.OnClickListener mSdkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The page event is reported before the SDK list activity is started through the
            // launcher that catches security exceptions.
            ReportToBigDataUtils.report(ReportToBigDataUtils.THIRD_PARTY_SDK_LIST_PAGE_ID);
            Intent intent = new Intent(getApplicationContext(), ThirdPartySdkActivity.class);
            GalleryUtils.startActivityCatchSecurityEx(getActivityContext(), intent);
        }
    };

    private View.OnClickListener mPersonalInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same pattern as the SDK listener: report first, then start the personal-information
            // list.
            ReportToBigDataUtils.report(ReportToBigDataUtils.LIST_OF_PERSONAL_INFO_ID);
            Intent intent = new Intent(getApplicationContext(), ListOfPersonalInfoActivity.class);
            GalleryUtils.startActivityCatchSecurityEx(getActivityContext(), intent);
        }
    };

    /**
     * Opens the video editor's agreement screen. The context is held weakly, so the span kept in
     * the TextView's text does not keep the activity reachable. Once it is collected, clicks are
     * ignored and the default link style stays.
     */
    private static class VideoEditorSpan extends ClickableSpan {
        WeakReference<Context> mWeakContext;

        VideoEditorSpan(Context context) {
            mWeakContext = new WeakReference<>(context);
        }

        @Override
        public void onClick(View view) {
            Context mContext = mWeakContext.get();
            if (mContext == null) {
                Log.w(TAG, "onClick: context is null");
                return;
            }
            final Intent intent = new Intent(VIDEO_EDITOR_AGREEMENT_ACTION);
            // Restricting the intent to the video editor package stops the action from resolving
            // to another app.
            intent.setPackage("com.huawei.videoeditor");
            GalleryUtils.startActivityCatchSecurityEx(mContext, intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            Context mContext = mWeakContext.get();
            if (mContext == null) {
                Log.w(TAG, "updateDrawState: context is null");
                return;
            }
            setClickTextColor(mContext, ds);
        }
    }

    /**
     * Opens the privacy statement activity with the location-album extra set. It handles the weak
     * context the same way as VideoEditorSpan.
     */
    private static class MapSpan extends ClickableSpan {
        WeakReference<Context> mWeakContext;

        MapSpan(Context context) {
            mWeakContext = new WeakReference<>(context);
        }

        @Override
        public void onClick(View view) {
            Context mContext = mWeakContext.get();
            if (mContext == null) {
                GalleryLog.warning(TAG, "onClick: context is null");
                return;
            }
            Intent intent = new Intent(mContext, PrivacyStatementActivity.class);
            intent.putExtra("key-from-localtion-album", true);
            GalleryUtils.startActivityCatchSecurityEx(mContext, intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            Context mContext = mWeakContext.get();
            if (mContext == null) {
                GalleryLog.warning(TAG, "updateDrawState: context is null");
                return;
            }
            setClickTextColor(mContext, ds);
        }
    }
}
