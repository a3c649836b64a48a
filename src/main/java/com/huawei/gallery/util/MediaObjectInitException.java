/*
 * Unchecked exception whose message is the class name followed, with no separator, by the given
 * text.
 */
package com.huawei.gallery.util;

public class MediaObjectInitException extends RuntimeException {
    public MediaObjectInitException(String message) {
        super("MediaObjectInitException" + message);
    }
}
