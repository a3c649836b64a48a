/*
 * Runtime exception whose toString prints "error msg: " followed by the message it was given.
 */
package com.android.gallery3d.util;

public class ErrorTagetSizeException extends RuntimeException {
    private final String mMsg;

    public ErrorTagetSizeException(String msg) {
        super(msg);
        mMsg = msg;
    }

    @Override
    public String toString() {
        return "error msg: " + mMsg;
    }
}
