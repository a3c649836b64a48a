/*
 * Clears the fragment's reference to the delete dialog whenever the dialog is dismissed, by any
 * button or by cancelling it.
 */
package com.huawei.gallery.app;

import android.content.DialogInterface;

class AbsAlbumFragmentDeleteDialogDismissListener implements DialogInterface.OnDismissListener {
	final AbsAlbumFragment fragment;

	AbsAlbumFragmentDeleteDialogDismissListener(AbsAlbumFragment fragment) {
		this.fragment = fragment;
	}

	public void onDismiss(DialogInterface dialog) {
		this.fragment.mDeleteDialog = null;
	}
}
