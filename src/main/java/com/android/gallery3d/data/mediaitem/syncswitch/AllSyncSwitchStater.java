/*
 * Combines the cloud and hdc checks by ORing their state bytes, e.g. 0x03 and 0x01 give 0x03; both
 * checks may write "_id" into the Bundle, and the hdc one runs last.
 */
package com.android.gallery3d.data.mediaitem.syncswitch;

import android.content.ContentValues;
import android.os.Bundle;

public class AllSyncSwitchStater extends BaseSyncSwitchStater {
    @Override
    public byte checkSameFileExistence(String data, ContentValues item, Bundle bundle) {
        int record = new CloudSyncSwitchStater().checkSameFileExistence(data, item, bundle);
        record |= new HdcSyncSwitchStater().checkSameFileExistence(data, item, bundle);
        return (byte) record;
    }
}
