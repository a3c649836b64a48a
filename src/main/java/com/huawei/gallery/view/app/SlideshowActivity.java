/*
 * Full-screen activity that hosts a SlideshowView and serves as the View side of the slideshow
 * contract. onCreate wraps the view in a FrameLayout, reads the intent extras through SafeIntent,
 * and passes them with the default-interval setting to a SlideshowPresenter. The presenter's next
 * and release calls are forwarded to the view, and resume, pause and destroy are passed on to the
 * presenter. A touch release or the back key exits, and the presenter's onExit runs before the
 * default back handling.
 */
package com.huawei.gallery.view.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.contracts.SlideshowContract;
import com.huawei.gallery.presenter.SlideshowPresenter;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.SlideshowUtil;
import com.huawei.gallery.view.ui.SlideshowView;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

public class SlideshowActivity extends AbstractGalleryActivity implements SlideshowContract.View {
    private static final String TAG = LogTags.getAppTag("SlideshowActivity");

    private SlideshowPresenter mSlideshowPresenter;
    private SlideshowView mSlideshowView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setBackgroundResource(R.color.slideshow_background);
        mSlideshowView = new SlideshowView(this);
        content.addView(mSlideshowView);
        setContentView(content);
        Intent intent = getIntent();
        // Stays null when there is no intent, and the presenter is then built with null data.
        Bundle data = null;
        if (intent != null) {
            data = new SafeIntent(intent).getExtras();
        }

        mSlideshowPresenter = new SlideshowPresenter(data, this, SlideshowUtil.isUseDefaultPlayInterval());
        mActionBar.setStatusNaviBarColorMode(StatusNaviBarColorController.MODE.TRANSPARENT);
        requestFeature(4136);
        // The window flags are applied after the content and status bar mode are set.
        setWindowFlag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSlideshowPresenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSlideshowPresenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSlideshowPresenter.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A null event is logged and not consumed.
        if (event == null) {
            GalleryLog.error(TAG, "error event is null");
            return false;
        }
        // Only ACTION_UP exits. Down and move events are consumed with no effect, so a tap exits
        // once, on release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onBackPressed();
            return true;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On HomeVision products keys go to the presenter first. If it consumes one, the view's
        // pause flag is set to the opposite of the presenter's pause state as read after the key.
        // Keys it does not consume fall through to super.onKeyDown.
        if (ProductShape.isHomeVision()) {
            if (mSlideshowPresenter.onKeyDown(keyCode, event)) {
                if (mSlideshowPresenter.isSlideShowPauseState()) {
                    mSlideshowView.setSlideShowPauseState(false);
                } else {
                    mSlideshowView.setSlideShowPauseState(true);
                }

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back also marks the view as stopped before the activity exits.
                    mSlideshowView.setSlideShowStopState(true);
                    onBackPressed();
                }
                return true;
            }
        } else {
            // Elsewhere back exits here and is consumed, so it does not reach super.onKeyDown.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // onExit runs before super, whose default back handling finishes the activity.
        mSlideshowPresenter.onExit();
        super.onBackPressed();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean next(SlideshowPresenter.Slide slide, int number) {
        mSlideshowView.next(slide, number);
        // Always reports success after passing the slide and number on to the view.
        return true;
    }

    @Override
    public void release() {
        mSlideshowView.release();
    }

    private void setWindowFlag() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The translucent status and navigation bar flags are cleared so the app draws the bar
        // backgrounds itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(0x304);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setWindowFlag();
    }
}
