/*
 * Integer codes that the gallery's message-driven components switch on, grouped by screen. The
 * values are not in declaration order and there are gaps, so a new code must be checked against
 * every existing value to stay unique.
 */
package com.huawei.gallery.util;

/**
 * Fields of an interface are implicitly public, static and final.
 */
public interface MessageCode {
    public static final int MSG_PICK_PHOTO = 0;
    public static final int MSG_PLAY_SLIDESHOW = 1;
    public static final int MSG_DELETE_INSIDE_OUTSIDE_FILE = 2;
    public static final int MSG_GET_CONTENT = 3;
    /**
     * Declaration order is not numeric order: 10 is declared after 13, and 15 is unused.
     */
    public static final int MSG_DELETE_FILE = 11;
    public static final int MSG_ADD_DOWNLOAD = 12;
    public static final int MSG_MOVE_TAG_FILE = 13;
    public static final int MSG_CANCEL_RECEIVE = 10;
    public static final int MSG_DELETE_ALBUM = 14;
    public static final int MSG_FINISH_SELF = 16;
    public static final int MSG_PREPARE_COLLAGE = 17;
    public static final int MSG_SET_DEFAULT_BG = 18;
    public static final int MSG_ON_PHOTO_BROWSER_QUIT = 19;
    /**
     * Codes from 273 upward form a separate range from the small codes above.
     */
    public static final int MSG_RENAME_SUCCEED = 273;
    public static final int ALBUM_IS_EMPTY = 274;
    public static final int MSG_LOAD_NEXT_BITMAP = 275;
    public static final int MSG_REFRESH_SUBSTRING = 276;

    // photo browser message ->[
    public static final int MSG_SHOW_TIPS_BUBBLE = 1002;
    public static final int MSG_HIDE_SLIDESHOW_INFO = 1003;
    // ] photo browser message

    // managed selection message->[
    public static final int MSG_DELETE_ITEMS = 1114;
    /**
     * The selection codes cover 1112 to 1119 but are declared out of order. The recycle-item code
     * below jumps to 1500, next to MSG_SHOW_DIALOG.
     */
    public static final int MSG_LEAVE_SELECTION_MODE = 1113;
    public static final int MSG_QUERY_CLOUD_SPACE = 1115;
    public static final int MSG_SELECTION_CHANGE = 1117;
    public static final int MSG_START_ENTER_TRANSITION = 1116;
    public static final int MSG_SHOW_RECYCLE_DIALOG = 1112;
    public static final int MSG_DELETE_RECYCLE_ITEM = 1500;
    public static final int MSG_SPREAD_SHARE = 1118;
    public static final int MSG_START_ENTER_TRANSITION_FINISH = 1119;
    // ] managed selection message

    public static final int MSG_SHOW_DIALOG = 1501;

    // recovery message->[
    public static final int MSG_SHOW_SYSTEM_RECYCLE_ACTION = 1502;
    /**
     * Follows 1502 as the last code in use.
     */
    public static final int MSG_RECOVERY_ITEM = 1503;
    // ] recovery message
}
