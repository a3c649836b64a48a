/*
 * Reports whether a field name is tag_type or tag_name.
 */
package com.huawei.gallery.search.util;

public class FieldUtil {

    public static boolean isSearchTagField(String field) {
        return "tag_type".equals(field) || "tag_name".equals(field);
    }
}
