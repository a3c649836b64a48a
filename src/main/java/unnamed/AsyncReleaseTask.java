/*
 * Runnable that releases a replaced ImageFrameLoader on a pool thread, so cancelling its tasks,
 * emptying its bitmap cache and freeing its codec do not block setDataSource.
 */
package unnamed;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

class AsyncReleaseTask implements Runnable {
    final LocalFrameLoader localLoader;
    final ImageFrameLoader imageLoader;
    AsyncReleaseTask(LocalFrameLoader localFrameLoader, ImageFrameLoader imageFrameLoader) {
        this.localLoader = localFrameLoader;
        this.imageLoader = imageFrameLoader;
    }

    @Override
    public void run() {
        LoggerEx.i("<PREVIEW><FRAME>LocalFrameLoader", "async release begin");
        imageLoader.release();
        LoggerEx.i("<PREVIEW><FRAME>LocalFrameLoader", "async release end");
    }
}
