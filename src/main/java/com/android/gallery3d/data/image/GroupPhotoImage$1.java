/*
 * Empty package-private class that declares no fields or methods.
 */
package com.android.gallery3d.data.image;

class GroupPhotoImage$1 {}
