/*
 * Static helpers that keep the detail action bar in step with the photo being shown. One enables
 * or disables the add-comment and edit-comment actions from the photo's comment info and the
 * plugin buttons. The other gives the extra buttons a shared click listener, fills the
 * getExtraButton4 slot with either an enter-gallery or a download button, and sets each button's
 * visibility. Both do nothing unless the bar is in DetailActionMode.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.image.GalleryHiddenImage;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.android.gallery3d.data.video.GalleryHiddenVideo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.DetailActionMode;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.app.plugin.PhotoFragmentPluginManager;
import com.huawei.gallery.data.CommentInfo;
import com.huawei.gallery.view.app.singlephoto.SinglePhotoBrowseFacade;
import com.huawei.photos.R;
import com.huawei.util.SystemPropertiesManager;

import java.util.Optional;

public class PhotoExtraButtonAndCommentHelper {
    private static final String TAG = "PhotoExtraButtonAndCommentHelper";

    private PhotoExtraButtonAndCommentHelper() {
    }

    /**
     * Acts only when the bar and the facade exist and the bar is in DetailActionMode. Both comment
     * actions end up disabled unless every input is present, the media type is not 4, neither
     * plugin button update returns true, the comment info supports EXIF and its file path equals
     * the item's path.
     */
    public static void updateMenuForUserComment(GalleryActionBar actionBar,
                                               SinglePhotoBrowseFacade singlePhotoBrowseFacade, PhotoFragmentPluginManager photoFragmentPluginManager,
                                               MediaItem currentMediaItem) {
        if (actionBar == null) {
            GalleryLog.warning(TAG, "updateMenuForUserComment actionBar is null");
            return;
        }
        if (singlePhotoBrowseFacade == null) {
            GalleryLog.warning(TAG, "updateMenuForUserComment singlePhotoBrowseFacade is null");
            return;
        }

        ActionBarStateBase currentState = actionBar.getCurrentMode();
        if (!(currentState instanceof DetailActionMode)) {
            return;
        }
        GalleryLog.debug(TAG, "updateMenuForUserComment ");

        CommentInfo commentInfo = singlePhotoBrowseFacade.getCommentInfo();
        // Toggled before the null checks below, so it happens even when the comment actions are
        // then disabled.
        singlePhotoBrowseFacade.toggleCommentView();

        if (commentInfo == null || currentMediaItem == null || photoFragmentPluginManager == null) {
            disableComment(currentState);
            GalleryLog.printDfxLog(TAG, "no commentInfo");
            return;
        }

        if (currentMediaItem.getMediaType() == 4) {
            disableComment(currentState);
            return;
        }

        DetailActionMode actionMode = (DetailActionMode)currentState;
        PhotoExtraButton extraButton1 = actionMode.getExtraButton();
        PhotoExtraButton extraButton2 = actionMode.getExtraButton1();
        // Both calls run even when the first returns true, so each plugin button is refreshed for
        // the current item; a true from either one disables commenting.
        boolean isHide1 = photoFragmentPluginManager.updatePhotoExtraButton(extraButton1, currentMediaItem);
        boolean isHide2 = photoFragmentPluginManager.updatePhotoExtraButton(extraButton2, currentMediaItem);
        boolean isHideExtraButton = isHide1 || isHide2;
        String currentMediaPath = currentMediaItem.getFilePath();

        // The path is null-checked before equals is called on it; a null path disables commenting.
        if (!isHideExtraButton && commentInfo.supportByExif() && currentMediaPath != null && currentMediaPath.equals(commentInfo.getFilePath())) {
            GalleryLog.printDfxLog(TAG, "commentInfo : " + commentInfo + " and filepath :" + currentMediaPath);

            // TextUtils.isEmpty treats null and empty content alike as no comment. With the
            // extended menu supported, exactly one action is enabled: empty content enables add
            // and disables edit, while content "nice" does the reverse. Without that support both
            // are disabled.
            boolean hasComment = !TextUtils.isEmpty(commentInfo.getContent());
            boolean isSupportExtendedMenu = SystemPropertiesManager.getInstance().isSupportExtendedMenu();

            currentState.setActionEnable(isSupportExtendedMenu && !hasComment, Action.ACTION_ID_ADD_COMMENT);
            currentState.setActionEnable(isSupportExtendedMenu && hasComment, Action.ACTION_ID_EDIT_COMMENT);
        } else {
            disableComment(currentState);
        }
    }

    private static void disableComment(ActionBarStateBase currentState) {
        currentState.setActionEnable(false, Action.ACTION_ID_ADD_COMMENT);
        currentState.setActionEnable(false, Action.ACTION_ID_EDIT_COMMENT);
    }

    /**
     * Returns empty and changes nothing when parameters or its bar is null, the bar is not in
     * DetailActionMode, or the file is not private. Otherwise it configures all the buttons and
     * returns the first extra button. The media item must be non-null when hasEnterGallery is
     * false, because generateExtraBtn reads it directly.
     */
    public static Optional<PhotoExtraButton> updateExtraButton(UpdateExtraButtonParameters parameters, boolean isPrivateFile,
                                                         boolean hasEnterGallery) {
        if (parameters == null || parameters.getGalleryActionBar() == null) {
            return Optional.empty();
        }

        ActionBarStateBase currentState = parameters.getGalleryActionBar().getCurrentMode();
        if (!(currentState instanceof DetailActionMode) || !isPrivateFile) {
            return Optional.empty();
        }

        DetailActionMode actionMode = (DetailActionMode)currentState;
        actionMode.setRightAction(Action.DETAIL);

        PhotoExtraButton extraButton1 = actionMode.getExtraButton();
        PhotoExtraButton extraButton2 = actionMode.getExtraButton1();
        PhotoExtraButton extraButton3 = actionMode.getExtraButton2();
        PhotoExtraButton extraButton4 = actionMode.getFovModeButton();

        extraButton1.setOnClickListener(parameters.getOnClickListener());
        extraButton2.setOnClickListener(parameters.getOnClickListener());
        extraButton3.setOnClickListener(parameters.getOnClickListener());
        extraButton4.setOnClickListener(parameters.getOnClickListener());

        // The getExtraButton4 slot shows the enter-gallery button here or, in the other branch,
        // the download button. In both cases it is hidden when the head icon is hidden.
        if (hasEnterGallery) {
            PhotoExtraButton extraButton5 = actionMode.getExtraButton4();
            extraButton5.setOnClickListener(parameters.getOnClickListener());
            extraButton5.setImageResource(R.drawable.ic_gallery_info_goto_gallery);
            CharSequence description = parameters.getContext().getResources().getString(R.string.enter_gallery);
            extraButton5.setContentDescription(description);
            extraButton5.setVisibility(actionMode.isHeadIconVisible() ? View.VISIBLE : View.GONE);
            extraButton5.updateButtonAmplifyLongPressDisplay();
        } else {
            generateExtraBtn(parameters.getContext(), parameters.getMediaItem(), actionMode, parameters.getOnClickListener());
        }

        // Runs after the slot above is set up; each check may also update its button through the
        // plugin manager.
        extraButton1.setVisibility(checkBtnVisibility(extraButton1, actionMode, parameters.getMediaItem(), parameters.getPluginManager()));
        extraButton2.setVisibility(checkBtnVisibility(extraButton2, actionMode, parameters.getMediaItem(), parameters.getPluginManager()));
        extraButton3.setVisibility(checkBtnVisibility(extraButton3, actionMode, parameters.getMediaItem(), parameters.getPluginManager()));
        extraButton4.setVisibility(checkBtnVisibility(extraButton4, actionMode, parameters.getMediaItem(), parameters.getPluginManager()));

        return Optional.of(extraButton1);
    }

    /**
     * Sets up the getExtraButton4 slot as a download button. If the head icon is hidden, the
     * button becomes GONE and keeps its old icon, description and listener. Otherwise it is
     * visible only when the operation bit 0x10000000 is set and the thumb type differs from the
     * not-downloaded value for the item's kind.
     */
    private static void generateExtraBtn(Context context, MediaItem mediaItem,
                                        DetailActionMode currentState, View.OnClickListener listener) {
        TraceControllerUtils.beginSection("PhotoBrowser.getSupportedOperations");
        long supportedOperatons = mediaItem.getSupportedOperations();
        TraceControllerUtils.endSection();

        PhotoExtraButton button = currentState.getExtraButton4();
        if (!currentState.isHeadIconVisible()) {
            button.setVisibility(View.GONE);
            return;
        }

        button.setImageResource(R.drawable.ic_public_download);
        button.setContentDescription(context.getResources().getString(R.string.photoshare_download_short));
        button.setOnClickListener(listener);

        // The "not downloaded" thumb type differs between photo share items and other items
        final boolean isPhotoShareMediaItem = mediaItem instanceof PhotoShareMediaItem;
        // Example: a PhotoShareMediaItem with thumb type 3 counts as downloaded and can show the
        // button, while any other item with thumb type 3 does not and hides it.
        final boolean isFileNotDownloaded = (isPhotoShareMediaItem) ? (mediaItem.getThumbType() == 1)
                                                                    : (mediaItem.getThumbType() == 3);
        final boolean hasDownloadOperation = (supportedOperatons & 0x10000000L) != 0;
        button.setVisibility((hasDownloadOperation && !isFileNotDownloaded) ? View.VISIBLE : View.GONE);
        button.updateButtonAmplifyLongPressDisplay();
    }

    /**
     * Returns VISIBLE only if the item is neither a hidden video nor a hidden image,
     * updatePhotoExtraButton returns true and the head icon is visible. The checks short-circuit,
     * so for hidden items the plugin manager is never called.
     */
    private static int checkBtnVisibility(PhotoExtraButton button, DetailActionMode actionMode,
                                          MediaItem mediaItem, PhotoFragmentPluginManager pluginManager) {
        return (!(mediaItem instanceof GalleryHiddenVideo) && !(mediaItem instanceof GalleryHiddenImage)
                && pluginManager.updatePhotoExtraButton(button, mediaItem) && actionMode.isHeadIconVisible()) ? View.VISIBLE : View.GONE;
    }
}
