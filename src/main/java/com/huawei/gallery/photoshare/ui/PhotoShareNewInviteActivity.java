package com.huawei.gallery.photoshare.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareNotificationHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.photos.R;

import java.text.MessageFormat;

/**
 * Answers the invitation to a cloud shared album that a notification brought: who invites
 * ("shareAccount") to which album ("shareid", "shareName", owner "ownerID"). Accepting or
 * declining is sent to the cloud album service (1 accepted, 2 declined) and the invitation's
 * notification goes away; the album itself arrives with the next shared album sync.
 */
public class PhotoShareNewInviteActivity extends Activity {
    private static final String TAG = LogTags.getCloudTag("PhotoShareNewInviteActivity");
    private static final String NOTIFICATION_TAG = "photoshare";
    private static final int RESULT_ACCEPT = 1;
    private static final int RESULT_DECLINE = 2;

    private String mShareId;
    private String mOwnerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareId = getIntent().getStringExtra("shareid");
        mOwnerId = getIntent().getStringExtra("ownerID");
        if (mShareId == null) {
            finish();
            return;
        }
        String message = MessageFormat.format(getString(R.string.photoshare_invite_message),
                getIntent().getStringExtra("shareAccount"), getIntent().getStringExtra("shareName"));
        new AlertDialog.Builder(this).setTitle(R.string.photoshare_invite_title).setMessage(message)
                .setPositiveButton(R.string.photoshare_invite_accept, (dialog, which) -> answer(RESULT_ACCEPT))
                .setNegativeButton(R.string.photoshare_invite_decline, (dialog, which) -> answer(RESULT_DECLINE))
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    private void answer(int result) {
        int code = CloudAlbumSdkHelper.shareResultConfirm(mShareId, mOwnerId, result);
        GalleryLog.info(TAG, "invite answer " + result + " sent: " + code);
        if (code != 0) {
            Toast.makeText(this, R.string.photoshare_invite_failed, Toast.LENGTH_SHORT).show();
        } else {
            PhotoShareNotificationHelper.cancelShareNotification(NOTIFICATION_TAG, PhotoShareUtils.getNotifyId(mShareId));
        }
        finish();
    }
}
