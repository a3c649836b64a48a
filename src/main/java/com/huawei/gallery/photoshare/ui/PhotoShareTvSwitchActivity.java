package com.huawei.gallery.photoshare.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Switch;

import com.android.gallery3d.data.Path;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.media.GalleryTvShareUtils;
import com.huawei.photos.R;

import java.util.List;

/**
 * The switch that shows a cloud shared album ("sharePath", its last part the share id, named
 * "shareName") on the user's TV; the change is stored with the album and synced.
 */
public class PhotoShareTvSwitchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sharePath = getIntent().getStringExtra("sharePath");
        String shareId = sharePath == null ? null : Path.fromString(sharePath).getSuffix();
        List<GalleryShareInfo> shares = shareId == null ? null
                : GalleryShareInfo.query(GalleryShareInfo.ColumnName.SHARE_ID + " = ?", new String[] {shareId}, null);
        if (shares == null || shares.isEmpty()) {
            finish();
            return;
        }
        GalleryShareInfo info = shares.get(0);
        setTitle(getIntent().getStringExtra("shareName"));
        Switch tvSwitch = new Switch(this);
        tvSwitch.setText(R.string.photoshare_tv_switch);
        tvSwitch.setChecked(info.isTvSwitchOn());
        tvSwitch.setOnCheckedChangeListener((view, isChecked) ->
                GalleryTvShareUtils.updateTvSwitchStatueAsync(info, isChecked));
        setContentView(tvSwitch);
    }
}
