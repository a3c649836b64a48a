/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.huawei.uikit.tv.hwrecyclerview.widget;

class RecyclerViewPlaceholder {
}
