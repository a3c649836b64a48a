/*
 * Shows a tips screen whose two paragraphs are string resources filled in with a device name from
 * PhotoShareUtils. onCreate sets the layout first. Through the setContentView override, that also
 * puts up an untitled action mode. Only then are both text views filled.
 */
package com.huawei.gallery.rights;

import android.os.Bundle;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.photos.R;

import java.util.Optional;

public class DataSyncTipsActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getHdcTag(DataSyncTipsActivity.class.getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_or_hdc_tips);
        String deviceName = PhotoShareUtils.getDeviceNameByHdcIsBuy();
        setText((TextView) findViewById(R.id.tips_desc_first), deviceName,
                R.string.smart_store_sync_desc_tips1);
        setText((TextView) findViewById(R.id.tips_desc_second), deviceName,
                R.string.smart_store_sync_desc_tips2);
    }

    @Override
    public void setContentView(int resID) {
        super.setContentView(resID);
        // Entering the standard title action mode can give an empty Optional; that case is only
        // logged and the screen still shows, just without the action mode.
        Optional<? extends ActionMode> mod = mActionBar.enterStandardTitleActionMode(false);
        ActionMode mode = mod.orElse(null);
        if (mode == null) {
            GalleryLog.error(TAG, "mode is null");
        } else {
            mode.setTitle("");
            mode.show();
        }
    }

    private void setText(TextView textView, String deviceName, int stringId) {
        // A layout missing either view leaves that paragraph unset instead of throwing.
        if (textView == null) {
            return;
        }
        textView.setText(getResources().getString(stringId, deviceName));
    }
}
