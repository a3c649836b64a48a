package com.huawei.gallery.distributeshare.alldevices.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.gallery.feature.distributeshare.alldevices.DeviceEntry;

import org.junit.Test;

import java.util.Collections;

/**
 * The devices list diffs copies of its device entries: a device is the same row whatever the case
 * of its id, and a copy shows a change only when a value of the entry changed.
 */
public class DeviceAdapterDiffUtilTest {
    private static final int DEVICE_ROW = 2;

    private static DeviceAdapterDiffUtil diff(DeviceEntry oldEntry, DeviceEntry newEntry) {
        return new DeviceAdapterDiffUtil(
                Collections.singletonList(new DeviceAdapterItem(DEVICE_ROW, oldEntry)),
                Collections.singletonList(new DeviceAdapterItem(DEVICE_ROW, newEntry)));
    }

    @Test
    public void deviceRowsMatchByIdAndCompareCopiesByValue() {
        DeviceEntry entry = new DeviceEntry("ab12", "PHONE", "Phone", "NETWORK_TYPE_P2P");
        entry.itemCount = 3;

        DeviceEntry copy = new DeviceEntry(entry);
        copy.id = "AB12";
        assertTrue(diff(entry, copy).areItemsTheSame(0, 0));
        assertFalse(diff(entry, new DeviceEntry("cd34", "PHONE", "Phone", "NETWORK_TYPE_P2P"))
                .areItemsTheSame(0, 0));

        assertTrue(diff(entry, new DeviceEntry(entry)).areContentsTheSame(0, 0));
        DeviceEntry changed = new DeviceEntry(entry);
        changed.itemCount = 4;
        assertFalse(diff(entry, changed).areContentsTheSame(0, 0));
    }
}
