/*
 * Table row contract: getKey gives the map key, and getValues gives the columns to insert.
 */
package com.huawei.android.hwalbumfilter;

import android.content.ContentValues;

public interface KVEntry {
    String getKey();

    ContentValues getValues();
}
