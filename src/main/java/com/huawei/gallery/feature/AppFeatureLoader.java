/*
 * Creates a feature entry class by name through reflection and asks it for a feature
 * implementation. The result is an empty Optional if either name is null, the class cannot be
 * created, the object is not an IFeatureEntry, or the entry yields nothing. Callers such as
 * AutoBeautyPolicy use the result to decide whether a feature exists.
 */
package com.huawei.gallery.feature;

import android.content.Context;
import android.util.Log;

import com.huawei.gallery.util.commonutils.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

public final class AppFeatureLoader {
    public static final int SUCCESS = 0;
    static final String TAG = "AppFeatureLoader";

    private AppFeatureLoader() {

    }

    private static Optional<IFeatureEntry> loadFeatureEntry(String entryClazz) {
        try {
            // The class needs an accessible no-argument constructor. Every reflection failure, and
            // any other Exception, is logged by type and turned into an empty result rather than
            // thrown.
            Object instance = ReflectUtils.getClass(entryClazz).getDeclaredConstructor().newInstance();
            return ((instance instanceof IFeatureEntry)) ? Optional.of((IFeatureEntry) instance)
                    : Optional.empty();
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "loadFeatureEntry NoSuchMethodException");
            return Optional.empty();
        } catch (InstantiationException e) {
            Log.e(TAG, "loadFeatureEntry InstantiationException");
            return Optional.empty();
        } catch (IllegalAccessException e) {
            Log.e(TAG, "loadFeatureEntry IllegalAccessException");
            return Optional.empty();
        } catch (InvocationTargetException e) {
            Log.e(TAG, "loadFeatureEntry InvocationTargetException");
            return Optional.empty();
        } catch (Exception e) {
            Log.e(TAG, "loadFeatureEntry Exception");
            return Optional.empty();
        }
    }

    public static Optional<IFeature> loadFeature(String entryClazz, String clazz) {
        Log.i(TAG, "loadFeature entryClazz:" + entryClazz + " clazz:" + clazz);
        if (entryClazz == null || clazz == null) {
            return Optional.empty();
        }
        IFeatureEntry entry = loadFeatureEntry(entryClazz).orElse(null);
        // IFeatureEntry's default loadFeature returns empty, so only a subclass that overrides it
        // can supply a feature.
        Optional<IFeature> iFeature = entry != null ? entry.loadFeature(clazz) : Optional.empty();
        if (!iFeature.isPresent()) {
            Log.i(TAG, "loadFeature fail, iFeature is null");
        }
        return iFeature;
    }

    /**
     * Does no setup and always reports SUCCESS; the context is ignored.
     */
    public static int init(Context baseContext) {
        return SUCCESS;
    }
}
