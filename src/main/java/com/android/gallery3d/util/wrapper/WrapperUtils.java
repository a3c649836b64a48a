package com.android.gallery3d.util.wrapper;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

/**
 * Runs reflective calls on platform classes that may lack the member: a failure of the lookup or
 * call is logged and gives an empty result instead of an exception.
 */
public class WrapperUtils {
    private static final String TAG = LogTags.getAppTag("WrapperUtils");

    /**
     * A reflective call.
     *
     * @param <T> the result type
     */
    public interface ReflectCaller<T> {
        T run(Object[] arguments) throws IllegalArgumentException, InstantiationException,
                InvocationTargetException, IllegalAccessException, NoSuchMethodException,
                ClassNotFoundException, NoSuchFieldException;
    }

    /**
     * The call's result; empty when it returned null or failed.
     */
    public static Optional<Object> runCaller(ReflectCaller<?> caller, Object... arguments) {
        if (caller == null || arguments == null) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(caller.run(arguments));
        } catch (IllegalArgumentException | InstantiationException | InvocationTargetException
                | IllegalAccessException | NoSuchMethodException | ClassNotFoundException
                | NoSuchFieldException e) {
            GalleryLog.error(TAG, e.getClass().getSimpleName() + " " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Sets the object's field (declared on its class or a superclass); false when it can't.
     */
    public static boolean setField(Object target, String fieldName, Object value) {
        if (target == null) {
            return false;
        }
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, value);
                return true;
            } catch (NoSuchFieldException e) {
                GalleryLog.debug(TAG, "no field " + fieldName + " in " + cls.getSimpleName());
            } catch (IllegalAccessException | IllegalArgumentException e) {
                GalleryLog.error(TAG, "setField fail: " + e.getMessage());
                return false;
            }
        }
        return false;
    }
}
