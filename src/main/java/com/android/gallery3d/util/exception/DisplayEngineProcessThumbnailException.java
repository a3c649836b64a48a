/*
 * Checked exception carrying only an error message, which toString prints after a label in place
 * of the default class-name prefix.
 */
package com.android.gallery3d.util.exception;

public class DisplayEngineProcessThumbnailException extends Exception {
    private final String mMsg;

    public DisplayEngineProcessThumbnailException(String msg) {
        super(msg);
        mMsg = msg;
    }

    @Override
    public String toString() {
        return "error msg: " + mMsg;
    }
}
