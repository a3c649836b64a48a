package com.huawei.gallery.view.app.singlephoto.video;

import android.graphics.Rect;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.data.RemoteMedia;

/**
 * Mutable builder-style holder; every setter returns this for chaining. Getters for array fields
 * return clones, so their results can be modified freely.
 */
public class VideoPlayParam {
    public static final int DEFAULT_START_TIME = -1;

    /**
     * Index constants match the order setFilePath writes: previous at 0, next at 1.
     */
    public static final int PREV_FILE_PATH_NUM = 0;
    public static final int NEXT_PATH_NUM = 1;
    public static final int FILE_PATH_SIZE = 2;
    /**
     * Indices into the scale parameter array, which has SCALE_PARA_NUM (9) entries. Index 0 has no
     * named constant here.
     */
    public static final int SCALE_CENTER_X = 1;
    public static final int SCALE_CENTER_Y = 2;
    public static final int SCALE_IMAGE_WIDTH = 3;
    public static final int SCALE_IMAGE_HEIGHT = 4;
    public static final int SCALE_MIN_EXTRA = 5;
    public static final int SCALE_MAX = 6;
    public static final int SCALE_MAX_EXTRA = 7;
    public static final int SCALE_LONG = 8;
    public static final int SCALE_PARA_NUM = 9;
    /**
     * Prefixes used by getFileTypePath to mark an entry as image or video.
     */
    private static final String IMAGE_TYPE = "0:";
    private static final String VIDEO_TYPE = "1:";
    private boolean mIsSupportImmersivePlay = false;
    /**
     * Read once at construction; there is no setter, and the copy constructor does not copy it.
     */
    private String mPackageName = GalleryUtils.getAppPackageName();
    private int mImmersiveType = 0;
    private boolean mIsScale = false;
    private boolean mIsContinuePlay = false;
    private boolean mIsSecureAlbum = false;
    private float mScaleParas[] = null;
    private String mTakeTime = "";
    private String mTakeAddress = "";
    private String mFilePaths[] = null;
    private int mStartBounds[] = null;
    private boolean mIsFromCamera = false;
    private long mVideoDuration = DEFAULT_START_TIME;
    private long mVideoPlayProgress = DEFAULT_START_TIME;
    private int mOffsetOfFirstVisibleItem = 0;
    private int mDecorViewWidth = 0;
    private int mSeekMode = 3;
    private int mVideoIndex = DEFAULT_START_TIME;
    private int mGalleryScene;
    private String []mProviderFilePathList = new String[0];

    /**
     * Constructer.
     *
     * @param src source video param
     */
    public VideoPlayParam(VideoPlayParam src) {
        if (src == null) {
            return;
        }
        mIsSupportImmersivePlay = src.mIsSupportImmersivePlay;
        mIsScale = src.mIsScale;
        mIsSecureAlbum = src.mIsSecureAlbum;
        mImmersiveType = src.mImmersiveType;
        mScaleParas = src.mScaleParas;
        mTakeTime = src.mTakeTime;
        mTakeAddress = src.mTakeAddress;
        mFilePaths = src.mFilePaths;
        mVideoPlayProgress = src.mVideoPlayProgress;
        mSeekMode = src.mSeekMode;
        mOffsetOfFirstVisibleItem = src.mOffsetOfFirstVisibleItem;
        mVideoDuration = src.mVideoDuration;
        mStartBounds = src.mStartBounds;
        mIsFromCamera = src.mIsFromCamera;
        mGalleryScene = src.mGalleryScene;
        mDecorViewWidth = src.mDecorViewWidth;
        mProviderFilePathList = src.mProviderFilePathList;
        mIsContinuePlay = src.mIsContinuePlay;
        mVideoIndex = src.mVideoIndex;
    }

    public VideoPlayParam() {
        // Passing null leaves every field at its declared default.
        this(null);
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Return file path for video play,
     * return empty string if parameter is null,
     * video file: 1:rotation:filePath, image file: 0:rotation:filePath,
     * cloud-only file returns 0:rotation:filePath (image).
     *
     * @param mediaItem current play media
     * @return file path
     */
    public static String getFileTypePath(MediaItem mediaItem) {
        if (mediaItem == null) {
            return "";
        }

        // media type 4 is video
        boolean isVideo = mediaItem.getMediaType() == 4;
        int rotation = mediaItem.getRotation();
        // Remote media uses its origin path rather than getFilePath().
        String filePath = mediaItem instanceof RemoteMedia
            ? ((RemoteMedia) mediaItem).getOriginFilePath() : mediaItem.getFilePath();
        boolean isOnlyCloudItem = mediaItem.isOnlyCloudItem();

        // Example: a local video with rotation 90 and path /a.mp4 gives "1:90:/a.mp4". A
        // cloud-only video with the same values gives "0:90:/a.mp4".
        if (isVideo && !isOnlyCloudItem) {
            filePath = VIDEO_TYPE + rotation + ":" + filePath;
        } else {
            filePath = IMAGE_TYPE + rotation + ":" + filePath;
        }
        return filePath;
    }

    /**
     * Sets support immersive play status.
     *
     * @param status support immersive play status
     * @return VideoParam.
     */
    public VideoPlayParam setSupportImmersivePlayStatus(boolean status) {
        mIsSupportImmersivePlay = status;
        return this;
    }

    /**
     * Returns support immersive play status.
     *
     * @return support immersive play status
     */
    public boolean isSupportImmersivePlayStatus() {
        return mIsSupportImmersivePlay;
    }

    public boolean isContinuePlay() {
        return mIsContinuePlay;
    }

    /**
     * set video continue play.
     *
     * @param continuePlay status
     * @return VideoParam
     */
    public VideoPlayParam setContinuePlay(boolean continuePlay) {
        mIsContinuePlay = continuePlay;
        return this;
    }

    /**
     * Sets immersive type.
     *
     * @param type immersive type
     * @return VideoParam
     */
    public VideoPlayParam setImmersiveType(int type) {
        mImmersiveType = type;
        return this;
    }

    /**
     * Returns immersive type.
     *
     * @return immersive type
     */
    public int getImmersiveType() {
        return mImmersiveType;
    }

    /**
     * Sets scale status.
     *
     * @param status scale status
     * @return VideoParam
     */
    public VideoPlayParam setScaleStatus(boolean status) {
        mIsScale = status;
        return this;
    }

    /**
     * Returns scale status.
     *
     * @return scale status
     */
    public boolean isScale() {
        return mIsScale;
    }

    /**
     * Sets scale para.
     *
     * @param para scale para
     * @return VideoParam
     */
    public VideoPlayParam setScalePara(float[] para) {
        // para must not be null: calling clone() on null throws NullPointerException.
        mScaleParas = para.clone();
        return this;
    }

    /**
     * Returns scale para.
     *
     * @return scale para
     */
    public float[] getScalePara() {
        // Precondition: setScalePara was called on this object or on the copy source. The field
        // starts as null.
        return mScaleParas.clone();
    }

    /**
     * Sets take time for play video.
     *
     * @param takeTime from mediaItem
     * @return VideoParam
     */
    public VideoPlayParam setTakeTime(String takeTime) {
        mTakeTime = takeTime;
        return this;
    }

    /**
     * Returns take time for play video.
     *
     * @return take time
     */
    public String getTakeTime() {
        return mTakeTime;
    }

    /**
     * Sets take address for play video.
     *
     * @param takeAddress from mediaItem
     * @return VideoParam
     */
    public VideoPlayParam setTakeAddress(String takeAddress) {
        mTakeAddress = takeAddress;
        return this;
    }

    /**
     * Returns take address for play video.
     *
     * @return take address
     */
    public String getTakeAddress() {
        return mTakeAddress;
    }

    /**
     * Sets if current album is secure.
     *
     * @param isSecure if secure
     * @return VideoParam
     */
    public VideoPlayParam setSecureAlbumStatus(boolean isSecure) {
        mIsSecureAlbum = isSecure;
        return this;
    }

    /**
     * Returns true if current album is secure.
     *
     * @return true or false
     */
    public boolean isSecureAlbum() {
        return mIsSecureAlbum;
    }

    /**
     * Sets file paths for play previous and next video.
     *
     * @param prevVideo prev video item
     * @param nextVideo next video item
     * @return VideoParam
     */
    public VideoPlayParam setFilePath(MediaItem prevVideo, MediaItem nextVideo) {
        // Each entry is built from one item, so a null item yields an empty string in its slot.
        mFilePaths = new String[]{getFileTypePath(prevVideo), getFileTypePath(nextVideo)};
        return this;
    }

    /**
     * Returns file paths for play previous and next video.
     *
     * @return String array, an entry is an empty string if its item was set null
     */
    public String[] getFilePaths() {
        // Precondition: setFilePath was called on this object or on the copy source. The field
        // starts as null.
        return mFilePaths.clone();
    }

    /**
     * Sets video play progress that video play from.
     *
     * @param progress video play progress
     * @return VideoParam
     */
    public VideoPlayParam setVideoPlayProgress(long progress) {
        mVideoPlayProgress = progress;
        return this;
    }

    /**
     * Returns video play progress that video play from.
     *
     * @return video play progress
     */
    public long getVideoPlayProgress() {
        return mVideoPlayProgress;
    }

    /**
     * Sets video play seek mode.
     *
     * @param mode seek mode
     * @return VideoParam
     */
    public VideoPlayParam setSeekMode(int mode) {
        mSeekMode = mode;
        return this;
    }

    /**
     * Returns seek mode.
     *
     * @return seek mode
     */
    public int getSeekMode() {
        return mSeekMode;
    }

    /**
     * Sets video exit transition start bounds location.
     *
     * @param location transition start location
     * @return VideoParam
     */
    public VideoPlayParam setStartBounds(Rect location) {
        // Stored order is left, top, right, bottom. A null Rect stores four zeros.
        mStartBounds = (location == null) ? new int[]{0, 0, 0, 0} :
                new int[]{location.left, location.top, location.right, location.bottom};
        return this;
    }

    /**
     * if start bounds were set to null, return {0,0,0,0}.
     *
     * @return transition start location
     */
    public int[] getStartBounds() {
        // Precondition: setStartBounds was called on this object or on the copy source. The field
        // starts as null.
        return mStartBounds.clone();
    }

    /**
     * Sets video play is come from camera.
     *
     * @param isFromCamera is come from camera
     * @return VideoParam
     */
    public VideoPlayParam setIsFromCamera(boolean isFromCamera) {
        mIsFromCamera = isFromCamera;
        return this;
    }

    /**
     * Returns video play is come from camera.
     *
     * @return is come from camera
     */
    public boolean isFromCamera() {
        return mIsFromCamera;
    }

    /**
     * Sets gallery scene.
     *
     * @param scene gallery scene
     * @return VideoParam
     */
    public VideoPlayParam setGalleryScene(int scene) {
        mGalleryScene = scene;
        return this;
    }

    /**
     * Returns gallery scene.
     *
     * @return gallery scene
     */
    public int getGalleryScene() {
        return mGalleryScene;
    }

    /**
     * Sets video play duration.
     *
     * @param duration video play duration
     * @return VideoParam
     */
    public VideoPlayParam setVideoDuration(long duration) {
        mVideoDuration = duration;
        return this;
    }

    /**
     * Returns video play duration.
     *
     * @return video duration
     */
    public long getVideoDuration() {
        return mVideoDuration;
    }

    /**
     * Sets video play video index.
     *
     * @param index video play video index
     * @return VideoParam
     */
    public VideoPlayParam setVideoIndex(int index) {
        mVideoIndex = index;
        return this;
    }

    /**
     * Returns video play video index.
     *
     * @return video index
     */
    public int getVideoIndex() {
        return mVideoIndex;
    }

    /**
     * Sets video offset of first visible item.
     *
     * @param offset offset of first visible item
     * @return VideoParam
     */
    public VideoPlayParam setOffsetOfFirstVisibleItem(int offset) {
        mOffsetOfFirstVisibleItem = offset;
        return this;
    }

    /**
     * Returns offset of first visible item.
     *
     * @return offset of first visible item
     */
    public int getOffsetOfFirstVisibleItem() {
        return mOffsetOfFirstVisibleItem;
    }

    /**
     * Sets view width for gallery video player.
     *
     * @param width view width
     * @return VideoParam
     */
    public VideoPlayParam setDecorViewWidth(int width) {
        mDecorViewWidth = width;
        return this;
    }

    /**
     * Returns view width for gallery video player.
     *
     * @return view width
     */
    public int getDecorViewWidth() {
        return mDecorViewWidth;
    }

    /**
     * Sets video play file path list.
     *
     * @param filePathList file path list
     * @return VideoParam
     */
    public VideoPlayParam setProviderFilePathList(String[] filePathList) {
        // A null list is ignored and the previous list is kept. The default is an empty array,
        // never null.
        if (filePathList != null) {
            mProviderFilePathList = filePathList.clone();
        }
        return this;
    }

    /**
     * Returns video play file path list.
     *
     * @return file path list
     */
    public String[] getProviderFilePathList() {
        return mProviderFilePathList.clone();
    }

}
