package unnamed;

import com.huawei.hvi.ability.component.exception.COMException;
import com.huawei.hvi.ability.component.log.Logger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 for the framework's stored secrets. encrypt and decrypt use CBC with a random IV that
 * leads the hex output; encodeAnddecode does the same with bytes.
 */
public final class AesHelper {
    private static final String TAG = "AesHelper";

    private static final int KEY_LENGTH = 16;

    private static volatile byte[] material = new byte[0];

    private AesHelper() {
    }

    /**
     * Keeps the material that keys are derived from.
     */
    public static void init(byte[] initMaterial) {
        material = initMaterial == null ? new byte[0] : initMaterial.clone();
    }

    static byte[] getMaterial() {
        return material;
    }

    /**
     * Hex of IV and cipher text; null on failure.
     */
    public static String encrypt(String src, byte[] key) {
        if (src == null) {
            return null;
        }
        try {
            byte[] iv = new byte[KEY_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(src.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
            return toHex(all);
        } catch (GeneralSecurityException e) {
            Logger.e(TAG, "encrypt failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The text encrypt produced the hex from; null when it does not decrypt.
     */
    public static String decrypt(String hex, byte[] key) {
        byte[] all = fromHex(hex);
        if (all == null || all.length <= KEY_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(all, 0, KEY_LENGTH));
            return new String(cipher.doFinal(all, KEY_LENGTH, all.length - KEY_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            Logger.e(TAG, "decrypt failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Encrypts (mode Cipher.ENCRYPT_MODE) with a random IV that leads the output, or decrypts
     * (Cipher.DECRYPT_MODE) such output; padding type 0 pads with PKCS5, any other type expects
     * whole blocks.
     */
    public static byte[] encodeAnddecode(byte[] src, byte[] key, int mode, int paddingType) throws COMException {
        try {
            Cipher cipher = Cipher.getInstance(paddingType == 0 ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding");
            if (mode == Cipher.DECRYPT_MODE) {
                cipher.init(mode, keySpec(key), new IvParameterSpec(src, 0, KEY_LENGTH));
                return cipher.doFinal(src, KEY_LENGTH, src.length - KEY_LENGTH);
            }
            byte[] iv = new byte[KEY_LENGTH];
            new SecureRandom().nextBytes(iv);
            cipher.init(mode, keySpec(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(src);
            byte[] all = Arrays.copyOf(iv, KEY_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, all, KEY_LENGTH, encrypted.length);
            return all;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new COMException("aes failed", e);
        }
    }

    /**
     * A 16-byte key as is; any other key is hashed down to 16 bytes.
     */
    private static SecretKeySpec keySpec(byte[] key) throws GeneralSecurityException {
        byte[] raw = key != null && key.length == KEY_LENGTH ? key
            : Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key == null ? new byte[0] : key), KEY_LENGTH);
        return new SecretKeySpec(raw, "AES");
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
