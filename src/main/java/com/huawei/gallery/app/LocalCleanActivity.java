package com.huawei.gallery.app;

import android.app.Activity;
import android.os.Bundle;

import com.android.gallery3d.common.Utils;
import com.huawei.gallery.util.ProductFeature;

/**
 *  this Activity is used to guide user to clean local Files which displayed in local album.
 */
public class LocalCleanActivity extends Activity {
    /**
     * Only drives the clean dialog. The result is RESULT_OK when cleaning finishes and
     * RESULT_CANCELED when it is cancelled; the activity finishes in both cases.
     */
    private LocalCleanDialog mLocalCleanDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ProductFeature.setDisplaySideMode(this);
        super.onCreate(savedInstanceState);
        // The dialog is created once per instance, but the file search runs on every onCreate.
        if (mLocalCleanDialog == null) {
            mLocalCleanDialog = new LocalCleanDialog(new CleanFileListener() {
                @Override
                public void onCleanFinish() {
                    setResult(RESULT_OK);
                    finishSafe();
                }

                @Override
                public void onCleanCancel() {
                    setResult(RESULT_CANCELED);
                    finishSafe();
                }
            });
        }
        mLocalCleanDialog.searchCleanFiles(this);
    }

    /**
     * Finish the current activity safely.
     */
    final void finishSafe() {
        Utils.safeFinishActivity(this);
    }

    /**
     * Listener used to monitor the status of the local files cleaning.
     */
    public interface CleanFileListener {
        void onCleanFinish();

        void onCleanCancel();
    }
}
