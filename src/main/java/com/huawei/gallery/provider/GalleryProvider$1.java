/*
 * Empty package-private class that declares no fields, methods or behavior.
 */
package com.huawei.gallery.provider;

class GalleryProvider$1 {}
