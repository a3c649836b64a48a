package com.huawei.gallery.photoshare.ui;

import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.photos.R;

class PhotoShareEditFriendsFragment$12 implements PhotoShareAlertDialogFragment.OnDialogButtonClickListener {
    final /* synthetic */ PhotoShareEditFriendsFragment this$0;
    final /* synthetic */ ShareReceiverData val$item;

    PhotoShareEditFriendsFragment$12(PhotoShareEditFriendsFragment this$0, ShareReceiverData shareReceiverData) {
        this.this$0 = this$0;
        this.val$item = shareReceiverData;
    }

    /**
     * The progress dialog is shown on the calling thread before the worker starts; the quantity of
     * 1 matches the single receiver added.
     */
    public void onDialogRight() {
        this.this$0.showProgressDialog(this.this$0.getActivity().getResources().getQuantityString(R.plurals.photoshare_progress_message_add_receiver, 1));
        new PhotoShareEditFriendsFragment$12$1(this, "onPositiveClick").start();
    }

    public void onDialogLeft() {
    }
}
