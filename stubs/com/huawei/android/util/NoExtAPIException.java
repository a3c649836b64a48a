/*
 * Stand-in for the device framework's exception (com.huawei.android.util.NoExtAPIException), which
 * no registry serves: thrown by a framework extension call that the device does not offer.
 */
package com.huawei.android.util;

/**
 * A framework extension API is missing on this device.
 */
public class NoExtAPIException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NoExtAPIException(String message) {
        super(message);
    }
}
