/*
 * Answers the confirm dialog for adding one receiver to the shared album. The right button shows a
 * progress dialog and starts a thread that checks the account. The left button does nothing.
 */
package com.huawei.gallery.photoshare.ui;

import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.photos.R;

class PhotoShareEditFriendsFragmentAddReceiverListener implements PhotoShareAlertDialogFragment.OnDialogButtonClickListener {
    final PhotoShareEditFriendsFragment fragment;
    final ShareReceiverData item;

    PhotoShareEditFriendsFragmentAddReceiverListener(PhotoShareEditFriendsFragment fragment, ShareReceiverData shareReceiverData) {
        this.fragment = fragment;
        this.item = shareReceiverData;
    }

    public void onDialogRight() {
        // Quantity 1 picks the singular form of the progress message, since a single receiver is
        // added.
        this.fragment.showProgressDialog(this.fragment.getActivity().getResources().getQuantityString(R.plurals.photoshare_progress_message_add_receiver, 1));
        // The thread is given this listener, which holds both the fragment and the receiver to
        // add.
        new PhotoShareEditFriendsFragmentCheckAccountThread(this, "onPositiveClick").start();
    }

    public void onDialogLeft() {
    }
}
