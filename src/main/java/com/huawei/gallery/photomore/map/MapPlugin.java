/*
 * Declares MapPlugin as an empty interface without any methods.
 */
package com.huawei.gallery.photomore.map;

public interface MapPlugin {}
