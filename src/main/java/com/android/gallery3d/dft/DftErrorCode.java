package com.android.gallery3d.dft;

import android.text.TextUtils;

import com.huawei.gallery.util.File;

/**
 * Define DFT error code.
 *
 */
public class DftErrorCode {
    /**
     * For image DFT error type.
     */
    public static final int TYPE_IMAGE = 0;

    /**
     * For video DFT error type.
     */
    public static final int TYPE_VIDEO = 1;

    /**
     * For not find file error code.
     */
    public static final int CODE_IO_ERROR_FILE_NOT_FOUND = 1;

    /**
     * For zero bytes file error code.
     */
    public static final int CODE_IO_ERROR_ZERO_BYTE = 2;

    /**
     * For general io error code.
     */
    public static final int CODE_IO_ERROR_GENERAL = 3;

    /**
     * For unsupported codec error code.
     */
    public static final int CODE_CODEC_ERROR = 4;

    /**
     * For partial unsupported codec error code.
     */
    public static final int CODE_CODEC_APARTIAL = 5;

    /**
     * For unsupported file type.
     */
    public static final int CODE_UNSUPPORTED_TYPE = 6;

    /**
     * For unknown error.
     */
    public static final int CODE_UNKNOWN = 7;

    /**
     * Constants and static helpers only.
     */
    private DftErrorCode() {
    }

    /**
     * Map a decode state to a dft error code.
     *
     * @param state decode state.
     * @param info file path, checked when the state is 1.
     * @return dft error code.
     */
    public static int getErrorCode(int state, String info) {
        // Only states 1 to 4 have codes; any other state gives CODE_UNKNOWN.
        switch (state) {
        case 1:
            // Passing no exception means the result can only be not-found, zero-byte or general.
            return getErrorCode(info, null);
        case 2:
            return CODE_CODEC_ERROR;
        case 3:
            return CODE_CODEC_APARTIAL;
        case 4:
            return CODE_UNSUPPORTED_TYPE;
        default:
            return CODE_UNKNOWN;
        }
    }

    /**
     * Check the file and the exception info to map them to an error code.
     *
     * @param filePath image or video file path.
     * @param e exception info.
     * @return dft error code.
     */
    public static int getErrorCode(String filePath, Exception e) {
        // A null path gives the general IO error and the filesystem is not checked.
        if (filePath == null) {
            return CODE_IO_ERROR_GENERAL;
        }

        File file = new File(filePath);
        // File checks run before the exception is read, so an empty file reports zero-byte even
        // when a codec exception was passed.
        if (!file.exists()) {
            return CODE_IO_ERROR_FILE_NOT_FOUND;
        } else if (file.length() == 0) {
            return CODE_IO_ERROR_ZERO_BYTE;
        }

        if (null != e) {
            String error = e.getMessage();
            // Only a message containing "Unsupported option" counts as a codec error; any other
            // exception is the general IO error.
            if (!TextUtils.isEmpty(error) && error.contains("Unsupported option")) {
                return CODE_CODEC_ERROR;
            }
        }
        return CODE_IO_ERROR_GENERAL;
    }
}
