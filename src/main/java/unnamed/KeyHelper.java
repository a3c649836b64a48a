package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Derives 16-byte keys from the AES init material, alone or together with a package name, user
 * serial and key types, so each combination has its own key.
 */
public final class KeyHelper {
    private static final int KEY_LENGTH = 16;

    private KeyHelper() {
    }

    public static byte[] getKey() {
        return derive("");
    }

    public static byte[] getCustomKey(String packageName, String userSN) {
        return derive(packageName + "|" + userSN);
    }

    public static byte[] getKey(int firstType, String packageName, int secondType, String userSN) {
        return derive(firstType + "|" + packageName + "|" + secondType + "|" + userSN);
    }

    private static byte[] derive(String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(AesHelper.getMaterial());
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(digest.digest(), KEY_LENGTH);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 missing", e);
        }
    }
}
