/*
 * onCreate takes the share id from the arguments, starts a worker thread, and registers four cloud
 * callbacks. onCreateView builds the switches, the action row and the friends grid, then loads the
 * album from the share table before attaching the switch listeners. Adding and removing receivers
 * register their callbacks only while a request is running. Answers reach onHandleMessage, which
 * refreshes the list or shows a failure. onDestroy unregisters the callbacks, drops pending
 * messages and stops the worker thread.
 */
package com.huawei.gallery.photoshare.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;
import com.huawei.gallery.photoshare.cloudsdk.CloudDataConverter;
import com.huawei.gallery.photoshare.utils.PhotoShareNoHwAccount;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The members page of a share album the user owns ("sharePath", its last part the share id, and
 * "shareName" in the arguments): lists the invited friends, adds friends by account, removes or
 * re-invites them, sends the album's short link by message, email or as a link, and switches who
 * may add members (privilege) and whether only friends may share. Cloud answers come back through
 * CloudCallbackDispatcher and reach the page as handler messages 1 to 6.
 */
public class PhotoShareEditFriendsFragment extends AbstractGalleryFragment {
    static final String TAG = "PhotoShareEditFriendsFragment";

    /**
     * Codes 1 to 6 are handled by onHandleMessage on the main handler.
     */
    private static final int MSG_SHORT_LINK = 1;
    private static final int MSG_RECEIVER_REMOVED = 2;
    private static final int MSG_RECEIVER_ADDED = 3;
    private static final int MSG_ACCOUNT_CHECKED = 4;
    private static final int MSG_AVATAR_DOWNLOADED = 5;
    private static final int MSG_RE_INVITE = 6;
    /**
     * Handled only by mAsyncHandler, apart from the codes of the main handler.
     */
    private static final int MSG_ONLY_FRIENDS = 1000;

    Handler mHandler = new PhotoShareEditFriendsFragmentHandler(this);
    /**
     * Runs on mAsyncThread, so the cloud call in updateOnlyFriendsSwitch stays off the main
     * thread.
     */
    Handler mAsyncHandler;
    private HandlerThread mAsyncThread;
    String mShareId;
    String mOwnerId;
    ShareAlbumData mShareInfo;
    PhotoShareNoHwAccount mPhotoShareNoHwAccount;
    /**
     * The album's receivers without the owner; updateShareInfo replaces the list rather than
     * changing it.
     */
    List<ShareReceiverData> mInvitedFriendsList = new ArrayList<>();
    ReceiverAdapter mReceiverAdapter;
    Switch mSwitch;
    Switch mOnlyFrdSwitch;
    /**
     * The state the privilege switch was last put to.
     */
    boolean mIsLastSwicthCondition;
    /**
     * Set by checkSwitch just before it moves the switch itself, so the next updateSwitch sends
     * nothing.
     */
    boolean mIsNeedUpdateSwitch;
    boolean mIsOnlyFrdSwitchCondition;
    boolean mIsOnlyFrdNeedUpdateSwitch;
    /**
     * Set false when a privilege change is sent; both flags start true, with nothing pending.
     */
    boolean mIsSeverDone = true;
    boolean mIsOnlyFrdSeverDone = true;
    boolean isFromFriendsBySns;
    /**
     * The link comes back later, so the button that asked for it is kept here for sendLink to
     * choose the intent; by default it is a plain text share.
     */
    private Action mLinkAction = Action.PHOTOSHARE_LINK;
    private ProgressDialog mProgressDialog;
    /**
     * Friends toggled by a tap in the grid; the delete action removes them and clears the list.
     */
    private final List<ShareReceiverData> mSelected = new ArrayList<>();

    private final CloudCallbackDispatcher.DownloadAvatarSuccessCallbacks mDownloadAvatarCallback =
            new PhotoShareEditFriendsFragmentAvatarDownloadCallback(this);
    private final CloudCallbackDispatcher.ShortLinkCreatedCallbacks mShortLinkCallback =
            new PhotoShareEditFriendsFragmentShortLinkCallback(this);
    private final CloudCallbackDispatcher.ShareAlbumPrivilegeModifiedCallbacks mPrivilegeCallback =
            new PhotoShareEditFriendsFragmentPrivilegeCallback(this);
    private final CloudCallbackDispatcher.ShareAlbumUpdatedCallbacks mShareAlbumUpdatedCallback =
            new PhotoShareEditFriendsFragmentShareAlbumUpdatedCallback(this);
    /**
     * These callbacks are registered only while an account check, removal or addition runs, not in
     * onCreate.
     */
    final PhotoShareEditFriendsFragmentCheckAccountCallback mCheckAccountCallback = new PhotoShareEditFriendsFragmentCheckAccountCallback(this);
    final PhotoShareEditFriendsFragmentReceiverRemovedCallback mShareReceiverRemovedCallback = new PhotoShareEditFriendsFragmentReceiverRemovedCallback(this);
    final CloudCallbackDispatcher.ShareReceiverAddedCallbacks mShareReceiverAddedCallback =
            new PhotoShareEditFriendsFragmentReceiverAddedCallback(this);
    final CloudCallbackDispatcher.FetchAvatarInfoCallbacks mAvatarInfoCallback =
            new PhotoShareEditFriendsFragmentAvatarInfoCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String sharePath = args == null ? null : args.getString("sharePath");
        // The share id is the last part of the path; without arguments it stays null, and
        // updateShareInfo then loads nothing.
        mShareId = sharePath == null ? null : Path.fromString(sharePath).getSuffix();
        mPhotoShareNoHwAccount = new PhotoShareNoHwAccount(getActivity());
        mAsyncThread = new HandlerThread(TAG);
        mAsyncThread.start();
        // The message's obj carries the new state of the only-friends switch.
        mAsyncHandler = new Handler(mAsyncThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_ONLY_FRIENDS) {
                    updateOnlyFriendsSwitch((Boolean) msg.obj);
                }
            }
        };
        // These four stay registered for the page's whole life and are unregistered in onDestroy.
        CloudCallbackDispatcher dispatcher = CloudCallbackDispatcher.getInstance();
        dispatcher.registerDownloadAvatarSuccessCallback(mDownloadAvatarCallback);
        dispatcher.registerShortLinkCreatedCallback(mShortLinkCallback);
        dispatcher.registerShareAlbumPrivilegeModifiedCallback(mPrivilegeCallback);
        dispatcher.registerShareAlbumUpdatedCallback(mShareAlbumUpdatedCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(getArguments() == null ? null : getArguments().getString("shareName"));
        root.addView(title);
        mSwitch = new Switch(context);
        mSwitch.setText(R.string.web_only_owner_adds_members);
        root.addView(mSwitch);
        mOnlyFrdSwitch = new Switch(context);
        mOnlyFrdSwitch.setText(R.string.web_only_friends_share);
        root.addView(mOnlyFrdSwitch);
        LinearLayout actions = new LinearLayout(context);
        root.addView(actions);
        addActionButton(actions, Action.PHOTOSHARE_ACCOUNT, R.string.action_photoshare_account);
        addActionButton(actions, Action.PHOTOSHARE_MESSAGE, R.string.action_photoshare_message);
        addActionButton(actions, Action.PHOTOSHARE_EMAIL, R.string.action_photoshare_email);
        addActionButton(actions, Action.PHOTOSHARE_LINK, R.string.action_photoshare_link);
        addActionButton(actions, Action.DEL, R.string.action_del);
        PhotoShareEditFriendsGridview grid = new PhotoShareEditFriendsGridview(context);
        grid.updateGridViewColums();
        mReceiverAdapter = new ReceiverAdapter();
        grid.setAdapter(mReceiverAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            ShareReceiverData item = mInvitedFriendsList.get(position);
            // remove returns false when the friend was not selected, so a tap toggles the
            // selection; both calls compare with equals.
            if (!mSelected.remove(item)) {
                mSelected.add(item);
            }
            mReceiverAdapter.notifyDataSetChanged();
        });
        // A long press invites the friend again: the receiver is removed, then added back.
        grid.setOnItemLongClickListener((parent, view, position, id) -> {
            List<ShareReceiverData> list = new ArrayList<>();
            list.add(mInvitedFriendsList.get(position));
            // The true flag marks a re-invite, so the removed callback adds the receiver back.
            removeShareReceiver(list, true);
            return true;
        });
        root.addView(grid);
        // The album is loaded before the listeners are attached, so the setChecked calls below
        // send nothing to the cloud.
        updateShareInfo();
        if (mShareInfo != null) {
            // The privilege switch is on for privilege "0", and the second switch for an
            // onlyFrdCanBeShared of 1.
            mIsLastSwicthCondition = "0".equals(mShareInfo.getPrivilege());
            mIsOnlyFrdSwitchCondition = mShareInfo.getOnlyFrdCanBeShared() == 1;
            mSwitch.setChecked(mIsLastSwicthCondition);
            mOnlyFrdSwitch.setChecked(mIsOnlyFrdSwitchCondition);
            // Avatars are requested only when the album was found.
            CloudAlbumSdkHelper.downloadAvatar(mInvitedFriendsList);
        }
        mSwitch.setOnCheckedChangeListener(new PhotoShareEditFriendsFragmentPrivilegeSwitchListener(this));
        mOnlyFrdSwitch.setOnCheckedChangeListener(new PhotoShareEditFriendsFragmentOnlyFriendsSwitchListener(this));
        return root;
    }

    /**
     * The buttons share the row's width equally, so each of them shows on a narrow screen; their
     * labels keep their case and the buttons no side padding, so that a label fits whole.
     */
    private void addActionButton(LinearLayout parent, Action action, int textId) {
        Button button = new Button(parent.getContext());
        button.setText(textId);
        button.setAllCaps(false);
        button.setPadding(0, button.getPaddingTop(), 0, button.getPaddingBottom());
        button.setOnClickListener(view -> onActionItemClicked(action));
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void onDestroy() {
        CloudCallbackDispatcher dispatcher = CloudCallbackDispatcher.getInstance();
        dispatcher.unregisterDownloadAvatarSuccessCallback();
        dispatcher.unRegisterShortLinkCreatedCallback();
        dispatcher.unRegisterShareAlbumPrivilegeModifiedCallback();
        dispatcher.unregisterShareAlbumUpdatedCallback(mShareAlbumUpdatedCallback);
        dispatcher.unRegisterGetAvatarInfoCallback(mAvatarInfoCallback);
        // Pending messages are dropped, so none reaches a page that has gone.
        mHandler.removeCallbacksAndMessages(null);
        // quitSafely lets messages already due run, then ends the worker thread.
        mAsyncThread.quitSafely();
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onActionItemClicked(Action action) {
        // The table gives a case number for each action's ordinal, and the switch runs on that
        // number.
        switch (PhotoShareEditFriendsFragmentActionSwitchMap.ACTION_CASES[action.ordinal()]) {
            case 1:
            case 2:
                getActivity().finish();
                break;
            case 3:
                if (!mSelected.isEmpty()) {
                    // A copy is passed, because mSelected is cleared on the next line while the
                    // removed callback keeps the list it was given.
                    removeShareReceiver(new ArrayList<>(mSelected), false);
                    mSelected.clear();
                }
                break;
            case 4:
                showAccountDialog();
                break;
            case 5:
            case 6:
            case 7:
                // The link request answers through the short link callback as MSG_SHORT_LINK,
                // which then uses this action.
                mLinkAction = action;
                CloudAlbumSdkHelper.createShortLink(mShareId);
                break;
            default:
                super.onActionItemClicked(action);
                break;
        }
    }

    private void showAccountDialog() {
        EditText input = new EditText(getActivity());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.action_photoshare_account)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String account = input.getText().toString().trim();
                    // Empty or blank input closes the dialog with no request.
                    if (!TextUtils.isEmpty(account)) {
                        checkAccount(account);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The entered account is checked in the cloud, then added as a receiver if it exists. */
    private void checkAccount(String account) {
        ShareReceiverData receiver = new ShareReceiverData();
        receiver.setReceiverAcc(account);
        // The check runs through the same listener as a dialog's right button, with a receiver
        // that holds only the account.
        new PhotoShareEditFriendsFragmentAddReceiverListener(this, receiver).onDialogRight();
    }

    void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHORT_LINK:
                sendLink((String) msg.obj);
                break;
            case MSG_RECEIVER_REMOVED:
            // Both refresh the list from the share table; a non-zero arg1 is an error code and
            // brings up the failure dialog.
            case MSG_RECEIVER_ADDED:
                dismissProgressDialog();
                updateShareInfo();
                if (msg.arg1 != 0) {
                    showInvalidDialog(msg.arg1, false);
                }
                break;
            case MSG_ACCOUNT_CHECKED: {
                @SuppressWarnings("unchecked")
                List<List<ShareReceiverData>> result = (List<List<ShareReceiverData>>) msg.obj;
                // The found accounts are the second list of the result; none means the account
                // does not exist, shown with code -1.
                List<ShareReceiverData> found = result.get(1);
                if (found == null || found.isEmpty()) {
                    dismissProgressDialog();
                    showInvalidDialog(-1, true);
                } else {
                    // Type 0 marks a new invitation.
                    addShareReceiver(found, 0);
                }
                break;
            }
            case MSG_AVATAR_DOWNLOADED:
                // The grid is redrawn on the main thread with the new avatars.
                getActivity().runOnUiThread(new PhotoShareEditFriendsFragmentReceiverListRefresher(this));
                break;
            // After a re-invite removal, a zero arg1 adds the same receivers back with type 1.
            case MSG_RE_INVITE: {
                @SuppressWarnings("unchecked")
                List<ShareReceiverData> list = (List<ShareReceiverData>) msg.obj;
                if (msg.arg1 != 0) {
                    dismissProgressDialog();
                    showInvalidDialog(msg.arg1, false);
                } else {
                    addShareReceiver(list, 1);
                }
                break;
            }
            default:
                break;
        }
    }

    boolean isHandlerValid(Handler handler) {
        // True only while the fragment is attached to an activity, so a late answer does not touch
        // a page that has gone.
        return handler != null && isAdded() && getActivity() != null;
    }

    /** A short link is sent only as given; a missing one becomes empty text. */
    String checkLink(String shortLink) {
        return shortLink == null ? "" : shortLink.trim();
    }

    private void sendLink(String link) {
        // An empty link means the request failed, and the failure dialog is shown.
        if (TextUtils.isEmpty(link)) {
            showInvalidDialog(-1, false);
            return;
        }
        Intent intent;
        if (mLinkAction == Action.PHOTOSHARE_MESSAGE) {
            // A message gets the link in the sms_body extra of an smsto: intent, and an email in
            // EXTRA_TEXT of a mailto: intent.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", link);
        } else if (mLinkAction == Action.PHOTOSHARE_EMAIL) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_TEXT, link);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, link);
        }
        try {
            // The chooser always asks which app to use; without any app, the exception is only
            // logged.
            startActivity(Intent.createChooser(intent, null));
        } catch (android.content.ActivityNotFoundException e) {
            GalleryLog.warning(TAG, "no app to send the link");
        }
    }

    /** Adds the receivers to the album; type 0 is a new invitation, 1 a repeated one. */
    void addShareReceiver(List<ShareReceiverData> addList, int type) {
        GalleryLog.debug(TAG, "addShareReceiver type " + type + " count " + addList.size());
        // Without a loaded album nothing is sent, and the progress dialog of the check is closed.
        if (mShareInfo == null) {
            dismissProgressDialog();
            return;
        }
        // Registered before the request, so an early answer is not missed; a non-zero return means
        // no request went out, so it is unregistered again.
        CloudCallbackDispatcher.getInstance().registerShareReceiverAddedCallback(mShareReceiverAddedCallback);
        if (CloudAlbumSdkHelper.addShareReceiver(mShareInfo, addList) != 0) {
            CloudCallbackDispatcher.getInstance().unregisterShareReceiverAddedCallback(mShareReceiverAddedCallback);
            dismissProgressDialog();
            showInvalidDialog(-1, false);
        }
    }

    private void removeShareReceiver(List<ShareReceiverData> list, boolean isReInvite) {
        if (mShareInfo == null) {
            return;
        }
        // Closed by the answer's message or at once on failure below.
        showProgressDialog(getString(R.string.photoshare_removing_receiver_list));
        // The callback is one shared object, so this request's flag and list are set on it before
        // it is registered.
        mShareReceiverRemovedCallback.setReInviteFlag(isReInvite);
        mShareReceiverRemovedCallback.setAddList(list);
        CloudCallbackDispatcher.getInstance().registerShareReceiverRemovedCallback(mShareReceiverRemovedCallback);
        if (CloudAlbumSdkHelper.removeShareReceiver(mShareInfo, list) != 0) {
            CloudCallbackDispatcher.getInstance().unRegisterShareReceiverRemovedCallback(mShareReceiverRemovedCallback);
            dismissProgressDialog();
            showInvalidDialog(-1, false);
        }
    }

    /** Reads the album again from the share table and shows its receivers, the owner left out. */
    void updateShareInfo() {
        if (mShareId == null) {
            return;
        }
        // Only the first row with this share id is read.
        List<GalleryShareInfo> rows = GalleryShareInfo.query("shareId=?", new String[] {mShareId}, null);
        if (rows == null || rows.isEmpty()) {
            GalleryLog.warning(TAG, "no share info for the album");
            return;
        }
        mShareInfo = CloudDataConverter.getShareInfo(rows.get(0).getValues());
        if (mShareInfo == null) {
            return;
        }
        mOwnerId = mShareInfo.getOwnerId();
        List<ShareReceiverData> receivers = new ArrayList<>();
        if (mShareInfo.getReceiverList() != null) {
            for (ShareReceiverData receiver : mShareInfo.getReceiverList()) {
                // TextUtils.equals also matches two null ids, so a receiver without an id is left
                // out when the owner id is null too.
                if (!TextUtils.equals(receiver.getReceiverId(), mOwnerId)) {
                    receivers.add(receiver);
                }
            }
        }
        mInvitedFriendsList = receivers;
        if (getActivity() != null && mReceiverAdapter != null) {
            getActivity().runOnUiThread(new PhotoShareEditFriendsFragmentReceiverListRefresher(this));
        }
    }

    /** Sends the privilege switch to the cloud, unless the change only put the switch back. */
    void updateSwitch(boolean isChecked) {
        // The flag is used once: the change that checkSwitch caused is skipped, and the next one
        // is sent.
        if (mIsNeedUpdateSwitch) {
            mIsNeedUpdateSwitch = false;
            return;
        }
        // Marked pending before the worker thread starts the cloud update.
        mIsSeverDone = false;
        new PhotoShareEditFriendsFragmentPrivilegeUpdateThread(this, "updateSwitch", isChecked).start();
    }

    /** Puts the privilege switch to the given state without sending it again. */
    void checkSwitch(boolean isChecked) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // setChecked calls the change listener right away when the state changes, so the flag
            // has to be set before it.
            mIsNeedUpdateSwitch = true;
            mSwitch.setChecked(isChecked);
            mIsLastSwicthCondition = isChecked;
        });
    }

    private void updateOnlyFriendsSwitch(boolean isChecked) {
        if (mIsOnlyFrdNeedUpdateSwitch) {
            mIsOnlyFrdNeedUpdateSwitch = false;
            return;
        }
        mIsOnlyFrdSeverDone = false;
        // The switch state goes to the cloud as 1 or 0; a non-zero result puts the switch back on
        // the main thread.
        if (CloudAlbumSdkHelper.modifyShareAlbumOnlyFrdCanBeShared(mShareId, isChecked ? 1 : 0) != 0
                && getActivity() != null) {
            getActivity().runOnUiThread(new PhotoShareEditFriendsFragmentOnlyFriendsSwitchRevert(this, isChecked));
        }
    }

    void showProgressDialog(String message) {
        // Any earlier dialog is closed, so at most one is shown; this one is indeterminate and
        // cannot be cancelled by the user.
        dismissProgressDialog();
        mProgressDialog = ProgressDialog.show(getActivity(), null, message, true, false);
    }

    void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /** Tells the user the operation failed; for an account check, that the account was not found. */
    void showInvalidDialog(int errorCode, boolean isAccountCheck) {
        // With no activity nothing is shown or logged.
        if (getActivity() == null) {
            return;
        }
        GalleryLog.info(TAG, "operation failed: " + errorCode);
        new AlertDialog.Builder(getActivity())
                .setMessage(isAccountCheck ? R.string.web_account_not_found : R.string.photoshare_invite_failed)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Shows each invited friend by name, selected ones marked. */
    class ReceiverAdapter extends BaseAdapter {
        /**
         * Starts empty, so the grid shows no rows until setData is called.
         */
        private List<ShareReceiverData> mData = new ArrayList<>();

        void setData(List<ShareReceiverData> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, since receivers carry no numeric key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TextView is reused; any other view is replaced by a new one.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            ShareReceiverData item = mData.get(position);
            // The account is shown when the friend has no name.
            String name = TextUtils.isEmpty(item.getReceiverName()) ? item.getReceiverAcc() : item.getReceiverName();
            // A selected friend gets a check mark before the name; contains compares with equals,
            // as the tap toggle does.
            view.setText(mSelected.contains(item) ? "\u2713 " + name : name);
            return view;
        }
    }
}
