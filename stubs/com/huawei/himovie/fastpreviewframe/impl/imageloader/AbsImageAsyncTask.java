/*
 * Stand-in for the video image loader's task base (com.huawei.himovie.fastpreviewframe.impl
 * .imageloader.AbsImageAsyncTask). That loader is not part of this app; frames are loaded by
 * ImageFrameLoader, so there are no loader tasks to cancel.
 */

package com.huawei.himovie.fastpreviewframe.impl.imageloader;

/**
 * Image loading tasks of the video image loader.
 */
public abstract class AbsImageAsyncTask {
    /**
     * Cancels the loader's pending tasks; none run here.
     */
    public static void cancelAll() {
    }
}
