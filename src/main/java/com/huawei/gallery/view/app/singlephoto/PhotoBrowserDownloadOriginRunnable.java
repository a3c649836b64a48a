/*
 * Runnable that, when run, asks the PhotoBrowser it was built with to add a download-origin task,
 * passing true.
 */
package com.huawei.gallery.view.app.singlePhoto;

class PhotoBrowserDownloadOriginRunnable implements Runnable {
    final PhotoBrowser photoBrowser;

    PhotoBrowserDownloadOriginRunnable(PhotoBrowser browser) {
        this.photoBrowser = browser;
    }

    @Override
    public void run() {
        this.photoBrowser.addDownloadOriginTask(true);
    }
}
