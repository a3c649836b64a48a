/*
 * Static front for hashing and AES encryption that hands each call to implementations installed
 * through init; init must run first, because every nested method throws a RuntimeException while
 * its implementation field is still null.
 */
package com.huawei.hvi.foundation.utils.cryptor;

/**
 * 数据加解密工具类
 *
 */
public final class Cryptor {
    /**
     * Shared by every caller; stays null until init supplies a value, so passing null to init
     * keeps the calls failing.
     */
    private static ICryptor.ISHA256 sha256Impl = null;

    private static ICryptor.IAES128 aes128Impl = null;

    private Cryptor() {
    }

    /**
     * 初始化
     *
     * @param aes128 AES128接口
     * @param sha256 SHA256接口
     */
    public static void init(ICryptor.IAES128 aes128, ICryptor.ISHA256 sha256) {
        // A later init call replaces both implementations for all subsequent calls.
        aes128Impl = aes128;
        sha256Impl = sha256;
    }

    /**
     * SHA256 加密算法
     *
     */
    public static class SHA256 {
        /**
         * 加密算法
         *
         * @param clearText 明文
         * @return 密文
         */
        public static String encrypt(String clearText) {
            // The check runs on every call, so a missing init shows up at the first use rather
            // than at startup.
            if (sha256Impl == null) {
                throw new RuntimeException("Cryptor ERROR: Can't invoke SHA256 encrypt before Cryptor.init");
            }
            return sha256Impl.encrypt(clearText);
        }
    }

    /**
     * AES128算法
     *
     */
    public static class AES128 {
        /**
         * 加密算法
         *
         * @param clearText 明文
         * @return 密文
         */
        public static String encrypt(String clearText) {
            if (aes128Impl == null) {
                throw new RuntimeException("Cryptor ERROR: Can't invoke AES128 encrypt before Cryptor.init");
            }
            return aes128Impl.encrypt(clearText);
        }

        /**
         * 解密算法
         *
         * @param cipherText 密文
         * @return 明文
         */
        public static String decrypt(String cipherText) {
            if (aes128Impl == null) {
                throw new RuntimeException("Cryptor ERROR: Can't invoke AES128 decrypt before Cryptor.init");
            }

            return aes128Impl.decrypt(cipherText);
        }
    }

}
