/*
 * DiffUtil callback that compares two lists of DeviceAdapterItem. Items of view type 2 carry a
 * DeviceEntry: they match by case-insensitive id and count as unchanged when DeviceEntry.equals
 * holds. Items of any other type match whenever their types agree and always count as unchanged.
 * Null lists count as empty, and out-of-range positions answer false.
 */
package com.huawei.gallery.distributeshare.alldevices.view;

import androidx.recyclerview.widget.DiffUtil;

import com.android.gallery3d.common.Utils;
import com.huawei.gallery.feature.distributeshare.alldevices.DeviceEntry;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.List;

public class DeviceAdapterDiffUtil extends DiffUtil.Callback{
    /**
     * Either list may be null, and the size methods then report 0.
     */
    private List<DeviceAdapterItem> mOldData, mNewData;

    public DeviceAdapterDiffUtil(List<DeviceAdapterItem> oldData, List<DeviceAdapterItem> newData) {
        mOldData = oldData;
        mNewData = newData;
    }

    @Override
    public int getOldListSize() {
        return mOldData != null ? mOldData.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return mNewData != null ? mNewData.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        if (ListUtil.indexOutOfRange(mOldData,oldItemPosition) ||
        ListUtil.indexOutOfRange(mNewData,newItemPosition)){
            return false;
        }
        DeviceAdapterItem oldItem = mOldData.get(oldItemPosition);
        DeviceAdapterItem newItem = mNewData.get(newItemPosition);
        // Different view types never match, for example an old type 2 item against a new type 1
        // item.
        if (oldItem.mViewType != newItem.mViewType) {
            return false;
        } else if (oldItem.mViewType != 2) {
            // only device items (view type 2) are matched by device id
            return true;
        } else {
            DeviceEntry oldEntry = oldItem.mDeviceEntry;
            DeviceEntry newEntry = newItem.mDeviceEntry;
            // A missing entry or id makes the pair unmatched, so DiffUtil treats it as one removal
            // plus one insertion.
            if (oldEntry == null || newEntry == null || oldEntry.id == null || newEntry.id == null){
                return false;
            }else
                return oldEntry.id.equalsIgnoreCase(newEntry.id);
        }
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        if (!Utils.isInRange(mOldData, oldItemPosition)
                || !Utils.isInRange(mNewData, newItemPosition)){
            return false;
        }
        DeviceAdapterItem oldItem = mOldData.get(oldItemPosition);
        DeviceAdapterItem newItem = mNewData.get(newItemPosition);
        // Only the old type is checked. DiffUtil calls this only for pairs that areItemsTheSame
        // accepted, so both items share the type. Non-device rows are never reported as changed.
        if (oldItem.mViewType != 2) {
            return true;
        } else {
            return oldItem.mDeviceEntry.equals(newItem.mDeviceEntry);
        }
    }

}
