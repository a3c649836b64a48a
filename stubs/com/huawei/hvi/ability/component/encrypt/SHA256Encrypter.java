/*
 * Stand-in for the hvi SDK's SHA-256 helper (com.huawei.hvi.ability.component.encrypt
 * .SHA256Encrypter), on java.security.MessageDigest.
 */

package com.huawei.hvi.ability.component.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes text with SHA-256.
 */
public final class SHA256Encrypter {
    private static final SHA256Encrypter INSTANCE = new SHA256Encrypter();

    private SHA256Encrypter() {
    }

    public static SHA256Encrypter getInstance() {
        return INSTANCE;
    }

    /**
     * Lower-case hex of the hash; "" for null text.
     */
    public String encrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
