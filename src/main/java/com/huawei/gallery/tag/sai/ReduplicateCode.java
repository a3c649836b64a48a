/*
 * Documented annotation, kept only in source, for constructors, methods and fields; it records a
 * line range string, a count and an array of classes, and all three must be supplied.
 */
package com.huawei.gallery.tag.sai;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.CONSTRUCTOR,ElementType.METHOD,ElementType.FIELD})
@Retention(RetentionPolicy.SOURCE)
public @interface ReduplicateCode {
    String lineRange();
    int count();
    Class<?>[] classes();
}
