/*
 * Hosts DragSortFragment in fragment_container. On first creation it passes the intent extras,
 * read through SafeIntent, as the fragment's arguments, which is how "media-path" reaches the
 * fragment. On recreation it looks up the fragment that the manager restored under the class's
 * simple name and does not add a second copy.
 */
package com.huawei.gallery.sortalbum;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

public class SortAlbumActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getAppTag("SortAlbumActivity");

    protected GridAlbumSetDataLoader mAlbumSetDataLoader;

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.sort_album_main);

        if (bundle == null) {
            Intent intent = getIntent();
            // A null intent leaves the activity without a fragment.
            if (intent == null) {
                GalleryLog.debug(TAG, "get Intent failed");
                return;
            }
            SafeIntent safeIntent = new SafeIntent(intent);
            Bundle data = safeIntent.getExtras();
            mContent = new DragSortFragment();
            mContent.setArguments(data);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, mContent, getClass().getSimpleName());
            transaction.commit();
        } else {
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), getClass().getSimpleName());
        }
    }
}
