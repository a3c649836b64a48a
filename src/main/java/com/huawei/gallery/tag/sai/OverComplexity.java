/*
 * Source-only annotation for constructors and methods that records a required complexity, plus a
 * processed flag, a statement count and a maximum depth that default to false, 1 and 1.
 */
package com.huawei.gallery.tag.sai;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface OverComplexity {
    int complexity();
    boolean processed() default false;
    int statements() default 1;
    int maxDepth() default 1;
}
