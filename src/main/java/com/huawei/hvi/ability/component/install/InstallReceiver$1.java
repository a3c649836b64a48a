/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.huawei.hvi.ability.component.install;

class InstallReceiver$1 {
}
