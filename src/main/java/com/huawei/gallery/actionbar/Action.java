/*
 * Each constant is one gallery command. It carries an int id, a normal and a white icon resource,
 * a label resource and two display flags. When the enum class initializes, a static SparseArray is
 * filled once, mapping each id back to its constant, so that getAction can turn a menu item id
 * into an Action. The ACTION_ID_ fields repeat some of those ids as plain int constants.
 * equalAction compares two actions by id. Head views such as AbstractTitleMode keep one Action per
 * button and treat NONE as an empty slot.
 */
package com.huawei.gallery.actionbar;

import android.util.SparseArray;

import com.huawei.photos.R;

/**
 * Every command the action bars, menus and bottom panels can show: its id (also the menu item id),
 * its icon for the normal and the dark (white) style, its label, whether it is shown checked
 * (highlighted) and whether its icon mirrors in right-to-left layouts. The id of each action equals
 * its position in this list, so ordinals and ids can be used for each other.
 */
public enum Action {
    /**
     * The empty slot: id 0, every resource 0 and both flags false. AbstractTitleMode turns a null
     * action into NONE, clears the icon tint for it and ignores clicks on it.
     */
    NONE(0, 0, 0, 0, false, false),
    /**
     * The last flag marks icons that mirror in right-to-left layouts. It is true only here and for
     * UNDO, REDO, BROWSER_BACK and STORY_BACK, all of them directional arrows.
     */
    BACK(1, R.drawable.ic_action_back, R.drawable.ic_action_back_white, R.string.action_back, false, true),
    OK(2, R.drawable.ic_action_ok, R.drawable.ic_action_ok_white, R.string.action_ok, false, false),
    NO(3, R.drawable.ic_action_no, R.drawable.ic_action_no_white, R.string.action_no, false, false),
    SHARE(4, R.drawable.ic_action_share, R.drawable.ic_action_share_white, R.string.action_share, false, false),
    ALL(5, R.drawable.ic_action_all, R.drawable.ic_action_all_white, R.string.action_all, false, false),
    DEALL(6, R.drawable.ic_action_deall, R.drawable.ic_action_deall_white, R.string.action_deall, false, false),
    DEL(7, R.drawable.ic_action_del, R.drawable.ic_action_del_white, R.string.action_del, false, false),
    EDIT(8, R.drawable.ic_action_edit, R.drawable.ic_action_edit_white, R.string.action_edit, false, false),
    MORE_EDIT(9, R.drawable.ic_action_more_edit, R.drawable.ic_action_more_edit_white, R.string.action_more_edit, false, false),
    CREATE(10, R.drawable.ic_action_create, R.drawable.ic_action_create_white, R.string.action_create, false, false),
    MOVE(11, R.drawable.ic_action_move, R.drawable.ic_action_move_white, R.string.action_move, false, false),
    MOVEIN(12, R.drawable.ic_action_movein, R.drawable.ic_action_movein_white, R.string.action_movein, false, false),
    MOVEOUT(13, R.drawable.ic_action_moveout, R.drawable.ic_action_moveout_white, R.string.action_moveout, false, false),
    COPY(14, R.drawable.ic_action_copy, R.drawable.ic_action_copy_white, R.string.action_copy, false, false),
    COPY_TO_CLIPBOARD(15, R.drawable.ic_action_copy_to_clipboard, R.drawable.ic_action_copy_to_clipboard_white, R.string.action_copy_to_clipboard, false, false),
    DETAIL(16, R.drawable.ic_action_detail, R.drawable.ic_action_detail_white, R.string.action_detail, false, false),
    RENAME(17, R.drawable.ic_action_rename, R.drawable.ic_action_rename_white, R.string.action_rename, false, false),
    RENAME_MENU(18, R.drawable.ic_action_rename_menu, R.drawable.ic_action_rename_menu_white, R.string.action_rename_menu, false, false),
    PRINT(19, R.drawable.ic_action_print, R.drawable.ic_action_print_white, R.string.action_print, false, false),
    SLIDESHOW(20, R.drawable.ic_action_slideshow, R.drawable.ic_action_slideshow_white, R.string.action_slideshow, false, false),
    TV_SLIDESHOW(21, R.drawable.ic_action_tv_slideshow, R.drawable.ic_action_tv_slideshow_white, R.string.action_tv_slideshow, false, false),
    TV_SELECT(22, R.drawable.ic_action_tv_select, R.drawable.ic_action_tv_select_white, R.string.action_tv_select, false, false),
    TV_ROTATE(23, R.drawable.ic_action_tv_rotate, R.drawable.ic_action_tv_rotate_white, R.string.action_tv_rotate, false, false),
    TV_CLEAN(24, R.drawable.ic_action_tv_clean, R.drawable.ic_action_tv_clean_white, R.string.action_tv_clean, false, false),
    SETAS(25, R.drawable.ic_action_setas, R.drawable.ic_action_setas_white, R.string.action_setas, false, false),
    SET_DESKTOP_WALLPAPER(26, R.drawable.ic_action_set_desktop_wallpaper, R.drawable.ic_action_set_desktop_wallpaper_white, R.string.action_set_desktop_wallpaper, false, false),
    ROTATE_LEFT(27, R.drawable.ic_action_rotate_left, R.drawable.ic_action_rotate_left_white, R.string.action_rotate_left, false, false),
    ROTATE_RIGHT(28, R.drawable.ic_action_rotate_right, R.drawable.ic_action_rotate_right_white, R.string.action_rotate_right, false, false),
    /**
     * The fifth argument, highLight, is true only for MYFAVORITE and KEYGUARD_LIKE. Their
     * counterparts NOT_MYFAVORITE and KEYGUARD_NOT_LIKE carry false, so the checked look belongs
     * to the "on" constant of each pair.
     */
    MYFAVORITE(29, R.drawable.ic_action_myfavorite, R.drawable.ic_action_myfavorite_white, R.string.action_myfavorite, true, false),
    NOT_MYFAVORITE(30, R.drawable.ic_action_not_myfavorite, R.drawable.ic_action_not_myfavorite_white, R.string.action_not_myfavorite, false, false),
    KEYGUARD_LIKE(31, R.drawable.ic_action_keyguard_like, R.drawable.ic_action_keyguard_like_white, R.string.action_keyguard_like, true, false),
    KEYGUARD_NOT_LIKE(32, R.drawable.ic_action_keyguard_not_like, R.drawable.ic_action_keyguard_not_like_white, R.string.action_keyguard_not_like, false, false),
    REMOVE(33, R.drawable.ic_action_remove, R.drawable.ic_action_remove_white, R.string.action_remove, false, false),
    ADD_COMMENT(34, R.drawable.ic_action_add_comment, R.drawable.ic_action_add_comment_white, R.string.action_add_comment, false, false),
    EDIT_COMMENT(35, R.drawable.ic_action_edit_comment, R.drawable.ic_action_edit_comment_white, R.string.action_edit_comment, false, false),
    SAVE(36, R.drawable.ic_action_save, R.drawable.ic_action_save_white, R.string.action_save, false, false),
    SAVE_AS_GIF(37, R.drawable.ic_action_save_as_gif, R.drawable.ic_action_save_as_gif_white, R.string.action_save_as_gif, false, false),
    SAVE_AS_VIDEO(38, R.drawable.ic_action_save_as_video, R.drawable.ic_action_save_as_video_white, R.string.action_save_as_video, false, false),
    SAVE_TO_LOCAL(39, R.drawable.ic_action_save_to_local, R.drawable.ic_action_save_to_local_white, R.string.action_save_to_local, false, false),
    SAVE_BURST(40, R.drawable.ic_action_save_burst, R.drawable.ic_action_save_burst_white, R.string.action_save_burst, false, false),
    TOGIF(41, R.drawable.ic_action_togif, R.drawable.ic_action_togif_white, R.string.action_togif, false, false),
    CONVERT_VIDEO_FORMAT(42, R.drawable.ic_action_convert_video_format, R.drawable.ic_action_convert_video_format_white, R.string.action_convert_video_format, false, false),
    UNDO(43, R.drawable.ic_action_undo, R.drawable.ic_action_undo_white, R.string.action_undo, false, true),
    REDO(44, R.drawable.ic_action_redo, R.drawable.ic_action_redo_white, R.string.action_redo, false, true),
    BROWSER_BACK(45, R.drawable.ic_action_browser_back, R.drawable.ic_action_browser_back_white, R.string.action_browser_back, false, true),
    STORY_BACK(46, R.drawable.ic_action_story_back, R.drawable.ic_action_story_back_white, R.string.action_story_back, false, true),
    HIDDEN(47, R.drawable.ic_action_hidden, R.drawable.ic_action_hidden_white, R.string.action_hidden, false, false),
    HIDE(48, R.drawable.ic_action_hide, R.drawable.ic_action_hide_white, R.string.action_hide, false, false),
    UNHIDE(49, R.drawable.ic_action_unhide, R.drawable.ic_action_unhide_white, R.string.action_unhide, false, false),
    HIDDENCARD(50, R.drawable.ic_action_hiddencard, R.drawable.ic_action_hiddencard_white, R.string.action_hiddencard, false, false),
    HIDDEN_ALBUM(51, R.drawable.ic_action_hidden_album, R.drawable.ic_action_hidden_album_white, R.string.action_hidden_album, false, false),
    UNHIDDEN_ALBUM(52, R.drawable.ic_action_unhidden_album, R.drawable.ic_action_unhidden_album_white, R.string.action_unhidden_album, false, false),
    HIDDEN_ALBUM_SWITCH_ALBUM_VIEW(53, R.drawable.ic_action_hidden_album_switch_album_view, R.drawable.ic_action_hidden_album_switch_album_view_white, R.string.action_hidden_album_switch_album_view, false, false),
    HIDDEN_ALBUM_SWITCH_PHOTO_VIEW(54, R.drawable.ic_action_hidden_album_switch_photo_view, R.drawable.ic_action_hidden_album_switch_photo_view_white, R.string.action_hidden_album_switch_photo_view, false, false),
    SETTINGS(55, R.drawable.ic_action_settings, R.drawable.ic_action_settings_white, R.string.action_settings, false, false),
    SEARCH(56, R.drawable.ic_action_search, R.drawable.ic_action_search_white, R.string.action_search, false, false),
    MAP(57, R.drawable.ic_action_map, R.drawable.ic_action_map_white, R.string.action_map, false, false),
    SHOW_ON_MAP(58, R.drawable.ic_action_show_on_map, R.drawable.ic_action_show_on_map_white, R.string.action_show_on_map, false, false),
    SEE_CONTENT_INFO(59, R.drawable.ic_action_see_content_info, R.drawable.ic_action_see_content_info_white, R.string.action_see_content_info, false, false),
    MULTI_SCREEN(60, R.drawable.ic_action_multi_screen, R.drawable.ic_action_multi_screen_white, R.string.action_multi_screen, false, false),
    RANGE_MEASURE(61, R.drawable.ic_action_range_measure, R.drawable.ic_action_range_measure_white, R.string.action_range_measure, false, false),
    ACCUSATION(62, R.drawable.ic_action_accusation, R.drawable.ic_action_accusation_white, R.string.action_accusation, false, false),
    SORT_TYPE(63, R.drawable.ic_action_sort_type, R.drawable.ic_action_sort_type_white, R.string.action_sort_type, false, false),
    DEFAULT_SORT(64, R.drawable.ic_action_default_sort, R.drawable.ic_action_default_sort_white, R.string.action_default_sort, false, false),
    CHANGE_ALBUM_COVER(65, R.drawable.ic_action_change_album_cover, R.drawable.ic_action_change_album_cover_white, R.string.action_change_album_cover, false, false),
    SET_AS_ALBUM_COVER(66, R.drawable.ic_action_set_as_album_cover, R.drawable.ic_action_set_as_album_cover_white, R.string.action_set_as_album_cover, false, false),
    CANCAEL_ALBUM_COVER(67, R.drawable.ic_action_cancael_album_cover, R.drawable.ic_action_cancael_album_cover_white, R.string.action_cancael_album_cover, false, false),
    GRID_SHOW_DATE(68, R.drawable.ic_action_grid_show_date, R.drawable.ic_action_grid_show_date_white, R.string.action_grid_show_date, false, false),
    GRID_HIDE_DATE(69, R.drawable.ic_action_grid_hide_date, R.drawable.ic_action_grid_hide_date_white, R.string.action_grid_hide_date, false, false),
    PULL_BACK(70, R.drawable.ic_action_pull_back, R.drawable.ic_action_pull_back_white, R.string.action_pull_back, false, false),
    COMMONSTORY_ITEM_REMOVE(71, R.drawable.ic_action_commonstory_item_remove, R.drawable.ic_action_commonstory_item_remove_white, R.string.action_commonstory_item_remove, false, false),
    STORY_ALBUM_ADD_PICTURE(72, R.drawable.ic_action_story_album_add_picture, R.drawable.ic_action_story_album_add_picture_white, R.string.action_story_album_add_picture, false, false),
    CREATE_VIDEO(73, R.drawable.ic_action_create_video, R.drawable.ic_action_create_video_white, R.string.action_create_video, false, false),
    CREATE_COLLAGES(74, R.drawable.ic_action_create_collages, R.drawable.ic_action_create_collages_white, R.string.action_create_collages, false, false),
    COLLAGE(75, R.drawable.ic_action_collage, R.drawable.ic_action_collage_white, R.string.action_collage, false, false),
    DYNAMIC_ALBUM(76, R.drawable.ic_action_dynamic_album, R.drawable.ic_action_dynamic_album_white, R.string.action_dynamic_album, false, false),
    LINK_TO_SMART_LIFE(77, R.drawable.ic_action_link_to_smart_life, R.drawable.ic_action_link_to_smart_life_white, R.string.action_link_to_smart_life, false, false),
    PICK_LISTALBUM(78, R.drawable.ic_action_pick_listalbum, R.drawable.ic_action_pick_listalbum_white, R.string.action_pick_listalbum, false, false),
    PICK_LISTALBUM_GRAY(79, R.drawable.ic_action_pick_listalbum_gray, R.drawable.ic_action_pick_listalbum_gray_white, R.string.action_pick_listalbum_gray, false, false),
    RECYCLE_RECOVERY(80, R.drawable.ic_action_recycle_recovery, R.drawable.ic_action_recycle_recovery_white, R.string.action_recycle_recovery, false, false),
    RECYCLE_DELETE(81, R.drawable.ic_action_recycle_delete, R.drawable.ic_action_recycle_delete_white, R.string.action_recycle_delete, false, false),
    RECYCLE_SYSTEM(82, R.drawable.ic_action_recycle_system, R.drawable.ic_action_recycle_system_white, R.string.action_recycle_system, false, false),
    RECYCLE_CLEAN_BIN(83, R.drawable.ic_action_recycle_clean_bin, R.drawable.ic_action_recycle_clean_bin_white, R.string.action_recycle_clean_bin, false, false),
    RECYCLE_CLEAN_BIN_GALLERY(84, R.drawable.ic_action_recycle_clean_bin_gallery, R.drawable.ic_action_recycle_clean_bin_gallery_white, R.string.action_recycle_clean_bin_gallery, false, false),
    RECYCLE_CLEAN_BIN_LOCAL(85, R.drawable.ic_action_recycle_clean_bin_local, R.drawable.ic_action_recycle_clean_bin_local_white, R.string.action_recycle_clean_bin_local, false, false),
    PHOTOSHARE_ACCOUNT(86, R.drawable.ic_action_photoshare_account, R.drawable.ic_action_photoshare_account_white, R.string.action_photoshare_account, false, false),
    PHOTOSHARE_ADDPICTURE(87, R.drawable.ic_action_photoshare_addpicture, R.drawable.ic_action_photoshare_addpicture_white, R.string.action_photoshare_addpicture, false, false),
    PHOTOSHARE_ADD_ALBUM(88, R.drawable.ic_action_photoshare_add_album, R.drawable.ic_action_photoshare_add_album_white, R.string.action_photoshare_add_album, false, false),
    PHOTOSHARE_ALBUM_DELETE(89, R.drawable.ic_action_photoshare_album_delete, R.drawable.ic_action_photoshare_album_delete_white, R.string.action_photoshare_album_delete, false, false),
    PHOTOSHARE_BACKUP(90, R.drawable.ic_action_photoshare_backup, R.drawable.ic_action_photoshare_backup_white, R.string.action_photoshare_backup, false, false),
    PHOTOSHARE_CANCEL_RECEIVE(91, R.drawable.ic_action_photoshare_cancel_receive, R.drawable.ic_action_photoshare_cancel_receive_white, R.string.action_photoshare_cancel_receive, false, false),
    PHOTOSHARE_COMBINE(92, R.drawable.ic_action_photoshare_combine, R.drawable.ic_action_photoshare_combine_white, R.string.action_photoshare_combine, false, false),
    PHOTOSHARE_CONTACT(93, R.drawable.ic_action_photoshare_contact, R.drawable.ic_action_photoshare_contact_white, R.string.action_photoshare_contact, false, false),
    PHOTOSHARE_CONTACT_FAMILY(94, R.drawable.ic_action_photoshare_contact_family, R.drawable.ic_action_photoshare_contact_family_white, R.string.action_photoshare_contact_family, false, false),
    PHOTOSHARE_CREATE_NEW_PEOPLE_TAG(95, R.drawable.ic_action_photoshare_create_new_people_tag, R.drawable.ic_action_photoshare_create_new_people_tag_white, R.string.action_photoshare_create_new_people_tag, false, false),
    PHOTOSHARE_DELETE(96, R.drawable.ic_action_photoshare_delete, R.drawable.ic_action_photoshare_delete_white, R.string.action_photoshare_delete, false, false),
    PHOTOSHARE_DOWNLOAD(97, R.drawable.ic_action_photoshare_download, R.drawable.ic_action_photoshare_download_white, R.string.action_photoshare_download, false, false),
    PHOTOSHARE_DOWNLOADING(98, R.drawable.ic_action_photoshare_downloading, R.drawable.ic_action_photoshare_downloading_white, R.string.action_photoshare_downloading, false, false),
    PHOTOSHARE_EMAIL(99, R.drawable.ic_action_photoshare_email, R.drawable.ic_action_photoshare_email_white, R.string.action_photoshare_email, false, false),
    PHOTOSHARE_INFO(100, R.drawable.ic_action_photoshare_info, R.drawable.ic_action_photoshare_info_white, R.string.action_photoshare_info, false, false),
    PHOTOSHARE_LINK(101, R.drawable.ic_action_photoshare_link, R.drawable.ic_action_photoshare_link_white, R.string.action_photoshare_link, false, false),
    PHOTOSHARE_MESSAGE(102, R.drawable.ic_action_photoshare_message, R.drawable.ic_action_photoshare_message_white, R.string.action_photoshare_message, false, false),
    PHOTOSHARE_MOVE(103, R.drawable.ic_action_photoshare_move, R.drawable.ic_action_photoshare_move_white, R.string.action_photoshare_move, false, false),
    PHOTOSHARE_MULTI_DOWNLOAD(104, R.drawable.ic_action_photoshare_multi_download, R.drawable.ic_action_photoshare_multi_download_white, R.string.action_photoshare_multi_download, false, false),
    PHOTOSHARE_NOT_THIS_PERSON(105, R.drawable.ic_action_photoshare_not_this_person, R.drawable.ic_action_photoshare_not_this_person_white, R.string.action_photoshare_not_this_person, false, false),
    PHOTOSHARE_REMOVE_PEOPLE_TAG(106, R.drawable.ic_action_photoshare_remove_people_tag, R.drawable.ic_action_photoshare_remove_people_tag_white, R.string.action_photoshare_remove_people_tag, false, false),
    PHOTOSHARE_REMOVE_RECEIVER(107, R.drawable.ic_action_photoshare_remove_receiver, R.drawable.ic_action_photoshare_remove_receiver_white, R.string.action_photoshare_remove_receiver, false, false),
    PHOTOSHARE_RENAME(108, R.drawable.ic_action_photoshare_rename, R.drawable.ic_action_photoshare_rename_white, R.string.action_photoshare_rename, false, false),
    PHOTOSHARE_SETTINGS(109, R.drawable.ic_action_photoshare_settings, R.drawable.ic_action_photoshare_settings_white, R.string.action_photoshare_settings, false, false),
    PHOTOSHARE_TV(110, R.drawable.ic_action_photoshare_tv, R.drawable.ic_action_photoshare_tv_white, R.string.action_photoshare_tv, false, false);

    /**
     * Each of these must equal the id of the constant it names, for example ACTION_ID_SHARE = 4 =
     * SHARE.id. They are written as literals, not read from the enum, so renumbering a constant
     * means changing its match here by hand. Because they are static final ints with literal
     * values, they are compile-time constants and can serve as case labels in a switch on a menu
     * item id, which SHARE.id cannot.
     */
    public static final int ACTION_ID_NONE = 0;
    public static final int ACTION_ID_SHARE = 4;
    public static final int ACTION_ID_ALL = 5;
    public static final int ACTION_ID_DEALL = 6;
    public static final int ACTION_ID_DEL = 7;
    public static final int ACTION_ID_MORE_EDIT = 9;
    public static final int ACTION_ID_MOVEIN = 12;
    public static final int ACTION_ID_MOVEOUT = 13;
    public static final int ACTION_ID_COPY_TO_CLIPBOARD = 15;
    public static final int ACTION_ID_DETAIL = 16;
    public static final int ACTION_ID_RENAME = 17;
    public static final int ACTION_ID_PRINT = 19;
    public static final int ACTION_ID_SLIDESHOW = 20;
    public static final int ACTION_ID_SET_DESKTOP_WALLPAPER = 26;
    public static final int ACTION_ID_ROTATE_LEFT = 27;
    public static final int ACTION_ID_ROTATE_RIGHT = 28;
    public static final int ACTION_ID_MYFAVORITE = 29;
    public static final int ACTION_ID_NOT_MYFAVORITE = 30;
    public static final int ACTION_ID_KEYGUARD_LIKE = 31;
    public static final int ACTION_ID_KEYGUARD_NOT_LIKE = 32;
    public static final int ACTION_ID_ADD_COMMENT = 34;
    public static final int ACTION_ID_EDIT_COMMENT = 35;
    public static final int ACTION_ID_SAVE_AS_GIF = 37;
    public static final int ACTION_ID_SAVE_AS_VIDEO = 38;
    public static final int ACTION_ID_SETTINGS = 55;
    public static final int ACTION_ID_SHOW_ON_MAP = 58;
    public static final int ACTION_ID_SEE_CONTENT_INFO = 59;
    /**
     * These two use an _ID suffix instead of the ACTION_ID_ prefix. They hold the ids of
     * SET_AS_ALBUM_COVER (66) and CANCAEL_ALBUM_COVER (67).
     */
    public static final int SET_AS_ALBUM_COVER_ID = 66;
    public static final int CANCAEL_ALBUM_COVER_ID = 67;
    public static final int ACTION_ID_PHOTOSHARE_BACKUP = 90;
    public static final int ACTION_ID_PHOTOSHARE_COMBINE = 92;
    public static final int ACTION_ID_PHOTOSHARE_DELETE = 96;
    public static final int ACTION_ID_PHOTOSHARE_DOWNLOAD = 97;
    public static final int ACTION_ID_PHOTOSHARE_DOWNLOADING = 98;
    public static final int ACTION_ID_PHOTOSHARE_MOVE = 103;
    /**
     * Holds the id of PHOTOSHARE_MULTI_DOWNLOAD (104).
     */
    public static final int ACTION_ID_PHOTOSHARE_MUITI_DOWNLOAD = 104;
    public static final int ACTION_ID_PHOTOSHARE_NOT_THIS_PERSON = 105;
    public static final int ACTION_ID_PHOTOSHARE_RENAME = 108;

    /**
     * Declared after the constants. In an enum the constants are constructed first, and an enum
     * constructor may not read a non-constant static field, so a constant cannot register itself
     * from its constructor. The static block below fills the map once every constant exists.
     */
    private static final SparseArray<Action> ACTIONS = new SparseArray<>();

    static {
        // values() yields the constants in declaration order. If two constants ever shared an id,
        // put would overwrite the earlier entry and getAction would return the later constant.
        // With ids 0 to 110 each used once, the map ends with all 111 constants.
        for (Action action : values()) {
            ACTIONS.put(action.id, action);
        }
    }

    /**
     * Serves as the menu item id as well. It is unique per constant, which the lookup in getAction
     * and the comparison in equalAction both depend on.
     */
    public final int id;
    /**
     * All three resource ids are 0 only for NONE, which has neither icon nor label.
     */
    public final int iconResID;
    /**
     * The icon variant for the white style, as used when a head bar lies over a picture.
     */
    public final int iconWhiteResID;
    public final int textResID;
    /**
     * True only for MYFAVORITE and KEYGUARD_LIKE.
     */
    public final boolean highLight;
    /**
     * True only for BACK, UNDO, REDO, BROWSER_BACK and STORY_BACK.
     */
    public final boolean isRtlMode;

    Action(int id, int iconResID, int iconWhiteResID, int textResID, boolean highLight, boolean isRtlMode) {
        this.id = id;
        this.iconResID = iconResID;
        this.iconWhiteResID = iconWhiteResID;
        this.textResID = textResID;
        this.highLight = highLight;
        this.isRtlMode = isRtlMode;
    }

    /**
     * Returns the action with this id (a menu item id), or null for an unknown id.
     */
    public static Action getAction(int id) {
        // SparseArray.get returns null for a key it does not hold. For example, getAction(4) gives
        // SHARE, while getAction(111) or getAction(-1) gives null, so callers must check the
        // result before use.
        return ACTIONS.get(id);
    }

    /**
     * Two actions are the same command when their ids match; null never matches.
     */
    public boolean equalAction(Action other) {
        // Because every id is unique, this gives the same answer as comparing with ==, and it
        // returns false for null instead of throwing. For example,
        // SHARE.equalAction(Action.getAction(4)) is true, and SHARE.equalAction(null) is false.
        return other != null && other.id == id;
    }
}
