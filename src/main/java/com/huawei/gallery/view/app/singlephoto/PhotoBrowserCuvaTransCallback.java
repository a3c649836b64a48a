/*
 * Receives finish notices from the Cuva transform and routes them into the photo browser. A
 * finished Path becomes the browser's initial path, and a finished Uri opens the video viewer,
 * each through the browser's executeAndWait. A data-change notice only posts onDataSetChanged to
 * the browser's handler and returns.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.net.Uri;

import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.app.cuvahdrtrans.CuvaTransFinishCallback;
import com.huawei.gallery.view.app.singlephoto.photomenu.PhotoActionUtils;

import java.util.concurrent.Callable;

class PhotoBrowserCuvaTransCallback implements CuvaTransFinishCallback {
    final PhotoBrowser photoBrowser;

    PhotoBrowserCuvaTransCallback(PhotoBrowser photoBrowser) {
        this.photoBrowser = photoBrowser;
    }

    @Override
    public void onFinish(Path path) {
        photoBrowser.executeAndWait(new Callable<Void>() {
            @Override
            public Void call() {
                GalleryLog.debug(PhotoBrowser.TAG, "load target file in path: " + path);
                photoBrowser.setInitPath(path);
                return null;
            }
        });
    }

    @Override
    public void onFinish(Uri uri) {
        photoBrowser.executeAndWait(new Callable<Void>() {
            @Override
            public Void call() {
                GalleryLog.debug(PhotoBrowser.TAG, "start view picture with uri: " + uri);
                PhotoActionUtils.startViewVideo(photoBrowser.mActivity, uri);
                return null;
            }
        });
    }

    @Override
    public void notifyDataChange() {
        // Posted rather than called directly, so onDataSetChanged runs on the handler's thread and
        // not on the thread that raised the notice.
        photoBrowser.mHandler.post(() -> photoBrowser.onDataSetChanged());
    }
}
