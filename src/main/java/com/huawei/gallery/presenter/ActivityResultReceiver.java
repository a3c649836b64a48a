/*
 * Contract for objects that take activity results for the request codes they list.
 */
package com.huawei.gallery.presenter;

import android.content.Intent;

public interface ActivityResultReceiver {
    int[] getRequestCodes();

    boolean onResult(int requestCode, int resultCode, Intent data);

    default void setDispatcher(ActivityResultDispatcher dispatcher) {
    }
}
