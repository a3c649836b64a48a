/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.huawei.huava.ui.playrv;

class PlayerRvView$1 {
}
