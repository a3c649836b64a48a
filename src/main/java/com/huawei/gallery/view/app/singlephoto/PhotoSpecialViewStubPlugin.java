/*
 * Manages the photo details panel of the single-photo browser and feeds it data. showDetails
 * inflates a DetailLayout on first use, makes this plugin its load delegate, and creates a
 * DetailsHelper whose inner source reads the browser's current photo. The helper's close callback
 * routes to hideDetails, which hides the panel and removes the view from a RelativeLayout root.
 * The view and helper are kept after hiding and reused on the next show, and the view is re-added
 * only when it has no parent. As delegate, the plugin answers the panel's requests for the current
 * bitmap, the title and an HDR drawable.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaDetails;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.data.video.LocalVideo;
import com.android.gallery3d.ui.DetailLayout;
import com.android.gallery3d.ui.DetailsHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.DetailActionMode;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.util.CameraFoldStateUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.view.ui.PhotoBrowseView;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.Optional;

public class PhotoSpecialViewStubPlugin extends PhotoBaseViewStubPlugin implements
        DetailLayout.OnDetailLoadedDelegate {

    private static final String TAG = LogTags.getAppTag("PhotoMoreViewStubPlugin");
    /**
     * Created on the first showDetails and kept afterwards; reloadDetails does nothing before
     * then.
     */
    private DetailsHelper mDetailsHelper;
    /**
     * Inflated once and reused; hiding removes it from the root but keeps the reference.
     */
    private DetailLayout mDetailView;
    /**
     * Taken from the browser at construction; showDetails uses it to hide the action panel on
     * home-vision products.
     */
    private GalleryActionBar mActionBar;

    public PhotoSpecialViewStubPlugin(PhotoBrowseViewStubPluginManagement pluginManagement,
            Activity activity, PhotoBrowser browser) {
        super(pluginManagement, activity, browser);
        mActionBar = browser.getGalleryActionBar();
    }

    protected void onDetailPhotoChanged() {
        // Forwards a photo change only once the panel has been inflated.
        if (mDetailView != null) {
            mDetailView.onPhotoChanged();
        }
    }

    protected void reloadDetails() {
        if (mDetailsHelper != null) {
            mDetailsHelper.reloadDetails();
        }
    }

    protected void hideDetails() {
        // Needs both the view and the helper. Removal happens only when the root is a
        // RelativeLayout; with another root type the view stays attached, and the next showDetails
        // skips re-adding it.
        if (mDetailView != null && mDetailsHelper != null) {
            mDetailsHelper.hide();
            ViewGroup root = mPhotoBrowser.getPhotoBrowserRoot();
            if (root instanceof RelativeLayout) {
                ((RelativeLayout) root).removeView(mDetailView);
            }
        }
    }

    protected void showDetails() {
        GalleryLog.debug(TAG, "enter in showDetails root view:"
                + mPhotoBrowser.getPhotoBrowserRoot());
        // Inflates against the browser root so the view gets layout params, but does not attach
        // it; addViewToParent does that below. Font sizes are adjusted only here, at inflation.
        if (mDetailView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDetailView =
                    (DetailLayout) inflater.inflate(R.layout.details_layout,
                            mPhotoBrowser.getPhotoBrowserRoot(), false);
            mDetailView.setDelegate(this);

            if (FontScaleUtils.isScaleHitLimit(mDetailView.getContext())) {
                setDetailsFontSize();
            }
        }

        // At the font-scale limit the height is set again on every show. On a half-folded device
        // it is the photo view height minus the status bar height, for example 2000 - 100 = 1900
        // pixels; otherwise it is wrap_content. Without a current facade the params are left
        // unchanged.
        if (FontScaleUtils.isScaleHitLimit(mDetailView.getContext())) {
            SinglePhotoBrowseFacade facade = mPhotoBrowser.getCurrentFacade();
            if (facade != null) {
                PhotoBrowseView photoView = facade.getPhotoView();
                ViewGroup.LayoutParams params = mDetailView.getLayoutParams();
                if (CameraFoldStateUtils.isCameraHalfFolded(mDetailView.getContext())) {
                    params.height = photoView.getHeight() - LayoutHelper.getStatusBarHeight();
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                mDetailView.setLayoutParams(params);
            }
        }

        // Built once around the reused view; closing it routes back to hideDetails.
        if (mDetailsHelper == null) {
            mDetailsHelper = new DetailsHelper(mActivity, new MyDetailsSource(),
                    mDetailView);
            mDetailsHelper.setCloseListener(() -> hideDetails());
        }
        // Adding a view that already has a parent would throw, so the view is added only when
        // detached.
        if (mDetailView.getParent() == null) {
            addViewToParent();
        }
        mDetailsHelper.show();
        // On home-vision products the action panel is hidden while details show.
        if (ProductShape.isHomeVision()) {
            mActionBar.setActionPanelVisible(false);
        }
    }

    /**
     * Applies FontScaleUtils adjustments to the title and to each detail text view. The iso, s,
     * af, ev and f views are also centred vertically before they are adjusted.
     */
    private void setDetailsFontSize() {
        FontScaleUtils.adjustFontSize(mDetailView.getContext(),
                (TextView) mDetailView.findViewById(R.id.detail_title));
        TextView isoTextView =
                (TextView) mDetailView.findViewById(R.id.content_iso);
        isoTextView.setGravity(Gravity.CENTER_VERTICAL);
        FontScaleUtils.adjustFontSize(mDetailView.getContext(), isoTextView);
        TextView sTextView = (TextView) mDetailView.findViewById(R.id.content_s);
        sTextView.setGravity(Gravity.CENTER_VERTICAL);
        FontScaleUtils.adjustFontSize(mDetailView.getContext(), sTextView);
        TextView apTextView = (TextView) mDetailView.findViewById(R.id.content_af);
        apTextView.setGravity(Gravity.CENTER_VERTICAL);
        FontScaleUtils.adjustFontSize(mDetailView.getContext(), apTextView);
        TextView evTextView = (TextView) mDetailView.findViewById(R.id.content_ev);
        evTextView.setGravity(Gravity.CENTER_VERTICAL);
        FontScaleUtils.adjustFontSize(mDetailView.getContext(), evTextView);
        TextView fTextView = (TextView) mDetailView.findViewById(R.id.content_f);
        fTextView.setGravity(Gravity.CENTER_VERTICAL);
        FontScaleUtils.adjustFontSize(mDetailView.getContext(), fTextView);
        FontScaleUtils.adjustFontSize(mDetailView.getContext(),
                (TextView) mDetailView.findViewById(R.id.content_focus));
        FontScaleUtils.adjustFontSize(mDetailView.getContext(),
                (TextView) mDetailView.findViewById(R.id.detail_time));
        FontScaleUtils.adjustFontSize(mDetailView.getContext(),
                (TextView) mDetailView.findViewById(R.id.detail_resolution));
        FontScaleUtils.adjustFontSize(mDetailView.getContext(),
                (TextView) mDetailView.findViewById(R.id.detail_size));
        FontScaleUtils.adjustFontSize(mDetailView.getContext(),
                (TextView) mDetailView.findViewById(R.id.detail_model));
        FontScaleUtils.adjustFontSize(mDetailView.getContext(),
                (TextView) mDetailView.findViewById(R.id.detail_location));
        FontScaleUtils.adjustFontSize(mDetailView.getContext(),
                (TextView) mDetailView.findViewById(R.id.detail_photo_mode));
        FontScaleUtils.adjustFontSize(mDetailView.getContext(),
                (TextView) mDetailView.findViewById(R.id.detail_path));
        FontScaleUtils.adjustFontSize(mDetailView.getContext(),
                (TextView) mDetailView.findViewById(R.id.detail_duration));
    }

    private void addViewToParent() {
        // Home-vision products attach the panel through its own addToParent; other products add it
        // directly to the browser root with its inflated params.
        if (ProductShape.isHomeVision()) {
            mDetailView.addToParent(mPhotoBrowser.getPhotoBrowserRoot());
        } else {
            mPhotoBrowser.getPhotoBrowserRoot().addView(mDetailView);
        }
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return mPhotoBrowser.getCurrentBitmap();
    }

    @Override
    public int getCustomDrawableId() {
        // Returns 0 unless the action bar is in DetailActionMode. In that mode the HDR drawable is
        // returned only for a local item that is neither LocalVideo nor GalleryVideo and reports
        // isHdr.
        if (!(mPhotoBrowser.getGalleryActionBar().getCurrentMode() instanceof DetailActionMode)) {
            return 0;
        }
        MediaItem mediaItem = mPhotoBrowser.getCurrentPhoto();
        if ((mediaItem instanceof LocalMediaItem) && !(mediaItem instanceof LocalVideo)
                && !(mediaItem instanceof GalleryVideo)
                && ((LocalMediaItem) mediaItem).isHdr()) {
            return R.drawable.ic_btn_hdr;
        }
        return 0;
    }

    @Override
    public String getTitle() {
        // Returns an empty string without a current photo. Otherwise the browser's mTitle wins
        // over the media name, and the result is empty when both are null.
        MediaItem currentMedia = mPhotoBrowser.getCurrentPhoto();
        if (currentMedia == null) {
            return "";
        }
        String title = "";
        if (mPhotoBrowser.mTitle != null) {
            title = mPhotoBrowser.mTitle;
        } else if (currentMedia.getName() != null) {
            title = currentMedia.getName();
        }
        return title;
    }

    /**
     * Reads the browser's current photo at each call, so reloading picks up a photo change without
     * recreating the helper.
     */
    private class MyDetailsSource implements DetailsHelper.DetailsSource {
        @Override
        public Optional<MediaDetails> getDetails() {
            MediaItem item = mPhotoBrowser.getCurrentPhoto();
            if (item != null) {
                return Optional.ofNullable(item.getDetails());
            }
            return Optional.empty();
        }

        @Override
        public int size() {
            // Falls back to 1 when the browser has no model.
            PhotoBrowserContract.Model model = mPhotoBrowser.mModel;
            return (model != null) ? model.size() : 1;
        }

        @Override
        public int setIndex() {
            // Always returns 0.
            return 0;
        }
    }

}
