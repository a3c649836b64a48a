/*
 * Stand-in for a third-party document scanner SDK (com.intsig.scanner), a native engine that finds
 * a document's border in a photo and straightens it. The engine is not rebuilt, and the SDK only
 * runs for an app key that its vendor has issued: this app has none, so the stand-in always
 * refuses the key and the gallery uses its own fallback (centre rectangle, untouched bitmap).
 */

package com.intsig.scanner;

import android.content.Context;

/**
 * The scanner engine. No instance is ever made: the constructor refuses every app key.
 */
public class ScannerSDK {
    public ScannerSDK(Context context, String appKey) throws IllegalAppException {
        throw new IllegalAppException("app key not accepted: " + appKey);
    }

    public int initThreadContext() {
        throw new IllegalStateException("no scanner engine");
    }

    public int decodeImageData(byte[] data, int format) {
        throw new IllegalStateException("no scanner engine");
    }

    public int T(String imagePath) {
        throw new IllegalStateException("no scanner engine");
    }

    public int[] m(int threadContext, int image) {
        throw new IllegalStateException("no scanner engine");
    }

    public boolean a(int threadContext, int image, int[] borderPoints) {
        throw new IllegalStateException("no scanner engine");
    }

    public byte[] n(int image, int quality) {
        throw new IllegalStateException("no scanner engine");
    }

    public void S(int image) {
        throw new IllegalStateException("no scanner engine");
    }

    public void R(int threadContext) {
        throw new IllegalStateException("no scanner engine");
    }

    /**
     * Thrown when the app key is not one that the vendor issued.
     */
    public static class IllegalAppException extends Exception {
        public IllegalAppException(String message) {
            super(message);
        }
    }
}
