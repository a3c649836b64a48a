package com.huawei.gallery.app;

/**
 * Marks an activity whose window shows the photo browser's rendered surface directly; such an
 * activity draws no window background of its own.
 */
public interface GLHost {
}
