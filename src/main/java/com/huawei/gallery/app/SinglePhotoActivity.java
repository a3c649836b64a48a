package com.huawei.gallery.app;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.UriAlbum;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.ui.IPreviewRender;
import com.huawei.gallery.ui.PreviewView;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.TvPhotoBrowser;
import com.huawei.photos.R;
import com.huawei.util.DataUtils;
import com.huawei.util.ProductShape;

import java.util.Optional;

/**
 * Shows one photo or video that another app (or another screen) hands over by URI: VIEW, EDIT and
 * REVIEW intents. The photo browser shows the item among the items of its album when the gallery
 * knows the album, else among the items of the intent. The camera's screen (HwCameraPhotoActivity)
 * builds on it: a preview of the photo shows at once, and the browser takes over when it is ready.
 */
public class SinglePhotoActivity extends GalleryPhotoActivity implements AbsPhotoBrowser.OnPhotoBrowserQuitListener,
        PhotoBrowserContract.PreviewDelgete {
    /**
     * The album of the items of an intent, when the gallery knows no album of the item.
     */
    static final String URI_ALBUM_PATH = "/uri/album";

    private static final String TAG = LogTags.getAppTag("SinglePhotoActivity");
    private static final String KEY_SECURE_CAMERA_ALBUM = "is-secure-camera-album";
    private static final String KEY_SECURITY_SESSION = "security_camera_launcher_time";
    private static final long HIDE_PREVIEW_DELAY = 300L;
    private static final int DATA_CACHE_SIZE = 64;

    protected AbsPhotoBrowser mPhotoBrowser;
    protected PreviewView mPreviewImageView;
    /**
     * Opened from the camera over the lock screen: only the photos of this session are shown.
     */
    protected boolean mIsSecureCamera = false;
    protected String mSecuritySessionId;
    protected String mTransitionNameFromCamera = "";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHidePreviewRunnable = this::hidePreview;
    private ViewGroup mRoot;
    private CommonAlbumDataLoader mDataLoader;
    /**
     * Held while shown: the data manager finds the album by its path only while it lives.
     */
    private MediaSet mMediaSet;
    private int mPreviewMediaId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewLayout());
        mActionBar = getGalleryActionBar();
        mRoot = findViewById(R.id.gallery_main_root);
        mPreviewImageView = findViewById(R.id.preview_image_view);
        if (mPreviewImageView != null) {
            mPreviewImageView.setPreviewDelegate(this);
        }
        Bundle data = resolveData(new SafeIntent(getIntent())).orElse(null);
        if (data == null) {
            ContextedUtils.showToastQuickly(this, R.string.fail_to_load_image_Toast, Toast.LENGTH_LONG);
            Utils.safeFinishActivity(this);
            return;
        }
        if (savedInstanceState != null) {
            data.putBoolean("key_from_single_photo_activity", true);
            data.putBoolean("recreate_single_photo_activity", true);
        }
        mDataLoader = new CommonAlbumDataLoader(this, mMediaSet);
        Path itemPath = Path.fromString(data.getString("media-item-path"));
        mDataLoader.setInitPath(data.getInt("index-hint", -1), itemPath);
        mPhotoBrowser = ProductShape.isHomeVision()
                ? new TvPhotoBrowser(this, mDataLoader, mRoot)
                : new PhotoBrowser(this, mDataLoader, mRoot);
        mPhotoBrowser.setOnPhotoBrowserQuitListener(this);
        if (savedInstanceState == null) {
            // A first start opens the browser on the item; a recreated screen enters it again and
            // goes on with it in onResume as isResumePhotoBrowser says.
            mPhotoBrowser.start(data.getInt("index-hint", 0), data);
        } else {
            mPhotoBrowser.enter(data.getInt("index-hint", 0), data);
        }
        loadPreview(itemPath);
    }

    /**
     * Gives the preview the item's thumbnail (a video's frame from the request the camera's screen
     * made early), so that it shows the item until the browser draws it.
     */
    private void loadPreview(Path itemPath) {
        MediaItem item = (MediaItem) getDataManager().getMediaObject(itemPath)
                .filter(object -> object instanceof MediaItem).orElse(null);
        if (mPreviewImageView == null || item == null) {
            return;
        }
        Future<Bitmap> videoFrame = item.isPlayMedia() ? VideoThumbnailHelper.getInstance()
                .requestVideoThumbnail(getGalleryApplication(), item.getFilePath()).orElse(null) : null;
        getThreadPool().submit(jc -> videoFrame != null ? videoFrame.get()
                : item.requestImage(MediaItem.TYPE_THUMBNAIL).run(jc), future -> mHandler.post(() -> {
                    Bitmap bitmap = future.get();
                    if (bitmap != null && !isDestroyed()) {
                        mPreviewImageView.setupRender(bitmap, item.getRotation(), item.getMediaType(), false);
                        mPreviewImageView.invalidate();
                    }
                }));
    }

    /**
     * Works out what to show from the intent: the item of its URI ("media-item-path"; a file's URI
     * names the file's media store row when it has one, as a saved collage does), the album
     * to show it in ("media-set-path") and the intent's extras. Empty when the intent names no item
     * the gallery can read.
     */
    Optional<Bundle> resolveData(SafeIntent intent) {
        Uri uri = DataUtils.convertFileUriToContentUri(this, intent.getData());
        if (uri == null) {
            GalleryLog.warning(TAG, "no uri to show");
            return Optional.empty();
        }
        DataManager dataManager = getDataManager();
        Path itemPath = dataManager.findPathByUri(uri, intent.getType());
        if (itemPath == null) {
            GalleryLog.warning(TAG, "no item for the uri");
            return Optional.empty();
        }
        Bundle extras = intent.getExtras();
        Bundle data = extras == null ? new Bundle() : new Bundle(extras);
        mIsSecureCamera = data.getBoolean(KEY_SECURE_CAMERA_ALBUM, false);
        mSecuritySessionId = data.getString(KEY_SECURITY_SESSION);
        mPreviewMediaId = parseMediaId(uri);
        String setPath = data.getString("media-set-path");
        MediaSet set = TextUtils.isEmpty(setPath) ? null : dataManager.getMediaSet(setPath).orElse(null);
        if (set == null) {
            Path defaultSet = dataManager.getDefaultSetOf(itemPath).orElse(null);
            set = defaultSet == null ? null : dataManager.getMediaSet(defaultSet).orElse(null);
        }
        if (set == null) {
            // The item alone, with the other items the intent hands over.
            UriAlbum album = new UriAlbum(Path.fromString(URI_ALBUM_PATH).getChild(String.valueOf(
                    System.identityHashCode(this))), getGalleryApplication());
            album.addItemPath(itemPath);
            set = album;
        }
        mMediaSet = set;
        data.putString("media-set-path", set.getPath().toString());
        data.putString("media-item-path", itemPath.toString());
        return Optional.of(data);
    }

    private static int parseMediaId(Uri uri) {
        try {
            return (int) ContentUris.parseId(uri);
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return -1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDataLoader != null) {
            mDataLoader.resume();
        }
        // A browser that started itself in onCreate is resumed already.
        if (mPhotoBrowser != null && mPhotoBrowser.isWorking() && !mPhotoBrowser.isActive() && isResumePhotoBrowser()) {
            mPhotoBrowser.onResume();
        }
    }

    /**
     * Whether the browser pauses and goes on with the screen; the camera's screen decides by what
     * it saved (a browser it started itself runs until it closes).
     */
    protected boolean isResumePhotoBrowser() {
        return true;
    }

    @Override
    protected void onPause() {
        if (mPhotoBrowser != null && mPhotoBrowser.isWorking() && isResumePhotoBrowser()) {
            mPhotoBrowser.onPause();
        }
        if (mDataLoader != null) {
            mDataLoader.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mPhotoBrowser != null && mPhotoBrowser.isWorking()) {
            mPhotoBrowser.exit();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mPhotoBrowser != null && mPhotoBrowser.isWorking() && mPhotoBrowser.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onActionItemClicked(Action action) {
        if (mPhotoBrowser != null && mPhotoBrowser.isWorking()) {
            mPhotoBrowser.onActionItemClicked(action);
            return;
        }
        super.onActionItemClicked(action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPhotoBrowser != null && mPhotoBrowser.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onContentDispatchKeyEvent(KeyEvent event) {
        return mPhotoBrowser != null && mPhotoBrowser.isActive() && mPhotoBrowser.dispatchKeyEvent(event);
    }

    /**
     * The browser closed: so does the screen, after telling the display engine the gallery leaves.
     */
    @Override
    public void onPhotoBrowserQuit() {
        DisplayEngine.SceneAction action = DisplayEngine.SceneAction.EXIT_THUMBNAIL;
        mHandler.postDelayed(() -> DisplayEngine.setScene(action), getDelayTimeMillisToSetScene(action));
        Utils.safeFinishActivity(this);
    }

    /**
     * How long to wait before the display engine takes the scene, in milliseconds.
     */
    protected int getDelayTimeMillisToSetScene(DisplayEngine.SceneAction sceneAction) {
        return 0;
    }

    /**
     * Whether the camera hands the photo over with a shared-element transition.
     */
    protected boolean isCameraTransitionAnimationActivated() {
        return !TextUtils.isEmpty(mTransitionNameFromCamera);
    }

    /**
     * Shows or hides the browser's pages (the preview covers them meanwhile).
     */
    protected void setViewPagerVisibility(int visibility) {
        if (mPhotoBrowser == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            mPhotoBrowser.setBrowseViewVisible(false);
        } else {
            mPhotoBrowser.setBrowseViewInVisible();
        }
    }

    /**
     * Hides the preview a moment later, when the browser shows the photo.
     */
    protected void postDelayedHidePreview() {
        mHandler.removeCallbacks(mHidePreviewRunnable);
        mHandler.postDelayed(mHidePreviewRunnable, HIDE_PREVIEW_DELAY);
    }

    @Override
    public int getPreviewMediaId() {
        return mPreviewMediaId;
    }

    @Override
    public IPreviewRender getPreviewRender() {
        return mPreviewImageView == null ? null : mPreviewImageView.getPreviewRender();
    }

    @Override
    public void hidePreview() {
        if (mPreviewImageView != null && mPreviewImageView.getVisibility() != View.GONE) {
            mPreviewImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBrowserView() {
        setViewPagerVisibility(View.VISIBLE);
    }
}
