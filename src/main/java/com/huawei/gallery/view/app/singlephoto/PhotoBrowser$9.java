package com.huawei.gallery.view.app.singlePhoto;

class PhotoBrowser$9 implements Runnable {
    final PhotoBrowser photoBrowser;

    PhotoBrowser$9(PhotoBrowser browser) {
        this.photoBrowser = browser;
    }

    /**
     * Starts the browser's origin download task, passing true.
     */
    @Override
    public void run() {
        this.photoBrowser.addDownloadOriginTask(true);
    }
}
