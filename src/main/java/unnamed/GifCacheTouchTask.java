/*
 * Refreshes the last-modified time of a video's GIF cache directory and moves its entry in
 * ImageCacheManager's play-history map from the old timestamp key to the new one.
 */
package unnamed;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.api.bean.VideoInfo;
import com.huawei.himovie.fastpreviewframe.impl.utils.GifUtils;
import com.huawei.himovie.fastpreviewframe.impl.utils.ImageCacheManager;

import java.io.File;

/**
 * 刷新gif图缓存路径的访问时间
 *
 */
class GifCacheTouchTask implements Runnable {

    final LocalBottomFrameView frame;

    final VideoInfo videoInfo;

    GifCacheTouchTask(LocalBottomFrameView frameView, VideoInfo videoInfo) {
        frame = frameView;
        this.videoInfo = videoInfo;
    }

    @Override
    public void run() {
        // The directory comes from the video path, so every task for the same path touches the
        // same directory.
        String fileSavePath = GifUtils.generateFileDir(videoInfo.getPath());
        File dir = new File(fileSavePath);
        // When the directory does not exist, nothing is touched and the history map stays
        // unchanged.
        if (dir.exists()) {
            long previousTime = dir.lastModified();
            long lastUpdateTime = System.currentTimeMillis();
            dir.setLastModified(lastUpdateTime);
            // The map is keyed by modification time, so the old key is removed before the same
            // path is stored under the new time; otherwise one directory would have two entries.
            ImageCacheManager.getInstance().getPlayHistoryRecords().remove(previousTime);
            ImageCacheManager.getInstance().getPlayHistoryRecords().put(lastUpdateTime, dir.getPath());
            LoggerEx.d("<PREVIEW><FRAME>LocalBottomFrameView", "file.getPath: " + dir.getPath()
                    + ",ImageCacheManager.getInstance().getPlayHistoryRecords() size: "
                    + ImageCacheManager.getInstance().getPlayHistoryRecords().size());
        }
    }
}
