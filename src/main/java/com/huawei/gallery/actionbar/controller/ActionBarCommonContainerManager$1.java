/*
 * Declares an empty package-private class with no members.
 */
package com.huawei.gallery.actionbar.controller;

class ActionBarCommonContainerManager$1 {

}
