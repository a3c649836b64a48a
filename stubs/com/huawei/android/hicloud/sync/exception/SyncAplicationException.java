/*
 * Stand-in for the cloud sync SDK of the maker (com.huawei.android.hicloud.sync), which no
 * registry serves; the sync runs in the cloud drive app, which is not rebuilt.
 */
package com.huawei.android.hicloud.sync.exception;

/**
 * A failure of the gallery's side of a sync, with a code that the sync SDK reports.
 */
public class SyncAplicationException extends Exception {
    private static final long serialVersionUID = 1L;

    public SyncAplicationException(int errorCode, String message) {
        super(errorCode + ": " + message);
    }
}
