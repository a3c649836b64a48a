/*
 * Declares an empty package-private class with no members.
 */
package com.huawei.hvi.ability.component.combotask;

class BaseComboTask$1 {
}
