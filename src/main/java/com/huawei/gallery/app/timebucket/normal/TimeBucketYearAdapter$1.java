package com.huawei.gallery.app.timebucket.normal;

/**
 * Declares no fields or methods.
 */
class TimeBucketYearAdapter$1 {
}
