/*
 * Chooses which action-bar menu entries a media-set type code shows, returning them wrapped in an
 * Optional. createMenus first rejects a null action bar, then asks VideoEditorUtils whether the
 * create entry is supported and hands the type code to one of two switch helpers. Both helpers map
 * the same codes (12, 13, 17, 18, 19, 20, 21, 22 and 25) but pick from different arrays, and only
 * the arrays chosen when create is supported contain Action.CREATE. For code 13 it also enters
 * action mode and installs a separate three-entry menu there. Any other code yields an empty
 * Optional.
 */
package com.huawei.gallery.app.menus;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.util.VideoEditorUtils;

import java.util.Optional;

public class PhotoShareAlbumMenusHelper {
    /**
     * Public for other classes; createMenus itself only uses MEDIA_ITEM_COUNT_SHARE.
     */
    public static final int MEDIA_ITEM_COUNT_LOCAL = 5;

    /**
     * Passed to ActionMode.setMenu together with PHOTOSHARE_SHARE_NOPRESS_MENUS; its value 3
     * equals that array's length.
     */
    private static final int MEDIA_ITEM_COUNT_SHARE = 3;

    private static final String TAG = LogTags.getAppTag(PhotoShareAlbumMenusHelper.class.getSimpleName());

    /**
     * These arrays are shared static instances returned without copying, so a caller that writes
     * into a returned array changes it for every later call.
     */
    private static final Action[] PHOTOSHARE_SHARE_MENUS = new Action[] { Action.SHARE,
            Action.PHOTOSHARE_MULTI_DOWNLOAD, Action.PHOTOSHARE_DELETE, Action.ALL };

    private static final Action[] PHOTOSHARE_LOCAL_MENUS = new Action[] { Action.SHARE,
            Action.PHOTOSHARE_MULTI_DOWNLOAD, Action.PHOTOSHARE_DELETE, Action.ALL, Action.NONE, Action.PRINT,
            Action.DETAIL };

    private static final Action[] GALLERY_MEDIA_MENUS = new Action[] { Action.SHARE, Action.PHOTOSHARE_DELETE,
            Action.ALL, Action.DETAIL, Action.NONE, Action.MOVE, Action.COPY, Action.COPY_TO_CLIPBOARD, Action.HIDDEN };

    private static final Action[] PHOTOSHARE_TAG_PEOPLE_MENUS = new Action[] { Action.SHARE,
            Action.PHOTOSHARE_NOT_THIS_PERSON, Action.PHOTOSHARE_DELETE, Action.PHOTOSHARE_MULTI_DOWNLOAD, Action.ALL };

    private static final Action[] PHOTOSHARE_TAG_OTHER_CLASSIFY_MENUS = new Action[] { Action.SHARE,
            Action.PHOTOSHARE_MOVE, Action.PHOTOSHARE_DELETE, Action.PHOTOSHARE_MULTI_DOWNLOAD, Action.ALL };

    /**
     * Installed on the action mode only for type 13, whichever set of arrays create support
     * selects.
     */
    private static final Action[] PHOTOSHARE_SHARE_NOPRESS_MENUS = new Action[] {
            Action.PHOTOSHARE_ADDPICTURE, Action.PHOTOSHARE_CONTACT, Action.PHOTOSHARE_RENAME };

    private static final Action[] LOCAL_PEOPLE_MENUS = new Action[] { Action.SHARE, Action.PHOTOSHARE_NOT_THIS_PERSON,
            Action.PHOTOSHARE_DELETE, Action.ALL };

    private static final Action[] LOCAL_OTHER_CLASSIFY_MENUS = new Action[] { Action.SHARE, Action.PHOTOSHARE_MOVE,
            Action.PHOTOSHARE_DELETE, Action.ALL, Action.NONE, Action.MOVE, Action.COPY, Action.COPY_TO_CLIPBOARD,
            Action.HIDDEN };

    private static final Action[] PHOTOSHARE_SHARE_CREATE_MENUS = new Action[] { Action.SHARE, Action.CREATE,
            Action.PHOTOSHARE_MULTI_DOWNLOAD, Action.PHOTOSHARE_DELETE, Action.NONE, Action.ALL };

    private static final Action[] PHOTOSHARE_LOCAL_CREATE_MENUS = new Action[] { Action.SHARE, Action.CREATE,
            Action.PHOTOSHARE_MULTI_DOWNLOAD, Action.PHOTOSHARE_DELETE, Action.ALL, Action.NONE, Action.PRINT,
            Action.DETAIL };

    private static final Action[] GALLERY_MEDIA_CREATE_MENUS = new Action[] { Action.SHARE, Action.ALL, Action.CREATE,
            Action.PHOTOSHARE_DELETE, Action.NONE, Action.MOVE, Action.COPY, Action.COPY_TO_CLIPBOARD, Action.HIDDEN,
            Action.DETAIL };

    private static final Action[] PHOTOSHARE_TAG_PEOPLE_CREATE_MENUS = new Action[] { Action.SHARE, Action.CREATE,
            Action.PHOTOSHARE_NOT_THIS_PERSON, Action.PHOTOSHARE_DELETE, Action.PHOTOSHARE_MULTI_DOWNLOAD, Action.ALL };

    private static final Action[] PHOTOSHARE_TAG_OTHER_CLASSIFY_CREATE_MENUS = new Action[] { Action.SHARE,
            Action.CREATE, Action.PHOTOSHARE_MOVE, Action.PHOTOSHARE_DELETE, Action.PHOTOSHARE_MULTI_DOWNLOAD,
            Action.NONE, Action.ALL };

    private static final Action[] LOCAL_PEOPLE_CREATE_MENUS = new Action[] { Action.SHARE, Action.CREATE,
            Action.PHOTOSHARE_NOT_THIS_PERSON, Action.PHOTOSHARE_DELETE, Action.NONE, Action.ALL };

    private static final Action[] LOCAL_OTHER_CLASSIFY_CREATE_MENUS = new Action[] { Action.SHARE, Action.CREATE,
            Action.PHOTOSHARE_MOVE, Action.PHOTOSHARE_DELETE, Action.NONE, Action.MOVE, Action.COPY,
            Action.COPY_TO_CLIPBOARD, Action.HIDDEN, Action.ALL };

    /**
     * Only static members, so the private constructor stops instances from being made.
     */
    private PhotoShareAlbumMenusHelper() {}

    /**
     * For example, type 20 with create supported gives GALLERY_MEDIA_CREATE_MENUS, and without
     * support gives GALLERY_MEDIA_MENUS; type 99 reaches neither switch case and gives an empty
     * Optional.
     */
    public static Optional<Action[]> createMenus(GalleryActionBar bar, int type) {
        Action[] mediaSet_item_menu;

        // Returning here comes before the type lookup, so with a null bar even type 13 neither
        // gets a menu nor enters action mode.
        if (bar == null) {
            GalleryLog.error(TAG, "actionBar is null");
            return Optional.empty();
        }

        // Both branches must keep the same case list; a code added to only one helper would give
        // an empty result whenever the other branch is taken.
        if (VideoEditorUtils.isSupportCreateMenu()) {
            mediaSet_item_menu = switchToSupportCreate(type);
        } else {
            mediaSet_item_menu = switchToNotSupportCreate(type);
        }

        // 13 is the shared album type, which also gets the no-press menu
        if (type == 13) {
            // enterActionMode returns an Optional that is read here as a raw type and unwrapped to
            // null when empty; action mode is entered on every call with type 13, before the
            // caller receives the menu array.
            ActionMode mActionMode = (ActionMode) ((Optional) bar.enterActionMode(false)).orElse(null);
            if (mActionMode != null && type == 13) {
                // If action mode could not be entered this step is skipped, but the type 13 array
                // is still returned below.
                mActionMode.setMenu(MEDIA_ITEM_COUNT_SHARE, PHOTOSHARE_SHARE_NOPRESS_MENUS);
            }
        }
        // The helpers return null for unmapped codes, and ofNullable turns that into an empty
        // Optional instead of throwing.
        return Optional.ofNullable(mediaSet_item_menu);
    }

    /**
     * Codes 12 and 19 share one array, as do 21 and 25; the default case leaves the result null.
     */
    private static Action[] switchToSupportCreate(int type) {
        Action[] mediaSet_item_menu = null;
        switch (type) {
            case 12:
            case 19:
                mediaSet_item_menu = PHOTOSHARE_LOCAL_CREATE_MENUS;
                break;
            case 13:
                mediaSet_item_menu = PHOTOSHARE_SHARE_CREATE_MENUS;
                break;
            case 22:
                mediaSet_item_menu = LOCAL_OTHER_CLASSIFY_CREATE_MENUS;
                break;
            case 21:
            case 25:
                mediaSet_item_menu = LOCAL_PEOPLE_CREATE_MENUS;
                break;
            case 20:
                mediaSet_item_menu = GALLERY_MEDIA_CREATE_MENUS;
                break;
            case 17:
                mediaSet_item_menu = PHOTOSHARE_TAG_PEOPLE_CREATE_MENUS;
                break;
            case 18:
                mediaSet_item_menu = PHOTOSHARE_TAG_OTHER_CLASSIFY_CREATE_MENUS;
                break;
            default:
                break;
        }
        return mediaSet_item_menu;
    }

    /**
     * Mirrors switchToSupportCreate case for case, but picks the arrays without Action.CREATE.
     */
    private static Action[] switchToNotSupportCreate(int type) {
        Action[] mediaSet_item_menu = null;
        switch (type) {
            case 12:
            case 19:
                mediaSet_item_menu = PHOTOSHARE_LOCAL_MENUS;
                break;
            case 13:
                mediaSet_item_menu = PHOTOSHARE_SHARE_MENUS;
                break;
            case 22:
                mediaSet_item_menu = LOCAL_OTHER_CLASSIFY_MENUS;
                break;
            case 21:
            case 25:
                mediaSet_item_menu = LOCAL_PEOPLE_MENUS;
                break;
            case 20:
                mediaSet_item_menu = GALLERY_MEDIA_MENUS;
                break;
            case 17:
                mediaSet_item_menu = PHOTOSHARE_TAG_PEOPLE_MENUS;
                break;
            case 18:
                mediaSet_item_menu = PHOTOSHARE_TAG_OTHER_CLASSIFY_MENUS;
                break;
            default:
                break;
        }
        return mediaSet_item_menu;
    }
}
