/*
 * Follows BitmapLoader's load life cycle with a subclass that returns a fixed 4x4 bitmap from a
 * job on a ThreadPool and records what the base class does with it. In the first test the job
 * finishes on its own, so onLoadComplete should receive the bitmap; recycle should then pass it to
 * recycleBitmap and clear getBitmap. In the second test the job is held on a latch, recycle runs
 * first, and the job is released afterwards. The late bitmap must then reach recycleBitmap and
 * never onLoadComplete. Latches let the test thread wait for the pool thread.
 */
package com.android.gallery3d.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.ThreadPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A slot's bitmap load: the result is kept and announced; after recycle a late result goes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BitmapLoaderTest {
    /**
     * Shared by both tests' loaders; submitBitmapTask puts every load on this pool.
     */
    private final ThreadPool mPool = new ThreadPool(1, 1);
    private final Bitmap mBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

    @Test
    public void finishedLoadKeepsTheBitmapAndAnnouncesIt() throws InterruptedException {
        // A latch with count zero makes the job's await return at once, so the load finishes
        // without any help from the test.
        TestLoader loader = new TestLoader(new CountDownLatch(0));
        loader.startLoad();
        // Waits for onLoadComplete on the pool side. The five second bound turns a hang into a
        // failed assertion.
        assertTrue(loader.mDone.await(5, TimeUnit.SECONDS));
        assertSame(mBitmap, loader.mCompleted);
        assertSame(mBitmap, loader.getBitmap());
        loader.recycle();
        assertSame(mBitmap, loader.mRecycled);
        assertNull(loader.getBitmap());
    }

    @Test
    public void resultArrivingAfterRecycleIsGivenBackNotShown() throws InterruptedException {
        CountDownLatch release = new CountDownLatch(1);
        TestLoader loader = new TestLoader(release);
        loader.startLoad();
        // Recycle is called while the job is still parked on the release latch. Releasing the
        // latch only afterwards guarantees the result arrives after the recycle.
        loader.recycle();
        release.countDown();
        assertTrue(loader.mRecycledLatch.await(5, TimeUnit.SECONDS));
        assertSame(mBitmap, loader.mRecycled);
        // mCompleted stays null, because onLoadComplete was never called for the late result.
        assertNull(loader.mCompleted);
    }

    private class TestLoader extends BitmapLoader {
        private final CountDownLatch mRelease;
        private final CountDownLatch mDone = new CountDownLatch(1);
        private final CountDownLatch mRecycledLatch = new CountDownLatch(1);
        /**
         * These fields are volatile because the pool thread writes them and the test thread reads
         * them. The latches also order each write before its read.
         */
        private volatile Bitmap mCompleted;
        private volatile Bitmap mRecycled;

        TestLoader(CountDownLatch release) {
            mRelease = release;
        }

        @Override
        protected Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> listener) {
            // The job waits up to five seconds on mRelease and then returns the shared bitmap. The
            // listener passed in by the base class is attached to the future, so the base class
            // learns of the result.
            return mPool.submit(jc -> {
                try {
                    mRelease.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and still lets the job return the bitmap.
                    Thread.currentThread().interrupt();
                }
                return mBitmap;
            }, listener);
        }

        @Override
        protected void recycleBitmap(Bitmap bitmap) {
            mRecycled = bitmap;
            mRecycledLatch.countDown();
        }

        @Override
        protected void onLoadComplete(Bitmap bitmap) {
            mCompleted = bitmap;
            mDone.countDown();
        }

        @Override
        protected Path getPath() {
            // The test loader supplies no path and a zero modification time.
            return null;
        }

        @Override
        protected long getTimeModified() {
            return 0;
        }
    }
}
