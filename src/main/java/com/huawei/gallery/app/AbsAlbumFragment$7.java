package com.huawei.gallery.app;

import android.content.DialogInterface;

class AbsAlbumFragment$7 implements DialogInterface.OnDismissListener {
	final /* synthetic */ AbsAlbumFragment this$0;

	AbsAlbumFragment$7(AbsAlbumFragment fragment) {
		this.this$0 = fragment;
	}

	public void onDismiss(DialogInterface dialog) {
		// Runs on any dismissal, including cancel, so the field is set only while a dialog is
		// showing.
		this.this$0.mDeleteDialog = null;
	}
}
