/*
 * Holds the string keys and identifiers that AiResultBean and RecognizeDbUtil use to read and
 * write the AI result JSON; the private constructor prevents instances.
 */
package com.huawei.hitouch.database;

public class AiConstants {
    public static final String JSON_OBJECT_HEAD = "aiResult";
    public static final String DETECT_TYPE = "detectType";
    public static final String DETECT_RESULT = "detectResult";
    public static final String IS_CLOSED = "isClosed";
    public static final String MODE_VERSION = "modeVersion";
    public static final String TEXT_DETECT_TYPE = "text";
    public static final int VERSION_DEFAULT = -1;
    public static final String HITOUCH = "hitouch";
    public static final String HIVISION = "hivision";
    public static final String HITOUCH_PACKAGE_NAME = "com.huawei.hitouch";

    private AiConstants() {
    }
}
