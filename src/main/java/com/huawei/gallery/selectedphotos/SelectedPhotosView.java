/*
 * Shows the selected-photos entry as a cover image with a title and subtitle. After inflation it
 * finds its child views, scales the fonts, sizes the cover and sets side margins.
 * updateSelectedPhotoInfo fills in model content when it is ready, or brand default text and image
 * otherwise, and only then makes the root clickable, forwarding clicks to the listener the
 * presenter set. Cover size is recomputed on configuration, navigation bar and multi-window
 * changes, and the cover bitmap is chosen per layout from the model's two covers. setModel and
 * setClickListener should be called before updateSelectedPhotoInfo.
 */
package com.huawei.gallery.selectedphotos;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.Product;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;
import com.huawei.util.ProductShape;

public class SelectedPhotosView extends LinearLayout implements View.OnClickListener,
        InterfaceSelectedPhotosView {
    private static final String TAG = LogTags.getAppTag(SelectedPhotosView.class.getSimpleName());

    private static final int DISCOVER_ITEM_SIDE_WIDTH_LAND = 16;

    /**
     * Read once at construction; chooses which default title and subtitle strings are shown.
     */
    private final boolean mIsHuaweiBrand = Product.isHuaweiProduct();

    private Context mContext;

    private TextView mCoverTitle;

    private TextView mCoverSubtitle;

    private ImageView mCover;

    private LinearLayout mRoot;

    private RelativeLayout mCoverRoot;

    private OnClickListener mListener;

    private SelectedPhotosModel mModel;

    private MultiWindowStatusHolder.IMultiWindowModeChangeListener mMultiWindowModeChangeListener;

    /**
     * Set here and by onNavigationBarChanged; subtracted only in the landscape width branch.
     */
    private int mNavigationBarHeight;

    /**
     * Updated in onConfigurationChanged; a portrait value selects the full-window width branch.
     */
    private int mOrientation;

    public SelectedPhotosView(Context context) {
        this(context, null);
    }

    public SelectedPhotosView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectedPhotosView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SelectedPhotosView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContext = context;

        // A LinearLayout skips drawing by default; clearing that flag lets the invalidate calls
        // redraw this view.
        setWillNotDraw(false);
        mNavigationBarHeight = LayoutHelper.getNavigationBarHeight();
        mOrientation = getContext().getResources().getConfiguration().orientation;

        mMultiWindowModeChangeListener = new MultiWindowStatusHolder.IMultiWindowModeChangeListener() {
            @Override
            public void multiWindowModeChangeCallback(boolean isInMultiWindowMode) {
                setCoverWidthAndHeight();
            }
        };
        // The callback resizes the cover, and it may fire before onFinishInflate has found the
        // child views.
        MultiWindowStatusHolder.registerMultiWindowModeChangeListener(mMultiWindowModeChangeListener,false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Window size is refreshed first so that setCoverWidthAndHeight in initView uses the
        // current window dimensions.
        ProductShape.updateWindowSize(getContext());
        initView();
    }

    private void initView() {
        // cover_root is searched for inside mRoot, so the inflated layout must contain
        // discover_selected_photos_root or the next line fails.
        mRoot = (LinearLayout) findViewById(R.id.discover_selected_photos_root);
        mCoverRoot = (RelativeLayout) mRoot.findViewById(R.id.cover_root);
        mCover = (ImageView) findViewById(R.id.cover);
        mCoverTitle = (TextView) findViewById(R.id.cover_title);
        mCoverSubtitle = (TextView) findViewById(R.id.cover_subtitle);

        FontScaleUtils.adjustFontSize(mContext, mCoverTitle);
        FontScaleUtils.adjustFontSize(mContext, mCoverSubtitle);

        setCoverWidthAndHeight();
        setPaddingForCover();
    }

    /**
     * Margins change only when the cover root uses LinearLayout params; any other params leave its
     * margins untouched.
     */
    private void setPaddingForCover() {
        ViewGroup.LayoutParams coverRootLayoutParams = mCoverRoot.getLayoutParams();
        LinearLayout.LayoutParams coverRootLinearParams = null;
        if (coverRootLayoutParams instanceof LinearLayout.LayoutParams) {
            coverRootLinearParams = (LinearLayout.LayoutParams) coverRootLayoutParams;
        }
        if (coverRootLinearParams == null) {
            return;
        }
        Context context = getContext();

        // System side margin dimension resource id
        coverRootLinearParams.rightMargin = UIUtils.getSystemDimen(context, 33620168);

        coverRootLinearParams.leftMargin = UIUtils.getSystemDimen(context, 33620168);

        mCoverRoot.setLayoutParams(coverRootLinearParams);
    }

    /**
     * Scales the default image using screen height and half the screen width, for example 2340 and
     * 540 on a 1080x2340 screen. A new drawable is built and stored back only when scaleBitmap
     * returns a different bitmap, so an unchanged source keeps the original drawable.
     */
    private Drawable getSelectPhotoDefaultCover() {
        TraceControllerUtils.beginSection("getSelectPhotoDefaultCover");
        Resources resources = getResources();
        final Integer resId = R.drawable.pic_gallery_huaweiselected;
        Drawable drawable =  ResourceUtils.getDrawable(resources, resId);
        if (drawable instanceof BitmapDrawable) {
            Bitmap source = ((BitmapDrawable) drawable).getBitmap();
            Bitmap normalizedBitmap = BitmapUtils.scaleBitmap(
                    source, GalleryUtils.getHeightPixels(), GalleryUtils.getWidthPixels() / 2);
            if (normalizedBitmap != source) {
                drawable = new BitmapDrawable(getResources(), normalizedBitmap);
                ResourceUtils.setDrawable(drawable, resId);
            }
        }
        TraceControllerUtils.endSection();
        return drawable;
    }

    @Override
    public void updateSelectedPhotoInfo() {
        GalleryLog.debug(TAG, " updateSelectedPhotoInfo mRoot (" + mRoot + "，" + " mModel"
                + mModel);
        if (mRoot != null) {
            if (mModel != null && mModel.isContentReady()) {
                // Forced so that a model with only a portrait cover still replaces the current
                // image.
                setCoverImageBitmap(true);

                mCoverTitle.setText(mModel.getTitle());
                mCoverSubtitle.setText(mModel.getSubtitle());
            } else {
                mCover.setImageDrawable(getSelectPhotoDefaultCover());
                mCoverTitle.setText(BrandCustUtils.getStringId(mIsHuaweiBrand ? R.string
                        .huawei_selected_default_title : R.string.honor_selected_default_title));
                mCoverSubtitle.setText(BrandCustUtils.getStringId(mIsHuaweiBrand ? R.string
                        .huawei_selected_default_subtitle
                        : R.string.honor_selected_default_subtitle));
            }

            // Set on every update after the content is filled, so the entry becomes clickable only
            // after its first update.
            mRoot.setOnClickListener(this);
            invalidate();
        }
    }

    @Override
    public void setModel(SelectedPhotosModel model) {
        mModel = model;
    }

    /**
     * Index 0 is used as the portrait cover and index 1 as the landscape one. A null portrait
     * cover leaves the image unchanged. A portrait cover alone is applied only when forced. With
     * both covers, tablets and full-display devices always get the landscape one, and other
     * devices pick by isPortFeel.
     */
    private void setCoverImageBitmap(boolean isForceUpdate) {
        Bitmap[] allCover = mModel.getCovers();
        Bitmap portImageBitmap = allCover[0];
        Bitmap landImageBitmap = allCover[1];
        if (portImageBitmap != null) {
            if (landImageBitmap == null) {
                if (isForceUpdate) {
                    GalleryLog.debug(TAG, "setCoverImageBitmap() only have one cover");
                    mCover.setImageBitmap(portImageBitmap);
                } else {
                    GalleryLog.debug(TAG, "setCoverImageBitmap() mCover has not update");
                }
                return;
            }
            if (ProductShape.isTablet() || ProductShape.isFullDisplay()) {
                mCover.setImageBitmap(landImageBitmap);
            } else if (LayoutHelper.isPortFeel()) {
                mCover.setImageBitmap(portImageBitmap);
            } else {
                mCover.setImageBitmap(landImageBitmap);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientation is stored before setCoverWidthAndHeight runs, because the width branch
        // depends on it.
        mOrientation = newConfig.orientation;
        ProductShape.updateWindowSize(getContext());

        setPaddingForCover();
        setCoverWidthAndHeight();
        // Not forced, so a single-cover model keeps its current image across configuration
        // changes.
        if (mModel != null && mModel.isContentReady()) {
            setCoverImageBitmap(false);
        }
    }

    @Override
    public void onNavigationBarChanged(boolean isNavigationBarExist, int navigationBarHeight) {
        mNavigationBarHeight = navigationBarHeight;
        setCoverWidthAndHeight();
    }

    @Override
    public void setClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClickListener();
        }
    }

    /**
     * Portrait, full display, multi-window or PC mode uses the window width, minus the right
     * cutout in multi-window. Otherwise the width is the screen height minus the navigation bar
     * and 16dp, minus the notch on notch devices not in portrait. For example, 1080 - 126 - 48
     * (16dp at density 3) gives 906. The height always comes from the select_photo_height
     * dimension.
     */
    final void setCoverWidthAndHeight() {
        int coverWidth = 0;
        int notchAttachWidth;
        boolean isMultiWindowEnabled = MultiWindowStatusHolder.isInMultiWindowMode();
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT || ProductShape.isFullDisplay() ||
                isMultiWindowEnabled || ProductShape.isPcMode(getContext())) {
            coverWidth = LayoutHelper.getWindowWidth(getContext());
            notchAttachWidth =
                    MultiWindowStatusHolder.isInMultiWindowMode() ? NotchScreenManager
                            .getInstance().getRightCutOutSize() : 0;
            coverWidth -= notchAttachWidth;
        } else {
            int height = GalleryUtils.getHeightPixels() - mNavigationBarHeight
                    - GalleryUtils.dpToPixel(DISCOVER_ITEM_SIDE_WIDTH_LAND);
            if (ProductShape.isNotchProduct() && !LayoutHelper.isPort()) {
                notchAttachWidth = UIUtils.getHeadAttachHeight(mContext);
                height -= notchAttachWidth;
            }
            coverWidth = height;
        }
        final int coverHeight =
                mContext.getResources().getDimensionPixelSize(R.dimen.select_photo_height);

        // mCover is null until initView runs, and the multi-window callback can arrive before
        // that.
        if (mCover != null) {
            ViewGroup.LayoutParams lp = mCover.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = null;
            if (lp instanceof RelativeLayout.LayoutParams) {
                layoutParams = (RelativeLayout.LayoutParams) lp;
            }
            // Only RelativeLayout params get the new size; any other params leave the cover as it
            // is.
            if (layoutParams != null) {
                layoutParams.width = coverWidth;
                layoutParams.height = coverHeight;
                mCover.setLayoutParams(layoutParams);
            }
        }
        GalleryLog.debug(TAG, "update image size to (" + coverWidth + "x" + coverHeight + ")");
        invalidate();
    }

    /**
     * Separate from View.OnClickListener: a no-argument callback, which SelectedPhotos implements
     * to open the selected-photos page.
     */
    public interface OnClickListener {
        void onClickListener();
    }
}
