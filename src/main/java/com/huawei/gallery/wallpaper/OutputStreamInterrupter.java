/*
 * Cancel hook for a thread pool job: cancelling the job interrupts the wrapped output stream, and
 * a null stream makes the cancel do nothing.
 */
package com.huawei.gallery.wallpaper;

import com.android.gallery3d.util.InterruptableOutputStream;
import com.android.gallery3d.util.ThreadPool;

public class OutputStreamInterrupter implements ThreadPool.CancelListener {
    private InterruptableOutputStream mIos;

    OutputStreamInterrupter(InterruptableOutputStream ios) {
        this.mIos = ios;
    }

    @Override
    public void onCancel() {
        if (this.mIos != null) {
            this.mIos.interrupt();
        }
    }
}
