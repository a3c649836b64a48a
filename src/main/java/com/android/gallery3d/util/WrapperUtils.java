/*
 * Runs reflective calls through a shared wrapper that turns reflection failures into a logged null
 * result. A caller builds a ReflectCaller, such as a StaticMethodCaller around a Method, and
 * passes it to runCaller with the arguments. runCaller checks its inputs and calls run. It then
 * returns what the call produced, or logs the exception type and message and returns null.
 */
package com.android.gallery3d.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WrapperUtils {

    private static final String TAG = LogTags.getAppTag("WrapperUtils");

    /**
     * @param caller    the reflective call to run
     * @param arguments the arguments passed to the call
     * @return the call result, or null if the call failed
     */
    public static Object runCaller(ReflectCaller caller, Object... arguments) {
        // An explicit null array is rejected here, but calling with no varargs gives an empty
        // array, which still reaches run.
        if (arguments == null) {
            return null;
        }
        if (caller == null) {
            return null;
        }
        // Stays null when run throws one of the caught exceptions; any other runtime exception is
        // not caught and reaches the caller.
        Object result = null;
        try {
            result = caller.run(arguments);
        } catch (IllegalArgumentException e) {
            GalleryLog.e(TAG, "IllegalArgumentException " + e.getMessage());
        } catch (InstantiationException e) {
            GalleryLog.e(TAG, "InstantiationException " + e.getMessage());
        } catch (InvocationTargetException e) {
            GalleryLog.e(TAG, "InvocationTargetException " + e.getMessage());
        } catch (IllegalAccessException e) {
            GalleryLog.e(TAG, "IllegalAccessException " + e.getMessage());
        } catch (NoSuchMethodException e) {
            GalleryLog.e(TAG, "NoSuchMethodException " + e.getMessage());
        } catch (ClassNotFoundException e) {
            GalleryLog.e(TAG, "ClassNotFoundException " + e.getMessage());
        } catch (NoSuchFieldException e) {
            GalleryLog.e(TAG, "NoSuchFieldException " + e.getMessage());
        }
        return result;
    }

    /**
     * Invokes a static method through reflection
     */
    public static class StaticMethodCaller implements ReflectCaller {

        private Method mStaticMethod = null;

        public StaticMethodCaller(Method method) {
            mStaticMethod = method;
        }

        @Override
        public Object run(Object[] arguments) throws IllegalArgumentException,
                InstantiationException, InvocationTargetException, IllegalAccessException,
                NoSuchMethodException, ClassNotFoundException, NoSuchFieldException {
            Object result = null;
            if (mStaticMethod != null) {
                // Method.invoke takes a null target for a static method. Only the first argument
                // is passed, so arguments must hold at least one element.
                result = mStaticMethod.invoke(null, arguments[0]);
            }
            return result;
        }
    }

    /**
     * A reflective call
     */
    public interface ReflectCaller {
        Object run(Object[] arguments) throws IllegalArgumentException, InstantiationException,
                InvocationTargetException, IllegalAccessException, NoSuchMethodException,
                ClassNotFoundException, NoSuchFieldException;
    }
}
