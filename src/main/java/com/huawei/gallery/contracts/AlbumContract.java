/*
 * Holds one int constant, 0, for a delete-or-remove file result.
 */
package com.huawei.gallery.contracts;

public final class AlbumContract {
    public static final int DELETE_OR_REMOVE_FILE_RESULT = 0;
}
