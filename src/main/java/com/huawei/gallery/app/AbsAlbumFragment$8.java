package com.huawei.gallery.app;

import android.content.DialogInterface;
import android.os.Bundle;

class AbsAlbumFragment$8 implements DialogInterface.OnClickListener {
	final /* synthetic */ AbsAlbumFragment this$0;
	final /* synthetic */ Bundle val$data;
	final /* synthetic */ DialogOnChangeListener val$onChangeListener;

	AbsAlbumFragment$8(AbsAlbumFragment fragment, DialogOnChangeListener dialogOnChangeListener, Bundle bundle) {
		this.this$0 = fragment;
		this.val$onChangeListener = dialogOnChangeListener;
		this.val$data = bundle;
	}

	public void onClick(DialogInterface dialog, int which) {
		// -1 is DialogInterface.BUTTON_POSITIVE; the other buttons do nothing.
		if (which == -1) {
			int deleteCount = this.this$0.getDeleteFlag();
			boolean hasChecked = this.val$onChangeListener.isChecked();
			// With a null bundle, the checkbox state and filter type are not passed on.
			if (this.val$data != null) {
				this.val$data.putBoolean("IS_CHECKED", hasChecked);
				this.val$data.putInt("filter_type", this.this$0.mFilterType);
			}
			// If the advanced animation applies, nothing more happens here. Otherwise the deletion
			// is sent as a message when an animation started, or runs directly.
			if (!this.this$0.isSupportAdvancedDeleteAnimation(this.val$data, deleteCount, hasChecked)) {
				this.this$0.mDeleteStartTimeStamp = System.currentTimeMillis();
				if (this.this$0.startDeleteAnimation(hasChecked)) {
					this.this$0.sendDeleteMsg(this.val$data, deleteCount);
				} else {
					this.this$0.deleteItems(this.val$data, deleteCount);
				}
			}
		}
	}
}
