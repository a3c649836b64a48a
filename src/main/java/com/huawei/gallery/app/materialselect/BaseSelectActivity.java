/*
 * Runs a media picking screen that turns the launching intent, or saved state, into a
 * SelectionParameter and an argument Bundle for a fragment built by SelectFragmentFactory. After
 * that fragment exists, onCreate builds the SelectDockBar, the BaseSelectModel and, when enabled,
 * a distributed-device listener. Selection callbacks resolve each Path to a MediaObject and
 * forward it to the dock bar, which keeps the chosen paths; the apply button hands them to the
 * fragment's processOkClick. The order in onCreate matters: getIntentExtras must fill
 * mSelectionParameter before the fragment factory, the dock bar and the distribute check read it.
 * On navigation bar and configuration changes the dock bar is shifted and given margins for the
 * navigation bar and screen cutouts.
 */
package com.huawei.gallery.app.materialselect;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.albumset.GalleryCommonVirtualAlbumSet;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.SlotAlbumHost;
import com.huawei.gallery.app.materialselect.model.BaseSelectModel;
import com.huawei.gallery.app.materialselect.selectfragment.SelectFragmentFactory;
import com.huawei.gallery.app.materialselect.selectfragment.SelectSlotAlbumHost;
import com.huawei.gallery.app.materialselect.utils.SelectUtils;
import com.huawei.gallery.app.materialselect.utils.SelectionParameter;
import com.huawei.gallery.app.picker.MutiMediaSetSelectionManager;
import com.huawei.gallery.app.picker.SelectDockBar;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.distributeshare.OnDeviceChangeListener;
import com.huawei.gallery.feature.distributeshare.alldevices.AllDevicesContract;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.Optional;

public class BaseSelectActivity extends AbstractGalleryActivity
        implements SelectionManager.SelectionListener, BaseSelectModel.BaseSelectModelListener,
        SelectSlotAlbumHost.SelectedItems, OnDeviceChangeListener {
    private static final String TAG = LogTags.getSelectTag("BaseSelectActivity");

    /**
     * Holds the selected paths and the apply/cancel controls; it stays null when neither dock bar
     * view is found in the layout, which is why several callers check it first.
     */
    protected SelectDockBar mSelectDockBar;
    /**
     * Shared settings for this screen, filled in getIntentExtras and
     * getFromSavedInstanceStateOrSafeIntent and read by the fragment factory, the dock bar and the
     * distribute checks.
     */
    protected SelectionParameter mSelectionParameter = new SelectionParameter();
    protected BaseSelectModel mSelectModel;
    protected LinearLayout mSelectDockBarViewRoot;

    /**
     * Created only in addDistributeListener when distribution is supported; onDeviceChanged reads
     * it.
     */
    private AllDevicesContract mAllDeviceManager;
    /**
     * Starts true, so nothing is shown until a device has been seen at least once; set false when
     * a device is present and back to true after the toast, which gives one toast per lost
     * connection.
     */
    private boolean mIsShowToast = true;
    /**
     * Copied from the dock bar at apply time so that the fragment's result processing can read it
     * through isCheckedFullSize.
     */
    private boolean mIsCheckedFullSize = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Big font scale uses a separate layout whose dock bar has its own view id, which
        // initSelectDockBar then looks up.
        if (FontScaleUtils.isScaleHitLimit(getActivityContext())) {
            setContentView(R.layout.select_slot_album_layout_bigfont);
        } else {
            setContentView(R.layout.select_slot_album_layout);
        }
        GalleryLog.debug(TAG, "onCreate");
        // Without an intent there is nothing to pick for, so the activity closes before any state
        // is built.
        if (getIntent() == null) {
            GalleryLog.debug(TAG, "Intent is null, finish!");
            Utils.safeFinishActivity(this);
            return;
        }
        // Besides building the fragment arguments, this call fills mSelectionParameter, which
        // every later step in onCreate depends on.
        Optional<Bundle> safeBundle = getIntentExtras(savedInstanceState);
        if (!safeBundle.isPresent()) {
            GalleryLog.debug(TAG, "getIntentExtras is empty");
            Utils.safeFinishActivity(this);
            return;
        }
        // The fragment must exist before initSelectDockBar and addSlotAlbumHostListener, because
        // both register callbacks on mContent.
        startFragment(savedInstanceState, safeBundle.get());
        initSelectDockBar();
        initModel();
        // Runs after getIntentExtras because isSupportDistribute reads the distribute flag taken
        // from the intent.
        addDistributeListener();
        addSlotAlbumHostListener();
    }

    private void addSlotAlbumHostListener() {
        // Ties the dock bar's accessibility state to the fragment's preview state through
        // setImportantForAccessibility.
        if (mContent instanceof SlotAlbumHost) {
            ((SlotAlbumHost) mContent).setSlotAlbumHostPreviewClickListener((previewStatus) -> {
                setImportantForAccessibility(previewStatus);
            });
        }
    }

    private void addDistributeListener() {
        // Registers this activity for device changes; onDestroy removes it under the same
        // condition.
        if (isSupportDistribute()) {
            mAllDeviceManager =
                    DistributeSharePolicy.getDistributeShareFeatureInstance().createAllDeviceManager(this);
            DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().addListener(this);
        }
    }

    private void removeDistributeListener() {
        if (isSupportDistribute()) {
            DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().removeListener(this);
        }
    }

    private boolean isSupportDistribute() {
        // Needs both the caller's is_support_distribute extra and device support for distributed
        // sharing.
        return mSelectionParameter.isSupportDistribute() && DistributeSharePolicy.isSupportDistributeShare();
    }

    @Override
    public void onDeviceChanged() {
        // Trace: device seen (flag false), then lost, gives one toast and sets the flag true;
        // further lost events show nothing until a device reappears.
        boolean hasDevice = mAllDeviceManager.hasDevice();
        if (!hasDevice && !mIsShowToast) {
            mIsShowToast = true;
            String tip = getString(R.string.distribute_disconnected_try_again);
            ContextedUtils.showCustomLocationToastQuickly(getActivityContext(), tip, 0, 0);
        } else if (hasDevice) {
            mIsShowToast = false;
        } else {
            GalleryLog.doNothing();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the landscape status bar handling each time the activity returns to the
        // foreground.
        tryToShowStatusBarInLand();
    }

    protected void startFragment(Bundle savedInstanceState, Bundle args) {
        // On a fresh start the fragment is created and added under the concrete class's simple
        // name; after recreation it is looked up by that same tag instead of being added twice,
        // and its arguments are not set again.
        if (savedInstanceState == null) {
            newContent();
            mContent.setArguments(args);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, mContent,
                    getClass().getSimpleName());
            fragmentTransaction.commit();
        } else {
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(),
                    getClass().getSimpleName());
        }
    }

    protected void newContent() {
        // If the factory returns nothing, mContent keeps its previous value and the later
        // instanceof checks skip the fragment callbacks.
        SelectFragmentFactory.create(mSelectionParameter).ifPresent((content) -> {
            mContent = content;
        });
    }

    protected void initSelectDockBar() {
        // In big font mode the five dock bar labels are capped at medium size so the bar still
        // fits.
        if (FontScaleUtils.isScaleHitLimit(getActivityContext())) {
            GalleryLog.debug(TAG, "select dock bar layout is select_dock_bar_bigfont");
            mSelectDockBarViewRoot = findViewById(R.id.select_dock_bar_bigfont);
            TextView ok = mSelectDockBarViewRoot.findViewById(R.id.rank_select_number_text);
            FontScaleUtils.limitFontSizeToMid(getActivityContext(),ok);
            TextView cancel = mSelectDockBarViewRoot.findViewById(R.id.rank_select_cancel_text);
            FontScaleUtils.limitFontSizeToMid(getActivityContext(),cancel);
            TextView apply = mSelectDockBarViewRoot.findViewById(R.id.rank_select_apply_text);
            FontScaleUtils.limitFontSizeToMid(getActivityContext(),apply);
            TextView empty = mSelectDockBarViewRoot.findViewById(R.id.select_empty_view_text);
            FontScaleUtils.limitFontSizeToMid(getActivityContext(),empty);
            TextView original = mSelectDockBarViewRoot.findViewById(R.id.original_image_text);
            FontScaleUtils.limitFontSizeToMid(getActivityContext(),original);
        } else {
            mSelectDockBarViewRoot = findViewById(R.id.select_dock_bar);
        }
        if (mSelectDockBarViewRoot == null) {
            GalleryLog.debug(TAG, "select dock bar is null");
            return;
        }
        // Built even for single pick; the bar is only hidden below.
        mSelectDockBar = new SelectDockBar(this, mSelectDockBarViewRoot,
                                mSelectionParameter);
        mSelectDockBar.build();
        // The fragment's selection manager exists only once its page is created, so the dock bar
        // and the preselected items are wired inside that callback.
        if (mContent instanceof SelectSlotAlbumHost) {
            ((SelectSlotAlbumHost) mContent).setSlotAlbumPageCreatedListener((manager) -> {
                mSelectDockBar.setSelectionManager(manager);
                setSelectedLists(manager);
            });
        }
        // Single pick hides the whole dock bar.
        if (!mSelectionParameter.isSupportMultiPick() && mSelectDockBarViewRoot != null) {
            mSelectDockBarViewRoot.setVisibility(View.GONE);
        }
    }

    protected void initModel() {
        mSelectModel = new BaseSelectModel(this, this);
    }

    public void onApplyTextClick(View view) {
        // The full-size choice is read before processing so that isCheckedFullSize already holds
        // it while the fragment handles the result.
        ArrayList<Path> result = mSelectDockBar.getSelectedItems();
        mIsCheckedFullSize = mSelectDockBar.isCheckedFullSize();
        doDataProcessAndSetResult(result);
    }

    @Override
    public void postToShowWaitingView() {
        // The dock bar may be null if its view was not found, so the request is ignored then.
        if (mSelectDockBar != null) {
            mSelectDockBar.postToShowWaitView();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Hides the waiting view before another activity is launched.
        mSelectDockBar.postToHideWaitView();
        super.startActivityForResult(intent, requestCode, options);
    }

    public void notifyFragmentShowWaitingView() {
        if (mContent instanceof SelectSlotAlbumHost) {
            ((SelectSlotAlbumHost) mContent).notifyFragmentShowWaitingView();
        }
    }

    public void cancelSetResult() {
        // Cancels in the model first, then in the fragment when it supports it.
        mSelectModel.cancelSetResult();
        if (mContent instanceof SelectSlotAlbumHost) {
            ((SelectSlotAlbumHost) mContent).cancelSetResult();
        }
    }

    public void doDataProcessAndSetResult(ArrayList<Path> result) {
        if (mContent instanceof SlotAlbumHost) {
            ((SlotAlbumHost) mContent).processOkClick(result);
        }
    }

    private void setSelectedLists(MutiMediaSetSelectionManager selectionManager) {
        // Restores the preselected paths from the intent or saved state: each one is toggled in
        // the manager and reported to the dock bar as selected.
        if (mSelectionParameter.getSelectedLists() != null &&
                mSelectDockBar != null && selectionManager != null) {
            for (String path : mSelectionParameter.getSelectedLists()) {
                // A path that cannot be resolved still reaches the dock bar, as a null item.
                MediaObject item = getDataManager().getMediaObject(path).orElse(null);
                selectionManager.toggle(Path.fromString(path));
                mSelectDockBar.onSelectionChange(item, true);
            }
        } else {
            GalleryLog.debug(TAG, "selectedLists = " + mSelectionParameter.getSelectedLists() +
                    ", mSelectDockBar = " + mSelectDockBar + ", selectionManager = " + selectionManager);
        }
    }

    protected String updateMediaPathAndTitle(SafeIntent safeIntent) {
        Path virtualCommonPath = Path.fromString("/gallery/album/virtual/common/*");
        if (safeIntent.hasExtra("media-path")) {
            return safeIntent.getStringExtra("media-path");
        }
        String materialType = initMediaPathByType(safeIntent);
        if (safeIntent.hasExtra("material_type_needed")) {
            SafeBundle extras = new SafeBundle(safeIntent.getExtras());
            materialType = extras.getString("material_type_needed", "default");
        }
        String mediapath;
        switch (materialType) {
            case "image":
                mediapath = virtualCommonPath.getChild
                        (GalleryCommonVirtualAlbumSet.VirtualAlbumType.VIRTUAL_ALL_IMAGE.ordinal()).toString();
                break;
            case "video":
                mediapath = virtualCommonPath.getChild
                        (GalleryCommonVirtualAlbumSet.VirtualAlbumType.VIRTUAL_ALL_VIDEO.ordinal()).toString();
                break;
            case "favorite":
                mediapath = virtualCommonPath.getChild
                        (GalleryCommonVirtualAlbumSet.VirtualAlbumType.VIRTUAL_MY_FAVORITE.ordinal()).toString();
                break;
            // Unknown types, including "default", fall back to the all-images album.
            default:
                mediapath = virtualCommonPath.getChild
                        (GalleryCommonVirtualAlbumSet.VirtualAlbumType.VIRTUAL_ALL_IMAGE.ordinal()).toString();
                GalleryLog.debug(TAG, "materialType = " + materialType);
        }
        String mediaSetDataPath = GallerySource
                .encodeGalleryAlbumSet(mediapath, GallerySource.determineType(this, getIntent()));
        mSelectionParameter.setMaterialType(materialType);
        // The result is written back as media-path so that later readers of these extras see the
        // resolved set.
        safeIntent.putExtra("media-path", mediaSetDataPath);
        return mediaSetDataPath;
    }

    private String initMediaPathByType(SafeIntent safeIntent) {
        // Rewrites cursor directory types to MIME wildcards on the intent itself. This side effect
        // is what the return value and later readers of the type see.
        if (Intent.ACTION_PICK.equalsIgnoreCase(safeIntent.getAction())) {
            // A null type is replaced before comparing, so the checks cannot throw.
            String type = Utils.ensureNotNull(safeIntent.getType());
            if (type.equalsIgnoreCase("vnd.android.cursor.dir/image")) {
                safeIntent.setType("image/*");
            } else if (type.equalsIgnoreCase("vnd.android.cursor.dir/video")) {
                safeIntent.setType("video/*");
            } else {
                GalleryLog.debug(TAG, "initMediaPathByType : type = " + type);
            }
        }
        return "image/*".equalsIgnoreCase(safeIntent.getType()) ? "image" :
                "video/*".equalsIgnoreCase(safeIntent.getType()) ? "video" : "default" ;
    }

    protected void updateTitle(SafeIntent safeIntent, String mediaSetDataPath) {
        // Stops early when the path resolves to no media set, leaving the title unset.
        Path path = Path.fromString(mediaSetDataPath);
        Optional<MediaSet> optional = getDataManager().getMediaSet(path);
        if (!optional.isPresent()) {
            GalleryLog.debug(TAG, "updateTitle : optional is empty");
            return;
        }
        // A caller-supplied get-title is kept; the album name is only a fallback.
        if (safeIntent != null && !safeIntent.hasExtra("get-title")) {
            safeIntent.putExtra(
                    "get-title", optional.get().getAblumName());
        }
    }

    protected Optional<Bundle> getIntentExtras(Bundle savedInstanceState) {
        // Every value is read from and written to one SafeIntent. Its extras, after all the
        // defaults and adjustments below, become the fragment's arguments.
        SafeIntent safeIntent = new SafeIntent(getIntent());
        safeIntent.putExtra("get-content", true);
        String mediaSetDataPath = updateMediaPathAndTitle(safeIntent);
        updateTitle(safeIntent, mediaSetDataPath);
        // Defaults go in after the media path and before the flags are read, so the reads below
        // see them. That is why support-multipick-items reads as true unless the caller set it
        // false.
        initExtra(safeIntent);

        // The standard allow-multiple flag is translated into the internal multipick and
        // return-URI keys.
        if (safeIntent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
            safeIntent.putExtra("support-multipick-items", true);
            safeIntent.putExtra("return-uris-for-multipick", true);
        }
        boolean isNeedShowStatusBarInLand = safeIntent.getBooleanExtra(
                "is_need_show_status_bar_in_land", false);
        boolean isSupportMultiPick = safeIntent.getBooleanExtra(
                "support-multipick-items", true);
        boolean isSupportRepeated = safeIntent.getBooleanExtra("is_support_repeated", false);
        String applyText = safeIntent.getStringExtra("apply_text");
        String emptyText = safeIntent.getStringExtra("empty_text");
        boolean isSupportDistribute = safeIntent.getBooleanExtra(
                "is_support_distribute", false);
        boolean isPhotoVideoConflict = safeIntent.getBooleanExtra(
                "picker-photo-video-conflict", false);
        boolean isNeedShowFullSize = safeIntent.getBooleanExtra(
                "is_need_show_full_size", false);
        boolean isViewFromMeetime = safeIntent.getBooleanExtra(
                "view_from_meetime", false);
        boolean isSupportShoot = safeIntent.getBooleanExtra(
                "picker-show-camera-item", false);

        mSelectionParameter.setIsNeedShowStatusBarInLand(isNeedShowStatusBarInLand);
        mSelectionParameter.setIsSupportMultiPick(isSupportMultiPick);
        mSelectionParameter.setIsSupportRepeated(isSupportRepeated);
        mSelectionParameter.setApplyText(applyText);
        mSelectionParameter.setEmptyText(emptyText);
        mSelectionParameter.setIsSupportDistribute(isSupportDistribute);
        mSelectionParameter.setIsPhotoVideoConflict(isPhotoVideoConflict);
        mSelectionParameter.setIsNeedShowFullSize(isNeedShowFullSize);
        mSelectionParameter.setIsViewFromMeetime(isViewFromMeetime);
        mSelectionParameter.setIsSupportShoot(isSupportShoot);

        ArrayList<String> importedLists = safeIntent.getStringArrayListExtra(
                "video-edit-select-item-list");
        mSelectionParameter.setImportedLists(importedLists);
        // The imported count is taken before the limits are loaded, because it is subtracted from
        // the maximum below.
        int importedListsSize = mSelectionParameter.getImportedListsSize();
        getFromSavedInstanceStateOrSafeIntent(safeIntent, savedInstanceState);
        // Trace: maximum 50 with 3 imported items gives 47, which the fragment receives as
        // max-select-count. mSelectionParameter keeps 50.
        int availableMaxSelectNumber = mSelectionParameter.getMaxSelectNumber() - importedListsSize;
        safeIntent.putExtra(
                "max-select-count", availableMaxSelectNumber);

        // When the caller says nothing about sorting, it is on only for limits under 100; for
        // example, 50 gives true and 200 gives false.
        if (!safeIntent.hasExtra("is_support_sort_material")) {
            safeIntent.putExtra("is_support_sort_material",
                    mSelectionParameter.getMaxSelectNumber() < 100);
        }
        Bundle bundle = safeIntent.getExtras();
        // A missing extras bundle becomes an empty one, so this Optional is present in every shown
        // path.
        return Optional.of((bundle == null) ? new Bundle() : bundle);

    }

    private void initExtra(SafeIntent safeIntent) {
        // Each default is written only when the key is absent, so values from the caller win.
        if (!safeIntent.hasExtra("support-multipick-items")) {
            safeIntent.putExtra("support-multipick-items", true);
        }
        if (!safeIntent.hasExtra("is_support_distribute")) {
            safeIntent.putExtra("is_support_distribute", false);
        }
        if (!safeIntent.hasExtra("is-finish-when-no-items")) {
            safeIntent.putExtra("is-finish-when-no-items", true);
        }
    }

    protected void getFromSavedInstanceStateOrSafeIntent(
            SafeIntent safeIntent, Bundle savedInstanceState) {
        Bundle safeBundle;
        // Saved state, when present, replaces the intent extras entirely as the source of the
        // limits and the selection.
        if (safeIntent != null && safeIntent.getExtras() != null) {
            safeBundle = safeIntent.getExtras();
        } else {
            safeBundle = new Bundle();
        }
        if (savedInstanceState != null) {
            safeBundle = savedInstanceState;
        }
        // The defaults are a minimum of 1, a maximum of 50 and an empty list. They survive if
        // reading the bundle throws.
        int minSelectNumber = 1;
        int maxSelectNumber = 50;
        ArrayList<String> selectedLists = new ArrayList<>(1);

        try {
            minSelectNumber = safeBundle.getInt("min-select-count", 1);
            maxSelectNumber = safeBundle.getInt("max-select-count",
                    50);
            // This is null when the key is absent; setSelectedLists then receives null, and
            // setSelectedLists in this class logs and skips the restore.
            selectedLists = safeBundle.getStringArrayList("GET_SELECTED_ITEMS");
            GalleryLog.debug(TAG, "get saved maxSelectNumber = " + maxSelectNumber +
                    ", minSelectNumber = " + minSelectNumber + ", is savedInstanceState " +
                    (savedInstanceState == null) + ", selectedLists size = " +
                    (selectedLists == null ? null : selectedLists.size()));
            // Negative maximums are clamped to 0 here.
            maxSelectNumber = getAvailableMaxSelectNumber(maxSelectNumber);
        } catch (ArrayIndexOutOfBoundsException e) {
            GalleryLog.error(TAG, "safeIntent get Lists exception");
        } finally {
            mSelectionParameter.setMinSelectNumber(minSelectNumber);
            mSelectionParameter.setMaxSelectNumber(maxSelectNumber);
            mSelectionParameter.setSelectedLists(selectedLists);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        GalleryLog.debug(TAG, "onSaveInstanceState");
        if (outState == null) {
            GalleryLog.error(TAG, "onSaveInstanceState: outState is null");
        } else {
            // The selection and limits are saved under the keys that
            // getFromSavedInstanceStateOrSafeIntent reads, so after recreation they take priority
            // over the intent.
            super.onSaveInstanceState(outState);
            outState.putStringArrayList("GET_SELECTED_ITEMS", getSelectedItemLists());
            outState.putInt("min-select-count", mSelectionParameter.getMinSelectNumber());
            outState.putInt("max-select-count", mSelectionParameter.getMaxSelectNumber());
        }
    }

    @Override
    public void onNavigationBarChanged(boolean isLauncherMode, int navigationBarHeight) {
        super.onNavigationBarChanged(isLauncherMode, navigationBarHeight);
        // The dock bar offset depends on the navigation bar height, so it is recomputed here.
        updateBottomNavigationView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation affects both the dock bar margins and the status bar handling, so both are
        // redone.
        updateBottomNavigationView();
        tryToShowStatusBarInLand();
    }

    private void tryToShowStatusBarInLand() {
        if (mSelectionParameter.isNeedShowStatusBarInLand()) {
            UIUtils.processStatusBarInLand(this);
        }
    }

    private void updateBottomNavigationView() {
        // Skips the update when the dock bar or its layout params are not there yet.
        int navigationBarHeight = LayoutHelper.getNavigationBarHeight();
        if (mSelectDockBarViewRoot == null || mSelectDockBarViewRoot.getLayoutParams() == null) {
            return;
        }
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandScreen = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // With a known navigation bar height, the bar is lifted by that height in portrait or on
        // full display screens, but not in multi-window mode.
        if (navigationBarHeight > 0) {
            if ((!isLandScreen || ProductShape.isFullDisplay()) && !MultiWindowStatusHolder.isInMultiWindowMode()) {
                mSelectDockBarViewRoot.setTranslationY(-navigationBarHeight);
            } else {
                mSelectDockBarViewRoot.setTranslationY(0);
            }
        } else {
            // With no height from LayoutHelper, the bar is lifted only when the tablet landscape
            // navigation-bar check holds and the bar is visible.
            int bottomNavigationBarHeight = GalleryUtils.getNavigationBarHeight(getActivityContext());
            mSelectDockBarViewRoot.setTranslationY(ProductShape.isShowNavBarFootAndTabletProductLand(getActivityContext())
                    && LayoutHelper.isNavigationBarShow() ? -bottomNavigationBarHeight : 0);
        }
        // In landscape this is the navigation bar height plus the right cutout, for example 120 +
        // 80 = 200 px; in portrait it is 0.
        int rightMargin = isLandScreen ? (navigationBarHeight + NotchScreenManager.getInstance().getRightCutOutSize()) : 0;
        // This value is set to 0 when the navigation bar sits below in landscape, and it is
        // applied as the right margin in setMargins.
        int bottomMargin = SelectUtils.isNavigationBarBelowWhenLand() ? 0 : rightMargin;
        ViewGroup.LayoutParams layoutParams = mSelectDockBarViewRoot.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // The left margin clears the left cutout, and the top and bottom margins are kept.
            marginLayoutParams.setMargins(NotchScreenManager.getInstance().getLeftCutOutSize(),
                    marginLayoutParams.topMargin, bottomMargin, marginLayoutParams.bottomMargin);
            marginLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            marginLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mSelectDockBarViewRoot.setLayoutParams(marginLayoutParams);
        }
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        // A null path is logged and dropped before the dock bar sees it.
        if (path == null) {
            GalleryLog.error(TAG, "path is null");
            return;
        }
        // An unresolvable path is forwarded as a null object together with the selected state.
        MediaObject object = getDataManager().getMediaObject(path).orElse(null);
        mSelectDockBar.onSelectionChange(object, selected);
    }

    @Override
    public void onSelectionLimitExceed(boolean isExceed) {
        // The dock bar alone reacts to the limit being crossed or cleared.
        mSelectDockBar.onSelectionLimitExceed(isExceed);
    }

    @Override
    public void onSelectionModeChange(final int mode) {
    }

    @Override
    public ArrayList<String> getSelectedItemLists() {
        if (mSelectDockBar == null) {
            GalleryLog.debug(TAG, "getSelectedItemLists : mSelectDockBar is null");
            return new ArrayList<String>(0);
        }
        ArrayList<Path> selected = mSelectDockBar.getSelectedItems();
        if (ListUtil.isEmpty(selected)) {
            GalleryLog.debug(TAG, "getSelectedItemLists : get Selected Item Lists is null");
            return new ArrayList<String>(0);
        } else {
            ArrayList<String> idList = new ArrayList<String>(selected.size());
            for (Path path : selected) {
                if (path == null) {
                    GalleryLog.debug(TAG, "getSelectedItemLists : path is null");
                    idList.add(null);
                } else {
                    idList.add(path.toString());
                }
            }
            return idList;
        }
    }

    @Override
    public ArrayList<Integer> getSelectedItemIds() {
        DataManager dataManager = getDataManager();
        ArrayList<Path> selected = mSelectDockBar.getSelectedItems();
        ArrayList<Integer> idList = new ArrayList<Integer>(selected.size());
        for (Path path : selected) {
            dataManager.getMediaObject(path)
                    .ifPresent((mediaObject) -> {
                        if (mediaObject instanceof MediaItem) {
                            idList.add(((MediaItem) mediaObject).getId());
                        }
                    });
        }
        return idList;
    }

    @Override
    public ArrayList<String> getVideoSelectedItems() {
        // Returns a copy, so callers cannot change the imported list held by mSelectionParameter.
        final ArrayList<String> importedLists = mSelectionParameter.getImportedLists();
        if (importedLists == null) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(importedLists);
        }
    }

    public void onSizeChanged(int size) {
        // Item counts that arrive before the dock bar exists are dropped.
        if (mSelectDockBar == null) {
            GalleryLog.debug(TAG, "onLoadingFinished : mSelectDockBar is null");
            return;
        }
        mSelectDockBar.onSizeChanged(size);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSelectDockBar != null) {
            mSelectDockBar.onDestroy();
        }
        // Unregisters the listener that addDistributeListener added, under the same condition.
        removeDistributeListener();
    }

    public BaseSelectModel getSelectModel() {
        return mSelectModel;
    }

    public boolean isCheckedFullSize() {
        return mIsCheckedFullSize;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK is only logged.
        if (resultCode != AbstractGalleryActivity.RESULT_OK) {
            GalleryLog.debug(TAG,
                    "requestCode = " + requestCode + ", resultCode = " + resultCode);
        } else if (mContent instanceof SelectSlotAlbumHost) {
            // With an OK result, the fragment's bundle is updated first, then its media set, data
            // loader and selection manager, each step using the updated state of the one before
            // it.
            SafeIntent safeIntent = new SafeIntent(data);
            Bundle bundle = safeIntent.getExtras();
            ((SelectSlotAlbumHost) mContent).updateBundle(bundle);
            ((SelectSlotAlbumHost) mContent).updateMediaSet();
            ((SelectSlotAlbumHost) mContent).changeDataLoader();
            ((SelectSlotAlbumHost) mContent).setMediaSetInSelectionManager();
        } else {
            GalleryLog.debug(TAG, "requestCode = " + requestCode +
                    ", mContent = " + mContent);
        }
    }

    public void setImportantForAccessibility(boolean previewStatus) {
        if (mSelectDockBarViewRoot == null) {
            GalleryLog.debug(TAG, "select dock bar is null");
            return;
        }
        // When previewStatus is true the dock bar uses automatic accessibility; when it is false
        // the bar and its children are hidden from accessibility services.
        if (previewStatus) {
            mSelectDockBarViewRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        } else {
            mSelectDockBarViewRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    protected int getAvailableMaxSelectNumber(int maxSelectNumber) {
        // Negative limits become 0, for example -5 gives 0; other values pass through unchanged.
        return maxSelectNumber < 0 ? 0 : maxSelectNumber;
    }
}
