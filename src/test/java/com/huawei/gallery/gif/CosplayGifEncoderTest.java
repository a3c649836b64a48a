/*
 * A two-colour frame is encoded twice into an in-memory stream, in the order start, setDelay,
 * addFrame, addFrame, finishEncoder. Each step reports success with a boolean. The bytes are
 * checked for the GIF header and trailer and then decoded with the legacy graphics mode, which
 * reads real pixels. Sampled pixels are compared with a tolerance, because palette quantisation
 * can shift colours slightly. The second test drives GifGenerator with a listener that cancels on
 * the first progress call, and expects a false result and no file on disk.
 */
package com.huawei.gallery.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.huawei.gallery.util.SaveVideoAndGifUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Optional;

/**
 * Saving frames as a GIF: the encoder's palette (NeuQuant) and its LZW image data must give a
 * file that a GIF decoder reads back with the frames' colours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CosplayGifEncoderTest {
    /**
     * With width 40, columns 0 to 19 form the red half and columns 20 to 39 form the blue half.
     */
    private static final int WIDTH = 40;
    private static final int HEIGHT = 30;

    @Test
    public void framesAreDecodedBackWithTheirColours() {
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // The two colours are far apart, so the palette has no reason to merge them.
                frame.setPixel(x, y, x < WIDTH / 2 ? Color.RED : Color.rgb(0, 0, 200));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CosplayGifEncoder encoder = new CosplayGifEncoder();
        // start must come first; each later call writes into the stream it was given.
        assertTrue(encoder.start(out));
        encoder.setDelay(200);
        assertTrue(encoder.addFrame(frame));
        assertTrue(encoder.addFrame(frame));
        assertTrue(encoder.finishEncoder());

        byte[] gif = out.toByteArray();
        // The first six bytes are the GIF89a signature, read as ASCII.
        assertEquals("GIF89a", new String(gif, 0, 6));
        // 0x3B is the GIF trailer byte, which shows that finishEncoder closed the stream.
        assertEquals(0x3B, gif[gif.length - 1]);
        Bitmap decoded = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        assertNotNull(decoded);
        assertEquals(WIDTH, decoded.getWidth());
        assertEquals(HEIGHT, decoded.getHeight());
        // Pixel (3, 5) lies in the red half, and pixel (37, 25) lies in the blue half.
        assertNear(Color.RED, decoded.getPixel(3, 5));
        assertNear(Color.rgb(0, 0, 200), decoded.getPixel(WIDTH - 3, HEIGHT - 5));
    }

    @Test
    public void cancellingTheSaveLeavesNoPartialFile() {
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cancelled.gif");
        GifGenerator generator = new GifGenerator();
        generator.setBitmapList(Arrays.asList(frame, frame, frame));
        boolean isDone = generator.genGif(target.getPath(), 0, 3,
                new SaveVideoAndGifUtils.SaveVideoOrGifProgressListener() {
                    @Override
                    public void progress(int count, int total, boolean isVideo) {
                        // the user cancels once the first frame is in
                        generator.cancelJob();
                    }

                    @Override
                    public void startInsert() {
                    }

                    @Override
                    public void insertCompleted(Uri mediaProviderData, Optional<Uri> galleryData, boolean isVideo) {
                    }
                });
        // Because the job was cancelled, genGif must report false and leave no file at the target
        // path.
        assertFalse(isDone);
        assertFalse(target.exists());
    }

    /**
     * Sums the absolute red, green and blue differences and ignores alpha; the sum must stay below
     * 24. For example, red (255, 0, 0) against (250, 3, 2) gives 5 + 3 + 2 = 10 and passes, while
     * (240, 10, 0) gives 15 + 10 + 0 = 25 and fails.
     */
    private static void assertNear(int expected, int actual) {
        int distance = Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue("expected " + Integer.toHexString(expected) + " got " + Integer.toHexString(actual),
                distance < 24);
    }
}
