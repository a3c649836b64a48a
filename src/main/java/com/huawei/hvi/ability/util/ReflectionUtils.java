/*
 * Looks up classes, methods and fields by name and calls them, turning lookup and call failures
 * into null results with a warning log. The name-based overloads chain the lookups: getClass feeds
 * getMethod or getDeclaredMethod, which feeds invoke. A null at any step makes the next step
 * return null at once, so a chain never throws on a missing member.
 */
package com.huawei.hvi.ability.util;

import com.huawei.hvi.ability.component.log.Logger;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection that returns null instead of throwing, for classes that may be missing on a device.
 */
public final class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    private ReflectionUtils() {
    }

    /**
     * Class.forName also initialises the class.
     */
    public static Class<?> getClass(String className) {
        if (className == null) {
            return null;
        }
        try {
            // LinkageError is caught as well, so a class that fails to link or initialise returns
            // null just like a missing one.
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            Logger.w(TAG, "class not found: " + className);
            return null;
        }
    }

    /**
     * getMethod finds only public methods, including inherited ones, and matches the parameter
     * types exactly.
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        if (clazz == null || name == null) {
            return null;
        }
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException | SecurityException e) {
            Logger.w(TAG, "method not found: " + name);
            return null;
        }
    }

    /**
     * getDeclaredMethod finds methods of any access, but only those declared on this exact class,
     * not on its superclasses.
     */
    public static Method getDeclaredMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        if (clazz == null || name == null) {
            return null;
        }
        try {
            return clazz.getDeclaredMethod(name, parameterTypes);
        } catch (NoSuchMethodException | SecurityException e) {
            Logger.w(TAG, "declared method not found: " + name);
            return null;
        }
    }

    /**
     * A class name that cannot be loaded gives null from getClass, which the overload above turns
     * into null at once.
     */
    public static Method getDeclaredMethod(String className, String name, Class<?>[] parameterTypes) {
        return getDeclaredMethod(getClass(className), name, parameterTypes);
    }

    /**
     * Null is ignored, so the result of a failed lookup can be passed straight in.
     */
    public static void setAccessible(AccessibleObject object, boolean flag) {
        if (object != null) {
            object.setAccessible(flag);
        }
    }

    /**
     * The method's result, or null when the method is null or the call fails.
     */
    public static Object invoke(Method method, Object receiver, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            // A null receiver works only for static methods. An exception thrown by the method
            // itself arrives wrapped in InvocationTargetException and is logged, not rethrown.
            return method.invoke(receiver, args);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Logger.w(TAG, "invoke " + method.getName() + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Calls a static method of the named class.
     */
    public static Object invoke(String className, String methodName, Class<?>[] parameterTypes, Object... args) {
        // The lookup uses getMethod, so the static method must be public; the receiver is null.
        return invoke(getMethod(getClass(className), methodName, parameterTypes), null, args);
    }

    /**
     * The field's value as the given type, or null when it is missing or of another type.
     */
    public static <T> T getFieldValue(Class<?> clazz, String fieldName, Object receiver, Class<T> type) {
        if (clazz == null || fieldName == null) {
            return null;
        }
        try {
            // getField sees only public fields, inherited ones included. Pass a null receiver for
            // a static field.
            Field field = clazz.getField(fieldName);
            return CastUtils.cast(field.get(receiver), type);
        } catch (NoSuchFieldException | IllegalAccessException | SecurityException e) {
            Logger.w(TAG, "field not readable: " + fieldName);
            return null;
        }
    }

    /**
     * Both the primitive void and the boxed Void count as void.
     */
    public static boolean isVoidMethod(Method method) {
        return method != null && (method.getReturnType() == void.class || method.getReturnType() == Void.class);
    }

    /**
     * What an unset value of the type is: 0, false or null.
     */
    public static Object getDefaultValue(Class<?> type) {
        // Reference types and void have no primitive default and give null.
        if (type == null || !type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return (char) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        // Only double is left at this point, because the checks above cover every other primitive
        // type.
        return 0d;
    }
}
