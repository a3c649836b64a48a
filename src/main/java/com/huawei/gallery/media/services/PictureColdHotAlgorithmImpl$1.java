/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.huawei.gallery.media.services;

class PictureColdHotAlgorithmImpl$1 {
}
