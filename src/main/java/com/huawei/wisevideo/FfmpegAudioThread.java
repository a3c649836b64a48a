/*
 * Plays a decoded audio stream through an AudioTrack on its own thread. run asks the FFVPlayer for
 * the channel count, sample rate and codec name, rejects unusable values, and sizes a PCM buffer
 * to about one video frame's worth of audio. It then creates the track, loops in outputAudio
 * pulling data from the player and writing it, and finally releases the track. Other threads steer
 * the loop only through volatile flags: requestFlush and setVolume set pending flags that the loop
 * applies on this thread, and interrupt clears running so the loop exits.
 */
package com.huawei.wisevideo;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioTrack;

import androidx.core.content.PermissionChecker;

import com.huawei.wisevideo.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FfmpegAudioThread extends Thread {
    private Context context;
    private AudioTrack audioTrack = null;
    private int sampleRate = 44100;
    private int channels = 2;
    private byte[] buffer = null;
    /**
     * Cleared by interrupt or by a failed track creation, and read through isRunning on every loop
     * step.
     */
    private volatile boolean running = true;
    private int channelConfig = 3;
    private String codecName = null;
    private FFVPlayer player = null;
    private float leftVolume;
    private float rightVolume;
    /**
     * Set by other threads and consumed by outputAudio, which clears it before acting.
     */
    private volatile boolean flushPending = false;
    private volatile boolean volumePending = false;

    public FfmpegAudioThread(Context context, FFVPlayer player) {
        this.context = context;
        this.player = player;
    }

    /**
     * stop can throw IllegalStateException when the track is not playing; release still runs in
     * the finally block and the field is nulled, so a second call only clears the buffer.
     */
    private void releaseAudioTrack() {
        Logger.w("FfmpegAudioThread", "release()");
        if (this.audioTrack != null) {
            Logger.w("FfmpegAudioThread", "interrupt()");
            try {
                this.audioTrack.stop();
            } catch (IllegalStateException e) {
                Logger.w("FfmpegAudioThread", "release() Catch IllegalStateException error.");
            } finally {
                this.audioTrack.release();
                this.audioTrack = null;
            }
        }
        this.buffer = null;
    }

    /**
     * With downgrading the buffer is twice outBufSize, because the player fills it at the source
     * rate and only half the bytes are written. On a constructor or play failure running is
     * cleared, so outputAudio skips its loop and run goes straight to releaseAudioTrack.
     */
    private void createAudioTrack(boolean needDowngrade, int outBufSize) {
        try {
            this.audioTrack = new AudioTrack(3, this.sampleRate, this.channelConfig, 2, outBufSize, 1);
            this.audioTrack.play();
            if (needDowngrade) {
                this.buffer = new byte[(outBufSize * 2)];
            } else {
                this.buffer = new byte[outBufSize];
            }
        } catch (IllegalStateException e) {
            Logger.w("FfmpegAudioThread", "run() Catch IllegalStateException error.");
            this.running = false;
        } catch (IllegalArgumentException e) {
            Logger.w("FfmpegAudioThread", "run() Catch IllegalArgumentException error. samplerate = " + this.sampleRate + ",bufsize = " + outBufSize);
            this.running = false;
        }
    }

    /**
     * len must be above zero and below the array length; run passes 100 when no zero byte ends the
     * name, which gives an empty string.
     */
    private String readCodecName(byte[] codeName, int len) {
        String ret = "";
        if (len <= 0 || len >= codeName.length) {
            return ret;
        }
        try {
            String name = new String(codeName, 0, len, "ASCII");
            Logger.d("FfmpegAudioThread", "mAudioCodeType is " + name);
            return name;
        } catch (UnsupportedEncodingException e) {
            Logger.e("FfmpegAudioThread", "Catch exception error.");
            return ret;
        }
    }

    /**
     * The Bluetooth latency lookup is prepared once here: without the permission, or if the
     * reflective lookup fails, adapter or method is null and getBluetoothLatency returns 0 on
     * every iteration.
     */
    private void outputAudio(boolean needDowngrade, int outBufSize) {
        BluetoothAdapter adapter;
        Method method;
        boolean isGetLatencyPermission = true;
        if (PermissionChecker.checkSelfPermission(this.context, "android.permission.BLUETOOTH") != 0) {
            isGetLatencyPermission = false;
        }
        if (isGetLatencyPermission) {
            Logger.i("FfmpegAudioThread", "outputBuf() have bluetooth permission");
            adapter = BluetoothAdapter.getDefaultAdapter();
            try {
                // getLatency is not part of the public AudioTrack API, so it is looked up reflectively
                method = AudioTrack.class.getMethod("getLatency", new Class[0]);
            } catch (NoSuchMethodException e) {
                method = null;
                Logger.w("FfmpegAudioThread", "outputBuf() could not get latency method.");
            }
        } else {
            Logger.i("FfmpegAudioThread", "outputBuf() have no bluetooth permission");
            method = null;
            adapter = null;
        }
        while (isRunning()) {
            // Pending volume and flush requests are applied at the start of an iteration, so the
            // AudioTrack is only changed from this thread.
            if (this.volumePending) {
                this.volumePending = false;
                this.audioTrack.setStereoVolume(this.leftVolume, this.rightVolume);
            }
            if (this.flushPending) {
                this.flushPending = false;
                this.audioTrack.flush();
            }
            int byteReaded = 0;
            int timeLatency = isGetLatencyPermission ? getBluetoothLatency(adapter, method) : 0;
            // running is checked again because interrupt may have been called while the flags
            // above were handled.
            if (!isRunning() || this.player == null) {
                byteReaded = 0;
            } else if (needDowngrade) {
                byteReaded = this.player.getAudioData(this.buffer, outBufSize * 2, timeLatency);
            } else {
                byteReaded = this.player.getAudioData(this.buffer, outBufSize, timeLatency);
            }
            if (isRunning()) {
                if (byteReaded > 0) {
                    if (needDowngrade) {
                        // halve the sample rate by keeping every other frame
                        int frameBytes = this.channels * 2;
                        int i = 0;
                        // Copying in place works because the source index is never below the
                        // target index i, so no unread bytes are overwritten.
                        while (i < byteReaded / 2) {
                            // For stereo, frameBytes is 4: i from 0 to 3 copies bytes 0 to 3, i
                            // from 4 to 7 copies bytes 8 to 11, so frames 0, 2, 4 and so on are
                            // kept, giving byteReaded/2 bytes at the halved rate.
                            this.buffer[i] = this.buffer[i + ((i / frameBytes) * frameBytes)];
                            i++;
                        }
                        this.audioTrack.write(this.buffer, 0, byteReaded / 2);
                    } else {
                        this.audioTrack.write(this.buffer, 0, byteReaded);
                    }
                } else {
                    // When the player returns no data, outBufSize bytes of zeros are written as
                    // silence, keeping the track fed while waiting.
                    int j = 0;
                    while (j < outBufSize) {
                        this.buffer[j] = 0;
                        j++;
                    }
                    this.audioTrack.write(this.buffer, 0, outBufSize);
                }
            }
        }
    }

    private boolean isRunning() {
        return this.running && !isInterrupted();
    }

    /**
     * Queries the latency only when both lookups succeeded and the adapter reports connection
     * state 2 for profile 1; a missing track, a non-Integer result or a reflection failure all
     * give 0.
     */
    private int getBluetoothLatency(BluetoothAdapter adapter, Method method) {
        int latency = 0;
        if (adapter == null || method == null || adapter.getProfileConnectionState(1) != 2) {
            return 0;
        }
        try {
            if (this.audioTrack != null) {
                Object object = method.invoke(this.audioTrack, new Object[0]);
                if (object instanceof Integer) {
                    latency = ((Integer) object).intValue();
                }
            }
            return latency;
        } catch (IllegalAccessException e) {
            Logger.w("FfmpegAudioThread", "outputBuf() could not get latency, IllegalAccessException.");
            return 0;
        } catch (InvocationTargetException e) {
            Logger.w("FfmpegAudioThread", "outputBuf() could not get latency, InvocationTargetException.");
            return 0;
        }
    }

    /**
     * Only clears running and does not set the thread's interrupt status; outputAudio notices at
     * its next isRunning check, and run then releases the track.
     */
    public void interrupt() {
        Logger.w("FfmpegAudioThread", "interrupt()");
        this.running = false;
    }

    public void run() {
        Logger.i("FfmpegAudioThread", "run()...ID = " + Thread.currentThread().getId());
        int[] audioChannels = {0};
        int[] audioSamplerate = {0};
        byte[] audioCodeName = new byte[100];
        boolean result = false;
        if (this.player != null) {
            // A null player leaves result false and ends the thread before any track is made,
            // which also keeps the later getVideoStreamFPS call away from null.
            result = this.player.getAudioStreamInfo(0, audioChannels, audioSamplerate, audioCodeName);
        }
        if (!result) {
            Logger.w("FfmpegAudioThread", "getAudioStreamInfo failed");
            return;
        }
        boolean needDowngrade = false;
        // Rates above 48000 are halved, e.g. 96000 becomes 48000 with downgrading; 192000 halves
        // to 96000, still above 48000, and is rejected. Rates below 400 are rejected as well.
        if (audioSamplerate[0] > 48000) {
            if (audioSamplerate[0] / 2 > 48000) {
                Logger.w("FfmpegAudioThread", "getAudioStreamInfo pSampleRateInHertz ERROR!!");
                return;
            } else {
                this.sampleRate = audioSamplerate[0] / 2;
                needDowngrade = true;
            }
        } else if (audioSamplerate[0] < 400) {
            Logger.w("FfmpegAudioThread", "getAudioStreamInfo pSampleRateInHertz ERROR!!");
            return;
        } else {
            this.sampleRate = audioSamplerate[0];
        }
        this.channels = audioChannels[0];
        // More than two channels still selects config 3, while channels keeps the real count used
        // for the frame size.
        if (this.channels >= 2) {
            this.channelConfig = 3;
        } else if (this.channels == 1) {
            this.channelConfig = 2;
        } else {
            Logger.w("FfmpegAudioThread", "getAudioStreamInfo audiochannels ERROR!!");
            return;
        }
        int nCodeLen = 0;
        while (true) {
            if (nCodeLen >= 100) {
                break;
            } else if (audioCodeName[nCodeLen] == 0) {
                break;
            } else {
                nCodeLen++;
            }
        }
        this.codecName = readCodecName(audioCodeName, nCodeLen);
        int fps = this.player.getVideoStreamFPS();
        // A missing frame rate falls back to 40 frames per second for buffer sizing.
        if (fps <= 0) {
            fps = 40;
        }
        int bytesPerSecond = this.sampleRate * this.channels * 2;
        int bufferSize = bytesPerSecond / fps;
        // Rounds the buffer up to whole frames, e.g. 44100 Hz stereo at 40 fps gives 176400 / 40 =
        // 4410 bytes, 4410 % 4 = 2, so the size becomes 4412.
        int mod = bufferSize % (this.channels * 2);
        if (mod != 0) {
            bufferSize = (bufferSize + (this.channels * 2)) - mod;
        }
        Logger.i("FfmpegAudioThread", "outBufSize=" + bufferSize + " mChannels=" + this.channels + " mSampleRateInHertz=" + this.sampleRate);
        createAudioTrack(needDowngrade, bufferSize);
        outputAudio(needDowngrade, bufferSize);
        releaseAudioTrack();
    }

    public void requestFlush() {
        this.flushPending = true;
    }

    /**
     * The volumes are written before the volatile flag, so once the loop sees volumePending it
     * reads both new values; a burst of calls applies only the latest pair.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        this.volumePending = true;
    }
}
