package com.huawei.gallery.photoshare.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.gallery3d.data.Path;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a share album that another user shares with this one ("sharePath", its last part
 * the share id, named "shareName"): a read-only list of the album's receivers by name or account.
 */
public class PhotoShareShowMemberActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sharePath = getIntent().getStringExtra("sharePath");
        if (sharePath == null) {
            finish();
            return;
        }
        String shareName = getIntent().getStringExtra("shareName");
        setTitle(TextUtils.isEmpty(shareName) ? getString(R.string.web_share_members) : shareName);
        List<String> names = new ArrayList<>();
        for (ShareReceiverData receiver
                : GalleryShareInfo.getShareAlbumReceiverList(Path.fromString(sharePath).getSuffix())) {
            names.add(TextUtils.isEmpty(receiver.getReceiverName())
                    ? receiver.getReceiverAcc() : receiver.getReceiverName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(list);
    }
}
