/*
 * Checked exception that records which media path failed and why; toString reports both, replacing
 * the default class-name form.
 */
package com.android.gallery3d.util.exception;

public class CreateMediaObjectException extends Exception {
    private final String mPath;
    private final String mMsg;

    public CreateMediaObjectException(String path, String msg) {
        super(msg);
        mMsg = msg;
        mPath = path;
    }

    @Override
    public String toString() {
        return "path: " + mPath + "error msg: " + mMsg;
    }
}
