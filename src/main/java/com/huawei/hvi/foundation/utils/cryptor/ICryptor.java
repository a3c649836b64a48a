package com.huawei.hvi.foundation.utils.cryptor;

/**
 * 数据加解密工具类
 *
 */

public interface ICryptor {

    /**
     * 加密接口
     */
    interface IEncrypt {
        /**
         * 加密算法
         *
         * @param clearText 明文
         * @return 密文
         */
        String encrypt(String clearText);
    }

    /**
     * 解密接口
     */
    interface IDecrypt {
        /**
         * 解密算法
         *
         * @param cipherText 密文
         * @return 明文
         */
        String decrypt(String cipherText);
    }

    /**
     * AES128 算法的实现
     */
    interface IAES128 extends IDecrypt, IEncrypt {
    }

    /**
     * SHA256 算法的实现
     */
    interface ISHA256 extends IEncrypt {
    }


}
