/*
 * Declares the entry contract. Callers supply an IPreviewFrameListener and an IVideoPreview,
 * initialize the view from a FrameViewInitParam, and query position, duration and frame bitmaps.
 * They also seek and switch videos. getBottomView hands out an IBottomView, and onEventFromGallery
 * carries an int event code with an untyped payload.
 */
package com.huawei.himovie.fastpreviewframe.api.intfc;

import android.graphics.Bitmap;

import com.huawei.himovie.fastpreviewframe.api.bean.FrameViewInitParam;
import com.huawei.himovie.fastpreviewframe.api.bean.VideoInfo;

import java.util.List;

public interface IFastPreviewFrame {
    void start();

    IBottomView getBottomView();

    void setPreviewFrameListener(IPreviewFrameListener listener);

    void setVideoPreview(IVideoPreview preview);

    List<String> getFileProviderFilePath();

    long getCurrentPosition();

    long getDuration();

    Bitmap getFrameAtTime(long positionMs, int speedDiff);

    void seekToFrame(long positionMs, int direction);

    void seekToFrameByPause(long positionMs, int offsetMs, int speedDiff);

    void switchVideo(VideoInfo videoInfo);

    boolean initView(FrameViewInitParam param);

    void onEventFromGallery(int event, Object data);
    
    int getOffsetOfFirstVisibleItem();

    void setVideoInfo(VideoInfo videoInfo, boolean flag);
}
