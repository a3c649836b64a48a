/*
 * Holds a table from scene to photo, video and grid action lists, fills it once in the
 * constructor, and answers lookups for each kind of list. Several scenes reuse the shared static
 * arrays, while others get lists of their own. A lookup for a scene with no entry, or for a kind
 * that the scene never set, returns the empty NONE_MENU instead of null. Grid lookups also go
 * through updateActionsVisibility, which returns a new array with CREATE turned into NONE when the
 * create menu is not supported.
 */
package com.huawei.gallery.actionbar.menu;

import static com.huawei.gallery.actionbar.Action.*;

import com.huawei.gallery.actionbar.Action;
import com.huawei.util.VideoEditorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Every instance builds its own table in the constructor, while the action arrays it puts in that
 * table are static and shared between instances.
 */
class DefaultMenu extends GalleryMenu {
    /**
     * One zero-length result for every fallback path, so callers can iterate any result without
     * first checking it for null.
     */
    private static final Action[] NONE_MENU = new Action[0];

    /**
     * Serves as the photo menu for twelve of the eighteen scenes, so any edit here reaches all
     * twelve.
     */
    private static final Action[] PHOTO_MENU = new Action[] {
            SHARE,
            NOT_MYFAVORITE,
            EDIT,
            DEL,
            COPY_TO_CLIPBOARD,
            ADD_COMMENT,
            EDIT_COMMENT,
            MORE_EDIT,
            SLIDESHOW,
            PRINT,
            RENAME,
            SETAS,
            ROTATE_LEFT,
            CONVERT_VIDEO_FORMAT
    };

    /**
     * Serves as the video menu for the camera, normal album, timeline, TV timeline, location and
     * highlight scenes.
     */
    private static final Action[] VIDEO_MENU = new Action[] {
            SHARE,
            NOT_MYFAVORITE,
            EDIT,
            DEL,
            COPY_TO_CLIPBOARD,
            RENAME,
            CONVERT_VIDEO_FORMAT
    };

    /**
     * Serves as the grid menu for the normal album and location scenes.
     */
    private static final Action[] GRID_MENU = new Action[] {
            SHARE,
            ALL,
            CREATE,
            DEL,
            PHOTOSHARE_DOWNLOAD,
            MOVE,
            COPY,
            COPY_TO_CLIPBOARD,
            PRINT,
            DETAIL
    };

    /**
     * Compared with GRID_MENU, it adds HIDDEN and CONVERT_VIDEO_FORMAT and leaves out
     * PHOTOSHARE_DOWNLOAD.
     */
    private static final Action[] TIME_LINE_GRID_MENU = new Action[] {
            SHARE,
            ALL,
            CREATE,
            DEL,
            MOVE,
            COPY,
            COPY_TO_CLIPBOARD,
            HIDDEN,
            PRINT,
            DETAIL,
            CONVERT_VIDEO_FORMAT
    };

    private static final Action[] TV_TIME_LINE_GRID_MENU = new Action[] {
            SHARE,
            DEL,
            ALL
    };

    private static final Action[] DISTRIBUTE_TIME_LINE_GRID_MENU = new Action[] {
            SHARE, SAVE_TO_LOCAL, ALL, COPY_TO_CLIPBOARD
    };

    /**
     * One entry per scene, keyed by the scene that each SceneMenu reports.
     */
    private Map<Scene, SceneMenu> mGalleryMenu = new HashMap<>(10);

    /**
     * Each call builds the menu for one scene and registers it; after construction the table is
     * only read.
     */
    DefaultMenu() {
        createCameraMenu();
        createNormalAlbumMenu();
        createTimeLineMenu();
        createTvTimeLineMenu();
        createDistributeTimeLineMenu();
        createSharedMenu();
        createDeletedMenu();

        createLocationMenu();
        createPhotoShotModeMenu();
        createHighLightMenu();
        createPersonGroupMenu();
        createPersonSingleMenu();
        createCategoryThingMenu();

        createNormalAlbumSetMenu();
        createOtherAlbumSetMenu();
        createPersonAlbumSetMenu();
        createHiddenAlbumSetMenu();
        createPrivacyAlbumSetMenu();
    }

    /**
     * Only a photo menu is set, so video and grid lookups for this scene return NONE_MENU.
     */
    private void createPrivacyAlbumSetMenu() {
        SceneMenu privacyAlbumSetMenu = new SceneMenu.Builder(Scene.PRIVACY_ALBUM_SET)
                .setPhotoMenu(new Action[] {
                        Action.HIDDENCARD,
                        Action.DEL
                })
                .build();

        mGalleryMenu.put(privacyAlbumSetMenu.getScene(), privacyAlbumSetMenu);
    }

    /**
     * All three kinds are set here, and the grid list adds ALL after UNHIDE and DEL.
     */
    private void createHiddenAlbumSetMenu() {
        SceneMenu hiddenAlbumSetMenu = new SceneMenu.Builder(Scene.HIDDEN_ALBUM_SET)
                .setPhotoMenu(new Action[] {
                        Action.UNHIDE,
                        Action.DEL
                })
                .setVideoMenu(new Action[] {
                        Action.UNHIDE,
                        Action.DEL
                })
                .setGridMenu(new Action[] {
                        Action.UNHIDE,
                        Action.DEL,
                        Action.ALL
                })
                .build();

        mGalleryMenu.put(hiddenAlbumSetMenu.getScene(), hiddenAlbumSetMenu);
    }

    /**
     * No grid menu is set, so grid lookups for the camera scene return NONE_MENU.
     */
    private void createCameraMenu() {
        SceneMenu cameraMenu = new SceneMenu.Builder(Scene.CAMERA)
                .setPhotoMenu(PHOTO_MENU)
                .setVideoMenu(VIDEO_MENU)
                .build();

        mGalleryMenu.put(cameraMenu.getScene(), cameraMenu);
    }

    /**
     * Uses the same three shared arrays as the location scene.
     */
    private void createNormalAlbumMenu() {
        SceneMenu normalAlbumMenu = new SceneMenu.Builder(Scene.NORMAL_ALBUM)
                .setPhotoMenu(PHOTO_MENU)
                .setVideoMenu(VIDEO_MENU)
                .setGridMenu(GRID_MENU)
                .build();

        mGalleryMenu.put(normalAlbumMenu.getScene(), normalAlbumMenu);
    }

    /**
     * Differs from the normal album only in its grid list.
     */
    private void createTimeLineMenu() {
        SceneMenu timeLineManu = new SceneMenu.Builder(Scene.TIMELINE)
                .setPhotoMenu(PHOTO_MENU)
                .setVideoMenu(VIDEO_MENU)
                .setGridMenu(TIME_LINE_GRID_MENU)
                .build();
        mGalleryMenu.put(timeLineManu.getScene(), timeLineManu);
    }

    private void createTvTimeLineMenu() {
        SceneMenu timeLineManu = new SceneMenu.Builder(Scene.TV_TIMELINE)
                .setPhotoMenu(PHOTO_MENU)
                .setVideoMenu(VIDEO_MENU)
                .setGridMenu(TV_TIME_LINE_GRID_MENU)
                .build();

        mGalleryMenu.put(timeLineManu.getScene(), timeLineManu);
    }

    /**
     * Only a grid menu is set, so photo and video lookups for this scene return NONE_MENU.
     */
    private void createDistributeTimeLineMenu() {
        SceneMenu distributeTimeLineMenu = new SceneMenu.Builder(Scene.DISTRIBUTE_TIME_LINE)
                .setGridMenu(DISTRIBUTE_TIME_LINE_GRID_MENU)
                .build();

        mGalleryMenu.put(distributeTimeLineMenu.getScene(), distributeTimeLineMenu);
    }

    /**
     * The shared scene gets its own lists with PHOTOSHARE_DELETE where the shared arrays have DEL.
     * Its photo list also adds SEE_CONTENT_INFO, PHOTOSHARE_NOT_THIS_PERSON and PHOTOSHARE_MOVE,
     * and leaves out CONVERT_VIDEO_FORMAT.
     */
    private void createSharedMenu() {
        SceneMenu sharedMenu = new SceneMenu.Builder(Scene.SHARED)
                .setPhotoMenu(new Action[]{
                        SHARE,
                        NOT_MYFAVORITE,
                        EDIT,
                        PHOTOSHARE_DELETE,
                        COPY_TO_CLIPBOARD,
                        ADD_COMMENT,
                        EDIT_COMMENT,
                        MORE_EDIT,
                        SLIDESHOW,
                        PRINT,
                        RENAME,
                        SETAS,
                        ROTATE_LEFT,
                        SEE_CONTENT_INFO,
                        PHOTOSHARE_NOT_THIS_PERSON,
                        PHOTOSHARE_MOVE
                })
                .setVideoMenu(new Action[]{
                        SHARE,
                        NOT_MYFAVORITE,
                        EDIT,
                        PHOTOSHARE_DELETE,
                        COPY_TO_CLIPBOARD,
                        RENAME
                })
                .setGridMenu(new Action[]{
                        SHARE,
                        CREATE,
                        PHOTOSHARE_DELETE,
                        ALL,
                        PHOTOSHARE_DOWNLOAD,
                        MOVE,
                        COPY,
                        COPY_TO_CLIPBOARD,
                        PRINT,
                        DETAIL
                })
                .build();
        mGalleryMenu.put(sharedMenu.getScene(), sharedMenu);
    }

    /**
     * Every kind offers only RECYCLE_RECOVERY and RECYCLE_DELETE, and the grid list adds ALL.
     */
    private void createDeletedMenu() {
        SceneMenu deletedMenu = new SceneMenu.Builder(Scene.DELETED)
                .setPhotoMenu(new Action[]{
                        RECYCLE_RECOVERY,
                        RECYCLE_DELETE
                })
                .setVideoMenu(new Action[]{
                        RECYCLE_RECOVERY,
                        RECYCLE_DELETE
                })
                .setGridMenu(new Action[]{
                        RECYCLE_RECOVERY,
                        RECYCLE_DELETE,
                        ALL
                })
                .build();
        mGalleryMenu.put(deletedMenu.getScene(), deletedMenu);
    }

    private void createLocationMenu() {
        SceneMenu locationMenu = new SceneMenu.Builder(Scene.LOCATION)
                .setPhotoMenu(PHOTO_MENU)
                .setVideoMenu(VIDEO_MENU)
                .setGridMenu(GRID_MENU)
                .build();

        mGalleryMenu.put(locationMenu.getScene(), locationMenu);
    }

    /**
     * The grid menu is set to the empty NONE_MENU and no video menu is set. Both lookups therefore
     * return zero-length arrays, and the grid one is a new empty array built by getGridMenu.
     */
    private void createPhotoShotModeMenu() {
        SceneMenu photoShotModeMenu = new SceneMenu.Builder(Scene.PHOTO_SHOT_MODE)
                .setPhotoMenu(PHOTO_MENU)
                .setGridMenu(NONE_MENU)
                .build();

        mGalleryMenu.put(photoShotModeMenu.getScene(), photoShotModeMenu);
    }

    /**
     * The highlight grid adds MOVEOUT after CREATE and puts ALL after DEL.
     */
    private void createHighLightMenu() {
        SceneMenu highLightMenu = new SceneMenu.Builder(Scene.HIGHLIGHT)
                .setPhotoMenu(PHOTO_MENU)
                .setVideoMenu(VIDEO_MENU)
                .setGridMenu(new Action[]{
                        SHARE,
                        CREATE,
                        MOVEOUT,
                        DEL,
                        ALL,
                        PHOTOSHARE_DOWNLOAD,
                        MOVE,
                        COPY,
                        COPY_TO_CLIPBOARD,
                        PRINT,
                        DETAIL
                })
                .build();

        mGalleryMenu.put(highLightMenu.getScene(), highLightMenu);
    }

    /**
     * No video menu is set, so video lookups for this scene return NONE_MENU.
     */
    private void createPersonGroupMenu() {
        SceneMenu personGroupMenu = new SceneMenu.Builder(Scene.PERSON_GROUP)
                .setPhotoMenu(PHOTO_MENU)
                .setGridMenu(new Action[]{
                        SHARE,
                        CREATE,
                        MOVEOUT,
                        DEL,
                        ALL,
                        PHOTOSHARE_DOWNLOAD,
                        MOVE,
                        COPY,
                        COPY_TO_CLIPBOARD,
                        PRINT,
                        DETAIL
                })
                .build();

        mGalleryMenu.put(personGroupMenu.getScene(), personGroupMenu);
    }

    /**
     * PHOTOSHARE_NOT_THIS_PERSON takes the place that MOVEOUT holds in the person group grid.
     */
    private void createPersonSingleMenu() {
        SceneMenu personSingleMenu = new SceneMenu.Builder(Scene.PERSON_SINGLE)
                .setPhotoMenu(PHOTO_MENU)
                .setGridMenu(new Action[]{
                        SHARE,
                        CREATE,
                        PHOTOSHARE_NOT_THIS_PERSON,
                        DEL,
                        ALL,
                        PHOTOSHARE_DOWNLOAD,
                        MOVE,
                        COPY,
                        COPY_TO_CLIPBOARD,
                        PRINT,
                        DETAIL
                })
                .build();

        mGalleryMenu.put(personSingleMenu.getScene(), personSingleMenu);
    }

    /**
     * The grid list has the same actions in the same order as the person group grid, but it is a
     * separate array.
     */
    private void createCategoryThingMenu() {
        SceneMenu categoryThingMenu = new SceneMenu.Builder(Scene.CATEGORY_THING)
                .setPhotoMenu(PHOTO_MENU)
                .setGridMenu(new Action[]{
                        SHARE,
                        CREATE,
                        MOVEOUT,
                        DEL,
                        ALL,
                        PHOTOSHARE_DOWNLOAD,
                        MOVE,
                        COPY,
                        COPY_TO_CLIPBOARD,
                        PRINT,
                        DETAIL
                })
                .build();

        mGalleryMenu.put(categoryThingMenu.getScene(), categoryThingMenu);
    }

    /**
     * Only a grid menu is set, so photo and video lookups for this scene return NONE_MENU.
     */
    private void createNormalAlbumSetMenu() {
        SceneMenu normalAlbumSetMenu = new SceneMenu.Builder(Scene.NORMAL_ALBUM_SET)
                .setGridMenu(new Action[]{
                        RENAME,
                        DEL,
                        PHOTOSHARE_DOWNLOAD
                })
                .build();

        mGalleryMenu.put(normalAlbumSetMenu.getScene(), normalAlbumSetMenu);
    }

    private void createOtherAlbumSetMenu() {
        SceneMenu otherAlbumSetMenu = new SceneMenu.Builder(Scene.OTHER_ALBUM_SET)
                .setPhotoMenu(PHOTO_MENU)
                .setGridMenu(new Action[]{
                        RENAME,
                        DEL,
                        ALL
                })
                .build();

        mGalleryMenu.put(otherAlbumSetMenu.getScene(), otherAlbumSetMenu);
    }

    /**
     * The grid list combines PHOTOSHARE_COMBINE, MOVEOUT and ALL, and no video menu is set.
     */
    private void createPersonAlbumSetMenu() {
        SceneMenu personSingleMenu = new SceneMenu.Builder(Scene.PERSON_ALBUM_SET)
                .setPhotoMenu(PHOTO_MENU)
                .setGridMenu(new Action[]{
                        PHOTOSHARE_COMBINE,
                        MOVEOUT,
                        ALL
                })
                .build();

        mGalleryMenu.put(personSingleMenu.getScene(), personSingleMenu);
    }

    @Override
    public Action[] getPhotoMenu(Scene scene) {
        // Falls back to NONE_MENU both when the scene has no entry in the table and when its menu
        // holds no photo list.
        SceneMenu sceneMenu = mGalleryMenu.get(scene);
        if (sceneMenu == null) {
            return NONE_MENU;
        }

        Action[] actions = sceneMenu.getPhotoMenu();
        if (actions == null) {
            return NONE_MENU;
        }

        return actions;
    }

    @Override
    public Action[] getVideoMenu(Scene scene) {
        SceneMenu sceneMenu = mGalleryMenu.get(scene);
        if (sceneMenu == null) {
            return NONE_MENU;
        }

        Action[] actions = sceneMenu.getVideoMenu();
        if (actions == null) {
            return NONE_MENU;
        }

        return actions;
    }

    @Override
    public Action[] getGridMenu(Scene scene) {
        // Unlike the photo and video lookups, this one builds a new array on every call.
        SceneMenu sceneMenu = mGalleryMenu.get(scene);
        if (sceneMenu == null) {
            return NONE_MENU;
        }

        final Action[] gridMenu = sceneMenu.getGridMenu();
        if (gridMenu == null) {
            return NONE_MENU;
        }

        // Example: a stored list [SHARE, CREATE, DEL] comes back as [SHARE, NONE, DEL] when
        // creation is unsupported, and unchanged otherwise.
        ArrayList<Action> actionList = updateActionsVisibility(gridMenu);
        // The list keeps the menu's length, so toArray fills the array passed in and returns it.
        Action[] actions = actionList.toArray(new Action[gridMenu.length]);

        if (actions == null) {
            return NONE_MENU;
        }
        return actions;
    }

    /**
     * Replaces CREATE with NONE instead of removing it, so the length and the positions of all
     * other actions stay the same.
     */
    private ArrayList<Action> updateActionsVisibility(Action[] menu) {
        ArrayList<Action> showActionList = new ArrayList<>(menu.length);
        Collections.addAll(showActionList, menu);
        // The support check runs on every call, so each result follows the current answer of
        // isSupportCreateMenu.
        if (!VideoEditorUtils.isSupportCreateMenu()) {
            Collections.replaceAll(showActionList, Action.CREATE, Action.NONE);
        }
        return showActionList;
    }
}
