/*
 * Reflection helpers that look up a class by name, instantiate a drawable class by name through
 * WrapperUtils.runCaller, and read a named field from an object. Lookup and field-read failures
 * are logged and turned into null instead of being thrown. The field read runs as a privileged
 * action through AccessController.
 */
package com.huawei.gallery.util;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.WrapperUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public final class ReflectUtils {
    private static final String TAG = LogTags.getAppTag("ReflectUtils");

    public static Class getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            GalleryLog.d(TAG, "ClassNotFoundException");
        } catch (Throwable th) {
            GalleryLog.d(TAG, "ClassNotFoundException: " + className + ", because of "
                    + th.getMessage());
        }
        return null;
    }

    public static Object getHwGradientBackground() {
        return WrapperUtils.runCaller(new WrapperUtils.ReflectCaller() {
            @Override
            public Object run(Object[] args) throws IllegalArgumentException,
                    InstantiationException, InvocationTargetException, IllegalAccessException,
                    NoSuchMethodException, ClassNotFoundException, NoSuchFieldException {
                // newInstance needs an accessible no-argument constructor. Its checked exceptions
                // are declared on run, so they propagate to runCaller.
                return Class.forName("huawei.android.graphics.drawable.HwAnimatedGradientDrawable")
                        .newInstance();
            }
        });
    }

    public static Object getFieldValue(Object object, String field) {
        try {
            return AccessController.doPrivileged(new GetObjectValueAction(object, field));
        } catch (PrivilegedActionException e) {
            GalleryLog.e(TAG, "find fieldvalue got PrivilegedActionException.");
            return null;
        } catch (Exception exception) {
            GalleryLog.e(TAG, "find fieldvalue got exception.");
            return null;
        }
    }

    private static class GetObjectValueAction implements PrivilegedExceptionAction<Object> {
        private String mFieldName;
        private Object mObj;

        GetObjectValueAction(Object obj, String fieldName) {
            this.mObj = obj;
            this.mFieldName = fieldName;
        }

        @Override
        public Object run() throws Exception {
            // Only fields declared by the object's exact runtime class are found; a field declared
            // in a superclass gives NoSuchFieldException.
            Field field = this.mObj.getClass().getDeclaredField(this.mFieldName);
            field.setAccessible(true);
            return field.get(this.mObj);
        }
    }
}
