/*
 * Turns a long bit mask of supported operations into enabled or disabled states for action bar
 * items, writing each result straight onto the ActionBarStateBase it is given. updateMenuOperation
 * handles one item's mask: it combines download, print, rotate and backup bits with system checks,
 * then applies every entry of ACTION_BIT_MAP. updateMenuOperationByAnd adds rules that depend on
 * the selection, such as the selected count, selections of only empty albums and special bucket
 * albums, then applies LIST_ACTION_BIT_MAP. updateMenuOperationByOr sets only the download item.
 * The class keeps no state besides the two static tables.
 */
package com.huawei.gallery.actionbar.menu;

import androidx.print.PrintHelper;

import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.util.SystemPropertiesManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class MenuEnableCtrller {
    private static final String TAG = LogTags.getAppTag("MenuEnableCtrller");

    /**
     * Maps each action to the mask bits that enable it. A nonzero AND with the operation is
     * enough, so EDIT turns on if either bit 9 or bit 12 is set. Some actions share a bit and
     * always get the same state: DEL and PHOTOSHARE_DELETE share bit 0, MYFAVORITE and
     * NOT_MYFAVORITE share bit 29, and HIDDEN and UNHIDE share bit 25.
     */
    private static final Map<Action, Long> ACTION_BIT_MAP = new HashMap<Action, Long>() {
        {
            put(Action.DEL, 1L);
            put(Action.SHARE, 1L << 2);
            put(Action.SETAS, 1L << 5);
            put(Action.EDIT, (1L << 9) | (1L << 12));
            put(Action.DETAIL, 1L << 10);
            put(Action.MYFAVORITE, 1L << 29);
            put(Action.NOT_MYFAVORITE, 1L << 29);
            put(Action.MOVE, 1L << 23);
            put(Action.COPY, 1L << 24);
            put(Action.RENAME, 1L << 30);
            put(Action.RANGE_MEASURE, 1L << 22);
            put(Action.PHOTOSHARE_DELETE, 1L);
            put(Action.HIDDEN, 1L << 25);
            put(Action.UNHIDE, 1L << 25);
            put(Action.SAVE_TO_LOCAL, 1L << 31);
            put(Action.MULTI_SCREEN, 1L << 32);
            put(Action.COPY_TO_CLIPBOARD, 1L << 33);
            put(Action.SLIDESHOW, 1L << 34);
            put(Action.ACCUSATION, 1L << 35);
        }
    };

    /**
     * The smaller table used by updateMenuOperationByAnd: only SAVE_TO_LOCAL is driven straight
     * from the mask in that path.
     */
    private static final Map<Action, Long> LIST_ACTION_BIT_MAP =
            new HashMap<Action, Long>() {
                {
                    put(Action.SAVE_TO_LOCAL, 1L << 31);
                }
            };

    /**
     * Static helpers only; no instances.
     */
    private MenuEnableCtrller() { }

    public static void updateMenuOperation(ActionBarStateBase mode, long operation) {
        if (mode == null) {
            GalleryLog.error(TAG, "mode is null, can not update menu operation.");
            return;
        }

        // download support bit
        boolean isSupportDownload = (operation & 0x10000000L) != 0;
        // When bit 0x10000000 is clear, the downloading action is changed back to the download
        // action before both download entries are disabled.
        if (!isSupportDownload) {
            mode.changeAction(Action.ACTION_ID_PHOTOSHARE_DOWNLOADING, Action.ACTION_ID_PHOTOSHARE_DOWNLOAD);
        }
        mode.setActionEnable(isSupportDownload, Action.ACTION_ID_PHOTOSHARE_DOWNLOAD);
        mode.setActionEnable(isSupportDownload, Action.ACTION_ID_PHOTOSHARE_MUITI_DOWNLOAD);

        // print support bit combined with the system print capability
        boolean isSupportPrint = ((0x20000L & operation) != 0)
                & PrintHelper.systemSupportsPrint();
        // rotate support bit
        boolean isRotate = (2L & operation) != 0;
        // Print and the three rotate items need the extended menu property as well as their bit.
        // For example, operation = 2 with the extended menu on enables rotating and leaves print
        // disabled.
        boolean showExtendedMenu = SystemPropertiesManager.getInstance().isSupportExtendedMenu();
        mode.setActionEnable(showExtendedMenu && isSupportPrint, Action.ACTION_ID_PRINT);
        mode.setActionEnable(showExtendedMenu && isRotate, Action.ACTION_ID_ROTATE_LEFT);
        mode.setActionEnable(showExtendedMenu && isRotate, Action.ACTION_ID_ROTATE_RIGHT);
        mode.setActionEnable(showExtendedMenu && isRotate, Action.TV_ROTATE.ordinal());
        // Show on map is always disabled on this path, whatever the mask holds.
        mode.setActionEnable(false, Action.ACTION_ID_SHOW_ON_MAP);

        // Backup uses bit 4, the same bit that ACTION_BIT_MAP gives SHARE (1L << 2), and also
        // needs photo share support.
        boolean isBackSync = PhotoShareUtils.isSupportPhotoShare()
                && (4L & operation) != 0;
        mode.setActionEnable(isBackSync, Action.ACTION_ID_PHOTOSHARE_BACKUP);

        // Each entry sets the item whose id is the action's enum ordinal. Entries with a shared
        // bit get the same result, so HashMap iteration order does not change the outcome.
        Iterator<Entry<Action, Long>> actionBitMapIterator =
                ACTION_BIT_MAP.entrySet().iterator();
        Entry<Action, Long> tmpEntry;
        while (actionBitMapIterator.hasNext()) {
            tmpEntry = actionBitMapIterator.next();
            mode.setActionEnable(
                    (operation & tmpEntry.getValue()) != 0, tmpEntry.getKey().ordinal());
        }
    }

    /**
     * A null mode or selection manager is logged and nothing changes. Otherwise the mask is
     * combined with facts about the current selection.
     */
    public static void updateMenuOperationByAnd(
            ActionBarStateBase mode, long operation, SelectionManager selectManager) {
        if (mode == null || selectManager == null) {
            GalleryLog.debug(TAG, "updateMenuOperationByAnd : mode = " + mode
                    + ", selectManager = " + selectManager);
            return;
        }

        int count = selectManager.getSelectedCount();
        boolean onlyEmptyAlbum = selectManager.isOnlyEmptyAlbumSelected();
        // Share needs bit 4 and is turned off when the selection holds only empty albums.
        boolean enableShare = (operation & 4L) != 0 && !onlyEmptyAlbum;
        boolean enableMove = (operation & 0x100000L) != 0;
        boolean enableMoveOut = (operation & 0x200000L) != 0;
        boolean enableDel = (operation & 1L) != 0;
        // Bit 0x40000000 is the RENAME bit (1L << 30). It counts only when exactly one item is
        // selected, and it also gates backup below.
        boolean singleSelected =
                (operation & 0x40000000L) != 0 && count == 1;
        // Rename is blocked if any of the three special buckets is in the selection.
        boolean specialAlbumSelected =
                selectManager.isSpecificAlbumSelected(MediaSetUtils.MAGAZINE_UNLOCK_BUCKET_ID)
                        || selectManager.isSpecificAlbumSelected(MediaSetUtils.PRELOAD_PICTURES_BUCKET_ID)
                        || selectManager.isSpecificAlbumSelected(MediaSetUtils.HWTHEME_WALLPAPER_BUCKET_ID);
        boolean enableRename = singleSelected && !specialAlbumSelected;
        // Example: count = 2 with operation 0x40000405 gives share and delete on, and rename,
        // detail and backup off.
        boolean enableDetail = (operation & 0x400L) != 0 && count == 1;
        boolean enableBackUp = PhotoShareUtils.isSupportPhotoShare() && singleSelected && !onlyEmptyAlbum
                && !selectManager.isSpecificAlbumSelected(MediaSetUtils.SCREENSHOTS_BUCKET_ID);

        mode.setActionEnable(enableShare, Action.ACTION_ID_SHARE);
        mode.setActionEnable(enableMove, Action.ACTION_ID_MOVEIN);
        mode.setActionEnable(enableMoveOut, Action.ACTION_ID_MOVEOUT);
        mode.setActionEnable(enableDel, Action.ACTION_ID_DEL);
        mode.setActionEnable(enableRename, Action.ACTION_ID_RENAME);
        mode.setActionEnable(enableDetail, Action.ACTION_ID_DETAIL);
        mode.setActionEnable(enableBackUp, Action.ACTION_ID_PHOTOSHARE_BACKUP);

        // SAVE_TO_LOCAL is applied last, taken directly from bit 31.
        Iterator<Entry<Action, Long>> actionBitMapIterator =
                LIST_ACTION_BIT_MAP.entrySet().iterator();
        Entry<Action, Long> tmpEntry;
        while (actionBitMapIterator.hasNext()) {
            tmpEntry = actionBitMapIterator.next();
            mode.setActionEnable(
                    (operation & tmpEntry.getValue()) != 0, tmpEntry.getKey().ordinal());
        }
    }

    /**
     * Sets only the download item from bit 0x10000000; a null mode is logged and ignored.
     */
    public static void updateMenuOperationByOr(ActionBarStateBase mode, long operation) {
        if (mode == null) {
            GalleryLog.debug(TAG, "updateMenuOperationByOr : mode is null");
            return;
        }

        boolean enableDownload = (operation & 0x10000000L) != 0;
        mode.setActionEnable(enableDownload, Action.ACTION_ID_PHOTOSHARE_DOWNLOAD);
    }

}
