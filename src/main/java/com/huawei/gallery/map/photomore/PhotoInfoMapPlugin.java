/*
 * Shows a small map of where the current item was taken in a photo's info panel, along with a
 * tappable address line. The view tree is inflated once and stays hidden until hasGps finds
 * coordinates. start calls showMap, which only proceeds after resume has set mIsActive. With the
 * Gaode provider the user must first accept its privacy policy and then allow network use.
 * updateBackGround shows these steps as prompt panels, and the dialog listeners handle the
 * answers. When no prompt is pending, useMapFragment creates one provider-specific MapFragment,
 * makes this plugin its address listener and gives it the item. addAddressIcon builds the address
 * text and decides whether a tap on it may open a map app.
 */
package com.huawei.gallery.map.photomore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.ui.DetailsAddressResolver;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.DialogUtils;
import com.android.gallery3d.util.LocationWater;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SaveCureentTimeUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.map.app.GaodePolicyUtil;
import com.huawei.gallery.map.app.MapConverter;
import com.huawei.gallery.map.app.MapFragmentFactory;
import com.huawei.gallery.map.app.PrivacyVersion;
import com.huawei.gallery.map.google.GoogleMapFragment;
import com.huawei.gallery.media.DetailGeoKnowledge;
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoInfoPlugin;
import com.huawei.gallery.photomore.map.MapPlugin;
import com.huawei.gallery.util.LayoutHelper;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class PhotoInfoMapPlugin extends PhotoInfoPlugin implements DetailsAddressResolver.AddressResolvingListener,
        MapPlugin {
    private static final String TAG = LogTags.getAppTag("PhotoInfoMapPlugin");
    private View mMapViewRoot;
    private View mAddressLayout;
    private TextView mLocationTextView;
    private FragmentActivity mFragmentActivity;
    private View mlabelRoot;
    private View mFramgent;
    private View mMapPolicyView;
    private View mFramgentClickToSeeGaodePolicy;
    /**
     * Created by the first useMapFragment call and reused after that.
     */
    private MapFragment mMapFramgemt;
    private View mNetworkTips;
    private View mEmptyImageView;
    private View mFragmentBoundView;
    private ImageView mEmptyBackground;
    /**
     * When positive, used as the map container's view id instead of a generated one.
     */
    private int mUniqueId = 0;
    /**
     * Written by addAddressIcon. OnLocationClickLister reads it to decide whether the tap opens a
     * map.
     */
    private boolean isMapAvable = false;
    /**
     * The container's layout height, passed on to the fragment's initialize.
     */
    private int mMapFragmentHeight;
    /**
     * True between resume and pause; showMap does nothing while it is false.
     */
    private boolean mIsActive = false;
    /**
     * Decided once here. It selects the Gaode prompts and the Gaode fragment.
     */
    private boolean mUseGaodeAPI;

    public PhotoInfoMapPlugin(Context context, PhotoInfoManager manager) {
        super(context, manager);
        mMapViewRoot = View.inflate(context, R.layout.photo_more_map_plugin, null);
        mAddressLayout = mMapViewRoot.findViewById(R.id.location_info_layout);
        mLocationTextView = (TextView) mMapViewRoot.findViewById(R.id.location_description);
        mlabelRoot = mMapViewRoot.findViewById(R.id.map_title);
        mFramgent = mMapViewRoot.findViewById(R.id.map_fragment);
        mMapPolicyView = mMapViewRoot.findViewById(R.id.map_policy_view);
        mFramgentClickToSeeGaodePolicy = mMapViewRoot.findViewById(R.id.map_see_amap_policy);
        mNetworkTips = mMapViewRoot.findViewById(R.id.map_network_tips);
        mEmptyImageView = mMapViewRoot.findViewById(R.id.map_empty_view);
        mFragmentBoundView = mMapViewRoot.findViewById(R.id.map_fragment_bounds_view);
        mEmptyBackground = (ImageView) mMapViewRoot.findViewById(R.id.map_empty_background_view);
        mFragmentActivity = mManager.getHost();
        mMapFragmentHeight = mFramgent.getLayoutParams().height;
        mUseGaodeAPI = MapFragmentFactory.shouldUseGaoDeMapFragment(context);
        mMapViewRoot.setVisibility(View.GONE);
        // A static setting on MapConverter, so it also governs MapFragment.transFormGPS.
        MapConverter.setUseGaodeAPI(mUseGaodeAPI);
    }

    public void setUniqueId(int id) {
        mUniqueId = id;
    }

    @Override
    public View getView() {
        return mMapViewRoot;
    }

    @Override
    public void start() {
        super.start();
        // Has an effect only if resume already ran, because showMap checks mIsActive first.
        showMap(mContext);
    }

    @Override
    public void resume() {
        super.resume();
        mIsActive = true;
    }

    @Override
    public void pause() {
        super.pause();
        mIsActive = false;
    }

    @Override
    public void destroy() {
        super.destroy();

    }

    @Override
    public void onAddressAvailable(String address, DetailGeoKnowledge geoKnowledge, double[] latlng) {
        GalleryLog.d(TAG, "Address is available , address is :" + address);
        mAddressLayout.setVisibility(View.VISIBLE);
        mLocationTextView.setText(addAddressIcon(address));
    }

    @Override
    public void setCurrentItem(MediaItem mediaItem) {
        super.setCurrentItem(mediaItem);
    }

    private class ShowGaoPolicyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (mContext == null) {
                return;
            }
            // Cancel only dismisses the dialog. Allow records consent and then shows either the
            // map or the network prompt.
            GaodePolicyUtil.showAmapPolicyDialog(mContext, R.layout.safe_alter_dialog_view,
                    R.string.privacy_notification_map_album_title, mCancelClickListener, mAllowClickListener);

        }
    }

    private View.OnClickListener mShowGaoPolicyClickListener = new ShowGaoPolicyClickListener();

    private class AllowClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Consent is stored before any map work: the privacy version, the agreement time, and
            // false under the same key string that showMap and updateBackGround check.
            PrivacyVersion.updatePrivacyVersion(GalleryUtils.getContext());
            SaveCureentTimeUtils.upDateTimeToPreference(GalleryUtils.getContext(), LocationWater.AGREE_LOCATION);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GalleryUtils
                    .getContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("key-need-show-amap-policy", false);
            editor.apply();
            // The policy is accepted but network use is still off, so updateBackGround shows the
            // network prompt instead of the map.
            if (GallerySettings.getBoolean(GalleryUtils.getContext(), "key-use-network", false)) {
                useMapFragment();
            } else {
                updateBackGround();
            }
        }
    }

    private DialogInterface.OnClickListener mAllowClickListener = new AllowClickListener();

    private class AllowNetWorkClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GalleryUtils
                    .getContext());

            // Reached only through the network tips, which are wired up only once no policy is
            // pending, so the map can load at once.
            GallerySettings.updateUseNetworkPreference(sharedPreferences.edit(), true);
            useMapFragment();
        }
    }

    private DialogInterface.OnClickListener mAllowNetWorkClickListener = new AllowNetWorkClickListener();

    private class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogUtils.dismissDialogSafely(dialog, mFragmentActivity);
        }
    }

    private DialogInterface.OnClickListener mCancelClickListener = new CancelClickListener();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Run again so the portrait or large failure image matches the new orientation.
        updateBackGround();
    }

    private void updateBackGround() {
        if (mFramgent == null || mFragmentActivity == null) {
            return;
        }
        if (mEmptyBackground == null) {
            return;
        }
        boolean isNeedShowAmapPolicy = GallerySettings.getBoolean(mFragmentActivity,
                "key-need-show-amap-policy", true);
        boolean isNeedForceShowPrivacyDialog = PrivacyVersion.isNeedForceShowPrivacyDialog(mFragmentActivity);
        isNeedShowAmapPolicy = isNeedShowAmapPolicy || isNeedForceShowPrivacyDialog;
        boolean isUseNetwork = GallerySettings.getBoolean(mFragmentActivity, "key-use-network", false);

        // Only the Gaode provider has prompts. E.g. policy flag false, no forced dialog and
        // network off selects the network-tips branch, while a non-Gaode setup leaves every view
        // untouched.
        if (mUseGaodeAPI && (isNeedShowAmapPolicy || !isUseNetwork)) {
            // A pending policy takes precedence over the network prompt.
            if (isNeedShowAmapPolicy) {
                if (mMapPolicyView.getVisibility() != View.VISIBLE) {
                    mMapPolicyView.setVisibility(View.VISIBLE);
                }
            } else if (!isUseNetwork) {
                // The visibility check stops this block, including the listener, from being redone
                // on each call while the tips are already shown.
                if (mNetworkTips.getVisibility() != View.VISIBLE) {
                    mMapPolicyView.setVisibility(View.GONE);
                    mNetworkTips.setVisibility(View.VISIBLE);
                    mFragmentBoundView.setVisibility(View.GONE);
                    mEmptyImageView.setVisibility(View.VISIBLE);
                    mNetworkTips.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showUseNetworkDialog(mContext, R.layout.safe_alter_dialog_view,
                                    R.string.network_dialog_title);
                        }
                    });
                }
            }
            // Both prompt cases share the failure background, picked by orientation and given the
            // brand's bound shape.
            mEmptyBackground.setVisibility(View.VISIBLE);
            if (LayoutHelper.isPort()) {
                mEmptyBackground.setImageDrawable(mFragmentActivity.getDrawable(R.drawable.ic_map_fail_port));
            } else {
                mEmptyBackground.setImageDrawable(mFragmentActivity.getDrawable(R.drawable.ic_map_fail_large));
            }
            if (GalleryUtils.NOVA_BRAND) {
                mFragmentBoundView.setBackground(mFragmentActivity.getDrawable(R.drawable.ic_map_fragment_bound_hinova));
                mEmptyBackground.setBackground(mFragmentActivity.getDrawable(R.drawable.ic_map_fragment_bound_hinova));
            } else {
                mFragmentBoundView.setBackground(mFragmentActivity.getDrawable(R.drawable.ic_map_fragment_bound));
                mEmptyBackground.setBackground(mFragmentActivity.getDrawable(R.drawable.ic_map_fragment_bound));
            }
            // Clipping to the outline makes the content follow the background's shape.
            mEmptyBackground.setClipToOutline(true);
            mFragmentBoundView.setClipToOutline(true);
        }
    }

    private void showMap(Context context) {
        // Gates run in this order. hasGps also shows or hides the root and notifies the manager,
        // even when the service check after it returns.
        if (!mIsActive) {
            GalleryLog.d(TAG, "MapPlugin is not resume.");
            return;
        }
        if (!MapFragmentFactory.isMapReady()) {
            GalleryLog.d(TAG, "Map is not ready.");
            return;
        }
        if (mMediaItem == null) {
            GalleryLog.d(TAG, "media item is null, show map later.");
            return;
        }
        if (!hasGps(mMediaItem)) {
            GalleryLog.d(TAG, "media item has no gps info.");
            return;
        }
        // Applies only to the non-Gaode path on devices with a GMS version string. Without Google
        // map service the plugin stops before showing the title.
        if (!mUseGaodeAPI && !TextUtils.isEmpty(GalleryUtils.GMS_VERSION)
                && !GoogleMapFragment.isGoogleMapServiceAvailable(mFragmentActivity)) {
            GalleryLog.d(TAG, "support GMS and GoogleMapAvailable is false.");
            return;
        }

        mlabelRoot.setVisibility(View.VISIBLE);
        if (mUseGaodeAPI) {
            boolean isNeedShowAmapPolicy = GallerySettings.getBoolean(context,
                    "key-need-show-amap-policy", true);
            boolean isNeedForceShowPrivacyDialog = PrivacyVersion.isNeedForceShowPrivacyDialog(context);
            isNeedShowAmapPolicy = isNeedShowAmapPolicy || isNeedForceShowPrivacyDialog;
            boolean isUseNetwork = GallerySettings.getBoolean(context, "key-use-network", false);
            // Policy pending: hide the address and network views and let the policy link open the
            // policy dialog.
            if (isNeedShowAmapPolicy) {
                mAddressLayout.setVisibility(View.GONE);
                mNetworkTips.setVisibility(View.GONE);
                mEmptyImageView.setVisibility(View.GONE);
                mFramgentClickToSeeGaodePolicy.setOnClickListener(mShowGaoPolicyClickListener);
                updateBackGround();
                return;
            }
            // Policy done but network off: show the network tip, whose tap asks to allow network
            // use.
            if (!isUseNetwork) {
                mAddressLayout.setVisibility(View.GONE);
                mMapPolicyView.setVisibility(View.GONE);
                mNetworkTips.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUseNetworkDialog(mContext, R.layout.safe_alter_dialog_view, R.string.network_dialog_title);
                    }
                });
                updateBackGround();
                return;
            }
        }
        useMapFragment();
    }

    private void showUseNetworkDialog(Context context, int resId, int title) {
        // Cancel dismisses the dialog; allow turns on network use and loads the map.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
                .setNegativeButton(com.spe3d.R.string.cancel, mCancelClickListener)
                .setPositiveButton(R.string.allow, mAllowNetWorkClickListener).create();
        LayoutInflater inflater = dialog.getLayoutInflater();
        View view = inflater.inflate(resId, null);
        int dialogLeftRightPadding = context.getResources().getDimensionPixelSize(R.dimen.alter_dialog_padding_left_right);
        // The custom view gets only left and right padding.
        dialog.setView(view, dialogLeftRightPadding, 0, dialogLeftRightPadding, 0);
        dialog.show();
    }

    private void useMapFragment() {
        // Reached from showMap and both allow listeners; does nothing until an item is set.
        if (mMediaItem == null) {
            return;
        }
        GalleryLog.d(TAG, "use map fragment: " + mMapFramgemt);

        // The fragment is built only once. Later calls skip this block and just rerun initialize
        // with the current item.
        if (mMapFramgemt == null) {
            mFramgent.setBackground(null);
            final int origId = mFramgent.getId();
            // The container gets its own id before the add, from setUniqueId when positive or
            // freshly generated otherwise.
            if (mUniqueId > 0) {
                mFramgent.setId(mUniqueId);
            } else {
                mFramgent.setId(ViewCompat.generateViewId());
            }

            // Provider order: Gaode when chosen at construction, else HMS when the factory allows
            // it, else Google.
            mMapFramgemt = mUseGaodeAPI ? new GaoDeFragment()
                    : MapFragmentFactory.shouldUseHuaweiMapFragment(mContext) ? new HMSFragment()
                            : new GoogleFragment();

            FragmentManager fragmentManager = mFragmentActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            GalleryLog.d(TAG, "create and add one " + mMapFramgemt);
            fragmentTransaction.add(mFramgent.getId(), mMapFramgemt, getClass().getSimpleName());
            // For Gaode the container's inflated id is put back once the transaction has run.
            if (mMapFramgemt instanceof GaoDeFragment) {
                fragmentTransaction.runOnCommit(new Runnable() {
                    @Override
                    public void run() {
                        mFramgent.setId(origId);
                    }
                }).commit();
            } else {
                fragmentTransaction.runOnCommit(new Runnable() {
                    @Override
                    public void run() {
                        mFramgent.setId(mFramgent.getId());
                    }
                }).commit();
            }

            // commit only schedules the transaction, so context and listener are set right away.
            // initialize below needs both.
            mMapFramgemt.setContextParams(mManager.getHost(), PhotoInfoMapPlugin.this);
        }

        mEmptyBackground.setVisibility(View.GONE);
        mMapPolicyView.setVisibility(View.GONE);
        mNetworkTips.setVisibility(View.GONE);
        mFragmentBoundView.setVisibility(View.VISIBLE);
        mEmptyImageView.setVisibility(View.GONE);

        // Must follow setContextParams, because initData reads mContext and hands the listener to
        // the resolver.
        mMapFramgemt.initialize(mMediaItem, mMapFragmentHeight);
        mMapFramgemt.setBoundView(mFragmentBoundView);
        // Shows whatever address initData found so far; onAddressAvailable may replace it later.
        mLocationTextView.setText(addAddressIcon(mMapFramgemt.getLocationAdress()));
        mAddressLayout.setVisibility(View.VISIBLE);
        mAddressLayout.setOnClickListener(mOnLocationClickListener);
        // Runs last so it can override the text just set when no real address exists.
        setLocationTextViewGoneIfAddrNotResloved();
    }

    /**
     * if the address is not resolved, show the coordinates instead, or hide the address layout when the latlng is
     * invalid
     */
    private void setLocationTextViewGoneIfAddrNotResloved() {
        String address = mMapFramgemt.getLocationAdress();
        // Pattern.matches needs the whole string to match, so only text that starts with '(' and
        // ends with ')' counts as unresolved, e.g. "(1.5, 2.5)".
        if (address == null || Pattern.matches("^\\(.*\\)", address)) {
            double[] latlng = {
                    0f, 0f
            };
            if (mMediaItem != null) {
                mMediaItem.getLatLong(latlng);
            }
            // Exactly (0, 0), which is also the result when there is no item, hides the address
            // line.
            if (latlng[0] == 0 && latlng[1] == 0) {
                mAddressLayout.setVisibility(View.GONE);
            } else {
                try {
                    // Up to three decimals, e.g. 39.90469 formats as "39.905".
                    DecimalFormat df = new DecimalFormat("#.###");
                    String lat = df.format(latlng[0]);
                    String lng = df.format(latlng[1]);
                    address = mContext.getString(R.string.location_no_address, lat, lng);
                    mLocationTextView.setText(addAddressIcon(address));
                } catch (ArithmeticException e) {
                    GalleryLog.e(TAG, "convert the latitude or longtitude failed");
                    mAddressLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private View.OnClickListener mOnLocationClickListener = new OnLocationClickLister();

    /**
     * @return true : has GPS false : has no GPS
     */
    private boolean hasGps(MediaItem mediaItem) {
        if (mediaItem == null) {
            return false;
        }
        double[] latlng = {
                0, 0
        };
        mediaItem.getLatLong(latlng);
        boolean hasGps = true;
        float latitude = (float) latlng[0];
        float longitude = (float) latlng[1];
        // Missing only when both values are 0 after narrowing to float. E.g. (0, 12.5) still
        // counts as having GPS.
        if (Utils.equal(0f, latitude) && Utils.equal(0f, longitude)) {
            hasGps = false;
        }

        // On each call the whole plugin view is shown or hidden and the manager is told.
        mMapViewRoot.setVisibility(hasGps ? View.VISIBLE : View.GONE);
        notifyVisibilityChange(hasGps);
        return hasGps;
    }

    private class OnLocationClickLister implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // isMapAvable comes from the last addAddressIcon call, so the tap does nothing when no
            // map app was found or the address was empty.
            if (mMediaItem == null || mFragmentActivity == null || !isMapAvable) {
                return;
            }

            double[] latlng = {
                    0f, 0f
            };
            mMediaItem.getLatLong(latlng);
            GalleryUtils.showOnMap(mFragmentActivity, latlng[0], latlng[1]);

        }
    }

    private SpannableString addAddressIcon(String address) {

        // An empty address yields a single space and turns the map tap off.
        if (TextUtils.isEmpty(address) || mFragmentActivity == null) {
            isMapAvable = false;
            return new SpannableString(" ");
        }
        String displayAddr = mContext.getResources().getString(R.string.location_content_description, address);
        int addrLen = displayAddr.length();
        // The trailing space carries the arrow image. E.g. a 10-character displayAddr gives length
        // 11, with color on [0, 10) and the image on [10, 11).
        SpannableString sb = new SpannableString(displayAddr + " ");
        int index = sb.length();
        Drawable drawable;
        ForegroundColorSpan span;
        // With no map app the arrow and text are grey and the tap is off. Otherwise the text takes
        // the theme's link color and the arrow is blue.
        if (!GalleryUtils.isAnyMapAvailable(mFragmentActivity)) {
            isMapAvable = false;
            drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_grey);
            span = new ForegroundColorSpan(mFragmentActivity.getResources().getColor(R.color.map_album_text_color_grey));
        } else {
            isMapAvable = true;
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = mFragmentActivity.getTheme();
            theme.resolveAttribute(android.R.attr.textColorLink, typedValue, true);
            drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_blue);
            span = new ForegroundColorSpan(typedValue.data);
        }
        int arrowWidth = mContext.getResources().getDimensionPixelSize(R.dimen.arrow_offset_width);
        // Force to set the bounds and draw start position left offset;
        drawable.setBounds(arrowWidth, 0, arrowWidth + drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        sb.setSpan(span, 0, addrLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(imageSpan, index - 1, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

}
