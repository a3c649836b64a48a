/*
 * Drives the fov mode button in the single-photo browser, which swaps a photo with its hidden
 * counterpart through an exchange animation. onEventsHappens handles a tap: it first routes photos
 * whose original still needs downloading to a download prompt, otherwise it disables the button
 * and starts a FovModePhotosExchangeAnim on the current photo view. updateExtraButton refreshes
 * the button's icon and enabled state for each shown item. While the button stays disabled,
 * onInterceptActionItemClick swallows non-back action bar clicks and shows a loading toast.
 * mButton, mCurrentItem and mExchangeAnim carry state between these callbacks.
 */
package com.huawei.gallery.fovmode;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.app.plugin.PhotoFragmentPluginManager;
import com.huawei.gallery.fovmode.anim.FovModePhotosExchangeAnim;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.PhotoDataAdapter;
import com.huawei.gallery.view.app.singlephoto.SinglePhotoBrowseFacade;
import com.huawei.gallery.view.ui.TileImageRender;
import com.huawei.photos.R;

import java.util.Optional;

public class FovModePluginManager extends PhotoFragmentPlugin {
    private static final String TAG = LogTags.getAppTag("FovModePluginManager");

    /**
     * Most recent exchange animation; updateExtraButton asks it whether it has finished so a
     * running exchange keeps the button as it is.
     */
    private FovModePhotosExchangeAnim mExchangeAnim;
    /**
     * Last button accepted by updateExtraButton; onInterceptActionItemClick reads its visibility
     * and enabled state.
     */
    private View mButton;
    /**
     * Item last bound to the button, compared by reference to tell a newly shown photo from a
     * refresh of the same one.
     */
    private MediaItem mCurrentItem;
    /**
     * Shared by the dialog path and the no-dialog path so both handle the confirmation the same
     * way.
     */
    private OnDownloadClickListener mClickListener = new OnDownloadClickListener();

    public FovModePluginManager(GalleryContext context) {
        super(context);
    }

    @Override
    public boolean onEventsHappens(MediaItem mediaItem, View view) {
        // A disabled view also marks an exchange that has already started, so repeated taps are
        // dropped here.
        if (isButtonDisabled(mediaItem, view) || mFragmentPluginManager == null
                || !view.isEnabled() || !(view instanceof PhotoExtraButton)) {
            GalleryLog.debug(TAG, "live photo isButtonDisabled");
            return false;
        }
        // Both download branches return false, so no animation starts until the original is
        // present.
        if (isNeedDownloadOriginImage(mediaItem)) {
            if (FovModeUtils.isNeedShowDownloadTip()) {
                showDownloadTipsDialogWithCheckbox(mContext.getActivityContext(), mediaItem,
                        R.string.download_title, R.string.download_get_twice_when_switch, mClickListener);
            } else {
                // With no dialog shown there is no checkbox, so the listener must not read one
                // left over from an earlier dialog.
                mClickListener.setCheckBox(null);
                // -1 is DialogInterface.BUTTON_POSITIVE, so this acts as if the user confirmed a
                // dialog that was never shown.
                mClickListener.onClick(null, -1);
            }
            return false;
        }
        PhotoFragmentPluginManager.PluginHost host = mFragmentPluginManager.getHost();
        if (!(host instanceof PhotoBrowser)) {
            return false;
        }
        PhotoBrowser browser = (PhotoBrowser) host;
        Context context = browser.getContext();
        if (!(context instanceof AbstractGalleryActivity)) {
            return false;
        }
        TileImageRender.Model tileAdapter = browser.getTileAdapter();
        if (!(tileAdapter instanceof PhotoDataAdapter)) {
            return false;
        }
        // Disabled before the animation is built so the isEnabled guard above rejects further
        // taps; re-enabling is left to other code.
        view.setEnabled(false);
        initFovModeAnim(browser, (PhotoExtraButton) view, mediaItem,
                (AbstractGalleryActivity) context, (PhotoDataAdapter) tileAdapter);
        return true;
    }

    /**
     * Builds the animation from the browser's current facade, which supplies the photo view and
     * the masking view, then hands it the adapter before initialising it.
     */
    private void initFovModeAnim(PhotoBrowser browser, PhotoExtraButton view, MediaItem mediaItem,
            AbstractGalleryActivity activity, PhotoDataAdapter adapter) {
        SinglePhotoBrowseFacade facade = browser.getCurrentFacade();
        mExchangeAnim = new FovModePhotosExchangeAnim(view, mediaItem, facade.getPhotoView(),
                facade.getMaskingView(), activity);
        mExchangeAnim.setPhotoDataAdapter(adapter);
        mExchangeAnim.initFovModePhotosExchangeAnim();
    }

    @Override
    public boolean updateExtraButton(PhotoExtraButton button, MediaItem item) {
        if (button == null) {
            GalleryLog.debug(TAG, "updateExtraButton button is null.");
            return false;
        }
        if (isButtonDisabled(item, button)) {
            return false;
        }
        mButton = button;
        // Same item with an unfinished animation: return early so the disabled state and alpha set
        // during the exchange stay untouched.
        if (mCurrentItem == item && mExchangeAnim != null && !mExchangeAnim.isAnimFished()) {
            return true;
        }
        // A new item clears any disabled state carried over from the previous photo.
        if (mCurrentItem != item) {
            mCurrentItem = item;
            button.setEnabled(true);
            button.setAlpha(1.0f);
        }
        button.setPhotoExtraButtonOverlay(null);
        // Type 53 gets the original-to-fov animation icon; every other type that passes
        // isButtonDisabled, i.e. 54, gets the reverse.
        int iconResource = item.getSpecialFileType() == 53 ? R.drawable.anim_org_to_fov
                : R.drawable.anim_fov_to_org;
        button.setImageResource(iconResource);
        button.setColorFilter(mContext.getActivityContext()
                .getColor(R.color.icon_white_background_detail_mode));
        button.updateButtonAmplifyLongPressDisplay();
        return true;
    }

    /**
     * True for a null item, any view other than get_twice_button, or an item that fails the fov
     * mode photo check, which includes the hidden-file lookup.
     */
    private boolean isButtonDisabled(MediaItem item, View button) {
        return item == null || button.getId() != R.id.get_twice_button
                || !FovModeUtils.isMatchFovModePhotoCondition(item);
    }

    @Override
    public boolean onInterceptActionItemClick(Action action) {
        // Back actions are never intercepted, so the user can still leave the page during an
        // exchange.
        boolean isPreventUpOrJumpBack = action == Action.BACK || action == Action.BROWSER_BACK;
        // Returning true consumes the click; if no activity context can be found the action
        // proceeds even while the button is disabled.
        if (mButton != null && mButton.getVisibility() == View.VISIBLE && !isPreventUpOrJumpBack
                && !mButton.isEnabled()) {
            Optional<Context> context = getContext();
            if (context.isPresent()) {
                ContextedUtils.showToastQuickly(context.get(), R.string.loading_image,
                        Toast.LENGTH_SHORT);
                return true;
            }
        }
        return false;
    }

    /**
     * Yields the host browser's context only when it is an AbstractGalleryActivity; any other host
     * or context gives an empty Optional.
     */
    private Optional<Context> getContext() {
        PhotoFragmentPluginManager.PluginHost host = mFragmentPluginManager.getHost();
        if (!(host instanceof PhotoBrowser)) {
            return Optional.empty();
        }
        PhotoBrowser browser = (PhotoBrowser) host;
        Context context = browser.getContext();
        if (!(context instanceof AbstractGalleryActivity)) {
            return Optional.empty();
        }
        return Optional.ofNullable(context);
    }

    /**
     * Clears the process-wide tip flag when the checkbox was ticked, before the inherited handling
     * runs.
     */
    private class OnDownloadClickListener extends PhotoDownloadButtonListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mCheckBox != null && mCheckBox.isChecked()) {
                FovModeUtils.setIsShowDownloadTip(false);
            }
            super.onClick(dialog, which);
        }
    }
}
