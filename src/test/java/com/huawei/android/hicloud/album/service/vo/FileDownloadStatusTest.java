package com.huawei.android.hicloud.album.service.vo;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadStatusTest {
    /**
     * The download list comes from the cloud album service as parcels of FileDownloadStatus, which
     * carry the file fields of FileData before their own.
     */
    @Test
    public void aDownloadStatusKeepsItsFileAndItsStateThroughAParcel() {
        FileData file = new FileData();
        file.setUniqueId("u-1");
        file.setAlbumId("default-album-1");
        file.setSize(2048L);
        file.setFileType(4);
        file.setFavorite(true);
        file.setLocalRealPath("/storage/emulated/0/DCIM/Camera/a.mp4");
        Parcel parcel = Parcel.obtain();
        file.writeToParcel(parcel, 0);
        parcel.writeInt(3);
        parcel.writeLong(1234L);
        parcel.setDataPosition(0);

        FileDownloadStatus status = FileDownloadStatus.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("u-1", status.getUniqueId());
        assertEquals("default-album-1", status.getAlbumId());
        assertEquals(2048L, status.getSize());
        assertEquals(4, status.getFileType());
        assertEquals(true, status.isFavorite());
        assertEquals("/storage/emulated/0/DCIM/Camera/a.mp4", status.getLocalRealPath());
        assertEquals(3, status.getFileStatus());
        assertEquals(1234L, status.getFinishTime());
    }
}
