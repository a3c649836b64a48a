/*
 * Opens pages of a tips app through a view intent whose URI is made of a fixed scheme and
 * authority, a path of index, detail or search, and optional query parameters, plus a type extra.
 * supportTips only checks that some activity resolves the index URI. jumpToTips also requires that
 * the tips package for the current region is installed and enabled, and returns silently
 * otherwise.
 */
package com.huawei.gallery.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class TipsJumpHelper {
    public static final String TIPS_FUN_NUM_P2P = "SF-10044586_f106";

    public static final int REPORTER_P2P_GUIDE_WELCOME = 54;

    public static final int REPORTER_P2P_GUIDE_ONLINE = 55;

    private static final String TAG = "TipsJumpHelper";

    private static final String TIPS_SCHEME = "hwtips";

    private static final String TIPS_AUTHORITY = "tips.page";

    private static final String TIPS_PATH_INDEX = "index";

    private static final String TIPS_PATH_DETAIL = "detail";

    private static final String TIPS_PATH_SEARCH = "search";

    private static final String TIPS_TYPE = "type";

    private static final String PARAMETER_FUN_NUM = "funNum";

    private static final String PARAMETER_SEARCH_WORD = "searchWord";

    private static final String TIPS_DOMESTIC_PACKAGE = "com.huawei.android.tips";

    private static final String TIPS_OVERSEA_PACKAGE = "com.huawei.tipsove";

    private static final int APP_INFO_FLAGS = 0;

    private TipsJumpHelper() {
    }

    public static void jumpToTipsIndex(Context context, int type) {
        if (context == null) {
            return;
        }
        // An empty map means the index URI gets no query string.
        jumpToTips(context, TIPS_PATH_INDEX, new HashMap<>(0), type);
    }

    public static void jumpToTipsDetail(Context context, String funNum, int type) {
        if (context == null) {
            return;
        }

        Map<String, String> params = new HashMap<>(0);
        params.put(PARAMETER_FUN_NUM, funNum);
        jumpToTips(context, TIPS_PATH_DETAIL, params, type);
    }

    public static void jumpToTipsSearch(Context context, String searchWord, int type) {
        if (context == null) {
            return;
        }

        Map<String, String> params = new HashMap<>(0);
        params.put(PARAMETER_SEARCH_WORD, searchWord);
        jumpToTips(context, TIPS_PATH_SEARCH, params, type);
    }

    /**
     * Any activity that handles the index URI counts, whatever its package; a null context gives
     * false.
     */
    public static boolean supportTips(Context context) {
        PackageManager pm =
                Optional.ofNullable(context).map(ctx -> ctx.getPackageManager()).orElse(null);
        if (pm == null) {
            return false;
        }
        Uri uri = new Uri.Builder().scheme(TIPS_SCHEME).authority(TIPS_AUTHORITY)
                .path(TIPS_PATH_INDEX).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        return !activities.isEmpty();
    }

    /**
     * Returns without launching when the context is null, the package is not found, or the app is
     * disabled.
     */
    private static void jumpToTips(Context context, String path, Map<String, String> params,
            int type) {
        PackageManager pm =
                Optional.ofNullable(context).map(ctx -> ctx.getPackageManager()).orElse(null);
        if (pm == null) {
            return;
        }
        try {
            ApplicationInfo applicationInfo =
                    pm.getApplicationInfo(getTipsPackageName(), APP_INFO_FLAGS);
            if (applicationInfo == null) {
                return;
            }
            if (!applicationInfo.enabled) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            GalleryLog.debug(TAG, "jumpToTips NameNotFoundException");
            return;
        }
        Uri.Builder builder =
                new Uri.Builder().scheme(TIPS_SCHEME).authority(TIPS_AUTHORITY).path(path);
        // Parameters are added in HashMap iteration order; each public caller passes at most one.
        if (!params.isEmpty()) {
            params.forEach((key, value) -> builder.appendQueryParameter(key, value));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        // NEW_TASK lets a non-Activity context start the page, and CLEAR_TASK makes the target
        // task start cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(TIPS_TYPE, type);
        GalleryUtils.startActivityCatchSecurityEx(context, intent);
    }

    /**
     * The region flag decides which of the two tips packages must be installed.
     */
    private static String getTipsPackageName() {
        return GalleryUtils.IS_CHINESE_VERSION ? TIPS_DOMESTIC_PACKAGE : TIPS_OVERSEA_PACKAGE;
    }
}
