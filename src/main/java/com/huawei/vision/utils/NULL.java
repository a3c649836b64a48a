/*
 * Declares an empty public class with no members.
 */
package com.huawei.vision.utils;

public class NULL {
}
