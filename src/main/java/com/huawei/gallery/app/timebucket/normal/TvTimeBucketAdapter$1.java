/*
 * Declares an empty package-private class with no members.
 */
package com.huawei.gallery.app.timebucket.normal;

class TvTimeBucketAdapter$1 {
}
