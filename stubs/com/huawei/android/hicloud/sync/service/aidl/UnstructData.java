/*
 * Stand-in for the cloud sync SDK of the maker (com.huawei.android.hicloud.sync), which no
 * registry serves; the sync runs in the cloud drive app, which is not rebuilt.
 */
package com.huawei.android.hicloud.sync.service.aidl;

/**
 * A file of a synced record; the gallery syncs only structured data, so it handles none.
 */
public class UnstructData {
}
