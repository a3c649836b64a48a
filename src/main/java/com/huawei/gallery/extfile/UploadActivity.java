/*
 * Shows a progress layout that code elsewhere closes through a static call. finishActivity either
 * finishes the live instance or sets a pending flag, which onCreate and onResume check. A close
 * request made before the activity exists therefore still takes effect once it appears.
 */
package com.huawei.gallery.extfile;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.gallery.util.ProductFeature;
import com.huawei.photos.R;

public class UploadActivity extends Activity {
    private static boolean sIsForceFinish = false;
    protected static UploadActivity sUploadActivityInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ProductFeature.setDisplaySideMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_progress_bar);
        sUploadActivityInstance = this;
        if (sIsForceFinish) {
            finishActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only if it still points to this activity, so a newer instance
        // stored by its own onCreate is not lost.
        if (sUploadActivityInstance == this) {
            sUploadActivityInstance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sIsForceFinish) {
            finishActivity();
        }
    }

    public static void finishActivity() {
        if (sUploadActivityInstance != null) {
            sUploadActivityInstance.finish();
            sUploadActivityInstance = null;
            sIsForceFinish = false;
        } else {
            sIsForceFinish = true;
        }
    }
}
