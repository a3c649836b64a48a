package com.huawei.gallery.voiceimage;

import android.media.MediaPlayer;
import android.view.View;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.photos.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Plugin of the photo browser for sound photos: photos that carry the sound recorded when they
 * were taken. The sound follows the JPEG image in the same file. The plugin's button shows the
 * sound mark; tapping it plays the sound, tapping again stops it. While the sound plays the
 * browser is told through the action bar progress listener. Changing or leaving the photo stops
 * the sound.
 */
public class VoiceImageManager extends PhotoFragmentPlugin {
    private static final String TAG = LogTags.getAppTag("VoiceImageManager");

    private static final int MARKER_PREFIX = 0xFF;

    private static final int MARKER_SOI = 0xD8;

    private static final int MARKER_EOI = 0xD9;

    private static final int MARKER_SOS = 0xDA;

    private static final int MARKER_RST0 = 0xD0;

    private static final int MARKER_RST7 = 0xD7;

    private final AbsPhotoBrowser.ActionBarProgressActionListener mProgressListener;

    private final PhotoDownloadButtonListener mDownloadListener = new PhotoDownloadButtonListener();

    private MediaPlayer mPlayer;

    public VoiceImageManager(GalleryContext context,
            AbsPhotoBrowser.ActionBarProgressActionListener progressListener) {
        super(context);
        mProgressListener = progressListener;
    }

    @Override
    public boolean updateExtraButton(PhotoExtraButton button, MediaItem item) {
        if (isButtonDisabled(item, button)) {
            return false;
        }
        button.setEnabled(true);
        button.setPhotoExtraButtonOverlay(null);
        button.setImageResource(ConstantUtils.ICON_VOICE_IMAGE);
        button.setColorFilter(mContext.getActivityContext()
                .getColor(R.color.icon_white_background_detail_mode));
        button.updateButtonAmplifyLongPressDisplay();
        return true;
    }

    /**
     * Plays the photo's sound, or stops it when it plays; a sound photo only in the cloud asks to
     * download its original first.
     */
    @Override
    public boolean onEventsHappens(MediaItem item, View view) {
        if (isButtonDisabled(item, view)) {
            return false;
        }
        if (mPlayer != null) {
            stopPlaying();
            return true;
        }
        if (isNeedDownloadOriginImage(item)) {
            showDownloadTipsDialogWithCheckbox(mContext.getActivityContext(), item,
                    R.string.download_title, R.string.download_video_when_play, mDownloadListener);
            return false;
        }
        return startPlaying(item.getFilePath());
    }

    @Override
    public void onPhotoChanged() {
        stopPlaying();
    }

    @Override
    public void onPause() {
        stopPlaying();
    }

    @Override
    public void onDestroy() {
        stopPlaying();
    }

    private boolean isButtonDisabled(MediaItem item, View button) {
        return item == null || button == null || button.getId() != R.id.plugin_button
                || !item.isVoiceImage();
    }

    private boolean startPlaying(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        try (FileInputStream input = new FileInputStream(file)) {
            long soundStart = findSoundStart(filePath);
            long soundLength = file.length() - soundStart;
            if (soundStart <= 0 || soundLength <= 0) {
                GalleryLog.warning(TAG, "no sound in the photo");
                return false;
            }
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(input.getFD(), soundStart, soundLength);
                player.setOnCompletionListener(mp -> stopPlaying());
                player.prepare();
                player.start();
            } catch (IOException | IllegalStateException e) {
                player.release();
                throw e;
            }
            mPlayer = player;
        } catch (IOException | IllegalStateException e) {
            GalleryLog.error(TAG, "cannot play the sound: " + e.getMessage());
            return false;
        }
        if (mProgressListener != null) {
            mProgressListener.onStart();
        }
        return true;
    }

    private void stopPlaying() {
        if (mPlayer == null) {
            return;
        }
        try {
            mPlayer.stop();
        } catch (IllegalStateException e) {
            GalleryLog.warning(TAG, "stop: " + e.getMessage());
        }
        mPlayer.release();
        mPlayer = null;
        if (mProgressListener != null) {
            mProgressListener.onEnd();
        }
    }

    /**
     * Where the sound starts: right after the JPEG's end-of-image marker. The marker segments are
     * skipped by their lengths, so a thumbnail inside them is not taken for the image's end; in
     * the entropy-coded data 0xFF is followed by 0 or a restart marker. Returns -1 without an
     * image end.
     */
    static long findSoundStart(String filePath) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
            if (file.read() != MARKER_PREFIX || file.read() != MARKER_SOI) {
                return -1L;
            }
            while (true) {
                int prefix = file.read();
                int marker = file.read();
                if (prefix != MARKER_PREFIX || marker < 0) {
                    return -1L;
                }
                if (marker == MARKER_EOI) {
                    return file.getFilePointer();
                }
                int length = (file.read() << 8) | file.read();
                if (length < 2) {
                    return -1L;
                }
                file.seek(file.getFilePointer() + length - 2);
                if (marker == MARKER_SOS) {
                    return findEntropyEnd(file);
                }
            }
        }
    }

    private static long findEntropyEnd(RandomAccessFile file) throws IOException {
        int current = file.read();
        while (current >= 0) {
            if (current != MARKER_PREFIX) {
                current = file.read();
                continue;
            }
            int next = file.read();
            if (next == MARKER_EOI) {
                return file.getFilePointer();
            }
            boolean isInData = next == 0 || (next >= MARKER_RST0 && next <= MARKER_RST7);
            if (!isInData && next != MARKER_PREFIX) {
                // Another segment (a second scan) follows: skip it like the ones before.
                int length = (file.read() << 8) | file.read();
                if (length < 2) {
                    return -1L;
                }
                file.seek(file.getFilePointer() + length - 2);
            }
            current = next == MARKER_PREFIX ? MARKER_PREFIX : file.read();
        }
        return -1L;
    }
}
