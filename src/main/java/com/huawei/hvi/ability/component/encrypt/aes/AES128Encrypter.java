package com.huawei.hvi.ability.component.encrypt.aes;

import com.huawei.hvi.ability.component.exception.COMException;

import unnamed.AesHelper;

/**
 * AES工具类
 */
public final class AES128Encrypter {
    /**
     * Private constructor: only the static methods are meant to be used, so this class is never
     * instantiated.
     */
    private AES128Encrypter() {
    }

    /**
     * 初始化AES Key
     *
     * @param convertKey 转换key
     */
    public static void init(final byte[] convertKey) {
        // Every method here delegates to AesHelper with its arguments unchanged; no checks are
        // added.
        AesHelper.init(convertKey);
    }
    
    /**
     * 用AES算法结合密钥解密字符串
     *
     * @param hex 待解密的字符串
     * @param convertKey 转换key
     * @return 解密后的字符串
     */
    public static String decrypt(final String hex, final byte[] convertKey) {
        return AesHelper.decrypt(hex, convertKey);
    }
    
    /**
     * 用AES算法结合密钥加密字符串
     *
     * @param srcStr 原字符串
     * @param convertKey 转换key
     * @return 加密后的字符串
     */
    public static String encrypt(final String srcStr, final byte[] convertKey) {
        return AesHelper.encrypt(srcStr, convertKey);
    }

    /**
     * 加解密
     *
     * @param srcBytes 待加解密的数据
     * @param convertKey 转换key
     * @param mode 加/解密模式
     * @param padingType padingType
     * @return 处理后的数据
     * @throws COMException 自定义异常
     */
    public static byte[] encodeAnddecode(final byte[] srcBytes, final byte[] convertKey, final int mode,
        int padingType)
        throws COMException {
        // One entry point covers both directions: mode picks encrypt or decrypt, padingType is
        // passed through unchanged, and failures surface as COMException.
        return AesHelper.encodeAnddecode(srcBytes, convertKey, mode, padingType);
    }
    
}
