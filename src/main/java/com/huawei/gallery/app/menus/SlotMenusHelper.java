/*
 * Picks the action-bar menu items for a gallery album screen, both in selection mode and in the
 * normal unselected mode. Selection-mode menus come from the fixed action arrays below. The choice
 * depends on whether the device is a home-vision TV, whether the create menu is supported, whether
 * the album is the all-video virtual album, one bit of a title flag, and whether the album holds
 * partner-storage data. Unselected-mode menus start from an entity or default list, then addAction
 * appends sort, cover and hidden-album entries, and callers may append more through
 * addUnSelectedModeAction. changeActionBarAction then swaps single items on a bar state whose menu
 * is already set.
 */
package com.huawei.gallery.app.menus;

import android.util.Pair;

import com.android.gallery3d.data.DistributeShareAlbum;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.album.GalleryCommonEntityAlbum;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.albumset.GalleryCommonVirtualAlbumSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.MergeCardActionMode;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.StandardTitleActionMode;
import com.huawei.gallery.app.clipboard.utils.ClipboardHelper;
import com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;
import com.huawei.util.VideoEditorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class SlotMenusHelper {
    /**
     * The arrays differ in a regular way: VIDEO variants leave out PRINT, LOCAL variants leave out
     * PHOTOSHARE_DOWNLOAD, and CREATE variants add CREATE and move ALL ahead of DEL. Array order
     * is the order passed to setMenu.
     */
    private static final Action[] COMMON_ALBUM_MENUS = {Action.SHARE, Action.MOVE, Action.DEL,
            Action.ALL, Action.NONE, Action.PHOTOSHARE_DOWNLOAD, Action.COPY,
            Action.COPY_TO_CLIPBOARD, Action.HIDDEN, Action.PRINT, Action.DETAIL,
            Action.CONVERT_VIDEO_FORMAT};

    private static final Action[] LOCAL_VIDEO_ALBUM_MENUS = {Action.SHARE, Action.MOVE, Action.DEL,
            Action.ALL, Action.NONE, Action.COPY, Action.COPY_TO_CLIPBOARD,
            Action.HIDDEN, Action.DETAIL, Action.CONVERT_VIDEO_FORMAT};

    private static final Action[] LOCAL_COMMON_ALBUM_MENUS = {Action.SHARE, Action.MOVE, Action.DEL,
            Action.ALL, Action.NONE, Action.COPY, Action.COPY_TO_CLIPBOARD,
            Action.HIDDEN, Action.PRINT, Action.DETAIL, Action.CONVERT_VIDEO_FORMAT};

    private static final Action[] VIDEO_ALBUM_MENUS = {Action.SHARE, Action.MOVE, Action.DEL,
            Action.ALL, Action.NONE, Action.PHOTOSHARE_DOWNLOAD, Action.COPY,
            Action.COPY_TO_CLIPBOARD, Action.HIDDEN, Action.DETAIL, Action.CONVERT_VIDEO_FORMAT};

    private static final Action[] LOCAL_VIDEO_ALBUM_CREATE_MENUS = {Action.SHARE, Action.ALL,
            Action.CREATE, Action.DEL, Action.NONE, Action.MOVE, Action.COPY, Action.COPY_TO_CLIPBOARD,
            Action.HIDDEN, Action.DETAIL, Action.CONVERT_VIDEO_FORMAT};

    private static final Action[] LOCAL_COMMON_ALBUM_CREATE_MENUS = {Action.SHARE, Action.ALL,
            Action.CREATE, Action.DEL, Action.NONE, Action.MOVE, Action.COPY, Action.COPY_TO_CLIPBOARD,
            Action.HIDDEN, Action.PRINT, Action.DETAIL, Action.CONVERT_VIDEO_FORMAT};

    private static final Action[] VIDEO_ALBUM_CREATE_MENUS = {Action.SHARE, Action.ALL,
            Action.CREATE, Action.DEL, Action.NONE, Action.PHOTOSHARE_DOWNLOAD, Action.MOVE,
            Action.COPY, Action.COPY_TO_CLIPBOARD, Action.HIDDEN, Action.DETAIL, Action.CONVERT_VIDEO_FORMAT};

    private static final Action[] COMMON_ALBUM_CREATE_MENUS = {Action.SHARE, Action.ALL,
            Action.CREATE, Action.DEL, Action.NONE, Action.PHOTOSHARE_DOWNLOAD, Action.MOVE,
            Action.COPY, Action.COPY_TO_CLIPBOARD, Action.HIDDEN, Action.PRINT, Action.DETAIL, Action.CONVERT_VIDEO_FORMAT};

    /**
     * Used unchanged for every TV selection menu, whatever the album type or title flag.
     */
    private static final Action[] COMMON_TV_ALBUM_MENUS = {Action.SHARE, Action.DEL, Action.ALL};

    /**
     * Matches the three actions passed to setMenu for a non-distributed TV album in
     * getDefaultUnSelectedModeMenus.
     */
    private static final int TV_MENU_COUNT = 3;
    private static final String TAG = LogTags.getAppTag("SlotMenusHelper");

    /**
     * Partner-storage menus have no MOVE, HIDDEN or PHOTOSHARE_DOWNLOAD entries. When the partner
     * check matches, they replace whatever local or video array was chosen first.
     */
    private static final Action[] HWPARTNER_ALBUM_MENUS = {Action.SHARE, Action.DEL, Action.ALL,
            Action.NONE, Action.COPY, Action.COPY_TO_CLIPBOARD, Action.PRINT, Action.DETAIL, Action.CONVERT_VIDEO_FORMAT};

    private static final Action[] HWPARTNER_ALBUM_CREATE_MENUS = { Action.SHARE, Action.ALL,
            Action.CREATE, Action.DEL, Action.NONE, Action.COPY, Action.COPY_TO_CLIPBOARD,
            Action.PRINT, Action.DETAIL, Action.CONVERT_VIDEO_FORMAT};

    /**
     * Matches the two actions, slideshow and share, set for a DistributeShareAlbum on TV.
     */
    private static final int TV_DISTRIBUTED_MEMU_DEFAULT_COUNT = 2;

    private static final Action[] COMMON_ENTITY_MENUS = new Action[] {Action.PHOTOSHARE_ADDPICTURE};
    /**
     * Besides being the fallback list, this array is the reference value that decides whether the
     * action panel is shown.
     */
    private static final Action[] DEFAULT_MENUS = new Action[]{Action.NONE};


    /**
     * Only static helpers; never instantiated.
     */
    private SlotMenusHelper() {
    }

    /**
     * Returns one of the shared static arrays itself, so a caller that writes into the result
     * changes it for every later call. Unlike updateSelectModeMenus, it ignores the title flag and
     * partner storage, so off TV it only ever yields the non-local arrays.
     */
    public static Action[] createSelectedModeMenus(MediaSet mediaSet) {
        Action[] commonMenus;
        boolean isVideoAlbum = false;
        // A null mediaSet or any other album type fails this instanceof check and counts as a
        // non-video album.
        if (mediaSet instanceof GalleryCommonVirtualAlbum) {
            isVideoAlbum = GalleryCommonVirtualAlbumSet.VirtualAlbumType.VIRTUAL_ALL_VIDEO.equals(
                    ((GalleryCommonVirtualAlbum) mediaSet).getLabel());
        }
        if (ProductShape.isHomeVision()) {
            commonMenus = COMMON_TV_ALBUM_MENUS;
        } else if (VideoEditorUtils.isSupportCreateMenu()) {
            commonMenus = isVideoAlbum ? VIDEO_ALBUM_CREATE_MENUS : COMMON_ALBUM_CREATE_MENUS;
        } else {
            commonMenus = isVideoAlbum ? VIDEO_ALBUM_MENUS : COMMON_ALBUM_MENUS;
        }
        GalleryLog.debug(TAG, "createSelectedModeMenus: isVideoAlbum = " + isVideoAlbum);
        return commonMenus;
    }

    /**
     * Sets the chosen menu on the bar and also returns it. The result is empty when the bar is
     * null, or when the device is not a TV and the bar is not a SelectionMode or isGetContent is
     * true. On TV the bar type, isGetContent and defaultCount are ignored, and all three TV
     * actions are set.
     */
    public static Optional<Action[]> updateSelectModeMenus(ActionBarStateBase barStateBase,
            long titleFlag, MediaSet mediaSet, boolean isGetContent, int defaultCount) {
        if (barStateBase == null) {
            GalleryLog.debug(TAG, "changeActionBarAction : barStateBase is null.");
            return Optional.empty();
        }
        GalleryLog.debug(TAG, "updateSelectModeMenus: isGetContent = " + isGetContent);
        if (ProductShape.isHomeVision()) {
            Action[] actions = COMMON_TV_ALBUM_MENUS;
            barStateBase.setMenu(actions.length, actions);
            return Optional.ofNullable(actions);
        } else if (barStateBase instanceof SelectionMode && !isGetContent) {
            Action[] actions;
            boolean isVideoAlbum = false;
            if (mediaSet instanceof GalleryCommonVirtualAlbum) {
                GalleryCommonVirtualAlbum commonVirtualAlbum = (GalleryCommonVirtualAlbum) mediaSet;
                isVideoAlbum = GalleryCommonVirtualAlbumSet.VirtualAlbumType.VIRTUAL_ALL_VIDEO
                        .equals(commonVirtualAlbum.getLabel());
            }
            SelectionMode selectionMode = (SelectionMode) barStateBase;
            if (VideoEditorUtils.isSupportCreateMenu()) {
                // A clear bit selects the LOCAL arrays, which have no PHOTOSHARE_DOWNLOAD; a set
                // bit selects the full arrays.
                if ((titleFlag & 0x10000000L) == 0) {
                    actions = isVideoAlbum ? LOCAL_VIDEO_ALBUM_CREATE_MENUS : LOCAL_COMMON_ALBUM_CREATE_MENUS;
                } else {
                    actions = isVideoAlbum ? VIDEO_ALBUM_CREATE_MENUS : COMMON_ALBUM_CREATE_MENUS;
                }
                // Checked after the local/video choice, so partner data overrides both the flag
                // and the video-album result.
                if (HwPartnerStorageManager.getInstance().isHwPartnerData(mediaSet)) {
                    actions = HWPARTNER_ALBUM_CREATE_MENUS;
                }
            } else {
                if ((titleFlag & 0x10000000L) == 0) {
                    actions = isVideoAlbum ? LOCAL_VIDEO_ALBUM_MENUS : LOCAL_COMMON_ALBUM_MENUS;
                } else {
                    actions = isVideoAlbum ? VIDEO_ALBUM_MENUS : COMMON_ALBUM_MENUS;
                }
                if (HwPartnerStorageManager.getInstance().isHwPartnerData(mediaSet)) {
                    actions = HWPARTNER_ALBUM_MENUS;
                }
            }
            // Caps the count at the array length. For example, defaultCount 5 with the 12-entry
            // create array gives 5, while defaultCount 20 gives 12. A negative defaultCount passes
            // through unchanged.
            int count = (defaultCount >= actions.length) ? actions.length : defaultCount;
            selectionMode.setMenu(count, actions);
            return Optional.ofNullable(actions);
        }
        return Optional.empty();
    }

    /**
     * In select-all mode the ALL item is swapped for DEALL, otherwise DEALL is swapped back for
     * ALL, so calling again with the toggled state flips the item. When the clipboard is
     * unsupported, the copy-to-clipboard item is replaced by NONE on every call.
     */
    public static void changeActionBarAction(ActionBarStateBase barStateBase,
            boolean isInSelectAllMode) {
        if (barStateBase == null) {
            GalleryLog.debug(TAG, "changeActionBarAction : barStateBase is null.");
            return;
        }
        if (isInSelectAllMode) {
            barStateBase.changeAction(Action.ACTION_ID_ALL, Action.ACTION_ID_DEALL);
        } else {
            barStateBase.changeAction(Action.ACTION_ID_DEALL, Action.ACTION_ID_ALL);
        }
        if (!ClipboardHelper.isSupportClipboard()) {
            barStateBase.changeAction(Action.ACTION_ID_COPY_TO_CLIPBOARD, Action.ACTION_ID_NONE);
        }
        GalleryLog.debug(TAG, "changeActionBarAction: isInSelectAllMode = "
                + isInSelectAllMode);
    }

    /**
     * Returns the count paired with the action list. A null bar gives (0, empty) with nothing set.
     * On TV the menu is set directly on the current mode and (0, empty) is returned, leaving panel
     * visibility untouched.
     */
    public static Pair<Integer, List<Action>> getDefaultUnSelectedModeMenus(
            MediaSet mediaSet, GalleryActionBar actionBar,
            boolean showSortType, boolean showChangeCover) {
        if (actionBar == null) {
            GalleryLog.error(TAG, "actionBar is null");
            return new Pair<>(0, new ArrayList<>());
        }
        GalleryLog.debug(TAG, "getDefaultUnSelectedModeMenus");

        int defaultCount = 0;
        if (ProductShape.isHomeVision()) {
            ActionBarStateBase barStateBase = actionBar.getCurrentMode();
            if (mediaSet instanceof DistributeShareAlbum) {
                barStateBase.setMenu(TV_DISTRIBUTED_MEMU_DEFAULT_COUNT, Action.TV_SLIDESHOW, Action.SHARE);
            } else {
                barStateBase.setMenu(TV_MENU_COUNT, Action.TV_SLIDESHOW, Action.SHARE, Action.TV_SELECT);
            }
            return new Pair<>(defaultCount, new ArrayList<>());
        }

        ArrayList<Action> actionList = null;
        ActionBarStateBase barStateBase = actionBar.getCurrentMode();
        if (mediaSet instanceof GalleryEntityAlbum) {
            boolean isVerticalMode = (barStateBase instanceof StandardTitleActionMode)
                    || (barStateBase instanceof MergeCardActionMode);
            // An entity album outside the two vertical modes returns early. No panel change is
            // made and no sort, cover or hidden entries are added.
            if (!isVerticalMode) {
                return new Pair<>(defaultCount, new ArrayList<>());
            }
            // Other entity album types leave actionList null and fall through to DEFAULT_MENUS.
            if (mediaSet instanceof GalleryCommonEntityAlbum) {
                actionList = new ArrayList<>(Arrays.asList(COMMON_ENTITY_MENUS));
            }
        }

        if (actionList == null) {
            actionList = new ArrayList<>(Arrays.asList(DEFAULT_MENUS));
        }

        // Trace: DEFAULT_MENUS gives size 1 with a trailing NONE, so the count stays 1.
        // COMMON_ENTITY_MENUS gives size 1 with no NONE, so the count becomes 2, even if addAction
        // later appends no NONE.
        defaultCount = actionList.size();
        boolean containsNone = actionList.get(defaultCount - 1) == Action.NONE;
        if (!containsNone) {
            ++defaultCount;
        }
        // Compared before addAction runs, so a default-only album hides the panel even when sort
        // or cover items are appended afterwards.
        boolean needShowPanel = !Arrays.equals(actionList.toArray(), DEFAULT_MENUS);
        actionBar.setActionPanelVisible(needShowPanel);
        addAction(actionList, containsNone, showSortType, showChangeCover);
        return new Pair<>(defaultCount, actionList);
    }

    /**
     * Appends in a fixed order: NONE, SORT_TYPE, CHANGE_ALBUM_COVER, HIDDEN_ALBUM. NONE is added
     * only when the list did not already end with it and at least one of sort or cover is shown.
     * HIDDEN_ALBUM depends only on the system property, not on the flags.
     */
    private static void addAction(List<Action> actionList, boolean containsNone,
            boolean showSortType, boolean showChangeCover) {
        if (!containsNone && (showSortType || showChangeCover)) {
            actionList.add(Action.NONE);
        }
        if (showSortType) {
            actionList.add(Action.SORT_TYPE);
        }
        if (showChangeCover) {
            actionList.add(Action.CHANGE_ALBUM_COVER);
        }
        if (SystemPropertiesManager.getInstance().isSupportHidePhotos()) {
            actionList.add(Action.HIDDEN_ALBUM);
        }
    }

    /**
     * Appends in place to the caller's list. Only defaultActionList is null-checked, so
     * hwAlbumActionList must be non-null for addAll.
     */
    public static void addUnSelectedModeAction(List<Action> defaultActionList,
            List<Action> hwAlbumActionList) {
        if (defaultActionList == null) {
            GalleryLog.error(TAG, "defaultActionList is null");
            return;
        }
        defaultActionList.addAll(hwAlbumActionList);
        GalleryLog.debug(TAG, "addUnSelectedModeAction");
    }
}
