/*
 * Publishes the app's dynamic launcher shortcuts: a search shortcut when the search feature is
 * both enabled and supported, and a discover shortcut when the discover tab is supported.
 * initialize rebuilds the list only on API 25 or later, and only when a language update is
 * signalled or the stored record does not show initialization under the current locale. After
 * setDynamicShortcuts succeeds, one of two flags (full or lite, chosen by search availability) and
 * the locale string are saved in a private preferences file. Later calls read that record to
 * decide whether to rebuild.
 */
package com.huawei.gallery.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.feature.discover.DiscoverPolicy;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.photos.R;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShortcutUtil {
    private static final int DISCOVER_RANK = 10;
    private static final String KEY_INITIALIZED = "key-initialize";
    /**
     * Set instead of KEY_INITIALIZED when search is unavailable. If search availability later
     * changes, the other flag is read, finds no record, and a rebuild follows.
     */
    private static final String KEY_INITIALIZED_LITECUT = "key-initialize-litecut";
    private static final String KEY_LANGUAGE = "key-language";
    private static final String SEARCH_MAIN = "com.huawei.gallery.app.ShortCutSearchMainActivity";
    private static final int SEARCH_RANK = 11;
    private static final String SHORTCUT_GALLERYMAIN = "com.huawei.gallery.app.ShortCutGalleryMain";
    private static final String SHORTCUT_ID_DISCOVER = "discover";
    private static final String SHORTCUT_ID_SEARCH = "search";
    private static final String SHORTCUT_SP = "ShortCut_SharePreference";
    private static final String TAG = LogTags.getShortcutTag("ShortcutUtil");

    public static void initialize(Context context, boolean isLangUpdate) {
        if (context == null || !needInitShortcut(context, isLangUpdate)) {
            GalleryLog.debug(TAG, "context is null, or shortcut need not init.");
            return;
        }
        initShortcut(context);
    }

    /**
     * The SDK check comes first, so isLangUpdate has no effect below API 25, where ShortcutManager
     * does not exist.
     */
    private static boolean needInitShortcut(Context context, boolean isLangUpdate) {
        if (Build.VERSION.SDK_INT < 25) {
            GalleryLog.debug(TAG, "need not init shortcut because sdk is below 25");
            return false;
        } else if (isLangUpdate) {
            GalleryLog.debug(TAG, "need init shortcut because language has been update");
            return true;
        } else if (!checkIsShortcutInitialized(context)) {
            GalleryLog.debug(TAG, "need init shortcut because shortcut has not been initialized");
            return true;
        } else {
            return false;
        }
    }

    private static boolean checkIsShortcutInitialized(Context context) {
        // A saved locale that differs from the current default counts as not initialized. For
        // example, "en_US" saved while the device now reports "fr_FR" makes the shortcuts rebuild
        // with labels in the new language.
        String oldLocal = SharePreferenceUtils.getString(context, SHORTCUT_SP, KEY_LANGUAGE, "");
        if (!oldLocal.equals(Locale.getDefault().toString())) {
            GalleryLog.debug(TAG, "old language is " + oldLocal + ",new language is " + Locale.getDefault().toString());
            return false;
        } else if (SystemPropertiesManager.getInstance().isSearchEnable() && SearchFeatureWrapper.getInstanceInAppProcess(context).isSupported()) {
            return SharePreferenceUtils.getBoolean(context, SHORTCUT_SP, KEY_INITIALIZED, false);
        } else {
            return SharePreferenceUtils.getBoolean(context, SHORTCUT_SP, KEY_INITIALIZED_LITECUT, false);
        }
    }

    private static void initShortcut(Context context) {
        List<ShortcutInfo> dynamicShortcutList = new ArrayList<>();
        // The list order here does not set launcher order. Each shortcut carries its own rank
        // (search 11, discover 10).
        if (!SystemPropertiesManager.getInstance().isSearchEnable() || !SearchFeatureWrapper.getInstanceInAppProcess(context).isSupported()) {
            GalleryLog.debug(TAG, "EMUI_SEARCH_ENABLE is false,so do not add SearchShortCut");
        } else {
            GalleryLog.debug(TAG, "add SearchShortCut");
            dynamicShortcutList.add(getSearchShortCut(context));
        }
        if (DiscoverPolicy.isSupportDiscoverTab(context)) {
            dynamicShortcutList.add(getDiscoveryShortCut(context));
        }
        GalleryLog.debug(TAG, "initShortcut dynamicShortcutList.size=" + dynamicShortcutList.size());
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        // With no ShortcutManager, nothing is written to preferences, so the next initialize call
        // tries again.
        if (sm == null) {
            return;
        }
        try {
            // setDynamicShortcuts replaces every existing dynamic shortcut, so an empty list
            // removes earlier ones. Preferences are written only after it returns; if it throws,
            // no flag or locale is stored and a later call retries.
            sm.setDynamicShortcuts(dynamicShortcutList);
            SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences(SHORTCUT_SP, 0).edit();
            if (!SystemPropertiesManager.getInstance().isSearchEnable() || !SearchFeatureWrapper.getInstanceInAppProcess(context).isSupported()) {
                sharedPrefsEditor.putBoolean(KEY_INITIALIZED_LITECUT, true);
            } else {
                sharedPrefsEditor.putBoolean(KEY_INITIALIZED, true);
            }
            sharedPrefsEditor.putString(KEY_LANGUAGE, Locale.getDefault().toString());
            // commit writes synchronously, so the record is persisted before initialize returns.
            sharedPrefsEditor.commit();
        } catch (IllegalStateException e) {
            GalleryLog.error(TAG, "initShortcut IllegalStateException");
        } catch (Exception e) {
            GalleryLog.debug(TAG, "initShortcut unkonw Exception has occurred ");
        }
    }

    private static ShortcutInfo getDiscoveryShortCut(Context context) {
        // Uses the same string for the short and long labels. It opens the gallery main activity
        // with the photo-share content action, in the discover rank slot.
        return new ShortcutInfo.Builder(context, SHORTCUT_ID_DISCOVER).setShortLabel(context.getResources().getString(R.string.tab_discover)).setLongLabel(context.getResources().getString(R.string.tab_discover)).setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_discover)).setIntent(new Intent("hwgallery.intent.action.GET_PHOTOSHARE_CONTENT").setClassName(context.getPackageName(), SHORTCUT_GALLERYMAIN).setFlags(268468224)).setRank(DISCOVER_RANK).build();
    }

    private static ShortcutInfo getSearchShortCut(Context context) {
        // The two intents form a back stack. The gallery main activity starts in a cleared new
        // task with the search activity on top, so Back from search lands in the gallery.
        Intent searchMainIntent = new Intent("android.intent.action.MAIN").setClassName(context.getPackageName(), SHORTCUT_GALLERYMAIN);
        searchMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent mapViewIntent = new Intent("android.intent.action.VIEW").setClassName(context.getPackageName(), SEARCH_MAIN);
        Intent[] intent = new Intent[]{searchMainIntent, mapViewIntent};
        return new ShortcutInfo.Builder(context, SHORTCUT_ID_SEARCH).setShortLabel(context.getResources().getString(R.string.album_quick_action_search)).setLongLabel(context.getResources().getString(R.string.album_quick_action_search)).setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_search)).setIntents(intent).setRank(SEARCH_RANK).build();
    }
}
