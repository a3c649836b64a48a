/*
 * onCreate reads the extras, builds the helper with this activity as its created listener, and
 * shows the name dialog. Only a valid name sends the create request. onAlbumCreatedResult then
 * hands the files to the helper or opens the album, and finishes on every outcome. Cancelling or
 * dismissing the name dialog finishes the activity at once.
 */
package com.huawei.gallery.photoshare.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.gallery.photoshare.utils.CreateShareHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.photos.R;

import java.util.ArrayList;

/**
 * Makes a new cloud shared album: it asks for the name, asks the cloud for the album, and when it
 * is made adds the files handed in (ShareToCloudAlbumActivity.KEY_SHARE_DATA_LIST). With
 * "createNewShare" the new album opens afterwards; the album list's "new shared album" entry
 * passes false and stays on the list.
 */
public class PhotoShareCreateNewShareActivity extends Activity implements CreateShareHelper.AlbumCreatedListener {
    public static final String KEY_CREATE_NEW_SHARE = "createNewShare";

    private static final String TAG = LogTags.getCloudTag("PhotoShareCreateNewShareActivity");

    private ArrayList<String> mDataList;
    private boolean mIsOpenWhenCreated;
    private CreateShareHelper mCreateShareHelper;
    private AlertDialog mNameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is absent, the default is true and the new album opens.
        mIsOpenWhenCreated = getIntent().getBooleanExtra(KEY_CREATE_NEW_SHARE, true);
        mDataList = getIntent().getStringArrayListExtra(ShareToCloudAlbumActivity.KEY_SHARE_DATA_LIST);
        // A missing list becomes empty, so the later size() and isEmpty() calls need no null
        // check.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        mCreateShareHelper = new CreateShareHelper(this);
        mCreateShareHelper.setCreatedListener(this);
        showNameDialog();
    }

    private void showNameDialog() {
        EditText nameView = new EditText(this);
        nameView.setSingleLine(true);
        nameView.setHint(R.string.album_name);
        // The OK button gets no dialog listener here, because the dialog's own button handling
        // would close it even for an invalid name.
        mNameDialog = new AlertDialog.Builder(this).setTitle(R.string.photoshare_new_share_album)
                .setView(nameView)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .create();
        // The button's view listener is replaced once the dialog is shown; this one does not
        // dismiss, so the dialog stays open until onNameEntered closes it.
        mNameDialog.setOnShowListener(dialog -> mNameDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(view -> onNameEntered(nameView.getText().toString().trim())));
        mNameDialog.show();
        // The keyboard opens for the name field straight away.
        PhotoShareUtils.showSoftInput(nameView);
    }

    /**
     * An invalid name keeps the dialog open (PhotoShareUtils tells why); a valid one is sent.
     */
    private void onNameEntered(String name) {
        if (!PhotoShareUtils.isShareNameValid(this, name)) {
            return;
        }
        mNameDialog.dismiss();
        GalleryLog.info(TAG, "create shared album with " + mDataList.size() + " files");
        // The list goes to the helper too, and the files are added later in onAlbumCreatedResult.
        mCreateShareHelper.createShareByData(name, mIsOpenWhenCreated, mDataList, true);
    }

    @Override
    public void onAlbumCreatedResult(HttpResult result, ShareAlbumData album) {
        // The result may arrive off the main thread, so the UI work and finish are posted to it.
        runOnUiThread(() -> {
            // A failed result or a missing album adds nothing and opens nothing; the activity just
            // closes.
            if (result != null && result.isSuccess() && album != null) {
                // With files, opening the album is left to the helper through the same flag.
                if (!mDataList.isEmpty()) {
                    mCreateShareHelper.addFilesToShareAlbumByData(album.getShareName(), mIsOpenWhenCreated, mDataList);
                } else if (mIsOpenWhenCreated) {
                    PhotoShareUtils.goToCreatedShare(album.getShareName(), this);
                }
            }
            // Runs in every case, so the activity never outlives the request's answer.
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        // The dialog belongs to this activity's window and is closed with it.
        if (mNameDialog != null && mNameDialog.isShowing()) {
            mNameDialog.dismiss();
        }
        mCreateShareHelper.dismissProgressDialog();
        super.onDestroy();
    }
}
