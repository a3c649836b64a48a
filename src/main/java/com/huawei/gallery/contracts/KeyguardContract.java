/*
 * String keys for picking a keyguard photo and for a bucket id.
 */
package com.huawei.gallery.contracts;

public final class KeyguardContract {
    public static final String KEY_PICK = "key-pick-keyguard-photo";
    public static final String KEY_BUCKET_ID = "key-bucket-id";
}
