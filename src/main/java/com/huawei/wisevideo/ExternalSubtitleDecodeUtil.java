/*
 * Parses one SRT file into a list of cues and, once switched on, polls the player's position from
 * a timer thread and sends the matching cue text to the subtitle listener. addSubtitleSource fills
 * the cues and the enabled flag, and switchSubtitle and getExternalTrackInfo do nothing until a
 * file has given at least one cue. Each timer tick reads the subtitle player and listener fresh,
 * so ticks without both send nothing. stop cancels the timer, and release also drops the cues and
 * both listeners.
 */
package com.huawei.wisevideo;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.wiseplayerimp.IMediaPlayer;
import com.huawei.wisevideo.entity.TrackInfo;
import com.huawei.wisevideo.entity.TrackType;
import com.huawei.wisevideo.util.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays an external SRT subtitle file beside a player. The file is parsed when it is added; once
 * switched on, the cue at the player's position is sent to the subtitle listener whenever it
 * changes. A file that can not be parsed is reported as info 215.
 */
class ExternalSubtitleDecodeUtil {
    private static final String TAG = "ExternalSubtitleDecode";

    /**
     * Track id of the external subtitle, the value that properties 6000 and 6003 select it by.
     */
    static final int EXTERNAL_TRACK_ID = 100000;

    /**
     * Polling period of the timer, so a cue boundary is noticed up to about 200 ms late.
     */
    private static final long CHECK_INTERVAL_MS = 200;

    /**
     * Matches the time line anywhere in a line, with a comma or a dot before the milliseconds;
     * groups 1 to 4 hold the start and 5 to 8 the end, which toMs reads four at a time.
     */
    private static final Pattern TIME_LINE = Pattern.compile(
        "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})");

    /**
     * The added file and whether it parsed.
     */
    final SubtitlePath saveExternalSubtitlePath = new SubtitlePath();

    /**
     * Always replaced as a whole and never changed in place, so the timer thread reads a complete
     * list through the volatile field.
     */
    private volatile List<Cue> cues = new ArrayList<>();

    private IMediaPlayer infoPlayer;

    private IMediaPlayer.OnInfoListener infoListener;

    private IMediaPlayer subtitlePlayer;

    private IMediaPlayer.OnSubtitleUpdateListener subtitleListener;

    /**
     * Read by the timer thread on every tick; while false, ticks return without sending anything.
     */
    private volatile boolean externalSubtitleOn = false;

    private Timer timer;

    /**
     * Last cue sent, or null after an empty update or stop; it is compared by identity so only
     * changes reach the listener.
     */
    private Cue shownCue;

    void setInfoListener(IMediaPlayer player, IMediaPlayer.OnInfoListener listener) {
        infoPlayer = player;
        infoListener = listener;
    }

    void setSubtitleListener(IMediaPlayer player, IMediaPlayer.OnSubtitleUpdateListener listener) {
        subtitlePlayer = player;
        subtitleListener = listener;
    }

    /**
     * Parses the file; on failure it is kept disabled and info 215 is sent.
     */
    void addSubtitleSource(String path) {
        saveExternalSubtitlePath.path = path;
        try {
            cues = parse(new File(path));
            // A file that reads without error but holds no complete cue counts as failed too.
            saveExternalSubtitlePath.enabled = !cues.isEmpty();
        } catch (IOException e) {
            Logger.e(TAG, "parse failed: " + e.getMessage());
            cues = new ArrayList<>();
            saveExternalSubtitlePath.enabled = false;
        }
        // Only an info listener set before this call hears about the failure.
        if (!saveExternalSubtitlePath.enabled && infoListener != null) {
            infoListener.onInfo(infoPlayer, 215, 0, "Subtitle file parse failed.");
        }
    }

    boolean getExternalSubtitleStatus() {
        return externalSubtitleOn;
    }

    void setExternalSubtitleStatus(boolean on) {
        externalSubtitleOn = on;
    }

    /**
     * The external track, or null while no file parsed.
     */
    TrackInfo getExternalTrackInfo() {
        // Without a parsed file no track is offered, so id 100000 never shows up in the track
        // list.
        if (!saveExternalSubtitlePath.enabled) {
            return null;
        }
        TrackInfo info = new TrackInfo();
        info.setId(EXTERNAL_TRACK_ID);
        info.setDesc(new File(saveExternalSubtitlePath.path).getName());
        info.setType(TrackType.SUBTITLE_TYPE);
        info.setSubtype(1);
        return info;
    }

    /**
     * Switches the external subtitle on and starts following the player's position.
     */
    synchronized void switchSubtitle() {
        if (!saveExternalSubtitlePath.enabled) {
            return;
        }
        externalSubtitleOn = true;
        // Created only when absent, so repeated calls never start a second poller; the thread is a
        // daemon and the first tick runs at once.
        if (timer == null) {
            timer = new Timer("external-subtitle", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    showCueAt();
                }
            }, 0, CHECK_INTERVAL_MS);
        }
    }

    /**
     * True while no position is followed.
     */
    synchronized boolean getDecodeStatus() {
        return timer == null;
    }

    synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Cleared so that after a restart the cue at the position is sent again, even if it is the
        // one shown before.
        shownCue = null;
    }

    void release() {
        stop();
        externalSubtitleOn = false;
        cues = new ArrayList<>();
        subtitleListener = null;
        infoListener = null;
    }

    private void showCueAt() {
        // Fields are copied to locals so that release nulling them during a tick can not cause a
        // null dereference here.
        IMediaPlayer player = subtitlePlayer;
        IMediaPlayer.OnSubtitleUpdateListener listener = subtitleListener;
        if (!externalSubtitleOn || player == null || listener == null) {
            return;
        }
        long position;
        try {
            position = player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return;
        }
        Cue cue = findCue(cues, position);
        if (cue == shownCue) {
            return;
        }
        shownCue = cue;
        Parcelable[] text;
        // Leaving a cue sends an empty array, which clears the shown text.
        if (cue == null) {
            text = new Parcelable[0];
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("text", cue.text);
            text = new Parcelable[] {bundle};
        }
        listener.onSubtitleUpdate(player, text);
    }

    /**
     * Linear scan with start inclusive and end exclusive: at 2500 a cue from 1000 to 2500 is over,
     * and with overlapping cues the first in file order wins.
     */
    static Cue findCue(List<Cue> list, long position) {
        for (Cue cue : list) {
            if (position >= cue.start && position < cue.end) {
                return cue;
            }
        }
        return null;
    }

    /**
     * Reads SRT cues: a time line "00:00:01,000 --> 00:00:02,500" followed by text lines up to a
     * blank line.
     */
    static List<Cue> parse(File file) throws IOException {
        List<Cue> result = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
            new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            Cue current = null;
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = TIME_LINE.matcher(line);
                if (matcher.find()) {
                    current = new Cue(toMs(matcher, 1), toMs(matcher, 5));
                    text.setLength(0);
                } else if (line.trim().isEmpty()) {
                    addCue(result, current, text);
                    current = null;
                } else if (current != null) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(line);
                } else {
                    // Lines outside a cue, such as the sequence numbers before each time line, end
                    // up here.
                    Logger.d(TAG, "skip line");
                }
            }
            // The last cue needs no blank line after it.
            addCue(result, current, text);
        }
        return result;
    }

    private static void addCue(List<Cue> result, Cue cue, StringBuilder text) {
        if (cue != null && text.length() > 0) {
            cue.text = text.toString();
            result.add(cue);
        }
    }

    /**
     * Example: 01:02:03,004 gives 3600000 + 120000 + 3000 + 4 = 3723004 ms; hours may have any
     * number of digits.
     */
    private static long toMs(Matcher matcher, int group) {
        return Long.parseLong(matcher.group(group)) * 3600000L + Long.parseLong(matcher.group(group + 1)) * 60000L
            + Long.parseLong(matcher.group(group + 2)) * 1000L + Long.parseLong(matcher.group(group + 3));
    }

    /**
     * The external file and whether it can be shown.
     */
    static class SubtitlePath {
        private String path;

        private boolean enabled;

        String getPath() {
            return path;
        }

        boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * One subtitle: shown from start to end (ms).
     */
    static class Cue {
        final long start;

        final long end;

        String text;

        Cue(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
