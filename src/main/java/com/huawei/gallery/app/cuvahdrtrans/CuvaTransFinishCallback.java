/*
 * Declares how the end of a conversion is reported: by gallery Path, by content Uri, or as a
 * data-change notice.
 */
package com.huawei.gallery.app.cuvahdrtrans;

import android.net.Uri;

import com.android.gallery3d.data.Path;

/**
 * cuva转码结束后回调接口
 *
 */
public interface CuvaTransFinishCallback {
    void onFinish(Path path);

    void onFinish(Uri uri);

    void notifyDataChange();
}
