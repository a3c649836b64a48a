/*
 * A runtime exception whose message is the class name followed directly by the caller's text.
 */
package com.huawei.gallery.util.datautils;

public class MediaObjectInitException extends RuntimeException {
    private static final String TAG = "MediaObjectInitException";
    public MediaObjectInitException(String message) {
        // The message is joined with no separator, so "x" becomes "MediaObjectInitExceptionx".
        super(TAG + message);
    }
}
