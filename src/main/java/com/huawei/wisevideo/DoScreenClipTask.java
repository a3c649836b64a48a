/*
 * Runs on the ScreenClipLogic worker to grab one frame. It recycles the previous bitmap, asks the
 * owner's VideoInfoUtil for a frame at the given position, size, rotation and mode, and hands a
 * non-null result to the screenshot listener with status 0.
 */
package com.huawei.wisevideo;

import com.huawei.wisevideo.entity.BmpFrameParam;
import com.huawei.wisevideo.util.log.Logger;

class DoScreenClipTask implements Runnable {
    final ScreenClipLogic owner;
    final long position;
    final boolean rotate;
    final int mode;
    final int width;
    final int height;

    DoScreenClipTask(ScreenClipLogic owner, long position, boolean rotate, int mode, int width, int height) {
        this.owner = owner;
        this.position = position;
        this.rotate = rotate;
        this.mode = mode;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // Only one clip bitmap is kept; the earlier one is recycled before it is replaced.
        if (owner.mClipBitmap != null) {
            Logger.i("ScreenClipLogic", " mClipBitmap.recycle()");
            owner.mClipBitmap.recycle();
        }

        BmpFrameParam param = new BmpFrameParam(3, position, rotate, mode, width,
            height);
        // When getBmpFrame returns null, the field is left null and the listener is not called.
        owner.mClipBitmap = owner.videoInfoUtil.getBmpFrame(param);
        if (owner.mClipBitmap != null && owner.screenShotListener != null) {
            owner.screenShotListener.onScreenShotFinished(0, owner.mClipBitmap);
        }
    }
}
