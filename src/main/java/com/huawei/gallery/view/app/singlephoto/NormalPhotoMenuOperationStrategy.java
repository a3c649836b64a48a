/*
 * Works out which single-photo action bar entries are enabled for the current item, and whether
 * the favorite entry shows "favorite" or "not favorite". updateMenuOperations does nothing when
 * the item or bar state is null. Otherwise it sets the favorite entry, applies the item's
 * supported-operations mask through MenuEnableCtrller, and then sets individual entries one by
 * one. For local images and videos the favorite state is read on the activity's thread pool and
 * applied later on the main thread. mFavoriteItem is shared between calls, so only the most recent
 * item's result is applied.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.app.Activity;
import android.text.TextUtils;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.IImage;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.data.image.UriImage;
import com.android.gallery3d.data.video.IVideo;
import com.android.gallery3d.data.video.LocalVideo;
import com.android.gallery3d.ui.CustomChooserHelper;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.menu.MenuEnableCtrller;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.photomore.PhotoMoreUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.util.SystemPropertiesManager;

import java.util.Map;

public class NormalPhotoMenuOperationStrategy implements MenuOperationStrategy {
    private static final String TAG = LogTags.getAppTag("NormalBrowserMenuOperationStrategy");
    /**
     * Package-private. The pool callback reads it again to check that the activity still exists
     * before touching the menu.
     */
    Activity mActivity;
    // The item whose favorite entry was asked for last; a pool result for an earlier item is
    // dropped.
    private MediaItem mFavoriteItem;

    public NormalPhotoMenuOperationStrategy(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void updateMenuOperations(ActionBarStateBase actionBarStateBase,
            MediaItem currentPhoto, final Map<Path, Action> actionMap) {
        GalleryLog.debug(TAG, "updateMenuOperations, currentPhoto " + currentPhoto);
        // Returns before traceBegin, so an early exit needs no traceEnd. No statement between the
        // trace calls returns, so the pair stays balanced unless something throws.
        if (currentPhoto == null || actionBarStateBase == null) {
            return;
        }
        TraceControllerUtils.traceBegin("NormalBrowserMenuOperationStrategy.updateMenuOperations");
        // Settings is disabled only for UriImage items; every other type of item gets it enabled.
        actionBarStateBase.setActionEnable(
                !(currentPhoto instanceof UriImage), Action.ACTION_ID_SETTINGS);

        // Runs before the supported-operation pass. For local images and videos the favorite entry
        // is read on a pool thread and updated later, on the main thread.
        processFavoriteAction(actionBarStateBase, currentPhoto, actionMap);

        final long supported = currentPhoto.getSupportedOperations();

        // The calls below this mask pass set their actions explicitly. Adding a per-item rule
        // above this line would put it ahead of the mask pass instead.
        MenuEnableCtrller.updateMenuOperation(actionBarStateBase, supported);

        boolean isVideo = currentPhoto instanceof IVideo;

        // For a video, all three checks must hold: the Chinese-version flag, the video-template
        // system property and an existing template. For an image, a picture editor must be
        // available and bit 0x200 must be set in the supported mask.
        actionBarStateBase.setActionEnable(isVideo ? (
                (GalleryUtils.IS_CHINESE_VERSION
                        && SystemPropertiesManager.getInstance().isSupportVideoTemplate()
                        && CustomChooserHelper.isExistDjTemplate())) :
                ((GalleryUtils.hasMoreEditorForPic(mActivity)) && (supported & 0x200L) != 0),
                Action.ACTION_ID_MORE_EDIT);

        // Only videos force slideshow off. For images, slideshow stays as the mask pass left it.
        if (isVideo) {
            actionBarStateBase.setActionEnable(false, Action.ACTION_ID_SLIDESHOW);
        }

        // Both save-as entries share one condition: the item is an IImage, can export to GIF or
        // video, and is a live photo.
        boolean isMotionAndSupportGifOrVideo = (currentPhoto instanceof IImage) &&
                ((IImage) currentPhoto).supportExportGifOrVideo() && PhotoMoreUtils.isLivePhoto(currentPhoto);
        actionBarStateBase.setActionEnable(isMotionAndSupportGifOrVideo, Action.ACTION_ID_SAVE_AS_GIF);
        actionBarStateBase.setActionEnable(isMotionAndSupportGifOrVideo, Action.ACTION_ID_SAVE_AS_VIDEO);

        // Backup needs bit 4 in the mask and a non-empty file path. When photo share is
        // unsupported, this entry is left untouched rather than disabled.
        if (PhotoShareUtils.isSupportPhotoShare()) {
            actionBarStateBase.setActionEnable(((supported & 4L) != 0)
                    && (!TextUtils.isEmpty(currentPhoto.getFilePath())), Action.ACTION_ID_PHOTOSHARE_BACKUP);
        }
        // The people-cluster subclass sets this entry again after this method returns.
        actionBarStateBase.setActionEnable(false, Action.ACTION_ID_PHOTOSHARE_NOT_THIS_PERSON);

        actionBarStateBase.setActionEnable(false, Action.ACTION_ID_PHOTOSHARE_MOVE);

        if (VideoWallpaper.isMediaItemQualified(currentPhoto)) {
            actionBarStateBase.setActionEnable(true, Action.ACTION_ID_SET_DESKTOP_WALLPAPER);
        } else {
            actionBarStateBase.setActionEnable(false, Action.ACTION_ID_SET_DESKTOP_WALLPAPER);
        }
        TraceControllerUtils.traceEnd();
    }

    /**
     * Swaps the favorite entry to match the item's state. The first argument is the entry that
     * fits the state. The second is the id of the action passed in, or the opposite favorite id
     * when none is given. For example, a favorite item with no mapped action gives
     * changeAction(NOT_MYFAVORITE, MYFAVORITE).
     */
    final void updateFavoriteAction(ActionBarStateBase actionBarStateBase, boolean isMyFavorite,
            Action action) {
        if (isMyFavorite) {
            actionBarStateBase.changeAction(Action.ACTION_ID_NOT_MYFAVORITE,
                    action != null ? action.id : Action.ACTION_ID_MYFAVORITE);
        } else {
            actionBarStateBase.changeAction(Action.ACTION_ID_MYFAVORITE,
                    action != null ? action.id : Action.ACTION_ID_NOT_MYFAVORITE);
        }
    }

    private void processFavoriteAction(final ActionBarStateBase actionBarStateBase,
            final MediaItem item, final Map<Path, Action> actionMap) {
        // Null when the map has no entry for this path; updateFavoriteAction then falls back to
        // the opposite favorite id.
        final Action action = actionMap.get(item.getPath());
        // Set before branching, so a result still pending for an earlier item fails the identity
        // check in the pool callback and is dropped.
        mFavoriteItem = item;
        if ((item instanceof LocalImage) || (item instanceof LocalVideo)) {
            // Without an AbstractGalleryActivity there is no thread pool, so a local item's
            // favorite entry is not updated at all.
            if (!(mActivity instanceof AbstractGalleryActivity)) {
                GalleryLog.debug(TAG, "mActivity is null");
                return;
            }

            ThreadPool threadPool = ((AbstractGalleryActivity) mActivity).getThreadPool();
            threadPool.submit(new BaseJob<Boolean>() {
                @Override
                public Boolean run(ThreadPool.JobContext jc) {
                    // Reading the favorite state happens here on the pool thread, off the main
                    // thread.
                    boolean isMyFavorite = item.isMyFavorite();

                    // The menu is changed on the main thread. The activity may be destroyed, or a
                    // later photo shown, before then; the update is skipped then.
                    mActivity.runOnUiThread(() -> {
                        if (null != NormalPhotoMenuOperationStrategy.this.mActivity
                                && !NormalPhotoMenuOperationStrategy.this.mActivity.isDestroyed()
                                && item == mFavoriteItem) {
                            updateFavoriteAction(actionBarStateBase, isMyFavorite, action);
                        }
                    });
                    // Only signals that the job finished; the favorite state reaches the menu
                    // through the posted runnable, not this return value.
                    return true;
                }

                @Override
                public String workContent() {
                    return "single photo update favorite";
                }
            });

        } else {
            // Other item types are read straight away on the caller's thread, and the menu updates
            // before the mask pass runs.
            updateFavoriteAction(actionBarStateBase, item.isMyFavorite(), action);
        }
    }
}
