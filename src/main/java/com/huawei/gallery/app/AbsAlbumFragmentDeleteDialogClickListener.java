/*
 * Acts on the positive button of the fragment's delete dialog. It stores the check box state and
 * the filter type in the request bundle, then starts the delete in one of three ways: through the
 * advanced animation, through the plain animation followed by a delete message, or directly.
 */
package com.huawei.gallery.app;

import android.content.DialogInterface;
import android.os.Bundle;

class AbsAlbumFragmentDeleteDialogClickListener implements DialogInterface.OnClickListener {
	final AbsAlbumFragment fragment;
	final Bundle data;
	final DialogOnChangeListener onChangeListener;

	AbsAlbumFragmentDeleteDialogClickListener(AbsAlbumFragment fragment, DialogOnChangeListener dialogOnChangeListener, Bundle bundle) {
		this.fragment = fragment;
		this.onChangeListener = dialogOnChangeListener;
		this.data = bundle;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Any other button does nothing here.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			int deleteCount = this.fragment.getDeleteFlag();
			boolean hasChecked = this.onChangeListener.isChecked();
			// With a null bundle these extras are not written, but the null is still passed on to
			// the delete calls.
			if (this.data != null) {
				this.data.putBoolean("IS_CHECKED", hasChecked);
				this.data.putInt("filter_type", this.fragment.mFilterType);
			}
			// If isSupportAdvancedDeleteAnimation returns true, the click ends here. Otherwise the
			// start time is stamped before the plain animation is tried.
			if (!this.fragment.isSupportAdvancedDeleteAnimation(this.data, deleteCount, hasChecked)) {
				this.fragment.mDeleteStartTimeStamp = System.currentTimeMillis();
				if (this.fragment.startDeleteAnimation(hasChecked)) {
					this.fragment.sendDeleteMsg(this.data, deleteCount);
				} else {
					this.fragment.deleteItems(this.data, deleteCount);
				}
			}
		}
	}
}
