/*
 * Turns one fixed custom string into a key. The string becomes the relative path of a placeholder
 * parameter filled with dummy values, and MediaLibraryKeyGenerator builds the key from it. The
 * parameter passed to make is ignored.
 */
package com.huawei.gallery.photoshare.kvdb;

import android.text.TextUtils;

public class CustomKeyConverter implements KeyGenerator {
    private final String mCustomKey;

    public CustomKeyConverter(String customKey) {
        mCustomKey = customKey;
    }

    @Override
    public String make(KvParameter param) {
        // A null or empty custom key yields an empty string rather than a key built from dummy
        // fields.
        if (TextUtils.isEmpty(mCustomKey)) {
            return "";
        }
        KvParameter newParam = new KvParameter.Builder()
                .withRelativePath(mCustomKey)
                .withFileName(KvConstants.DUMMY_FILE_NAME)
                .withFileSize(KvConstants.DUMMY_FILE_SIZE)
                .withRotation(KvConstants.DUMMY_ROTATION)
                .withWidth(KvConstants.DUMMY_SIZE)
                .withHeight(KvConstants.DUMMY_SIZE)
                .build();
        return new MediaLibraryKeyGenerator().make(newParam);
    }
}
