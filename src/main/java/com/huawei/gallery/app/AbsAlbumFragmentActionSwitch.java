/*
 * Gives each of fourteen actions a fixed case number from 1 to 14, so code can branch on an action
 * through ACTION_CASES[action.ordinal()]. The table is filled once, when the class loads, and is
 * then only read.
 */
package com.huawei.gallery.app;

import com.huawei.gallery.actionbar.Action;

class AbsAlbumFragmentActionSwitch {
	/**
	 * The array has one slot per Action constant, indexed by ordinal. Any action not listed below,
	 * such as BACK, keeps the default 0.
	 */
	static final int[] ACTION_CASES = new int[Action.values().length];

	static {
		// Each entry has its own try block. If a constant is missing from the Action enum at run
		// time, only that entry is skipped and the rest are still filled.
		try {
			ACTION_CASES[Action.NO.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			ACTION_CASES[Action.SLIDESHOW.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			ACTION_CASES[Action.SETTINGS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			ACTION_CASES[Action.SHARE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			ACTION_CASES[Action.CREATE.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			ACTION_CASES[Action.MOVE.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			ACTION_CASES[Action.COPY.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			ACTION_CASES[Action.DEL.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			ACTION_CASES[Action.EDIT.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			ACTION_CASES[Action.RENAME.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			ACTION_CASES[Action.DETAIL.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
		try {
			ACTION_CASES[Action.PRINT.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
		}
		try {
			ACTION_CASES[Action.HIDDEN.ordinal()] = 13;
		} catch (NoSuchFieldError e) {
		}
		try {
			ACTION_CASES[Action.HIDDEN_ALBUM.ordinal()] = 14;
		} catch (NoSuchFieldError e) {
		}
	}
}
