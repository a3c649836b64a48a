/*
 * Static facade whose methods each return the byte array from the matching KeyHelper method,
 * passing arguments through unchanged. The private constructor prevents instances.
 */
package com.huawei.hvi.ability.component.encrypt.aes;

import unnamed.KeyHelper;

public final class EncrptKey {
    private EncrptKey() {
    }

    public static byte[] getKey() {
        return KeyHelper.getKey();
    }

    public static byte[] getCustomKey(final String packageName, final String userSN) {
        return KeyHelper.getCustomKey(packageName, userSN);
    }

    public static byte[] getKey(final int firstType, final String packageName, final int secondType,
            final String userSN) {
        return KeyHelper.getKey(firstType, packageName, secondType, userSN);
    }

}
