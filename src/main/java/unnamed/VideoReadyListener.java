/*
 * Handles ImageFrameLoader readiness events for the bottom frame view, tells the adapter when the
 * current video's data source is ready, and passes new video info to the view's async loader.
 */
package unnamed;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.api.bean.VideoInfo;
import com.huawei.himovie.fastpreviewframe.impl.utils.VideoUriUtils;

/**
 * 视频准备完毕后的接口回调类
 *
 */
class VideoReadyListener implements ImageFrameLoader.FrameLoaderListener {

    final LocalBottomFrameView frame;

    VideoReadyListener(LocalBottomFrameView frameView) {
        frame = frameView;
    }

    @Override
    public void onDataSource(String readyPath) {
        LoggerEx.i("<PREVIEW><FRAME>LocalBottomFrameView",
                "onReady..." + "readyPath=" + VideoUriUtils.transformPathForPrint(readyPath));
        // A ready path from a different or earlier video is ignored, so the adapter only learns
        // about the video currently shown.
        if (readyPath == null || !readyPath.equals(frame.videoInfo.getPath())) {
            LoggerEx.w("<PREVIEW><FRAME>LocalBottomFrameView", "path not match ignore!");
            return;
        }
        frame.adapter.onPlayItemReady(frame.videoInfo);
    }

    @Override
    public void onVideoInfo(VideoInfo videoInfo) {
        // Video info is forwarded without the path check applied to data sources.
        frame.loadVideoInfoAsync(videoInfo);
    }
}
