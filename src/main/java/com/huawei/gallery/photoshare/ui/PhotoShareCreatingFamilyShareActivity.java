/*
 * With a family id, it shows a waiting message, then a background thread stores the album only if
 * no share row has that id, and the activity finishes on the main thread. Without an id it
 * finishes at once.
 */
package com.huawei.gallery.photoshare.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.photoshare.utils.LoginAccountUtils;
import com.huawei.photos.R;

/**
 * Opened when a family album ("familyID", named "groupName") is not on this device yet: stores
 * the family share album locally for the signed-in user, so the next sync fills it, and closes.
 */
public class PhotoShareCreatingFamilyShareActivity extends Activity {
    private static final String TAG = "PhotoShareCreatingFamilyShareActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String familyId = getIntent().getStringExtra("familyID");
        String groupName = getIntent().getStringExtra("groupName");
        if (TextUtils.isEmpty(familyId)) {
            GalleryLog.warning(TAG, "no family id");
            finish();
            return;
        }
        TextView message = new TextView(this);
        message.setText(R.string.web_creating_family_share);
        setContentView(message);
        new Thread(() -> {
            // The count check keeps a second opening from inserting a duplicate row for the same
            // family.
            if (GalleryShareInfo.queryCount("shareId=?", new String[] {familyId}) == 0) {
                ShareAlbumData album = new ShareAlbumData();
                album.setShareId(familyId);
                album.setShareName(groupName);
                album.setOwnerId(LoginAccountUtils.getUserId());
                GalleryShareInfo.insertLocalFamilyShareAlbum(album);
            }
            // Finishes whether or not a row was inserted; finish is posted because this runs on
            // the worker thread.
            runOnUiThread(this::finish);
        }, TAG).start();
    }
}
