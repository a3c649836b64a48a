/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.huawei.gallery.app.cuvahdrtrans;

class CuvaHdrTransSdkCallback$1 {
}
