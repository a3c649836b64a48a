/*
 * Supplies a share-chooser entry for sharing to a cloud album. The constructor resolves the label,
 * icon and target component once from the given context. Clicking the entry launches the supplied
 * intent through GalleryUtils.startActivityCatchSecurityEx with that same context.
 */
package com.huawei.gallery.photoshare;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.android.gallery3d.app.IntentChooser;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.photoshare.ui.ShareToCloudAlbumActivity;
import com.huawei.photos.R;

public class PhotoShareItem implements IntentChooser.IShareItem {

    private String label;

    private ComponentName mComponent;

    private Drawable icon;

    private Context mContext;

    public PhotoShareItem(Context context) {
        mContext = context;
        label = context.getString(R.string.share_album);
        icon = mContext.getResources().getDrawable(R.drawable.ic_photoshare);
        // The component names ShareToCloudAlbumActivity in the context's package.
        mComponent = new ComponentName(context, ShareToCloudAlbumActivity.class);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public ComponentName getComponent() {
        return mComponent;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public void onClicked(Intent intent) {
        // A null intent is ignored and nothing is launched.
        if (intent == null) {
            return;
        }
        GalleryUtils.startActivityCatchSecurityEx(mContext, intent);
    }

    @Override
    public int getKey() {
        // Every instance reports the fixed key 0.
        return 0;
    }

    @Override
    public String[] getSupportActions() {
        // A new empty array is returned on each call, so this item declares no supported actions.
        return new String[0];
    }

}
