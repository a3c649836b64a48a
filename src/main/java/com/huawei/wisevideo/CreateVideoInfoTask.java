/*
 * Runs on the ScreenClipLogic worker thread to open a video for frame extraction. It creates the
 * owner's VideoInfoUtil when there is none, skips work when the requested path equals the path
 * already loaded, and otherwise records the path and initializes the util with it. It writes the
 * owner's videoInfoUtil and mClipPath fields directly, and DoScreenClipTask reads them on the same
 * worker, so the posting order decides which video a screenshot is taken from.
 */
package com.huawei.wisevideo;

import android.content.Context;

import com.huawei.wisevideo.util.log.Logger;

import java.io.IOException;

class CreateVideoInfoTask implements Runnable {

   final ScreenClipLogic owner;
   final Context context;
   final String filePath;

    CreateVideoInfoTask(ScreenClipLogic owner, Context context, String filePath) {
        this.owner = owner;
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        try {
            if (owner.videoInfoUtil == null) {
                owner.videoInfoUtil = new VideoInfoUtil(context);
            }

            // A repeated setDataSource with the same path keeps the already opened video instead
            // of initializing it again.
            if (owner.mClipPath != null && owner.mClipPath.equals(filePath)) {
                Logger.i("ScreenClipLogic", "createVideoInfoUtil is same video!");
                return;
            } else {
                // The path is recorded before init runs, so it stays set even when init throws and
                // the exception is only logged below.
                owner.mClipPath = filePath;
                owner.videoInfoUtil.init(filePath, 1);
                Logger.d("ScreenClipLogic", "createVideoInfoUtil filePath = " + filePath);
            }
        } catch (IllegalArgumentException e) {
            Logger.w("ScreenClipLogic", "createVideoInfoUtil()/ Catch IllegalArgumentException.");
        } catch (IllegalStateException e) {
            Logger.w("ScreenClipLogic", "createVideoInfoUtil()/ Catch IllegalStateException.");
        } catch (IOException e) {
            Logger.w("ScreenClipLogic", "createVideoInfoUtil()/ Catch IOException.");
        }
    }
}
