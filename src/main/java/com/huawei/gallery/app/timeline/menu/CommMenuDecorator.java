/*
 * Builds the action-bar menu for the timeline grid. decorate must run before getDisplayMenu or
 * getMenuCount give useful results. It rebuilds the display list from map support, product type,
 * installed system apps and PC mode, and records how many leading items may be shown directly.
 * getMenu instead returns the fixed full grid menu for the timeline scene from the shared
 * GalleryMenu.
 */
package com.huawei.gallery.app.timeline.menu;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GallerySettingsUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.menu.GalleryMenu;
import com.huawei.gallery.actionbar.menu.MenuDecorator;
import com.huawei.gallery.actionbar.menu.Scene;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;
import com.huawei.util.VideoEditorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommMenuDecorator extends MenuDecorator {
    private static final String TAG = LogTags.getAppTag(CommMenuDecorator.class.getSimpleName());
    /**
     * Stays null when the activity is not an AbstractGalleryActivity; decorate then returns at
     * once and the display list stays empty.
     */
    private AbstractGalleryActivity mActivity;
    private List<Action> mDisplayMenus = new ArrayList<>();
    /**
     * Each entry pairs an action with the package that must be installed as a system app for that
     * action to be offered.
     */
    private final DynApkItem[] mDynApkLists = {new DynApkItem(Action.DYNAMIC_ALBUM, "com.tencent.weishi.photo", "com.tencent.weishi.action.PIC_VIEW_ALL"), new DynApkItem(Action.COLLAGE, "com.tencent.ttpic4huawei", "android.intent.action.SEND_MULTIPLE")};
    /**
     * Starts at 1 and becomes 2 when the map feature is supported.
     */
    private int mMaxItemsCount = 1;

    public CommMenuDecorator(FragmentActivity activity) {
        if (activity instanceof AbstractGalleryActivity) {
            this.mActivity = (AbstractGalleryActivity) activity;
        }
    }

    @Override
    public void decorate() {
        if (this.mActivity == null) {
            return;
        }
        List<Action> menuList = new ArrayList<>();
        // Reset on every call so that repeated decorate calls don't keep increasing the count.
        this.mMaxItemsCount = 1;
        if (MapsBundleFeatureWrapper.getInstanceInAppProcess(this.mActivity.getGalleryApplication().getAndroidContext()).isSupported()) {
            menuList.add(Action.MAP);
            this.mMaxItemsCount++;
        }
        if (!SystemPropertiesManager.getInstance().isLiteProduct()) {
            PackageManager pm = this.mActivity.getApplicationContext().getPackageManager();
            DynApkItem[] dynApkItemArr = this.mDynApkLists;
            for (DynApkItem item : dynApkItemArr) {
                String packageName = item.packageName;
                // Entries with NONE or with a null or empty package name are skipped without a
                // lookup.
                if (item.action != Action.NONE && packageName != null && packageName.length() > 0) {
                    try {
                        ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                        // only preinstalled system apps are offered
                        if (info != null && (info.flags & 1) != 0) {
                            menuList.add(item.action);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // An app that isn't installed is only logged, and the loop moves on to the
                        // next entry.
                        GalleryLog.info(TAG, "PackageManager.NameNotFoundException: " + e.getMessage());
                    }
                }
            }
        } else {
            // On lite products both creation actions depend on the extension-service switch, and
            // making a video also needs editor support.
            boolean isOn = GallerySettingsUtils.isExtensionServiceSwitchOn(this.mActivity);
            if (VideoEditorUtils.isSupportMakeMovie() && isOn) {
                menuList.add(Action.CREATE_VIDEO);
            }
            if (isOn) {
                menuList.add(Action.CREATE_COLLAGES);
            }
        }
        if (ProductShape.isPcMode(this.mActivity)) {
            menuList.add(Action.SLIDESHOW);
        } else {
            // Outside PC mode, NONE takes the slot SLIDESHOW would fill, so SETTINGS is always
            // last.
            menuList.add(Action.NONE);
        }
        menuList.add(Action.SETTINGS);
        this.mDisplayMenus = menuList;
    }

    @Override
    public List<Action> getMenu() {
        return Arrays.asList(GalleryMenu.getInstance().getGridMenu(Scene.TIMELINE));
    }

    @Override
    public List<Action> getDisplayMenu() {
        return this.mDisplayMenus;
    }

    @Override
    public int getMenuCount() {
        // The last entry (SETTINGS) is left out of the count, and the result is capped by
        // mMaxItemsCount. Example: with map support, both apps installed and no PC mode, the list
        // is MAP, DYNAMIC_ALBUM, COLLAGE, NONE, SETTINGS, giving min(4, 2) = 2. Before decorate
        // the list is empty, so the result is min(-1, 1) = -1.
        return Math.min(this.mDisplayMenus.size() - 1, this.mMaxItemsCount);
    }

    private static class DynApkItem {
        Action action;
        String packageName;

        DynApkItem(Action actionType, String appName, String typeStr) {
            this.action = actionType;
            this.packageName = appName;
        }
    }
}
