/*
 * Builds the action-bar menu for a single-photo view. It picks one of several fixed action lists
 * based on the device and the kind of item, then adjusts each entry for the current item. It hands
 * the result to the action bar and lets a replaceable strategy finish inflation. init may replace
 * the default lists with a scene menu from GalleryMenu, so it must run before onInflateMenu to
 * have any effect. Visibility controllers blank actions at inflate time, while ability controllers
 * only disable actions later in updateMenuOperations, after the strategy has updated them.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu;

import android.app.Activity;

import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.UriImage;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.android.gallery3d.data.utils.CoverCacheUtils;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.data.video.PhotoShareVideo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.menu.AbilityController;
import com.huawei.gallery.actionbar.menu.GalleryMenu;
import com.huawei.gallery.actionbar.menu.Scene;
import com.huawei.gallery.actionbar.menu.VisibilityController;
import com.huawei.gallery.app.cuvahdrtrans.CuvaHdrTransSdkWapper;
import com.huawei.gallery.app.cuvahdrtrans.CuvaHdrTransUtils;
import com.huawei.gallery.app.picker.utils.AlbumCoverUtils;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager;
import com.huawei.gallery.view.app.singlephoto.MenuOperationStrategy;
import com.huawei.gallery.view.app.singlephoto.NormalPhotoMenuOperationStrategy;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowserFavoriteParams;
import com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor.MenuStyleParams;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.util.HashMap;
import java.util.Map;

public class PhotoMenuHelper {
    private static final String TAG = "PhotoMenuHelper";
    /**
     * Cap passed to setMenu as the shown-action count for hw partner items; with the 14-entry
     * mHwPartnerMenu, min(4, 14) gives 4.
     */
    private static final int HWPARTNER_MENU_COUNT = 4;
    /**
     * Starts as the normal strategy from the constructor; setStrategy may replace it or set it to
     * null, and then the inflate and update steps skip it.
     */
    private MenuOperationStrategy mStrategy;
    Activity mActivity;

    public PhotoMenuHelper(Activity mActivity) {
        this.mActivity = mActivity;
        mStrategy = new NormalPhotoMenuOperationStrategy(mActivity);
    }

    /**
     * Chosen once, at construction, from the product check. The HMW list drops EDIT and MORE_EDIT
     * and adds ACCUSATION, giving 24 entries against 25. init overwrites this field with the scene
     * menu.
     */
    private Action[] mDefaultMenu =
            SystemPropertiesManager.getInstance().isHMWProduct() ?
                    new Action[] { Action.SHARE, Action.NOT_MYFAVORITE, Action.DEL, Action.MOVE,
                            Action.COPY, Action.COPY_TO_CLIPBOARD, Action.ADD_COMMENT, Action.EDIT_COMMENT, Action.HIDDEN, Action.SLIDESHOW,
                            Action.SAVE_AS_GIF, Action.SAVE_AS_VIDEO, Action.PRINT, Action.RENAME, Action.MULTI_SCREEN,
                            Action.SETAS, Action.ROTATE_LEFT, Action.SEE_CONTENT_INFO,
                            Action.PHOTOSHARE_NOT_THIS_PERSON, Action.PHOTOSHARE_MOVE, Action.ACCUSATION,
                            Action.SET_DESKTOP_WALLPAPER, Action.SET_AS_ALBUM_COVER, Action.CONVERT_VIDEO_FORMAT }
                    :
                    new Action[] { Action.SHARE, Action.NOT_MYFAVORITE, Action.EDIT, Action.DEL, Action.MOVE,
                            Action.COPY, Action.COPY_TO_CLIPBOARD, Action.ADD_COMMENT, Action.EDIT_COMMENT, Action.HIDDEN, Action.MORE_EDIT, Action.SLIDESHOW,
                            Action.SAVE_AS_GIF, Action.SAVE_AS_VIDEO, Action.PRINT, Action.RENAME, Action.MULTI_SCREEN,
                            Action.SETAS, Action.ROTATE_LEFT, Action.SEE_CONTENT_INFO,
                            Action.PHOTOSHARE_NOT_THIS_PERSON, Action.PHOTOSHARE_MOVE, Action.SET_DESKTOP_WALLPAPER,
                            Action.SET_AS_ALBUM_COVER, Action.CONVERT_VIDEO_FORMAT
                    };

    private Action[] mDefaultPcModeMenu = {
            Action.SHARE, Action.NOT_MYFAVORITE, Action.EDIT, Action.DEL,
            Action.ADD_COMMENT, Action.EDIT_COMMENT, Action.MORE_EDIT, Action.RANGE_MEASURE,
            Action.SLIDESHOW, Action.SAVE_AS_GIF, Action.SAVE_AS_VIDEO, Action.PRINT, Action.RENAME,
            Action.MULTI_SCREEN, Action.ROTATE_LEFT, Action.SHOW_ON_MAP, Action.SEE_CONTENT_INFO
    };

    private Action[] mHwPartnerMenu = {
            Action.SHARE, Action.EDIT, Action.DEL, Action.ADD_COMMENT, Action.EDIT_COMMENT,
            Action.SLIDESHOW, Action.SAVE_AS_GIF,
            Action.SAVE_AS_VIDEO, Action.PRINT, Action.RENAME, Action.MULTI_SCREEN, Action.SETAS,
            Action.ROTATE_LEFT, Action.SHOW_ON_MAP
    };

    private Action[] mSecurityCameraMenu = {
            Action.SHARE, Action.NOT_MYFAVORITE, Action.EDIT, Action.DEL,
            Action.ADD_COMMENT, Action.EDIT_COMMENT, Action.MORE_EDIT,
            Action.SETAS, Action.ROTATE_LEFT, Action.SEE_CONTENT_INFO
    };

    private Action[] mDefaultTvPhotoMenu = {
            Action.TV_SLIDESHOW, Action.SHARE, Action.NOT_MYFAVORITE, Action.TV_ROTATE,
            Action.DEL, Action.DETAIL
    };

    private Action[] mDefaultTvVideoMenu = {
            Action.TV_SLIDESHOW, Action.SHARE, Action.NOT_MYFAVORITE, Action.DEL, Action.DETAIL
    };

    private Action[] mDefaultTvShareMenu = {
            Action.TV_SLIDESHOW, Action.SHARE, Action.PHOTOSHARE_DELETE, Action.DETAIL,
            Action.PHOTOSHARE_DOWNLOAD
    };

    private Action[] mTvDistributeShareMenu = {
            Action.TV_SLIDESHOW, Action.DETAIL, Action.SAVE_TO_LOCAL
    };

    /**
     * Used for preview-only mode, so the action bar receives no actions.
     */
    private Action[] mEmptyMenu = new Action[] { };

    /**
     * Any action mapped here becomes NONE in onInflateMenu when isVisible returns false. The
     * SLIDESHOW lambda reads mActivity when it is called, so it sees the activity the constructor
     * stored even though this initializer runs before the constructor body.
     */
    private Map<Action, VisibilityController> mVisibilityControllers =
            new HashMap<Action, VisibilityController>() {
                {
                    put(Action.SLIDESHOW, item ->
                            SystemPropertiesManager.getInstance().isSupportSlideShow()
                                    || ProductShape.isPcMode(mActivity));
                }
            };

    /**
     * Applied in updateMenuOperations; SHARE is disabled only for a UriImage on a home-vision
     * device.
     */
    private Map<Action, AbilityController> mAbilityControllers =
            new HashMap<Action, AbilityController>() {
                {
                    put(Action.SHARE, item -> {
                        return !(item instanceof UriImage) || !ProductShape.isHomeVision();
                    });
                }
            };

    /**
     * A null action or controller is ignored. An existing controller for the same action is
     * replaced, with a debug log.
     */
    public void addVisibilityController(Action action, VisibilityController controller) {
        if (action != null && controller != null) {
            if (mVisibilityControllers.containsKey(action)) {
                GalleryLog.debug(TAG, "already has VisibilityController for " + action);
            }
            mVisibilityControllers.put(action, controller);
        }
    }

    public void setStrategy(MenuOperationStrategy strategy) {
        mStrategy = strategy;
    }

    public void init(String scene, MediaSet mediaSet) {
        if (scene == null) {
            GalleryLog.warning(TAG, "init scene is null");
            return;
        }
        if (mediaSet == null) {
            GalleryLog.warning(TAG, "init mediaSet is null");
            return;
        }
        Scene galleryScene = Scene.valueOf(scene);
        if (galleryScene == Scene.SHARED) {
            JsonObject object = new JsonObject();
            object.addProperty("IsFamilyShare", Boolean.valueOf(mediaSet.getAlbumType() == 7));
            ReportToBigDataUtils.report(92, object.toString());
        }
        // The one scene array is assigned to the default, TV photo and TV video fields.
        // onInflateMenu edits only a copy, so inflation leaves this shared array unchanged.
        final Action[] menu = GalleryMenu.getInstance().getPhotoMenu(galleryScene);
        mDefaultMenu = menu;
        mDefaultTvPhotoMenu = menu;
        mDefaultTvVideoMenu = menu;
        // The PC list is replaced only if PC mode holds at init time; otherwise the built-in PC
        // list stays.
        if (ProductShape.isPcMode(mActivity)) {
            mDefaultPcModeMenu = mDefaultMenu;
        }
    }

    public void onInflateMenu(ActionBarStateBase actionBarState, MediaSet mediaSet,
            MediaItem mediaItem,
            MenuStyleParams params, PhotoBrowserFavoriteParams favoriteParams) {
        // Returns without touching the action bar when any argument is missing.
        if (!isValidState(actionBarState, mediaItem, params, favoriteParams)) {
            return;
        }
        boolean pcMode = ProductShape.isPcMode(mActivity);
        Action[] menuActions;
        int maxShownActions;
        // Branches are checked in priority order: secure album, hw partner data, home vision,
        // preview-only, then default. For example, a secure-album item on a home-vision device
        // still gets mSecurityCameraMenu, with 5 of its 10 actions shown.
        if (params.isSecureAlbum()) {
            menuActions = mSecurityCameraMenu;
            maxShownActions = Math.min(5, menuActions.length);
        } else if (HwPartnerStorageManager.getInstance().isHwPartnerData(mediaItem)) {
            menuActions = mHwPartnerMenu;
            maxShownActions = Math.min(HWPARTNER_MENU_COUNT, menuActions.length);
        } else if (ProductShape.isHomeVision()) {
            menuActions = getHomeVersionMenu(mediaSet, mediaItem);
            maxShownActions = Math.min(6, menuActions.length);
        } else if (params.isOnlyPreview()) {
            menuActions = mEmptyMenu;
            maxShownActions = 0;
        } else {
            // Before init, the non-PC, non-HMW default list has 25 entries, so min(5, 25) gives 5.
            // After init, the count follows the scene array's length, capped at 5.
            maxShownActions = Math.min(5, pcMode ? mDefaultPcModeMenu.length : mDefaultMenu.length);
            menuActions = pcMode ? mDefaultPcModeMenu : mDefaultMenu;
        }

        int len = menuActions.length;
        // Copied so the per-item substitutions below never alter the shared menu arrays.
        Action[] actions = new Action[len];
        System.arraycopy(menuActions, 0, actions, 0, len);
        for (int i = 0; i < len; i++) {
            // Hidden actions become NONE first, so the later substitutions skip them; a hidden
            // favorite slot stays NONE.
            if (mVisibilityControllers.containsKey(actions[i]) &&
                    !mVisibilityControllers.get(actions[i]).isVisible(mediaItem)) {
                actions[i] = Action.NONE;
            }
            // The user's recorded favorite choice for this path, if any, replaces either favorite
            // action, so the slot shows that state rather than the list's default.
            Action favoriteAction = favoriteParams.getFavoriteMenuUserOperationMap()
                    .get(mediaItem.getPath());
            if (favoriteAction != null
                    && (actions[i] == Action.MYFAVORITE || actions[i] == Action.NOT_MYFAVORITE)) {
                actions[i] = favoriteAction;
            }
            // Resolves to set, cancel or NONE for this item and album.
            if (actions[i] == Action.SET_AS_ALBUM_COVER) {
                actions[i] = setAlbumCoverAction(mediaSet, mediaItem, params.isSupportChangeAlbumCover());
            }
            if (actions[i] == Action.CONVERT_VIDEO_FORMAT) {
                actions[i] = setCoverHdrAction(mediaItem);
            }
        }
        // The strategy is called after setMenu, so it receives the state already holding this
        // menu.
        actionBarState.setMenu(maxShownActions, actions);
        inflateMenuByStrategy(actionBarState);
    }

    /**
     * Returns NONE unless cover change is supported, the set is a GalleryMediaSetBase and an item
     * exists. It gives CANCAEL_ALBUM_COVER only when this item's file path equals the current
     * cover's and CoverCacheUtils reports the cover as user-set. For example, if the item is the
     * cover but the cover was not user-set, the result is SET_AS_ALBUM_COVER.
     */
    private Action setAlbumCoverAction(final MediaSet mediaSet, final MediaItem mediaItem, boolean isSupport) {
        if (!isSupport || !(mediaSet instanceof GalleryMediaSetBase) || mediaItem == null) {
            return Action.NONE;
        }
        MediaItem coverItem = mediaSet.getCoverMediaItem().orElse(null);
        String coverPath = coverItem != null ? coverItem.getFilePath() : null;
        // With no cover, coverPath is null and equals returns false, so the item is not treated as
        // the cover.
        boolean isMediaItemCover = mediaItem.getFilePath().equals(coverPath);
        String coverString = ((GalleryMediaSetBase) mediaSet).getAlbumCoverPath();

        String itemPath = AlbumCoverUtils.getAlbumCoverPath(mediaSet, Path.fromString(coverString).toString());
        boolean isFavorite = CoverCacheUtils.isCoverUserSet(mActivity, itemPath);
        return isMediaItemCover && isFavorite ? Action.CANCAEL_ALBUM_COVER : Action.SET_AS_ALBUM_COVER;
    }

    /**
     * Returns NONE when the device cannot transcode; otherwise it returns CONVERT_VIDEO_FORMAT
     * only for items CuvaHdrTransUtils accepts.
     */
    private Action setCoverHdrAction(final MediaItem item) {
        if (!CuvaHdrTransSdkWapper.isSupportTranscode(mActivity)) {
            return Action.NONE;
        }
        return CuvaHdrTransUtils.isCuvaTransMenuDisplay(item) ?
                Action.CONVERT_VIDEO_FORMAT : Action.NONE;
    }

    /**
     * Precedence is distributed set first, then photo-share item, then video, then photo, so an
     * item that is both a PhotoShareMediaItem and a video gets the share menu. The photo and video
     * lists may already hold the scene menu from init.
     */
    private Action[] getHomeVersionMenu(MediaSet mediaSet, MediaItem mediaItem) {
        boolean isVideo = (mediaItem instanceof GalleryVideo) ||
                (mediaItem instanceof PhotoShareVideo);
        boolean isShare = mediaItem instanceof PhotoShareMediaItem;
        boolean isDistributeSharedSet = DistributeSharePolicy.getDistributeShareFeatureInstance()
                .isDistributedMediaSet(mediaSet);
        return isDistributeSharedSet ? mTvDistributeShareMenu :
                (isShare ? mDefaultTvShareMenu : (isVideo ? mDefaultTvVideoMenu :
                        mDefaultTvPhotoMenu));
    }

    private void inflateMenuByStrategy(ActionBarStateBase actionBarState) {
        if (mStrategy != null) {
            mStrategy.onInflateMenu(actionBarState);
        }
    }

    /**
     * Rejects a null action bar, item or params, and null favorite params or a null favorite map,
     * since onInflateMenu dereferences each.
     */
    private boolean isValidState(ActionBarStateBase actionBarState, MediaItem mediaItem,
            MenuStyleParams params, PhotoBrowserFavoriteParams favoriteParams) {
        if (actionBarState == null || mediaItem == null || params == null) {
            GalleryLog.debug(TAG, "isValidState : mode = " + actionBarState + ", mediaItem = "
                    + mediaItem);
            return false;
        }
        if (favoriteParams == null ||
                favoriteParams.getFavoriteMenuUserOperationMap() == null) {
            GalleryLog.debug(TAG, "isValidState : params = " + favoriteParams);
            return false;
        }
        return true;
    }

    /**
     * Does nothing when there is no strategy or action bar. Ability controllers run after the
     * strategy and only disable, addressing the action by its ordinal, so an enabled result leaves
     * the strategy's setting in place.
     */
    public void updateMenuOperations(ActionBarStateBase actionBarState, MediaItem mediaItem,
            Map<Path, Action> favoriteMenuUserOperationMap) {
        if (mStrategy == null || actionBarState == null) {
            return;
        }
        mStrategy.updateMenuOperations(actionBarState, mediaItem, favoriteMenuUserOperationMap);
        for (Map.Entry<Action, AbilityController> entry : mAbilityControllers.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                if (!entry.getValue().isEnabled(mediaItem)) {
                    actionBarState.setActionEnable(false, entry.getKey().ordinal());
                }
            }
        }
    }
}
