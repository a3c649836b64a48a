/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.huawei.hvi.ability.component.log;

class JDKLogger$1 {
}
