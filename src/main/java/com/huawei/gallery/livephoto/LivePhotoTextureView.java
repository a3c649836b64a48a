/*
 * A video texture view that keeps its surface while a video is playing or being prepared. The
 * preparing state comes from an external flag or from a pending handler message.
 */
package com.huawei.gallery.livephoto;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import com.android.gallery3d.ui.VideoTextureView;
import com.android.gallery3d.util.GalleryLog;

public class LivePhotoTextureView extends VideoTextureView {
    public LivePhotoTextureView(Context context) {
        super(context, null);
    }

    public LivePhotoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Per the Android TextureView listener contract, returning false means the caller keeps the
     * SurfaceTexture and must release it itself. So a surface torn down during playback or
     * preparation is not handed to the parent's teardown.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        boolean isCurrentPlaying = isPlaying();
        boolean isCurrentPreparing = isPreparing();
        GalleryLog.info("LivePhotoTextureView", "onSurfaceTextureDestroyed, isPlaying = " +
                isCurrentPlaying + ", isPreparing = " + isCurrentPreparing);
        // 播放或准备播放过程中不交给父类销毁 surface
        if (isCurrentPlaying || isCurrentPreparing) {
            return false;
        }
        return super.onSurfaceTextureDestroyed(surface);
    }

    /**
     * Sets the inherited flag that isPreparing combines with pending handler messages. LivePlayer
     * sets it to true after creating a view and before setting the source.
     */
    public void setPreparing(boolean isPreparing) {
        GalleryLog.info("LivePhotoTextureView", "setPreparing = " + isPreparing);
        mIsPreparing = isPreparing;
    }

    /**
     * 返回当前是否正在准备中
     * @return 是否正在准备中
     */
    @Override
    public boolean isPreparing() {
        // mIsPreparing: 外部设置的准备标志
        // mHandler.hasMessages(5): 内部是否还有待处理的设置视频源消息
        return mIsPreparing || mHandler.hasMessages(5);
    }
}
