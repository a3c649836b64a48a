/*
 * Contract for an item with an expiry time, name, deletion and recovery.
 */
package com.android.gallery3d.data.datainterface;

public interface ILocalRecycle {
    long getDateExpires();
    String getDisplayName();
    void delete();
    void recovery();
}
