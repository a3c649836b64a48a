package com.huawei.gallery.app;

/**
 * A page that shows one photo at a time, as the photo browser does. Its plugins and buttons reach
 * it through this interface.
 */
public interface IPhotoPage {
    /**
     * Downloads the original file of the photo shown now, as its download button does.
     *
     * @return true when the download was started
     */
    boolean photoShareDownLoadOrigin();
}
