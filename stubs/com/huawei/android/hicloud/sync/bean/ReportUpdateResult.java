/*
 * Stand-in for the cloud sync SDK of the maker (com.huawei.android.hicloud.sync), which no
 * registry serves; the sync runs in the cloud drive app, which is not rebuilt.
 */
package com.huawei.android.hicloud.sync.bean;

/**
 * The update state of a local record with files, which the gallery reports to the sync SDK; the
 * gallery reports none.
 */
public class ReportUpdateResult {
}
