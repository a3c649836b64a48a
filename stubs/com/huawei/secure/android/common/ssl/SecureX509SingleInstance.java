/*
 * Stand-in for the secure SDK's shared trust manager (com.huawei.secure.android.common.ssl
 * .SecureX509SingleInstance).
 */

package com.huawei.secure.android.common.ssl;

import android.content.Context;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * One trust manager for the process.
 */
public final class SecureX509SingleInstance {
    private static volatile SecureX509TrustManager instance;

    private SecureX509SingleInstance() {
    }

    /**
     * The context is ignored here, unlike the SDK, which uses it to load the trust manager's
     * bundled certificates.
     */
    public static SecureX509TrustManager getInstance(Context context) throws CertificateException,
        NoSuchAlgorithmException, KeyStoreException, IOException {
        if (instance == null) {
            synchronized (SecureX509SingleInstance.class) {
                if (instance == null) {
                    instance = new SecureX509TrustManager();
                }
            }
        }
        return instance;
    }
}
