package com.huawei.gallery.feature.distributeshare;

import android.graphics.Bitmap;

/**
 * IAuthManager
 */
public interface IAuthManager {
    /**
     * pause
     */
    void pause();

    /**
     * resume
     *
     */
    void resume();

    /**
     * setAuthListener
     *
     * @param listener listener
     */
    void setAuthListener(AuthListener listener);

    /**
     * sendGrantMessage
     *
     * @param deviceId deviceId
     * @return AuthResult
     */
    AuthResult sendGrantMessage(String deviceId);

    /**
     * makeBarCode
     *
     * @param content content
     * @return bitmap
     */
    Bitmap makeBarCode(String content);

    /**
     * AuthResult
     */
    public static enum AuthResult {
        /**
         * success
         */
        SUCCESS,
        /**
         * not_in_group
         */
        NOT_IN_GROUP,

        /**
         * network_error
         */
        NETWORK_ERROR,

        /**
         * no_call_back
         */
        NO_CALL_BACK,

        /**
         * message_check_failed
         */
        MESSAGE_CHECK_FAILED;
    }

    /**
     * Reports only pass or fail for each device id. The detailed failure reason is available only
     * from the AuthResult returned by sendGrantMessage.
     */
    public static interface AuthListener {
        void onAuthResult(String deviceId, boolean success);
    }
}
