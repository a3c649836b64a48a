package com.huawei.gallery.util;

import android.os.Build;
import android.os.ConditionVariable;
import android.os.Looper;

public class SyncUtils {
    private static final int LEAST_BUILD_VERSION = 27;

    private SyncUtils() {
    }

    /**
     * Run the runnable in async thread,
     * make the return value's conditionVariable to be open after run finish
     *
     * @param runnable Need to run
     * @return condition variable
     */
    public static ConditionVariable runWithConditionVariable(Runnable runnable) {
        ConditionVariable variable =  new ConditionVariable(false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare() runs only when the API level is 27 or higher, so on those
                // versions the runnable can create a Handler on this new thread.
                if (LEAST_BUILD_VERSION <= Build.VERSION.SDK_INT) {
                    Looper.prepare();
                }

                runnable.run();
                // This is reached only after the runnable returns. If the runnable throws, the
                // variable stays closed.
                variable.open();
            }
        });
        thread.start();
        return variable;
    }
}
