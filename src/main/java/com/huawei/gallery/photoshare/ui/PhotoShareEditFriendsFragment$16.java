package com.huawei.gallery.photoshare.ui;

import com.huawei.gallery.actionbar.Action;

/**
 * Maps each Action ordinal to a case number from 1 to 7 for a switch on Action.
 */
class PhotoShareEditFriendsFragment$16 {
    static final int[] $SwitchMap$com$huawei$gallery$actionbar$Action = new int[Action.values().length];

    static {
        // Each entry is guarded by NoSuchFieldError, so a constant missing from Action leaves its
        // slot at 0 and does not stop class loading.
        try {
            $SwitchMap$com$huawei$gallery$actionbar$Action[Action.BACK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$huawei$gallery$actionbar$Action[Action.NO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$huawei$gallery$actionbar$Action[Action.DEL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$huawei$gallery$actionbar$Action[Action.PHOTOSHARE_ACCOUNT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$huawei$gallery$actionbar$Action[Action.PHOTOSHARE_MESSAGE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$huawei$gallery$actionbar$Action[Action.PHOTOSHARE_EMAIL.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$huawei$gallery$actionbar$Action[Action.PHOTOSHARE_LINK.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
    }
}
