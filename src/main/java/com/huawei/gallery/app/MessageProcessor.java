/*
 * Single-method contract for objects that process an Android Message, returning a boolean.
 */
package com.huawei.gallery.app;

import android.os.Message;

public interface MessageProcessor {

    boolean process(Message msg);

}
