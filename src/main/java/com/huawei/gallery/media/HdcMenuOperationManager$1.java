/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.huawei.gallery.media;

class HdcMenuOperationManager$1 {
}
