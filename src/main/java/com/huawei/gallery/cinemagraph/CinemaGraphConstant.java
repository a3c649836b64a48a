/*
 * Shared keys and codes: Bundle keys for messages between client and service, JSON keys for the
 * data stored per item, message types 1 to 7, selection indexes, processing states, and the
 * provider URI for this data.
 */
package com.huawei.gallery.cinemagraph;

import android.net.Uri;

import com.huawei.gallery.provider.GalleryProvider;

/**
 * CinemaGraphConstant for CinemaGraph.
 *
 */
public interface CinemaGraphConstant {

    String KEY_ID = "key_id";

    String KEY_FILE_PATH = "key_file_path";

    String KEY_IS_LOOP = "key_is_loop";

    String KEY_IS_CG = "key_is_cg";

    String KEY_RESULT_CODE = "key_result_code";

    String KEY_LOOPVIDEO_PATH = "LoopVideo_path";

    String KEY_CINEMAGRAPH_PATH = "CinemaGraph_path";

    String KEY_CINEMA_GRAPH = "CinemaGraph";

    String KEY_PROCESSED = "processed";

    String KEY_SELECTED = "selected";

    /**
     * Appended to the app files directory and followed by the item id to form that item's
     * temporary folder.
     */
    String TEMP_FILE_SUBPATH = "/CinemaGraph/";

    int TEMP_FILE_THRESHOLD = 10;

    float MAX_RATIO = 7f / 3;

    int MSG_SUBMIT = 1;

    int MSG_STOP = 2;

    int MSG_LOOP_ENTRY = 3;

    int MSG_LOOP_VIDEO = 4;

    int MSG_CG_ENTRY = 5;

    int MSG_CINEMA_GRAPH = 6;

    int MSG_CANCEL = 7;

    int INDEX_DEFAULT = 0;

    int INDEX_LOOP_VIDEO = 1;

    int INDEX_CINEMA_GRAPH = 2;

    int INIT_FAILED = 1;

    int SUCCESS = 0;

    /**
     * Written by the client's timeout task when the service does not answer in time.
     */
    int PROCESS_DIRTY = -1;

    int NOT_PROCESSED = 0;

    int PROCESSED = 1;

    int PROCESS_FAILED = 2;

    /**
     * Provider base URI with one extra "CinemaGraph" path segment.
     */
    Uri CINEMA_GRAPH_URI = GalleryProvider.BASE_URI.buildUpon()
            .appendPath("CinemaGraph")
            .build();
}
