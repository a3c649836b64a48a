/*
 * Shows a photo just taken by the camera on top of SinglePhotoActivity, and plays a shared-element
 * entry animation when the launching intent carries a transition name. onCreate reads the intent
 * extras and registers receivers and a fold-state listener. It then wires the transition, its
 * callback and a fade, and the transition listener calls transitionStart, transitionEnd and
 * transitionCancel. onResume records mInitOrientation, which the callback and transitionStart
 * read. On exit, setResultUri gives the camera a rectangle and rotation for its return animation,
 * and back-press time stamps set the display-engine scene delay.
 */
package com.huawei.gallery.app;

import android.app.SharedElementCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Transition;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProvider;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.PerformanceRadarUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.actionbar.ActionBarViewModel;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.mode.Detail;
import com.huawei.gallery.animation.JumpFromCameraTransition;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.ui.PreviewView;
import com.huawei.gallery.util.BackgroundUtils;
import com.huawei.gallery.util.CameraFoldStateUtils;
import com.huawei.gallery.util.FoldStateManager;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.SubDisplayPhotoBrowserUtils;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.List;
import java.util.Optional;

public class HwCameraPhotoActivity extends SinglePhotoActivity {
    private static final float ACTIONBAR_OFFSET_FACTOR = 0.5f;
    private static final String CAMERA_TO_PHOTOS_TRANSITION = "camera_to_photos_transition";
    private static final int CAMERA_TO_PHOTOS_TRANSITION_DURATION = 300;
    private static final String CANCEL_GALLERY_START_ANIMATION = "cancel_gallery_start_animation";
    private static final float END_RECT_VALUE = 1.0f;
    private static final String EXTRA_ANIMATION_START_IMAGE = "animation_start_image";
    private static final String EXTRA_ANIMATION_START_RECT = "animation_start_rect";
    private static final String EXTRA_GALLERY_DIRECTION = "animation_gallery_direction";
    private static final int KEY_CONCEDE_EFFECTIVE_TIME = 100;
    /**
     * Extra delay in milliseconds added to the EXIT_THUMBNAIL scene when the activity is leaving
     * right after a back press.
     */
    private static final int SET_SCENE_DELAY_TIME_BACK_CAMERA = 150;
    private static final String SHOULD_RESUME_PHOTO_BROWSER = "resume-photo_browser";
    private static final float START_RECT_VALUE = 0.0f;
    static final String TAG = LogTags.getAppTag(HwCameraPhotoActivity.class.getSimpleName());
    /**
     * Uptime in milliseconds of the last back press; it stays 0 until the first press, and
     * isExitByBackKey treats 0 as no press.
     */
    private long mBackPressedTime;
    /**
     * Requested-orientation constant for the rotation at resume: 1 portrait, 0 landscape, 8
     * reverse landscape. It stays portrait until onResume sets it, and adjustSharedElement and
     * transitionStart read it.
     */
    protected int mInitOrientation = 1;
    /**
     * Restored from saved state: true when the browser was working at save time.
     * isResumePhotoBrowser returns it.
     */
    private boolean mShouldResumePhotoBrowser = false;
    /**
     * Set when the shared-element transition is configured and cleared by the first onResume, so
     * the orientation lock there is applied once.
     */
    private boolean mIsFirstEnterFromCamera = false;
    private boolean mIsCancelGalleryAnimation = false;
    /**
     * In a secure-camera session, screen off clears the session's start taken time and closes the
     * viewer.
     */
    private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (HwCameraPhotoActivity.this.mIsSecureCamera) {
                HwCameraPhotoActivity.this.resetStartTakenTime();
                Utils.safeFinishActivity(HwCameraPhotoActivity.this);
            }
        }
    };
    /**
     * Unlocking the device clears the secure session's start taken time but keeps the viewer open.
     */
    private BroadcastReceiver mUnlockScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (HwCameraPhotoActivity.this.mIsSecureCamera) {
                HwCameraPhotoActivity.this.resetStartTakenTime();
            }
        }
    };
    /**
     * Records the fold state each time. Unless CameraFoldStateUtils says to skip this state, it
     * lets orientation follow the sensor (4) or stay unspecified (-1), refreshes the fold state
     * and rebuilds the menu so refreshActionBar runs again.
     */
    private FoldStateManager.FoldStateChangeListener mFoldStateChangeListener = (foldState, info) -> {
        CameraFoldStateUtils.recordPhotoFoldState(this);
        if (!CameraFoldStateUtils.isShouldSkip(this, foldState)) {
            GalleryLog.debug(TAG, "onFoldStateChange support onConfigurationChanged");
            setRequestedOrientation(GalleryUtils.isAlwaysRotation(this) ? 4 : -1);
            CameraFoldStateUtils.update(this);
            invalidateOptionsMenu();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        GalleryLog.debug(TAG, "HwCameraPhotoActivity onCreate called");
        // Fold state and the window feature are set before super.onCreate, since a window feature
        // must be requested before content is added.
        CameraFoldStateUtils.init(this);
        // Window.FEATURE_CONTENT_TRANSITIONS
        getWindow().requestFeature(13);
        // Starts the video thumbnail request before the base class setup runs.
        preDecodingVideoBitmap();
        super.onCreate(bundle);
        // Fills mTransitionNameFromCamera before isCameraTransitionAnimationActivated is checked
        // below.
        getCameraTransitionExtraData();
        if (bundle != null) {
            this.mShouldResumePhotoBrowser = bundle.getBoolean(SHOULD_RESUME_PHOTO_BROWSER);
        }
        // Receivers are registered only for secure-camera sessions. onDestroy unregisters them
        // under the same flag, so the two stay paired.
        if (this.mIsSecureCamera) {
            registerReceiver(this.mScreenOffReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
            registerReceiver(this.mUnlockScreenReceiver, new IntentFilter("android.intent.action.USER_PRESENT"));
        }
        FoldStateManager.getInstance().addListener(this.mFoldStateChangeListener);
        // While the camera is half-folded, the screen is locked to portrait (1).
        if (CameraFoldStateUtils.isCameraHalfFolded(this)) {
            GalleryLog.debug(TAG, "CameraHalfFold not support onConfigurationChanged");
            setRequestedOrientation(1);
        }
        // None of the transition setup below can run without the preview view.
        if (this.mPreviewImageView == null) {
            GalleryLog.debug(TAG, "The Preview Image View is null");
            return;
        }
        this.mPreviewImageView.setVisibility(View.VISIBLE);
        Bundle extras = null;
        if (getIntent() != null) {
            extras = new SafeIntent(getIntent()).getExtras();
        }
        // The cancel flag is read again here, but only when BundleUtils accepts the bundle.
        if (extras != null && BundleUtils.isValid(extras)) {
            this.mIsCancelGalleryAnimation = extras.getBoolean(CANCEL_GALLERY_START_ANIMATION);
            GalleryLog.debug(TAG, "mIsCancelGalleryAnimation:" + this.mIsCancelGalleryAnimation);
        }
        // With no transition name, the activity opens without the shared-element animation.
        if (!isCameraTransitionAnimationActivated()) {
            GalleryLog.debug(TAG, "transitionName is empty, skip Transition");
            return;
        }
        // The preview view takes the camera's transition name so the framework can match it as the
        // shared element.
        this.mPreviewImageView.setTransitionName(this.mTransitionNameFromCamera);
        this.mPreviewImageView.setRenderIsNeedAnimation(true);
        configJumpFromCameraTransition();
        configSharedElementCallback();
        configEnterFadeTransition();
    }

    private void configEnterFadeTransition() {
        getWindow().setEnterTransition(new Fade().setDuration(300));
    }

    /**
     * Builds a 300 ms JumpFromCameraTransition aimed at PreviewView and marks the first entry so
     * onResume locks orientation once. The listener forwards start, end and cancel to this
     * activity and ignores pause and resume.
     */
    private void configJumpFromCameraTransition() {
        Transition transition = new JumpFromCameraTransition(this.mPhotoBrowser).addTarget(PreviewView.class);
        transition.setDuration(300);
        this.mIsFirstEnterFromCamera = true;
        getWindow().setSharedElementEnterTransition(transition);
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                GalleryLog.debug(HwCameraPhotoActivity.TAG, "onTransitionStart");
                HwCameraPhotoActivity.this.transitionStart();
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                GalleryLog.debug(HwCameraPhotoActivity.TAG, "onTransitionEnd");
                HwCameraPhotoActivity.this.transitionEnd();
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                GalleryLog.debug(HwCameraPhotoActivity.TAG, "onTransitionCancel");
                HwCameraPhotoActivity.this.transitionCancel();
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });
    }

    private void configSharedElementCallback() {
        setEnterSharedElementCallback(new CameraPhotoSharedElementCallback());
    }

    /**
     * Puts tag values on the shared PreviewView for the jump transition: radius, alpha, rect value
     * and start rectangle. Start writes the entry values and end writes the final ones.
     */
    private class CameraPhotoSharedElementCallback extends SharedElementCallback {
        private CameraPhotoSharedElementCallback() {
        }

        /**
         * Stores half the view width under id_camera_transition, then on portrait-default products
         * maps the bounds into the landscape frame. For orientation 8, a long side of 2400 and
         * bounds (0,300,1080,1740), the result is (660,0,2100,1080).
         */
        private void adjustSharedElement(PreviewView previewView) {
            int screenLongSide = LayoutHelper.getScreenLongSide();
            int screenShortSide = LayoutHelper.getScreenShortSide();
            previewView.setTag(R.id.id_camera_transition, Float.valueOf((((float) previewView.getRight()) - ((float) previewView.getLeft())) / 2.0f));
            if (!LayoutHelper.isDefaultLandOrientationProduct() && HwCameraPhotoActivity.this.mInitOrientation == 8) {
                previewView.setLeftTopRightBottom(screenLongSide - previewView.getBottom(), previewView.getLeft(), screenLongSide - previewView.getTop(), previewView.getRight());
            }
            // For landscape (0), left and right take the old top and bottom, and top and bottom
            // become the short side minus the old right and left.
            if (!LayoutHelper.isDefaultLandOrientationProduct() && HwCameraPhotoActivity.this.mInitOrientation == 0) {
                previewView.setLeftTopRightBottom(previewView.getTop(), screenShortSide - previewView.getRight(), previewView.getBottom(), screenShortSide - previewView.getLeft());
            }
        }

        @Override
        public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
            if (sharedElements == null || sharedElementSnapshots == null) {
                GalleryLog.debug(HwCameraPhotoActivity.TAG, "onSharedElementStart: sharedElements or sharedElementSnapshots is null");
                return;
            }
            GalleryLog.debug(HwCameraPhotoActivity.TAG, "onSharedElementStart");
            // The loop returns at the first element that is not a PreviewView, so later elements
            // get no tags.
            for (int i = 0; i < sharedElements.size(); i++) {
                View view = sharedElements.get(i);
                if (!(view instanceof PreviewView)) {
                    return;
                }
                adjustSharedElement((PreviewView) view);
                // The radius is read after adjustSharedElement, so it is half the adjusted width.
                // Alpha 0 and rect value 0 mark the start state.
                view.setTag(R.id.id_camera_transition_radius, Float.valueOf(((float) (view.getRight() - view.getLeft())) / 2.0f));
                view.setTag(R.id.id_camera_transition_alpha, 0);
                view.setTag(R.id.id_camera_transition_rect_value, Float.valueOf(0.0f));
                Rect rect = new Rect();
                // The hit rectangle in parent coordinates is stored as the start rectangle.
                view.getHitRect(rect);
                GalleryLog.debug(HwCameraPhotoActivity.TAG, "shared element start rect:" + rect);
                view.setTag(R.id.id_camera_transition_rect, rect);
            }
        }

        @Override
        public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
            if (sharedElements == null) {
                GalleryLog.debug(HwCameraPhotoActivity.TAG, "onSharedElementEnd: sharedElements is null");
                return;
            }
            GalleryLog.debug(HwCameraPhotoActivity.TAG, "onSharedElementEnd");
            // End values are radius 0, alpha 255 and rect value 1, set on every element with no
            // type check.
            for (int i = 0; i < sharedElements.size(); i++) {
                View view = sharedElements.get(i);
                view.setTag(R.id.id_camera_transition_radius, Float.valueOf(0.0f));
                view.setTag(R.id.id_camera_transition_alpha, 255);
                view.setTag(R.id.id_camera_transition_rect_value, Float.valueOf(1.0f));
            }
        }
    }

    /**
     * Only the camera view-photo action starts a thumbnail request for the intent data; any other
     * intent does nothing here.
     */
    private void preDecodingVideoBitmap() {
        Intent intent = getIntent();
        if (intent != null) {
            if ("com.huawei.gallery.action.VIEW_PHOTO_FROM_HWCAMERA".equals(intent.getAction())) {
                VideoThumbnailHelper.getInstance().requestVideoThumbnail(this, intent.getData(), true);
            }
        }
    }

    @Override
    protected void onStart() {
        // The fold state is refreshed before the base onStart runs.
        CameraFoldStateUtils.update(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        TraceControllerUtils.beginSection("HwCameraPhotoActivity.onResume");
        // Starts the camera-to-review performance timer, which onPause ends.
        PerformanceRadarUtils.Reporter.CAMERA_SEE_TO_REVIEW.start(null);
        super.onResume();
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // On API levels above Q with an active transition, rotation 1 (90) maps to landscape (0),
        // 3 (270) to reverse landscape (8), and anything else to portrait (1).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && isCameraTransitionAnimationActivated()) {
            boolean isPortraitStart = true;
            if (rotation != 1) {
                if (rotation != 3) {
                    this.mInitOrientation = 1;
                } else {
                    this.mInitOrientation = 8;
                }
            } else {
                this.mInitOrientation = 0;
            }
            // On the first resume only, orientation is locked to the start value until
            // transitionEnd releases it. The split toolbar is dynamic only when starting in
            // portrait.
            if (this.mIsFirstEnterFromCamera) {
                setRequestedOrientation(this.mInitOrientation);
                if (this.mInitOrientation != 1) {
                    isPortraitStart = false;
                }
                this.mActionBar.setDynamicSplitToolbar(isPortraitStart);
                this.mIsFirstEnterFromCamera = false;
            }
        }
        // Lets the viewer stay visible over the keyguard when SubDisplayPhotoBrowserUtils allows
        // it.
        if (SubDisplayPhotoBrowserUtils.isContinueWhenKeyGuardLock(this)) {
            // WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            GalleryLog.debug(TAG, "continue to show when lock");
        }
        TraceControllerUtils.endSection();
        GalleryLog.debug(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        PerformanceRadarUtils.Reporter.CAMERA_SEE_TO_REVIEW.end(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The thumbnail cache is cleared after the base teardown.
        super.onDestroy();
        VideoThumbnailHelper.getInstance().clearCache();
        // Same condition as the registration in onCreate; it also clears the secure session's
        // start taken time.
        if (this.mIsSecureCamera) {
            unregisterReceiver(this.mScreenOffReceiver);
            unregisterReceiver(this.mUnlockScreenReceiver);
            resetStartTakenTime();
        }
        FoldStateManager.getInstance().removeListener(this.mFoldStateChangeListener);
        GalleryLog.debug(TAG, "onDestroy");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stored after super.onBackPressed so getDelayTimeMillisToSetScene can detect a back-key
        // exit.
        this.mBackPressedTime = SystemClock.uptimeMillis();
    }

    @Override
    public void finish() {
        super.finish();
        // Unless the intent sets keep-from-camera to false, the finish animation is suppressed. A
        // missing extra counts as true.
        if (new SafeIntent(getIntent()).getBooleanExtra("keep-from-camera", true)) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Builds the secure album path by replacing the wildcard with the session id. If the set
     * exists, it zeroes the set's start taken time and clears its session id. An empty session id
     * does nothing.
     */
    final void resetStartTakenTime() {
        if (!TextUtils.isEmpty(this.mSecuritySessionId)) {
            Optional.ofNullable(getDataManager().getMediaSet("/local/security/camera/album/*".replace("*", this.mSecuritySessionId)).orElse(null)).ifPresent(set -> {
                set.setStartTakenTime(0L);
                set.setSecuritySessionId(null);
            });
        }
    }

    /**
     * True only when a back press happened less than 100 ms ago. A press at 5000 ms checked at
     * 5060 ms gives 60, so true; checked at 5120 ms it is false.
     */
    private boolean isExitByBackKey() {
        return this.mBackPressedTime != 0 && SystemClock.uptimeMillis() - this.mBackPressedTime < 100;
    }

    /**
     * Only EXIT_THUMBNAIL gets a delay: the base delay plus 150 ms when isExitByBackKey holds.
     * Every other action returns 0 without asking the base class.
     */
    @Override
    protected int getDelayTimeMillisToSetScene(DisplayEngine.SceneAction sceneAction) {
        if (sceneAction != DisplayEngine.SceneAction.EXIT_THUMBNAIL) {
            return 0;
        }
        return (isExitByBackKey() ? SET_SCENE_DELAY_TIME_BACK_CAMERA : 0) + super.getDelayTimeMillisToSetScene(sceneAction);
    }

    /**
     * Builds the RESULT_OK (-1) intent that tells the camera where to start its return animation;
     * a null uri sets no result.
     */
    public void setResultUri(Uri uri, Parcelable[] parcelableArr) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        // The all-zero rectangle is the default answer and also marks an empty content rectangle
        // below.
        Rect rect = new Rect(0, 0, 0, 0);
        GalleryLog.debug(TAG, "mResult is " + uri.toString());
        intent.setData(uri);
        // When no animation is needed, the camera gets the zero rectangle and no direction extra.
        if (!isNeedAnimation()) {
            intent.putExtra(EXTRA_ANIMATION_START_RECT, rect);
            setResult(-1, intent);
        } else {
            setCurrentDirectionToCamera(intent);
            // Without a two-entry array of rectangle and image, the rectangle comes from the
            // preview view.
            if (parcelableArr == null || parcelableArr.length != 2) {
                Rect contentRect = this.mPreviewImageView.getContentRect();
                // A zero content rectangle makes the preview render again from the browser's
                // current bitmap, or from the transition bitmap when the browser is null, and then
                // applies the new rectangle.
                if (rect.equals(contentRect)) {
                    GalleryLog.debug(TAG, "Preview bitmap is recycled, so initial it again.");
                    MediaItem currentPhoto = this.mPhotoBrowser.getCurrentPhoto();
                    this.mPreviewImageView.setupRender(Optional.ofNullable(this.mPhotoBrowser).map(AbsPhotoBrowser::getCurrentBitmap).orElse(this.mPreviewImageView.getTransitionBitmap()), currentPhoto.getRotation(), currentPhoto.getMediaType(), false);
                    contentRect = this.mPreviewImageView.getContentRect();
                    this.mPreviewImageView.setRect(contentRect);
                }
                // If the rectangle is still zero, the view's own bounds are used.
                if (rect.equals(contentRect)) {
                    contentRect = new Rect(this.mPreviewImageView.getLeft(), this.mPreviewImageView.getTop(), this.mPreviewImageView.getRight(), this.mPreviewImageView.getBottom());
                }
                // An active transition in default rotation keeps the zero rectangle; otherwise the
                // content rectangle is sent.
                if (!isCameraTransitionAnimationActivated() || !isDeviceInDefaultRotation()) {
                    rect = contentRect;
                }
                GalleryLog.debug(TAG, "return the rect:" + rect + " to camera.");
                intent.putExtra(EXTRA_ANIMATION_START_RECT, rect);
                setResult(-1, intent);
            } else if (isCameraTransitionAnimationActivated() && isDeviceInDefaultRotation()) {
                MediaItem currentPhoto = this.mPhotoBrowser.getCurrentPhoto();
                this.mPreviewImageView.setupRender(Optional.ofNullable(this.mPhotoBrowser).map(AbsPhotoBrowser::getCurrentBitmap).orElse(this.mPreviewImageView.getTransitionBitmap()), currentPhoto.getRotation(), currentPhoto.getMediaType(), false);
                intent.putExtra(EXTRA_ANIMATION_START_RECT, rect);
                setResult(-1, intent);
            } else {
                intent.putExtra(EXTRA_ANIMATION_START_RECT, parcelableArr[0]);
                intent.putExtra(EXTRA_ANIMATION_START_IMAGE, parcelableArr[1]);
                setResult(-1, intent);
            }
        }
    }

    @Override
    protected boolean isResumePhotoBrowser() {
        return this.mShouldResumePhotoBrowser;
    }

    /**
     * Saves whether the browser is working so a recreated activity can resume it through
     * isResumePhotoBrowser.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        if (this.mPhotoBrowser != null) {
            bundle.putBoolean(SHOULD_RESUME_PHOTO_BROWSER, this.mPhotoBrowser.isWorking());
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * The action bar offset is refreshed on every menu preparation, which the fold listener
     * triggers through invalidateOptionsMenu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean onPrepareOptionsMenu = super.onPrepareOptionsMenu(menu);
        refreshActionBar();
        return onPrepareOptionsMenu;
    }

    /**
     * Only products where ProductShape.isBaliProduct() holds are adjusted.
     */
    private void refreshActionBar() {
        if (!ProductShape.isBaliProduct()) {
            return;
        }
        if (CameraFoldStateUtils.isCameraHalfFolded(this)) {
            refreshActionBarToHalfFolded();
        } else {
            refreshActionBarToNormal();
        }
    }

    /**
     * When half-folded, the header moves only while the action bar mode is Detail; other modes
     * leave its offset as is.
     */
    private void refreshActionBarToHalfFolded() {
        if (new ViewModelProvider(this).get(ActionBarViewModel.class).getMode() instanceof Detail) {
            setTranslationYForBaliProduct(true);
        }
    }

    private void refreshActionBarToNormal() {
        setTranslationYForBaliProduct(false);
    }

    /**
     * When half-folded, the header moves down half the screen height, for example 1000 for a 2000
     * screen; otherwise it returns to 0.
     */
    private void setTranslationYForBaliProduct(boolean isHalfFolded) {
        float translationY;
        if (isHalfFolded) {
            translationY = ((float) LayoutHelper.getScreenHeight()) * 0.5f;
        } else {
            translationY = 0.0f;
        }
        getGalleryActionBar().getHeadContainer().setTranslationY(translationY);
        GalleryLog.debug(TAG, "isHalfFolded: " + isHalfFolded + " translationY: " + translationY);
    }

    /**
     * Outside an active transition or default rotation, the base quit path runs. Otherwise the
     * preview is shown again. After a pull-down that needs to go back, the preview takes the
     * expand view's rectangle and the expand view goes transparent. Then the base onBackPressed
     * runs directly, which skips this class's time stamp.
     */
    @Override
    public void onPhotoBrowserQuit() {
        if (!isCameraTransitionAnimationActivated() || !isDeviceInDefaultRotation()) {
            super.onPhotoBrowserQuit();
            return;
        }
        Optional.ofNullable(this.mPreviewImageView).ifPresent(view -> view.setVisibility(View.VISIBLE));
        if (this.mPhotoBrowser != null && this.mPhotoBrowser.isPullDownNeedBack()) {
            Rect expandViewRect = this.mPhotoBrowser.getExpandViewRect();
            setExpandViewTransparent();
            this.mPreviewImageView.setRect(new Rect(expandViewRect.left, expandViewRect.top, expandViewRect.right, expandViewRect.bottom));
        }
        super.onBackPressed();
    }

    /**
     * Default rotation is 1 or 3 on default-landscape products and 0 or 2 on others.
     */
    private boolean isDeviceInDefaultRotation() {
        boolean isDefaultRotation = false;
        if (LayoutHelper.isDefaultLandOrientationProduct()) {
            if (getWindowManager().getDefaultDisplay().getRotation() == 1 || getWindowManager().getDefaultDisplay().getRotation() == 3) {
                isDefaultRotation = true;
            }
            return isDefaultRotation;
        } else if (getWindowManager().getDefaultDisplay().getRotation() == 0 || getWindowManager().getDefaultDisplay().getRotation() == 2) {
            isDefaultRotation = true;
        }
        return isDefaultRotation;
    }

    /**
     * Hides the browse view and action bar, makes the window background transparent and hides the
     * view pager while the preview animates. Clipping uses mInitOrientation from onResume.
     */
    final void transitionStart() {
        Optional<AbsPhotoBrowser> browser = Optional.ofNullable(this.mPhotoBrowser);
        browser.ifPresent(AbsPhotoBrowser::setBrowseViewInVisible);
        browser.map(AbsPhotoBrowser::getActionBar).ifPresent(bar -> bar.setActionBarAlpha(0));
        getWindow().getDecorView().getBackground().setAlpha(0);
        browser.map(AbsPhotoBrowser::getPhotoBrowserRoot).ifPresent(BackgroundUtils::setDefaultBackgroundColor);
        this.mActionBar.setDynamicSplitToolbar(true);
        this.mPreviewImageView.setClipTopAndBottomHeight(this.mInitOrientation);
        this.mPreviewImageView.setFullScreenDisplay();
        setViewPagerVisibility(View.GONE);
    }

    /**
     * Shows the action bar and view pager again, schedules the preview to hide, and releases the
     * onResume orientation lock: sensor (4) when always-rotate is on, otherwise unspecified (-1).
     */
    final void transitionEnd() {
        postDelayedHidePreview();
        Optional.ofNullable(this.mPhotoBrowser).map(AbsPhotoBrowser::getActionBar).ifPresent(bar -> bar.setActionBarAlpha(255));
        setViewPagerVisibility(View.VISIBLE);
        setRequestedOrientation(GalleryUtils.isAlwaysRotation(this) ? 4 : -1);
    }

    /**
     * Restores the same views as transitionEnd but leaves the requested orientation unchanged.
     */
    final void transitionCancel() {
        postDelayedHidePreview();
        Optional.ofNullable(this.mPhotoBrowser).map(AbsPhotoBrowser::getActionBar).ifPresent(bar -> bar.setActionBarAlpha(255));
        setViewPagerVisibility(View.VISIBLE);
    }

    /**
     * Always true above Q. Below Q it is true for landscape on a default-landscape or full-display
     * product, or for portrait on a product that is not default-landscape. Landscape on a
     * default-portrait product without a full display gives false.
     */
    private boolean isNeedAnimation() {
        boolean isPortraitOnPortProduct = true;
        boolean isLandscapeOnLandProduct = (ProductShape.isDefaultLandOrientationProduct() || ProductShape.isFullDisplay()) && !LayoutHelper.isPort();
        if (ProductShape.isDefaultLandOrientationProduct() || !LayoutHelper.isPort()) {
            isPortraitOnPortProduct = false;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return true;
        }
        return isLandscapeOnLandProduct || isPortraitOnPortProduct;
    }

    /**
     * Makes the animation image in the browser root transparent, using the round variant in
     * sub-display mode; a missing root or view does nothing.
     */
    private void setExpandViewTransparent() {
        Optional.ofNullable(this.mPhotoBrowser).map(AbsPhotoBrowser::getPhotoBrowserRoot)
                .map(root -> root.findViewById(ProductShape.isInBalSubDisplayMode() ? R.id.img_anim_round : R.id.img_anim))
                .ifPresent(view -> {
                    if (view instanceof View) {
                        ((View) view).setAlpha(0.0f);
                    }
                });
    }

    /**
     * A missing intent, extras or key gives an empty transition name and a false cancel flag.
     */
    private void getCameraTransitionExtraData() {
        this.mTransitionNameFromCamera = Optional.ofNullable(getIntent()).map(Intent::getExtras)
                .map(bundle -> bundle.getString(CAMERA_TO_PHOTOS_TRANSITION)).orElse("");
        this.mIsCancelGalleryAnimation = Optional.ofNullable(getIntent()).map(Intent::getExtras)
                .map(bundle -> bundle.getBoolean(CANCEL_GALLERY_START_ANIMATION)).orElse(false);
    }

    /**
     * Adds the current display rotation (0 to 3) as the direction extra; nothing is added when the
     * window manager is null.
     */
    private void setCurrentDirectionToCamera(Intent intent) {
        Optional.ofNullable(getWindowManager()).map(WindowManager::getDefaultDisplay).map(Display::getRotation).ifPresent(rotation -> {
            intent.putExtra(EXTRA_GALLERY_DIRECTION, rotation);
            GalleryLog.debug(TAG, "return direction is " + rotation);
        });
    }
}
