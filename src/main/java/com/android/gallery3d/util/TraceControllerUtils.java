package com.android.gallery3d.util;

import android.os.Trace;

/**
 * Marks sections of work in the system trace (systrace / perfetto) and prints debug markers.
 * beginSection/traceBegin open a section on the calling thread, endSection/traceEnd close the
 * innermost one, as android.os.Trace does.
 */
public final class TraceControllerUtils {
    private static final String TAG = "TraceControllerUtils";

    /**
     * android.os.Trace refuses section names longer than this.
     */
    private static final int MAX_SECTION_NAME_LENGTH = 127;

    private TraceControllerUtils() {
    }

    public static void beginSection(String sectionName) {
        Trace.beginSection(toSectionName(sectionName));
    }

    public static void endSection() {
        Trace.endSection();
    }

    public static void traceBegin(String sectionName) {
        Trace.beginSection(toSectionName(sectionName));
    }

    public static void traceEnd() {
        Trace.endSection();
    }

    /**
     * Prints a debug marker with the calling thread's name.
     */
    public static void printDebugInfo(String info) {
        GalleryLog.debug(TAG, Thread.currentThread().getName() + ": " + info);
    }

    static String toSectionName(String sectionName) {
        String name = String.valueOf(sectionName);
        return name.length() > MAX_SECTION_NAME_LENGTH ? name.substring(0, MAX_SECTION_NAME_LENGTH) : name;
    }
}
