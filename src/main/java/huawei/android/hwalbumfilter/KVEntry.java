/*
 * Contract for rows that carry both a lookup key and their insert values.
 */
package huawei.android.hwalbumfilter;

import android.content.ContentValues;

public interface KVEntry {
    public String getKey();
    public ContentValues getValues();
}
