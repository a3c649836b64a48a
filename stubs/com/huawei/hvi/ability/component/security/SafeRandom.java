/*
 * Stand-in for the hvi SDK's secure random helper (com.huawei.hvi.ability.component.security
 * .SafeRandom), on java.security.SecureRandom.
 */

package com.huawei.hvi.ability.component.security;

import java.security.SecureRandom;

/**
 * Random numbers and hex strings from a secure source.
 */
public final class SafeRandom {
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private SafeRandom() {
    }

    /**
     * A number from 0 (inclusive) to bound (exclusive).
     */
    public static int nextInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    public static int getRandom(int bound) {
        return nextInt(bound);
    }

    /**
     * length lower-case hex digits.
     */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            sb.append(HEX[RANDOM.nextInt(HEX.length)]);
        }
        return sb.toString();
    }
}
