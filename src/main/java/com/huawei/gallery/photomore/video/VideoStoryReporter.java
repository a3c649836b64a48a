/*
 * Reports video story usage events to the big-data reporter, each as a one-property JSON object
 * sent under an event ID fixed per method. All methods are static and independent, except
 * reportViewFrom, which keeps a flag between calls so that the view right after an icon view can
 * be dropped. Some values are sent as text with a closing brace appended rather than as plain
 * values.
 */
package com.huawei.gallery.photomore.video;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.bridge.AiBridge;

public class VideoStoryReporter {
    public static final String OPERATION_CANCEL = "stop";
    public static final String OPERATION_DOWNLOAD = "downloadvideo";
    public static final String OPERATION_REPLACE = "replace";
    public static final String OPERATION_START = "start";
    public static final String PLAY_FROM_CUT = "StoryCut";
    public static final String PLAY_FROM_FULL = "StoryFull";
    public static final String PLAY_FROM_SUMMARY = "StoryDefault";
    private static final String STRSEGMENT = "}";
    private static final String TAG = "VideoStoryReporter";
    public static final String VIEW_FROM_ICON = "icon";
    public static final String VIEW_FROM_NEWS = "news";
    public static final String VIEW_FROM_SLIDE = "slide";
    /**
     * Set by an icon view and cleared by the next non-news view, and that clearing call then skips
     * reporting; news views leave it untouched.
     */
    private static boolean sIsIgnoreForViewFromIcon = false;

    private VideoStoryReporter() {
    }

    /**
     * Example sequence icon, slide, slide: the icon view is reported and sets the flag, the first
     * slide clears it and is not reported, and the second slide is reported.
     */
    public static void reportViewFrom(String viewFrom) {
        if (VIEW_FROM_NEWS.equals(viewFrom)) {
            JsonObject viewFromStart = new JsonObject();
            viewFromStart.addProperty("ViewFrom", viewFrom);
            ReportToBigDataUtils.report(ReportToBigDataUtils.VIDEO_STORY_VIEW_ID, viewFromStart.toString());
            return;
        }
        if (VIEW_FROM_ICON.equals(viewFrom)) {
            sIsIgnoreForViewFromIcon = true;
        } else if (sIsIgnoreForViewFromIcon) {
            sIsIgnoreForViewFromIcon = false;
            return;
        }
        AiBridge.print("view from " + viewFrom);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ViewFrom", viewFrom);
        ReportToBigDataUtils.report(ReportToBigDataUtils.VIDEO_STORY_VIEW_ID, jsonObject.toString());
    }

    public static void reportPlayFrom(String playFrom) {
        JsonObject jsonplayFrom = new JsonObject();
        // The value is sent as text with a brace appended, so PLAY_FROM_CUT is sent as StoryCut}.
        jsonplayFrom.addProperty("PlayFrom", playFrom + STRSEGMENT);
        ReportToBigDataUtils.report(ReportToBigDataUtils.VIDEO_STORY_PLAY_ID, jsonplayFrom.toString());
    }

    public static void reportIconClick(int index) {
        JsonObject jsonIndex = new JsonObject();
        jsonIndex.addProperty("zhujue", index + STRSEGMENT);
        ReportToBigDataUtils.report(ReportToBigDataUtils.VIDEO_STORY_CLICK_ID, jsonIndex.toString());
    }

    public static void reportOperation(String operation) {
        if (operation == null) {
            GalleryLog.error(TAG, "in reportOperation : operation is null");
            return;
        }
        JsonObject jsonPeopleCount = new JsonObject();
        jsonPeopleCount.addProperty("ForegroundAnalyzeOperation", operation);
        ReportToBigDataUtils.report(ReportToBigDataUtils.VIDEO_FOREGROUND_OPERATION_ID, jsonPeopleCount.toString());
    }

    public static void reportPeopleCount(int peopleCount) {
        // Zero is not reported, but negative counts still are; for example, 2 is sent as the text
        // 2}.
        if (peopleCount == 0) {
            return;
        }
        JsonObject jsonPeopleCount = new JsonObject();
        jsonPeopleCount.addProperty("zhujue", peopleCount + STRSEGMENT);
        ReportToBigDataUtils.report(ReportToBigDataUtils.AI_STORY_PEOPLE_COUNT_ID, jsonPeopleCount.toString());
    }
}
