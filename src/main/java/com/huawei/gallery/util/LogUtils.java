/*
 * Builds a one-line text description of an object from only those fields marked with the Print
 * annotation. parseObj walks the fields reflectively. For each marked field, getFieldValue calls
 * the no-argument method named by the annotation's valueMethod on the field's value, falling back
 * to the value itself. Output has the form "Name {  a:1 b:null } ".
 */
package com.huawei.gallery.util;

import com.huawei.gallery.util.logutils.Print;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class LogUtils {
    public static String parseObj(Object obj) {
        if (obj == null) {
            return "null";
        }

        Class<?> clazz = obj.getClass();
        StringBuilder sb = new StringBuilder(clazz.getSimpleName());
        sb.append(" { ");
        // getDeclaredFields covers only the object's own class, so annotated fields inherited from
        // a superclass are left out.
        for (Field f : clazz.getDeclaredFields()) {
            Print print = f.getAnnotation(Print.class);
            if (print == null) {
                continue;
            }
            sb.append(" ").append(f.getName()).append(":");

            boolean isStatic = Modifier.isStatic(f.getModifiers());
            try {
                f.setAccessible(true);
                // Static fields are read with a null receiver, as reflection allows for them.
                sb.append(getFieldValue(f.get(isStatic ? null : obj), print.valueMethod()));
            } catch (IllegalAccessException e) {
                sb.append("FieldError:").append(e);
            }
        }
        sb.append(" } ");

        return sb.toString();
    }

    private static Object getFieldValue(Object fieldValue, String methodName) {
        Object result;
        if (fieldValue == null) {
            result = "null";
        } else {
            Class<?> clazz = fieldValue.getClass();
            try {
                Method m = clazz.getMethod(methodName, (Class<?>[]) null);
                result = m.invoke(fieldValue);
            } catch (IllegalAccessException | NoSuchMethodException
                    | InvocationTargetException e) {
                // fall back to the raw field value when the value method can't be called
                result = fieldValue;
            }
        }
        return result;
    }
}
