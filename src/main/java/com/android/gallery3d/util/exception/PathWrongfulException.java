/*
 * Checked exception whose toString gives back the bare message.
 */
package com.android.gallery3d.util.exception;

public class PathWrongfulException extends Exception {

    private final String mMsg;

    public PathWrongfulException(String msg) {
        super(msg);
        this.mMsg = msg;
    }

    @Override
    public String toString() {
        // Leaves out the class-name prefix that Throwable.toString adds.
        return mMsg;
    }
}
