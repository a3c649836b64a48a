/*
 * Holds a file to share together with the share target chosen for it. It is a mutable pair with no
 * validation, and both fields stay null until set.
 */
package com.huawei.gallery.feature.panorama;

import com.huawei.gallery.util.File;

public class ShareObject {
    private File path;
    private ShareService shareService;

    public File getPath() {
        return this.path;
    }

    public void setPath(File path) {
        this.path = path;
    }

    public ShareService getShareService() {
        return this.shareService;
    }

    public void setShareService(ShareService shareService) {
        this.shareService = shareService;
    }
}
