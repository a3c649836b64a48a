package com.huawei.himovie.fastpreviewframe.abilityutils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * method/field/class reflector
 *
 */
public final class ReflectionUtils {
    /**
     * Log tag for every lookup failure in this class.
     */
    private static final String TAG = "ReflectionUtils";

    private static final String VOID_TYPE = "void";

    private ReflectionUtils() {
    }

    /**
     * get method
     *
     * @param className the class name
     * @param methodName the method name
     * @param parameterTypes the parameter type
     * @return the method object
     */
    public static Method getMethod(String className, String methodName, Class<?>... parameterTypes) {
        // A null or empty name returns null before any class is loaded.
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName)) {
            LoggerEx.w(TAG, "getMethod param className or methodname can not be null!");
            return null;
        }

        Method method = null;
        try {
            // Class.forName loads and initializes the class, so its static initializers run.
            // getMethod matches public methods only, inherited ones included. Any failure is
            // logged and yields null.
            method = Class.forName(className).getMethod(methodName, parameterTypes);
        } catch (ClassNotFoundException e) {
            LoggerEx.e(TAG, "getMethod:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            LoggerEx.e(TAG, "getMethod:" + e.getMessage());
        } catch (Exception e) {
            LoggerEx.e(TAG, "getMethod:" + e.getMessage());
        }
        return method;
    }

    /**
     * get method
     *
     * @param clz the class object
     * @param methodName the method name
     * @param parameterTypes the parameter type
     * @return the method object
     */
    public static Method getMethod(Class<?> clz, String methodName, Class<?>... parameterTypes) {
        // A null class or empty name returns null without a lookup.
        if (clz == null || TextUtils.isEmpty(methodName)) {
            LoggerEx.w(TAG, "getMethod param clz or methodname can not be null!");
            return null;
        }
        Method method = null;
        try {
            method = clz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            LoggerEx.e(TAG, "getMethod:" + e.getMessage());
        } catch (Exception e) {
            LoggerEx.e(TAG, "getMethod:" + e.getMessage());
        }
        return method;
    }

    /**
     * getDeclaredFieldImp
     *
     * @param klass the class object
     * @param fieldName the field name
     * @return return the Field object
     */
    private static Field getDeclaredFieldImp(Class<?> klass, String fieldName) {

        Field field = null;
        try {
            // Finds a field of any access declared on klass itself, not on its superclasses. The
            // field is not made accessible here.
            field = klass.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            LoggerEx.e(TAG, fieldName + e.getMessage());
        } catch (Exception e) {
            LoggerEx.e(TAG, "getDeclaredField" + e.getMessage());
        }
        return field;
    }

    /**
     * get declared field
     *
     * @param klass the class object
     * @param fieldName the field name
     * @return return the Field object
     */
    public static Field getDeclaredField(Class<?> klass, String fieldName) {
        if (klass == null || TextUtils.isEmpty(fieldName)) {
            LoggerEx.w(TAG, "getDeclaredField param klass or fieldName can not be null!");
            return null;
        }
        return getDeclaredFieldImp(klass, fieldName);
    }

    /**
     * invoke method
     *
     * @param method the method object
     * @param receiver the receiver
     * @param args the args
     * @return the Object object
     */
    public static Object invoke(Method method, Object receiver, Object... args) {
        if (method == null) {
            LoggerEx.w(TAG, "invoke param method can not be null!");
            return null;
        }
        Object result = null;
        try {
            // A null receiver works only for static methods. An instance method then throws, which
            // is caught and yields null. A void method also returns null, so null alone does not
            // mean the call failed.
            result = method.invoke(receiver, args);
        } catch (InvocationTargetException badException) {
            // The target exception is the one the invoked method itself threw, so it is logged
            // instead of the wrapper.
            LoggerEx.e(TAG, method + " invoke ", badException.getTargetException());
        } catch (IllegalArgumentException badException) {
            LoggerEx.e(TAG, method + ", IllegalArgumentException: " + badException.getMessage());
        } catch (Exception e) {
            LoggerEx.e(TAG, method + " invoke " + e.getMessage());
        }
        return result;
    }

    /**
     * get class
     *
     * @param className the class name
     * @return the class object
     */
    public static Class<?> getClass(String className) {
        // Lookup failures are logged by default.
        return getClass(className, false);
    }

    /**
     * get class
     *
     * @param className the class name
     * @param noClassDefErrorDump whether the error log on a failed lookup is suppressed
     * @return return the class object
     */
    public static Class<?> getClass(String className, boolean noClassDefErrorDump) {
        // A null name returns null without logging, even when logging is requested.
        if (className == null) {
            return null;
        }
        Class<?> classObject = null;
        try {
            classObject = Class.forName(className);
        } catch (ClassNotFoundException e) {
            if (!noClassDefErrorDump) {
                LoggerEx.e(TAG, "ClassNotFoundException：" + e.getMessage());
            }
        } catch (LinkageError e) {
            if (!noClassDefErrorDump) {
                LoggerEx.e(TAG, "an error occurs during linkage");
            }
        }
        return classObject;
    }
}
