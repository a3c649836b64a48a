/*
 * Holds the initialization vector bytes given to the AES encrypter, built by default from an
 * integer array resource of the app package. isValid accepts only an array of exactly 512 bytes.
 * Callers obtain an instance from build() and may replace the bytes through setAesInitIV before
 * the config is validated.
 */
package com.huawei.hvi.ability.component.init;

import com.huawei.hvi.ability.util.AppContext;
import com.huawei.hvi.foundation.utils.ResUtils;

public final class AESConfig {
    /**
     * AES初始向量长度
     */
    private static final int AES_INIT_IV_LENGTH = 512;

    private byte[] aesInitIV;

    private AESConfig() {
    }

    /**
     * 构建一个config实例
     *
     * @return 默认的config实例
     */
    public static AESConfig build() {
        AESConfig config = new AESConfig();
        config.aesInitIV = getDefAESInitIV();
        return config;
    }

    /**
     * 获取配置的AES初始向量
     *
     * @return 配置的AES初始向量
     */
    public byte[] getAesInitIV() {
        return aesInitIV;
    }

    /**
     * 设置AES初始向量
     *
     * @param aesInitIV AES初始向量
     * @return 配置实例
     */
    public AESConfig setAesInitIV(byte[] aesInitIV) {
        // The array is stored by reference, so later changes the caller makes to it show up in
        // this config.
        this.aesInitIV = aesInitIV;
        return this;
    }

    /**
     * 配置的参数是否合法
     *
     * @return true合法，false非法
     */
    public boolean isValid() {
        return aesInitIV != null && AES_INIT_IV_LENGTH == aesInitIV.length;
    }

    /**
     * 获取默认的AES初始向量
     *
     * @return 默认的AES初始向量
     */
    private static byte[] getDefAESInitIV() {
        byte[] aesInitIV = new byte[AES_INIT_IV_LENGTH];
        int[] intArray = ResUtils.getIntegerArray(
            ResUtils.getIdentifier("random", "array", AppContext.getContext().getPackageName()));
        // If the resource has fewer than 512 entries, the remaining bytes stay zero; entries
        // beyond 512 are ignored.
        int length = Math.min(AES_INIT_IV_LENGTH, intArray.length);
        for (int i = 0; i < length; i++) {
            // Each int is narrowed to its low 8 bits; for example 300 becomes 44.
            aesInitIV[i] = (byte) intArray[i];
        }
        return aesInitIV;
    }
}
