/*
 * Decides for the whole process whether cloud sync is held back, using one shared instance. Sync
 * is blocked only while the main activity has not launched and the recorded calling package is
 * CALLING_PACKAGE_HIVIEW (1). setMainActivityState sets a flag that nothing in this class clears.
 * After that call, setCallingPackage is ignored and isBlockCloudSync returns false.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.MyPrinter;

public class CloudSyncBlocker {
    public static final int CALLING_PACKAGE_HIVIEW = 1;
    private static final int DEFAULT_CALLING_PACKAGE = -1;
    private static final String TAG = LogTags.getCloudTag("CloudSyncBlocker");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    private static CloudSyncBlocker sInstance = null;
    private boolean mIsActivityLaunched = false;
    private int mCallingPackage = DEFAULT_CALLING_PACKAGE;

    public static synchronized CloudSyncBlocker getInstance() {
        CloudSyncBlocker cloudSyncBlocker;
        synchronized (CloudSyncBlocker.class) {
            if (sInstance == null) {
                sInstance = new CloudSyncBlocker();
            }
            cloudSyncBlocker = sInstance;
        }
        return cloudSyncBlocker;
    }

    public void setMainActivityState() {
        this.mIsActivityLaunched = true;
    }

    /**
     * Takes any value while unset (-1), but a later request for 1 never replaces another package.
     * Example: 2 stays 2 when 1 arrives; 1 becomes 3 when 3 arrives.
     */
    public void setCallingPackage(int callingPackage) {
        if (this.mIsActivityLaunched) {
            return;
        }
        if (this.mCallingPackage == DEFAULT_CALLING_PACKAGE || callingPackage != 1) {
            if (this.mCallingPackage != callingPackage) {
                this.mCallingPackage = callingPackage;
                LOG.i("setCallingPackage  " + this.mCallingPackage);
            }
        }
    }

    public boolean isBlockCloudSync() {
        LOG.i("isBlockCloudSync  " + this.mIsActivityLaunched + " / " + this.mCallingPackage);
        return !this.mIsActivityLaunched && this.mCallingPackage == 1;
    }
}
