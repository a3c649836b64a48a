package com.android.gallery3d.data.album;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.data.AbsGroupData;

/**
 * An album of local media that is shown in time groups (days, months or years). Each group is a
 * LocalGroupData. A change made here (such as a quick delete from the camera) is told to the
 * listeners through oneFakeChange, as if the watched content had changed.
 */
public abstract class LocalMediaAlbum extends GalleryMediaSetBase {
    protected ChangeNotifier mNotifier;

    public LocalMediaAlbum(Path path, long version, GalleryApp application) {
        super(path, version, application);
    }

    @Override
    public void oneFakeChange() {
        if (mNotifier != null) {
            mNotifier.fakeChange();
        } else {
            notifyContentChanged();
        }
    }

    /**
     * One time group: its items, video items, time range, title and, for a group of another
     * device, that device.
     */
    public static class LocalGroupData extends AbsGroupData {
        private int mVideoCount;
        private String mDateMode;
        private String mDeviceId;
        private String mDeviceName;

        public int getVideoCount() {
            return mVideoCount;
        }

        public void setVideoCount(int videoCount) {
            mVideoCount = videoCount;
        }

        /**
         * The raw date key of the group, such as "20240131" for a day.
         */
        public String getDateMode() {
            return mDateMode;
        }

        public void setDateMode(String dateMode) {
            mDateMode = dateMode;
        }

        public void setStartDatetaken(long startDateTaken) {
            setStartDateTaken(startDateTaken);
        }

        public void setEndDatetaken(long endDateTaken) {
            setEndDateTaken(endDateTaken);
        }

        public String getDeviceId() {
            return mDeviceId;
        }

        public void setDeviceId(String deviceId) {
            mDeviceId = deviceId;
        }

        public String getDeviceName() {
            return mDeviceName;
        }

        public void setDeviceName(String deviceName) {
            mDeviceName = deviceName;
        }
    }
}
