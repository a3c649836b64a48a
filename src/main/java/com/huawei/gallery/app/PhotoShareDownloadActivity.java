/*
 * Sets the inherited type field to 1 before the base activity's onCreate runs, so base setup
 * already sees it.
 */
package com.huawei.gallery.app;

import android.os.Bundle;

public class PhotoShareDownloadActivity extends PhotoShareDownUpBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.mType = 1;
        super.onCreate(savedInstanceState);
    }
}
