package com.huawei.gallery.app;

import com.huawei.gallery.actionbar.Action;

class AbsAlbumFragment$10 {
	/**
	 * Maps each Action ordinal to a case number from 1 to 14; any ordinal not set here stays 0.
	 * The array is sized from values(), so every constant has a slot.
	 */
	static final int[] $SwitchMap$com$huawei$gallery$actionbar$Action = new int[Action.values().length];

	static {
		// Each entry is guarded on its own, so an Action constant missing at runtime skips only
		// that case instead of failing class loading.
		try {
			$SwitchMap$com$huawei$gallery$actionbar$Action[Action.NO.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$huawei$gallery$actionbar$Action[Action.SLIDESHOW.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$huawei$gallery$actionbar$Action[Action.SETTINGS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$huawei$gallery$actionbar$Action[Action.SHARE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$huawei$gallery$actionbar$Action[Action.CREATE.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$huawei$gallery$actionbar$Action[Action.MOVE.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$huawei$gallery$actionbar$Action[Action.COPY.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$huawei$gallery$actionbar$Action[Action.DEL.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$huawei$gallery$actionbar$Action[Action.EDIT.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$huawei$gallery$actionbar$Action[Action.RENAME.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$huawei$gallery$actionbar$Action[Action.DETAIL.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$huawei$gallery$actionbar$Action[Action.PRINT.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$huawei$gallery$actionbar$Action[Action.HIDDEN.ordinal()] = 13;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$huawei$gallery$actionbar$Action[Action.HIDDEN_ALBUM.ordinal()] = 14;
		} catch (NoSuchFieldError e) {
		}
	}
}
