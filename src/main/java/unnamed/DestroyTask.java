/*
 * Background teardown for LocalFrameLoader: releases its current ImageFrameLoader, clears the
 * field, then has the shared ImageCacheManager destroy its state.
 */
package unnamed;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.impl.utils.ImageCacheManager;

class DestroyTask implements Runnable {
    final LocalFrameLoader loader;
    DestroyTask(LocalFrameLoader localFrameLoader) {
        this.loader = localFrameLoader;
    }

    @Override
    public void run() {
        if (loader.imageLoader != null) {
            LoggerEx.i("<PREVIEW><FRAME>LocalFrameLoader", "onDestroy");
            loader.imageLoader.release();
            // With the field null, LocalFrameLoader's load and get methods return early.
            loader.imageLoader = null;
            LoggerEx.i("<PREVIEW><FRAME>LocalFrameLoader", "onDestroy end");
        }

        ImageCacheManager.getInstance().onDestroy();
    }
}
