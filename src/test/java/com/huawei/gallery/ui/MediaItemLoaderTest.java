/*
 * Drives MediaItemLoader with fake collaborators. Item hands out a fixed bitmap from requestImage,
 * and Owner runs each submitted job at once on the calling thread and calls the listener back
 * before submit returns, so startLoad finishes synchronously. The first test follows a DISCOVER
 * load from request, through the loader's transform, to completion, and back into GalleryPool on
 * recycle. The second checks that an item with no decode job completes nothing. GalleryPool is
 * static, so the first test clears it before use.
 */
package com.huawei.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.util.GalleryPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaItemLoaderTest {
    @Test
    public void discoverCoverIsTurnedCutSquareAndGivenBackToThePool() {
        GalleryPool.clearPools();
        // A 40 by 20 source. The transform rotates it 90 degrees to 20 by 40, and the result
        // checked below is 20 by 20, cut square from the shorter side.
        Item item = new Item(Path.fromString("/local/image/item/9"), Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        Owner owner = new Owner();
        // 3 is the slot index that getSlotIndex later reads back. 24 is the type the loader passes
        // to requestImage.
        MediaItemLoader loader = new MediaItemLoader(owner, 3, item, 24, GalleryPool.PackingType.DISCOVER,
                (bitmap, mediaItem) -> BitmapUtils.rotateBitmap(bitmap, 90, true));

        loader.startLoad();

        assertEquals(24, item.mRequestedType);
        // Exactly one completion, and it is reported with the loader itself as the argument.
        assertEquals(List.of(loader), owner.mCompleted);
        assertEquals(3, ((ThumbnailLoader) owner.mCompleted.get(0)).getSlotIndex());
        Bitmap face = loader.getBitmap();
        assertEquals(20, face.getWidth());
        assertEquals(20, face.getHeight());

        // Recycling hands the bitmap to GalleryPool under the item's path and modified time, so a
        // get with that same key returns the very same object.
        loader.recycle();
        assertSame(face, GalleryPool.get(item.getPath(), item.getDateModifiedInSec()));
    }

    @Test
    public void itemWithoutDecodeJobLoadsNothing() {
        Owner owner = new Owner();
        // A null bitmap makes requestImage return no job. With packing NONE and no transform, the
        // loader must then neither complete nor hold a bitmap.
        MediaItemLoader loader = new MediaItemLoader(owner, 0, new Item(Path.fromString("/local/image/item/8"), null),
                2, GalleryPool.PackingType.NONE, null);

        loader.startLoad();

        assertEquals(0, owner.mCompleted.size());
        assertNull(loader.getBitmap());
    }

    /** An item whose decode job hands out a fixed picture; none at all when the picture is null. */
    private static class Item extends MediaItem {
        private final Bitmap mBitmap;
        /**
         * Records the type the loader last asked for, so the test can check what was requested.
         */
        private int mRequestedType;

        Item(Path path, Bitmap bitmap) {
            super(path, 1L);
            mBitmap = bitmap;
        }

        @Override
        public ThreadPool.Job<Bitmap> requestImage(int type) {
            mRequestedType = type;
            return mBitmap == null ? null : jc -> mBitmap;
        }

        @Override
        public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
            return null;
        }
    }

    /** Runs the loaders' jobs at once, as a pool would on its thread. */
    private static class Owner implements ThumbnailLoaderListener {
        /**
         * Loaders passed to onComplete, in call order. The tests compare this list against the
         * loader under test.
         */
        private final List<Object> mCompleted = new ArrayList<>();

        @Override
        public Future<Bitmap> submit(ThreadPool.Job<Bitmap> job, FutureListener<Bitmap> listener, int priority) {
            // The job runs at once with the stub context, so its result is ready before any Future
            // exists.
            Bitmap result = job.run(ThreadPool.JOB_CONTEXT_STUB);
            // A future that is already done. Cancel and waitDone do nothing, and get returns the
            // result computed above.
            Future<Bitmap> future = new Future<Bitmap>() {
                @Override
                public void cancel() {
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }

                @Override
                public boolean isDone() {
                    return true;
                }

                @Override
                public Bitmap get() {
                    return result;
                }

                @Override
                public void waitDone() {
                }
            };
            // The listener is told before submit returns, so the loader sees its result inside
            // startLoad and the test needs no waiting.
            listener.onFutureDone(future);
            return future;
        }

        @Override
        public void onPreviewLoad(Object loader, Bitmap bitmap) {
        }

        @Override
        public void onComplete(Object loader) {
            mCompleted.add(loader);
        }
    }
}
