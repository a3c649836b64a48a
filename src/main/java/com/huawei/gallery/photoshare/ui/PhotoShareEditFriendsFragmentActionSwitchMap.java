/*
 * Maps each Action, by its ordinal, to a case number a switch can branch on: BACK 1, NO 2, DEL 3,
 * then PHOTOSHARE_ACCOUNT, MESSAGE, EMAIL and LINK 4 to 7; any other action reads 0.
 */
package com.huawei.gallery.photoshare.ui;

import com.huawei.gallery.actionbar.Action;

class PhotoShareEditFriendsFragmentActionSwitchMap {
    /**
     * Sized by the number of Action constants, so every ordinal is a valid index; slots not set
     * below keep the default 0.
     */
    static final int[] ACTION_CASES = new int[Action.values().length];

    static {
        // Each entry has its own try, so a constant that is absent at run time (NoSuchFieldError)
        // leaves only its own slot at 0 and the class still initializes.
        try {
            ACTION_CASES[Action.BACK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ACTION_CASES[Action.NO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ACTION_CASES[Action.DEL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ACTION_CASES[Action.PHOTOSHARE_ACCOUNT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            ACTION_CASES[Action.PHOTOSHARE_MESSAGE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            ACTION_CASES[Action.PHOTOSHARE_EMAIL.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            ACTION_CASES[Action.PHOTOSHARE_LINK.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
    }
}
