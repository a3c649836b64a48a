package com.huawei.gallery.view.app.singlephoto;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.gallery3d.anim.Animation;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.UriImage;
import com.android.gallery3d.ui.FastDeleteHelper;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.feature.editor.EditParams;
import com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.commonutils.DeleteMsgUtil;
import com.huawei.gallery.util.commonutils.MathUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.ui.PhotoBrowsePaperAdapter;
import com.huawei.gallery.view.ui.PhotoBrowseView;
import com.huawei.gallery.view.ui.ScaleCalculator;
import com.huawei.photos.R;

/**
 * the helper of photo browser.
 *
 */
public class PhotoBrowserHelper {
    private static final String TAG = LogTags.getAppTag("PhotoBrowserHelper");

    /**
     * int : fail to load image toast
     */
    private static final int FAIL_TO_LOAD_IMAGE_TOAST = R.string.fail_to_load_image_Toast;

    private PhotoBrowserHelper() {
    }

    /**
     * {@code DismissAlphaAnimation} Description: This Animation is for dismiss alpha animation.
     */
    public static class DismissAlphaAnimation extends Animation {
        private final float mStartAlpha;
        private final float mEndAlpha;
        private float mCurrentAlpha;

        /**
         * the constructor of DismissAlphaAnimation
         * @param startAlpha the start alpha of Animation
         * @param endAlpha the end alpha of Animation
         */
        public DismissAlphaAnimation(float startAlpha, float endAlpha) {
            mStartAlpha = startAlpha;
            mEndAlpha = endAlpha;
            mCurrentAlpha = mStartAlpha;
        }

        /**
         * calculate transition value each frame for animation
         * @param progress the progress value
         */
        @Override
        protected void onCalculate(float progress) {
            // Linear interpolation, then clamped to [0, 1] so the alpha stays valid for any start,
            // end or progress. Example: start 1.0, end 0.0, progress 0.25 gives 0.75.
            mCurrentAlpha = mStartAlpha + (mEndAlpha - mStartAlpha) * progress;
            mCurrentAlpha = Utils.clamp(mCurrentAlpha, 0.0F, 1.0F);
        }

        /**
         * get the value of alpha
         * @return the value of alpha
         */
        public float getAlpha() {
            return mCurrentAlpha;
        }
    }

    /**
     * get MediaItem
     * @param data the data of intent
     * @param current the current path of photo browser
     * @param context the context of photo browser
     * @return the Media Item of current browser
     */
    public static MediaItem getMediaItem(Bundle data, Path current, AbstractGalleryActivity context) {
        MediaItem item = null;
        // Missing data or context returns null at once, with no toast and no trace end.
        if (data == null || context == null) {
            return item;
        }
        if (current != null) {
            item = context.getDataManager().getMediaObject(current)
                .filter(obj -> obj instanceof MediaItem)
                .map(obj -> (MediaItem) obj)
                .orElse(null);
        }

        // This failure path shows the load-failure toast and ends the trace, then returns null.
        if (item == null) {
            final int toastTipResId = FAIL_TO_LOAD_IMAGE_TOAST;
            ContextedUtils.showToastQuickly(context, toastTipResId, Toast.LENGTH_LONG);
            TraceControllerUtils.traceEnd();
            return item;
        }

        // The destination directory is set only when the extra is present. The meetime flag is
        // always written, and is false when the key is absent.
        if (item instanceof UriImage) {
            String destinationPath = data.getString("destination-file-path");
            UriImage uriImage = (UriImage) item;
            if (null != destinationPath) {
                uriImage.setDestinationDirectory(destinationPath);
            }
            uriImage.setIsFromMeetime(data.getBoolean(
                    "view_from_meetime", false));
        }
        return item;
    }

    /**
     * get EditParams
     * @param paperAdapter the paperAdapter of photo browser
     * @param index the current index of photo browser
     * @param item the MediaItem of current picture
     * @return the EditParams
     */
    public static EditParams getEditParams(PhotoBrowsePaperAdapter paperAdapter, int index, MediaItem item) {
        // A default EditParams is returned when the adapter or item is null. Otherwise index must
        // address an existing page in paperAdapter.
        if (paperAdapter == null || item == null) {
            return new EditParams();
        }

        PhotoBrowseView photoView = paperAdapter.get(index).getPhotoView();
        float fingerSweepAngle = photoView.getTotalSweepAngle();
        int fingerRotateAngle = MathUtils.getPositiveRotateAngle(fingerSweepAngle);
        GalleryLog.info(TAG, "when file " + LogUtils.garbleFileName(item.getDisplayName())
                + " enter edit,the fingers has rotate：" + fingerSweepAngle
                + "°，equals:" + fingerRotateAngle + "°");
        Rect rect = photoView.getDrawRect();
        return new EditParams().setFingerRotateAngle(fingerRotateAngle)
            .setFirstEnterEdit(true).setSourceRect(rect);
    }

    /**
     * get target scale
     * @param newDegree the Degree of current picture
     * @param oldDegree the range Degree of back picture
     * @param backScale the scale of back picture
     * @param targetScaleParams the params of adapter to target
     * @return the target scale of picture
     */
    public static float getTargetScale(int newDegree, int oldDegree, float backScale,
        AdaptiveTargetScaleParams targetScaleParams) {
        GalleryLog.info(TAG, "before image recover, the rotation is：" + oldDegree
            + "; the target rotation is：" + newDegree);

        float newScale = PhotoBrowserHelper.calculateAdaptiveTargetScale(targetScaleParams);
        // A larger back scale is kept only when the rotation is unchanged, so the result is never
        // below the fitted scale. Example: fitted 1.0, back 2.5, same degree gives 2.5; a
        // different degree gives 1.0.
        if (oldDegree == newDegree && backScale > newScale) {
            newScale = backScale;
        }
        GalleryLog.info(TAG, "prepare recover, scale from：" + backScale
            + "; the target scale：" + newScale);
        return newScale;
    }

    /**
     * {@code AdaptiveTargetScaleParams} is params of adapter target.
     */
    public static class AdaptiveTargetScaleParams {
        private final float windowWidth;
        private final float windowHeight;
        private final float imageWidth;
        private final float imageHeight;
        private final int targetDegree;

        /**
         * the constructor of AdaptiveTargetScaleParams.
         * @param windowWidth the width of window
         * @param windowHeight the height of window
         * @param imageWidth the width of image
         * @param imageHeight the height of image
         * @param targetDegree the target degree
         */
        public AdaptiveTargetScaleParams(float windowWidth, float windowHeight, float imageWidth,
            float imageHeight, int targetDegree) {
            this.windowWidth = windowWidth;
            this.windowHeight = windowHeight;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.targetDegree = targetDegree;
        }

    }

    /**
     * calculate adaptive target scale
     * @param params the params calculate scale
     * @return the result scale needed
     */
    public static float calculateAdaptiveTargetScale(AdaptiveTargetScaleParams params) {
        // In landscape the window and image dimensions are both swapped, so each width stays
        // paired with its height.
        return ScaleCalculator.calculateScale(
            LayoutHelper.isPort() ? params.windowWidth : params.windowHeight,
            LayoutHelper.isPort() ? params.windowHeight : params.windowWidth,
            LayoutHelper.isPort() ? params.imageWidth : params.imageHeight,
            LayoutHelper.isPort() ? params.imageHeight : params.imageWidth, params.targetDegree);
    }

    /**
     * get the rotation of media item display
     * @param globalRotation the rotation
     * @param mediaItem the MediaItem of current browser
     * @return the degree needed
     */
    public static int getDisplayRotation(int globalRotation, MediaItem mediaItem) {
        if (mediaItem == null) {
            return 0;
        }
        // The result is in [0, 360). Example: 270 + 180 = 450 gives 90; -90 + 0 gives -90, which
        // becomes 270.
        int displayRotation = (globalRotation + mediaItem.getRotation()) % 360;
        if (displayRotation < 0) {
            displayRotation += 360;
        }
        GalleryLog.debug(TAG, "item displayName: " + mediaItem.getDisplayName()
                + ", display rotation: " + displayRotation);
        return displayRotation;
    }

    /**
     * get the value of rotation calculate result equal 90 or 270
     * @param defaultRotation the default rotation
     * @param photoViewRotation the rotation of photo
     * @return the rotation whose result equal 90 or 270
     */
    public static boolean isRotationEqual90Or270(float defaultRotation, int photoViewRotation) {
        // The remainder can be negative, so abs also matches -90 and -270. The cast truncates
        // defaultRotation, so 89.9 becomes 89 and does not match.
        int rotation = ((int) defaultRotation + photoViewRotation) % 360;
        return Math.abs(rotation) == 90 || Math.abs(rotation) == 270;
    }

    /**
     *  Calculate offset rotation according to direction of window rotation
     * @param browser the current browser
     * @return the degree needed
     */
    public static int calculateOffsetRotation(AbsPhotoBrowser browser) {
        WindowFakeAnimHelper windowFakeAnimHelper = browser.getWindowFakeAnimHelper();
        WindowFakeAnimHelper.RotateDirection rotateDirection = windowFakeAnimHelper.judgeRotateDirection();
        int offsetRotation = 0;
        // Any other direction gives an offset of 0.
        switch (rotateDirection) {
            case V_TO_H_BY_COUNTERCLOCKWISE:
            case H_TO_V_BY_COUNTERCLOCKWISE:
                offsetRotation = -90;
                break;
            case V_TO_H_BY_CLOCKWISE:
            case H_TO_V_BY_CLOCKWISE:
                offsetRotation = 90;
                break;
            default:
                break;
        }
        return offsetRotation;
    }

    /**
     * is intercept action item click for current photo
     * @param action the action of item
     * @param context the context
     * @param current the current MediaItem
     * @param isImage if is image
     * @return the value of using to intercept
     */
    public static boolean isInterceptActionItemClickForCurrentPhoto(
        Action action, AbstractGalleryActivity context, MediaItem current, boolean isImage) {
        boolean interceptAction = false;
        boolean isBackAction = action == Action.BACK || action == Action.BROWSER_BACK;
        // Back actions and non-image items are never intercepted.
        if (isImage && !isBackAction) {
            // fast delete but Item is not BurstCover do action model
            if (action == Action.DEL
                && FastDeleteHelper.isSupportFastDelete(context) && current != null
                && !current.isBurstCover()) {
                interceptAction = false;
            } else if (isActionAllowClickThumbNail(action) && current != null
                && System.currentTimeMillis() - current.getDateInMs() > 30000) {
                GalleryLog.debug(TAG, "allow to click thumbNail : " + action);
                interceptAction = false;
            } else {
                // The toast depends on this check, but the action is intercepted either way.
                if (GalleryUtils.isSeeToViewSolution()) {
                    ContextedUtils.showToastQuickly(context, R.string.loading_image, Toast.LENGTH_SHORT);
                }
                interceptAction = true;
                GalleryLog.debug(TAG, "not allow click action for cache thumb");
            }
        }
        return interceptAction;
    }

    /**
     * is allow click thumb nail
     * @param action the action of current browser
     * @return true if allow click thumb nail
     */
    public static boolean isActionAllowClickThumbNail(Action action) {
        return action == Action.RECYCLE_RECOVERY ||
                action == Action.RECYCLE_DELETE || action == Action.DEL;
    }

    /**
     * get delete title
     * @param item the mediaItem of current browser
     * @param context the aosActivity of current browser
     * @param mediaSet the mediaSet of current path
     * @return the delete title string
     */
    static String getDeleteTitle(MediaItem item, AbstractGalleryActivity context, MediaSet mediaSet) {
        // Partner data always uses the singular title (quantity 1), whatever the media set holds.
        if (HwPartnerStorageManager.getInstance().isHwPartnerData(item)) {
            return context.getResources().getQuantityString(R.plurals.delete_selection, 1);
        }
        return DeleteMsgUtil.getDeleteTitle(context.getResources(), mediaSet);
    }

    /**
     * get target draw rect of selected picture
     * @param rootView the root view
     * @param selectedPictureView the selected picture view
     * @return the draw rect
     */
    public static Rect getTargetRect(View rootView, PhotoBrowseView selectedPictureView) {
        float scale = calculateAdaptiveTargetScale(
                new AdaptiveTargetScaleParams(rootView.getWidth(), rootView.getHeight(),
                        selectedPictureView.sourceWidth(), selectedPictureView.sourceHeight(), 0));
        // Left stays 0 when the scaled source is at least as wide as the root. Example: root 1080x2340,
        // source 540x1170 at scale 2 gives the rect (0, 0, 1080, 2340).
        int Left = 0;
        if (selectedPictureView.sourceWidth() * scale < rootView.getWidth()) {
            Left = (int) (rootView.getWidth() - selectedPictureView.sourceWidth() * scale) / 2;
        }
        Rect rect = new Rect();
        rect.set(
                Left,
                (int) (rootView.getHeight() - selectedPictureView.sourceHeight() * scale) / 2,
                (int) (selectedPictureView.sourceWidth() * scale) + Left,
                (int) ((rootView.getHeight() - selectedPictureView.sourceHeight() * scale) / 2.0F
                        + selectedPictureView.sourceHeight() * scale));
        return rect;
    }

    /**
     * the test item scene: hilink print the hilink intent target rect
     * @param dstRect the destination rect of thumb
     * @return the target rect
     */
    public static Rect getTargetRectForHiLinkPrint(Rect dstRect) {
        // A zero-size rect at the centre of dstRect.
        return new Rect(dstRect.centerX(), dstRect.centerY(), dstRect.centerX(), dstRect.centerY());
    }
}
