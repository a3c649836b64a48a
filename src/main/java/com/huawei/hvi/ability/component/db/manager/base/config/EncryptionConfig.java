package com.huawei.hvi.ability.component.db.manager.base.config;

import com.huawei.hvi.ability.component.encrypt.aes.AES128Encrypter;
import com.huawei.hvi.ability.component.encrypt.aes.EncrptKey;
import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.StringUtils;

/**
 * database encryption config
 */
@Deprecated
public final class EncryptionConfig {
    private static final String TAG = "EncryptionConfig";

    private static final EncryptionConfig INSTANCE = new EncryptionConfig();

    /**
     * Stays false until setEncrypted is called. It is not linked to ConfigMgr.isEncrypted.
     */
    private boolean isEncrypted = false;

    /**
     * Holds the key only in its AES-encrypted form. Null or empty means no key has been set.
     */
    private String encryptKey;

    private EncryptionConfig() {
    }

    /**
     * Get the instance of encryptionConfig
     *
     * @return Current instance of EncryptionConfig.
     */
    public static EncryptionConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Get database is encrypted or not.
     *
     * @return ture,encryption database,else,not encryption database.
     */
    public boolean isEncrypted() {
        return isEncrypted;
    }

    /**
     * Set database encrypted or not.
     *
     * @param isEncrypted true,encrypted db,else,un encrypted db.
     */
    public void setEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    /**
     * get encryption key,and if encryption key is null,use default encryption key.
     *
     * @return encryption key
     */
    public String getEncryptKey() {
        /* If no encryption key was set,we use default encryption key*/
        if (StringUtils.isEmpty(encryptKey)) {
            // With no key set, the built-in EncrptKey bytes are returned as a hex string, so
            // callers still get a key.
            Logger.w(TAG, "getEncryptKey,encryptKey is null.");
            byte[] defaultKey = EncrptKey.getKey();
            return StringUtils.bytesToHexString(defaultKey);
        } else {
            Logger.i(TAG, "getEncryptKey");
            // Decrypts the stored value back to the plain key given to setEncryptKey.
            return AES128Encrypter.decrypt(encryptKey, EncrptKey.getKey());
        }
    }

    /**
     * Set current encryption key.
     *
     * @param key
     */
    public void setEncryptKey(String key) {
        // A null or empty key is ignored and any earlier key stays. Use clearEncryptKey to fall
        // back to the built-in key.
        if (StringUtils.isEmpty(key)) {
            Logger.w(TAG, "setEncryptKey,key is null");
            return;
        }
        Logger.i(TAG, "setEncryptKey");
        encryptKey = AES128Encrypter.encrypt(key, EncrptKey.getKey());
    }

    /**
     * clear encryption key.
     */
    public void clearEncryptKey() {
        encryptKey = null;
    }

}
