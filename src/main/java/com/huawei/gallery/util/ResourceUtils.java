/*
 * Caches drawables in process-wide static state. The two spinner textures are loaded once and kept
 * strongly. Other drawables sit in a map keyed by resource id that holds soft references, so the
 * collector may drop them, and getDrawable then reloads them from Resources. The map methods are
 * synchronized; the texture getters are not.
 */
package com.huawei.gallery.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ResourceUtils {
    private static final String TAG = LogTags.getAppTag("ResourceUtils");
    private static Drawable sInner;
    private static Drawable sOuter;
    private static Map<Integer, SoftReference<Drawable>> sDrawableCache =
            new HashMap<Integer, SoftReference<Drawable>>();

    public static Drawable getOuterTexture(Context context) {
        // Without a context, the cached texture is returned as is, which stays null until a call
        // with a context has loaded it.
        if (context == null) {
            return sOuter;
        }
        if (sOuter == null) {
            sOuter = context.getDrawable(R.drawable.spinner_76_outer_holo);
        }
        return sOuter;
    }

    public static Drawable getInnerTexture(Context context) {
        if (context == null) {
            return sInner;
        }
        if (sInner == null) {
            sInner = context.getDrawable(R.drawable.spinner_76_inner_holo);
        }
        return sInner;
    }

    public static synchronized boolean setDrawable(Drawable drawable, Integer id) {
        if (drawable == null) {
            return false;
        }
        // A null id is stored as a key as well, since HashMap accepts it, but getDrawable returns
        // null for a null id before any lookup.
        sDrawableCache.put(id, new SoftReference<Drawable>(drawable));
        return true;
    }

    public static synchronized Drawable getDrawable(Resources resource, Integer id) {
        if (resource == null || id == null) {
            return null;
        }
        SoftReference<Drawable> ref = sDrawableCache.get(id);
        if (ref != null) {
            Drawable cached = ref.get();
            GalleryLog.d(TAG, "cached drawable: " + cached);
            if (cached != null) {
                return cached;
            }
        }
        Drawable drawable = resource.getDrawable(id);
        sDrawableCache.put(id, new SoftReference<Drawable>(drawable));
        return drawable;
    }

    public static synchronized void clearDrawable() {
        sDrawableCache.clear();
    }

    public static String getString(Context context, int resId) {
        if (context == null) {
            return "";
        }
        return context.getResources().getString(resId);
    }
}
