/*
 * Plays the video part of a live photo in a texture view that it adds to a container above a photo
 * browse view, and removes that view again. setItem picks the file and loop mode from the item's
 * cinemagraph state. Gesture and page callbacks then call start, startPreview or directPlay, and
 * each of these builds a fresh LivePhotoTextureView through getNewTextureView. The view reports
 * back through delegate callbacks, which clear the preparing flag, fade out on completion or
 * release on error. While a video plays, browse-view rotation is disabled, and that view's
 * rotation and pan are mapped onto the texture view's size, scale and matrix.
 */
package com.huawei.gallery.livephoto;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.ui.VideoTextureView;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.cinemagraph.CinemaGraphData;
import com.huawei.gallery.cinemagraph.CinemaGraphImage;
import com.huawei.gallery.cinemagraph.CinemaGraphUtils;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.view.ui.PhotoBrowseView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LivePlayer implements VideoTextureView.VideoDelegate, LivePhotoInterface,
        PhotoBrowseView.TranslateChangeListener {

    /**
     * Fade-out length in milliseconds, used for the alpha animation that runs before release when
     * playback completes.
     */
    private static final int DURATION_TRANSITION_OUT = 300;
    static final String TAG = LogTags.getLivePhotoTag("LivePlayer");

    private ViewGroup mContainer;
    private PhotoBrowseView mPhotoBrowseView;

    private String mFilePath;
    private MediaItem mItem;
    private boolean mIsLoopPlay = false;

    /**
     * Set to true before a source is attached, and cleared in onStartPlay or stopAndRelease.
     * Together with isPlaying it blocks a second start, preview or duplicate directPlay while the
     * current one is still loading.
     */
    private volatile boolean mIsPreparing = false;

    /**
     * Non-null only while a view sits in the container. It is replaced on every start and set to
     * null by stopAndRelease and by the surface-destroyed callback.
     */
    LivePhotoTextureView mTextureView;

    public LivePlayer(ViewGroup container, MediaItem item, PhotoBrowseView photoBrowseView) {
        mContainer = container;
        mPhotoBrowseView = photoBrowseView;

        setItem(item);
    }

    public final void setItem(MediaItem item) {
        // A non-live item stops playback but leaves mItem, mFilePath and the loop flag unchanged,
        // because the method returns before assigning them.
        if (item == null || item.getSpecialFileType() != 50) {
            GalleryLog.info(TAG, "setItem: item not livephoto, stop");
            stop();
            return;
        }

        // The check compares references, so passing the same item again keeps the current playback
        // running.
        if (item != mItem) {
            stop();
        }

        mItem = item;

        // These defaults (the item's own file, played once) stay in force whenever any later check
        // returns early.
        mFilePath = mItem.getFilePath();
        mIsLoopPlay = false;

        if (!CinemaGraphUtils.isSupportCinemaGraph() || !CinemaGraphUtils.isItemValid(mItem)) {
            GalleryLog.info(TAG, "setItem: CinemaGraph not supported or Item not supported");
            return;
        }

        if (!(item instanceof CinemaGraphImage)) {
            return;
        }

        String state = ((CinemaGraphImage) item).getCinemaGraphState();

        if (TextUtils.isEmpty(state)) {
            return;
        }

        CinemaGraphData data = CinemaGraphUtils.resolveJson(state).orElse(null);
        if (data == null) {
            return;
        }

        // The selected index picks the file. For example, selected 1 gives the loop video path
        // with looping, and 2 gives the cinemagraph path with looping. An unknown index only logs
        // and keeps the defaults.
        switch (data.getSelected()) {
            case 0:
                mFilePath = mItem.getFilePath();
                mIsLoopPlay = false;
                break;
            case 1:
                mFilePath = data.getLoopVideoPath();
                mIsLoopPlay = true;
                break;
            case 2:
                mFilePath = data.getCinemaGraphPath();
                mIsLoopPlay = true;
                break;
            default:
                GalleryLog.warning(TAG, "unknown selected index = " + data.getSelected());
                break;
        }
    }

    /**
     * Re-reads the cinemagraph state and auto-plays the chosen loop or cinemagraph file. It does
     * nothing while a video is playing or preparing, or when the selection is 0. A cloud-only item
     * stops playback instead.
     */
    public void updateItem() {
        if (mItem == null || mItem.getSpecialFileType() != 50) {
            return;
        }
        if (mItem.isOnlyCloudItem()) {
            stop();
            return;
        }
        if (!CinemaGraphUtils.isItemValid(mItem)) {
            return;
        }
        if (!(mItem instanceof CinemaGraphImage) || isPlaying() || mIsPreparing) {
            return;
        }
        String state = ((CinemaGraphImage) mItem).getCinemaGraphState();
        if (TextUtils.isEmpty(state)) {
            return;
        }
        CinemaGraphData data = CinemaGraphUtils.resolveJson(state).orElse(null);
        if (data == null || data.getSelected() == 0) {
            return;
        }
        // Only index 1 maps to the loop video; any other non-zero index falls to the cinemagraph
        // path. directPlay itself stores the loop flag and the path.
        String filePath = (data.getSelected() == 1) ? data.getLoopVideoPath()
                : data.getCinemaGraphPath();
        directPlay(filePath, true);
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onLongClick() {
        if (!isPlaying()) {
            // 长按播放
            start();
        }
    }

    @Override
    public void onClickUp() {
        // Releasing the press ends only non-looping playback. A looping video keeps running after
        // the finger lifts.
        if (!mIsLoopPlay && (isPlaying() || mIsPreparing)) {
            GalleryLog.info(TAG, "onClickUp: is stop");
            stopAndRelease();
        }
    }

    @Override
    public void onEnter(boolean isFirstIn) {
        GalleryLog.info(TAG, "onEnter: isFirst = " + isFirstIn);
        // 循环播放时直接开始播放
        if (mIsLoopPlay) {
            GalleryLog.info(TAG, "onEnter: is LoopPlay");
            start();
            return;
        }
        // 首次进入不播放预览，滑动时播放
        if (!isFirstIn) {
            startPreview();
        }
    }

    @Override
    public void start() {
        // Cloud-only items have no local file to read the video from, so nothing starts.
        if (mItem == null || mItem.isOnlyCloudItem()) {
            GalleryLog.info(TAG, "start: Cloud only item");
            return;
        }

        if (isPlaying() || mIsPreparing) {
            GalleryLog.info(TAG, "start: is playing");
            return;
        }

        GalleryLog.info(TAG, "start: start");

        // Looping selections play the whole file muted through directPlay. Non-looping ones play
        // the embedded video segment once with sound.
        if (mIsLoopPlay) {
            directPlay(mFilePath, true);
            return;
        }

        // The flag is raised before the view exists so that isPlaying/mIsPreparing checks reject
        // re-entry. getNewTextureView must run before setLivePhotoSource, because that method
        // writes into mTextureView.
        mIsPreparing = true;
        getNewTextureView();
        mTextureView.setPreparing(true);
        if (!setLivePhotoSource(mFilePath)) {
            stopAndRelease();
            return;
        }
        mTextureView.setLooping(false);
        mTextureView.setMute(false);
        DisplayEngine.setScene(DisplayEngine.SceneAction.ENTER_LIVE_PHOTO);
        mTextureView.start();
    }

    @Override
    public void onLeave() {
        GalleryLog.info(TAG, "onLeave: start");
        stopAndRelease();
    }

    @Override
    public boolean isPlaying() {
        if (mTextureView != null) {
            return mTextureView.isPlaying();
        }

        return false;
    }

    @Override
    public void stop() {
        GalleryLog.info(TAG, "stop: start");
        stopAndRelease();
    }

    /**
     * Plays a whole file from byte 0, muted, optionally looping. An empty path stops playback,
     * while the same path that is already busy is ignored. If the file cannot be opened or read,
     * the method returns and leaves any current playback running.
     */
    public void directPlay(String filePath, boolean isLoopPlay) {
        if (TextUtils.isEmpty(filePath)) {
            GalleryLog.info(TAG, "directPlay: filePath is empty, stop playing");
            stop();
            return;
        }
        if (isDuplicatePlay(filePath)) {
            return;
        }
        long length;
        try (FileInputStream videoStream = new FileInputStream(filePath)) {
            // For a freshly opened local file, available() gives the bytes from the start, which
            // is then passed as the source length with offset 0.
            length = videoStream.available();
        } catch (FileNotFoundException e) {
            GalleryLog.warning(TAG, "directPlay: FileNotFoundException");
            return;
        } catch (IOException e) {
            GalleryLog.warning(TAG, "directPlay: IOException");
            return;
        }
        // stop must come first because stopAndRelease resets mIsPreparing and mIsLoopPlay to
        // false. Setting them before the stop would lose the new values.
        stop();
        mIsPreparing = true;
        // Storing the path lets isDuplicatePlay recognise a repeated request for this same file.
        mFilePath = filePath;
        getNewTextureView();
        mTextureView.setPreparing(true);
        mIsLoopPlay = isLoopPlay;
        mTextureView.setSource(filePath, 0L, length);
        mTextureView.setLooping(isLoopPlay);
        mTextureView.setMute(true);
        DisplayEngine.setScene(DisplayEngine.SceneAction.ENTER_LIVE_PHOTO);
        mTextureView.start();
    }

    @Override
    public void onCompletion(final VideoTextureView videoTextureView) {
        // Completions from a view that has already been replaced are ignored. The current one
        // fades out over 300 ms before release.
        if (mTextureView != null && mTextureView == videoTextureView) {
            mTextureView.animate().alpha(0.f).setDuration(DURATION_TRANSITION_OUT)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // 只有当前视图仍是播放完成的视图时才释放
                            if (videoTextureView == mTextureView) {
                                GalleryLog.info(TAG, "onCompletion: onAnimationEnd stop");
                                stopAndRelease();
                            }
                        }
                    }).start();
        }
    }

    @Override
    public void onError(VideoTextureView videoTextureView) {
        // Only the current view is torn down, but rotation is re-enabled in every case, including
        // for a stale view's error.
        if (videoTextureView == mTextureView) {
            stopAndRelease();
        }
        enableRotateOfPhotoBrowseView(); // 动图播放出现异常后，放开旋转
    }

    @Override
    public void onStartPlay() {
        // 播放器开始播放后，才将准备的标志置位false
        mIsPreparing = false;
        // The first transform ran before playback, in getNewTextureView. It is applied again now
        // that the video is actually rendering.
        transformLivePhotoView(getPlayRotation(), null);
        // 播放器开始播放后，禁止 PhotoBrowseView 旋转
        disableRotateOfPhotoBrowseView();
    }

    private void disableRotateOfPhotoBrowseView() {
        GalleryLog.debug(TAG, "LivePhoto is starting play, notify PhotoBrowseView disableRotate");
        if (mPhotoBrowseView != null) {
            mPhotoBrowseView.requestEnableRotate(false);
        }
    }

    /**
     * Drops the view reference so that isPlaying returns false and the next start builds a new
     * view. It also clears the loop flag and leaves the live-photo display scene.
     */
    @Override
    public void onSurfaceTextureDestroyed(VideoTextureView videoTextureView, int attachCount) {
        mContainer.removeAllViews();
        mTextureView = null;
        mIsLoopPlay = false;
        DisplayEngine.setScene(DisplayEngine.SceneAction.EXIT_LIVE_PHOTO);
    }

    @Override
    public void onTranslateChanged(PointF point) {
        // A new pan offset from the browse view is passed explicitly, so the texture view moves
        // together with the photo.
        if (mItem != null) {
            transformLivePhotoView(getPlayRotation(), point);
        }
    }

    /**
     * Can run when nothing is playing. In that case it only empties the container, clears both
     * flags, exits the scene and re-enables rotation. The animation is cleared before release so
     * that a pending fade-out cannot act on the view afterwards.
     */
    final void stopAndRelease() {
        if (mTextureView != null) {
            mTextureView.clearAnimation();
            mTextureView.release();
            mTextureView = null;
        }

        mContainer.removeAllViews();
        mIsLoopPlay = false;
        mIsPreparing = false;
        DisplayEngine.setScene(DisplayEngine.SceneAction.EXIT_LIVE_PHOTO);

        // 无论循环还是非循环播放完成都会到这里，尝试放开 PhotoBrowseView 旋转
        enableRotateOfPhotoBrowseView();
    }

    private void enableRotateOfPhotoBrowseView() {
        GalleryLog.debug(TAG, "LivePhoto is stop play, notify PhotoBrowseView enableRotate");
        if (mPhotoBrowseView != null) {
            mPhotoBrowseView.requestEnableRotate(true);
        }
    }

    /**
     * Attaches only the video segment embedded in the file, at the offset and length read by
     * LiveUtils. It returns false for an empty path, a length of 0 or less, or a negative offset,
     * leaving the view without a source.
     */
    private boolean setLivePhotoSource(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            GalleryLog.warning(TAG, "startPreview: filePath is empty");
            return false;
        }

        long[] position = LiveUtils.getVideoOffset(filePath);
        long offset = position[0];
        long length = position[1];

        if (length <= 0 || offset < 0) { // 动图视频数据非法
            GalleryLog.warning(TAG, "setLivePhotoSource: invalid length = " + length
                        + " or offset = " + offset);
            return false;
        }
        mTextureView.setSource(filePath, offset, length);
        return true;
    }

    /**
     * Unlike start, this path does not set mIsPreparing. It plays a muted segment whose start and
     * duration come from the file's play info. A null play info, a negative start or a
     * non-positive duration leaves the new view idle.
     */
    private void startPreview() {
        if (mItem == null || mItem.isOnlyCloudItem()) {
            GalleryLog.info(TAG, "start: Cloud only item");
            return;
        }

        if (isPlaying() || mIsPreparing) {
            return;
        }

        getNewTextureView();
        String filePath = mFilePath;

        setLivePhotoSource(filePath);
        int[] playInfo = LiveUtils.readPlayInfo(filePath);
        if (playInfo == null) {
            GalleryLog.warning(TAG, "startPreview: playInfo is null");
            return;
        }

        int start = playInfo[0];
        int time = playInfo[1];
        if (start < 0 || time <= 0) {
            GalleryLog.warning(TAG, "startPreview: invalid playInfo"
                    + ", start = " + start + ", time = " + time);
            return;
        }

        GalleryLog.info(TAG, "startPreview: start = " + start + ", time = " + time);
        mTextureView.setMute(true);
        mTextureView.preview(start, time);
    }

    private VideoTextureView getNewTextureView() {
        // The previous view is only detached here, not released. The container holds at most the
        // one current texture view.
        if (mContainer.getChildCount() > 0) {
            mContainer.removeAllViews();
        }
        mTextureView = new LivePhotoTextureView(mContainer.getContext());
        mTextureView.setLivePhotoDelegate(this);
        mContainer.addView(mTextureView);
        transformLivePhotoView(getPlayRotation(), null);

        return mTextureView;
    }

    /**
     * Adds the browse view's accumulated sweep to the item's rotation and normalises the sum to
     * 0..359. The cast binds before %, so for example 90 + (-180) = -90, then -90 % 360 = -90,
     * then +360 = 270. Without a browse view the raw item rotation is returned.
     */
    private int getPlayRotation() {
        if (mPhotoBrowseView == null) {
            return mItem.getRotation();
        }
        float angle = mItem.getRotation() + mPhotoBrowseView.getTotalSweepAngle();
        int rotation = (int) angle % 360;
        return rotation < 0 ? rotation + 360 : rotation;
    }

    private void transformLivePhotoView(int rotation, PointF point) {
        if (mTextureView == null || mItem == null || mPhotoBrowseView == null) {
            return;
        }

        // At 90 or 270 degrees the render width and height are swapped, so the rotated view covers
        // the same on-screen area.
        boolean isRotateVertical = (rotation == 90 || rotation == 270);

        ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
        params.width = (int) (isRotateVertical ? mPhotoBrowseView.getRenderHeight()
                : mPhotoBrowseView.getRenderWidth());
        params.height = (int) (isRotateVertical ? mPhotoBrowseView.getRenderWidth()
                : mPhotoBrowseView.getRenderHeight());

        mTextureView.setLayoutParams(params);

        mTextureView.setRotation(rotation); // set旋转角度由 TextureView 自己处理

        // 旋转后，视频本身会变形，需要拉伸还原，拉伸尺寸为 LivePhoto 的宽高比
        float stretchRatio = 1;
        if (isRotateVertical) {
            float width = mItem.getWidth();
            float height = mItem.getHeight();
            if (width != 0 && height != 0) {
                stretchRatio = width / height;
            }
        }
        mTextureView.setScaleX(stretchRatio);
        mTextureView.setScaleY(1 / stretchRatio);

        // An explicit point wins over the browse view's current translate. If both are null, the
        // earlier matrix is kept.
        PointF windowTranslate = (point != null) ? point : mPhotoBrowseView.getTranslate();

        if (windowTranslate == null) {
            return;
        }

        Matrix matrix = new Matrix();

        matrix.reset();

        // 校正 TextureView 对应的矩阵
        float translateX = isRotateVertical ?
                calculateTranslateX(rotation, windowTranslate, params.width) / stretchRatio :
                calculateTranslateX(rotation, windowTranslate, params.width);
        float translateY = isRotateVertical ?
                calculateTranslateY(rotation, windowTranslate, params.width) * stretchRatio :
                calculateTranslateY(rotation, windowTranslate, params.width);

        matrix.postTranslate(translateX, translateY);
        mTextureView.setTransform(matrix);
    }

    /**
     * Only negative window offsets move the content; a positive offset clamps to 0. At 90 degrees
     * the window's y is used, and at 180 or 270 the sign is flipped. In RTL, content wider than
     * the window is right-aligned: width 2000, window 1080 and x -300 give 2000 - 1080 - 300 =
     * 620.
     */
    private float calculateTranslateX(int rotation, PointF windowTranslate, int textureViewWidth) {
        float translate = 0.0f;
        int windowWidth = LayoutHelper.getImmersiveDisplayWindowWidth(
                mPhotoBrowseView.getContext());
        switch (rotation) {
            case 0:
                if (GalleryUtils.isLayoutRTL()) {
                    // RTL: 长图使用右对齐显示
                    translate = (textureViewWidth > windowWidth) ?
                            textureViewWidth - windowWidth - Math.abs(windowTranslate.x) : 0.0f;
                } else {
                    translate = (windowTranslate.x >= 0) ? 0.0f : windowTranslate.x;
                }
                break;
            case 90:
                translate = (windowTranslate.y >= 0) ? 0.0f : windowTranslate.y;
                break;
            case 180:
                if (GalleryUtils.isLayoutRTL()) {
                    // RTL: 镜像处理 rotate 180 度，长图使用右对齐显示
                    translate = (textureViewWidth > windowWidth) ? -(textureViewWidth -
                            windowWidth - Math.abs(windowTranslate.x)) : 0.0f;
                } else {
                    translate = (windowTranslate.x >= 0) ? 0.0f : -windowTranslate.x;
                }
                break;
            default:
                translate = (windowTranslate.y >= 0) ? 0.0f : -windowTranslate.y;
                break;
        }

        return translate;
    }

    /**
     * Mirror of calculateTranslateX with the axes swapped. At 0 and 180 the window's y is used,
     * while at 90 and 270 the window's x is used with the same clamping and RTL right-alignment.
     * The 90 case is negated.
     */
    private float calculateTranslateY(int rotation, PointF windowTranslate, int textureViewWidth) {
        float translate = 0.0f;
        int windowWidth = LayoutHelper.getImmersiveDisplayWindowWidth(
                mPhotoBrowseView.getContext());

        switch (rotation) {
            case 0:
                translate = (windowTranslate.y >= 0) ? 0.0f : windowTranslate.y;
                break;
            case 180:
                translate = (windowTranslate.y >= 0) ? 0.0f : -windowTranslate.y;
                break;
            case 90:
                if (GalleryUtils.isLayoutRTL()) {
                    // RTL,右对齐
                    translate = (textureViewWidth > windowWidth) ?
                            -(textureViewWidth - windowWidth - Math.abs(windowTranslate.x)) : 0.0f;
                } else {
                    translate = (windowTranslate.x >= 0) ? 0.0f : -windowTranslate.x;
                }
                break;
            default:
                if (GalleryUtils.isLayoutRTL()) {
                    // RTL,右对齐
                    translate = (textureViewWidth > windowWidth) ?
                            textureViewWidth - windowWidth - Math.abs(windowTranslate.x) : 0.0f;
                } else {
                    translate = (windowTranslate.x >= 0) ? 0.0f : windowTranslate.x;
                }
                break;
        }

        return translate;
    }

    /**
     * Reports a duplicate only while a video is playing or preparing with the very same path. The
     * caller has already rejected an empty path.
     */
    private boolean isDuplicatePlay(String filePath) {
        return (isPlaying() || mIsPreparing) && filePath.equals(mFilePath);
    }
}
