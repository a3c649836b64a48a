/*
 * Activity that only forwards its launch to the search feature and then closes. It checks whether
 * the search feature is supported and, if so, passes the launch intent's extras to the time-bucket
 * album screen. It finishes itself whether or not the feature is supported.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.common.Utils;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;

public class SearchTimeBucketAlbumActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SearchFeatureWrapper searchFeatureWrapper = SearchFeatureWrapper.getInstanceInAppProcess(this);
        if (searchFeatureWrapper.isSupported()) {
            Intent intent = getIntent();
            // Only a missing intent is replaced by an empty Bundle. An intent that carries no
            // extras still passes getExtras()'s null on to the search feature.
            Bundle data = intent != null ? intent.getExtras() : new Bundle();
            searchFeatureWrapper.startSearchTimeBucketAlbumActivity(
                    this, data);
        }
        Utils.safeFinishActivity(this);
    }
}
