/*
 * Declares an empty package-private class with no members.
 */
package com.huawei.gallery.fresco;

class FrescoImageRequest$1 {
}
