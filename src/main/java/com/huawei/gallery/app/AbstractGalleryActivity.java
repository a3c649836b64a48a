package com.huawei.gallery.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.JobLimiter;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ResumedActivity;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.controller.ActionBarBaseMenuManager;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NavigationBarHandler;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the gallery's screens. It gives the hosted fragments and views the application's shared
 * objects, builds the action bar over the layout's root and routes the bar's clicks, back and keys
 * to the content fragment. A screen that shows media first asks for the permission to read it and
 * closes when it is refused.
 */
public abstract class AbstractGalleryActivity extends FragmentActivity implements GalleryContext,
        ActionBarBaseMenuManager.OnActionItemClicked, NavigationBarHandler.Listener {
    private static final String TAG = LogTags.getAppTag("AbstractGalleryActivity");
    static final int REQUEST_CODE_PERMISSIONS = 1001;
    private static final String KEY_ACTION_BAR_STATE = "key-gallery-action-bar-state";

    /**
     * The fragment that fills the screen.
     */
    protected AbstractGalleryFragment mContent;

    protected GalleryActionBar mActionBar;
    private JobLimiter mOneJobLimiter;
    private MenuItem mMenuItem;
    private boolean mIsActivityActive = false;
    private boolean mIsPermissionRequested = false;
    private Bundle mActionBarState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutHelper.initContext(this);
        if (savedInstanceState != null) {
            mActionBarState = savedInstanceState.getBundle(KEY_ACTION_BAR_STATE);
        }
        if (needToRequestPermissions() && !hasMediaPermissions()) {
            mIsPermissionRequested = true;
            requestPermissions(getMediaPermissions(), REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * Whether this screen shows the user's media and so needs the permission to read it. Screens
     * that another gallery screen starts may skip the question.
     */
    protected boolean needToRequestPermissions() {
        return true;
    }

    static String[] getMediaPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * Whether the media may be read now.
     */
    public boolean hasMediaPermissions() {
        for (String permission : getMediaPermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return;
        }
        mIsPermissionRequested = false;
        boolean isGranted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                isGranted = isGranted && result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (isGranted) {
            onPermissionsGranted();
        } else {
            GalleryLog.warning(TAG, "media permissions refused");
            requestPermissionFailure(requestCode);
        }
    }

    /**
     * The media may be read from now on.
     */
    protected void onPermissionsGranted() {
    }

    /**
     * The user refused to let the gallery read the media: it cannot show anything and closes.
     */
    protected void requestPermissionFailure(int requestCode) {
        Toast.makeText(this, R.string.app_permission_refused, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Whether the permission question is still open.
     */
    protected boolean isPermissionPending() {
        return mIsPermissionRequested;
    }

    @Override
    public DataManager getDataManager() {
        return getGalleryApplication().getDataManager();
    }

    @Override
    public Context getAndroidContext() {
        return getApplicationContext();
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public GalleryApp getGalleryApplication() {
        return (GalleryApp) getApplication();
    }

    @Override
    public ThreadPool getThreadPool() {
        return getGalleryApplication().getThreadPool();
    }

    /**
     * The layout of a screen on a TV: its "_tv" variant when there is one, else the layout itself.
     */
    protected int decorateTvStyleIfNeeded(int layoutId) {
        if (!ProductShape.isHomeVision()) {
            return layoutId;
        }
        String name = getResources().getResourceEntryName(layoutId);
        int tvLayoutId = getResources().getIdentifier(name + "_tv", "layout", getPackageName());
        return tvLayoutId == 0 ? layoutId : tvLayoutId;
    }

    /**
     * Sets the gallery layout (its TV variant on a TV) and, after a re-creation, takes back the
     * content fragment kept under tag; false when there is none to take back.
     */
    protected boolean restoreContentFragment(Bundle savedInstanceState, String tag) {
        setContentView(decorateTvStyleIfNeeded(R.layout.layout_gallery_activity));
        if (savedInstanceState == null) {
            return false;
        }
        mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), tag);
        return mContent != null;
    }

    /**
     * Makes content the screen's content fragment, with data as its arguments, and adds it to the
     * layout's fragment container under tag.
     */
    protected void addContent(AbstractGalleryFragment content, Bundle data, String tag) {
        mContent = content;
        mContent.setArguments(data);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, mContent, tag);
        transaction.commit();
    }

    /**
     * Runs its jobs one at a time, each after the one before.
     */
    public synchronized JobLimiter getOneJobLimiter() {
        if (mOneJobLimiter == null) {
            mOneJobLimiter = new JobLimiter(getThreadPool(), 1);
        }
        return mOneJobLimiter;
    }

    /**
     * Sets the layout and makes the action bar over it, which screens read from mActionBar right
     * after this.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getGalleryActionBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        getGalleryActionBar();
    }

    /**
     * The action bar over the root of the layout; it is built on first use, so it is asked for
     * after setContentView.
     */
    public GalleryActionBar getGalleryActionBar() {
        if (mActionBar == null) {
            View root = findViewById(R.id.gallery_main_root);
            if (!(root instanceof ViewGroup)) {
                root = ((ViewGroup) findViewById(android.R.id.content));
            }
            mActionBar = new GalleryActionBar(this, (ViewGroup) root);
            if (mActionBarState != null) {
                mActionBar.restoreState(mActionBarState);
                mActionBarState = null;
            }
        }
        return mActionBar;
    }

    /**
     * Shows or hides the parts of the action bar and lays the navigation bar over the content, as
     * the flags of the screen ask: 1 hides the head bar, 2 the action panel, 4 makes the head
     * transparent, and 0x100, 0x400 or 0x1000 put the content under the navigation bar.
     */
    public void requestFeature(int feature) {
        GalleryActionBar actionBar = getGalleryActionBar();
        if ((feature & 4) != 0) {
            actionBar.setHeadBackground(0);
        } else {
            actionBar.setHeadDefaultBackground();
        }
        actionBar.setActionPanelVisible((feature & 2) == 0);
        actionBar.setHeadBarVisible((feature & 1) == 0);
        UIUtils.setNavigationBarIsOverlay(getWindow().getDecorView(), (feature & 0x1500) != 0);
    }

    /**
     * The menu item the user chose last.
     */
    public MenuItem getMenuItem() {
        return mMenuItem;
    }

    /**
     * Between onResume and onPause.
     */
    public boolean isActivityActive() {
        return mIsActivityActive;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActivityActive = true;
        ResumedActivity.getInstance().setActivity(this);
        LayoutHelper.getNavigationBarHandler(this).addListener(this);
        LayoutHelper.getNavigationBarHandler(this).update();
    }

    @Override
    protected void onPause() {
        mIsActivityActive = false;
        if (ResumedActivity.getInstance().getActivity() == this) {
            ResumedActivity.getInstance().setActivity(null);
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActionBar != null) {
            outState.putBundle(KEY_ACTION_BAR_STATE, mActionBar.saveState());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutHelper.update(this);
        if (mActionBar != null) {
            mActionBar.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of what the screen started itself for its content (not through a fragment)
        // go to the content fragment.
        if ((requestCode >> 16) == 0 && mContent != null) {
            mContent.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The navigation bar showed, hid or changed its size; the content lays itself out again.
     */
    @Override
    public void onNavigationBarChanged(boolean isShow, int height) {
        if (mContent != null) {
            mContent.onNavigationBarChanged(isShow, height);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mActionBar != null) {
            mActionBar.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mMenuItem = item;
        Action action = mActionBar == null ? null : mActionBar.getAction(item).orElse(null);
        if (action == null) {
            return super.onOptionsItemSelected(item);
        }
        if (action == Action.BACK) {
            onBackPressed();
        } else {
            onActionItemClicked(action);
        }
        return true;
    }

    /**
     * A button of the action bar was clicked; the content fragment acts on it.
     */
    @Override
    public void onActionItemClicked(Action action) {
        if (mContent != null) {
            mContent.onActionItemClicked(action);
        }
    }

    @Override
    public void onBackPressed() {
        if (mContent != null && mContent.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Lets the screen take a key before the content fragment and the action bar see it.
     */
    protected boolean onContentDispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (onContentDispatchKeyEvent(event)) {
            return true;
        }
        if (mActionBar != null && mActionBar.dispatchKeyEvent(event, false)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Every fragment now shown by this screen.
     */
    protected List<AbstractGalleryFragment> getGalleryFragments() {
        List<AbstractGalleryFragment> fragments = new ArrayList<>();
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AbstractGalleryFragment) {
                fragments.add((AbstractGalleryFragment) fragment);
            }
        }
        return fragments;
    }
}
