/*
 * Share thumb helper for TV devices. It uses the same query and download flow as its parent, but
 * each converted FileData passes through refreshLcdFileId. That method clears the lcd file id
 * unless the file name is a DNG, and returns the same object after changing it in place.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.GalleryFileUtils;

public class ShareTvThumbDownloadHelper extends ShareThumbDownloadHelper {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudTag("ShareTvThumbDownloadHelper"));

    @Override
    protected FileData getFileDataFromFileInfo(GalleryShareFileInfo fileInfo) {
        return refreshLcdFileId(CloudDataConverter.getFileInfo(fileInfo));
    }

    static FileData refreshLcdFileId(FileData fileInfo) {
        if (!GalleryFileUtils.isDngFile(fileInfo.getFileName())) {
            fileInfo.setLcdFileId("");
        }
        return fileInfo;
    }
}
