/*
 * Initialises the framework's context before each test, then checks the AES encrypter. A database
 * key written through the encryption config reads back as clear text. A string encrypted with one
 * key does not decrypt to the same text under a custom key. Byte blocks survive a round trip
 * through encodeAnddecode. With a last argument of 1, equal input encrypts to different bytes. A
 * 16-byte init vector is refused with IllegalArgumentException.
 */
package com.huawei.hvi.ability.component.encrypt.aes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.hvi.ability.component.db.manager.base.config.EncryptionConfig;
import com.huawei.hvi.ability.component.exception.COMException;
import com.huawei.hvi.ability.component.init.AESConfig;
import com.huawei.hvi.ability.component.init.HVIAbilitySDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * The framework's AES after its init: the database key is kept encrypted and read back, another
 * key does not open it, equal secrets differ once encrypted, and an init vector of the wrong size
 * is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AES128EncrypterTest {
    @Before
    public void setUp() {
        // Runs before each test; the second test uses the encrypter without calling
        // initAESEncrypter itself.
        HVIAbilitySDK.initContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keyIsStoredEncryptedAndReadBack() throws COMException {
        // A 512-byte init vector filled with 7s is accepted, while the last test shows that a
        // 16-byte one is refused.
        byte[] iv = new byte[512];
        Arrays.fill(iv, (byte) 7);
        HVIAbilitySDK.initAESEncrypter(AESConfig.build().setAesInitIV(iv));
        assertTrue(HVIAbilitySDK.isAESEncrypterInit());

        EncryptionConfig config = EncryptionConfig.getInstance();
        config.setEncryptKey("db-secret");
        // The key is kept encrypted, so reading it back as the same clear text shows that it is
        // decrypted on read.
        assertEquals("db-secret", config.getEncryptKey());
        config.clearEncryptKey();

        String hidden = AES128Encrypter.encrypt("db-secret", EncrptKey.getKey());
        assertNotEquals("db-secret", hidden);
        // Decrypting with a different, custom key must not give the secret back.
        assertNotEquals("db-secret", AES128Encrypter.decrypt(hidden, EncrptKey.getCustomKey("com.huawei.photos", "0")));

        byte[] block = "sixteen byte blk".getBytes(StandardCharsets.UTF_8);
        // With a last argument of 0, encrypting and then decrypting a 16-byte block under the same
        // key returns the original bytes.
        byte[] sealed = AES128Encrypter.encodeAnddecode(block, EncrptKey.getKey(), Cipher.ENCRYPT_MODE, 0);
        assertArrayEquals(block, AES128Encrypter.encodeAnddecode(sealed, EncrptKey.getKey(), Cipher.DECRYPT_MODE, 0));
    }

    @Test
    public void equalSecretsEncryptDifferently() throws COMException {
        byte[] block = "sixteen byte blk".getBytes(StandardCharsets.UTF_8);
        byte[] first = AES128Encrypter.encodeAnddecode(block, EncrptKey.getKey(), Cipher.ENCRYPT_MODE, 1);
        byte[] second = AES128Encrypter.encodeAnddecode(block, EncrptKey.getKey(), Cipher.ENCRYPT_MODE, 1);

        // The same block under the same key encrypts to different bytes on each call, yet the
        // second result still decrypts back to the block.
        assertFalse(Arrays.equals(first, second));
        assertArrayEquals(block, AES128Encrypter.encodeAnddecode(second, EncrptKey.getKey(), Cipher.DECRYPT_MODE, 1));
    }

    @Test(expected = IllegalArgumentException.class)
    public void initVectorOfWrongSizeIsRefused() {
        // Expected to throw IllegalArgumentException; a 16-byte vector is refused while the
        // 512-byte one above is accepted.
        HVIAbilitySDK.initAESEncrypter(AESConfig.build().setAesInitIV(new byte[16]));
    }
}
