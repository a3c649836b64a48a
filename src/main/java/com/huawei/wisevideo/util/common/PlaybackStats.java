package com.huawei.wisevideo.util.common;

import android.content.Context;
import android.os.SystemClock;

import com.huawei.wisevideo.entity.OP001Param;
import com.huawei.wisevideo.util.hianalytics.HiAnalyticsHelper;
import com.huawei.wisevideo.util.log.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Collects the statistics of one player: the source, url request, prepare time, play and
 * buffering times, end reason and errors. Events are reported through analytics when it is
 * enabled; an end-of-play event that cannot be reported is kept in Op001Cache.
 */
public class PlaybackStats {
    private static final String TAG = "PlaybackStats";

    private static final String EVENT_START_PLAY = "OP000";

    private static final String EVENT_PLAY_END = "OP001";

    private static final String EVENT_PERIODIC = "OP002";

    private static final String EVENT_URL_REQUEST = "OP003";

    private static final String EVENT_ABNORMAL = "OP004";

    private final Context context;

    /**
     * Values of the current session, in the order they were set.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    private String playSessionId = "";

    private boolean statActive = false;

    private long playStart = 0;

    private long playTime = 0;

    private long bufferingStart = 0;

    private long bufferingTime = 0;

    private int bufferingCount = 0;

    private long urlRequestStart = 0;

    private long playRecordStart = 0;

    public PlaybackStats(Context context) {
        this.context = context;
    }

    /**
     * Opens a new session with its own id; time and buffering counters start again.
     */
    public synchronized void startPlaySession() {
        playSessionId = UUID.randomUUID().toString();
        put("playSessionId", playSessionId);
        resetTimes();
        statActive = true;
    }

    /**
     * Ends the periodic reports of the session until a new one starts.
     */
    public synchronized void stopStatTask() {
        statActive = false;
    }

    public synchronized void startPlayTime() {
        playStart = startIfIdle(playStart);
    }

    /**
     * Adds the running interval to the play time.
     */
    public synchronized void pausePlayTime() {
        if (playStart != 0) {
            playTime += SystemClock.elapsedRealtime() - playStart;
            playStart = 0;
        }
    }

    public synchronized void endPlayTime() {
        pausePlayTime();
        put("playTime", String.valueOf(playTime));
    }

    public synchronized void startPlayRecord() {
        playRecordStart = System.currentTimeMillis();
        put("playStartTime", String.valueOf(playRecordStart));
    }

    /**
     * Records the delay from the play record start to the first played frame.
     */
    public synchronized void onPlayStarted() {
        if (playRecordStart != 0) {
            put("startDelay", String.valueOf(System.currentTimeMillis() - playRecordStart));
        }
    }

    public synchronized void startBuffering() {
        bufferingStart = startIfIdle(bufferingStart);
    }

    public synchronized void endBuffering() {
        if (bufferingStart != 0) {
            bufferingTime += SystemClock.elapsedRealtime() - bufferingStart;
            bufferingStart = 0;
            put("bufferingTime", String.valueOf(bufferingTime));
        }
    }

    public synchronized void countBuffering() {
        bufferingCount++;
        put("bufferingCount", String.valueOf(bufferingCount));
    }

    public synchronized void startUrlRequest() {
        urlRequestStart = SystemClock.elapsedRealtime();
    }

    public synchronized void endUrlRequest() {
        if (urlRequestStart != 0) {
            put("urlRequestTime", String.valueOf(SystemClock.elapsedRealtime() - urlRequestStart));
            urlRequestStart = 0;
        }
    }

    public void setSdkVersion(String sdkVersion) {
        put("sdkVersion", sdkVersion);
    }

    public void setDmpVersion(String dmpVersion) {
        put("dmpVersion", dmpVersion);
    }

    public void setAuthUrl(String authUrl) {
        put("authUrl", authUrl);
    }

    public void setMediaId(String mediaId) {
        put("mediaId", mediaId);
    }

    public void setUrlString(String urlString) {
        put("urlString", urlString);
    }

    public void setPlayUrl(String playUrl) {
        put("playUrl", playUrl);
    }

    public void markUrlCached() {
        put("urlCached", "1");
    }

    public void setPreviewFlag(String previewFlag) {
        put("preview", previewFlag);
    }

    public void setPreloadMatched() {
        put("preloadMatched", "1");
    }

    public void setCdnInfo(String cdnInfo) {
        put("cdnInfo", cdnInfo);
    }

    public void setTraceId(String traceId) {
        put("traceId", traceId);
    }

    public void setBaseUrl(String baseUrl) {
        put("baseUrl", baseUrl);
    }

    public void setErrorCode(String errorCode) {
        put("errorCode", errorCode);
    }

    public void setProtocol(String protocol) {
        put("protocol", protocol);
    }

    public void setHttpCode(String httpCode) {
        put("httpCode", httpCode);
    }

    public void setClientCode(int clientCode) {
        put("clientCode", String.valueOf(clientCode));
    }

    public void setVideoType(int videoType) {
        put("videoType", String.valueOf(videoType));
    }

    public void setPlayMode(int playMode) {
        put("playMode", String.valueOf(playMode));
    }

    public void setDuration(int duration) {
        put("duration", String.valueOf(duration));
    }

    public void setPosition(int position) {
        put("position", String.valueOf(position));
    }

    public void setPrepareTime(long prepareTime) {
        put("prepareTime", String.valueOf(prepareTime));
    }

    public void setCompleted(boolean completed) {
        put("completed", completed ? "1" : "0");
    }

    /**
     * endType 0 is a normal end (code 0 completed, 1 stopped), 1 an error with its code.
     */
    public void setEndInfo(int endType, int endCode) {
        put("endType", String.valueOf(endType));
        put("endCode", String.valueOf(endCode));
    }

    public void setAbnormalType(int abnormalType) {
        put("abnormalType", String.valueOf(abnormalType));
    }

    public void setAbnormalCode(int abnormalCode) {
        put("abnormalCode", String.valueOf(abnormalCode));
    }

    public void setErrorMessage(String errorMessage) {
        put("errorMessage", errorMessage);
    }

    /**
     * A copy of the values collected so far.
     */
    public synchronized Map<String, String> getStats() {
        return new HashMap<>(values);
    }

    public void commitStartPlay() {
        report(EVENT_START_PLAY);
    }

    public void commitUrlRequest() {
        report(EVENT_URL_REQUEST);
    }

    public void commitAbnormal() {
        report(EVENT_ABNORMAL);
    }

    /**
     * Reports the session's values while it is active.
     */
    public void commitPeriodic() {
        synchronized (this) {
            if (!statActive) {
                return;
            }
        }
        report(EVENT_PERIODIC);
    }

    /**
     * Reports the end of play, or keeps it for later when reporting is off.
     */
    public void commitPlayEnd() {
        if (HiAnalyticsHelper.getInstance().isEnabled()) {
            report(EVENT_PLAY_END);
            return;
        }
        if (context != null) {
            String eventId = playSessionId.isEmpty() ? UUID.randomUUID().toString() : playSessionId;
            Op001Cache.getInstance(context).put(new OP001Param(eventId, getStats()));
        }
    }

    /**
     * Reports a kept end-of-play event.
     */
    public void commitOp001(OP001Param param) {
        if (HiAnalyticsHelper.getInstance().isEnabled()) {
            HiAnalyticsHelper.getInstance().onEvent(EVENT_PLAY_END, param.getValues());
        } else {
            Logger.d(TAG, "analytics off, drop " + param.getPlayEventId());
        }
    }

    public synchronized void reset() {
        values.clear();
        playSessionId = "";
        statActive = false;
        resetTimes();
        urlRequestStart = 0;
        playRecordStart = 0;
    }

    /**
     * The play and buffering times and the buffering count start again from zero.
     */
    private void resetTimes() {
        playStart = 0;
        playTime = 0;
        bufferingStart = 0;
        bufferingTime = 0;
        bufferingCount = 0;
    }

    /**
     * The start of an interval: the running one's, or now when none runs.
     */
    private static long startIfIdle(long start) {
        return start == 0 ? SystemClock.elapsedRealtime() : start;
    }

    private void report(String eventId) {
        if (HiAnalyticsHelper.getInstance().isEnabled()) {
            HiAnalyticsHelper.getInstance().onEvent(eventId, getStats());
        }
    }

    private synchronized void put(String key, String value) {
        values.put(key, value == null ? "" : value);
    }
}
