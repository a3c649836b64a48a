/*
 * Gives the receiver adapter the fragment's current invited friends list and tells the list to
 * redraw.
 */
package com.huawei.gallery.photoshare.ui;

class PhotoShareEditFriendsFragmentReceiverListRefresher implements Runnable {
    final PhotoShareEditFriendsFragment fragment;

    PhotoShareEditFriendsFragmentReceiverListRefresher(PhotoShareEditFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        // setData must come first so that notifyDataSetChanged draws the new list.
        this.fragment.mReceiverAdapter.setData(this.fragment.mInvitedFriendsList);
        this.fragment.mReceiverAdapter.notifyDataSetChanged();
    }
}
