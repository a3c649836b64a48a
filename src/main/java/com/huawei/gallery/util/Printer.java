/*
 * Dumps every declared field of an object to the debug log, then logs a closing line with the
 * object's toString. A null title or object logs nothing.
 */
package com.huawei.gallery.util;

import android.util.Log;

import java.lang.reflect.Field;

public final class Printer {
    public static void printDataClass(String title, Object dataClassObj) {
        if (title == null || dataClassObj == null) {
            return;
        }
        Class<?> clazz = dataClassObj.getClass();
        Field[] fields = clazz.getDeclaredFields();
        Log.d("dataclass " + title, clazz.getSimpleName());
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                Log.d("dataclass ", "field: " + field.getName() + " = " + field.get(dataClassObj));
            }
        } catch (IllegalAccessException e) {
            Log.w("dataclass ", "get dataClassObj failed!");
        }
        Log.d("dataclass " + title, "finish " + clazz.getSimpleName() + ":" + dataClassObj);
    }
}
