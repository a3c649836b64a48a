/*
 * Mirrors a cast photo session in a full-screen photo browser driven by the TvVirtualCastManager
 * singleton. onCreate registers this activity as the manager's listener and builds the browser
 * from the manager's model. It then opens the browser at the manager's current index. Manager
 * callbacks for photo changes, rotation, touch replay and live photo play or stop are forwarded to
 * the browser when it exists. Keys and motion events go to an active browser first. A manager
 * exit, a browser quit or an unconsumed back press all finish the activity.
 */
package com.huawei.gallery.app;

import android.os.Bundle;
import android.transition.Fade;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.photos.R;

import java.util.Optional;

public class TvVirtualCastActivity extends AbstractGalleryActivity implements GLHost,
        TvVirtualCastManager.TvVirtualCastListener, AbsPhotoBrowser.OnPhotoBrowserQuitListener {

    private static final String TAG = LogTags.getAppTag(TvVirtualCastActivity.class.getSimpleName());

    private ViewGroup mRoot;
    private AbsPhotoBrowser mPhotoBrowser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes super.onCreate
        // and setContentView; the Fade transitions rely on it.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tv_cast_virtual_activity);
        getWindow().setEnterTransition(new Fade());
        getWindow().setExitTransition(new Fade());
        mRoot = findViewById(R.id.fragment_container);
        // Registering here and clearing in onDestroy ties the manager's callbacks to this
        // activity's lifetime.
        TvVirtualCastManager.getInstance().setTvVirtualCastListener(this);
        // The browser must exist before the quit listener and enter calls that follow.
        createPhotoBrowser();
        mPhotoBrowser.setOnPhotoBrowserQuitListener(this);
        mPhotoBrowser.enter(TvVirtualCastManager.getInstance().getCurrentIndex(),
                TvVirtualCastManager.getInstance().getPhotosData());
        mPhotoBrowser.setViewPagerBackgroundColor(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void requestPermissionFailure(int requestCode) {
        Utils.safeFinishActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The browser resumes after the activity and, in onPause, pauses before it, in both cases
        // only while it reports working.
        if (null != mPhotoBrowser && mPhotoBrowser.isWorking()) {
            mPhotoBrowser.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (null != mPhotoBrowser && mPhotoBrowser.isWorking()) {
            mPhotoBrowser.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before the browser is destroyed, so later manager callbacks no
        // longer reach it.
        TvVirtualCastManager.getInstance().setTvVirtualCastListener(null);
        if (mPhotoBrowser != null) {
            mPhotoBrowser.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected boolean onContentDispatchKeyEvent(KeyEvent event) {
        // Returns true only when an active browser consumes the key, and false in every other
        // case.
        return mPhotoBrowser != null && mPhotoBrowser.isActive() && mPhotoBrowser.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key and motion events try an active browser first and fall back to the framework handler
        // when it does not consume them.
        if (mPhotoBrowser != null && mPhotoBrowser.isActive()) {
            if (mPhotoBrowser.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mPhotoBrowser != null && mPhotoBrowser.isActive()) {
            if (mPhotoBrowser.onKeyUp(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (mPhotoBrowser != null && mPhotoBrowser.isActive()) {
            if (mPhotoBrowser.onGenericMotionEvent(event)) {
                return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onBackPressed() {
        // A back press the browser consumes keeps the activity open; otherwise the activity
        // finishes.
        if (mPhotoBrowser != null && mPhotoBrowser.onBackPressed()) {
            return;
        }
        finish();
    }

    public void createPhotoBrowser() {
        // Keeps a single browser per activity instance.
        if (mPhotoBrowser != null) {
            return;
        }
        // The empty braces create an anonymous subclass, which is how AbsPhotoBrowser is
        // instantiated here with the manager's model and mRoot as container.
        mPhotoBrowser = new AbsPhotoBrowser(this, TvVirtualCastManager.getInstance().getPhotosModel(), mRoot) {
        };
    }

    @Override
    public void onPageSelected(int position) {
        // do nothing
    }

    @Override
    public void onPhotoChanged(int index) {
        // A callback that arrives while no browser exists is dropped through the empty Optional.
        Optional.ofNullable(mPhotoBrowser).ifPresent(p -> p.onPhotoChanged(index));
    }

    @Override
    public void onRotateUpdate(int degrees) {
        Optional.ofNullable(mPhotoBrowser).ifPresent(p -> p.onRotateUpdate(degrees));
    }

    @Override
    public void onExit() {
        Utils.safeFinishActivity(this);
    }

    @Override
    public void onClearRotate() {
        Optional.ofNullable(mPhotoBrowser).ifPresent(AbsPhotoBrowser::onClearRotate);
    }

    @Override
    public void onPhotoBrowserQuit() {
        // Quitting the browser ends the activity through the same path as an exit from the
        // manager.
        onExit();
    }

    @Override
    public void onSyncTouchEvent(MotionEvent event) {
        // Touch events from the manager are replayed on the browser: this one on its page view,
        // the next one on its view pager.
        if (mPhotoBrowser != null) {
            GalleryLog.debug(TAG, "syncing event to virtual PhotoBrowser view , event is :" + event);
            mPhotoBrowser.syncTouchEvent(event);
        }
    }

    @Override
    public void onSyncViewPagerTouchEvent(MotionEvent event) {
        if (mPhotoBrowser != null) {
            GalleryLog.debug(TAG, "syncing event to virtual view pager , event is :" + event);
            mPhotoBrowser.syncViewPagerTouchEvent(event);
        }
    }

    @Override
    public void onStopLivePhoto() {
        if (mPhotoBrowser != null) {
            mPhotoBrowser.stopLivePhoto();
        }
    }

    @Override
    public void onPlayLivePhoto() {
        if (mPhotoBrowser != null) {
            mPhotoBrowser.playLivePhoto();
        }
    }
}
