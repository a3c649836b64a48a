/*
 * Runs the timeline fragment's view switches on the given looper. Code 1 comes from the tips
 * handler, and the other codes are the MonthMode constants, each of which calls one fragment
 * method.
 */
package com.huawei.gallery.app.timebucket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TimeBucketFragmentMainHandler extends Handler {
    final TimeBucketFragment timeBucketFragment;

    TimeBucketFragmentMainHandler(TimeBucketFragment fragment, Looper looper) {
        super(looper);
        timeBucketFragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        // Maps message codes 1 to 5 onto fragment actions on this handler's looper. Any other code
        // is ignored.
        switch (message.what) {
            // The tips handler sends code 1 only after it has set the cloud sync, network and GPS
            // tip flags, so the tips container is built from values that are already computed.
            case 1:
                this.timeBucketFragment.initTipsContainer();
                return;
            case MonthMode.SWITCH_TO_NORMAL:
                this.timeBucketFragment.switchDay();
                return;
            case MonthMode.SWITCH_TO_MONTH:
                this.timeBucketFragment.switchMonth();
                return;
            case MonthMode.SWITCH_TO_YEAR:
                this.timeBucketFragment.switchYear();
                return;
            case MonthMode.INIT_YEAR_MODE:
                this.timeBucketFragment.initYearMode();
                return;
            // Unknown codes are dropped without any effect.
            default:
                return;
        }
    }
}
