package com.android.gallery3d.dft;

/**
 * Error codes and types for cloud DFT events.
 *
 */
public class CloudDftErrorCode {
    /* Album-related error code begin */
    // Used to delete albums when loading albums.
    public static final int DELETE_ALBUMS = 0;

    // Used to recreate albums when loading albums.
    public static final int RECREATE_ALBUMS = 1;

    // Thrown when the query element is empty.
    public static final int ERROR_NULL_UNIQUEID = 2;

    // Thrown when the query element is empty.
    public static final int ERROR_NULL_OTYPE = 3;

    // Thrown when an expand value fails to be formatted.
    public static final int ERROR_FORMAT_EXPAND = 4;

    // Thrown when the deletion album fails.
    public static final int ERROR_DELETE_ALBUMS = 5;

    // Thrown when a collection field fails to bind cloud album.
    public static final int ERROR_BIND_CLOUD_ALBUM = 500;

    // Album-related error code end.

    // Thrown when the maximum time is exceeded.
    public static final int ERROR_EXCEED_MAX_TIME = 700;

    /* Media-related error code begin */
    // The UPDATE operation of cloud dataSet failed.
    public static final int ERR_RESULT_UPDATE = 100;
    // The DELETE operation of cloud dataSet failed.
    public static final int ERR_RESULT_DELETE = 101;
    // The CREATE operation of cloud dataSet failed.
    public static final int ERR_CREATE_FILE_RESULT = 102;
    // The UPDATE operation of cloud dataSet failed.
    public static final int ERR_UPDATE_FILE_RESULT = 103;
    // The DELETE operation of cloud fileManager failed.
    public static final int ERR_DELETE_FILE_RESULT = 104;
    // The COPY operation of cloud fileManager failed.
    public static final int ERR_COPY_FILE_RESULT = 105;
    // The deletion notification failed to be received.
    public static final int ERR_DELETE_FILE_CALLBACK = 106;

    // Hash code of the file failed to be generated.
    public static final int ERR_HASH_NOT_CREATE = 200;
    // The synchronization of cloud mediaData failed.
    public static final int ERR_CREATE_FILEINFO_RESULT = 201;
    // The low-level API for creating cloud mediaData failed to return errors.
    public static final int ERR_CREATE_FILE_INFO = 202;
    // The START state failed to be set to mediaData.
    public static final int ERROR_SET_STATUS = 401;
    // The RECYCLE flag of cloud mediaData failed to be updated
    public static final int ERROR_UPDATE_TAG = 400;
    // Obtaining the download link of a file failed.
    public static final int ERR_REQUEST_FILE = 302;
    // Obtaining the download link of a share file failed.
    public static final int ERR_REQUEST_SHARE_FILE = 303;
    // Obtaining download links during batch processing failed.
    public static final int ERR_REQUEST_DOWNLOAD_LIST = 304;
    /**
     * This has the same value, 106, as ERR_DELETE_FILE_CALLBACK. A report carries only the number,
     * so the two are indistinguishable once sent.
     */
    public static final int ERR_UPDATE_FILE_CALLBACK = 106;

    // The file failed to be downloaded.
    public static final int ERR_DOWNLOAD_FILE_RESULT = 301;
    // The transmission is cancelled during batch download.
    public static final int ERR_CANCEL_DOWNLOAD_LIST = 305;
    // The callback for deleting a file during batch download failed to be
    // received.
    public static final int ERR_DELETE_DOWNLOAD_LIST = 306;
    // The batch callback for deleting files failed to be received.
    public static final int ERR_DELETE_ALL_DOWNLOAD_LIST = 307;

    /* Media-related error code end */

    // Event types.
    public static final int TYPE_DOWNLOAD_DATA = 0;
    /**
     * Event types are numbered separately from the codes above, so 0 to 7 also appear as codes.
     * BaseEvent sends type and code under separate keys (ERRORTYPE and ERRORCODE), so a value is
     * only meaningful together with its key.
     */
    public static final int TYPE_UPLOAD_DATA = 1;
    public static final int TYPE_UPLOAD_FILE = 2;
    public static final int TYPE_DOWNLOAD_FILE = 3;
    public static final int TYPE_SMART_DATA = 4;
    public static final int TYPE_CLOUD_ALBUM = 5;
    public static final int TYPE_SHARE_ALBUM = 6;
    /**
     * When adding a type, continue the sequence. The codes above already use 0 to 5, and the
     * hundreds blocks use 100s for data and file operations, 200s for creating media data, 300s
     * for downloads, 400s for status updates, 500 for binding and 700 for timeouts.
     */
    public static final int TYPE_POWER_KIT = 7;

    /**
     * Holds constants only and is never instantiated.
     */
    private CloudDftErrorCode() {
        // default constructor
    }
}
