/*
 * Logs a debug dump of an object: a header with its class name, one line per field the class
 * itself declares, and a closing line with the object's string form. A null tag or null object
 * logs nothing. The first IllegalAccessException stops the field loop with a warning, but the
 * closing line is still logged.
 */
package com.huawei.gallery.view.config;

import android.util.Log;

import java.lang.reflect.Field;

public final class Printer {
    private static final String DATA_CLASS = "dataclass ";

    private Printer() {
    }

    public static void printDataClass(String tag, Object dataClassObj) {
        if (tag != null && dataClassObj != null) {
            Class<?> dataClassSpec = dataClassObj.getClass();
            Field[] fields = dataClassSpec.getDeclaredFields();
            Log.d(DATA_CLASS + tag, dataClassSpec.getSimpleName());
            try {
                for (Field field : fields) {
                    Log.d(DATA_CLASS, "field: " + field.getName() + " = " + field.get(dataClassObj));
                }
            } catch (IllegalAccessException e) {
                Log.w(DATA_CLASS, "get dataClassObj failed!");
            }
            Log.d(DATA_CLASS + tag, "finish " + dataClassSpec.getSimpleName() + ":" + dataClassObj);
        }
    }
}
