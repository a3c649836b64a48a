package com.huawei.gallery.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.TabMode;
import com.huawei.gallery.feature.discover.DiscoverPolicy;
import com.huawei.gallery.feature.story.IStoryAlbumFeature;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.feature.tv.TvFeatureWrapper;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * The gallery's main screen: its tabs (photos, albums and, where the device has them, highlights
 * and discover) sit in a bottom navigation and each shows its fragment; on TV they are sub tabs in
 * the head bar over a pager of their fragments. The first start shows the welcome page with its
 * agreement before anything else, and the media are read only once the user allowed it.
 */
public class GalleryMain extends AbstractGalleryActivity implements TabMode.OnTabSelectedChangedListener,
        IStoryAlbumFeature.RedDotListener {
    static final String TAG = LogTags.getAppTag("GalleryMain");
    static final int REQUEST_WELCOME_PAGE = 0;
    static final String ACTION_TIME_BUCKET = "hwgallery.intent.action.GET_TIME_BUCKET_CONTENT";
    static final String ACTION_ALBUM = "android.intent.action.GET_ALBUM_CONTENT";
    static final String ACTION_HIGHLIGHTS = "hwgallery.intent.action.GET_HIGHLIGHTS_CONTENT";
    static final String ACTION_PHOTOSHARE = "hwgallery.intent.action.GET_PHOTOSHARE_CONTENT";
    /**
     * The fragments of the photos and highlights tabs: the tabs come up once their parts are in
     * the program.
     */
    private static final String TIME_BUCKET_FRAGMENT = "com.huawei.gallery.app.timebucket.TimeBucketFragment";
    private static final String TV_TIME_BUCKET_FRAGMENT = "com.huawei.gallery.app.timebucket.TvTimeBucketFragment";
    private static final String HIGHLIGHTS_FRAGMENT = "com.huawei.gallery.photoshare.ui.HighLightsMainFragment";
    private static final String ALBUMS_FRAGMENT = "com.huawei.gallery.app.ListAlbumSetFragment";
    private static final String KEY_CURRENT_TAB = "key-current-tab";
    private static final String TAB_TAG_PREFIX = "gallery_main_tab_";

    private final List<Tab> mTabs = new ArrayList<>();
    /**
     * On TV the fragments of the tabs, one a tab, which the pager under the head bar shows.
     */
    private final List<AbstractGalleryFragment> mPages = new ArrayList<>();
    private int mCurrentTab = -1;
    private boolean mIsBottomNaviSwitching = false;
    private boolean mIsBottomNaviEnable = true;
    private boolean mIsInAnimation = false;
    private boolean mIsTabsBuilt = false;
    private int mRestoredTab = -1;

    /**
     * One tab: its title, icon, the action that opens it and the fragment it shows.
     */
    static final class Tab {
        final int mTitleId;
        final int mIconId;
        final int mViewId;
        final String mAction;
        final Bundle mArgs;
        final FragmentFactory mFactory;

        Tab(int titleId, int iconId, int viewId, String action, Bundle args, FragmentFactory factory) {
            mTitleId = titleId;
            mIconId = iconId;
            mViewId = viewId;
            mAction = action;
            mArgs = args;
            mFactory = factory;
        }
    }

    /**
     * Builds the fragment of a tab when it is first shown.
     */
    interface FragmentFactory {
        Optional<AbstractGalleryFragment> create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(decorateTvStyleIfNeeded(R.layout.gallery_main));
        if (savedInstanceState != null) {
            mRestoredTab = savedInstanceState.getInt(KEY_CURRENT_TAB, -1);
        }
        if (isWelcomeNeeded()) {
            GalleryLog.info(TAG, "show the welcome page first");
            startActivityForResult(new Intent(this, WelcomePage.class), REQUEST_WELCOME_PAGE);
            return;
        }
        if (hasMediaPermissions()) {
            buildTabs();
        }
    }

    /**
     * The welcome page and its agreement come first, until the user has accepted them.
     */
    private boolean isWelcomeNeeded() {
        Intent intent = getIntent();
        boolean isFromWelcome = intent != null
                && new SafeIntent(intent).getBooleanExtra(WelcomePage.INTENT_FROM_WELCOME, false);
        return !isFromWelcome && WelcomePage.isNeedShow(this);
    }

    @Override
    protected boolean needToRequestPermissions() {
        return !isWelcomeNeeded();
    }

    @Override
    protected void onPermissionsGranted() {
        if (!isFinishing()) {
            buildTabs();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WELCOME_PAGE && !mIsTabsBuilt) {
            // Accepting starts the main screen anew, and leaving the page leaves the gallery:
            // this screen ends either way.
            GalleryLog.info(TAG, "welcome page result " + resultCode);
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds the tabs of this device to the bottom navigation and shows the one the intent asks
     * for.
     */
    private void buildTabs() {
        if (mIsTabsBuilt) {
            return;
        }
        mIsTabsBuilt = true;
        mTabs.clear();
        Bundle photos = new Bundle();
        photos.putString("media-path", ConstantUtils.TIMEBUCKET_SOURCE_DATA_PATH);
        String photosFragment = ProductShape.isHomeVision() ? TV_TIME_BUCKET_FRAGMENT : TIME_BUCKET_FRAGMENT;
        addTabIf(isClassAvailable(photosFragment), new Tab(R.string.tab_photo, R.drawable.ic_gallery_tab_photos,
                R.id.id_tag_tab_photos, ACTION_TIME_BUCKET, photos, () -> instantiate(photosFragment)));
        Bundle albums = new Bundle();
        albums.putString("media-path", DataManager.getAllGalleryMediaSetPath());
        boolean isHomeVision = ProductShape.isHomeVision();
        addTabIf(isHomeVision || isClassAvailable(ALBUMS_FRAGMENT), new Tab(R.string.album,
                R.drawable.ic_gallery_tab_albums, R.id.id_tag_tab_albums, ACTION_ALBUM, albums,
                () -> isHomeVision ? TvFeatureWrapper.createListAlbumSetFragment(getApplicationContext())
                        : instantiate(ALBUMS_FRAGMENT)));
        if (StoryAlbumFeatureWrapper.getInstanceInAppProcess(this).isSupported()
                && isClassAvailable(HIGHLIGHTS_FRAGMENT)) {
            Bundle highlights = new Bundle();
            highlights.putString("media-path", GallerySource.GALLERY_MEDIA_STORY_ALBUM_SET);
            highlights.putBoolean("need-lazy-load", true);
            String storyId = getIntent() == null ? null
                    : new SafeIntent(getIntent()).getStringExtra("key_story_id");
            if (!TextUtils.isEmpty(storyId)) {
                highlights.putString("key_story_id", storyId);
            }
            mTabs.add(new Tab(R.string.highlights_album_title_short, R.drawable.ic_gallery_tab_highlights,
                    R.id.id_tag_tab_highlights, ACTION_HIGHLIGHTS, highlights,
                    () -> instantiate(HIGHLIGHTS_FRAGMENT)));
        }
        if (DiscoverPolicy.isSupportDiscoverTab(this)) {
            Bundle discover = new Bundle();
            discover.putString("media-path", GallerySource.GALLERY_MEDIA_CATEGORY_THINGS_ALBUM_SET);
            discover.putBoolean("need-lazy-load", true);
            mTabs.add(new Tab(R.string.tab_discover, R.drawable.ic_gallery_tab_discover, R.id.id_tag_tab_discover,
                    ACTION_PHOTOSHARE, discover, () -> DiscoverPolicy.getDiscoverFeatureInstance()
                            .createDiscoverMainFragment().map(fragment -> fragment)));
        }
        if (ProductShape.isHomeVision()) {
            // The pager takes all the fragments now; a tab whose fragment the program lacks is left out.
            for (Iterator<Tab> tabs = mTabs.iterator(); tabs.hasNext();) {
                AbstractGalleryFragment page = tabs.next().mFactory.create().orElse(null);
                if (page == null) {
                    tabs.remove();
                } else {
                    mPages.add(page);
                }
            }
        }
        TabMode tabMode = getGalleryActionBar().enterTabMode(false).orElse(null);
        if (tabMode == null) {
            GalleryLog.error(TAG, "no tab mode");
            return;
        }
        tabMode.show();
        for (int i = 0; i < mTabs.size(); i++) {
            Tab tab = mTabs.get(i);
            tabMode.addMenu(getString(tab.mTitleId), getTabIcon(tab), i, mPages.isEmpty() ? null : mPages.get(i),
                    tab.mArgs);
        }
        tabMode.setOnTabSelectedChangedListener(this);
        tabMode.updateAccessibilityFocusOrder();
        int first = mRestoredTab >= 0 && mRestoredTab < mTabs.size() ? mRestoredTab : getTabOfIntent(getIntent());
        tabMode.setItemChecked(first);
        if (mCurrentTab != first) {
            switchTab(first);
        }
    }

    private void addTabIf(boolean isAvailable, Tab tab) {
        if (isAvailable) {
            mTabs.add(tab);
        }
    }

    private boolean isClassAvailable(String className) {
        try {
            Class.forName(className, false, getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            GalleryLog.warning(TAG, "the program has no " + className);
            return false;
        }
    }

    /**
     * Builds the fragment of the class, when the program has it.
     */
    Optional<AbstractGalleryFragment> instantiate(String className) {
        try {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(),
                    className);
            return fragment instanceof AbstractGalleryFragment
                    ? Optional.of((AbstractGalleryFragment) fragment) : Optional.empty();
        } catch (Fragment.InstantiationException e) {
            GalleryLog.warning(TAG, "no tab fragment " + className);
            return Optional.empty();
        }
    }

    private Drawable getTabIcon(Tab tab) {
        return getDrawable(tab.mIconId);
    }

    /**
     * The tab that the intent's action names; the photos otherwise.
     */
    int getTabOfIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).mAction.equals(action)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!mIsTabsBuilt) {
            return;
        }
        int tab = getTabOfIntent(intent);
        ActionBarStateBase mode = getGalleryActionBar().getCurrentMode();
        if (mode instanceof TabMode) {
            ((TabMode) mode).setItemChecked(tab);
        }
        if (tab != mCurrentTab) {
            switchTab(tab);
        }
    }

    /**
     * Shows the fragment of the tab, built on first use, and hides the one shown before.
     */
    void switchTab(int index) {
        if (index < 0 || index >= mTabs.size() || isFinishing() || isDestroyed()) {
            return;
        }
        mIsBottomNaviSwitching = true;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        AbstractGalleryFragment previous = getTabFragment(mCurrentTab);
        // On TV the pager shows the tab's fragment: it has moved to it already.
        if (previous != null && mCurrentTab != index && mPages.isEmpty()) {
            transaction.hide(previous);
        }
        AbstractGalleryFragment next = getTabFragment(index);
        if (next == null) {
            Tab tab = mTabs.get(index);
            next = tab.mFactory.create().orElse(null);
            if (next == null) {
                GalleryLog.error(TAG, "tab " + index + " has no fragment");
                mIsBottomNaviSwitching = false;
                return;
            }
            next.setArguments(new Bundle(tab.mArgs));
            transaction.add(R.id.fragment_container, next, TAB_TAG_PREFIX + index);
        } else if (mPages.isEmpty()) {
            transaction.show(next);
        }
        transaction.commitNowAllowingStateLoss();
        mCurrentTab = index;
        mContent = next;
        if (previous != null && previous != next) {
            previous.setUserSelected(false);
        }
        for (int i = 0; i < mTabs.size(); i++) {
            AbstractGalleryFragment fragment = getTabFragment(i);
            if (fragment != null && fragment != next && i != index) {
                fragment.setUserSelected(false);
            }
        }
        next.setUserSelected(true);
        if (next.getView() != null) {
            next.createActionBar();
        }
        getWindow().getDecorView().post(() -> mIsBottomNaviSwitching = false);
    }

    private AbstractGalleryFragment getTabFragment(int index) {
        if (index < 0) {
            return null;
        }
        if (!mPages.isEmpty()) {
            return index < mPages.size() ? mPages.get(index) : null;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_TAG_PREFIX + index);
        return fragment instanceof AbstractGalleryFragment ? (AbstractGalleryFragment) fragment : null;
    }

    int getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * How many tabs the bottom navigation shows.
     */
    int getTabCount() {
        return mTabs.size();
    }

    @Override
    public void onTabItemSelected(int position) {
        if (!mIsBottomNaviEnable) {
            GalleryLog.debug(TAG, "bottom navigation disabled");
            return;
        }
        if (position != mCurrentTab) {
            switchTab(position);
        }
    }

    @Override
    public void onTabItemReSelected(int position) {
        AbstractGalleryFragment fragment = getTabFragment(position);
        if (fragment != null && mIsBottomNaviEnable) {
            fragment.setUserReSelected();
        }
    }

    @Override
    public void onTabItemUnSelected(int position) {
        GalleryLog.debug(TAG, "tab " + position + " unselected");
    }

    /**
     * The photo browser opens inside the tab's fragment, under the bottom navigation: while it
     * shows, the bottom navigation is hidden (keeping its room, as its controller's hide does) and
     * taps on it are ignored.
     */
    public void setBottomNaviEnable(boolean isEnable) {
        mIsBottomNaviEnable = isEnable;
        getGalleryActionBar().getTabControllerView().ifPresent(view -> {
            setViewEnabled(view, isEnable);
            view.setVisibility(isEnable ? View.VISIBLE : View.INVISIBLE);
        });
    }

    private static void setViewEnabled(View view, boolean isEnable) {
        view.setEnabled(isEnable);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewEnabled(group.getChildAt(i), isEnable);
            }
        }
    }

    public boolean isBottomNaviEnable() {
        return mIsBottomNaviEnable;
    }

    /**
     * Whether a tab change is under way, during which taps on the content are ignored.
     */
    public boolean isGetBottomNaviSwitching() {
        return mIsBottomNaviSwitching;
    }

    public boolean getIsInAnimation() {
        return mIsInAnimation;
    }

    public void setIsInAnimation(boolean isInAnimation) {
        mIsInAnimation = isInAnimation;
    }

    /**
     * The highlights have news: a red dot marks their tab.
     */
    @Override
    public void onFreshRedDot(int flag) {
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).mViewId == R.id.id_tag_tab_highlights) {
                ActionBarStateBase mode = getGalleryActionBar().getCurrentMode();
                if (mode instanceof TabMode) {
                    ((TabMode) mode).notifyDotMessage(i, flag != 0);
                }
            }
        }
    }

    /**
     * The user came back to the screen: the tab shown does what it does when it shows again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mContent != null) {
            mContent.resumeMore();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_TAB, mCurrentTab);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mContent != null) {
            mContent.onWindowFocusChanged(hasFocus);
        }
    }
}
