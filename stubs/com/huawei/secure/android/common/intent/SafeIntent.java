/*
 * Stand-in for the secure SDK's intent wrapper (com.huawei.secure.android.common.intent.SafeIntent):
 * extras that can not be read give null instead of crashing the receiver.
 */

package com.huawei.secure.android.common.intent;

import android.content.Intent;
import android.os.Parcelable;

/**
 * An intent whose extra reads catch malformed data.
 */
public class SafeIntent extends Intent {
    public SafeIntent(Intent intent) {
        super(intent == null ? new Intent() : intent);
    }

    @Override
    public <T extends Parcelable> T getParcelableExtra(String name) {
        try {
            return super.getParcelableExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public String getAction() {
        try {
            return super.getAction();
        } catch (RuntimeException e) {
            return "";
        }
    }
}
