package com.huawei.gallery.util.commonutils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.wrapper.WrapperUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

/**
 * Util for reflect.
 *
 */
public final class ReflectUtils {
    private static final String TAG = LogTags.getAppTag(ReflectUtils.class.getSimpleName());

    private ReflectUtils() {
    }

    /**
     * Returns null instead of throwing when loading fails. Catching Throwable also covers linkage
     * and initializer errors, since forName initializes the class.
     */
    public static Class getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            GalleryLog.debug(TAG, "ClassNotFoundException");
        } catch (Throwable e) {
            GalleryLog.debug(TAG,
                    "ClassNotFoundException: " + className + ", because of " + e.getMessage());
        }

        return null;
    }

    /** Create a HwAnimatedGradientDrawable instance by reflection. */
    public static Object getHwGradientBackground() {
        return WrapperUtils.runCaller(new WrapperUtils.ReflectCaller() {
            @Override
            public Object run(Object[] params)
                    throws IllegalArgumentException, InstantiationException, InvocationTargetException,
                    IllegalAccessException, NoSuchMethodException, ClassNotFoundException,
                    NoSuchFieldException {
                // The class is looked up by name, so this compiles without it. newInstance needs
                // an accessible no-argument constructor.
                return Class.forName("huawei.android.graphics.drawable.HwAnimatedGradientDrawable").newInstance();
            }
        });
    }

    /**
     * Cast source object to the given class safely.
     *
     * @param source      object to cast.
     * @param clazz       target class
     * @param <T>         target type
     * @return the cast object, or Optional.empty() if it is not an instance of clazz
     */
    public static <T, F> Optional<T> castSafe(F source, Class<T> clazz) {
        if (source == null || clazz == null) {
            return Optional.empty();
        }

        // The runtime class is checked, so subclasses pass. Primitive targets never match:
        // castSafe(5, int.class) gives empty, since the source is an Integer.
        if (!clazz.isAssignableFrom(source.getClass())) {
            return Optional.empty();
        }

        // source is non-null here, so the result is always present.
        return Optional.ofNullable(clazz.cast(source));
    }
}
