/*
 * Extends the cloud and HDC file adapter with a thumbnail type and a local media id, and resolves
 * ids from whichever source is usable. Cloud data takes precedence over HDC data when both
 * qualify.
 */
package com.huawei.gallery.data;

import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.nemo.sdk.vo.HdcFileData;

public class ClassifyFileDataAdapter extends FileDataAdapter {
    private int thumbType;
    private int localMediaId;

    public ClassifyFileDataAdapter(FileData classifyAlbum, HdcFileData classifyHdcAlbum) {
        super(classifyAlbum, classifyHdcAlbum);
    }

    public void setThumbType(int thumbType) {
        this.thumbType = thumbType;
    }

    public void setLocalMediaId(int localId) {
        this.localMediaId = localId;
    }

    public int getLocalMediaId() {
        return localMediaId;
    }

    public int getThumbType() {
        return thumbType;
    }

    /**
     * HDC ids are numeric and converted to text; when neither source is usable the result is an
     * empty string rather than null.
     */
    public String getUniqueId() {
        if (useCloud()) {
            return getCloudFileData().getUniqueId();
        } else if (useHdc()) {
            return String.valueOf(getHdcFileData().getUniqueId());
        } else {
            return "";
        }
    }

    /**
     * Same precedence as getUniqueId, but the HDC branch returns its record id rather than its
     * unique id.
     */
    public String getLocalId() {
        if (useCloud()) {
            return getCloudFileData().getLocalId();
        } else if (useHdc()) {
            return String.valueOf(getHdcFileData().getId());
        } else {
            return "";
        }
    }
}
