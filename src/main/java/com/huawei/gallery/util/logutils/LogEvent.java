package com.huawei.gallery.util.logutils;

/**
 * there are some difference between events and tags:
 *
 * event is a group of logs
 * tag described a log
 *
 * an event may have several logs with the same tag
 */
public interface LogEvent {

    String APP_CONTEXT = "APP_CONTEXT";

    String LOCAL_SYNC = "LOCAL_SYNC";

    String MENU_OPERATION = "MENU_OPERATION";

    String FULL_CLONE = "FULL_CLONE";

    String SHARE_ALBUM_SYNC = "SHARE_ALBUM_SYNC";

    String DOWNLOAD = "DOWNLOAD";

    String FILE_OPERATION = "FILE_OPERATION";

    String HDC_SYNC = "HDC_SYNC";

    String STORAGE = "STORAGE";

}
