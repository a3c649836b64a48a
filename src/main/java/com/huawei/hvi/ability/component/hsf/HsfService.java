package com.huawei.hvi.ability.component.hsf;

import android.os.IBinder;

/**
 * A named service of the device service framework and its binder.
 */
public class HsfService {
    private final String name;

    private final IBinder binder;

    HsfService(String name, IBinder binder) {
        this.name = name;
        this.binder = binder;
    }

    public String getName() {
        return name;
    }

    public IBinder getBinder() {
        return binder;
    }
}
