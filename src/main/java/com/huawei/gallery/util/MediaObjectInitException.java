package com.huawei.gallery.util;

public class MediaObjectInitException extends RuntimeException {
    public MediaObjectInitException(String str) {
        // The message is appended directly, with no separator.
        super("MediaObjectInitException" + str);
    }
}
