package com.android.gallery3d.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.gallery3d.util.ThreadPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thumbnail decoded once is pushed into the thumbnail store, so the next request of the same
 * item version reads it from there instead of decoding the original again.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheRequestTest {
    @Test
    public void decodedThumbnailIsPushedToTheStoreForTheNextRequest() throws Exception {
        AtomicInteger decodes = new AtomicInteger();
        Path path = Path.fromString("/gallery/image/item/77");
        class Request extends ImageCacheRequest {
            Request() {
                super(null, path, 1234L, 2, 64);
            }

            @Override
            public Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type) {
                decodes.incrementAndGet();
                Bitmap bitmap = Bitmap.createBitmap(128, 96, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.RED);
                return bitmap;
            }
        }

        assertEquals(64, new Request().run(ThreadPool.JOB_CONTEXT_STUB).getWidth());
        ImageCachePusher.mThreadPool.submit(() -> { }).get();
        assertNotNull(new Request().run(ThreadPool.JOB_CONTEXT_STUB));
        assertEquals(1, decodes.get());
    }
}
