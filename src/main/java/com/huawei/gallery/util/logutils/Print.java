package com.huawei.gallery.util.logutils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解标识当前属性需要打印日志
 */
@Documented
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Print {

    /**
     * 当字段的打印内容是一个 object时，可以通过该方法获取实际的string
     */
    String valueMethod() default "toString()";
}
