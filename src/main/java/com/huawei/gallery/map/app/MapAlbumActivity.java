package com.huawei.gallery.map.app;

import android.os.Bundle;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.StandardTitleActionMode;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

/**
 * The map album: the map of this device (MapFragmentFactory) with the photos of the extras' set,
 * period and place as marks. Started through the maps feature (startMapAlbumActivity).
 */
public class MapAlbumActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getMapTag("MapAlbumActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery_activity);
        StandardTitleActionMode mode = getGalleryActionBar().enterStandardTitleActionMode(false).orElse(null);
        if (mode != null) {
            mode.setBothAction(Action.BACK, Action.NONE);
            mode.setTitle(R.string.action_map);
            mode.show();
        }
        // after a restart the fragment manager has the map again
        if (savedInstanceState == null) {
            MapFragmentBase map = MapFragmentFactory.createMapFragment(this);
            map.setArguments(new SafeIntent(getIntent()).getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, map, TAG).commit();
        }
    }
}
