/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.android.gallery3d.data;

 class GalleryMediaItem$1
 {
 }
